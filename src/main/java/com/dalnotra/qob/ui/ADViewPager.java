/*
 * dispatchTouchEvent records where a gesture starts. On release, it fires onSingleTouch if the
 * finger moved less than the system touch slop on both axes. The event is always passed on
 * afterwards, so paging works unchanged.
 */
package com.dalnotra.qob.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Banner pager that reports a tap on its page (down and up with little movement) to its
 * OnSingleTouchListener, besides paging as usual.
 */
public class ADViewPager extends ViewPager {

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }

    private OnSingleTouchListener onSingleTouchListener;
    private float downX;
    private float downY;
    /**
     * Platform distance in pixels, scaled for this device's density.
     */
    private int touchSlop;

    public ADViewPager(Context context) {
        this(context, null);
    }

    public ADViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        this.onSingleTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Only a page can be tapped: with no adapter the pager shows nothing.
                if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop
                        && onSingleTouchListener != null && getAdapter() != null) {
                    onSingleTouchListener.onSingleTouch();
                }
                break;
        }
        // Reporting a tap does not consume the event, so the pager still receives it.
        return super.dispatchTouchEvent(ev);
    }
}
