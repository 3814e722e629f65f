/*
 * ListView that, once initScroller is called, draws its adapter's sections down a strip on the
 * right. Touches in that strip become jumps to the touched section's position. sections() is the
 * single gate: it returns null unless the strip is on and the adapter is a SectionIndexer with at
 * least one section, and then drawing and touch fall back to a plain ListView. A gesture that
 * starts in the strip keeps indexing until it ends, even if the finger leaves the strip.
 */
package com.melvenex.ischool.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with an A-Z index strip on the right; touching a letter scrolls the list to it
 * through the adapter's SectionIndexer.
 */
public class IndexableListView extends ListView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set only by initScroller. Until then the list behaves as a plain ListView.
     */
    private boolean scrollerOn;
    /**
     * True from a finger-down in the strip until that gesture's up or cancel.
     */
    private boolean indexing;
    /**
     * Width in pixels of the right-hand strip, 24 dp, set by initScroller. It stays 0 before that
     * call.
     */
    private float stripWidth;

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Turns the index strip on. */
    public void initScroller() {
        float density = getResources().getDisplayMetrics().density;
        stripWidth = 24 * density;
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        scrollerOn = true;
        invalidate();
    }

    private Object[] sections() {
        ListAdapter adapter = getAdapter();
        if (!scrollerOn || !(adapter instanceof SectionIndexer)) {
            return null;
        }
        Object[] s = ((SectionIndexer) adapter).getSections();
        return s == null || s.length == 0 ? null : s;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] s = sections();
        if (s == null) {
            return;
        }
        // The sections share the full height evenly. For example, 26 sections in a 520 px list
        // give 20 px cells, and section i is centred at 20·i + 10.
        float cell = (float) getHeight() / s.length;
        float x = getWidth() - stripWidth / 2;
        float off = -(paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < s.length; i++) {
            canvas.drawText(String.valueOf(s[i]), x, cell * i + cell / 2 + off, paint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the down event in the strip away from the rows sends the rest of the gesture to
        // this list's onTouchEvent.
        if (sections() != null && ev.getAction() == MotionEvent.ACTION_DOWN
                && ev.getX() >= getWidth() - stripWidth) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Object[] s = sections();
        if (s != null) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN && ev.getX() >= getWidth() - stripWidth) {
                indexing = true;
            }
            if (indexing) {
                // For example, y = 250 in a 520 px list with 26 sections gives 12. The clamp keeps
                // drags above or below the list on the first or last section. Math.max(1, …)
                // avoids a division by zero before layout.
                int section = (int) (ev.getY() * s.length / Math.max(1, getHeight()));
                section = Math.max(0, Math.min(s.length - 1, section));
                setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    indexing = false;
                }
                // Consuming the event stops the list from scrolling while the finger moves along
                // the strip.
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
