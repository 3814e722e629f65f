/*
 * Lists the students in a LateInfo by letter, with a letter header above the first student of each
 * letter group, the arrival time, and a weekly late count when it is not zero. It also serves as a
 * SectionIndexer over the fixed section string, so a fast-scroll or letter bar can jump to the
 * first student under a letter. setLateInfo only swaps the data, so the caller must notify the
 * view to redraw.
 */
package com.melvenex.ischool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melvenex.ischool.R;
import com.melvenex.ischool.beans.LateInfo;
import com.melvenex.ischool.beans.Students;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetSchoolListAdapter extends BaseAdapter implements SectionIndexer {
	private LateInfo lateInfo;
	private Context mContext;
	/**
	 * Section index 0 is the symbol bucket and indices 1 to 26 are the letters A to Z, in the same
	 * order as the array that getSections returns.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	public GetSchoolListAdapter(Context context,LateInfo lateInfo) {
		this.mContext = context;
		this.lateInfo=lateInfo;
	}

	public LateInfo  getLateInfo() {
		return lateInfo;
	}

	public void setLateInfo(LateInfo lateInfo) {
		this.lateInfo=lateInfo;
	}

	@Override
	public int getCount() {
		int size = 0;
		// Any exception here, such as a null LateInfo or a null student list, is printed and gives
		// zero rows instead of propagating.
		try {
			size = lateInfo.getStudents().size();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	@Override
	public Students getItem(int position) {
		return lateInfo.getStudents().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_more_style, null);
			holder.tv_late_order = (TextView) convertView
					.findViewById(R.id.tv_late_order);
			holder.tv_late_more_name = (TextView) convertView
					.findViewById(R.id.tv_late_more_name);
			holder.tv_late_arrive_time = (TextView) convertView
					.findViewById(R.id.tv_late_arrive_time);
			holder.tv_late_times=(TextView)convertView.findViewById(R.id.tv_late_times);
			holder.ll_late_backgroud = (LinearLayout) convertView
					.findViewById(R.id.ll_late_backgroud);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Students student=lateInfo.getStudents().get(position);
		holder.tv_late_more_name.setText(student.getStudentname());
		
		// The header shows on the first row and wherever the letter differs from the row before.
		// Headers therefore group correctly only if the students arrive sorted by letter, and a
		// letter that appears in two separated runs gets two headers.
		if (position != 0) {
			Students previous =lateInfo.getStudents().get(position - 1);
			if (previous.getAlpha().equals(student.getAlpha())) {

				// The header text is cleared as well as hidden because a recycled row may still
				// hold the previous letter.
				holder.tv_late_order.setText("");
				holder.ll_late_backgroud.setVisibility(View.GONE);

			} else {
				holder.tv_late_order.setText(student.getAlpha());
				holder.ll_late_backgroud.setVisibility(View.VISIBLE);

			}
		} else {
			holder.tv_late_order.setText(student.getAlpha());
			holder.ll_late_backgroud.setVisibility(View.VISIBLE);

		}
		String attendTime = student.getAttendtime();
		SimpleDateFormat sdfm = new SimpleDateFormat("yy-MM-dd HH:mm");
		Date date = null;
		try {
			date = sdfm.parse(attendTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		holder.tv_late_arrive_time.setText(sdf.format(date));
		// Latetimes is a numeric string. Zero clears the text, which a recycled row needs, and any
		// other value shows a label containing that count.
		if(Integer.parseInt(student.getLatetimes())==0){
			holder.tv_late_times.setText("");
		}else{
			holder.tv_late_times.setText("本周迟到"+student.getLatetimes()+"次");
		}
		
		
		return convertView;
	}

	class ViewHolder {
		TextView tv_late_order, tv_late_more_name, tv_late_arrive_time,tv_late_times;
		LinearLayout ll_late_backgroud;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < sections.length; i++) {
			sections[i] = String.valueOf(mSections.charAt(i));
		}
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {

		// Walks from the requested letter back toward the symbol bucket and returns the first
		// student whose letter matches. For example, asking for C when no student has C but the
		// first B is at position 4 returns 4. Reaching index 0, or an empty list, gives 0.
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {
					return 0;
				} else {
					if (getItem(j).getAlpha().equals(String.valueOf(mSections.charAt(i))))
						return j;

				}

			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

}
