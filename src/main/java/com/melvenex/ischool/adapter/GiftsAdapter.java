/*
 * Shows the gifts carried by one comment response, each row with course name, sender, send time
 * and an icon chosen by gift kind. Unlike the database-backed gift adapter, it takes the list
 * straight from the response at construction and never reloads it. setGift replaces the list
 * without notifying the view.
 */
package com.melvenex.ischool.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenex.ischool.R;
import com.melvenex.ischool.beans.GetComment;
import com.melvenex.ischool.beans.Gift;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GiftsAdapter extends BaseAdapter {

	private Activity activity;
	private List<Gift> gift = new ArrayList<Gift>();
	private LayoutInflater inflater;
	/**
	 * Index 0 has no icon and gift kinds 1 to 8 select these icons in order, so a kind must lie
	 * within 0 to 8 to index this array.
	 */
	private int[] src = {0, R.drawable.comment_stars, R.drawable.comment_red,
			R.drawable.comment_apple, R.drawable.comment_lollipop,
			R.drawable.comment_excellent, R.drawable.comment_continue,
			R.drawable.comment_fast, R.drawable.comment_helpful };

	public GiftsAdapter(GetComment response, Activity activity) {
		this.activity = activity;
		gift = response.getGifts();
		inflater = LayoutInflater.from(activity);
	}

	public List<Gift> getGift() {
		return gift;
	}

	public void setGift(List<Gift> gift) {
		this.gift = gift;
	}

	@Override
	public int getCount() {
		return gift.size();
	}

	@Override
	public Gift getItem(int position) {
		return gift.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row replaces this new holder with the one stored in its tag, so the fresh
		// holder is kept only for newly inflated rows.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gifts, null);
			holder.head_img = (ImageView) convertView
					.findViewById(R.id.item_gifts_head);
		
			holder.subject = (TextView) convertView
					.findViewById(R.id.item_gifts_subject);
			holder.time = (TextView) convertView
					.findViewById(R.id.item_gifts_tiem);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_gifts_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Gift item = getItem(position);
		Date date = item.getSendtime();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Shows month and day with Chinese markers plus hour and minute; the year is not printed.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		holder.time.setText(sdf.format(date));
		holder.subject.setText(item.getCoursename());
		holder.name.setText(item.getSendname());

		holder.head_img.setImageResource(src[item.getGift().intValue()]);
		return convertView;
	}

	public static class ViewHolder {
		public ImageView head_img;
		public TextView giftname;
		public TextView subject;
		public TextView time;
		public TextView name;
	}
}
