/*
 * Supplies list rows for Info records read from the greenDAO session, newest Sendtime first. The
 * constructor loads the rows at once, and invalidate re-runs the query and tells the list to
 * redraw. feedback writes a change to one record and then goes through invalidate so the row shows
 * it. getView fills a fresh or recycled row from the cached list and loads the sender picture
 * through the shared ImageLoader.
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
import com.melvenex.ischool.beans.Info;
import com.melvenex.ischool.beans.InfoDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class InfoListAdapter extends BaseAdapter {

	/**
	 * Cached query result read by getCount, getItem, getItemId and getView; it changes only when
	 * refresh or setInfos replaces it.
	 */
	private List<Info> infos = new ArrayList<Info>();
	private Context mContext;

	public InfoListAdapter(Context c) {
		this.mContext = c;
		refresh();
	}

	public void invalidate() {
		this.refresh();
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces the cached list with a fresh query over all Info rows; observers are not told, so
	 * callers go through invalidate to redraw.
	 */
	private void refresh() {
		InfoDao infoDao = ISchoolApplication.getDaoSession(mContext).getInfoDao();
		QueryBuilder<Info> qb = infoDao.queryBuilder();
		qb.orderDesc(InfoDao.Properties.Sendtime);
		infos = qb.list();
	}

	/**
	 * position indexes the cached list, so it must match what the list currently shows; the record
	 * gets feedback 1, is saved, and the list is reloaded so its tick mark appears.
	 */
	public void feedback(int position) {
		InfoDao infoDao = ISchoolApplication.getDaoSession(mContext).getInfoDao();
		Info info = this.getItem(position);
		info.setFeedback(1);
		infoDao.update(info);
		invalidate();
	}

	/**
	 * Deletes every Info row in the database but leaves the cached list and the view as they are
	 * until invalidate runs.
	 */
	public void clear() {
		InfoDao infoDao = ISchoolApplication.getDaoSession(mContext).getInfoDao();
		infoDao.deleteAll();
	}

	public List<Info> getInfos() {
		return infos;
	}

	public void setInfos(List<Info> infos) {
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Info getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return infos.get(position).getInfoid();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A view without a ViewHolder tag is inflated anew, so the findViewById lookups run once
		// per row view rather than on every bind.
		if (convertView == null || convertView.getTag() == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_infolist, null);
			holder = new ViewHolder();
			holder.headpic = (ImageView) convertView
					.findViewById(R.id.infolist_headpic);
			holder.coursename = (TextView) (convertView
					.findViewById(R.id.infolist_coursename));
			holder.sendname = (TextView) (convertView
					.findViewById(R.id.infolist_sendname));
			holder.date = (TextView) convertView
					.findViewById(R.id.infolist_date);
			holder.content = (TextView) convertView
					.findViewById(R.id.infolist_content);
			holder.type = (ImageView) convertView
					.findViewById(R.id.infolist_type);
			holder.ok = (ImageView) convertView.findViewById(R.id.infolist_ok);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Info info = infos.get(position);
		// Type 1 rows get the am icon and show the tick only when feedback is 1; every other type
		// gets the notice icon and never shows the tick, and INVISIBLE keeps the row layout the
		// same either way.
		if (info.getInfotype() == 1) {
			holder.type.setImageResource(R.drawable.info_am);
			if (info.getFeedback() == 1)
				holder.ok.setVisibility(View.VISIBLE);
			else
				holder.ok.setVisibility(View.INVISIBLE);
		} else {
			holder.type.setImageResource(R.drawable.info_notice);
			holder.ok.setVisibility(View.INVISIBLE);
		}
		// Takes the first non-empty image path in the order middle, large, huge, headpic; with
		// middle empty and large set, large is used.
		String path = null;
		if (!TextUtils.isEmpty(info.getMiddle())) {
			path = info.getMiddle();
		} else if (!TextUtils.isEmpty(info.getLarge())) {
			path = info.getLarge();
		} else if (!TextUtils.isEmpty(info.getHuge())) {
			path = info.getHuge();
		} else if (!TextUtils.isEmpty(info.getHeadpic())) {
			path = info.getHeadpic();
		}

		// A found path is appended to the image host base URL, with head_none shown while loading,
		// for an empty uri and on failure.
		if (path != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_none)
					.showImageForEmptyUri(R.drawable.head_none)
					.showImageOnFail(R.drawable.head_none).cacheOnDisk(true)
					.build();

			ImageLoader.getInstance().displayImage(
					"http://img.school-files.example/" + path,
					holder.headpic, options);
		} else {
			// With no path at all the placeholder is set directly and ImageLoader is not called.
			holder.headpic.setImageResource(R.drawable.head_none);
		}
		holder.coursename.setText(info.getCoursename());
		holder.sendname.setText(info.getSendname());
		Date date = info.getSendtime();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		holder.date.setText(sdf.format(info.getSendtime()));
		// Content longer than 100 characters is cut to its first 100, so a 150-character text
		// shows characters 0 to 99; the content must not be null, since length is called on it.
		String ic = info.getInfocontent();
		holder.content
				.setText((ic.length() > 100) ? ic.substring(0, 100) : ic);

		return convertView;
	}

	class ViewHolder {
		ImageView headpic;
		ImageView type;
		ImageView ok;
		TextView coursename;
		TextView sendname;
		TextView date;
		TextView content;
	}
}
