/*
 * Fetches the parent's notices from the server, stores them through InfoDao and AnnexsInfoDao, and
 * shows them in a pull-to-refresh list. The first load clears both tables before inserting.
 * Pulling down sends the first shown item's send time as the start bound, and pulling up sends the
 * last item's as the end bound. After each successful response the adapter is invalidated. Tapping
 * an item opens InfoActivity for a result, and a returned position is passed to adapter.feedback.
 * Every request is tagged so that onDestroyView can cancel them all.
 */
package com.melvenex.ischool.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvenex.ischool.InfoActivity;
import com.melvenex.ischool.R;
import com.melvenex.ischool.activity.MainActivity;
import com.melvenex.ischool.adapter.InfoListAdapter;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.AnnexsInfo;
import com.melvenex.ischool.beans.AnnexsInfoDao;
import com.melvenex.ischool.beans.Info;
import com.melvenex.ischool.beans.InfoDao;
import com.melvenex.ischool.beans.InfoResponse;
import com.melvenex.ischool.beans.StuGroups;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zp.lib.utils.ToastUtil;

public class InfoFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

	private PullToRefreshListView list;
	private InfoListAdapter adapter;
	/**
	 * Every request from this fragment carries this tag so that onDestroyView can cancel them
	 * together.
	 */
	private String tag = "infofragment";
	/**
	 * Created again in each onCreateView and stopped in onDestroyView, so it lasts only as long as
	 * the view.
	 */
	private RequestQueue queue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		queue = Volley.newRequestQueue(getActivity());
		View v = inflater.inflate(R.layout.fragment_info, null);

		list = (PullToRefreshListView) v.findViewById(R.id.info_list);
		((MainActivity) getActivity()).setBackgroud(R.color.white);
		// Must run after list is found. init binds the adapter and listeners to the list and fires
		// the first request with first set to true, which empties the stored notices before new
		// ones are inserted.
		init();
		return v;
	}

	// 初始化信息列表；
	private void init() {
		// 数据适配器绑定到列表
		adapter = new InfoListAdapter(getActivity());
		list.setAdapter(adapter);
		// 设置列表拉动的方向
		list.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置加载图标
		list.getLoadingLayoutProxy().setLoadingDrawable(
				getResources().getDrawable(R.drawable.ic_pull_refresh));
		// 设置执行列表刷新监听器
		list.setOnRefreshListener(this);
		// 设置列表点击监听器
		list.setOnItemClickListener(this);
		// 发起网络请求
		request(null, null, true);
	}

	@Override
	public void onClick(View v) {
	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// The time of this pull becomes the header's last-updated text.
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// With an empty adapter both bounds are null, the same query as the first load but without
		// clearing the database. Otherwise item 0's sendtime, formatted as yyyy-MM-dd HH:mm:ss, is
		// sent as msg_starttime.
		request(adapter.getCount() > 0 ? new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(adapter.getInfos().get(0)
				.getSendtime()) : null, null, false);
	}

	// 上拉刷新
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Works like the pull-down case but sends the last shown item's sendtime as msg_endtime.
		// With an empty list both bounds are null.
		request(
				null,
				adapter.getCount() > 0 ? new SimpleDateFormat(
						"yyy-MM-dd HH:mm:ss").format(adapter.getInfos()
						.get(adapter.getInfos().size() - 1).getSendtime()) : null,
				false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list reports positions shifted by one because its refresh header comes first.
		// Tapping the first row gives position 1, which reads adapter item 0.
		Info info = adapter.getItem(position - 1);
		Intent intent = new Intent(getActivity(), InfoActivity.class);
		intent.putExtra("info", info);
		// The adapter index is passed along so that InfoActivity can hand it back in its result.
		intent.putExtra("position", position - 1);
		startActivityForResult(intent, 110);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 110 is the request code used in onItemClick. Only an OK result that carries a position
		// extra updates that item; -1 means the extra was missing.
		if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
			int position = data.getIntExtra("position", -1);
			if (position != -1)
				adapter.feedback(position);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the JSON query from the login user and student and posts it in encoded form. The
	 * query holds telephone, user id, student id, a window of 20 from offset 0, optional time
	 * bounds and the student's group ids. On STATE_OK the notices and their annexes are stored.
	 * When first is true, both tables are wiped before the insert.
	 */
	private void request(String starttime, String endtime, final boolean first) {
		// 请求信息；
		JsonObject json = new JsonObject();
		User user = UserDB.getInstance(getActivity()).getLoginUser();
		json.addProperty("telephone", user.getTelephone());
		json.addProperty("msg_begin", 0);
		json.addProperty("msg_length", 20);
		// A null bound is added as a JSON null, so that side of the time range has no limit.
		json.addProperty("msg_starttime", starttime);
		json.addProperty("msg_endtime", endtime);
		json.addProperty("userid", user.getId());
		json.addProperty("stuid", UserDB.getInstance(getActivity())
				.getLoginStudent().getStudentid());
		// Each of the login student's groups becomes an object holding only its groupid. An empty
		// group list sends an empty array.
		List<StuGroups> groups = UserDB.getInstance(getActivity())
				.getLoginStudent().getGroups();
		int size = groups.size();
		JsonArray ja = new JsonArray();
		for (int i = 0; i < size; i++) {
			JsonObject group = new JsonObject();
			group.addProperty("groupid", groups.get(i).getGroupid());
			ja.add(group);
		}
		json.add("groups", ja);
		Map<String, String> m = new HashMap<String, String>();
		m.put("request", json.toString());
		Auth.encodeToPost(m);
		// Logs the same query in its encoded GET form.
		LogUtils
				.e("Request:"
						+ Auth.encodeToGet("http://api.campus.example/1/info/noticebyparent" + "?request="
								+ json.toString()));
		queue.add(new GsonRequest<InfoResponse>("http://api.campus.example/1/info/noticebyparent", Auth
				.encodeToPost(m), InfoResponse.class, null,
				new Response.Listener<InfoResponse>() {

					@Override
					public void onResponse(InfoResponse response) {
						if (response.getCode() == Constants.STATE_OK) {
							InfoDao dao = ISchoolApplication
									.getDaoSession(getActivity()).getInfoDao();
							AnnexsInfoDao annexDao = ISchoolApplication
									.getDaoSession(getActivity())
									.getAnnexsInfoDao();
							// 数据库删除原有信息；
							if (first) {
								dao.deleteAll();
								annexDao.deleteAll();
							}
							// 存储到数据库
							dao.insertInTx(response.getInfos());
							// Annexes are inserted one at a time after the notices, and each is
							// first linked to its parent Info through setInfo.
							int size = response.getInfos().size();
							for (int i = 0; i < size; i++) {
								Info info = response.getInfos().get(i);
								int annexSize = info.getAnnexs().size();
								for (int j = 0; j < annexSize; j++) {
									AnnexsInfo ann = info.getAnnexs().get(j);
									ann.setInfo(info);
									annexDao.insert(ann);
								}
							}
							// The response is not given to the adapter. invalidate is the only
							// signal that the stored data has changed.
							adapter.invalidate();
						} else if (response.getCode() == 2003) {
							ToastUtil.showMessage("没有新信息");
						} else {
							ToastUtil.showMessage(response.getError());
						}
						// Runs for every response code so that the refresh indicator stops. The
						// error listener does the same.
						list.onRefreshComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showMessage("网络好像错误");
						list.onRefreshComplete();
					}
				}).setTag(tag));
	}
	
	@Override
	public void onDestroyView() {
		// Pending tagged requests are cancelled before the queue stops, so no callback reaches the
		// list or getActivity() after the view is gone.
		queue.cancelAll(tag);
		queue.stop();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("信息-家长");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("信息-家长");
	}

}
