/*
 * Shows a parent a summary of the logged-in student's awards: received comments, likes and gifts,
 * each with a count. onCreate reads the logged-in user and student from UserDB and sends one POST
 * to getawardcountbyparent. It also wires the three section layouts to open ListPraiseActivity,
 * each with its own URL, title and tag. The response fills a ListView and two GridViews through
 * their adapters. For each section, it swaps the empty-section tip for a count label when that
 * count is nonzero. The request queue lives as long as the activity and is stopped in onDestroy.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melvenex.ischool.adapter.CommentsAdapter;
import com.melvenex.ischool.adapter.FavoursAdapter;
import com.melvenex.ischool.adapter.GiftsAdapter;
import com.melvenex.ischool.beans.Comment;
import com.melvenex.ischool.beans.Favour;
import com.melvenex.ischool.beans.GetComment;
import com.melvenex.ischool.beans.Gift;
import com.melvenex.ischool.beans.Student;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zp.lib.utils.ToastUtil;

/** 收到的赞*/
public class GetPraiseActivity extends Activity {
	@ViewInject(R.id.title_left)
	private ImageButton title_left;
	@ViewInject(R.id.getpraise_comment_list)
	private ListView list;
	@ViewInject(R.id.getpraise_comment)
	private LinearLayout getpraise_comment;
	@ViewInject(R.id.getpraise_praise)
	private RelativeLayout getpraise_praise;
	@ViewInject(R.id.getpraise_praise_grid)
	private GridView praise_grid;// 收到的赞
	@ViewInject(R.id.getpraise_reward)
	private LinearLayout getpraise_reward;
	@ViewInject(R.id.getpraise_reward_grid)
	private GridView reward_grid;// 礼物
	@ViewInject(R.id.getpraise_comment_text)
	private TextView getpraise_comment_text;
	@ViewInject(R.id.getpraise_commentcount)
	private TextView getpraise_commentcount;// 评语条数
	@ViewInject(R.id.getpraise_praise_text)
	private TextView getpraise_praise_text;
	@ViewInject(R.id.getpraise_praise_votes)
	private TextView getpraise_praise_votes;// 收到的赞个数
	@ViewInject(R.id.getpraise_reward_text)
	private TextView getpraise_reward_text;
	@ViewInject(R.id.getpraise_giftcount)
	private TextView getpraise_giftcount;// 礼物个数
	/**
	 * Replaced by the response's comment list before that list is handed to CommentsAdapter.
	 */
	private List<Comment> comments=new ArrayList<Comment>();//评语
	private List<Favour> favours=new ArrayList<>();//赞
	private List<Gift> gifts=new ArrayList<>();
	private RequestQueue queue;
	private User user;
	/**
	 * getawardcountbyparent dereferences this right away, so a logged-in student must exist in
	 * UserDB before this screen opens.
	 */
	Student student;
	//被隐藏的控件id
	@ViewInject(R.id.getpraise_comment_tip) 
    private TextView getpraise_comment_tip;					 			
	/**
	 * Each of these tips stays visible unless the server reports a nonzero count for its section.
	 */
	@ViewInject(R.id.getpraise_grid_tip) 
    private TextView getpraise_grid_tip;									
	@ViewInject(R.id.getpraise_parent_tip) 
	private TextView getpraise_parent_tip;
	//分别添加的控件的父控件id
	private LinearLayout ll_getpraise_comment;
	/**
	 * Looked up with findViewById in onCreate rather than injected, and given its click listener
	 * there.
	 */
	private LinearLayout ll_getpraise_reward;
	private LinearLayout ll_getpraise_praise;
	
	private String activity_name = "GetPraiseActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpraise);
		ToastUtil.init(this);
		queue=Volley.newRequestQueue(this);
		ViewUtils.inject(this);
		 // Both lookups must finish before the request below, which builds its body from them.
		 user=UserDB.getInstance(this).getLoginUser();
		student=UserDB.getInstance(this).getLoginStudent();
		
		// Volley delivers the response on the main thread after onCreate returns, so the views and
		// listeners set up below are in place before the response handler runs.
		getawardcountbyparent();
		
