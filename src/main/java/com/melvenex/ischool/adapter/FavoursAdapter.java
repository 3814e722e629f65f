/*
 * Displays likes with the sender's avatar, course name, sender name and send time, using the list
 * taken from the GetComment response at construction. setFavours only swaps the list; nothing here
 * notifies the view, so the caller must call notifyDataSetChanged. Rows reuse a cached ViewHolder,
 * and avatars load through Universal Image Loader from a fixed host prefix plus the like's
 * headpic.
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
import com.melvenex.ischool.beans.Favour;
import com.melvenex.ischool.beans.GetComment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Flat list of likes from a GetComment result, one row per like. response must not be null.
 */
public class FavoursAdapter extends BaseAdapter {
	private List<Favour> favours = new ArrayList<Favour>();
	private Activity activity;

	public FavoursAdapter(GetComment response, Activity activity) {
		super();
		this.activity = activity;
		// If this returns null, getCount throws on the first layout pass.
		this.favours = response.getFavours();
		inflater = LayoutInflater.from(activity);
	}

	public List<Favour> getFavours() {
		return favours;
	}

	public void setFavours(List<Favour> favours) {
		this.favours = favours;
	}

	private LayoutInflater inflater;

	@Override
	public int getCount() {
		return favours.size();
	}

	@Override
	public Favour getItem(int position) {
		return favours.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public ImageView head_img;
		public TextView subject;
		public TextView time;
		public TextView name;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_favours, null);
			holder.head_img = (ImageView) convertView.findViewById(R.id.item_favours_head);
			holder.subject = (TextView) convertView.findViewById(R.id.item_favours_subject);
			holder.name = (TextView) convertView.findViewById(R.id.item_favours_name);
			holder.time = (TextView) convertView.findViewById(R.id.item_favours_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows read through getItem, so the row shown and the item reported for a position stay
		// the same.
		Favour favour = getItem(position);
		// sendtime must be non-null; the format gives a two-digit month and day followed by
		// 24-hour hours and minutes.
		Date date = favour.getSendtime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		holder.time.setText(sdf.format(date));
		holder.subject.setText(favour.getCoursename());
		holder.name.setText(favour.getSendname());

		// An empty URI shows the error drawable and a failed load shows head_none, with disk
		// caching on. headpic must be non-null because toString is called on it.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.samlist_headpic_error)
				.showImageOnFail(R.drawable.head_none).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage("http://images.campus.example/" + favour.getHeadpic().toString(), holder.head_img, options);

		return convertView;
	}

}
