/*
 * ListView that always measures with an AT_MOST height far larger than any screen. It therefore
 * takes the height of all its rows and never needs to scroll inside a scrolling parent.
 */
package com.melvenex.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures at its full height (inside a ScrollView).
 */
public class OnMeasureListView extends ListView {

    public OnMeasureListView(Context context) {
        super(context);
    }

    public OnMeasureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnMeasureListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by two leaves the top two bits, which hold the mode, free.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
