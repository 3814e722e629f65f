/*
 * Lists the logged-in student's test scores twenty at a time. onCreate fills the views through
 * xUtils, attaches StudentScoreAdapter to the shared tests list and asks for the first page. A
 * scroll listener asks for the next page when scrolling stops with the last row visible. request
 * increments page before sending, and the response either appends tests, marks the end of data or
 * rolls page back so the same page is asked for again. Umeng page tracking starts in onResume and
 * ends in onPause.
 */
package com.melvenex.ischool;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.melvenex.ischool.adapter.StudentScoreAdapter;
import com.melvenex.ischool.beans.OwnScore;
import com.melvenex.ischool.beans.OwnTest;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.view.SchoolActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import zp.lib.utils.ToastUtil;

public class StudentScoreActivity extends SchoolActivity {

	@ViewInject(R.id.score_content)
	private ListView scoreView;

	@ViewInject(R.id.noscore)
	private TextView noscore;
	@ViewInject(R.id.title_center)
	private TextView title_center;
	
	private StudentScoreAdapter adapter;


	/**
	 * Holds the last page asked for; the first call sends 1 because request increments it before
	 * use.
	 */
	private int page = 0;
	private boolean isLoading = false;
	/**
	 * The adapter shares this list, so tests appended here appear after notifyDataSetChanged.
	 */
	private List<OwnTest> tests = new ArrayList<OwnTest>();

	@OnClick(R.id.title_left)
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_score);
		LogUtils.e("onCreate--");
		ViewUtils.inject(this);
		title_center.setText(UserDB.getInstance(this).getLoginStudent().getStudentname());
		adapter = new StudentScoreAdapter(tests, StudentScoreActivity.this);
		scoreView.setAdapter(adapter);
		scoreView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling settles and the last visible position is the last index, so
				// with 20 rows loaded and row 19 on screen, page 2 is asked for.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
		        		view.getLastVisiblePosition() == view.getCount() - 1) {
					request(false);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		
		request(true);
	}

	/**
	 * Set once the server answers 2003; after that request returns at once for the life of the
	 * screen.
	 */
	private boolean noMore = false;
	
	private void request(final boolean first) {

		if (noMore) return;
		
		if (isLoading) {
			return;
		}
		
		String url = "http://api.school-app.example/1/student/ambyparent?request=";
		User user = UserDB.getInstance(this).getLoginUser();
		JsonObject request = new JsonObject();
		request.addProperty("telephone", user.getTelephone());
		request.addProperty("classid",UserDB.getInstance(this).getLoginStudent().getClassid());
		request.addProperty("userid", user.getUserid());
		request.addProperty("studentid",UserDB.getInstance(this).getLoginStudent().getStudentid());
		request.addProperty("size", 20);
		// page is increased here, and the error paths below decrease it again so the page that
		// failed is asked for on the next scroll.
		request.addProperty("page", ++page);

		isLoading = true;

		url += request.toString();
		LogUtils.e(Auth.encodeToGet(url));
		queue.add(new GsonRequest<OwnScore>(Auth.encodeToGet(url), OwnScore.class, null, 
				new Response.Listener<OwnScore>() {

					@Override
					public void onResponse(OwnScore response) {
						if (response.getCode() == Constants.STATE_OK) {
							tests.addAll(response.getTests());
							adapter.notifyDataSetChanged();
						} else if (response.getCode() == 2003) {
							noMore =  true;
							// Only an empty first page swaps the list for the no-score text;
							// running out on a later page keeps the list on screen.
							if (first) {
								noscore.setVisibility(View.VISIBLE);
								scoreView.setVisibility(View.GONE);
							}
						} else {
							// Any other code shows the server's error text and keeps the pages
							// loaded so far; the page is asked for again on the next scroll.
							page--;
							ToastUtil.showMessage(response.getError());
						}
						// Cleared on every response code so the next scroll can send a request
						// again.
						isLoading = false;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						isLoading = false;
						// Undoes the increment so the next scroll asks for the same page again.
						page--;
						ToastUtil.showMessage("网络错误");
					}
				}));
	}
	
	final public int RES_OK = 0x1001;
	
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RES_OK:{
					// msg.obj is cast without a check to a collection of OwnTest; any other object
					// raises ClassCastException here.
					tests.addAll((Collection<? extends OwnTest>) msg.obj);
					adapter.notifyDataSetInvalidated();
				}
				break;
			}
		}
		
	};
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// (com.umeng.analytics)
		// The page name is the simple class name, and onPageEnd in onPause uses the same string to
		// close the page.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// (com.umeng.analytics)
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

}
