/*
 * Shows feedback items for the logged-in student as a plain list, under a header with the user's
 * name, school and rank. onCreate attaches an empty SAMTodayAdapter, fills the header and sends
 * one request built from the login user and login student. A non-empty result fills the adapter
 * and resizes the list inside the scroll view. An error, a non-OK code or an empty list switches
 * to the empty state. Tapping an item opens InfoActivity for a result, and a successful return
 * marks that item's feedback as 1 in place without a new request.
 */
package com.melvenex.ischool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.melvenex.ischool.adapter.SAMTodayAdapter;
import com.melvenex.ischool.beans.Info;
import com.melvenex.ischool.beans.InfoResponse;
import com.melvenex.ischool.beans.Student;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.cache.ImageCache;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.db.UserDetailDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.utils.SystemUtils;
import com.melvenex.ischool.utils.Utility;
import com.melvenex.ischool.view.CircleImageView;
import com.melvenex.ischool.view.RankView;
import com.melvenex.ischool.view.SchoolActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import zp.lib.utils.ToastUtil;

public class SAMTodayActivity extends SchoolActivity {

	@ViewInject(R.id.line1)
	private LinearLayout line1;

	@ViewInject(R.id.line2)
	private LinearLayout line2;

	@ViewInject(R.id.scroll)
	private ScrollView scroll;

	@ViewInject(R.id.school)
	private TextView school;
	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.rank)
	private RankView rank;
	@ViewInject(R.id.headpic)
	private CircleImageView headpic;

	@ViewInject(R.id.sam_list)
	private ListView list;

	@ViewInject(R.id.nosam)
	private TextView nosam;

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_samtoday);
		ViewUtils.inject(this);
		user = UserDB.getInstance(this).getLoginUser();

		// Starts with null data; rows arrive only through setInfo in the response handler.
		adapter = new SAMTodayAdapter(this, null);
		list.setAdapter(adapter);

		initMySelf();
		request();
	}

	@OnClick(R.id.title_left)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}

	private SAMTodayAdapter adapter;

	@OnItemClick(R.id.sam_list)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position travels with the Info so the result can point back to the same adapter
		// item; 110 is the request code checked in onActivityResult.
		Info info = adapter.getItem(position);
		Intent intent = new Intent(this, InfoActivity.class);
		intent.putExtra("info", info);
		intent.putExtra("position", position);
		startActivityForResult(intent, 110);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 110 with RESULT_OK is handled. A missing position extra reads as -1 and is
		// ignored; otherwise that item's feedback is set to 1 and the list redrawn.
		if(requestCode==110&&resultCode==RESULT_OK){
			int position = data.getIntExtra("position", -1);
			if(position != -1){
				adapter.getItem(position).setFeedback(1);
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void request() {
		// The login user supplies userid and telephone, while the school, class and student ids
		// come from the login student.
		Student student = UserDB.getInstance(this).getLoginStudent();
		
		JsonObject json=new JsonObject();
		json.addProperty("userid",user.getUserid());
		json.addProperty("telephone",user.getTelephone());
		json.addProperty("schoolid", student.getSchoolid());
		json.addProperty("classid", student.getClassid());
		json.addProperty("stuid", student.getStudentid());
		
		String req= "http://api.school-app.example/1/student/samfeedback?request="+json.toString();
		LogUtils.e(req);
		queue.add(new GsonRequest<InfoResponse>(Auth.encodeToGet(req), InfoResponse.class, null,
				new Response.Listener<InfoResponse>() {
					@Override
					public void onResponse(InfoResponse response) {
						if (response.getCode() == Constants.STATE_OK) {
							// With an OK code, a null or empty infos list goes to the empty state
							// without a toast; a non-OK code shows a toast first.
							if(response.getInfos()!=null&&response.getInfos().size()!=0){
								adapter.setInfo(response.getInfos());
								// The list sits inside a ScrollView, so its height is set from its
								// children after the new data is given to the adapter. 100 ms
								// later the scroll view is moved back to the top.
								Utility.setListViewHeightBasedOnChildren(list);
								adapter.notifyDataSetChanged();
								new Handler().postDelayed(new Runnable(){ 
								    public void run() { 
								    	scroll.fullScroll(ScrollView.FOCUS_UP);
								    } 
								}, 100L);
							}
							else
								empty();
						}else {
							ToastUtil.showMessage("没有数据了");
							empty();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showMessage("获取信息失败:"+error.getMessage());
						error.printStackTrace();
						empty();
					}

				}));

	}
	
	/**
	 * Hides the list and the line1 and line2 layouts and shows nosam; the non-OK, empty and
	 * network-error paths of request all end here.
	 */
	private void empty() {
		list.setVisibility(View.GONE);
		nosam.setVisibility(View.VISIBLE);
		line1.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);
	}


	/**
	 * Unlike SAMActivity, uses the user field loaded in onCreate, so this must run after that
	 * assignment.
	 */
	private void initMySelf() {
		ImageCache.displaySmallHeadPic(headpic, this);
		name.setText(user.getUsername());
		school.setText(user.getSchoolname());
		rank.setRank(SystemUtils.toRank(UserDetailDB.getInstance(this)
				.getDetail().getRank()));
	}

	@Override
	protected void onResume() {
		// Analytics page tracking uses the class's simple name, closed again in onPause.
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
