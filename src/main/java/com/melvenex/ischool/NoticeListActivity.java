/*
 * Shows the logged-in user's notices in a pull-to-refresh list and keeps a local copy of them in
 * database tables that the adapter draws from. Each fetch goes through request, which posts the
 * user's identity, groups and a time window, then writes the returned notices and their annexes
 * through the DAOs and calls invalidate on the adapter. Pulling down uses the first item's send
 * time as the window start, and pulling up uses the last item's send time as the window end.
 * Tapping a row opens NoticeInfoActivity with request code 110. A RESULT_OK reply marks that row's
 * notice with state 1.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvenex.ischool.adapter.NoticeAdapter;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.AnnexN;
import com.melvenex.ischool.beans.AnnexNDao;
import com.melvenex.ischool.beans.Groups;
import com.melvenex.ischool.beans.Notice;
import com.melvenex.ischool.beans.NoticeDao;
import com.melvenex.ischool.beans.NoticeResponse;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zp.lib.utils.ToastUtil;

public class NoticeListActivity extends Activity implements
		View.OnClickListener {
	@ViewInject(R.id.loading_view)
	private FrameLayout loading_view;
	@ViewInject(R.id.sam_list)
	private PullToRefreshListView list;
	private NoticeAdapter adapter;
	private RequestQueue queue;
	private @ViewInject(R.id.title_left)
	ImageButton title_left;
	/**
	 * Every request is tagged with this value so that onStop can cancel all pending ones with a
	 * single cancelAll call.
	 */
	private String tag = "noticelist";
	/**
	 * Page size sent with every request; msg_begin is always 0, so the time bounds alone pick
	 * which page of up to 10 notices comes back.
	 */
	private int msg_length = 10;
	private String activity_name="NoticeListActivity";

	private void showLoading() {
	}

	private void closeLoading() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_list);
		ViewUtils.inject(this);
		queue = Volley.newRequestQueue(this);
		ToastUtil.init(this);
		adapter = new NoticeAdapter(this);
		// The first fetch runs only when the new adapter reports no items, and with cleanAll true,
		// so both tables are wiped before the response is stored.
		if (adapter.getCount() == 0) {
			request(null, null, true);
		}
		title_left.setOnClickListener(this);
		list.setAdapter(adapter);
		// BOTH turns on pull-down and pull-up, which arrive at the two callbacks of
		// OnRefreshListener2 below.
		list.setMode(PullToRefreshBase.Mode.BOTH);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// With an empty list both bounds are null, so this sends the same window as the
				// first load but keeps the stored rows because cleanAll is false.
				request(
						adapter.getCount() > 0 ? adapter.getItem(0)
								.getSendtime() : null, null, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Example: with 10 rows, row 9's send time becomes msg_endtime and the start stays
				// null.
				request(
						null,
						adapter.getCount() > 0 ? adapter.getItem(
								adapter.getCount() - 1).getSendtime() : null,
						false);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list view has a header row, so item positions are shifted by one
				Notice notice = adapter.getItem(position - 1);
				Intent intent = new Intent(NoticeListActivity.this,
						NoticeInfoActivity.class);
				intent.putExtra("notice", notice);
				// The adapter index is passed along so the result can find the same item; tapping
				// the first notice gives position 1, which becomes index 0.
				intent.putExtra("position",position-1);
				startActivityForResult(intent, 110);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 110 must match the code used in onItemClick. A missing position extra falls back to -1,
		// which leaves the list untouched.
		if (requestCode == 110 && resultCode == RESULT_OK) {
			int position = data.getIntExtra("position", -1);
			if (position != -1) {
				// Only the in-memory item is changed here; invalidate makes the adapter redraw it.
				adapter.getItem(position).setState(1);
				adapter.invalidate();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void request(String startDate, String endDate,
			final boolean cleanAll) {
		JSONObject json = new JSONObject();
		// The login user is dereferenced directly, so a logged-in user is a precondition of every
		// fetch.
		final User user = UserDB.getInstance(this).getLoginUser();
		try {
			json.put("telephone", user.getTelephone());
			json.put("msg_begin", 0);
			json.put("msg_length", msg_length);
			// In org.json, put with a null value removes the key, so null bounds are left out of
			// the payload instead of being sent as nulls.
			json.put("msg_starttime", startDate);
			json.put("msg_endtime", endDate);
			json.put("userid", user.getUserid());
			json.put("schoolid", user.getSchoolid());

			List<Groups> groups = user.getGroups();
			int size = groups.size();
			JSONArray ja = new JSONArray();
			// Each group becomes its own object holding only its groupid, in the user's list
			// order.
			for (int i = 0; i < size; i++) {
				JSONObject groupJson = new JSONObject();
				groupJson.put("groupid", groups.get(i).getGroupid());
				ja.put(groupJson);
			}
			json.put("groups", ja);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String request = null;
		Map<String, String> m = new HashMap<String, String>();
		// The server receives the JSON under a single "request" key, encoded by Auth.encodeToPost;
		// the query-style string is built only for the log line.
		m.put("request", json.toString());
		request = "?request=" + json.toString();
		LogUtils.e("Request:" + "http://api.campus-app.example/1/info/noticebyteacher"
				+ request);
		queue.add(new GsonRequest<NoticeResponse>(
				"http://api.campus-app.example/1/info/noticebyteacher",
				Auth.encodeToPost(m), NoticeResponse.class, null,
				new Response.Listener<NoticeResponse>() {
					@Override
					public void onResponse(NoticeResponse response) {
						if (response.getCode() == Constants.STATE_OK) {
							NoticeDao dao = ISchoolApplication
									.getDaoSession(NoticeListActivity.this)
									.getNoticeDao();
							AnnexNDao annexDao = ISchoolApplication
									.getDaoSession(NoticeListActivity.this)
									.getAnnexNDao();
							// The tables are cleared inside the success branch, so a failed first
							// load keeps the existing rows.
							if (cleanAll) {
								dao.deleteAll();
								annexDao.deleteAll();
							}
							List<Notice> notices = response.getInfos();
							// Notices are inserted before their annexes, and each annex is linked
							// to its notice object with setNotice before it is inserted one by
							// one.
							dao.insertInTx(notices);
							int size = notices.size();
							for (int i = 0; i < size; i++) {
								Notice notice = notices.get(i);
								List<AnnexN> annex = notice.getAnnexs();
								int annexSize = annex.size();
								for (int k = 0; k < annexSize; k++) {
									AnnexN ann = annex.get(k);
									ann.setNotice(notice);
									annexDao.insert(ann);
								}
							}
							adapter.invalidate();
						} else if (response.getCode() == 2003) {
							ToastUtil.showMessage("没有更多数据了哦");
						} else {
							ToastUtil.showMessage(response.getCode() + ":"
									+ response.getError());
						}
						// onRefreshComplete is called on every path, including the error listener,
						// so the pull indicator is always dismissed.
						list.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showMessage(R.string.sam_list_head_error);
						list.onRefreshComplete();
					}
				}).setTag(tag));
	}

	@Override
	protected void onStop() {
		// Cancelling by tag stops Volley from delivering responses to this screen after it leaves
		// the foreground.
		queue.cancelAll(tag);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Each instance builds its own queue in onCreate, so it is stopped here.
		queue.stop();
		super.onDestroy();
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Page start and end are paired across onResume and onPause under activity_name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(activity_name);
	}
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(activity_name);
	}
}
