/*
 * Shows one homework reminder, received as a serialized "schoolam" intent extra, with sender name,
 * avatar, rank, time, text and attachment thumbnails. The edit and delete buttons appear only when
 * the item is not marked success and the login user is its sender. Edit forwards the same object
 * to MessageSendActivity and closes this screen. Delete asks for confirmation, calls the server,
 * and on success returns RESULT_OK and finishes. Tapping a thumbnail opens the image viewer over
 * all attachment URLs, starting at that one.
 */
package com.melvenex.ischool;

import android.app.Activity;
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
import com.melvenex.ischool.activity.MessageSendActivity;
import com.melvenex.ischool.beans.Annex;
import com.melvenex.ischool.beans.ResponseCode;
import com.melvenex.ischool.beans.SchoolAM;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.utils.SystemUtils;
import com.melvenex.ischool.view.DialogView;
import com.melvenex.ischool.view.RankView;
import com.melvenex.ischool.view.SchoolActivity;
import com.lidroid.xutils.ViewUtils;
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

/*
 * 作业提醒详情
 */
public class SamInfoActivity extends SchoolActivity {
	@ViewInject(R.id.title_left)
	private ImageButton title_left;
	/**
	 * Set from the intent in onCreate. Every other method assumes it is non-null, which holds
	 * because onCreate finishes early when it is missing.
	 */
	private SchoolAM am;
	@ViewInject(R.id.sam_headpic)
	private ImageView headpic;
	@ViewInject(R.id.sam_name)
	private TextView name;
	@ViewInject(R.id.sam_date)
	private TextView date;
	@ViewInject(R.id.sam_txt)
	private TextView txt;
	@ViewInject(R.id.rank)
	private RankView rank;
	@ViewInject(R.id.sam_annex)
	private LinearLayout annex;
	@ViewInject(R.id.saminfo_annex)
	private LinearLayout annexView;
	@ViewInject(R.id.sam_edit)
	private TextView edit;
	@ViewInject(R.id.sam_delete)
	private TextView delete;
	/**
	 * Full attachment URLs in thumbnail order, shared by every thumbnail's click listener.
	 */
	private String[] urls;

