/*
 * Lists every stored SamHistory record, newest Createtime first, read through greenDAO at
 * construction and again by invalidate. Each row shows the logged-in user's head picture and
 * username, the record's time, up to 100 characters of its text and its percentage. clear deletes
 * all rows from the table but leaves the loaded list as it is.
 */
package com.melvenex.ischool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenex.ischool.R;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.SamHistory;
import com.melvenex.ischool.beans.SamHistoryDao;
import com.melvenex.ischool.cache.ImageCache;
import com.melvenex.ischool.db.UserDB;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SamHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<SamHistory> sam = new ArrayList<SamHistory>();

    public SamHistoryAdapter(Context context) {
        this.mContext = context;
        refresh();
    }

    /**
     * Re-queries the table and redraws. Use it after clear or after new records are saved, so the
     * list matches the database.
     */
    public void invalidate() {
    	refresh();
    	notifyDataSetChanged();
    }
    
    private void refresh() {
    	SamHistoryDao samDao = ISchoolApplication.getDaoSession(mContext).getSamHistoryDao();
        QueryBuilder<SamHistory> qb = samDao.queryBuilder();
        qb.orderDesc(SamHistoryDao.Properties.Createtime);
        sam = qb.list();
    }

    public void clear() {
    	SamHistoryDao samDao = ISchoolApplication.getDaoSession(mContext).getSamHistoryDao();
        samDao.deleteAll();
    }

    public List<SamHistory> getSam() {
        return sam;
    }

    public void setSam(List<SamHistory> sam) {
        this.sam = sam;
    }

    public int getCount() {
        return sam.size();
    }

    /**
     * Always returns null, so callers reach records through getSam.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView != null && convertView.getTag() != null) {
            vh = (ViewHolder) convertView.getTag();
        } else {
            convertView =((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_samhistory, null);
            vh = new ViewHolder();
            vh.headpic = (ImageView) convertView.findViewById(R.id.headpic);
            vh.percent = (TextView) convertView.findViewById(R.id.percent);
            vh.name = (TextView) convertView.findViewById(R.id.name);
            vh.date = (TextView) convertView.findViewById(R.id.date);
            vh.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(vh);
        }

        SamHistory am = sam.get(position);
        // The picture and name come from the current user, not from the record, so they are the
        // same on every row.
        ImageCache.displaySmallHeadPic(vh.headpic, mContext);
        vh.name.setText(UserDB.getInstance(mContext).getLoginUser().getUsername());
        Date date = am.getCreatetime();
        Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        // Formats the stored Date as month, day and time, so 4 March at 08:30 becomes 03月04日
        // 08:30.
        vh.date.setText(sdf.format(am.getCreatetime()));
        String ic = am.getSchoolam();
        vh.content.setText(ic.length() > 100 ? ic.substring(0, 100) : ic);
        // Unlike SAMAdapter's child rows, the percentage is not converted with intValue before the
        // % sign is appended.
        vh.percent.setText(am.getPercent()+"%");
        return convertView;
    }

    class ViewHolder {
        ImageView headpic;
        TextView percent;
        TextView name;
        TextView date;
        TextView content;
    }

}
