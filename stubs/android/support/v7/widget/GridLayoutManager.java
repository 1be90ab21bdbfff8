// Stand-in for the support library's GridLayoutManager (recyclerview-v7 AAR): lays the items out in rows of
// spanCount equal columns, each item taking SpanSizeLookup.getSpanSize(position) columns (1 by default); an item
// that does not fit the rest of a row starts the next one. Vertical grids only, as the app builds them.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class GridLayoutManager extends LinearLayoutManager {
    private final int mSpanCount;
    private SpanSizeLookup mSpanSizeLookup = new SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return 1;
        }
    };

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        mSpanCount = spanCount;
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
        if (mRecyclerView != null) {
            mRecyclerView.requestLayout();
        }
    }

    /**
     * Rows always stack vertically, even after setOrientation(HORIZONTAL), which still makes
     * canScrollHorizontally true; the library's grid supports a horizontal layout.
     */
    @Override
    void measureChildren(RecyclerView parent, int widthSpec, int heightSpec) {
        int padH = parent.getPaddingLeft() + parent.getPaddingRight();
        int padV = parent.getPaddingTop() + parent.getPaddingBottom();
        int width = Math.max(0, View.MeasureSpec.getSize(widthSpec) - padH);
        int[] borders = new int[mSpanCount + 1];
        for (int i = 0; i <= mSpanCount; i++) {
            borders[i] = i * width / mSpanCount;
        }
        Rect insets = new Rect();
        Rect m = new Rect();
        parent.mFrames.clear();
        int rowTop = 0;
        int rowHeight = 0;
        int span = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A span size outside 1 to spanCount is clamped here; the library throws when an item
            // asks for more spans than the grid has.
            int spanSize = Math.max(1, Math.min(mSpanCount, mSpanSizeLookup.getSpanSize(i)));
            if (span + spanSize > mSpanCount) {
                rowTop += rowHeight;
                rowHeight = 0;
                span = 0;
            }
            if (child.getVisibility() == View.GONE) {
                parent.mFrames.add(new Rect());
                continue;
            }
            parent.getItemDecorInsets(child, insets);
            marginsOf(child, m);
            m.left += insets.left;
            m.top += insets.top;
            m.right += insets.right;
            m.bottom += insets.bottom;
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int cellWidth = borders[span + spanSize] - borders[span];
            int childWidthSpec = ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY), m.left + m.right, lp.width);
            int childHeightSpec = scrollingChildSpec(heightSpec, padV + m.top + m.bottom, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            int left = parent.getPaddingLeft() + borders[span] + m.left;
            int top = parent.getPaddingTop() + rowTop + m.top;
            parent.mFrames.add(new Rect(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight()));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + m.top + m.bottom);
            span += spanSize;
        }
        parent.mContentWidth = width + padH;
        parent.mContentHeight = rowTop + rowHeight + padV;
    }

    public static abstract class SpanSizeLookup {
        public abstract int getSpanSize(int position);
    }
}
