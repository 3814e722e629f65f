/*
 * Lays out a row of rank icons from an integer rank, read from the rank XML attribute or set later
 * through setRank. The rank is broken down greedily by the thresholds 64, 16, 4 and 1, adding one
 * icon per step and recursing on the remainder until it reaches zero.
 */
package com.melvenex.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvenex.ischool.R;

public class RankView extends LinearLayout {
    private int rank;
    private Context context;
    private Paint mPaint;/*画笔*/

    public RankView(Context context) {
        super(context);
        toRank(null);
    }

    public RankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        toRank(attrs);
    }

    public void setRank(int rank) {
        // Icons are rebuilt only when the rank changes, and the old icons must be removed first or
        // the new ones would be appended after them.
        if (rank != this.rank) {
            this.rank = rank;
            this.removeAllViews();
            toRank(this.rank);
        }
    }

    private void toRank(AttributeSet attrs) {
         // With no attributes, or with the attribute absent, rank defaults to 0, which adds no
         // icons.
         if (attrs != null) {
             TypedArray array = this.getContext().obtainStyledAttributes(attrs, R.styleable.RankView);
             rank = array.getInt(R.styleable.RankView_rank, 0);
             array.recycle();
         } else {
             rank = 0;
         }
         toRank(rank);
    }

    /**
     * For example, 21 adds rank_sun (leaving 5), then rank_moon (leaving 1), then rank_start
     * (leaving 0), giving three icons. A rank of zero or below adds nothing and ends the
     * recursion.
     */
    private void toRank(int rank) {
        if (rank >= 64) {
            addImage(R.drawable.rank_crown, rank - 64);
        } else if (rank >= 16) {
            addImage(R.drawable.rank_sun, rank - 16);
        } else if (rank >= 4) {
            addImage(R.drawable.rank_moon, rank - 4);
        } else if (rank > 0) {
            addImage(R.drawable.rank_start, rank - 1);
        }
    }

    private void addImage(int drawable, int rank) {
        ImageView iv = new ImageView(this.getContext());
        iv.setImageResource(drawable);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        int height = this.getContext().getResources().getDimensionPixelSize(R.dimen.rank_height);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(height, height);
        iv.setLayoutParams(lp);
        this.addView(iv);
        // Recurses on the remainder only: the rank parameter shadows the field, which keeps the
        // full value.
        toRank(rank);
    }
}
