// Stand-in for the date picker library's day decor (obfuscated name a.b.a); no registry serves that library.
package cn.aigestudio.datepicker.a.b;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Subclassed by the app. The picker calls f for each day listed in the calendar manager's decor
 * background dates, before the day's number is drawn; rect is the whole day cell.
 */
public class a {

    public void f(Canvas canvas, Rect rect, Paint paint) {
    }
}
