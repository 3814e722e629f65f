/*
 * Feeds an expandable list in which each group is a class and its children are that class's Ams
 * entries, each with text and a percentage. The group row shows the class label and the
 * whole-number average of its children's percentages. Data enters only through setContent, and
 * nothing here calls notifyDataSetChanged, so callers must do so after replacing the list.
 */
package com.melvenex.ischool.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.melvenex.ischool.R;
import com.melvenex.ischool.beans.Ams;
import com.melvenex.ischool.beans.SamFeedBack;
import com.melvenex.ischool.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class SAMAdapter extends BaseExpandableListAdapter {

	private List<SamFeedBack> sfb;
	private Activity activity;
	private LayoutInflater inflater;

	public SAMAdapter(Activity activity) {
		super();
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		sfb = new ArrayList<SamFeedBack>();
	}

	public void setContent(List sfb) {
		this.sfb = sfb;
	}

	public List<SamFeedBack> getContent() {
		return sfb;
	}

	@Override
	public int getGroupCount() {
		return sfb.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Requires every group to have a non-null Ams list. The same list backs both the group
		// average and the child rows.
		return sfb.get(groupPosition).getAms().size();
	}

	@Override
	public SamFeedBack getGroup(int groupPosition) {
		return sfb.get(groupPosition);
	}

	@Override
	public Ams getChild(int groupPosition, int childPosition) {
		return sfb.get(groupPosition).getAms().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		SamFeedBack samFeedBack = sfb.get(groupPosition);
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.item_sam_group, null);
			holder.group = (TextView) convertView
					.findViewById(R.id.sam_group_class);
			holder.percent = (TextView) convertView.findViewById(R.id.sam_group_percent);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// The grade and class numbers are truncated to ints before SystemUtils.toComplex builds
		// the label.
		holder.group.setText(SystemUtils.toComplex(samFeedBack.getClassgrade().intValue(),
				samFeedBack.getClassnumber().intValue()));
		
		List<Ams> ams = samFeedBack.getAms();
		int size = ams.size();
		float sum = 0;
		int mean;
		for(int a = 0;a< size;a++){
			sum+= ams.get(a).getPercent();
		}
		// Float division is truncated toward zero. With no children, 0f/0 is NaN and the cast
		// gives 0, so an empty class shows 0.
		mean = (int) (sum/size);
		// A non-zero average below 1 is shown as 1. For example, percents 0.4 and 0.6 sum to 1.0
		// and average 0.5, which truncates to 0 and is displayed as 1.
		holder.percent.setText(""+(mean==0&&sum!=0?1:mean));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Ams am = sfb.get(groupPosition).getAms().get(childPosition);
		ChildHolder childHolder = null;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = inflater.inflate(R.layout.item_sam_child, null);
			childHolder.child = (TextView) convertView
					.findViewById(R.id.sam_child_txt);
			childHolder.percent = (TextView) convertView.findViewById(R.id.sam_child_percent);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}

		// Text longer than 100 characters is cut to its first 100, with no ellipsis.
		childHolder.child.setText(am.getSchoolam().length() > 100 ? am.getSchoolam()
				.substring(0, 100) : am.getSchoolam());
		// Fractional percentages are truncated, so 66.7 shows as 66%.
		childHolder.percent.setText(am.getPercent().intValue()+"%");
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ChildHolder {
		TextView child;
		TextView percent;
	}

	class GroupHolder {
		TextView group;
		TextView percent;
	}
}
