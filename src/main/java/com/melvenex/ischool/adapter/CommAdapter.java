/*
 * Builds a contact list of students with an alphabet index for fast scrolling. Each row shows a
 * student's name and one or two parent phone numbers, with call and text buttons. Every row is
 * backed by comm.getComms(). setComm swaps the source without notifying, so the caller must call
 * notifyDataSetChanged afterwards. Row 0 also shows the head count. Each button carries its phone
 * number as its view tag, and ButtonClickListener turns the clicked button's id and tag into a
 * call or SMS intent.
 */
package com.melvenex.ischool.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melvenex.ischool.R;
import com.melvenex.ischool.beans.Comm;
import com.melvenex.ischool.beans.CommPar;
import com.melvenex.ischool.beans.CommStu;

import zp.lib.utils.ToastUtil;

public class CommAdapter extends BaseAdapter implements SectionIndexer {
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private Activity activity;
	private Comm comm;

	public CommAdapter(Activity activity, Comm comm) {
		super();
		this.activity = activity;
		this.comm = comm;
	}

	public Comm getComm() {
		return comm;
	}

	public void setComm(Comm comm) {
		this.comm = comm;
	}

	@Override
	public int getCount() {
		int size = 0;
		// Any exception, such as a null comm or a null list, yields 0 rows, so the list shows
		// empty instead of failing.
		try {
			size = comm.getComms().size();
		} catch (Exception e) {

		}
		return size;
	}

	@Override
	public CommStu getItem(int position) {
		return comm.getComms().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {

		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			sections[i] = String.valueOf(mSections.charAt(i));
		}

		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		ToastUtil.showMessage("");
		// Same backward search as the student adapter: start at the requested letter, return the
		// first row whose alpha matches, step to the previous letter when none does, and return 0
		// on reaching '#' or when there are no rows.
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {
					return 0;
				}
				if (getItem(j).getAlpha().equals(String.valueOf(mSections.charAt(i)))) {

					return j;
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {

		// Every position maps to section 0.
		return 0;
	}

	class ViewHolder {
		TextView total;
		TextView order;
		TextView tel1;
		TextView tel2;
		TextView role1;
		TextView role2;
		TextView name;
		ImageButton phone1;
		ImageButton phone2;
		ImageButton msg1;
		ImageButton msg2;
		LinearLayout line;
		FrameLayout section2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is inflated without a parent, so the XML root's layout params are not
			// applied. The holder caches all thirteen child views so recycled rows skip
			// findViewById.
			View v = activity.getLayoutInflater().inflate(R.layout.item_comm, null);
			holder.total = (TextView) v.findViewById(R.id.comm_total);
			holder.order = (TextView) v.findViewById(R.id.comm_order);
			holder.tel1 = (TextView) v.findViewById(R.id.comm_tel_1);
			holder.tel2 = (TextView) v.findViewById(R.id.comm_tel_2);
			holder.role1 = (TextView) v.findViewById(R.id.comm_role_1);
			holder.role2 = (TextView) v.findViewById(R.id.comm_role_2);
			holder.name = (TextView) v.findViewById(R.id.comm_name);
			holder.phone1 = (ImageButton) v.findViewById(R.id.comm_phone_1);
			holder.phone2 = (ImageButton) v.findViewById(R.id.comm_phone_2);
			holder.msg1 = (ImageButton) v.findViewById(R.id.comm_message_1);
			holder.msg2 = (ImageButton) v.findViewById(R.id.comm_message_2);
			holder.line = (LinearLayout) v.findViewById(R.id.comm_line);
			holder.section2 = (FrameLayout) v.findViewById(R.id.comm_2);
			convertView = v;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommStu stu = comm.getComms().get(position);

		holder.name.setText(stu.getStuname());

		// The letter header appears only where a student's alpha differs from the previous row's,
		// so the comms list is expected to be grouped by alpha.
		if (position != 0 && comm.getComms().get(position - 1).getAlpha().equals(stu.getAlpha())) {
			holder.order.setText("");
		} else {
			holder.order.setText(stu.getAlpha());
		}

		// Only row 0 shows the total; for example, 30 students give "共30人". Other rows use GONE so
		// the view takes no space when recycled.
		if (position == 0) {
			holder.total.setText("共" + getCount() + "人");
			holder.total.setVisibility(View.VISIBLE);
		} else {
			holder.total.setVisibility(View.GONE);

		}

		// Every student must have at least one parent, since an empty parent list throws here.
		CommPar parent1 = stu.getParents().get(0);

		holder.tel1.setText(parent1.getTelephone());
		holder.role1.setText(parent1.getRole());
		// The number travels on the button tag. ButtonClickListener reads it back to build the tel:
		// or smsto: URI.
		holder.phone1.setTag(parent1.getTelephone());
		holder.msg1.setTag(parent1.getTelephone());

		// Only the first two parents are shown. With one parent, the divider and second section
		// are hidden, so the second buttons cannot be pressed even if a recycled row left old tags
		// on them.
		if (stu.getParents().size() > 1) {

			CommPar parent2 = stu.getParents().get(1);
			holder.tel2.setText(parent2.getTelephone());
			holder.role2.setText(parent2.getRole());
			holder.line.setVisibility(View.VISIBLE);
			holder.section2.setVisibility(View.VISIBLE);
			holder.phone2.setTag(parent2.getTelephone());
			holder.msg2.setTag(parent2.getTelephone());
		} else {
			holder.line.setVisibility(View.GONE);
			holder.section2.setVisibility(View.GONE);
		}

		// A fresh listener is made on each bind; it holds no row data, because the number is read
		// from the clicked view's tag.
		ButtonClickListener clickListener = new ButtonClickListener();
		holder.phone1.setOnClickListener(clickListener);
		holder.phone2.setOnClickListener(clickListener);
		holder.msg1.setOnClickListener(clickListener);
		holder.msg2.setOnClickListener(clickListener);

		return convertView;
	}

	class ButtonClickListener implements View.OnClickListener {

		/**
		 * Overwritten on each click and used only within that click.
		 */
		Uri uri;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both call buttons share one branch because the number comes from the tag, not the
			// id. ACTION_CALL places the call directly, which requires the CALL_PHONE permission.
			case R.id.comm_phone_1:
			case R.id.comm_phone_2:
				ToastUtil.showMessage("打电话：" + v.getTag());
				uri = Uri.parse("tel:" + v.getTag());
				// 系统拨打电话
				activity.startActivity(new Intent(Intent.ACTION_CALL, uri));
				break;
			case R.id.comm_message_1:
			case R.id.comm_message_2:
				ToastUtil.showMessage("发短信：" + v.getTag());
				// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to that number.
				uri = Uri.parse("smsto:" + v.getTag());
				activity.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
				break;
			}
		}

	}

}
