/*
 * Shows a student's on-time attendance records in the same two-line row layout as the late list:
 * month and day on the first line, hour and minute on the second. Both lines are derived from one
 * parsed attendtime string. Rows are recycled through a tagged ViewHolder.
 */
package com.melvenex.ischool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvenex.ischool.R;
import com.melvenex.ischool.beans.OntimeInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StuPersonOntimeInfoAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Read directly by getCount, getItem and getView, so it must be non-null.
     */
    private List<OntimeInfo> ontimeInfos;

    public StuPersonOntimeInfoAdapter(Context mContext, List<OntimeInfo> ontimeInfos) {
        this.mContext = mContext;
        this.ontimeInfos = ontimeInfos;
    }

    /**
     * Only swaps the list reference. Nothing in this method calls notifyDataSetChanged, so the
     * list redraws only after that call or another layout pass.
     */
    public void invalidate(List<OntimeInfo> ontimeInfos) {
        this.ontimeInfos = ontimeInfos;
    }

    public List<OntimeInfo> getOntimes() {
        return ontimeInfos;
    }

    public void setOntimes(List<OntimeInfo> ontimeInfos) {
        this.ontimeInfos = ontimeInfos;
    }

    @Override
    public int getCount() {
        return ontimeInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return ontimeInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row is reused only when its tag holds a ViewHolder. Otherwise a fresh row is
        // inflated and tagged.
        if (convertView == null || convertView.getTag() == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_stupersonlateinfolist, null);
            holder = new ViewHolder();
            holder.attendtime1 = (TextView) convertView.findViewById(R.id.attendtime1);
            holder.attendtime2 = (TextView) convertView.findViewById(R.id.attendtime2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OntimeInfo ontime = ontimeInfos.get(position);

        String dateStr = ontime.getAttendtime();
        // attendtime should match "yyyy-MM-dd HH:mm:ss". A ParseException is only logged; date and
        // date2 then stay null and the text is shown as it came.
        SimpleDateFormat sdfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        Date date2 = null;
        try {
            date = sdfm.parse(dateStr);
            // date and date2 come from the same string, so they always match. Both stay null
            // together when parsing fails.
            date2 =sdfm.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        // A parsed time such as 08:05:30 shows as "08:05" on the second line. An unparsed value
        // appears whole on the first line, and the second line stays blank.
        holder.attendtime1.setText(date == null ? dateStr : sdf.format(date));
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
        holder.attendtime2.setText(date2 == null ? "" : sdf2.format(date2));

        return convertView;
    }

    /**
     * Holds the two text fields so each binding skips the view lookups.
     */
    public class ViewHolder {
        TextView attendtime1;
        TextView attendtime2;
    }
}
