package com.melvenex.ischool.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The gift grid: a GridView that measures at its full height (inside a ScrollView).
 */
public class RedeemGridView extends OnMeasureGridView {

    public RedeemGridView(Context context) {
        super(context);
    }

    public RedeemGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedeemGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
