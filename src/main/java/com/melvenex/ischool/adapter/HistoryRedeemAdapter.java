/*
 * Shows redemption order history as an expandable list. Each order is one group row with picture,
 * name, amount, points and status, and expanding it reveals exactly one child row with the order's
 * details. getGroup and getChild both index the same list by group position, so the child position
 * is ignored. Group rows load their picture asynchronously through Universal Image Loader, and
 * child rows show or hide the postal, phone and virtual blocks by order type before filling every
 * field.
 */
package com.melvenex.ischool.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenex.ischool.R;
import com.melvenex.ischool.beans.Orders;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryRedeemAdapter extends BaseExpandableListAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this empty list with the caller's list, which is held by reference
	 * rather than copied.
	 */
	private List<Orders> list = new ArrayList<Orders>();

	public HistoryRedeemAdapter(Activity activity, List<Orders> list) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.list = list;
	}

	@Override
	public Orders getChild(int groupPosition, int childPosition) {
		// Every group has a single child, so the child is the group's own order whatever
		// childPosition is.
		return list.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// On a recycled view this new holder is discarded in favour of the one stored in the tag.
		ChildViewHolder holder = new ChildViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_history_redeems, null);
			holder.ordernumber = (TextView) convertView
					.findViewById(R.id.history_child_ordernumber);
			holder.time = (TextView) convertView
					.findViewById(R.id.history_child_time);
			holder.postname = (TextView) convertView
					.findViewById(R.id.history_child_postname);
			holder.postphone = (TextView) convertView
					.findViewById(R.id.history_child_postphone);
			holder.postaddress = (TextView) convertView
					.findViewById(R.id.history_child_postaddress);
			holder.postcode = (TextView) convertView
					.findViewById(R.id.history_child_postcode);
			holder.logistics = (TextView) convertView
					.findViewById(R.id.history_child_logistics);
			holder.history_child_real = (LinearLayout) convertView
					.findViewById(R.id.history_child_real);
			holder.history_child_phone = (LinearLayout) convertView
					.findViewById(R.id.item_order_details_phone);
			holder.item_order_details_virtual = (LinearLayout) convertView
					.findViewById(R.id.item_order_details_virtual);
			holder.visualcode = (TextView) convertView
					.findViewById(R.id.history_child_visualcode);
			holder.history_oen_times = (TextView) convertView
					.findViewById(R.id.history_oen_times);
			holder.ordernumbers = (TextView) convertView
					.findViewById(R.id.history_child_ordernumbers);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// Type 1 shows the postal block and hides the phone block, and every other type does the
		// reverse. Type 2 hides the virtual block and every other type shows it.
		int type = list.get(groupPosition).getType();
		if (type == 1) {
			holder.history_child_real.setVisibility(View.VISIBLE);
			holder.history_child_phone.setVisibility(View.GONE);
		} else {
			holder.history_child_real.setVisibility(View.GONE);
			holder.history_child_phone.setVisibility(View.VISIBLE);
		}
		if (type == 2) {
			holder.item_order_details_virtual.setVisibility(View.GONE);
		} else {
			holder.item_order_details_virtual.setVisibility(View.VISIBLE);
		}
		// The format is two-digit year, month, day, hour and minute, and the same string fills
		// both the time view and the history times view below.
		SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
		String time = sdf.format(list.get(groupPosition).getTime());
		// The order number goes into two views, and both are set on every bind so a recycled row
		// never keeps an earlier order's number.
		holder.ordernumber.setText(list.get(groupPosition).getOrdernumber());
		holder.ordernumbers.setText(list.get(groupPosition).getOrdernumber());
		holder.time.setText(time);
		holder.postname.setText(list.get(groupPosition).getPostname());
		holder.postphone.setText(list.get(groupPosition).getPostphone());
		holder.postaddress.setText(list.get(groupPosition).getPostaddress());
		holder.postcode.setText(list.get(groupPosition).getPostcode());
		holder.visualcode.setText(list.get(groupPosition).getVisualcode());
		holder.history_oen_times.setText(time);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Fixed at one, so each order expands to a single details row.
		return 1;
	}

	@Override
	public Orders getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int position, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = new GroupViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_history_redeem, null);
			holder.history_redeem_contentlayout = (LinearLayout) convertView
					.findViewById(R.id.history_redeem_contentlayout);
			holder.head_img = (ImageView) convertView
					.findViewById(R.id.history_redeem_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.history_redeem_name);
			holder.amount = (TextView) convertView
					.findViewById(R.id.history_redeem_amount);
			holder.integral = (TextView) convertView
					.findViewById(R.id.history_redeem_integral);
			holder.status = (TextView) convertView
					.findViewById(R.id.history_redeem_status);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// Shows a loading placeholder while the picture downloads and an error picture when the
		// URI is empty, and caches downloads on disk so scrolling back does not fetch again.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.samlist_headpic_normal)
				.showImageForEmptyUri(R.drawable.samlist_headpic_error)
				.cacheOnDisk(true).build();
		System.out.println("sssss" + list.get(position).getName());
		// The image address is a fixed base joined with the order's pic value.
		ImageLoader.getInstance().displayImage(
				"http://oss.campus.example/" + list.get(position).getPic().toString(),
				holder.head_img, options);
		holder.name.setText(list.get(position).getName());
		// Joining the number to an empty string passes a CharSequence, because TextView.setText
		// with a bare int would treat the value as a string resource id.
		holder.amount.setText("" + list.get(position).getAmount());
		holder.integral.setText("" + list.get(position).getIntegral());
		holder.status.setText(list.get(position).getStatus());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// All ids are 0 and are declared unstable, so the list view cannot use them to track rows
		// across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows accept clicks and selection.
		return true;
	}

	public static class GroupViewHolder {

		public LinearLayout history_redeem_headlayout;
		public LinearLayout history_redeem_contentlayout;
		public ImageView head_img;
		public TextView name;
		public TextView price;
		public TextView amount;
		public TextView integral;
		public TextView status;
	}

	public static class ChildViewHolder {
		public TextView ordernumber;
		public TextView time;
		public TextView postname;
		public TextView postphone;
		public TextView postaddress;
		public TextView postcode;
		public TextView logistics;
		public TextView visualcode;
		public TextView ordernumbers;
		public TextView history_oen_times;
		public LinearLayout history_child_real;
		public LinearLayout history_child_phone;
		public LinearLayout item_order_details_virtual;
	}
}
