/*
 * Lists one student's late-arrival records, two lines per record: the month and day, and the hour
 * and minute parsed from the record's attendtime string. Rows are recycled through a tagged
 * ViewHolder. invalidate both swaps the list and asks the list view to redraw.
 */
package com.melvenex.ischool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvenex.ischool.R;
import com.melvenex.ischool.beans.StuLate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StuPersonLateInfoAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * getCount, getItem and getView read this list directly, so it must not be null.
     */
    private List<StuLate> lates;

    public StuPersonLateInfoAdapter(Context mContext, List<StuLate> lates) {
        this.mContext = mContext;
        this.lates = lates;
    }

    /**
     * Swaps the list and calls notifyDataSetChanged, so the list redraws. setLates only swaps the
     * reference.
     */
    public void invalidate(List<StuLate> lates) {
        this.lates = lates;
        notifyDataSetChanged();
    }

    public List<StuLate> getLates() {
        return lates;
    }

    public void setLates(List<StuLate> lates) {
        this.lates = lates;
    }

    @Override
    public int getCount() {
        return lates.size();
    }

    @Override
    public Object getItem(int position) {
        return lates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view is reused only when it carries a holder. Otherwise the row layout is
        // inflated and its two text fields are cached.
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
        StuLate late = lates.get(position);
        String dateStr = late.getAttendtime();
        // attendtime should match "yyyy-MM-dd HH:mm:ss". A ParseException is only logged; date and
        // date2 then stay null and the text is shown as it came.
        SimpleDateFormat sdfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        Date date2 = null;
        try {
            date = sdfm.parse(dateStr);
            // Both variables parse the same string, so they hold the same instant. One is
            // formatted as a day and the other as a time.
            date2 =sdfm.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        // On a successful parse, the first line shows month and day, and the second shows hours
        // and minutes with the seconds dropped. If parsing fails, the second line is left empty.
        holder.attendtime1.setText(date == null ? dateStr : sdf.format(date));
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
        holder.attendtime2.setText(date2 == null ? "" : sdf2.format(date2));

        return convertView;
    }

    /**
     * Caches the two text fields so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        TextView attendtime1;
        TextView attendtime2;
    }
}
