/*
 * Shows a teacher's test scores for one class at a time as scrollable tables, one table per test.
 * onCreate builds the class names from the logged-in user, then switchClass resets the paging
 * state and calls request. request asks the server for the next page of tests, two per page,
 * through a Volley queue. A successful response goes to initData, which appends a titled table per
 * test with one row per student plus a highest row and an average row. The title bar opens a popup
 * for picking another class, and lifting a finger at the bottom of the scroll view loads the next
 * page.
 */
package com.melvenex.ischool.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.melvenex.ischool.R;
import com.melvenex.ischool.beans.TeacherClass;
import com.melvenex.ischool.beans.TestResponse;
import com.melvenex.ischool.beans.TestScore;
import com.melvenex.ischool.beans.TestStudent;
import com.melvenex.ischool.beans.Tests;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.utils.SystemUtils;
import com.melvenex.ischool.view.ShowLoading;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import zp.lib.utils.ScreenBean;
import zp.lib.utils.ToastUtil;
import zp.lib.utils.Utils;

public class ScoreActivity extends Activity {

	@ViewInject(R.id.scroll)
	private ScrollView scroll;
	@ViewInject(R.id.score_content)
	private LinearLayout content;
	@ViewInject(R.id.noscore)
	private TextView noScore;

	@ViewInject(R.id.loading_view)
	private FrameLayout loading_view;
	@ViewInject(R.id.loading)
	private ImageView loading;

	@ViewInject(R.id.title_center)
	private TextView title_center;

	RequestQueue queue;
	String[] classes;
	List<TeacherClass> tc;

	/**
	 * Scroll offset captured when the finger lifts; it is only compared against the bottom
	 * position.
	 */
	int mLastY;
	/**
	 * Number of the last page requested; request pre-increments it, so 0 means the next request
	 * asks for page 1.
	 */
	private int page = 0;

	/**
	 * Index of the shown class into both classes and the teacher-class list; stays -1 until
	 * onCreate calls switchClass(0).
	 */
	private int currentPosition = -1;
	/**
	 * Set while a request is in flight so repeated bottom-of-scroll touches don't send duplicate
	 * page requests; cleared in both response listeners.
	 */
	private boolean isLoading = false;

	/**
	 * True until the first response for the current class arrives, so the empty message replaces
	 * the list only when the first page has no tests, not when later pages run out.
	 */
	private boolean isFirst = true;

	private void showLoading() {
		ShowLoading.show(this);
	}

	private void closeLoading() {
		ShowLoading.dismiss();
	}

	@OnClick({ R.id.title_center, R.id.title_left })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_center:
			showPopWindow();

			break;

