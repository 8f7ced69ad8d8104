// Stand-in for the Android-PullToRefresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
// which no registry serves: a wrapper holding a real AbsListView that fills it. A vertical drag of the
// wrapper while the list is at its top edge pulls from the start (onRefresh / onPullDownToRefresh), at its
// bottom edge from the end (onPullUpToRefresh). Released past the threshold it calls the listener and stays
// "refreshing" until onRefreshComplete. The app sets no Mode (no ptrMode attribute, no setMode), so: an
// OnRefreshListener takes pulls from the top only, an OnRefreshListener2 both directions.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final int mTouchSlop;
    /**
     * A fixed 40 dp here; the real library uses the height of its loading header.
     */
    private final int mThreshold;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private boolean mLastItemVisible;
    private boolean mIsBeingDragged;
    private boolean mRefreshing;
    private boolean mFromStart;
    private float mInitialY, mInitialX;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (40 * density);
        mPaint.setTextSize(14 * density);
        mPaint.setColor(0xff888888);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mRefreshableView = createRefreshableView(context, attrs);
        // It was built from the wrapper's attributes: it must not take the wrapper's id or visibility.
        mRefreshableView.setId(View.NO_ID);
        mRefreshableView.setVisibility(View.VISIBLE);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ((AbsListView) mRefreshableView).setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (state == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
                    mOnLastItemVisibleListener.onLastItemVisible();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                mLastItemVisible = total > 0 && first + visible >= total - 1;
            }
        });
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Keeps an OnRefreshListener2 set earlier; the real setter clears the other listener, so
        // only the last one set counts.
        mOnRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    /** Ends a refresh (a no-op when none runs): the list slides back into place. */
    public void onRefreshComplete() {
        mRefreshing = false;
        // Jumps back at once; the real list scrolls back smoothly.
        scrollTo(0, 0);
        invalidate();
    }

    private boolean isReadyForPullStart() {
        AbsListView list = (AbsListView) mRefreshableView;
        if (list.getAdapter() == null || list.getAdapter().isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    private boolean isReadyForPullEnd() {
        AbsListView list = (AbsListView) mRefreshableView;
        if (list.getAdapter() == null || list.getAdapter().isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() == list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    /** Starts a drag when the finger has moved far enough, vertically, towards an edge the list rests on. */
    private void checkStartDrag(MotionEvent ev) {
        float dy = ev.getY() - mInitialY;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mInitialX)) {
            return;
        }
        // Here an OnRefreshListener2 alone also allows pulls from the end; the real library, with
        // no Mode set, allows pulls from the start only.
        if (dy > 0 && (mOnRefreshListener != null || mOnRefreshListener2 != null) && isReadyForPullStart()) {
            mFromStart = true;
            mIsBeingDragged = true;
        } else if (dy < 0 && mOnRefreshListener2 != null && isReadyForPullEnd()) {
            mFromStart = false;
            mIsBeingDragged = true;
        }
    }

    private void pullEvent(MotionEvent ev) {
        int scroll = Math.round((mInitialY - ev.getY()) / FRICTION);
        scrollTo(0, mFromStart ? Math.min(scroll, 0) : Math.max(scroll, 0));
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mInitialX = ev.getX();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(ev);
                    if (mIsBeingDragged) {
                        pullEvent(ev);
                    }
                }
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mInitialX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(ev);
                }
                if (mIsBeingDragged) {
                    pullEvent(ev);
                }
                return mIsBeingDragged;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsBeingDragged) {
                    return false;
                }
                mIsBeingDragged = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    pullEvent(ev);
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(getScrollY()) >= mThreshold) {
                    mRefreshing = true;
                    scrollTo(0, mFromStart ? -mThreshold : mThreshold);
                    invalidate();
                    // Listeners run at once; the real library calls them when its scroll to the
                    // loading header ends.
                    if (mFromStart && mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh(this);
                    } else if (mFromStart) {
                        mOnRefreshListener2.onPullDownToRefresh(this);
                    } else {
                        mOnRefreshListener2.onPullUpToRefresh(this);
                    }
                } else {
                    scrollTo(0, 0);
                }
                return true;
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int scroll = getScrollY();
        if (scroll == 0) {
            return;
        }
        // Labels are drawn straight onto the canvas; the real library shows them in header and
        // footer views.
        String label = mRefreshing ? "正在载入…" : Math.abs(scroll) >= mThreshold ? "松开刷新"
                : mFromStart ? "下拉刷新" : "上拉加载更多";
        float y = scroll < 0 ? scroll / 2f : getHeight() + scroll / 2f;
        canvas.drawText(label, getWidth() / 2f, y + mPaint.getTextSize() / 3, mPaint);
    }
}
