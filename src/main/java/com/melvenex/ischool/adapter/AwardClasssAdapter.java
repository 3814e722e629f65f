/*
 * Shows a grid of strings, one cell per list entry, each with an image and a text label. Taps on
 * the image and the per-cell display state are handed to the hosting AwardActivity, so the context
 * passed in must be that activity, because both getView and the click listener cast it. Each image
 * carries two tags. The plain tag holds the cell position and is rewritten on every bind. The
 * keyed award_cb tag holds a value that the listener forwards to selectAll.
 */
package com.melvenex.ischool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenex.ischool.AwardActivity;
import com.melvenex.ischool.R;

import java.util.ArrayList;

public class AwardClasssAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<String> list;
	private LayoutInflater inflater = null;
	private int position;

	/**
	 * The inflater is built once from the context and reused for every cell the grid creates.
	 */
	public AwardClasssAdapter(ArrayList<String> list, Context context) {
		super();
		this.context = context;
		this.list = list;
		this.position = position;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_award_grid, null);
			
			holder.img = (ImageView) convertView.findViewById(R.id.item_award_img);
			holder.tv = (TextView) convertView.findViewById(R.id.item_award_tv);
			// The keyed tag starts at 0 when the cell is first inflated, and the click listener
			// below reads it back.
			holder.img.setTag(R.id.award_cb,0);
			holder.img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is attached only once per inflated view, so it reads the
					// position from the tag at click time instead of capturing it; a recycled cell
					// therefore reports the position it currently shows.
					int po = (Integer) v.getTag();
					((AwardActivity) context).selectAll(po,(Integer) v.getTag(R.id.award_cb));
					
				}
			});
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		// This must run on every bind, recycled views included, so the tag always matches the row
		// now displayed before displayState and any later click use it.
		holder.img.setTag(position);

		((AwardActivity) context).displayState(holder.img, position);

		holder.tv.setText(list.get(position));
		return convertView;
	}


	
	public static class ViewHolder {
		ImageView img;
		TextView tv;
	}

}