		case R.id.title_left:
			finish();
			break;
		}
	}

	/**
	 * Built on first use and then reused, so its list shows the classes array filled in onCreate.
	 */
	PopupWindow popupWindow;

	private void showPopWindow() {
		if (popupWindow == null) {
			View v = getLayoutInflater().inflate(R.layout.view_dialog, null);
			ListView lv = (ListView) v.findViewById(R.id.dialog_lv);

			lv.setAdapter(new ArrayAdapter<String>(ScoreActivity.this,
					R.layout.item_comm_classes, classes));

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Closes the dropdown, then reloads the tables for the chosen position.
					popupWindow.dismiss();
					switchClass(position);
				}
			});

			popupWindow = new PopupWindow(v, getResources()
					.getDimensionPixelSize(R.dimen.class_width),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_bg));
		}

		// With the background drawable set above, these let a touch outside the popup close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.showAsDropDown(title_center, 0, 0);
	}

	private void switchClass(int position) {
		// Resetting page, isFirst and the views lets the new class start from page 1 and show the
		// empty message only if it has no tests.
		page = 0;
		isFirst = true;
		scroll.setVisibility(View.VISIBLE);
		noScore.setVisibility(View.GONE);

		// Must be set before request, which reads it to pick the classid.
		currentPosition = position;
		content.removeAllViews();
		title_center.setText(classes[currentPosition]);
		request();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		ViewUtils.inject(this);

		queue = Volley.newRequestQueue(this);

		// load the next page when the finger is lifted at the bottom of the scroll view
		scroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Checked only on ACTION_UP, so one gesture triggers at most one load; the bottom
				// is reached when scrollY equals content height minus viewport height, e.g. 1800 -
				// 1200 = 600.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mLastY = scroll.getScrollY();

					if (mLastY == content.getHeight() - scroll.getHeight()) {
						request();
					}
				}
				// Returning false leaves the event to the ScrollView, so normal scrolling still
				// works.
				return false;
			}
		});

		//获取老师班级
		List<TeacherClass> tcs=UserDB.getInstance(this).getLoginUser().getTeacherclass();
		final int size=tcs.size();
		// One display name per teacher class, in list order, so a popup position is also an index
		// into the teacher-class list.
		classes=new String[size];
		
		for (int i = 0; i < size; i++) {
			classes[i]=SystemUtils.toComplex(tcs.get(i).getClassgrade(), tcs.get(i).getClassnumber());
		}

		content.removeAllViews();
		// Shows the first class and sends its first page request.
		switchClass(0);
	}

	private void request() {
		if (!isLoading) {
			isLoading = true;
			showLoading();

			// The user and class list are re-read on each call, and currentPosition picks the
			// classid from them.
			User user = UserDB.getInstance(this).getLoginUser();
			tc = user.getTeacherclass();

			String url = "https://api.school-portal.example/1/student/ambyteacher?request=";

			JsonObject request = new JsonObject();
			request.addProperty("telephone", user.getTelephone());
			request.addProperty("classid", tc.get(currentPosition).getClassid());
			request.addProperty("userid", user.getUserid());
			// Two tests per page; the pre-increment makes the first call ask for page 1, the next
			// for page 2, and so on.
			request.addProperty("size", 2);
			request.addProperty("page", ++page);

			// The JSON text is appended to the URL and the combined string goes through
			// Auth.encodeToGet before queuing; the body is parsed into TestResponse.
			queue.add(new GsonRequest<TestResponse>(
					Auth.encodeToGet(url + request.toString()),
					TestResponse.class, null,
					new Response.Listener<TestResponse>() {

						@Override
						public void onResponse(TestResponse response) {
							// initData closes the loading indicator itself after adding the
							// tables.
							if (response.getCode() == Constants.STATE_OK) {
								initData(response);
							} else if (response.getCode() == 2003) {
								if (isFirst) {
									scroll.setVisibility(View.GONE);
									noScore.setVisibility(View.VISIBLE);
								}
								closeLoading();
							} else {
								// The page is asked for again on the next scroll.
								page--;
								ToastUtil.showMessage(response.getError());
								closeLoading();
							}
							
							// Cleared for every code, so the next bottom-of-scroll touch can
							// request again.
							isLoading=false;
							isFirst=false;
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.showMessage("返回错误");
							isLoading=false;
							isFirst=false;
							// Any Volley error closes the screen instead of retrying.
							finish();
						}
					}));
		}
	}

	/**
	 * Appends one vertical block per test to content without clearing it, so pages stack below
	 * earlier ones. Column headers come from the first student's score list, and each student's
	 * m-th score is counted in column m.
	 */
	private void initData(TestResponse response) {
		ScreenBean sb = Utils.initScreenSize(this);
		int screenWidth = sb.getWidthPixels();
		List<Tests> tests = response.getTests();

		int size = tests.size();
		for (int i = 0; i < size; i++) {
			Tests tst = tests.get(i);

			int nameWidth = getResources().getDimensionPixelSize(
					R.dimen.score_item_name_width);
			int scoreCount = tst.getTest().get(0).getScores()
					.size();
			// The screen minus the name column is split into seven equal parts, e.g. (1080 - 240)
			// / 7 = 120 px per score column, whatever the course count.
			int clip_width = (screenWidth - nameWidth) / 7;

			LinearLayout ll = new LinearLayout(this);
			ll.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			ll.setOrientation(LinearLayout.VERTICAL);

			// 标题
			TextView title = (TextView) getLayoutInflater().inflate(
					R.layout.item_score_text, null);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			title.setTextColor(getResources().getColor(R.color.gray_dark));
			title.setText(tst.getTestname());

			ll.addView(title);

			TableLayout tl = new TableLayout(this);
			tl.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			List<TestScore> ts = tests.get(i).getTest().get(0)
					.getScores();

			// 绘制表格
			// 第一行：标题行
			TableRow tr = new TableRow(this);
			tr.setBackgroundResource(R.color.score_title);

			TextView tv = getTextView();
			tv.setText("名字");
			tv.setWidth(nameWidth);
			tv.setTextColor(Color.WHITE);
			tr.addView(tv);

			int ts_size = ts.size();
			for (int j = 0; j < ts_size; j++) {
				TextView tvl = getTextView();
				tvl.setText(ts.get(j).getCoursename());
				tvl.setWidth(clip_width);
				tvl.setTextColor(Color.WHITE);
				tr.addView(tvl);
			}

			TextView tvt = getTextView();
			tvt.setText("总分");
			tvt.setWidth(clip_width);
			tvt.setTextColor(Color.WHITE);
			tr.addView(tvt);

			tl.addView(tr);

			List<TestStudent> tStudent = tst.getTest();

			int tstudent_size = tStudent.size();

			// One slot per course plus a last slot for the total; totalScore sums for the
			// averages, and maxScore keeps the highest values starting from 0.
			float[] totalScore = new float[tStudent.get(0).getScores().size() + 1];
			float[] maxScore = new float[tStudent.get(0).getScores().size() + 1];

			// 每个学生的信息
			for (int k = 0; k < tstudent_size; k++) {
				TableRow tri = new TableRow(this);
				// Even rows, counting the first student as row 0, get the shaded background.
				if (k % 2 == 0) {
					tri.setBackgroundResource(R.color.score_item);
				}

				TestStudent testStudent = tStudent.get(k);

				TextView tsTxt = getSimpleTextView();
				tsTxt.setWidth(nameWidth);
				tsTxt.setText(testStudent.getStudentname());
				tsTxt.setTextColor(getResources().getColor(R.color.main));

				tri.addView(tsTxt);

				// 成绩
				List<TestScore> tScores = testStudent.getScores();
				int tScores_size = tScores.size();
				float total = 0;
				for (int m = 0; m < tScores_size; m++) {

					TestScore sc = tScores.get(m);

					TextView scTxt = getSimpleTextView();
					scTxt.setWidth(clip_width);
					scTxt.setText(sc.getScore());
					tri.addView(scTxt);

					// Each score string is parsed as a float; a non-numeric score throws
					// NumberFormatException.
					total = total + Float.parseFloat(sc.getScore());

					// 计算相应科目平均分和最高分
					float score = Float.parseFloat(sc.getScore());
					totalScore[m] += score;

					// Keeps the larger of the stored maximum and this score, e.g. a stored 78 and
					// a score of 85 stores 85.
					if (maxScore[m] > score)
						score = maxScore[m];

					maxScore[m] = score;
				}

				// 总分
				TextView totalTxt = getSimpleTextView();
				// total + "" gives a float string such as "255.0", which trimZeros turns into
				// "255".
				totalTxt.setText(trimZeros(total + ""));
				tri.addView(totalTxt);

				tl.addView(tri);

				// 计算总分平均分和最高分
				totalScore[totalScore.length - 1] += total;
				// The last slot tracks the total column the same way the course slots do.
				maxScore[maxScore.length - 1] = maxScore[totalScore.length - 1] > total ? maxScore[totalScore.length - 1]
						: total;
			}

			// 最高分
			TableRow maxTR = new TableRow(this);
			maxTR.setBackgroundResource(R.color.score_bottom_1);

			TextView maxName = getTextView();
			maxName.setText("最高分");
			maxName.setWidth(nameWidth);
			maxName.setHeight(60);
			maxName.setTextColor(Color.rgb(255, 96, 0));
			maxTR.addView(maxName);

			for (int n = 0; n < ts_size; n++) {
				TextView scoreText = getTextView();
				scoreText.setText(trimZeros("" + maxScore[n]));
				scoreText.setWidth(clip_width);
				scoreText.setHeight(60);
				scoreText
						.setTextColor(getResources().getColor(R.color.gray_middle));
				maxTR.addView(scoreText);
			}

			TextView totalText = getTextView();
			// ts is the first student's score list, so the arrays have ts_size + 1 slots and
			// ts_size is the total slot.
			totalText.setText(trimZeros("" + maxScore[ts_size]));
			totalText.setWidth(clip_width);
			totalText.setHeight(60);
			totalText.setTextColor(getResources().getColor(R.color.gray_middle));
			maxTR.addView(totalText);

			tl.addView(maxTR);

			// 平均分
			TableRow averageTR = new TableRow(this);
			averageTR.setBackgroundResource(R.color.score_bottom_2);

			TextView averageName = getTextView();
			averageName.setText("平均分");
			averageName.setWidth(nameWidth);
			averageName.setTextColor(Color.rgb(255, 96, 0));
			averageTR.addView(averageName);

			for (int l = 0; l < ts_size; l++) {
				TextView averageText = getTextView();
				// The column sum is divided by the student count and rounded to one decimal, e.g.
				// 256 / 3 = 85.33 shows as 85.3.
				averageText.setText(handleScore(totalScore[l]
						/ tstudent_size));
				averageText.setWidth(clip_width);
				averageText
						.setTextColor(getResources().getColor(R.color.gray_middle));
				averageTR.addView(averageText);
			}

			TextView totalAverageText = getTextView();
			totalAverageText.setText(handleScore(totalScore[ts_size]
					/ tstudent_size));
			totalAverageText.setWidth(clip_width);
			totalAverageText
					.setTextColor(getResources().getColor(R.color.gray_middle));
			averageTR.addView(totalAverageText);

			tl.addView(averageTR);

			ll.addView(tl);

			content.addView(ll);
		}

		// Runs once, after every test in the page has been added.
		closeLoading();

	}

	/**
	 * Rounds to one decimal by scaling by 10: 85.33 becomes 853 / 10 = 85.3, and 86.0 ends as "86"
	 * after trimZeros.
	 */
	private String handleScore(float score) {
		return trimZeros(String.valueOf(Math.round(score * 10) * 1.0F / 10));
	}

	/**
	 * Strips trailing zeros and then a trailing dot, e.g. "85.50" gives "85.5" and "90.0" gives
	 * "90." and then "90"; it expects a decimal point, as float strings have.
	 */
	private String trimZeros(String score) {
		return score.replaceAll("0+?$", "").replaceAll("[.]$", ""); // 去掉多余的0
	}

	/**
	 * 默认文字样式
	 */
	private TextView getSimpleTextView() {
		TextView tv = (TextView) getLayoutInflater().inflate(
				R.layout.item_score_text, null);
		// Body cells get middle gray text and an 80 px height.
		tv.setTextColor(getResources().getColor(R.color.gray_middle));
		tv.setHeight(80);

		return tv;
	}

	/**
	 * Same 80 px cell without a colour, for header and summary rows that set their own.
	 */
	private TextView getTextView() {

		TextView tv = (TextView) getLayoutInflater().inflate(
				R.layout.item_score_text, null);
		tv.setHeight(80);
		return tv;
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this); // 统计时长
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume, so analytics session and page timing stop while the screen is
		// hidden.
		MobclickAgent.onPause(this);

		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
}
