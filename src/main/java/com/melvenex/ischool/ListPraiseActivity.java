/*
 * Shows one of three server-fed collections (comments, praises or gifts), chosen by the "tag"
 * intent extra, and keeps the fetched rows in local DAO tables. onCreate reads the url, title and
 * tag extras, loads the logged-in user and student, binds the matching adapter and calls request
 * with first set. request posts a signed JSON query through Volley. Its listener hands the data to
 * comment, favour or gift, which show the matching container, replace or append table rows and
 * invalidate the adapter. The comment and gift handlers then attach pull-to-refresh listeners that
 * call request again with a time bound from the first or last loaded item.
 */
package com.melvenex.ischool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvenex.ischool.adapter.CommentsAdapter;
import com.melvenex.ischool.adapter.FavourAdapter;
import com.melvenex.ischool.adapter.GiftAdapter;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.CommentDao;
import com.melvenex.ischool.beans.FavourDao;
import com.melvenex.ischool.beans.GetComment;
import com.melvenex.ischool.beans.GiftDao;
import com.melvenex.ischool.beans.Student;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.view.ShowLoading;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import zp.lib.utils.ToastUtil;

public class ListPraiseActivity extends Activity {
	/**
	 * 评论列表
	 * 点赞列表
	 * 礼物列表
	 */
	@ViewInject(R.id.list_praise_layout_list)
	private RelativeLayout list_praise_layout_list;
	/**
	 * Only one of the three containers is made visible, by whichever of comment, favour or gift
	 * handles a successful response.
	 */
	@ViewInject(R.id.list_praise_layout_grid)
	private RelativeLayout list_praise_layout_grid;
	@ViewInject(R.id.list_praise_layout_gift)
	private RelativeLayout list_praise_layout_gift;

	@ViewInject(R.id.list_praise_list)
	private PullToRefreshListView list;

	private CommentsAdapter commentadapter;
	/**
	 * A plain GridView, so praises get no pull-to-refresh paging; only list and giftGrid get
	 * refresh listeners.
	 */
	@ViewInject(R.id.list_praise_grid)
	private GridView grid;
	@ViewInject(R.id.list_praise_gift)
	private PullToRefreshGridView giftGrid;
	private FavourAdapter favoursadapter;
	private GiftAdapter giftsadapter;
	@ViewInject(R.id.title_left)
	private ImageButton title_left;
	@ViewInject(R.id.title_tv)
	private TextView title_tv;
	/**
	 * Read once in onCreate and dereferenced by every request, so both must be non-null when
	 * request runs.
	 */
	private User user;
	private Student student;
	private RequestQueue queue;
	private String tag = "praiselist";
	private String url;
	/**
	 * Holds the "tag" extra, which picks the adapter, the page size and the response branch; any
	 * other value still sends a request but shows no data.
	 */
	private String mark;
	private final String COMMENT = "1";
	private final String PRAISE = "2";
	private final String GIFT = "3";
	private String activity_name="ListPraiseActivity";
	private void showLoading() {

		ShowLoading.show(this, "loading");
	}

