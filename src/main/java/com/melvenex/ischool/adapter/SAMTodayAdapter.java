/*
 * Renders a caller-supplied list of Info messages, marking each as an AM or a notice. Each row
 * shows the sender's picture, the names, the send time and up to 100 characters of content.
 * Nothing is loaded here: setInfo and setSam both replace the list, and neither calls
 * notifyDataSetChanged. A null list counts as empty in getCount.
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
import com.melvenex.ischool.beans.Info;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SAMTodayAdapter extends BaseAdapter {

	private Context mContext;
	private List<Info> infos = new ArrayList<>();

	public SAMTodayAdapter(Context context, List<Info> infos) {
		this.mContext = context;
		this.infos = infos;
	}

	public void setInfo(List<Info> infos) {
		this.infos = infos;
	}

	public List<Info> getSam() {
		return infos;
	}

	public void setSam(List<Info> sam) {
		this.infos = sam;
	}

	public int getCount() {
		// Logs the current size each time the count is requested.
		LogUtils.e("size " + (infos == null ? 0 : infos.size()));
		return infos != null ? infos.size() : 0;
	}

	@Override
	public Info getItem(int position) {
		return infos.get(position);
	}

	public long getItemId(int position) {
		// The row id is the info's own id, as in InfoListAdapter, not 0 or the position.
		return infos.get(position).getInfoid();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView != null && convertView.getTag() != null) {
			vh = (ViewHolder) convertView.getTag();
		} else {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_infolist, null);
			vh = new ViewHolder();
			vh.headpic = (ImageView) convertView
					.findViewById(R.id.infolist_headpic);
			vh.coursename = (TextView) convertView
					.findViewById(R.id.infolist_coursename);
			vh.sendname = (TextView) convertView
					.findViewById(R.id.infolist_sendname);
			vh.date = (TextView) convertView.findViewById(R.id.infolist_date);
			vh.content = (TextView) convertView
					.findViewById(R.id.infolist_content);
			vh.type = (ImageView) convertView.findViewById(R.id.infolist_type);
			vh.ok = (ImageView) convertView.findViewById(R.id.infolist_ok);
			convertView.setTag(vh);
		}

		Info info = infos.get(position);
		// Info type 1 is drawn as an AM and shows the check mark only when its feedback flag is 1.
		// Any other type is drawn as a notice without the mark.
		if (info.getInfotype() == 1) { // AM
			vh.type.setImageResource(R.drawable.info_am);
			if (info.getFeedback() == 1) {
				vh.ok.setVisibility(View.VISIBLE);
			} else {
				vh.ok.setVisibility(View.INVISIBLE);
			}
		} else {
			vh.type.setImageResource(R.drawable.info_notice);
			vh.ok.setVisibility(View.INVISIBLE);
		}
		String url = null;
		// Unlike SAMListAdapter, the small variant is not consulted. The order is middle, large,
		// huge, then headpic, and url stays null if all are empty.
		if(!TextUtils.isEmpty(info.getMiddle())){
			url = info.getMiddle();
		}else if(!TextUtils.isEmpty(info.getLarge())){
			url = info.getLarge();
		}else if(!TextUtils.isEmpty(info.getHuge())){
			url = info.getHuge();
		}else if(!TextUtils.isEmpty(info.getHeadpic())){
			url = info.getHeadpic();
		}
		if(url != null){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.head_none)
					.showImageForEmptyUri(R.drawable.head_none)
					.cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage("http://oss.files.example/" + url, vh.headpic,
					options);
		} else {
			// With no picture, any pending load for this recycled ImageView is cancelled first, so
			// an earlier row's image cannot arrive late and replace the placeholder.
			ImageLoader.getInstance().cancelDisplayTask(vh.headpic);
			vh.headpic.setImageResource(R.drawable.head_none);
		}

		vh.coursename.setText(info.getCoursename());
		vh.sendname.setText(info.getSendname());
		Date date = info.getSendtime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		// The send time is already a Date, so no parsing is needed. For example, 4 March at 08:30
		// shows as 03月04日 08:30.
		vh.date.setText(sdf.format(info.getSendtime()));
		String ic = info.getInfocontent();
		// Content is cut to 100 characters, with no ellipsis.
		vh.content.setText(ic.length() > 100 ? ic.substring(0, 100) : ic);

		return convertView;
	}

	class ViewHolder {
		ImageView headpic;
		TextView coursename;
		TextView sendname;
		TextView date;
		TextView content;
		ImageView type;
		ImageView ok;
	}

}
