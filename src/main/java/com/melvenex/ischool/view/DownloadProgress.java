/*
 * Horizontal progress bar that paints the whole-number percentage on top of the bar, centred,
 * after the bar itself is drawn.
 */
package com.melvenex.ischool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with the percentage written in its middle (APK download).
 */
public class DownloadProgress extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DownloadProgress(Context context) {
        this(context, null);
    }

    public DownloadProgress(Context context, AttributeSet attrs) {
        // Passing the horizontal style attribute makes the bar horizontal even when the layout
        // gives it no style.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int max = getMax();
        // Multiplying as a long keeps large byte counts from overflowing. For example, 512 of 2048
        // gives 25, and a max of 0 shows 0%.
        int percent = max > 0 ? (int) (getProgress() * 100L / max) : 0;
        // The ascent is negative, so subtracting half of descent plus ascent moves the baseline
        // down far enough to centre the text vertically.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(percent + "%", getWidth() / 2f, y, paint);
    }
}
