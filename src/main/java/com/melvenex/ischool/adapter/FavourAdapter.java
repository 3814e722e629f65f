/*
 * Summarises likes per course: each row is one course, with its like count and the name and avatar
 * of its most recent liker. The adapter starts empty. invalidate reloads every Favour record from
 * the greenDAO session, rebuilds the per-course summary, then redraws. The summary is a
 * LinkedHashMap keyed by course name, whose insertion order fixes the row order, and getView walks
 * that map to the requested position.
 */
package com.melvenex.ischool.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenex.ischool.R;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.Favour;
import com.melvenex.ischool.beans.FavourDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FavourAdapter extends BaseAdapter {
	private List<Favour> favours = new ArrayList<Favour>();
	private Activity activity;
	Favour favour = new Favour();
	int sum = 0;

	private String courseName;
	/**
	 * Keys keep first-seen order; because records arrive newest first, each course sits at the
	 * position of its most recent like.
	 */
	private Map<String, ZanHolder> zanHolders = new LinkedHashMap();

	public FavourAdapter(Activity activity) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	public List<Favour> getFavours() {
		return favours;
	}

	public void setFavours(List<Favour> favours) {
		this.favours = favours;
	}

	private LayoutInflater inflater;

	private void refresh() {
		// 查询点赞信息
		FavourDao dao = ISchoolApplication.getDaoSession(activity).getFavourDao();
		QueryBuilder qb = dao.queryBuilder();
		qb.orderDesc(FavourDao.Properties.Sendtime);
		favours = qb.list();

		// Cleared before rebuilding so counts from a previous load are not added to.
		zanHolders.clear();
		int size = favours.size();
		for (int i = 0; i < size; i++) {
			courseName = favours.get(i).getCoursename();
			ZanHolder holder = zanHolders.get(courseName);
			// The first record for a course supplies the name and avatar, and later records only
			// add to the count. For example, records Math, Art, Math give Math a count of 2, using
			// the newest Math record's sender, and Art a count of 1; the rows are Math, then Art.
			if (holder == null) {
				ZanHolder zan = new ZanHolder();
				zan.coursename = favours.get(i).getCoursename();
				zan.name = favours.get(i).getSendname();
				zan.headpic = favours.get(i).getHeadpic();
				zan.count = 1;
				zanHolders.put(courseName, zan);
			} else {
				holder.count++;
			}
		}
	}

	public void invalidate() {
		refresh();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row count is the number of distinct course names, not the number of likes.
		return zanHolders.size();
	}

	@Override
	public Favour getItem(int position) {
		return favours.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_favour, null);

			holder.head_img = (ImageView) convertView.findViewById(R.id.item_favour_head);
			holder.subject = (TextView) convertView.findViewById(R.id.item_favour_subject);
			holder.name = (TextView) convertView.findViewById(R.id.item_favour_name);
			holder.sum = (TextView) convertView.findViewById(R.id.item_favour_sum);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A map has no index, so the loop steps through entries until k reaches position, costing
		// up to one pass over the courses per bind.
		Iterator iter = zanHolders.entrySet().iterator();
		ZanHolder zan = null;
		for (int k = 0; iter.hasNext(); k++) {

			Map.Entry entry = (Map.Entry) iter.next();
			if (k == position) {
				zan = (ZanHolder) entry.getValue();
				break;
			}

		}
		holder.subject.setText(zan.coursename);
		holder.sum.setText(zan.count + "");
		holder.name.setText(zan.name);
		// A placeholder shows while loading and an error image for an empty URI; images are cached
		// on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.samlist_headpic_normal)
				.showImageForEmptyUri(R.drawable.samlist_headpic_error).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage("http://images.campus.example/" + zan.headpic, holder.head_img, options);
		return convertView;
	}

	public static class ViewHolder {
		public ImageView head_img;
		public TextView subject;
		public TextView time;
		public TextView name;
		public TextView sum;
	}

	class ZanHolder {
		public String coursename;
		public int count;
		public String name;
		public String headpic;
	}

}
