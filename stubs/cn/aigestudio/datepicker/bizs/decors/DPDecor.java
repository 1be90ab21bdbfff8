// Stand-in for the date picker library's day decor (DPDecor); no registry serves that library.
package cn.aigestudio.datepicker.bizs.decors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Subclassed by the app. The picker calls drawDecorBG for each day listed in the calendar manager's decor
 * background dates, before the day's number is drawn; rect is the whole day cell.
 */
public class DPDecor {

    public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
    }
}
