// Stand-in for the date picker library's theme base class (DPTheme); no registry serves that library.
// The app's view.DatePickerStyle extends it.
package cn.aigestudio.datepicker.bizs.themes;

/**
 * Colours (ARGB ints) of the picker.
 */
public abstract class DPTheme {

    /** Background of the picker. */
    public abstract int colorBG();

    /** Circle behind the picked day. */
    public abstract int colorBGCircle();

    /** Background of the month title. */
    public abstract int colorTitleBG();

    /** Text of the month title. */
    public abstract int colorTitle();

    /** Circle behind today's day. */
    public abstract int colorToday();

    /** Numbers of the weekdays Monday to Friday. */
    public abstract int colorG();

    /** Names of the weekdays in the header row. */
    public abstract int colorF();

    /** Numbers of Saturdays and Sundays. */
    public abstract int colorWeekend();

    /** Numbers of the days that carry the decor background. */
    public abstract int colorHoliday();
}
