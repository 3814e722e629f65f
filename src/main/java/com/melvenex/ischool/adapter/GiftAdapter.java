/*
 * Shows the received gifts stored in the local greenDAO database, newest first, each with course
 * name, sender, send time and a gift icon. The constructor loads the rows at once. invalidate
 * re-queries and redraws, while setGift swaps the list without redrawing.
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
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.Gift;
import com.melvenex.ischool.beans.GiftDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends BaseAdapter{

	private  Activity activity;
	private LayoutInflater inflater;
	private List<Gift> gift = new ArrayList<>(); 
	/**
	 * Maps a gift's numeric kind to its icon. Index 0 has no drawable and kinds 1 to 8 pick these
	 * icons in order, so the kind must stay within 0 to 8.
	 */
	private int src[]={
			0,
			R.drawable.comment_stars,R.drawable.comment_red,R.drawable.comment_apple,R.drawable.comment_lollipop,
			R.drawable.comment_excellent,R.drawable.comment_continue,R.drawable.comment_fast,R.drawable.comment_helpful
			};
	public GiftAdapter(Activity activity) {
		this.activity=activity;
		inflater=LayoutInflater.from(activity);
		refresh();
	}
	/**
	 * Replaces the list with a fresh query result ordered by Sendtime descending, so the latest
	 * gift sits at position 0.
	 */
	private void refresh(){
		GiftDao  giftDao = ISchoolApplication.getDaoSession(activity).getGiftDao();
		QueryBuilder<Gift> builder = giftDao.queryBuilder();
		 builder.orderDesc(GiftDao.Properties.Sendtime);
		gift = builder.list();
	}
	public void invalidate(){
		refresh();
		notifyDataSetChanged();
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
		// Uses the position as the id, so an id follows the current order rather than identifying
		// a particular gift.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_gift, null);
			holder.head_img=(ImageView)convertView.findViewById(R.id.item_gift_img);
			
			holder.subject=(TextView)convertView.findViewById(R.id.item_gift_subject);
			holder.time=(TextView)convertView.findViewById(R.id.item_gift_tiem);
			holder.name=(TextView)convertView.findViewById(R.id.item_gift_name);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		Gift item = getItem(position);
		// Prints the send time as month and day with Chinese markers, then hour and minute,
		// without a year.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		String time=sdf.format(item.getSendtime());
		holder.subject.setText(item.getCoursename());
		holder.name.setText(item.getSendname());
		holder.time.setText(time);
		holder.head_img.setImageResource(src[item.getGift().intValue()]);
		return convertView;
	}

	public static class ViewHolder{
		public ImageView head_img;
		public TextView giftname;
		public TextView subject;
		public TextView time;
		public TextView name;
	}
}
