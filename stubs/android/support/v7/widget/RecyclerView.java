// Stand-in for the support library's RecyclerView (recyclerview-v7 AAR): makes one ViewHolder per adapter item
// (no recycling), binds them all and keeps them as children in adapter order; its LayoutManager (linear or grid)
// measures and places them, item decorations add their offsets and draw, and a drag scrolls along the layout's
// axis. notifyDataSetChanged() re-binds every item at once, making holders anew where the view type changed.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;

    private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private final ArrayList<ItemDecoration> mItemDecorations = new ArrayList<>();
    private final State mState = new State();
    private final Rect mTmpRect = new Rect();
    /** Where each child goes, in content coordinates; filled by the LayoutManager while measuring. */
    final ArrayList<Rect> mFrames = new ArrayList<>();
    int mContentWidth;
    int mContentHeight;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private boolean mRebinding;
    private boolean mRebindAgain;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mObservers.remove(this);
        }
        removeAllViews();
        mHolders.clear();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mObservers.add(this);
        }
        rebind();
        requestLayout();
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        // A LayoutManager that another RecyclerView holds is simply moved over here; the library
        // throws IllegalArgumentException when the manager is already attached elsewhere.
        if (layout != null) {
            layout.mRecyclerView = this;
        }
        rebind();
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void addItemDecoration(ItemDecoration decor) {
        mItemDecorations.add(decor);
        requestLayout();
        invalidate();
    }

    public int getChildAdapterPosition(View child) {
        int index = indexOfChild(child);
        return index >= 0 && index < mHolders.size() ? mHolders.get(index).mPosition : NO_POSITION;
    }

    /** Makes or re-binds the holder of every item; a layout manager must be set, as in the library. */
    void rebind() {
        if (mAdapter == null || mLayout == null) {
            return;
        }
        if (mRebinding) {
            mRebindAgain = true;
            return;
        }
        mRebinding = true;
        try {
            do {
                mRebindAgain = false;
                int count = mAdapter.getItemCount();
                for (int i = 0; i < count; i++) {
                    int type = mAdapter.getItemViewType(i);
                    ViewHolder holder = i < mHolders.size() ? mHolders.get(i) : null;
                    if (holder == null || holder.mItemViewType != type) {
                        ViewHolder created = mAdapter.onCreateViewHolder(this, type);
                        created.mItemViewType = type;
                        if (holder != null) {
                            holder.mPosition = NO_POSITION;
                            removeViewAt(i);
                            mHolders.set(i, created);
                        } else {
                            mHolders.add(created);
                        }
                        addView(created.itemView, i);
                        holder = created;
                    }
                    holder.mPosition = i;
                    mAdapter.onBindViewHolder(holder, i);
                }
                while (mHolders.size() > count) {
                    int last = mHolders.size() - 1;
                    mHolders.remove(last).mPosition = NO_POSITION;
                    removeViewAt(last);
                }
            } while (mRebindAgain);
        } finally {
            mRebinding = false;
        }
        requestLayout();
        invalidate();
    }

    /** Sums the offsets that the item decorations ask for around a child. */
    void getItemDecorInsets(View child, Rect out) {
        out.setEmpty();
        for (ItemDecoration decor : mItemDecorations) {
            mTmpRect.setEmpty();
            decor.getItemOffsets(mTmpRect, child, this, mState);
            out.left += mTmpRect.left;
            out.top += mTmpRect.top;
            out.right += mTmpRect.right;
            out.bottom += mTmpRect.bottom;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mLayout == null) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        mLayout.measureChildren(this, widthSpec, heightSpec);
        setMeasuredDimension(resolveSize(mContentWidth, widthSpec), resolveSize(mContentHeight, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int n = Math.min(getChildCount(), mFrames.size());
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                Rect frame = mFrames.get(i);
                child.layout(frame.left, frame.top, frame.right, frame.bottom);
            }
        }
        scrollTo(getScrollX(), getScrollY());
    }

    /**
     * Scrolling works through the view's own scroll offset over children laid out in content
     * coordinates, clamped to the content; the library's scrollTo does nothing but log that
     * absolute scrolling is unsupported, and it scrolls by moving its children.
     */
    @Override
    public void scrollTo(int x, int y) {
        int maxX = Math.max(0, mContentWidth - getWidth());
        int maxY = Math.max(0, mContentHeight - getHeight());
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return Math.max(mContentWidth, getWidth());
    }

    @Override
    protected int computeVerticalScrollRange() {
        return Math.max(mContentHeight, getHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLayout == null) {
            return false;
        }
        trackDrag(ev);
        if (mDragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int dx = mLayout.canScrollHorizontally() ? Math.round(mLastX - ev.getX()) : 0;
            int dy = mLayout.canScrollVertically() ? Math.round(mLastY - ev.getY()) : 0;
            scrollBy(dx, dy);
            mLastX = ev.getX();
            mLastY = ev.getY();
        }
        // Lifting the finger just stops the drag with no fling, unlike the library, which keeps
        // scrolling with the release velocity.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
        }
        return true;
    }

    private void trackDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && mLayout != null) {
                    boolean horizontal = mLayout.canScrollHorizontally()
                            && Math.abs(ev.getX() - mDownX) > mTouchSlop;
                    boolean vertical = mLayout.canScrollVertically()
                            && Math.abs(ev.getY() - mDownY) > mTouchSlop;
                    if (horizontal || vertical) {
                        mDragging = true;
                        mLastX = ev.getX();
                        mLastY = ev.getY();
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
        }
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decor : mItemDecorations) {
            decor.onDraw(c, this, mState);
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration decor : mItemDecorations) {
            decor.onDrawOver(c, this, mState);
        }
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        final ArrayList<RecyclerView> mObservers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(mObservers)) {
                view.rebind();
            }
        }

    }

    public static abstract class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public static abstract class LayoutManager {
        RecyclerView mRecyclerView;

        /** Measures every child and fills mFrames, mContentWidth and mContentHeight (padding included). */
        abstract void measureChildren(RecyclerView parent, int widthSpec, int heightSpec);

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }
    }

    public static abstract class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * Empty here, while the library's State carries layout information such as the item count.
     */
    public static class State {
    }
}