	private void closeLoading() {
		ShowLoading.dismiss();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listpraise);
		ViewUtils.inject(this);
		queue = Volley.newRequestQueue(this);
		ToastUtil.init(this);
		// All three extras must be present, because a missing one makes getStringExtra return null
		// and toString throw.
		url = getIntent().getStringExtra("url").toString();
		title_tv.setText(getIntent().getStringExtra("title").toString());
		mark = getIntent().getStringExtra("tag").toString();
		user = UserDB.getInstance(this).getLoginUser();
		student = UserDB.getInstance(this).getLoginStudent();
		list.setMode(PullToRefreshBase.Mode.BOTH);
		giftGrid.setMode(PullToRefreshBase.Mode.BOTH);
		// Only the adapter for the current mark is created and the other two stay null, so any
		// code that touches an adapter must stay behind the matching mark check.
		if (mark.equals(COMMENT)) {
			commentadapter = new CommentsAdapter(this);
			list.setAdapter(commentadapter);
		} else if (mark.equals(PRAISE)) {
			favoursadapter = new FavourAdapter(this);
			grid.setAdapter(favoursadapter);
		} else if (mark.equals(GIFT)) {
			giftsadapter = new GiftAdapter(this);
			giftGrid.setAdapter(giftsadapter);
		}
		// The first load passes no time bounds and first=true, so the handler clears the table.
		// The loading dialog is posted to run on a later message-loop turn, after onCreate
		// returns.
		request(null, null, true);
		(new Handler()).post(new Runnable() {

			@Override
			public void run() {
				showLoading();
			}
		});
	}

	/**
	 * start and end are sent as msg_starttime and msg_endtime, with null for an open bound; first
	 * tells the response handler to empty the local table before inserting.
	 */
	private void request(String start, String end, final boolean first) {
		JsonObject json = new JsonObject();
		json.addProperty("telephone", user.getTelephone());
		json.addProperty("msg_begin", 0);
		json.addProperty("msg_starttime", start);
		json.addProperty("msg_endtime", end);
		json.addProperty("userid", user.getUserid());
		json.addProperty("stuid", student.getStudentid());
		json.addProperty("schoolid", user.getSchoolid());
		// Praise requests send an empty msg_length, while comments and gifts ask for 20 items from
		// msg_begin 0.
		if (mark.equals(PRAISE)){
			json.addProperty("msg_length", "");
		}else{
			json.addProperty("msg_length", 20);
		}
		
		Map<String, String> m = new HashMap<>();
		// Logs the signed GET form of the query, but the request itself is sent as a POST form
		// with one "request" field.
		LogUtils.e(Auth.encodeToGet(url + "?request=" + json.toString()));
		m.put("request", json.toString());
		queue.add(new GsonRequest<GetComment>(url, Auth.encodeToPost(m),
				GetComment.class, null, new Response.Listener<GetComment>() {

					@Override
					public void onResponse(GetComment response) {
						// Every outcome ends in the shared cleanup below, so the refresh spinners
						// and the loading dialog always close.
						if (response == null) {
							ToastUtil.showMessage("好像没数据哦");

						} else if (response.getCode().intValue() == Constants.STATE_OK) {
							// A success code updates data only when the list for the current mark
							// is present. Code 2003 shows a "no more data" toast, and other codes
							// fall straight to cleanup.
							if (mark.equals(PRAISE)&&response.getFavours()!=null) {
								favour(response,first);
							}
							if (mark.equals(GIFT)&&response.getGifts()!=null) {
								gift(response,first);

							}
							if (mark.equals(COMMENT)&&response.getComments()!=null) {
								comment(response,first);
							}
						} else if (response.getCode().intValue() == 2003) {
							ToastUtil.showMessage("没有更多的数据了");
						}
						list.onRefreshComplete();
						giftGrid.onRefreshComplete();
						closeLoading();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure leaves the tables and adapters unchanged; only the
						// toast and the cleanup run.
						ToastUtil.showMessage("网络好像错误");
						list.onRefreshComplete();
						giftGrid.onRefreshComplete();
						closeLoading();
					}
				})).setTag(tag);
	}

	private void comment(GetComment response,boolean first) {
		list_praise_layout_list.setVisibility(View.VISIBLE);
		list_praise_layout_grid.setVisibility(View.GONE);
		list_praise_layout_gift.setVisibility(View.GONE);
		CommentDao dao =  ISchoolApplication.getDaoSession(this).getCommentDao();
		// On the first load the table is emptied so it mirrors the server; later refreshes append
		// rows and remove none.
		if (first) {
			dao.deleteAll();
		}
		dao.insertInTx(response.getComments());
		commentadapter.invalidate();
		// The listener is set after a successful comment load, so pull gestures page only once
		// data has arrived.
		list.setOnRefreshListener(new CommentOnRefreshListener());
	}

	/**
	 * Same steps as comment, but it attaches no refresh listener.
	 */
	private void favour(GetComment response,boolean  first){
		list_praise_layout_list.setVisibility(View.GONE);
		list_praise_layout_grid.setVisibility(View.VISIBLE);
		list_praise_layout_gift.setVisibility(View.GONE);
		FavourDao dao =  ISchoolApplication.getDaoSession(this).getFavourDao();
		if (first) {
			dao.deleteAll();
		}

		dao.insertInTx(response.getFavours());
		favoursadapter.invalidate();
	}

	/**
	 * Example: mark "3" with first=true clears the gift table, inserts the gifts, shows the gift
	 * container and attaches GiftOnRefreshListener.
	 */
	private void gift(GetComment response,boolean  first) {
		list_praise_layout_list.setVisibility(View.GONE);
		list_praise_layout_grid.setVisibility(View.GONE);
		list_praise_layout_gift.setVisibility(View.VISIBLE);
		GiftDao dao =  ISchoolApplication.getDaoSession(this).getGiftDao();
		if (first) {
			dao.deleteAll();

		}
		dao.insertInTx(response.getGifts());
		giftsadapter.invalidate();
		giftGrid.setOnRefreshListener(new GiftOnRefreshListener());
	}

	/**
	 * 评论的
	 */
	@SuppressLint("SimpleDateFormat")
	private class CommentOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(ListPraiseActivity.this,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Pull-down sends item 0's send time as the start bound. With an empty adapter the
			// bound stays null, which repeats an unbounded query.
			String startime = null;
			if (commentadapter.getCount() > 0) {
				SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
				startime = format.format(commentadapter.getComment().get(0)
						.getSendtime());
			}
			request(startime, null, false);
			commentadapter.invalidate();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(ListPraiseActivity.this,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			String endtime = null;
			// Pull-up sends the last item's send time as the end bound; with 20 comments loaded
			// that is the item at index 19.
			if (commentadapter.getCount() > 0) {
				SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
				endtime = format.format(commentadapter.getComment()
						.get(commentadapter.getCount() - 1).getSendtime());
			}
			request(null, endtime, false);
			commentadapter.invalidate();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private class GiftOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			String label = DateUtils.formatDateTime(ListPraiseActivity.this,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Works like the comment case, using the first gift's send time as the start bound.
			String startime = null;
			if (giftsadapter.getCount() > 0) {
				SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
				startime = format.format(giftsadapter.getGift().get(0)
						.getSendtime());
			}
			request(startime, null, false);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			String label = DateUtils.formatDateTime(ListPraiseActivity.this,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			String endtime = null;
			// The last gift's send time becomes the end bound; with 12 gifts loaded that is index
			// 11.
			if (giftsadapter.getCount() > 0) {
				SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
				endtime = format.format(giftsadapter.getGift().get(giftsadapter.getCount() - 1).getSendtime());
			}
			request(null, endtime, false);

		}
	}

	@OnClick({ R.id.title_left })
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
	protected void onStop() {
		// Cancels every request carrying this tag, so no response handler runs after the activity
		// stops.
		queue.cancelAll(tag);
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		queue.stop();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page to analytics under activity_name; the start here is paired with the end
		// in onPause.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(activity_name);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(activity_name);
	}

	
}
