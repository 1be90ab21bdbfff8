// Stand-in for the support library's LinearLayoutManager (recyclerview-v7 AAR): stacks all items of its
// RecyclerView in one column (VERTICAL) or one row (HORIZONTAL), in adapter order or reversed; the list
// scrolls along that axis.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    int mOrientation;
    private final boolean mReverseLayout;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /**
     * The orientation is stored unchecked; the library's constructor and setOrientation throw
     * IllegalArgumentException for a value other than HORIZONTAL or VERTICAL.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
        mReverseLayout = reverseLayout;
    }

    public void setOrientation(int orientation) {
        if (orientation != mOrientation) {
            mOrientation = orientation;
            if (mRecyclerView != null) {
                mRecyclerView.requestLayout();
            }
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    /**
     * Measures and places every item, whether or not it falls inside the viewport, while the
     * library lays out only the items that are visible.
     */
    @Override
    void measureChildren(RecyclerView parent, int widthSpec, int heightSpec) {
        boolean vertical = mOrientation == VERTICAL;
        int padH = parent.getPaddingLeft() + parent.getPaddingRight();
        int padV = parent.getPaddingTop() + parent.getPaddingBottom();
        int count = parent.getChildCount();
        int[] starts = new int[count];
        int[] sizes = new int[count];
        Rect insets = new Rect();
        Rect[] margins = new Rect[count];
        int main = 0;
        int cross = 0;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            margins[i] = new Rect();
            if (child.getVisibility() == View.GONE) {
                starts[i] = main;
                continue;
            }
            parent.getItemDecorInsets(child, insets);
            Rect m = margins[i];
            marginsOf(child, m);
            m.left += insets.left;
            m.top += insets.top;
            m.right += insets.right;
            m.bottom += insets.bottom;
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int usedH = padH + m.left + m.right;
            int usedV = padV + m.top + m.bottom;
            int childWidthSpec = vertical ? ViewGroup.getChildMeasureSpec(widthSpec, usedH, lp.width)
                    : scrollingChildSpec(widthSpec, usedH, lp.width);
            int childHeightSpec = vertical ? scrollingChildSpec(heightSpec, usedV, lp.height)
                    : ViewGroup.getChildMeasureSpec(heightSpec, usedV, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            int w = child.getMeasuredWidth() + m.left + m.right;
            int h = child.getMeasuredHeight() + m.top + m.bottom;
            starts[i] = main;
            sizes[i] = vertical ? h : w;
            main += sizes[i];
            cross = Math.max(cross, vertical ? w : h);
        }
        int spec = vertical ? heightSpec : widthSpec;
        int viewport = View.MeasureSpec.getSize(spec) - (vertical ? padV : padH);
        int extent = View.MeasureSpec.getMode(spec) == View.MeasureSpec.EXACTLY ? Math.max(main, viewport) : main;
        parent.mFrames.clear();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int start = mReverseLayout ? extent - starts[i] - sizes[i] : starts[i];
            Rect m = margins[i];
            int left = parent.getPaddingLeft() + (vertical ? 0 : start) + m.left;
            int top = parent.getPaddingTop() + (vertical ? start : 0) + m.top;
            parent.mFrames.add(new Rect(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight()));
        }
        parent.mContentWidth = (vertical ? cross : extent) + padH;
        parent.mContentHeight = (vertical ? extent : cross) + padV;
    }

    static void marginsOf(View child, Rect out) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            out.set(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
        } else {
            out.setEmpty();
        }
    }

    /** Child spec along the scrolling axis: a fixed size stays, MATCH_PARENT takes the parent's, others are free. */
    static int scrollingChildSpec(int parentSpec, int padding, int childDimension) {
        int size = Math.max(0, View.MeasureSpec.getSize(parentSpec) - padding);
        int mode = View.MeasureSpec.getMode(parentSpec);
        if (childDimension >= 0) {
            return View.MeasureSpec.makeMeasureSpec(childDimension, View.MeasureSpec.EXACTLY);
        }
        if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT
                && (mode == View.MeasureSpec.EXACTLY || mode == View.MeasureSpec.AT_MOST)) {
            return View.MeasureSpec.makeMeasureSpec(size, mode);
        }
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
