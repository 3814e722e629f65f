/*
 * Shows locally stored SchoolAM records of info type 1 in a list, newest first. The rows come from
 * a greenDAO query run at construction and by invalidate. setSam can replace them directly, and
 * clear empties the whole table without touching the list in memory. Each row shows a done or
 * pending icon, an attachment marker, the sender's picture, course and sender names, a reformatted
 * date and up to 100 characters of text.
 */
package com.melvenex.ischool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenex.ischool.R;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.SchoolAM;
import com.melvenex.ischool.beans.SchoolAMDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SAMListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Replaced wholesale by each query, so this initial empty list is discarded in the
     * constructor.
     */
    private List<SchoolAM> sam = new ArrayList<SchoolAM>();

    public SAMListAdapter(Context context) {
        this.mContext = context;
        refresh();
    }

    public void invalidate() {
        refresh();
        notifyDataSetChanged();
    }

    /**
     * Filters on Infotype equal to 1 and sorts by Createtime descending. Createtime is text here,
     * so the order is string order. That matches time order only while every value has the same
     * yy-MM-dd HH:mm layout.
     */
    private void refresh() {
        SchoolAMDao samDao = ISchoolApplication.getDaoSession(mContext).getSchoolAMDao();
        QueryBuilder<SchoolAM> qb = samDao.queryBuilder();
        qb.where(SchoolAMDao.Properties.Infotype.eq(1));
        qb.orderDesc(SchoolAMDao.Properties.Createtime);
        sam = qb.list();
    }

    /**
     * Deletes every SchoolAM row, not only those of info type 1. Call invalidate afterwards so the
     * list stops showing the removed rows.
     */
    public void clear() {
        SchoolAMDao samDao = ISchoolApplication.getDaoSession(mContext).getSchoolAMDao();
        samDao.deleteAll();
    }

    public List<SchoolAM> getSam() {
        return sam;
    }

    public void setSam(List<SchoolAM> sam) {
        this.sam = sam;
    }

    public int getCount() {
        return sam.size();
    }

    /**
     * Returns null for every position, so records must be reached through getSam.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A recycled view without a tag is inflated again rather than reused.
        if (convertView != null && convertView.getTag() != null) {
            vh = (ViewHolder) convertView.getTag();
        } else {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_samlist, null);
            vh = new ViewHolder();
            vh.headpic = (ImageView) convertView.findViewById(R.id.samlist_headpic);
            vh.annex = (ImageView) convertView.findViewById(R.id.samlist_annex);
            vh.coursename = (TextView) convertView.findViewById(R.id.samlist_coursename);
            vh.teachername = (TextView) convertView.findViewById(R.id.samlist_teachername);
            vh.date = (TextView) convertView.findViewById(R.id.samlist_date);
            vh.content = (TextView) convertView.findViewById(R.id.samlist_content);
            vh.state = (ImageView) convertView.findViewById(R.id.samlist_state);
            convertView.setTag(vh);
        }

        SchoolAM am = sam.get(position);
        if (am.getSuccess()) {
            vh.state.setImageResource(R.drawable.ic_ok);
        } else {
            vh.state.setImageResource(R.drawable.ic_time);
        }

        if (am.getAnnexs() != null && am.getAnnexs().size() > 0) {
            vh.annex.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the row layout the same whether or not there are
            // attachments.
            vh.annex.setVisibility(View.INVISIBLE);
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.samlist_headpic_error)
                .showImageOnFail(R.drawable.head_none)
                .cacheOnDisk(true).build();
        String url;
        // Takes the first non-empty picture variant from small through huge. Otherwise it falls
        // back to headpic, even when that is empty.
        if(!TextUtils.isEmpty(am.getSmall())){
            url = am.getSmall();
        }else if(!TextUtils.isEmpty(am.getMiddle())){
            url = am.getMiddle();
        }else if(!TextUtils.isEmpty(am.getLarge())){
            url = am.getLarge();
        }else if(!TextUtils.isEmpty(am.getHuge())){
            url = am.getHuge();
        }else {
            url = am.getHeadpic();
        }
        ImageLoader.getInstance().displayImage("http://oss.files.example/" + url, vh.headpic, options);
        vh.coursename.setText(am.getCoursename());
        vh.teachername.setText(am.getSendname());
        String dateStr = am.getCreatetime();
        SimpleDateFormat sdfm = new SimpleDateFormat("yy-MM-dd HH:mm");
        Date date = null;
        try {
            // Text such as 15-03-04 08:30 parses and is shown as 03月04日 08:30. If parsing fails,
            // the raw string is shown instead.
            date = sdfm.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        vh.date.setText(date == null ? dateStr : sdf.format(date));
        String ic = am.getText();
        // Cut to the first 100 characters, with no ellipsis.
        vh.content.setText(ic.length() > 100 ? ic.substring(0, 100) : ic);

        return convertView;
    }

    class ViewHolder {
        ImageView headpic;
        ImageView annex;
        TextView coursename;
        TextView teachername;
        TextView date;
        TextView content;
        ImageView state;
    }

}