	@OnClick({ R.id.title_left, R.id.sam_edit, R.id.sam_delete })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		// Passes the reminder unchanged and finishes, so pressing back in the editor does not
		// return here.
		case R.id.sam_edit:
			Intent intent = new Intent(SamInfoActivity.this,
					MessageSendActivity.class);
			intent.putExtra("schoolam", am);
			startActivity(intent);
			finish();
			break;
		// Deletion runs only from the confirm button, which starts the request and then dismisses
		// the dialog; cancel just dismisses.
		case R.id.sam_delete:
			new DialogView(this).setTitle("警告")
					.setContent("您确定要删除该次作业吗？(删除后将无法恢复)")
					.setConfirmButton("确定", new DialogView.ConfirmListener() {

						@Override
						public void onClick(DialogView dialog) {
							deleteSam();
							dialog.dismiss();
						}
					}).setCancelButton("点错了", new DialogView.CancelListener() {

						@Override
						public void onClick(DialogView dialog) {
							dialog.dismiss();
						}
					});
			break;
		default:
			break;
		}
	}

	// 删除作业
	private void deleteSam() {
		JsonObject req = new JsonObject();
		req.addProperty("userid", UserDB.getInstance(this).getLoginUser()
				.getUserid());
		req.addProperty("infoid", am.getInfoid());
		String url = "http://api.school-service.example/1/info/deletebyteacher?request="
				+ req.toString();
		queue.add(new GsonRequest<ResponseCode>(Auth.encodeToGet(url),
				ResponseCode.class, null, new Response.Listener<ResponseCode>() {

					@Override
					public void onResponse(ResponseCode response) {
						if (response == null) {
							ToastUtil.showMessage("报文返回有误");

							return;
						}
						if (response.getCode() == Constants.STATE_OK) {
							ToastUtil.showMessage("删除成功");
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							ToastUtil.showMessage(response.getError());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showMessage("网络错误");
					}
				}));
	}

	private void initData() {
		String dateStr = am.getCreatetime();
		// Input is in yy-MM-dd HH:mm form; it is shown again as month, day and time without the
		// year.
		SimpleDateFormat sdfm = new SimpleDateFormat("yy-MM-dd HH:mm");
		Date dateGet = null;
		try {
			dateGet = sdfm.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateGet);
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		date.setText(sdf.format(dateGet));
		DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
		options = new DisplayImageOptions.Builder()
				// 设置图片下载期间显示的图片
				.showImageOnLoading(R.drawable.samlist_headpic_normal)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.samlist_headpic_error)
				// 设置下载的图片是否缓存在磁盘中
				.cacheOnDisk(true).build();
		name.setText(am.getSendname());
		txt.setText(am.getText());
		// Removes earlier thumbnails so filling the view again does not duplicate them.
		annex.removeAllViews();
		List<Annex> ann = am.getAnnexs();
		// A null or empty attachment list hides the whole attachment section.
		if (ann == null || ann.size() == 0) {
			annexView.setVisibility(View.GONE);
		} else {
			annexView.setVisibility(View.VISIBLE);
			int size = ann.size();
			urls = new String[size];
			for (int i = 0; i < size; i++) {
				ImageView iv = new ImageView(SamInfoActivity.this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Right margin of 10 on all but the last image, so three thumbnails get gaps after
				// the first and second only.
				if(i!=size-1){
					lp.setMargins(0, 0, 10, 0);
				}
				iv.setLayoutParams(lp);
				// With adjustViewBounds, each thumbnail scales to fit within 163 by 400 pixels and
				// keeps its aspect ratio.
				iv.setAdjustViewBounds(true);
				iv.setMaxHeight(400);
				iv.setMaxWidth(163);
				annex.addView(iv);
				ImageLoader.getInstance().displayImage(
						"http://oss.school-service.example/" + ann.get(i).getPath(), iv,
						options);
				urls[i] = "http://oss.school-service.example/" + ann.get(i).getPath();
				// The tag carries the index, which the click listener sends as the viewer's
				// starting position.
				iv.setTag(i);
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SamInfoActivity.this,
								ImageViewerActivity.class);
						intent.putExtra(ImageViewerActivity.ITEM_URL, urls);
						intent.putExtra(ImageViewerActivity.ITEM_POSITION,
								(Integer) v.getTag());
						startActivity(intent);
					}
				});
			}
		}
		// Sender and user ids are compared as long values rather than as boxed objects. Either a
		// success flag or a different sender hides both buttons.
		if (am.getSuccess()
				|| am.getSendid().longValue() != UserDB.getInstance(this).getLoginUser()
						.getUserid().longValue()) {
			delete.setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
		}else{
			delete.setVisibility(View.VISIBLE);
			edit.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sam_info);
		ViewUtils.inject(this);
		am = (SchoolAM) getIntent().getSerializableExtra("schoolam");
		if (am == null) {
			ToastUtil.showMessage("找不到信息");
			finish();
			return;
		}
		initData();
		// Sets the name again, sets the rank and loads the avatar.
		initMyself();
	}

	private void initMyself() {
		name.setText(am.getSendname());
		rank.setRank(SystemUtils.toRank(am.getRank()));
		String url = null;
		// Takes the first non-empty of middle, large, huge and headpic; for example an empty
		// middle and a set large uses large. If all are empty, no image is loaded.
		if (!TextUtils.isEmpty(am.getMiddle())) {
			url = am.getMiddle();
		} else if (!TextUtils.isEmpty(am.getLarge())) {
			url = am.getLarge();
		} else if (!TextUtils.isEmpty(am.getHuge())) {
			url = am.getHuge();
		} else if (!TextUtils.isEmpty(am.getHeadpic())) {
			url = am.getHeadpic();
		}
		if (url != null) {
			ImageLoader.getInstance().displayImage(
					"http://oss.school-service.example/" + url, headpic);
		}
	}

	@Override
	protected void onResume() {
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