		//家长获赞-收到的评语的点击 事件
		ll_getpraise_comment = (LinearLayout) findViewById(R.id.ll_getpraise_comment);
		ll_getpraise_comment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_getpraise_comment:
					// Each section passes its own tag (1 for comments, 3 for gifts, 2 for likes),
					// together with its endpoint URL and screen title.
					Intent intent = new Intent(GetPraiseActivity.this, ListPraiseActivity.class);
					intent.putExtra("url", "http://api.campus-service.example/1/student/getcommentbyparent");
					intent.putExtra("title", "我的评语");
					intent.putExtra("tag", "1");
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
		//家长获赞-收到的礼物的点击 事件
		ll_getpraise_reward = (LinearLayout) findViewById(R.id.ll_getpraise_reward);
		ll_getpraise_reward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_getpraise_reward:
					Intent intent = new Intent(GetPraiseActivity.this, ListPraiseActivity.class);
					intent.putExtra("url", "http://api.campus-service.example/1/student/getgiftbyparent");
					intent.putExtra("title", "我的礼物");
					intent.putExtra("tag", "3");
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
		//家长获赞-收到的赞的点击 事件
		ll_getpraise_praise = (LinearLayout) findViewById(R.id.ll_getpraise_praise);
		ll_getpraise_praise.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.title_left:
					finish(); 
					break;
				case R.id.ll_getpraise_praise:
					Intent intent = new Intent(GetPraiseActivity.this, ListPraiseActivity.class);
					intent.putExtra("url", "http://api.campus-service.example/1/student/getfavourbyparent");
					intent.putExtra("tag", "2");
					intent.putExtra("title", "我的赞");
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}
	private void getawardcountbyparent() {
		System.out.println(student.getStudentid());
		// The body fields come from the cached user and student; a JSONException is only printed,
		// so the request still goes out with whatever fields were set.
		JSONObject json=new JSONObject();
		try {
			json.put("userid", user.getUserid());
			json.put("telephone", user.getTelephone());
			json.put("studentid", student.getStudentid());
			json.put("schoolid", user.getSchoolid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON is sent as the single form field request, passed through Auth.encodeToPost; the
		// log line below records the GET form of the same call.
		Map<String, String> map = new HashMap<>();
		map.put("request", json.toString());
		LogUtils.e(Auth.encodeToGet("http://api.campus-service.example/1/student/getawardcountbyparent"+"?request="+json.toString()));
		queue.add(new GsonRequest<GetComment>(
				"http://api.campus-service.example/1/student/getawardcountbyparent",
				Auth.encodeToPost(map), GetComment.class,
				null, new Response.Listener<GetComment>() {
					
					@Override
					public void onResponse(GetComment response) {
						// Each section is filled only if its list is non-null, so a section
						// missing from the response keeps its tip and its initial visibility.
						if(response.getCode()==Constants.STATE_OK){
							if(response.getComments()!=null){
								comments=response.getComments();
								//判断内容长度
								if(response.getCommentcount()!=0){
									// The count label appears and the tip hides only for a nonzero
									// count; with a count of 0 the list is still shown empty, and
									// the label text is set but the label is not made visible
									// here.
									getpraise_commentcount.setVisibility(View.VISIBLE);
									getpraise_comment_tip.setVisibility(View.GONE);
								}
								list.setVisibility(View.VISIBLE);
								CommentsAdapter commentsAdapter=new CommentsAdapter(comments,GetPraiseActivity.this,2);
								list.setAdapter(commentsAdapter);
								getpraise_commentcount.setText("共"+response.getCommentcount()+"条");								
							}
							if(response.getFavours()!=null){
								//判断内容长度
								if(response.getFavourcount()!=0){
									getpraise_praise_votes.setVisibility(View.VISIBLE);
									getpraise_grid_tip.setVisibility(View.GONE);
								}
								praise_grid.setVisibility(View.VISIBLE);
								// FavoursAdapter and GiftsAdapter receive the whole response,
								// whereas CommentsAdapter receives the comment list and the value
								// 2.
								FavoursAdapter favoursAdapter=new FavoursAdapter(response,GetPraiseActivity.this);
								praise_grid.setAdapter(favoursAdapter);
								getpraise_praise_votes.setText("共"+response.getFavourcount()+"个");
							}
							if(response.getGifts()!=null){
								//判断内容长度
								if(response.getGiftcount()!=0){
									getpraise_giftcount.setVisibility(View.VISIBLE);
									getpraise_parent_tip.setVisibility(View.GONE);
								}
								reward_grid.setVisibility(View.VISIBLE);
								GiftsAdapter giftsAdapter=new GiftsAdapter(response,GetPraiseActivity.this);
								reward_grid.setAdapter(giftsAdapter);
								getpraise_giftcount.setText("共"+response.getGiftcount()+"个");
								
							}
						}else if(response.getCode()==2003){
							// Only code 2003 shows the server's error; any other non-OK code
							// leaves the screen unchanged and shows no message.
							ToastUtil.showMessage(response.getError());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Any request failure shows one generic message, and every section keeps
						// its tip.
						ToastUtil.showMessage("系统错误");
					}
				}));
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
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(activity_name);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(activity_name);
	}
	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatchers once the screen is gone.
		queue.stop();
		super.onDestroy();
	}
}
