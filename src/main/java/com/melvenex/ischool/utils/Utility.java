/*
 * Sizes a ListView's height to fit all of its rows, so that it can sit inside a scrolling parent
 * without scrolling itself. Callers run it after they set or change the adapter.
 */
package com.melvenex.ischool.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a list inside a ScrollView to the sum of its rows.
 */
public class Utility {

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Before layout the list's width is 0, so its rows are measured with an unspecified width.
        // After layout each row may take at most the list's width.
        int width = View.MeasureSpec.makeMeasureSpec(Math.max(0, listView.getWidth()),
                listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            return;
        }
        // The height is the rows, plus one divider between each pair, plus padding. For example, 3
        // rows of 50 px with a 2 px divider and 4+4 px padding give 150 + 4 + 8 = 162.
        params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }
}
