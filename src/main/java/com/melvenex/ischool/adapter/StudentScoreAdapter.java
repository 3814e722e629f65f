/*
 * Shows one student's own exams, one list row per exam. Each row is a title followed by a table
 * with one row per course: the score, the class average and the maximum. Two extra rows follow,
 * one with the total score and one with the ranking. Every row is inflated anew on each getView
 * call. Decimal values are shortened by trimZeros before display.
 */
package com.melvenex.ischool.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.melvenex.ischool.R;
import com.melvenex.ischool.StudentScoreActivity;
import com.melvenex.ischool.beans.OwnScores;
import com.melvenex.ischool.beans.OwnTest;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class StudentScoreAdapter extends BaseAdapter {

	private StudentScoreActivity activity;
	/**
	 * May be null. getCount, getItem and getItemId then report an empty list, -1 or null.
	 */
	private List<OwnTest> tests;
	
	public StudentScoreAdapter(List<OwnTest> tests,StudentScoreActivity activity){
		this.tests = tests;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		// Every adapter callback logs at error level through LogUtils, so these logs appear on
		// each scroll or redraw.
		LogUtils.e("getCount--"+(tests == null ?0:tests.size()));
		return tests != null?tests.size():0;
	}

	@Override
	public OwnTest getItem(int position) {
		LogUtils.e("getItem--"+position);
		return tests == null?null:tests.get(position);
	}

	@Override
	public long getItemId(int position) {
		LogUtils.e("getItemId--"+position);
		// The row id is the exam's testid, or -1 when no list is set.
		return tests == null?-1:tests.get(position).getTestid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtils.e("getView--"+position);
		// convertView is ignored, and this holder only groups the lookups for this call. It is
		// never stored as a tag.
		ViewHolder holder = new ViewHolder();
		View item = LayoutInflater.from(activity).inflate(R.layout.item_score, null);
		holder.name = (TextView)item.findViewById(R.id.testname);
		holder.scoreView = (TableLayout)item.findViewById(R.id.testscore);
		
		OwnTest test = tests.get(position);
		holder.name.setText(test.getTestname());
		List<OwnScores> scores = test.getScores();
		
		int size = scores.size();
		// Rows at even indices get the shaded background, starting with the first course.
		for(int i=0;i<size;i++){
			OwnScores score = scores.get(i);
			View v = LayoutInflater.from(activity).inflate(R.layout.item_test, null);
			((TextView)v.findViewById(R.id.coursename)).setText(score.getCoursename());
			((TextView)v.findViewById(R.id.score)).setText(trimZeros(score.getScore()));
			((TextView)v.findViewById(R.id.averagescore)).setText(trimZeros(score.getAveragescore()));
			((TextView)v.findViewById(R.id.maxscore)).setText(trimZeros(score.getMaxscore()));
			if(i%2 == 0){
				v.setBackgroundResource(R.color.score_item);
			}
			
			holder.scoreView.addView(v);
		}
		// 加上总分
		View v = LayoutInflater.from(activity).inflate(R.layout.item_test, null);
		((TextView)v.findViewById(R.id.coursename)).setText("总分");
		((TextView)v.findViewById(R.id.score)).setText(trimZeros(test.getTotalscore()));
		((TextView)v.findViewById(R.id.averagescore)).setVisibility(View.INVISIBLE);
		((TextView)v.findViewById(R.id.maxscore)).setVisibility(View.INVISIBLE);
		v.setBackgroundResource(R.color.score_bottom_1);
		holder.scoreView.addView(v);
		// 加上名次
		View vn = LayoutInflater.from(activity).inflate(R.layout.item_test, null);
		((TextView)vn.findViewById(R.id.coursename)).setText("名次");
		((TextView)vn.findViewById(R.id.score)).setText(""+test.getRanking());
		((TextView)vn.findViewById(R.id.averagescore)).setVisibility(View.INVISIBLE);
		((TextView)vn.findViewById(R.id.maxscore)).setVisibility(View.INVISIBLE);
		vn.setBackgroundResource(R.color.score_bottom_2);
		holder.scoreView.addView(vn);
		return item;
	}
	
	// 去掉无用的0
	private String trimZeros(float score){
		// The float's string form always has a point, so only decimal zeros go: 90.0f shows "90"
		// and 92.50f shows "92.5".
		return String.valueOf(score).replaceAll("0+?$", "").replaceAll("[.]$", "");
	}
	
	class ViewHolder{
		TextView name;
		TableLayout scoreView;
	}
}
