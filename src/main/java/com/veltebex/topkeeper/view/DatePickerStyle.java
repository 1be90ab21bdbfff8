package com.veltebex.topkeeper.view;

import cn.aigestudio.datepicker.bizs.themes.DPTheme;

/**
 * The booking screens' calendar theme: the app's blue for the title bar and today, grey weekday
 * numbers, a red tint for weekends and marked days.
 */
public class DatePickerStyle extends DPTheme {

    @Override
    public int colorBG() {
        return 0xFFFFFFFF;
    }

    @Override
    public int colorBGCircle() {
        return 0x441E88E5;
    }

    @Override
    public int colorTitleBG() {
        return 0xFF1E88E5;
    }

    @Override
    public int colorTitle() {
        return 0xFFFFFFFF;
    }

    @Override
    public int colorToday() {
        return 0x881E88E5;
    }

    @Override
    public int colorG() {
        return 0xFF333333;
    }

    @Override
    public int colorF() {
        return 0xFF9E9E9E;
    }

    @Override
    public int colorWeekend() {
        return 0xFFFF4444;
    }

    @Override
    public int colorHoliday() {
        return 0x80FF4444;
    }
}
