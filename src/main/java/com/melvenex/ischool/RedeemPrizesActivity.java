/*
 * Shows the signed-in user's profile header, points balance and a paged grid of goods that can be
 * redeemed. Each onResume redraws the header, resets paging and fires two Volley requests on the
 * activity's queue. One fetches the goods list; the other fetches the user detail, whose points
 * value is saved to the local detail store and shown. The goods list is the same instance handed
 * to RedeemPrizesAdapter, so responses change it in place and then notify the adapter. The queue
 * is stopped in onDestroy.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.melvenex.ischool.adapter.RedeemPrizesAdapter;
import com.melvenex.ischool.beans.DetailInfo;
import com.melvenex.ischool.beans.Exchange;
import com.melvenex.ischool.beans.Goods;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.cache.ImageCache;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.db.UserDetailDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.utils.SystemUtils;
import com.melvenex.ischool.view.CircleImageView;
import com.melvenex.ischool.view.RankView;
import com.melvenex.ischool.view.RedeemGridView;
import com.melvenex.ischool.view.ShowLoading;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import zp.lib.utils.ToastUtil;

public class RedeemPrizesActivity extends Activity {
	@ViewInject(R.id.title_left)
	private ImageButton title_left;
	@ViewInject(R.id.title_right)
	private ImageButton title_right;
	@ViewInject(R.id.rp_headpic)
	private CircleImageView headpic;
	@ViewInject(R.id.rp_name)
	private TextView name;
	@ViewInject(R.id.rp_school)
	private TextView school;
	@ViewInject(R.id.rp_rank)
	private RankView rank;
	@ViewInject(R.id.rp_integral)
	private TextView rp_integral;
	@ViewInject(R.id.redeem_prizes_scroll)
	private ScrollView scroll;
	@ViewInject(R.id.redeem_prizes_grid)
	private RedeemGridView grid;
	@ViewInject(R.id.redeem_prizes_scroll_ll)
	private LinearLayout redeem_prizes_scroll_ll;
	private RedeemPrizesAdapter adapter;
	/**
	 * Number of the last page requested; 0 means none yet, because request() increments before
	 * sending.
	 */
	private int page;
	private int mLastY;
	private String url;
	private User user;
	/**
	 * Read only by initMySelf.
	 */
	private DetailInfo detail;
	private RequestQueue queue;
	/**
	 * Shared with the adapter by reference, so it is cleared and refilled rather than replaced.
	 */
	private List<Goods> list = new ArrayList<Goods>();
	/**
	 * Lets request() keep only one goods request in flight; it is cleared in both the success and
	 * error callbacks.
	 */
	private boolean isLoading = false;

	private void showLoading() {
		ShowLoading.show(this, "loading");
	}

	private void closeLoading() {
		ShowLoading.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redeem_prizes);
		// Injection must follow setContentView so the @ViewInject ids resolve, and it comes before
		// initMySelf uses the views.
		ViewUtils.inject(this);
		ToastUtil.init(this);
		queue = Volley.newRequestQueue(this);
		// Everything below, and the requests made in onResume, read this user's id and telephone.
		user = UserDB.getInstance(this).getLoginUser();
		initMySelf();
		adapter = new RedeemPrizesAdapter(this, list);
		grid.setAdapter(adapter);

	}

	/**
	 * Each call asks for the next page of 15 goods; a call made while a request is pending does
	 * nothing.
	 */
	private void request() {
		if (!isLoading) {
			showLoading();
			isLoading = true;
			JsonObject json = new JsonObject();
			json.addProperty("userid", user.getUserid());
			json.addProperty("telephone", user.getTelephone());
			json.addProperty("length", 15);
			// Pre-increment: after onResume sets page to 0, the first request sends page 1.
			json.addProperty("page", ++page);
			// The JSON is appended to the query string, then passed through Auth.encodeToGet
			// before queueing.
			url = "http://api.campus-app.example/1/user/exchange_goods?request=" + json.toString();
			LogUtils.e(url);
			queue.add(new GsonRequest<Exchange>(Auth.encodeToGet(url),
					Exchange.class, null, new Response.Listener<Exchange>() {

						@Override
						public void onResponse(Exchange response) {
							if (response.getCode() == Constants.STATE_OK) {
								// Page 1 replaces the list contents; later pages append to it.
								if (page == 1) {
									list.clear();
								}
								list.addAll(response.getGoods());
								adapter.notifyDataSetChanged();
							} else {
								ToastUtil.showMessage(response.getError());
								// Code 2003 shows a second toast after the server's error text.
								if (response.getCode() == 2003) {
									ToastUtil.showMessage("没有数据了");
								}
							}
							isLoading = false;
							closeLoading();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Rolls back the increment so the next call asks for the same page
							// again.
							page--;
							isLoading = false;
							closeLoading();
						}
					}));
		}
	}

	private void initMySelf() {
		ImageCache.displayMiddleHeadPic(headpic, this);
		name.setText(user.getUsername());
		school.setText(user.getSchoolname());
		// The rank comes from the locally stored detail, not from the user record.
		rank.setRank(SystemUtils.toRank(UserDetailDB.getInstance(this)
				.getDetail().getRank()));
		if (detail != null) {
			rp_integral.setText(trimZeros(detail.getIntegral().floatValue()));
		}
	}

	// 去掉小数末尾多余的 0 和小数点
	private String trimZeros(float score) {
		// Strips trailing zeros, then a dangling dot. Example: 100.0f gives "100.0", then "100.",
		// then "100"; 12.5f stays "12.5" because it ends in 5.
		return String.valueOf(score).replaceAll("0+?$", "")
				.replaceAll("[.]$", "");
	}

	/**
	 * Bound by xUtils through ViewUtils.inject; the left button closes the screen and the right
	 * one opens HistoryRedeemActivity.
	 */
	@OnClick({ R.id.title_left, R.id.title_right })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			startActivity(new Intent(this, HistoryRedeemActivity.class));
			break;
		}
	}

	/**
	 * Sends the id and telephone. On success it saves the whole response to the detail store,
	 * shows its points and calls adapter.invalidate. Failures are ignored and the points text
	 * keeps its current value.
	 */
	private void getinfo() {
		JsonObject map = new JsonObject();
		map.addProperty("telephone", user.getTelephone());
		map.addProperty("userid", user.getUserid());
		queue.add(new GsonRequest<DetailInfo>(Auth.encodeToGet("http://api.campus-app.example/1/user/getinfo?request="
				+ map.toString()), DetailInfo.class, null,
				new Response.Listener<DetailInfo>() {

					@Override
					public void onResponse(DetailInfo response) {
						if (response.getCode() == Constants.STATE_OK) {
							UserDetailDB.getInstance(RedeemPrizesActivity.this)
									.insert(response);
							rp_integral
									.setText(trimZeros(response.getIntegral().floatValue()));

							// 刷新兑换列表
							adapter.invalidate();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}));
	}

	@Override
	protected void onResume() {
		// Runs before the network calls so the header shows stored values first.
		initMySelf();
		// Reset so request() fetches page 1, whose success clears the old list.
		page = 0;
		request();
		getinfo();// 进入页面时同步更新积分
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers so no further queued requests are processed.
		queue.stop();
		super.onDestroy();
	}

	/**
	 * Message code for the handler below; a message with this code must carry a List<Goods> in
	 * obj, which is appended before the adapter is notified.
	 */
	public final int RES_OK = 4097;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RES_OK:
				list.addAll((List<Goods>) msg.obj);
				adapter.notifyDataSetInvalidated();
				break;
			}
		};
	};

}
