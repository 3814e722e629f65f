/*
 * Lists the students of one class as checkable rows, with an alphabet section index for fast
 * scrolling. Rows come from classs.getStudents(). The separately passed studentslist only decides
 * which boxes are checked. A row shows its letter header only on the first student of a run
 * sharing the same alpha value, so the students are expected to arrive grouped by that value. A
 * fast-scroll section maps to the first row of that letter or of the nearest earlier letter that
 * has students.
 */
package com.melvenex.ischool.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melvenex.ischool.R;
import com.melvenex.ischool.beans.custom.ClassStudents;
import com.melvenex.ischool.beans.custom.SingleStudent;

import java.util.List;

public class AwardStudentsAdapter extends BaseAdapter implements SectionIndexer {

	private Activity activity;
	private ClassStudents classs;
	private List<SingleStudent> studentslist;
	/**
	 * Index 0 is '#' and indexes 1 to 26 are the letters, so a section number is a position in
	 * this string.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private LayoutInflater inflater;

	public AwardStudentsAdapter(ClassStudents classs, Activity activity, List<SingleStudent> studentslist) {
		super();
		this.activity = activity;
		this.classs = classs;
		this.studentslist = studentslist;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return classs.getStudents().size();
	}

	@Override
	public SingleStudent getItem(int position) {
		return classs.getStudents().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public CheckBox cb;
		public TextView tv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_award_student, null);
			holder.tv = (TextView) convertView.findViewById(R.id.item_award_student_tv);
			holder.cb = (CheckBox) convertView.findViewById(R.id.item_award_student_cb);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SingleStudent stu = classs.getStudents().get(position);
		System.out.println("adaper" + stu.getStudentname());

		// The letter is shown only when it differs from the previous row's letter; for example,
		// alphas A, A, B give the headers "A", "", "B".
		if (position != 0 && classs.getStudents().get(position - 1).getAlpha().equals(stu.getAlpha())) {
			holder.tv.setText("");
		} else {
			holder.tv.setText(stu.getAlpha());
		}

		// The check state is recomputed on every bind, so a recycled row never keeps the previous
		// student's check; matching relies on SingleStudent's equals through List.contains.
		holder.cb.setChecked(studentslist.contains(stu));

		holder.cb.setText(stu.getStudentname());

		// The keyed tag lets code holding a row view look up the student it currently shows.
		convertView.setTag(R.id.award_student, stu);
		return convertView;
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

		// Walks back from the requested letter toward '#', scanning every row for the first one
		// with that alpha. For example, section 3 is 'C': with no C students and the first B at
		// row 5, the i=3 scan finds nothing and the i=2 scan returns 5. Reaching index 0 returns
		// 0, as does an empty list.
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

		// Gives section 0 for every position.
		return 0;
	}

	private int size = 0;

	public int getSize() {
		return size;
	}

	/**
	 * Pre-increment and pre-decrement return the new value; the counter has no bounds and this
	 * class does not tie it to studentslist.
	 */
	public int addStu() {
		return ++size;
	}

	public int removeStu() {
		return --size;
	}
}
