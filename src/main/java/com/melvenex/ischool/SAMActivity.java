/*
 * Shows homework feedback, fetched from the server, for the classes in the login user's
 * teacherclass list, as an expandable list filled by SAMAdapter. onCreate loads the login user and
 * wires the list listeners. It then fills the header from the local user and detail stores and
 * sends one request naming every class id. The expand and collapse listeners share lastItem, so
 * opening a group closes the previous one and the list height is recalculated. Tapping a child
 * that has students without feedback opens UnFeedBackActivity with their names.
 */
package com.melvenex.ischool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenex.ischool.adapter.SAMAdapter;
import com.melvenex.ischool.beans.Ams;
import com.melvenex.ischool.beans.SamFeedBackResponse;
import com.melvenex.ischool.beans.UnFeedBack;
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
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import zp.lib.utils.ToastUtil;

public class SAMActivity extends SchoolActivity {
	@ViewInject(R.id.school)
	private TextView school;
	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.rank)
	private RankView rank;
	@ViewInject(R.id.headpic)
	private CircleImageView headpic;
	
	@ViewInject(R.id.sam_list)
	private ExpandableListView list;
	

	@ViewInject(R.id.nosam)
	private TextView nosam;
	
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sam);
		ViewUtils.inject(this);
		
		user = UserDB.getInstance(this).getLoginUser();
		
		adapter = new SAMAdapter(this);
		list.setAdapter(adapter);
		// Expanding a new group first collapses the one being tracked. Example: group 0 is open
		// and the user opens 2. collapseGroup(0) fires the collapse listener, which resets
		// lastItem to -1 and resizes. Then lastItem becomes 2 and the height is recomputed for the
		// new children.
		list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				if(lastItem >=0)
					list.collapseGroup(lastItem);
				lastItem = groupPosition;
				Utility.setListViewHeightBasedOnChildren(list);
			}
		});
		list.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				// Only a collapse of the tracked group clears lastItem; -1 means no group is open,
				// which the expand listener checks before collapsing.
				if(lastItem == groupPosition){
					lastItem = -1;
					Utility.setListViewHeightBasedOnChildren(list);
				}
			}
		});
		
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Ams ams = adapter.getChild(groupPosition, childPosition);
				List<UnFeedBack> ufb = ams.getUnfeedback();
				int size = ufb.size();
				// An empty unfeedback list means the whole class has finished, so a toast takes
				// the place of navigation.
				if(size == 0){
					ToastUtil.showMessage("全班作业都完成");
				}else{
					// Only the usernames are passed on, as a String array under the "unfeedback"
					// extra.
					String[] names = new String[size];
					for(int i = 0 ; i < size; i++){
						names[i] = ufb.get(i).getUsername();
					}
					
					Intent intent = new Intent(SAMActivity.this,UnFeedBackActivity.class);
					intent.putExtra("unfeedback", names);
					startActivity(intent);
				}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
		
		
		initMySelf();
		request();
	}
	
	/**
	 * Reads the login user again from UserDB rather than using the field. The stored detail rank
	 * is converted for RankView through SystemUtils.toRank.
	 */
	private void initMySelf() {
		ImageCache.displaySmallHeadPic(headpic, this);

		User user = UserDB.getInstance(this).getLoginUser();

		name.setText(user.getUsername());
		school.setText(user.getSchoolname());
		rank.setRank(SystemUtils.toRank(UserDetailDB.getInstance(this)
				.getDetail().getRank()));
	}
	
	@OnClick({R.id.title_left,R.id.title_right})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			Intent intent = new Intent(this,SamHistoryActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends userid, telephone and schoolid from the login user, plus a classids array with one
	 * {"classid": ...} object per teacher class; two classes give two entries. The encoded URL is
	 * logged, then queued on the queue inherited from SchoolActivity.
	 */
	private void request() {
		JsonObject json=new JsonObject();
		json.addProperty("userid",user.getUserid());
		json.addProperty("telephone",user.getTelephone());
		json.addProperty("schoolid", user.getSchoolid());
		
		JsonArray ja=new JsonArray();
		JsonObject classJson;
		
		int size = user.getTeacherclass().size();
		for(int i = 0 ; i < size ; i ++ ){
			classJson=new JsonObject();
			classJson.addProperty("classid", user.getTeacherclass().get(i).getClassid());
			ja.add(classJson);
		}
		
		json.add("classids", ja);
		
		String req = "http://api.school-app.example/1/student/sam_feedback_yesterday?request="+json.toString();
		LogUtils.e(Auth.encodeToGet(req));
		queue.add(new GsonRequest<SamFeedBackResponse>(Auth.encodeToGet(req), SamFeedBackResponse.class, null,
				new Response.Listener<SamFeedBackResponse>() {

					@Override
					public void onResponse(SamFeedBackResponse response) {
						if (response.getCode() == Constants.STATE_OK) {
							adapter.setContent(response.getSamfeedback());
							adapter.notifyDataSetChanged();
							// The first group is opened only when the list reports more than one
							// row; opening it runs the expand listener, which sets lastItem to 0.
							if(list.getCount() > 1){
								list.expandGroup(0);
							}
						}else{
							// A non-OK code hides the list and shows nosam with its layout text; a
							// network error also replaces that text.
							list.setVisibility(View.GONE);
							nosam.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						list.setVisibility(View.GONE);
						nosam.setVisibility(View.VISIBLE);
						nosam.setText("获取作业失败 ");
						error.printStackTrace();
					}

				}));
	}
	
	private SAMAdapter adapter;
 	/**
 	 * Index of the open group, or -1 when none is open; shared by the expand and collapse
 	 * listeners.
 	 */
 	int lastItem = -1;

	@Override
	protected void onResume() {
		super.onResume();
		// Page name for analytics is the class's simple name, matched by onPageEnd in onPause.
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
