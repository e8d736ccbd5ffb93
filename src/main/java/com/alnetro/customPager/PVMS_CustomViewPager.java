/*
 * A ViewPager whose two touch handlers both check one flag; while the flag is off, the pager
 * neither intercepts nor handles touches.
 */
package com.alnetro.customPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off, so pages change only through setCurrentItem.
 */
public class PVMS_CustomViewPager extends ViewPager {

    /**
     * Starts true, so a new pager swipes normally.
     */
    private boolean enabled = true;

    public PVMS_CustomViewPager(Context context) {
        super(context);
    }

    public PVMS_CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (enabled) {
            return super.onInterceptTouchEvent(event);
        }
        // Not intercepting leaves touches to the page's own child views.
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
