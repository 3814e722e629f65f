/*
 * Shows a teacher's homework feedback history for one class at a time by paging through a remote
 * endpoint and storing the results in local DAO tables. Picking a class from the title popup
 * clears the history table, resets the page counter and sends a first request. Scrolling to the
 * last row sends the next page. Each response is dropped if the selected class changed while it
 * was in flight. Otherwise its history rows, and each row's unfinished-student records linked to
 * their parent, are inserted and the adapter is invalidated. Tapping an entry opens the names of
 * students who have not finished.
 */
package com.melvenex.ischool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.melvenex.ischool.adapter.SamHistoryAdapter;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.SamHistory;
import com.melvenex.ischool.beans.SamHistoryDao;
import com.melvenex.ischool.beans.SamHistoryResponse;
import com.melvenex.ischool.beans.SamHistoryUnFeedBack;
import com.melvenex.ischool.beans.SamHistoryUnFeedBackDao;
import com.melvenex.ischool.beans.TeacherClass;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.utils.SystemUtils;
import com.melvenex.ischool.view.SchoolActivity;
import com.melvenex.ischool.view.ShowLoading;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import zp.lib.utils.ToastUtil;

/*
 * 作业历史记录
 */
public class SamHistoryActivity extends SchoolActivity {
	@ViewInject(R.id.title_center)
	private TextView title_center;
	@ViewInject(R.id.list)
	private ListView list;
	private String[] classes;
	private PopupWindow popupWindow;
	private SamHistoryAdapter adapter;
	/**
	 * Page size sent as "length" on every request.
	 */
	private int length = 20;
	/**
	 * Last page number requested. request pre-increments it, so the first request after
	 * switchClass sends 1, and a failed request decrements it back.
	 */
	private int page = 0;
	/**
	 * Index into both classes and the login user's teacher class list; responses compare against
	 * it to tell whether they still belong to the selected class.
	 */
	private int currentClass;//当前请求班级的序列
	@OnClick({ R.id.title_left, R.id.title_center })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_center:
			showPopWindow();
			break;
		default:
			break;
		}

	}

	/**
	 * Reads the adapter's entry at the tapped position. If it has no unfinished students a toast
	 * is shown and nothing opens. Otherwise their usernames are copied in order into a String
	 * array extra, so two unfinished records give a two-element array.
	 */
	@OnItemClick(R.id.list)
	public void OnItemClickListener(AdapterView<?> parent, View view,
			int position, long id) {
		SamHistory history = adapter.getSam().get(position);
		List<SamHistoryUnFeedBack> ufb = history.getUnfeedback();
		int size = ufb.size();
		if (size == 0) {
			ToastUtil.showMessage("全班作业都完成");
			return;
		}
		String[] names = new String[size];
		for (int i = 0; i < size; i++) {
			names[i] = ufb.get(i).getUsername();
		}
		Intent intent = new Intent(this, UnFeedBackActivity.class);
		intent.putExtra("unfeedback", names);
		startActivity(intent);

	}

	/**
	 * The popup is built once and reused. Its list shows the labels from initClasses, so that must
	 * run first, as onCreate does. A selection dismisses the popup before switchClass loads the
	 * chosen index.
	 */
	private void showPopWindow() {
		if (popupWindow == null) {
			View v = getLayoutInflater().inflate(R.layout.view_dialog, null);
			ListView lv = (ListView) v.findViewById(R.id.dialog_lv);
			lv.setAdapter(new ArrayAdapter<String>(this,
					R.layout.item_comm_classes, classes));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					popupWindow.dismiss();
					switchClass(position);
				}
			});
			popupWindow = new PopupWindow(v,
					getResources().getDimensionPixelSize(R.dimen.class_width),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_bg));
		}
		// These are reapplied on every show; with the background drawable set, a touch outside the
		// popup closes it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(title_center, 0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sam_history);
		ViewUtils.inject(this);
		adapter = new SamHistoryAdapter(this);
		list.setAdapter(adapter);
		// Only the idle state is handled. When the last visible position equals count - 1 the list
		// is at its bottom and the next page is requested. With an empty list both sides are -1,
		// so an idle event also requests.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						request(false);
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// classes must be filled before switchClass(0) reads classes[0] for the title.
		initClasses();
		switchClass(0);
	}

	/**
	 * Labels are built in the same order as the login user's teacher class list, so a popup
	 * position is also a valid currentClass.
	 */
	private void initClasses() {
		List<TeacherClass> tcs = UserDB.getInstance(this).getLoginUser()
				.getTeacherclass();
		int size = tcs.size();
		classes = new String[size];
		for (int i = 0; i < size; i++) {
			classes[i] = SystemUtils.toComplex(tcs.get(i).getClassgrade(), tcs
					.get(i).getClassnumber());
		}
	}

	/**
	 * Shows the loading dialog and wipes all cached history rows. Unfinished-student rows are
	 * wiped later, when the first response or error arrives. Then it sets the title, records the
	 * class and resets page so the next request sends page 1.
	 */
	private void switchClass(int position) {
		ShowLoading.show(this);
		SamHistoryDao dao = ISchoolApplication.getDaoSession(this)
				.getSamHistoryDao();

		dao.deleteAll();
		title_center.setText(classes[position]);
		currentClass = position;
		page=0;//page清零
		request(true);
	}

	/**
	 * first marks the initial load for a class. The request JSON is appended to the URL as a query
	 * value and passed through Auth.encodeToGet before queuing.
	 */
	private void request(final boolean first) {
		User user = UserDB.getInstance(this).getLoginUser();
		String url = "http://api.school-service.example/1/student/sam_feedback_history?request=";
		JsonObject req = new JsonObject();
		req.addProperty("userid", user.getUserid());
		req.addProperty("telephone", user.getTelephone());
		req.addProperty("classid", user.getTeacherclass().get(currentClass)
				.getClassid());
		req.addProperty("schoolid", user.getSchoolid());
		req.addProperty("length", length);
		// Pre-increment: page 0 becomes 1 for the first load, and the next scroll sends 2.
		req.addProperty("page", ++page);
		// Captures the class this request was made for, so its callbacks can be compared with
		// currentClass later.
		final int requestClass = currentClass;
		url += req.toString();
		LogUtils.e(url);
		queue.add(new GsonRequest<SamHistoryResponse>(Auth.encodeToGet(url),
				SamHistoryResponse.class, null,
				new Response.Listener<SamHistoryResponse>() {

					@Override
					public void onResponse(SamHistoryResponse response) {
						// Stale result. If the user switched from class 0 to 1 before this page
						// returned, it is ignored, and the newer request's callback dismisses the
						// loading dialog.
						if (requestClass != currentClass) {
							return;
						}
						SamHistoryDao dao = ISchoolApplication.getDaoSession(
								SamHistoryActivity.this).getSamHistoryDao();
						SamHistoryUnFeedBackDao fbDao = ISchoolApplication
								.getDaoSession(SamHistoryActivity.this)
								.getSamHistoryUnFeedBackDao();
						// On a first load the unfinished-student table is emptied so only the new
						// class's records remain; the history table was already emptied in
						// switchClass.
						if (first) {
							fbDao.deleteAll();
						}
						if (response.getCode() == Constants.STATE_OK) {
							List<SamHistory> history = response.getSamfeedback();
							// Parents are inserted first. Each child is then linked with
							// setSamHistory(sam) before its list is inserted, tying it to its
							// parent row.
							dao.insertInTx(history);
							int size = history.size();
							for (int i = 0; i < size; i++) {
								SamHistory sam = history.get(i);
								List<SamHistoryUnFeedBack> feedback = sam
										.getUnfeedback();
								int feedbackSize = feedback.size();
								for (int k = 0; k < feedbackSize; k++) {
									SamHistoryUnFeedBack shufb = feedback
											.get(k);
									shufb.setSamHistory(sam);
								}
								fbDao.insertInTx(feedback);
							}
						} else if (response.getCode() == 2003) {
							ToastUtil.showMessage("没了");
						} else {
							ToastUtil.showMessage(response.getError());
						}
						// Runs for every non-stale outcome, including codes that insert nothing.
						adapter.invalidate();
						ShowLoading.dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (requestClass != currentClass) {
							return;
						}
						// Rolls the counter back so the next scroll asks for the same page again.
						page--;
						SamHistoryDao dao = ISchoolApplication.getDaoSession(
								SamHistoryActivity.this).getSamHistoryDao();
						SamHistoryUnFeedBackDao fbDao = ISchoolApplication
								.getDaoSession(SamHistoryActivity.this)
								.getSamHistoryUnFeedBackDao();
						// A failed first load still clears unfinished-student rows, leaving both
						// tables empty for the new class.
						if (first) {
							fbDao.deleteAll();
						}
						adapter.invalidate();
						ShowLoading.dismiss();
						ToastUtil.showMessage("网络错误");
						error.printStackTrace();
					}
				}));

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
