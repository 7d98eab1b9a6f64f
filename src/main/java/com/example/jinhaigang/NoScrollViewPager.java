/*
 * A ViewPager whose swiping can be switched off: while scrollable is false it neither intercepts
 * nor handles touches, so children still receive them.
 */
package com.example.jinhaigang;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
    /**
     * Starts true, so paging by swipe works until setScrollable(false) is called.
     */
    private  boolean scrollable = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(scrollable){
           return super.onInterceptTouchEvent(ev);
        }else{
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(scrollable){
            return super.onTouchEvent(ev);
        }else{
            return  false;
        }
    }

    public void setScrollable(boolean scrollable){
        this.scrollable = scrollable;
    }
}
