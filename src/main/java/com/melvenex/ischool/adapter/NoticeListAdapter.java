/*
 * Supplies list rows for SchoolAM records from the greenDAO session, keeping only those whose
 * Infotype is neither 1 nor 2, newest Createtime first. The constructor loads the rows and
 * invalidate reloads and redraws. getView shows a picture, the sender name, a reformatted creation
 * time and the text cut to 100 characters.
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

public class NoticeListAdapter extends BaseAdapter {

	/**
	 * Cached query result read by getCount and getView; only refresh or setSam replaces it, and
	 * setSam does not notify the list.
	 */
	private List<SchoolAM> sam = new ArrayList<SchoolAM>();
	private Context mContext;

	public NoticeListAdapter(Context c) {
		this.mContext = c;
		refresh();
	}

	public void invalidate() {
		this.refresh();
		this.notifyDataSetChanged();
	}

	private void refresh() {
		SchoolAMDao schoolAMDao = ISchoolApplication.getDaoSession(mContext).getSchoolAMDao();
		QueryBuilder<SchoolAM> qb = schoolAMDao.queryBuilder();
		// Successive where calls are combined with AND, so a row passes only if its Infotype
		// differs from both 1 and 2.
		qb.where(SchoolAMDao.Properties.Infotype.notEq(1));
		qb.where(SchoolAMDao.Properties.Infotype.notEq(2));
		qb.orderDesc(SchoolAMDao.Properties.Createtime);
		sam = qb.list();
	}

	public List<SchoolAM> getSam() {
		return sam;
	}

	public void setSam(List<SchoolAM> sam) {
		this.sam = sam;
	}

	@Override
	public int getCount() {
		return sam.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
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
			convertView = inflater.inflate(R.layout.item_noticelist, null);
			holder = new ViewHolder();
			holder.headpic = (ImageView) convertView
					.findViewById(R.id.samlist_headpic);
			holder.teachername = (TextView) (convertView
					.findViewById(R.id.samlist_teachername));
			holder.date = (TextView) convertView
					.findViewById(R.id.samlist_date);
			holder.content = (TextView) convertView
					.findViewById(R.id.samlist_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SchoolAM am = sam.get(position);
		// One placeholder is shown while loading and another for an empty uri; the picture is
		// cached on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.samlist_headpic_normal)
				.showImageForEmptyUri(R.drawable.samlist_headpic_error)
				.cacheOnDisk(true).build();
		String path;
		// Takes the first non-empty size in the order small, middle, large, huge; when all are
		// empty headpic is used even if it is empty too, so the loader is always called.
		if (!TextUtils.isEmpty(am.getSmall())){
			path=am.getSmall();
		} else if (!TextUtils.isEmpty(am.getMiddle())) {
			path=am.getMiddle();
		} else if (!TextUtils.isEmpty(am.getLarge())) {
			path=am.getLarge();
		} else if (!TextUtils.isEmpty(am.getHuge())) {
			path=am.getHuge();
		} else{
			path=am.getHeadpic();
		}
			
		ImageLoader.getInstance().displayImage(
				"http://img.school-files.example/" + path, holder.headpic, options);
		holder.teachername.setText(am.getSendname());
		// Createtime text is parsed as yy-MM-dd HH:mm and shown as month and day with hour and
		// minute; a string that fails to parse is shown as it is.
		String dateStr = am.getCreatetime();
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
		// Text longer than 100 characters is cut to its first 100; the text must not be null,
		// since length is called on it.
		String ic = am.getText();
		holder.content
				.setText((ic.length() > 100) ? ic.substring(0, 100) : ic);
		return convertView;

	}

	class ViewHolder {
		ImageView headpic;
		TextView teachername;
		TextView date;
		TextView content;
	}
}
