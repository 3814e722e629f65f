/*
 * Shows the logged-in student's school arrival status for today. onCreate binds the views, wires
 * the back and more buttons, queues one late-status request, then sets the title to the student's
 * name and the date label to today's month and day. The request sends the user's and student's ids
 * as JSON through Auth.encodeToGet in a GsonRequest. The response listener picks which status
 * views to show from the number of student records and each record's isam and ontime values. It
 * then shows the class morning and afternoon times cut to hours and minutes.
 */
package com.melvenex.ischool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.melvenex.ischool.beans.GetStudentLate;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.view.SchoolActivity;
import com.lidroid.xutils.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import zp.lib.utils.ToastUtil;

/**
 * Network calls go through the queue field inherited from SchoolActivity.
 */
public class StudentGetSchoolActivity extends SchoolActivity implements View.OnClickListener{
	private LinearLayout ll_school_btn_more;
	private TextView title_center;
	private ImageButton title_left;
	private TextView tv_date,tv_am,tv_pm,tv_nolate1,tv_nolate2,
	                 tv_amtime,tv_pmtime,
	                 tv_no_person_late,tv_no_person_late2;
	private LinearLayout ll_late;
	/**
	 * Set to true when a request is queued; request does nothing while it is true.
	 */
	private boolean isLoading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_getschool);
		initView();
		initEvent();
		// request only queues the call, so the name and date below are set at once, before any
		// response arrives.
		request();
		title_center.setText(UserDB.getInstance(this).getLoginStudent().getStudentname());
		Calendar c = Calendar.getInstance();
		// The pattern gives month and day with Chinese unit characters, so the third month's fifth
		// day shows as 03月05日.
		tv_date.setText(new SimpleDateFormat("MM月dd日").format(c.getTime()));
	}
	private void initView() {
		title_center = (TextView) findViewById(R.id.title_center);
		title_left = (ImageButton) findViewById(R.id.title_left);
	    ll_school_btn_more = (LinearLayout) findViewById(R.id.ll_school_btn_more);
	    title_center = (TextView) findViewById(R.id.title_center);
	    tv_date = (TextView) findViewById(R.id.tv_date);
	    tv_amtime = (TextView) findViewById(R.id.tv_amtime);
	    tv_pmtime = (TextView) findViewById(R.id.tv_pmtime);
	    tv_am = (TextView) findViewById(R.id.tv_am);
	    tv_pm = (TextView) findViewById(R.id.tv_pm);
	    ll_late = (LinearLayout) findViewById(R.id.ll_late);
	    tv_nolate1 = (TextView) findViewById(R.id.tv_nolate1);
	    tv_nolate2 = (TextView) findViewById(R.id.tv_nolate2);
	    tv_no_person_late = (TextView) findViewById(R.id.tv_no_person_late);
	    tv_no_person_late2 = (TextView) findViewById(R.id.tv_no_person_late2);
	   
		
	}
	private void initEvent() {
		title_left.setOnClickListener(this);
		ll_school_btn_more.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Back closes the screen; the more row opens PersonLateDetailInfoActivity with no extras.
		switch(v.getId()){
		case R.id.title_left:
			finish();
			break;
		case R.id.ll_school_btn_more:
			Intent intent = new Intent(this, PersonLateDetailInfoActivity.class);
			startActivity(intent);
		    break;
		}
	}
	
	private void request() {
		if (!isLoading) {
			isLoading = true;
			// The JSON object is appended raw to this query string, and the whole URL is then
			// passed through Auth.encodeToGet.
			String url = "http://api.school-app.example/1/student/getstudentlate?request=";
			User user = UserDB.getInstance(this).getLoginUser();
			JsonObject request = new JsonObject();
			request.addProperty("telephone", user.getTelephone());
			// Class id and student id come from the stored login student, while telephone, user id
			// and school id come from the login user.
			request.addProperty("classid",UserDB.getInstance(this).getLoginStudent().getClassid());
			request.addProperty("userid", user.getUserid());
			request.addProperty("schoolid",user.getSchoolid());
			request.addProperty("stuid",UserDB.getInstance(this).getLoginStudent().getStudentid());
			url += request.toString();
			LogUtils.e(Auth.encodeToGet(url));
			queue.add(new GsonRequest<GetStudentLate>(Auth.encodeToGet(url), GetStudentLate.class, null,
					new Response.Listener<GetStudentLate>() {
						@Override
						public void onResponse(GetStudentLate response) {
							if (response.getCode() == Constants.STATE_OK) {	
								// An empty list shows both no-person-late texts and hides the late
								// row, then still goes on to the class time display below.
								if(response.getStudent().size()==0){
									tv_no_person_late.setVisibility(View.VISIBLE);
									tv_no_person_late2.setVisibility(View.VISIBLE);	
									ll_late.setVisibility(View.INVISIBLE);
								}else if(response.getStudent().size()==2){										
									// With two records, ontime 2 on both shows both no-late texts
									// and hides the row; otherwise each record writes its own
									// status in turn.
									if(response.getStudent().get(0).getOntime()==2&&response.getStudent().get(1).getOntime()==2){							
										tv_nolate1.setVisibility(View.VISIBLE);
										tv_nolate2.setVisibility(View.VISIBLE);
										ll_late.setVisibility(View.INVISIBLE);
									}else{
										// isam 1 targets the morning text and any other value the
										// afternoon text; ontime 2 writes the on-time text (按时到校)
										// and any other value the late text (迟到). If both records
										// share the same isam, the second one's text replaces the
										// first.
										if(response.getStudent().get(0).getIsam()==1){
											if(response.getStudent().get(0).getOntime()==2){
												ll_late.setVisibility(View.VISIBLE);
												tv_am.setText("按时到校");
											}else{
												ll_late.setVisibility(View.VISIBLE);
												tv_am.setText("迟到");
											}
										}else{
											if(response.getStudent().get(0).getOntime()==2){
												ll_late.setVisibility(View.VISIBLE);
												tv_pm.setText("按时到校");
											}else{
												ll_late.setVisibility(View.VISIBLE);
												tv_pm.setText("迟到");
											}
										}										
										if(response.getStudent().get(1).getIsam()==1){
											if(response.getStudent().get(1).getOntime()==2){
												ll_late.setVisibility(View.VISIBLE);
												tv_am.setText("按时到校");
											}else{
												ll_late.setVisibility(View.VISIBLE);
												tv_am.setText("迟到");
											}
										}else{
											if(response.getStudent().get(1).getOntime()==2){
												ll_late.setVisibility(View.VISIBLE);
												tv_pm.setText("按时到校");
											}else{
												ll_late.setVisibility(View.VISIBLE);
												tv_pm.setText("迟到");
											}
										}
									}							
								}else if(response.getStudent().size()==1){
									// A single record fills only the am or pm text chosen by its
									// isam, and the other text is left as it was.
									if(response.getStudent().get(0).getIsam()==1){
										if(response.getStudent().get(0).getOntime()==2){
											ll_late.setVisibility(View.VISIBLE);
											tv_am.setText("按时到校");
										}else{
											ll_late.setVisibility(View.VISIBLE);
											tv_am.setText("迟到");
										}
									}else{
										if(response.getStudent().get(0).getOntime()==2){
											ll_late.setVisibility(View.VISIBLE);
											tv_pm.setText("按时到校");
										}else{
											ll_late.setVisibility(View.VISIBLE);
											tv_pm.setText("迟到");
										}
									}
								}
								// Times arrive as HH:mm:ss strings and are reshown as HH:mm, so
								// 07:30:00 becomes 07:30.
								String amtime = response.getClassinfo().getAmtime();//获得早上的时间12:30:00
								String pmtime = response.getClassinfo().getPmtime();//获得下午的时间15:30:00
								SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");//格式化时间
								Date amDate=null;
								Date pmDate=null;
								// A parse failure only prints the stack trace.
								try {
									amDate = sdf.parse(amtime);
									pmDate = sdf.parse(pmtime);//开始解析 
								} catch (ParseException e) {									
									e.printStackTrace();
								}
								SimpleDateFormat sdfm = new SimpleDateFormat("HH:mm");//格式化时间12:30
								SimpleDateFormat sdfm2 = new SimpleDateFormat("HH:mm");//格式化时间15:30
								tv_amtime.setText(sdfm.format(amDate));//把解析的时间显示出来
								tv_pmtime.setText(sdfm2.format(pmDate));	//把解析的时间显示出来					
							} else if(response.getCode() == 2003){
							}
						}					
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Any Volley error, such as a timeout or an HTTP failure, shows a
							// network error toast.
							ToastUtil.showMessage("网络错误");
						}
					}));
		}
	}

}
