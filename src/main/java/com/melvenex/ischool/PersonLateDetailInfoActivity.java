/*
 * Shows one student's late and on-time attendance records in two lists loaded from the school
 * server. onCreate binds the views and picks the student and class from the Intent extras. When
 * those extras are absent, it uses the logged-in student from UserDB instead. It then sends one
 * Volley request through initData. The response listener swaps the returned lists into the two
 * adapters, and the title bar's left button closes the screen.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melvenex.ischool.adapter.StuPersonLateInfoAdapter;
import com.melvenex.ischool.adapter.StuPersonOntimeInfoAdapter;
import com.melvenex.ischool.beans.GetStudentLate;
import com.melvenex.ischool.beans.OntimeInfo;
import com.melvenex.ischool.beans.StuLate;
import com.melvenex.ischool.beans.Students;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zp.lib.utils.ToastUtil;

public class PersonLateDetailInfoActivity extends Activity implements View.OnClickListener {
	private ImageButton title_left;
	private TextView title_center;
	private ListView listView_late;
	private ListView listView_ontime;
	/**
	 * These lists start empty so the adapters have something to show before the server responds. A
	 * successful response replaces both references rather than filling them.
	 */
	private List<StuLate> listlate=new ArrayList<StuLate>(20);
	private List<OntimeInfo> ontime = new ArrayList<OntimeInfo>(20);
	private StuPersonLateInfoAdapter stulateAdapter;
    private StuPersonOntimeInfoAdapter stuontimeAdapter;
    private RequestQueue queue;
	private Students students;
	/**
	 * Null when the Intent carried no "ClassId" extra, which makes initData use the logged-in
	 * student's class instead.
	 */
	private Long classId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_late_detail_info);
		ViewUtils.inject(this);
		ToastUtil.init(this);
		queue = Volley.newRequestQueue(this);
		// initView must run before the title text is set below, because title_center is only
		// assigned there.
		initView();
		initEvent();
        Intent intent=getIntent();
        students=(Students) intent.getSerializableExtra("Students");
        // The ternary boxes the long result, so a missing extra gives null rather than the default
        // 0.
        classId=intent.hasExtra("ClassId") ? intent.getLongExtra("ClassId", 0) : null;
        // Without a Students extra, the screen shows the logged-in student's name and records.
        if (students==null) {
        	title_center.setText(UserDB.getInstance(PersonLateDetailInfoActivity.this).getLoginStudent().getStudentname());
		}else{
			title_center.setText(students.getStudentname().toString());
		}
        
		// The request is only queued here. Volley delivers the listener later on the main thread,
		// after the adapters below exist, so the listener can use them.
		initData();
		stulateAdapter = new StuPersonLateInfoAdapter(PersonLateDetailInfoActivity.this, listlate);
		listView_late.setAdapter(stulateAdapter);

		stuontimeAdapter = new StuPersonOntimeInfoAdapter(PersonLateDetailInfoActivity.this, ontime);
		listView_ontime.setAdapter(stuontimeAdapter);
		
	}
	private void initData() {
		JSONObject jsonReq=new JSONObject();
		User user = UserDB.getInstance(this).getLoginUser();
		String url="http://api.school.example/1/student/getlatedetail?request=";
		// If a put throws, the remaining fields are skipped and the request is still sent with
		// whatever was already added.
		try {
			jsonReq.put("userid", user.getUserid());
			jsonReq.put("telephone", user.getTelephone());		
			if (classId==null) {
				jsonReq.put("classid",UserDB.getInstance(PersonLateDetailInfoActivity.this).getLoginStudent().getClassid());
			}else{
				jsonReq.put("classid", classId);
			}
			if (students==null) {
				jsonReq.put("stuid", UserDB.getInstance(PersonLateDetailInfoActivity.this).getLoginStudent().getStudentid());
			}else{
				jsonReq.put("stuid", students.getStudentid());
			}
			jsonReq.put("schoolid", user.getSchoolid());
			// Only the first page is requested: at most 20 records, starting at index 0.
			jsonReq.put("msg_begin", 0);
			jsonReq.put("msg_length", 20);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String request="?request="+jsonReq.toString();
		String auth_url=Auth.encodeToGet("http://api.school.example/1/student/getlatedetail"+request);
		LogUtils.e("Request:"+auth_url);
		url += request;
		GsonRequest<GetStudentLate> getStudentLateRequest = new GsonRequest<GetStudentLate>(
				Auth.encodeToGet(auth_url),
				GetStudentLate.class,
				null,
				new Response.Listener<GetStudentLate>() {
					@Override
					public void onResponse(GetStudentLate response) {
						// Any other code leaves both lists as they were and shows no message.
						if(response.getCode()==Constants.STATE_OK){
							// The new list goes to the adapter through its setter. Reassigning
							// this field alone would not change the list the adapter received at
							// construction.
							listlate = response.getLate();
					        stulateAdapter.setLates(listlate);
					        stulateAdapter.notifyDataSetChanged();
					        
					        ontime = response.getOntime();
					        stuontimeAdapter.setOntimes(ontime);
					        stuontimeAdapter.notifyDataSetChanged();
					        
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley error only shows a toast, and both lists keep their current
						// contents.
						ToastUtil.showMessage("网络错误");
					}
				});
		queue.add(getStudentLateRequest);
	}

	private void initEvent() {
		title_left.setOnClickListener(this);
	}

	private void initView() {
		title_left=(ImageButton) findViewById(R.id.title_left);
		title_center=(TextView) findViewById(R.id.title_center);
		listView_late=(ListView) findViewById(R.id.listView_late);
        listView_ontime=(ListView) findViewById(R.id.listView_ontime);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left title button ends this activity and returns to the previous screen.
		case R.id.title_left:
			this.finish();
			break;
		}
		
	}

}
