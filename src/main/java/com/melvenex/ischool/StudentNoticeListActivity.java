/*
 * Hosts a pull-to-refresh notice list screen whose header buttons either close it or open
 * NoticeActivity. onCreate inflates the layout, lets xUtils fill the annotated view fields,
 * creates the screen's own Volley queue and sets up ToastUtil before attaching the click
 * listeners. onDestroy stops the queue.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvenex.ischool.adapter.InfoListAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import zp.lib.utils.ToastUtil;

public class StudentNoticeListActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.student_notice_list)
	private PullToRefreshListView list;
	@ViewInject(R.id.title_left)
	private ImageButton title_left;
	@ViewInject(R.id.title_right_add)
	private ImageButton title_right_add;
	
	private InfoListAdapter adapter;

	private RequestQueue queue;
	private boolean isMaster = false;
	
	private String tag = "infofragment";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_notice_list);	
		// Injection has to run after setContentView, because it looks up the annotated view ids in
		// the inflated layout.
		ViewUtils.inject(this);
		queue = Volley.newRequestQueue(this);
		ToastUtil.init(this);
		title_left.setOnClickListener(this);
		title_right_add.setOnClickListener(this);
		
	}

	@Override
	protected void onDestroy() {
		// The queue is stopped before super.onDestroy, which halts its dispatcher threads.
		queue.stop();
		super.onDestroy();
	}
	
	private Context getActivity(){
		return StudentNoticeListActivity.this; 
	}
	/**
	 * 头部的按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right_add:
			// The add button opens NoticeActivity with no extras.
			Intent intent = new Intent(this,NoticeActivity.class);
			startActivity(intent);
			break;	
		}
	}
}
