/*
 * LinearLayout that fires its own click at the first finger-down anywhere inside it, even over a
 * child that would take the touch. It still passes the whole gesture on to its children.
 */
package com.melvenex.ischool.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchInterceptorLinearLayout extends LinearLayout {
    public TouchInterceptorLinearLayout(Context context) {
        super(context);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21, hence the lint
     * suppression.
     */
    @SuppressLint("NewApi")
    public TouchInterceptorLinearLayout(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TouchInterceptorLinearLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public TouchInterceptorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
         // performClick runs before the event is dispatched, so the layout's click listener fires
         // when the finger goes down, not when it lifts.
         if(ev.getAction()==MotionEvent.ACTION_DOWN)
            performClick();
        return super.dispatchTouchEvent(ev );
    }
}
