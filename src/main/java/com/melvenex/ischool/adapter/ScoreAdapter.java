/*
 * Builds the whole view for one exam in the score list: a title with the exam name, then a table
 * with a header row of course names, one row per student with each score and that student's total,
 * then a row of per-course maxima and a row of per-course averages. Every call builds a new view
 * tree. Course columns are taken from the first student's score list, and running per-column sums
 * and maxima are collected while the student rows are built. The summary rows are built from those
 * sums and maxima afterwards.
 */
package com.melvenex.ischool.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melvenex.ischool.R;
import com.melvenex.ischool.activity.ScoreActivity;
import com.melvenex.ischool.beans.TestScore;
import com.melvenex.ischool.beans.TestStudent;
import com.melvenex.ischool.beans.Tests;

import java.util.List;

import zp.lib.utils.ScreenBean;
import zp.lib.utils.Utils;

@SuppressWarnings("deprecation")
public class ScoreAdapter extends BaseAdapter {

	/**
	 * One entry per exam. Each entry becomes one list row, and getCount follows this list's size.
	 */
	private List<Tests> tests;
	/**
	 * Supplies resources, the layout inflater and screen metrics for every cell built here.
	 */
	private ScoreActivity activity;
	
	public ScoreAdapter(List<Tests> tests, ScoreActivity activity) {
		this.tests = tests;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return tests.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed through the adapter. Each row view carries its position as its tag
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScreenBean sb = Utils.initScreenSize(activity);
		Tests test = tests.get(position);
		// convertView is never reused, so each call inflates and fills every cell again.
		LinearLayout ll = new LinearLayout(activity);
		ll.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		
		// 第一行，显示考试名称
		TextView title = getTextView();
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		title.setTextColor(activity.getResources().getColor(
				R.color.black_light));
		title.setText(test.getTestname());
		ll.addView(title);
		
		TableLayout tl = new TableLayout(activity);
		tl.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// The column set comes from the first student, so the exam must hold at least one student.
		// Every student must list the same courses in the same order, because column m of each row
		// is added into slot m.
		List<TestScore> ts = test.getTest().get(0).getScores();
		// 第二行，列出科目名
		TableRow tr = new TableRow(activity);
		tr.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tr.setBackgroundResource(R.color.blue);
		@SuppressWarnings("unused")
		int i = sb.getWidthPixels() / (ts.size() + 1);
		TextView tv = getTextView();
		tv.setText("名字");
		tv.setWidth(activity.getResources().getDimensionPixelSize(
				R.dimen.score_item_name_width));
		// Cell heights are raw pixels, not density-scaled.
		tv.setHeight(60);
		tv.setTextColor(Color.WHITE);
		tr.addView(tv);
		int ts_size = ts.size();
		for (int j = 0; j < ts_size; j++) {
			TextView tvl = getTextView();
			tvl.setText(ts.get(j).getCoursename());
			tvl.setWidth(activity.getResources().getDimensionPixelSize(
					R.dimen.score_item_score_width));
			tvl.setHeight(60);
			tvl.setTextColor(Color.WHITE);
			tr.addView(tvl);
		}
		TextView tvt = getTextView();
		tvt.setText("总分");
		tvt.setWidth(activity.getResources().getDimensionPixelSize(
				R.dimen.score_item_total_width));
		tvt.setHeight(60);
		tvt.setTextColor(Color.WHITE);
		tr.addView(tvt);
		tl.addView(tr);
		
		List<TestStudent> tStudent = test.getTest();
		int tstudent_size = tStudent.size();
		// Both arrays have one slot per course plus a last slot for the students' totals. For
		// example, 3 courses give length 4, with index 3 for totals. maxScore starts at 0, so a
		// column's maximum is never shown below 0.
		float[] totalScore = new float[tStudent.get(0).getScores().size() + 1];
		float[] maxScore = new float[tStudent.get(0).getScores().size() + 1];
		for (int k = 0; k < tstudent_size; k++) {
			TableRow tri = new TableRow(activity);
			// 间隔行显示不同颜色
			if (k % 2 == 0) {
				tri.setBackgroundResource(R.color.score_item);
			}
			TestStudent testStudent = tStudent.get(k);
			// 学生名字
			TextView tsTxt = getSimpleTextView();
			tsTxt.setText(testStudent.getStudentname());
			tri.addView(tsTxt);
			List<TestScore> tScores = testStudent.getScores();
			int tScores_size = tScores.size();
			float total = 0;
			for (int m = 0; m < tScores_size; m++) {
				TestScore sc = tScores.get(m);
				// 每个分数
				TextView scTxt = getSimpleTextView();
				// The cell shows the score string as received. The same string is parsed as a
				// float below, and a non-numeric value throws NumberFormatException out of
				// getView.
				scTxt.setText(sc.getScore());
				tri.addView(scTxt);
				// 总分
				total += Float.parseFloat(sc.getScore());
				// 求最高分
				float score = Float.parseFloat(sc.getScore());
				totalScore[m] += score;
				maxScore[m] = maxScore[m] > score ? maxScore[m] : score;
			}
			// 学生总分，并求总分最高分
			TextView totalTxt = getSimpleTextView();
			// total + "" gives the float form, such as "256.0", which trimZeros turns into "256".
			totalTxt.setText(trimZeros(total + ""));
			tri.addView(totalTxt);
			tl.addView(tri);
			totalScore[totalScore.length - 1] += total;
			maxScore[maxScore.length - 1] = maxScore[maxScore.length - 1] > total ? maxScore[maxScore.length - 1]
					: total;
		}
		TableRow maxTR = new TableRow(activity);
		maxTR.setBackgroundResource(R.color.blue);
		TextView maxName = getTextView();
		maxName.setText("最高分");
		maxName.setWidth(activity.getResources().getDimensionPixelSize(
				R.dimen.score_item_name_width));
		maxName.setHeight(60);
		maxName.setTextColor(Color.WHITE);
		maxTR.addView(maxName);
		for (int j = 0; j < ts_size; j++) {
			TextView scoreText = getTextView();
			scoreText.setText(trimZeros(maxScore[j] + ""));
			scoreText.setWidth(activity.getResources().getDimensionPixelSize(
					R.dimen.score_item_score_width));
			scoreText.setHeight(60);
			scoreText.setTextColor(Color.WHITE);
			maxTR.addView(scoreText);
		}
		TextView totalText = getTextView();
		// Index ts_size is the last slot, holding the highest student total.
		totalText.setText(trimZeros(maxScore[ts_size] + ""));
		totalText.setWidth(activity.getResources().getDimensionPixelSize(
				R.dimen.score_item_total_width));
		totalText.setHeight(60);
		totalText.setTextColor(Color.WHITE);
		maxTR.addView(totalText);
		tl.addView(maxTR);

		// 平均分
		TableRow averageTR = new TableRow(activity);
		averageTR.setBackgroundResource(R.color.yellow);
		TextView averageName = getTextView();
		averageName.setText("平均分");
		averageName.setWidth(activity.getResources().getDimensionPixelSize(
				R.dimen.score_item_name_width));
		averageName.setHeight(60);
		averageName.setTextColor(Color.WHITE);
		averageTR.addView(averageName);
		for (int j = 0; j < ts_size; j++) {
			TextView averageText = getTextView();
			// Each column sum is divided by the student count and rounded to one decimal. For
			// example, 256 / 3 = 85.33 is shown as "85.3".
			averageText.setText(handleScore(totalScore[j]
					/ tstudent_size));
			averageText.setWidth(activity.getResources().getDimensionPixelSize(
					R.dimen.score_item_score_width));
			averageText.setHeight(60);
			averageText.setTextColor(Color.WHITE);
			averageTR.addView(averageText);
		}
		TextView totalAverageText = getTextView();
		totalAverageText.setText(handleScore(totalScore[ts_size]
				/ tstudent_size));
		totalAverageText.setWidth(activity.getResources().getDimensionPixelSize(
				R.dimen.score_item_total_width));
		totalAverageText.setHeight(60);
		totalAverageText.setTextColor(Color.WHITE);
		averageTR.addView(totalAverageText);
		tl.addView(averageTR);
		ll.addView(tl);
		// The tag stands in for getItem and getItemId, which carry no data.
		ll.setTag(position);
		return ll;
	}

