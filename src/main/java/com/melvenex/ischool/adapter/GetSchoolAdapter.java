/*
 * Shows a list of late arrivals, one row per Late record, with the student's name and the hour and
 * minute of arrival. The caller supplies the list at construction and can swap it later through
 * invalidate. getView recycles rows through a holder kept in the view's tag, so each row's text
 * views are looked up only once.
 */
package com.melvenex.ischool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvenex.ischool.R;
import com.melvenex.ischool.beans.Late;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GetSchoolAdapter extends BaseAdapter {
	private Context mContext;
	private List<Late> lates;
	public GetSchoolAdapter(Context mContext, List<Late> lates) {
		this.mContext = mContext;
		this.lates = lates;

	}

	/**
	 * Replaces the whole list rather than merging into it, then tells the attached list view to
	 * redraw.
	 */
	public void invalidate(List<Late> lates) {

		this.lates = lates;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lates.size();
	}

	@Override
	public Late getItem(int position) {
		return lates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A newly inflated row stores its holder as the tag, and a recycled row reads that stored
		// holder back, so both branches leave holder pointing at this row's views.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_late_style, null);
			holder.tv_late_person_name=(TextView)convertView.findViewById(R.id.tv_late_person_name);
			holder.tv_late_person_time = (TextView) convertView
					.findViewById(R.id.tv_late_person_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
	holder.tv_late_person_name.setText(lates.get(position).getStudentname());
	
	
	String attendtime=lates.get(position).getAttendtime();
	// The stored time is read as two-digit year, month, day, hour and minute, and only the clock
	// part is printed, so a record whose time part is 07:45 shows 07:45.
	SimpleDateFormat sdfm = new SimpleDateFormat("yy-MM-dd HH:mm");
	Date date=null;
	try {
		date=sdfm.parse(attendtime);
	} catch (ParseException e) {
		e.printStackTrace();
	}
	SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
			holder.tv_late_person_time.setText(sdf.format(date));
		return convertView;
	}

	class ViewHolder {
		private TextView tv_late_person_name, tv_late_person_time;

	}

}
