// Stand-in for the support library's ViewPager (support-v4 AAR): shows one page of its PagerAdapter at a time,
// keeps the pages next to the current one instantiated (and destroys the others), switches on setCurrentItem and
// on a horizontal drag longer than a quarter of its width, and tells its listeners. Pages other than the current
// one are kept INVISIBLE while no drag is under way.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

public class ViewPager extends ViewGroup {
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final SparseArray<Object> mItems = new SparseArray<>();
    private final ArrayList<OnPageChangeListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;
    private PagerAdapter mAdapter;
    private int mCurItem;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private int mDragOffset;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            for (int i = 0; i < mItems.size(); i++) {
                mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
            }
            mItems.clear();
            removeAllViews();
        }
        mAdapter = adapter;
        mCurItem = 0;
        mDragOffset = 0;
        populate();
        requestLayout();
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    /**
     * The smoothScroll flag is ignored and the page switches at once; the library's ViewPager
     * animates the scroll when it is true.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    private void setCurrentItemInternal(int item) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        if (item == mCurItem && mItems.size() != 0) {
            updatePageVisibility();
            return;
        }
        mCurItem = item;
        mDragOffset = 0;
        populate();
        requestLayout();
        for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
            l.onPageSelected(item);
        }
        for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
            l.onPageScrolled(item, 0f, 0);
        }
    }

    private void populate() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        int start = Math.max(0, mCurItem - 1);
        int end = Math.min(count - 1, mCurItem + 1);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            int position = mItems.keyAt(i);
            if (position < start || position > end) {
                Object object = mItems.valueAt(i);
                mItems.removeAt(i);
                mAdapter.destroyItem(this, position, object);
            }
        }
        int[] order = {mCurItem, mCurItem - 1, mCurItem + 1};
        for (int position : order) {
            if (position >= start && position <= end && mItems.indexOfKey(position) < 0) {
                mItems.put(position, mAdapter.instantiateItem(this, position));
            }
        }
        updatePageVisibility();
    }

    private int pageOf(View child) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mAdapter.isViewFromObject(child, mItems.valueAt(i))) {
                return mItems.keyAt(i);
            }
        }
        return -1;
    }

    private void updatePageVisibility() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = pageOf(child);
            if (position < 0) {
                continue;
            }
            // Hiding the neighbouring pages while no drag is under way differs from the library,
            // which leaves its pages' visibility alone and lays the neighbours out beside the
            // current page.
            boolean shown = position == mCurItem || (mDragging && Math.abs(position - mCurItem) == 1);
            child.setVisibility(shown ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutPages();
    }

    private void layoutPages() {
        int width = getPageWidth();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = pageOf(child);
            if (position < 0 || child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft() + (position - mCurItem) * width + mDragOffset;
            child.layout(left, top, left + width, bottom);
        }
    }

    private int getPageWidth() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(dx) > mTouchSlop) {
                    startDrag();
                }
                if (mDragging) {
                    dragTo(dx);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    endDrag(dx);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    endDrag(0);
                }
                break;
        }
        return true;
    }

    private void startDrag() {
        mDragging = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        updatePageVisibility();
        dispatchScrollState(SCROLL_STATE_DRAGGING);
    }

    private void dragTo(float dx) {
        int width = getPageWidth();
        if ((mCurItem == 0 && dx > 0) || (mCurItem == mAdapter.getCount() - 1 && dx < 0)) {
            dx = 0;
        }
        mDragOffset = (int) Math.max(-width, Math.min(width, dx));
        layoutPages();
        invalidate();
        int position = mCurItem;
        int pixels = -mDragOffset;
        if (pixels < 0) {
            position = mCurItem - 1;
            pixels += width;
        }
        float offset = width > 0 ? (float) pixels / width : 0f;
        for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
            l.onPageScrolled(position, offset, pixels);
        }
    }

    private void endDrag(float dx) {
        mDragging = false;
        dispatchScrollState(SCROLL_STATE_SETTLING);
        // The target page depends only on drag distance against this threshold, with no fling
        // velocity, unlike the library, which also turns the page on a fast fling.
        int threshold = Math.max(mTouchSlop, getPageWidth() / 4);
        int target = mCurItem;
        if (Math.abs(dx) > threshold) {
            target = dx < 0 ? mCurItem + 1 : mCurItem - 1;
        }
        // The page snaps into place without a settling animation, so SETTLING and IDLE are
        // reported back to back; the library scrolls to the target before going idle.
        mDragOffset = 0;
        setCurrentItemInternal(target);
        updatePageVisibility();
        layoutPages();
        invalidate();
        dispatchScrollState(SCROLL_STATE_IDLE);
    }

    private void dispatchScrollState(int state) {
        for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
            l.onPageScrollStateChanged(state);
        }
    }
}
