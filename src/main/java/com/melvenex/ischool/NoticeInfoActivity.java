/*
 * Shows one notice passed in the launching intent and marks it read on the server. onCreate
 * finishes at once when the intent carries no notice extra. Otherwise changeState queues a read
 * request for a notice whose state is not 1, and initData fills in the date, sender, text and
 * attachment images. initMyself then picks the sender's best available picture and hides the rank
 * view. A successful read sets a RESULT_OK result carrying the list position the activity was
 * opened with.
 */
package com.melvenex.ischool;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.melvenex.ischool.beans.AnnexN;
import com.melvenex.ischool.beans.Notice;
import com.melvenex.ischool.beans.ResponseCode;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.view.RankView;
import com.melvenex.ischool.view.SchoolActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import zp.lib.utils.ToastUtil;

public class NoticeInfoActivity extends SchoolActivity {
	@ViewInject(R.id.title_left)
	private ImageButton title_left;
	@ViewInject(R.id.rank)
	private RankView rank;
	@ViewInject(R.id.sam_headpic)
	private ImageView headpic;
	@ViewInject(R.id.sam_delete)
	private TextView delete;
	@ViewInject(R.id.sam_date)
	private TextView date;
	@ViewInject(R.id.sam_txt)
	private TextView txt;
	@ViewInject(R.id.sam_edit)
	private TextView edit;
	@ViewInject(R.id.sam_name)
	private TextView name;
	@ViewInject(R.id.saminfo_annex)
	private LinearLayout annexView;
	@ViewInject(R.id.sam_annex)
	private LinearLayout annex;
	private Notice notice;
	/**
	 * List position from the intent, -1 when absent, returned in the result intent.
	 */
	private int position;
	private boolean state = false;

	@OnClick({ R.id.title_left })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void initData() {

		// The send time must parse with the yy-MM-dd HH:mm pattern; on a ParseException dateGet
		// stays null, and the calendar and formatting calls below then throw.
		String dateStr = notice.getSendtime();
		SimpleDateFormat sdfm = new SimpleDateFormat("yy-MM-dd HH:mm");
		Date dateGet = null;
		try {
			dateGet = sdfm.parse(dateStr);// 解析dateStr
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateGet);
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		date.setText(sdf.format(dateGet));
		;

		// 头像
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.samlist_headpic_normal)
				.showImageForEmptyUri(R.drawable.samlist_headpic_error)
				.cacheOnDisk(true).build();
		ImageLoader
				.getInstance()
				.displayImage("http://oss.campus.example/" + notice.getHeadpic(),
						headpic, options);
		name.setText(notice.getSendname());
		txt.setText(notice.getInfocontent());

		// 添加图片
		annex.removeAllViews();
		List<AnnexN> ann = notice.getAnnexs();
		if (ann == null || ann.size() == 0) {
			annexView.setVisibility(View.GONE);
		} else {
			annexView.setVisibility(View.VISIBLE);
			int size = ann.size();
			for (int i = 0; i < size; i++) {
				ImageView iv = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Every image except the last gets a 10 px right gap. adjustViewBounds with the
				// max sizes keeps each image within 400 px high and 163 px wide while preserving
				// its aspect ratio.
				if (i != size - 1) {
					lp.setMargins(0, 0, 10, 0);
				}
				iv.setLayoutParams(lp);
				iv.setAdjustViewBounds(true);
				iv.setMaxHeight(400);
				iv.setMaxWidth(163);
				annex.addView(iv);

				ImageLoader
						.getInstance()
						.displayImage(
								"http://oss.campus.example/"
										+ ann.get(i).getPath(), iv, options);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_info);
		ViewUtils.inject(this);
		notice = (Notice) getIntent().getSerializableExtra("notice");
		position = getIntent().getIntExtra("position", -1);
		if (notice == null) {
			ToastUtil.showMessage("找不到信息");
			finish();
			return;
		}
		// changeState only queues the request, so the page renders without waiting for the server.
		changeState();
		initData();
		// Must run after initData: it loads headpic again from the first non-empty of middle,
		// large, huge and headpic, replacing the image initData requested, and sets the sender
		// name again.
		initMyself();
	}

	private void initMyself() {
		String url = null;
		if (!TextUtils.isEmpty(notice.getMiddle())) {
			url = notice.getMiddle();
		} else if (!TextUtils.isEmpty(notice.getLarge())) {
			url = notice.getLarge();
		} else if (!TextUtils.isEmpty(notice.getHuge())) {
			url = notice.getHuge();
		} else if (!TextUtils.isEmpty(notice.getHeadpic())) {
			url = notice.getHeadpic();
		}
		if (url != null)
			ImageLoader.getInstance().displayImage(
					"http://oss.campus.example/" + url, headpic);
		name.setText(notice.getSendname());
		rank.setVisibility(View.GONE);
	}

	private void changeState() {
		// A notice whose state is 1 sends no request and sets no result, so the caller then gets
		// the default result.
		if (notice.getState() != 1) {
			User user = UserDB.getInstance(this).getLoginUser();
			String url = "http://api.campus.example/1/info/read?request=";
			JsonObject req = new JsonObject();
			req.addProperty("userid", user.getUserid());
			req.addProperty("infoid", notice.getInfoid());
			// The JSON is appended after request=, and the URL then passes through
			// Auth.encodeToGet.
			url += req.toString();
			LogUtils.e(url);
			queue.add(new GsonRequest<ResponseCode>(Auth.encodeToGet(url),
					ResponseCode.class, null,
					new Response.Listener<ResponseCode>() {

						@Override
						public void onResponse(ResponseCode response) {
							if (response.getCode() == Constants.STATE_OK) {
								state = true;
								// The result is only set here, so the caller sees RESULT_OK with
								// the position only when the server confirmed the read; it is
								// delivered when this activity finishes.
								NoticeInfoActivity.this.setResult(RESULT_OK,
										new Intent().putExtra("position",
												position));
							} else if (response.getCode() == 2003) {
								ToastUtil.showMessage("没了");
							} else
								ToastUtil.showMessage(response.getError());
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.showMessage("网络错误");
						}
					}));
		}
	}

	private String activity_name = "NoticeInfoActivity";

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
}
