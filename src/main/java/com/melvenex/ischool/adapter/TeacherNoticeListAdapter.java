/*
 * Lists the notices stored in the local greenDAO database whose infotype is 2, newest send time
 * first. The list is loaded in the constructor and again on each invalidate call. Each row shows
 * the sender's picture, name, notice text and send time. The picture path is taken from the first
 * non-empty image size on the notice and loaded through Universal Image Loader.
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
import com.melvenex.ischool.beans.Notice;
import com.melvenex.ischool.beans.NoticeDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TeacherNoticeListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor replaces this empty list with the query result straight away.
     */
    private List<Notice> list = new ArrayList<Notice>();

    public TeacherNoticeListAdapter(Context mContext){
        this.mContext = mContext;
        this.refresh();
    }
    /**
     * Re-runs the database query and then notifies the list view. Any list given to setNotices is
     * replaced here.
     */
    public void invalidate(){
        this.refresh();
        this.notifyDataSetChanged();
    }
    public List<Notice> getNotices() {
        return list;
    }

    /**
     * Swaps the list without notifying. The next invalidate or refresh discards it.
     */
    public void setNotices(List<Notice> notices) {
        this.list =notices;
    }
    private void refresh(){
        // The DAO session is obtained from the application through the stored context on each
        // refresh.
        NoticeDao noticeDao = ISchoolApplication.getDaoSession(mContext).getNoticeDao();
        QueryBuilder<Notice> qb = noticeDao.queryBuilder();
        qb.where(NoticeDao.Properties.Infotype.eq(2));
        // Send times are strings in "yyyy-MM-dd HH:mm" form, so descending text order is also
        // newest-first, because every field is zero-padded.
        qb.orderDesc(NoticeDao.Properties.Sendtime);
        list = qb.list();
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row is used only when its tag is a ViewHolder. Otherwise the row is inflated
        // and its four fields are cached.
        if (convertView == null || convertView.getTag() == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_noticelist, null);
            holder = new ViewHolder();
            holder.headpic = (ImageView) convertView.findViewById(R.id.samlist_headpic);
            holder.sendname = (TextView) convertView.findViewById(R.id.samlist_teachername);
            holder.content = (TextView) convertView.findViewById(R.id.samlist_content);
            holder.sendtime = (TextView) convertView.findViewById(R.id.samlist_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Notice notice = list.get(position);
        // Images are cached on disk. A failed load shows head_none, and an empty URI shows the
        // error picture.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.samlist_headpic_error).showImageOnFail(R.drawable.head_none).cacheOnDisk(true).build();

        // Prefers the smallest image: small, then middle, then large, then huge, and finally
        // headpic. The chosen path is appended to a fixed server prefix.
        String url = "";
        if (!TextUtils.isEmpty(notice.getSmall())) {
            url = notice.getSmall();
        } else if (!TextUtils.isEmpty(notice.getMiddle())) {
            url = notice.getMiddle();
        } else if (!TextUtils.isEmpty(notice.getLarge())) {
            url = notice.getLarge();
        } else if (!TextUtils.isEmpty(notice.getHuge())) {
            url = notice.getHuge();
        } else{
            url = notice.getHeadpic();
        }

        // 设置头像
        ImageLoader.getInstance().displayImage("http://oss.example/" + url, holder.headpic, options);

        // 姓名
        holder.sendname.setText(notice.getSendname());
        // 通知内容
        holder.content.setText(notice.getInfocontent());

        String dateStr = notice.getSendtime();
        // Notice times have no seconds, unlike attendance times. A ParseException is only logged,
        // and the text is then shown as it came.
        SimpleDateFormat sdfm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            // If parsing fails, date stays null and the raw string is displayed below.
            date = sdfm.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        // A parsed time is shown as month, day, hour and minute, without the year.
        holder.sendtime.setText(date == null ? dateStr : sdf.format(date));

        return convertView;
    }

    class ViewHolder {
        ImageView headpic;      // 头像
        TextView sendname; // 名字
        TextView content; // 通知内容
        TextView sendtime; // 消息日期
    }
}