	/**
	 * Header and summary cells come from this plain inflation, and the callers set their width,
	 * height and colour.
	 */
	private TextView getTextView() {
		return (TextView) activity.getLayoutInflater().inflate(
				R.layout.item_score_text, null);
	}

	/**
	 * Math.round(score * 10) / 10f keeps one decimal: 85.333 becomes 853 and then 85.3. A whole
	 * result such as 90.0 loses its ".0" in trimZeros.
	 */
	private String handleScore(float score) {
		return trimZeros(String.valueOf(Math.round(score * 10) / (float) 10));
	}

	/**
	 * The first regex removes the run of zeros at the end and the second removes a point left at
	 * the end: "85.0" becomes "85." and then "85", and "90.50" becomes "90.5". Every caller here
	 * passes a float's string form, which always has a point, so zeros before the point survive.
	 */
	private String trimZeros(String score) {
		return score.replaceAll("0+?$", "").replaceAll("[.]$", "");
	}

	/**
	 * Student cells get gray text and a 60 px height but no fixed width, so each column's width is
	 * set by the fixed-width header cell in it.
	 */
	private TextView getSimpleTextView() {
		TextView tv = (TextView) activity.getLayoutInflater().inflate(
				R.layout.item_score_text, null);
		tv.setTextColor(activity.getResources().getColor(R.color.gray_middle));
		tv.setHeight(60);
		return tv;
	}
}
