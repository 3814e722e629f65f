/*
 * Supplies list rows for Notice records from the greenDAO session, ordered by Sendtime descending.
 * Unlike the other list adapters here, the constructor does not query, so the list stays empty
 * until invalidate is called, which reloads and redraws. Each row shows an attachment marker, a
 * new marker, the sender, a reformatted send time, the text and a remote head picture.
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

public class NoticeAdapter extends BaseAdapter {

	private List<Notice> notices = new ArrayList<Notice>();
	private Context mContext;

	public NoticeAdapter(Context c) {
		this.mContext = c;
	}

	/**
	 * Sendtime is held as text here, since getView parses it, so the descending order follows that
	 * text.
	 */
	private void refresh() {
		NoticeDao noticeDao = ISchoolApplication.getDaoSession(mContext).getNoticeDao();

		QueryBuilder<Notice> qb = noticeDao.queryBuilder();
		qb.orderDesc(NoticeDao.Properties.Sendtime);
		notices = qb.list();
	}

	/**
	 * The only way the cached list gets filled, so it must be called once before the list shows
	 * anything.
	 */
	public void invalidate() {
		this.refresh();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Notice getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_notice, null);
			holder = new ViewHolder();
			holder.annex = (ImageView) convertView
					.findViewById(R.id.notice_annex);
			holder.sendname = (TextView) (convertView
					.findViewById(R.id.notice_sendname));
			holder.date = (TextView) convertView.findViewById(R.id.notice_date);
			holder.content = (TextView) convertView
					.findViewById(R.id.notice_txt);
			holder.headpic = (ImageView) convertView
					.findViewById(R.id.headpic);
			holder.isnew = (ImageView) convertView.findViewById(R.id.isnew);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Notice notice = notices.get(position);
		// A null or empty attachment list hides the attachment icon but keeps its space in the
		// row.
		if (notice.getAnnexs() == null || notice.getAnnexs().size() == 0)
			holder.annex.setVisibility(View.INVISIBLE);
		else
			holder.annex.setVisibility(View.VISIBLE);
		
		holder.sendname.setText(notice.getSendname());
		// The stored time is parsed as yy-MM-dd HH:mm and shown as month and day with hour and
		// minute; if parsing fails the exception is printed and the raw string is shown unchanged.
		String dateStr = notice.getSendtime();
		SimpleDateFormat sdfm = new SimpleDateFormat("yy-MM-dd HH:mm");
		Date date = null;
		try {
			date = sdfm.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		holder.date.setText(date == null ? dateStr : sdf.format(date));
		holder.content.setText(notice.getInfocontent());

		// The head picture path is appended to the image host base URL as it is, with one
		// placeholder while loading and another for an empty uri.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.samlist_headpic_normal)
				.showImageForEmptyUri(R.drawable.samlist_headpic_error)
				.cacheOnDisk(true).build();

		ImageLoader.getInstance()
				.displayImage("http://img.school-files.example/" +  notice.getHeadpic(), holder.headpic, options);
		// State 1 hides the new badge with GONE, freeing its space; any other state value shows
		// it.
		if (notice.getState() == 1)
			holder.isnew.setVisibility(View.GONE);
		else
			holder.isnew.setVisibility(View.VISIBLE);
		return convertView;

	}

	class ViewHolder {
		ImageView headpic;
		TextView sendname;
		TextView date;
		TextView content;
		ImageView isnew;
		ImageView annex;
	}
}
