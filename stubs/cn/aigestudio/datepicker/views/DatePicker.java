// Stand-in for the date picker library's month view (views.DatePicker); no registry serves that
// library. Shows one month as a title, a weekday row and a grid of clickable day cells.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.bizs.themes.DPTheme;
import cn.aigestudio.datepicker.cons.DPMode;

/**
 * Builds one month as child views: a title coloured from the theme current at that moment, a
 * Sunday-first weekday row, and rows of seven equal-width cells, with blank cells before day 1 and
 * after the last day. setDate rebuilds everything and clears the pick. A click is reported only in
 * SINGLE mode. Each day looks up its decor date and circle state when it draws, so setDPDecor and
 * a pick only need a redraw, not a rebuild.
 */
public class DatePicker extends LinearLayout {

    /**
     * Called with the clicked day as "yyyy-M-d", not zero-padded (e.g. "2018-1-2").
     */
    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    private final TextView title;
    private final LinearLayout weekRow;
    private final LinearLayout grid;

    private int year;
    private int month;
    private DPMode mode = DPMode.NONE;
    private OnDatePickedListener listener;
    private DPDecor decor;
    private String picked;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int pad = dp(10);
        title.setPadding(pad, pad, pad, pad);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        weekRow = new LinearLayout(context);
        weekRow.setOrientation(HORIZONTAL);
        addView(weekRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    /**
     * Shows the given month (1-12) of the given year, in the colours of the current theme.
     */
    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        picked = null;
        build();
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    public void setDPDecor(DPDecor decor) {
        this.decor = decor;
        invalidateDays();
    }

    private void build() {
        DPTheme theme = DPTManager.getInstance().getTheme();
        Context context = getContext();
        setBackgroundColor(theme.colorBG());
        title.setBackgroundColor(theme.colorTitleBG());
        title.setTextColor(theme.colorTitle());
        title.setText(year + "-" + month);

        weekRow.removeAllViews();
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setTextColor(theme.colorF());
            name.setText(names[i]);
            weekRow.addView(name, new LayoutParams(0, dp(32), 1));
        }

        grid.removeAllViews();
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        int lead = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar now = Calendar.getInstance();
        String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-"
                + now.get(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int cell = 0; cell < lead + days; cell++) {
            if (cell % 7 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
            }
            if (cell < lead) {
                row.addView(new View(context), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                continue;
            }
            int day = cell - lead + 1;
            int column = cell % 7;
            boolean weekend = column == 0 || column == 6;
            DayView dayView = new DayView(context, year + "-" + month + "-" + day, theme, weekend);
            dayView.isToday = dayView.date.equals(today);
            dayView.setText(String.valueOf(day));
            row.addView(dayView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        while (row != null && row.getChildCount() < 7) {
            row.addView(new View(context), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    private void onDayClicked(DayView dayView) {
        if (mode != DPMode.SINGLE) {
            return;
        }
        picked = dayView.date;
        invalidateDays();
        if (listener != null) {
            listener.onDatePicked(dayView.date);
        }
    }

    private void invalidateDays() {
        for (int r = 0; r < grid.getChildCount(); r++) {
            LinearLayout row = (LinearLayout) grid.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                row.getChildAt(i).invalidate();
            }
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * One day of the month: its number, over the picked/today circle and the app's decor.
     */
    private class DayView extends TextView {

        final String date;
        final DPTheme theme;
        final boolean weekend;
        boolean isToday;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect bounds = new Rect();

        DayView(Context context, String date, DPTheme theme, boolean weekend) {
            super(context);
            this.date = date;
            this.theme = theme;
            this.weekend = weekend;
            setGravity(Gravity.CENTER);
            setTextColor(weekend ? theme.colorWeekend() : theme.colorG());
            setClickable(true);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayClicked(DayView.this);
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            bounds.set(0, 0, getWidth(), getHeight());
            float radius = Math.min(getWidth(), getHeight()) / 2F;
            if (date.equals(picked) || isToday) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setColor(date.equals(picked) ? theme.colorBGCircle() : theme.colorToday());
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
            }
            // The decor dates may be set after the month was laid out, so they are looked up here.
            boolean decorBG = DPCManager.getInstance().isDecorBG(date);
            if (decor != null && decorBG) {
                paint.reset();
                paint.setAntiAlias(true);
                decor.drawDecorBG(canvas, bounds, paint);
            }
            int color = decorBG ? theme.colorHoliday() : weekend ? theme.colorWeekend() : theme.colorG();
            if (getCurrentTextColor() != color) {
                setTextColor(color);
            }
            super.onDraw(canvas);
        }
    }
}
