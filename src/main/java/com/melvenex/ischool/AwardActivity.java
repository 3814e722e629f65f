/*
 * Lets a teacher pick students across their classes and send them one award: a plain praise, a
 * written comment or a gift icon, posted to the campus API. Class labels fill a grid. Tapping a
 * class fetches its roster once, caches it in cs, sorts it by pinyin and opens a full-screen popup
 * where students are toggled into the shared studentslist. Grid positions, classsdata entries and
 * getTeacherclass() indexes line up because all three follow the same teacher-class order. Comment
 * templates are loaded, added, deleted and counted through separate requests, and awardsubmit
 * checks the selection against the current type before sending.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenex.ischool.adapter.AwardClasssAdapter;
import com.melvenex.ischool.adapter.AwardCommentAdapter;
import com.melvenex.ischool.adapter.AwardStudentsAdapter;
import com.melvenex.ischool.beans.ResponseCode;
import com.melvenex.ischool.beans.TeacherClass;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.beans.custom.ClassStudents;
import com.melvenex.ischool.beans.custom.Comment;
import com.melvenex.ischool.beans.custom.SingleStudent;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.utils.SystemUtils;
import com.melvenex.ischool.utils.Utility;
import com.melvenex.ischool.view.OnMeasureGridView;
import com.melvenex.ischool.view.OnMeasureListView;
import com.melvenex.ischool.view.RedeemGridView;
import com.melvenex.ischool.view.ShowLoading;
import com.melvenex.ischool.widget.IndexableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zp.lib.utils.ToastUtil;

public class AwardActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.title_left)
	private ImageButton title_left;
	@ViewInject(R.id.title_right)
	private TextView title_right;
	@ViewInject(R.id.register_info_next)
	private Button register_info_next;
	@ViewInject(R.id.award_img)
	private ImageView award_img;
	@ViewInject(R.id.award_edit)
	private EditText award_edit;
	@ViewInject(R.id.award_radiogroup)
	private RadioGroup award_radiogroup;
	@ViewInject(R.id.award_rd_but_comment)
	private RadioButton award_rd_but_comment;
	@ViewInject(R.id.award_rd_but_praise)
	private RadioButton award_rd_but_praise;
	@ViewInject(R.id.award_rd_but_gift)
	private RadioButton award_rd_but_gift;
	@ViewInject(R.id.award_layout_comment)
	private LinearLayout award_layout_comment;
	@ViewInject(R.id.award_gift_gv)
	private RedeemGridView award_gift_gv;
	@ViewInject(R.id.award_gift_layout)
	private RelativeLayout award_gift_layout;
	@ViewInject(R.id.award_layout_comment_list)
	private OnMeasureListView award_layout_comment_list;
	@ViewInject(R.id.add_comment)
	private LinearLayout addComment;
	@ViewInject(R.id.award_gift_imgview)
	private ImageView award_gift_imgview;
	@ViewInject(R.id.award_gv)
	private OnMeasureGridView award_gv;

	/**
	 * Rebuilt each time a class popup opens; the student click listener reads items and counts
	 * from whichever adapter is current.
	 */
	private AwardStudentsAdapter awardStudentsAdapter;
	private AwardClasssAdapter awardClasssAdapter;
	private String award_edit_data;
	/**
	 * Award kind sent to the server: 1 praise (the default set in onCreate), 2 written comment, 3
	 * gift; onClick switches it with the radio buttons.
	 */
	private int type;
	private RequestQueue queue;
	private PopupWindow popupWindow;
	private JSONArray array;
	private JSONArray array3;
	/**
	 * One-based index into src of the chosen gift; 0 means none picked yet, which awardsubmit
	 * rejects for type 3.
	 */
	private int giftid;
	/**
	 * Attached only to the roster requests, so onDestroy's cancelAll(tag) drops those but not the
	 * comment or submit requests.
	 */
	private String tag = "awardactivity";
	private List<Map<String, Object>> giftImages = new ArrayList<Map<String, Object>>();
	private List<Comment> commentList = new ArrayList<Comment>();
	/**
	 * Selected students from every class together; membership tests and removals depend on
	 * SingleStudent equality, and this same list object is handed to AwardStudentsAdapter so its
	 * rows reflect it.
	 */
	private List<SingleStudent> studentslist = new ArrayList<SingleStudent>();
	private ArrayList<String> classsdata = new ArrayList<String>();
	/**
	 * Roster cache keyed by class id; once a class is fetched, its popup and select-all reuse this
	 * entry without another request.
	 */
	private Map<Long, ClassStudents> cs = new HashMap<>();
	private int number;
	private int checkNum;
	private String comment;
	/**
	 * Checkbox image of the class cell tapped last; StudentsOnItemClickListener repaints it as
	 * students in the popup are toggled.
	 */
	ImageView classsimg;
	/**
	 * Number of the open popup's class students currently selected; recounted in showPopWindow,
	 * then moved by one per toggle.
	 */
	private int curSize = 0;

	private User user;
	/**
	 * Gift icons in display order; an icon's index plus one becomes giftid.
	 */
	private int[] src = { R.drawable.comment_stars, R.drawable.comment_red,
			R.drawable.comment_apple, R.drawable.comment_lollipop,
			R.drawable.comment_excellent, R.drawable.comment_continue,
			R.drawable.comment_fast, R.drawable.comment_helpful, };
	/**
	 * Last class whose picker was requested through request(long, View).
	 */
	private long classid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_award);
		ViewUtils.inject(this);

		ToastUtil.init(this);
		user = UserDB.getInstance(this).getLoginUser();
		// One queue serves every request in this activity; onDestroy stops it.
		queue = Volley.newRequestQueue(this);
		type = 1;
		List<TeacherClass> tcs = UserDB.getInstance(this).getLoginUser()
				.getTeacherclass();
		int size = tcs.size();
		// Labels are added in teacher-class order, so a grid position can be used directly as an
		// index into getTeacherclass() by the listeners.
		for (int i = 0; i < size; i++) {
			classsdata.add(SystemUtils.toComplex(tcs.get(i).getClassgrade(),
					tcs.get(i).getClassnumber()));
		}
		awardClasssAdapter = new AwardClasssAdapter(classsdata, this);
		award_gv.setAdapter(awardClasssAdapter);
		award_gv.setOnItemClickListener(new ClasssOnItemClickListener());
		// Comments load asynchronously, while the gift grid is built at once from local drawables.
		getcomment();
		getgift();
	}

	/**
	 * Opens the student picker for the tapped class, going through switchClass to fetch the roster
	 * when it is not in cs yet.
	 */
	private class ClasssOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TeacherClass tc = UserDB.getInstance(AwardActivity.this)
					.getLoginUser().getTeacherclass().get(position);
			// Captured before the popup opens so later toggles can update this cell's checkbox
			// icon.
			classsimg = (ImageView) view.findViewById(R.id.item_award_img);
			if (cs.get(tc.getClassid()) == null) {
				switchClass(position, parent);
			} else {
				showPopWindow(cs.get(tc.getClassid()), parent);
			}
		}

	}

	/**
	 * Derives a three-state checkbox for the class at position by counting how many of its cached
	 * students are in studentslist, then stores 0 (none), 1 (some) or 2 (all) under the award_cb
	 * tag key with the matching icon. For example, 12 of 30 selected gives tag 1 and the partial
	 * icon. A class not yet fetched, or one with no students, shows 0 because the roster is absent
	 * or checkedCount is zero.
	 */
	public void displayState(ImageView btn, int position) {
		int checkedCount = 0;
		ClassStudents classStudents = cs.get(UserDB
				.getInstance(AwardActivity.this)
				.getLoginUser()
				.getTeacherclass()
				.get(position)
				.getClassid());
		if (classStudents != null) {
			int size = classStudents.getStudents().size();
			for (int j = 0; j < size; j++) {
				SingleStudent ss = classStudents.getStudents().get(j);
				if (studentslist.contains(ss)) {
					checkedCount++;
				}
			}
			if (checkedCount == 0) {
				btn.setTag(R.id.award_cb, 0);
				btn.setImageResource(R.drawable.ic_cb_normal);
			} else if (checkedCount < size) {
				btn.setTag(R.id.award_cb, 1);
				btn.setImageResource(R.drawable.ic_cb_checked_some);
			} else if (checkedCount == size) {
				btn.setTag(R.id.award_cb, 2);
				btn.setImageResource(R.drawable.ic_cb_checked);
			}
		} else {
			btn.setTag(R.id.award_cb, 0);
			btn.setImageResource(R.drawable.ic_cb_normal);
		}
	}

	/**
	 * Applies a click on a class checkbox whose current state is given: 0 or 1 selects every
	 * student of the class, 2 deselects them all, and any other value does nothing. The tag value
	 * 2 is written by displayState only for a class whose roster is already in cs.
	 */
	public void selectAll(int position, int state) {
		long classid2 = UserDB.getInstance(this).getLoginUser()
				.getTeacherclass().get(position).getClassid();
		if (state == 1 || state == 0) {
			ClassStudents classStudents = cs.get(classid2);
			// When cached, only students not yet selected are added, so the list gains no
			// duplicates; otherwise the fetch below adds them when it succeeds.
			if (classStudents != null) {
				int size = classStudents.getStudents().size();
				for (int i = 0; i < size; i++) {
					SingleStudent ss = classStudents.getStudents().get(i);
					if (!studentslist.contains(ss)) {
						studentslist.add(ss);
					}
				}
				awardClasssAdapter.notifyDataSetChanged();
			} else {
				// 获取学生列表
				request(classid2);
			}
		} else if (state == 2) {// 按钮点击时为完全选中,点击后取消选中
			ClassStudents classStudents = cs.get(classid2);
			List<SingleStudent> ss = classStudents.getStudents();
			int size = ss.size();
			for (int i = 0; i < size; i++) {
				studentslist.remove(ss.get(i));
			}
			awardClasssAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches a roster for select-all. On success it caches and sorts it, then adds every student
	 * not already in studentslist, and unlike request(long, View) it opens no popup. The loading
	 * indicator is dismissed on success, on a non-OK code and on network error. The JSON query
	 * goes into the URL through Auth.encodeToGet, so this is a GET.
	 */
	private void request(long classid) {
		ShowLoading.show(this);
		JSONObject json = new JSONObject();
		User user = UserDB.getInstance(this).getLoginUser();
		try {
			json.put("telephone", user.getTelephone());
			json.put("userid", user.getUserid());
			json.put("schoolid", user.getSchoolid());
			json.put("classid", classid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> m = new HashMap<String, String>();
		m.put("request", json.toString());
		String request = "?request=" + json.toString();
		LogUtils.e("Request:" + "http://api.campus.example/1/student/getstudents" + request);
		queue.add(new GsonRequest<ClassStudents>(Auth.encodeToGet("http://api.campus.example/1/student/getstudents"
				+ request), ClassStudents.class, null,
				new Response.Listener<ClassStudents>() {

					@Override
					public void onResponse(ClassStudents response) {
						if (response.getCode() == Constants.STATE_OK) {
							// Cached under the class id the server returns, not the id that was
							// asked for.
							cs.put(response.getClassid(), response);
							// Sorting changes the cached list in place, so later popups show the
							// same order.
							sort(response);
							int size = response.getStudents().size();
							for (int i = 0; i < size; i++) {
								SingleStudent ss = response.getStudents()
										.get(i);
								if (!studentslist.contains(ss))
									studentslist.add(ss);
							}
							awardClasssAdapter.notifyDataSetChanged();
						}
						ShowLoading.dismiss();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ShowLoading.dismiss();
					}
				})).setTag(tag);
	}

	/**
	 * 获得礼物列表
	 */
	private void getgift() {
		// Each map holds one drawable id under "src", which SimpleAdapter binds to the item's
		// image view.
		for (int i = 0; i < src.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("src", src[i]);
			giftImages.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(AwardActivity.this, giftImages,
				R.layout.item_award_gift, new String[] { "src" },
				new int[] { R.id.item_award_gift_imgview });
		award_gift_gv.setAdapter(adapter);
		award_gift_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				award_gift_imgview.setImageResource(src[position]);
				// Stored one-based so 0 can mean no gift: tapping the third icon (position 2)
				// gives giftid 3 and shows that icon in the preview.
				giftid = position + 1;
			}
		});
	}

	/**
	 * Toggles one student in the open popup, mirrors the change in studentslist and curSize, and
	 * repaints the class cell's icon from curSize against the roster size. For example, 19 of 20
	 * selected plus one more check gives 20 and the full icon.
	 */
	private class StudentsOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AwardStudentsAdapter.ViewHolder holder = (AwardStudentsAdapter.ViewHolder) view.getTag();
			// The checkbox state after toggling decides whether the student is added or removed.
			holder.cb.toggle();
			SingleStudent ss = awardStudentsAdapter.getItem(position);
			System.out.println(ss.getClassid() + "sssssssssssssss");
			number = awardStudentsAdapter.getCount();
			if (holder.cb.isChecked()) {
				studentslist.add(ss);
				curSize++;
			} else {
				studentslist.remove(ss);
				curSize--;
			}
			if (curSize == 0) {
				classsimg.setImageResource(R.drawable.ic_cb_normal);
			} else if (curSize < awardStudentsAdapter.getCount()) {
				classsimg.setImageResource(R.drawable.ic_cb_checked_some);
			} else if (curSize == awardStudentsAdapter.getCount()) {
				classsimg.setImageResource(R.drawable.ic_cb_checked);
			}
		}
	}

	/**
	 * 统计评语使用次数
	 */
	private void count(long id) {
		// Reports one use of a comment template; the response and errors are ignored and the
		// request carries no tag.
		JSONObject map = new JSONObject();
		try {
			map.put("commentid", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("http://api.campus.example/1/student/comment_count" + "?request="
				+ map.toString());
		queue.add(new GsonRequest<ResponseCode>(Auth.encodeToGet("http://api.campus.example/1/student/comment_count"
				+ "?request=" + map.toString()), ResponseCode.class, null,
				new Response.Listener<ResponseCode>() {

					@Override
					public void onResponse(ResponseCode response) {
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}));
	}

	/**
	 * 评语列表
	 */
	public void getcomment() {
		// Fetches the teacher's comment templates with a GET; the outer catch only covers building
		// the query.
		try {
			User user = UserDB.getInstance(this).getLoginUser();
			JSONObject map = new JSONObject();
			map.put("telephone", user.getTelephone());
			map.put("userid", user.getUserid());
			String url = "http://api.campus.example/1/student/getcomment" + "?request=";
			LogUtils.e(Auth.encodeToGet(url + map.toString()));
			queue.add(new JsonObjectRequest(Auth.encodeToGet(url
					+ map.toString()), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// Cleared before parsing, so a parse failure leaves it empty or partly
							// filled and skips the adapter refresh below.
							commentList.clear();
							try {
								JSONArray commentsarray = (JSONArray) response
										.get("comments");
								for (int i = 0; i < commentsarray.length(); i++) {
									JSONObject commentJson = commentsarray
											.getJSONObject(i);
									// Gson maps each array entry onto Comment from its JSON text.
									commentList
											.add(new Gson().fromJson(
													commentJson.toString(),
													Comment.class));
								}
								AwardCommentAdapter commentAdapter = new AwardCommentAdapter(
										commentList, AwardActivity.this);
								// More than four templates hides the add button; with four or
								// fewer it stays visible.
								if (commentAdapter.getCount() > 4) {
									addComment.setVisibility(View.GONE);
								} else {
									addComment.setVisibility(View.VISIBLE);
								}
								award_layout_comment_list
										.setAdapter(commentAdapter);
								commentAdapter.notifyDataSetChanged();
								// Height is recomputed from the children after the adapter is
								// replaced.
								Utility.setListViewHeightBasedOnChildren(award_layout_comment_list);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the soft keyboard, counts how many of this class's students are already selected into
	 * curSize, and shows the roster full-screen in a focusable popup anchored to ll. The adapter
	 * receives studentslist itself, so choices made here persist after the popup closes.
	 */
	private void showPopWindow(ClassStudents classStudents, View ll) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ll.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		View view = getLayoutInflater()
				.inflate(R.layout.view_award_students, null);
		IndexableListView list = (IndexableListView) view
				.findViewById(R.id.view_award_list);
		// 用于记录选中人数
		curSize = 0;

		/**
		 * 记录班级选中人数
		 */
		int size = classStudents.getStudents().size();
		for (int i = 0; i < size; i++) {
			if (studentslist.contains(classStudents.getStudents().get(i)))
				curSize++;
		}
		awardStudentsAdapter = new AwardStudentsAdapter(classStudents, AwardActivity.this, studentslist);
		list.setAdapter(awardStudentsAdapter);
		number = awardStudentsAdapter.getCount();
		list.setOnItemClickListener(new StudentsOnItemClickListener());
		list.initScroller();
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.party_bg));
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		// This later call overrides the false set just above, so a touch outside the popup
		// dismisses it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(ll, 0, 0);

	}

	/**
	 * Appends a template's text to whatever is already typed, moves the cursor to the end and
	 * reports the use to the server.
	 */
	public void addCommentToEdit(Comment comment) {
		award_edit.setText(award_edit.getText().toString() + comment.getComment());
		award_edit.setSelection(award_edit.getText().length());
		count(comment.getCommentid());
	}

	/**
	 * 点击班级
	 */
	private void switchClass(int position, View ll) {
		// Resolves the grid position to its class id and opens the picker, fetching the roster if
		// needed.
		TeacherClass tc = UserDB.getInstance(AwardActivity.this).getLoginUser()
				.getTeacherclass().get(position);
		request(tc.getClassid(), ll);
	}

	/**
	 * Shows the picker for a class, from cs when cached, otherwise after fetching, caching and
	 * sorting the roster. Unlike request(long) it selects nobody, and the loading indicator is
	 * closed on every outcome before any popup opens.
	 */
	private void request(final long classid, final View ll) {
		ClassStudents classStudents = cs.get(classid);
		this.classid = classid;
		if (classStudents != null) {
			showPopWindow(classStudents, ll);
		} else {
			ShowLoading.show(this);
			JSONObject json = new JSONObject();
			User user = UserDB.getInstance(this).getLoginUser();
			try {
				json.put("telephone", user.getTelephone());
				json.put("userid", user.getUserid());
				json.put("schoolid", user.getSchoolid());
				json.put("classid", classid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String, String> m = new HashMap<String, String>();
			m.put("request", json.toString());
			String request = "?request=" + json.toString();
			LogUtils.e("Request:" + "http://api.campus.example/1/student/getstudents" + request);
			queue.add(new GsonRequest<ClassStudents>(Auth.encodeToGet("http://api.campus.example/1/student/getstudents"
					+ request), ClassStudents.class, null,
					new Response.Listener<ClassStudents>() {

						@Override
						public void onResponse(ClassStudents response) {
							if (response.getCode() == Constants.STATE_OK) {
								cs.put(response.getClassid(), response);
								sort(response);
								ShowLoading.dismiss();
								showPopWindow(response, ll);
							} else {
								ShowLoading.dismiss();
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ShowLoading.dismiss();
						}
					})).setTag(tag);
		}
	}

	/**
	 * 对StudentName排序
	 */
	private void sort(ClassStudents c) {
		// Sorts the roster list in place by a pinyin spelling of each full name, compared with the
		// default-locale Collator.
		List<SingleStudent> stus = c.getStudents();
		Collections.sort(stus, new Comparator<SingleStudent>() {
			private boolean isNull(String s) {
				return s == null || s.trim().equals("");
			}

			@Override
			public int compare(SingleStudent firstSS, SingleStudent secondSS) {

				// Fills a missing index letter as a side effect of comparing; names must be
				// non-empty because their first character is read.
				if (isNull(firstSS.getAlpha())) {
					firstSS.setAlpha(getFirstAlpha(firstSS.getStudentname()
							.charAt(0)));
				}
				if (isNull(secondSS.getAlpha())) {
					secondSS.setAlpha(getFirstAlpha(secondSS.getStudentname()
							.charAt(0)));
				}
				// Readings are uppercase with tone digits, so 李四 sorts under LI3SI4, while
				// characters outside the Chinese range are copied unchanged.
				HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
				format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
				format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
				StringBuffer lh = new StringBuffer();

				int size = firstSS.getStudentname().length();
				// Only the first reading of a character with several readings is used in the key.
				for (int i = 0; i < size; i++) {
					char charAt = firstSS.getStudentname().charAt(i);
					try {
						lh.append(isChinese(charAt) ? PinyinHelper
								.toHanyuPinyinStringArray(charAt, format)[0]
								: charAt);
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
				}
				StringBuffer rh = new StringBuffer();
				size = secondSS.getStudentname().length();
				for (int i = 0; i < size; i++) {
					char charAt = secondSS.getStudentname().charAt(i);
					try {
						rh.append(isChinese(charAt) ? PinyinHelper
								.toHanyuPinyinStringArray(charAt, format)[0]
								: charAt);
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
				}
				return Collator.getInstance().compare(lh.toString(), rh.toString());
			}

			// Treats the CJK Unified Ideographs range 0x4E00 to 0x9FA5 as Chinese.
			public boolean isChinese(char ch) {
				int code = ch;
				return (code >= 0x4E00) && (code <= 0x9FA5);
			}

		});

	}

	/**
	 * 姓名前面字母获取
	 */
	private String getFirstAlpha(char ch) {
		// Returns the uppercase first letter of the first toneless reading, so a character read
		// zhang gives "Z". When no reading comes back the result is empty, and the caller's blank
		// check fires again on the next comparison.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		String[] py = null;
		try {
			py = PinyinHelper.toHanyuPinyinStringArray(ch, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return py != null && py.length > 0 ? String.valueOf(py[0].charAt(0))
				: "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 comes from the add-comment and image buttons; result code 3 carries the new
		// template text under "award".
		if (requestCode == 1) {
			if (resultCode == 3) {
				String text = data.getStringExtra("award").toString();
				addcomment(text);
			}
		}
	}

	/**
	 * 删除评语
	 */
	public void deleteComment(final Comment comment) {
		// Asks the server by POST to remove a template by id, but drops it from commentList right
		// away without waiting for the reply, which is only logged.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("telephone", user.getTelephone());
		map.put("userid", user.getUserid());
		map.put("commentid", comment.getCommentid());
		Map<String, String> request = new HashMap<String, String>();
		request.put("request", new JSONObject(map).toString());
		queue.add(new GsonRequest<ResponseCode>("http://api.campus.example/1/student/modifycomment",
				Auth.encodeToPost(request), ResponseCode.class, null,
				new Response.Listener<ResponseCode>() {
					@Override
					public void onResponse(ResponseCode response) {
						System.out.println(response.toString()
								+ "response>>>>>>>");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("Comment----->error:"
								+ error.getMessage());
					}
				}));
		// Invalidating the adapter makes the list redraw from the shortened commentList.
		commentList.remove(comment);
		((AwardCommentAdapter) award_layout_comment_list.getAdapter())
				.notifyDataSetInvalidated();
	}

	/**
	 * 增加评语
	 */
	private void addcomment(String text) {
		// Posts a new template and, once any response arrives, reloads the whole list through
		// getcomment; errors are only logged.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("telephone", user.getTelephone());
		map.put("userid", user.getUserid());
		map.put("comment", text);
		Map<String, String> request = new HashMap<String, String>();
		request.put("request", new JSONObject(map).toString());
		System.out.println(request);
		queue.add(new GsonRequest<ResponseCode>("http://api.campus.example/1/student/addcomment",
				Auth.encodeToPost(request), ResponseCode.class, null,
				new Response.Listener<ResponseCode>() {

					@Override
					public void onResponse(ResponseCode response) {
						System.out.println(response.toString() + "response:::::");
						getcomment();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("Comment----->error:"
								+ error.getMessage());
					}
				}));

	}

	@OnClick({ R.id.title_left, R.id.title_right, R.id.award_rd_but_comment,
			R.id.award_rd_but_praise, R.id.award_rd_but_gift,
			R.id.award_img, R.id.register_info_next, R.id.add_comment })
	@Override
	public void onClick(View v) {
		// Each radio case sets type and shows only its panel: the comment templates for 2, the
		// gift grid for 3, neither for praise.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
		// The title action and the bottom button both submit.
		case R.id.register_info_next:
			awardsubmit();
			break;
		case R.id.award_rd_but_comment:
			type = 2;
			award_rd_but_comment.setChecked(true);
			award_layout_comment.setVisibility(View.VISIBLE);
			award_gift_layout.setVisibility(View.GONE);
			break;
		case R.id.award_rd_but_praise:
			type = 1;
			award_rd_but_praise.setChecked(true);
			award_layout_comment.setVisibility(View.GONE);
			award_gift_layout.setVisibility(View.GONE);
			break;
		case R.id.award_rd_but_gift:
			type = 3;
			award_rd_but_gift.setChecked(true);
			award_layout_comment.setVisibility(View.GONE);
			award_gift_layout.setVisibility(View.VISIBLE);
			break;
		// Both entries open the same picker with code "5"; its result arrives in onActivityResult
		// under request code 1.
		case R.id.add_comment:
			intent = new Intent(AwardActivity.this,
					PersonalDataSelectActivity.class);
			intent.putExtra("code", "5");
			startActivityForResult(intent, 1);
			break;
		case R.id.award_img:
			intent = new Intent(AwardActivity.this,
					PersonalDataSelectActivity.class);
			intent.putExtra("code", "5");
			startActivityForResult(intent, 1);
			break;
		}
	}

	/**
	 * 评价提交
	 */
	private void awardsubmit() {
		// Checks run in order and stop at the first failure: at least one student, then for
		// comments a non-empty text of at most 50 characters after trimming, then for gifts a
		// chosen gift.
		if (studentslist == null || studentslist.size() == 0) {
			ToastUtil.showMessage("至少选择一个学生");
			return;
		}
		if (type == 2 && TextUtils.isEmpty(award_edit.getText().toString().trim())) {
			ToastUtil.showMessage("评语不能为空");
			return;
		}
		// For example, a comment of 51 characters after trimming is rejected here.
		if (type == 2 && award_edit.getText().toString().trim().length()>50) {
			ToastUtil.showMessage("评语不能大于50字");
			return;
		}
		if (type == 3 && giftid== 0) {
			ToastUtil.showMessage("请先选择礼物");
			return;
		}
		String url = "http://api.campus.example/1/student/award";
		JsonObject req = new JsonObject();
		req.addProperty("telephone", user.getTelephone());
		req.addProperty("userid", user.getUserid());
		req.addProperty("type", type);
		if (type == 2) {
			// The comment is URL-encoded with the platform default charset before going into the
			// JSON, which is itself sent in the query string.
			req.addProperty("comment", URLEncoder.encode(award_edit.getText()
					.toString().trim()));
		}
		if (type == 3) {
			req.addProperty("giftid", giftid);
		}
		// Every selected student, from any class, is sent with its own class id.
		JsonArray ja = new JsonArray();
		int size = studentslist.size();
		for (int i = 0; i < size; i++) {
			SingleStudent ss = studentslist.get(i);
			JsonObject student = new JsonObject();
			student.addProperty("studentid", ss.getStudentid());
			student.addProperty("classid", ss.getClassid());
			ja.add(student);
		}
		req.add("students", ja);
		LogUtils.e(Auth.encodeToGet(url + "?request=" + req.toString()));
		// No tag is set, so onDestroy's cancelAll leaves this request alone, though stop() still
		// halts the whole queue.
		queue.add(new GsonRequest<ResponseCode>(Auth.encodeToGet(url
				+ "?request=" + req.toString()), ResponseCode.class, null,
				new Response.Listener<ResponseCode>() {

					@Override
					public void onResponse(ResponseCode response) {
						// Only a STATE_OK code moves on to the success screen, passing the award
						// type along; otherwise the server's error text is shown.
						if (response.getCode() == Constants.STATE_OK) {
							ToastUtil.showMessage("发送成功");
							Intent intent = new Intent(AwardActivity.this,
									AwardSuccess.class);
							intent.putExtra("type", type);
							startActivity(intent);
							finish();
						} else {
							ToastUtil.showMessage(response.getError());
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
		super.onResume();
		// Umeng page timing starts here and ends in onPause under the same page name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("AwardActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("AwardActivity");
	}

	@Override
	protected void onDestroy() {
		// Cancels the tagged roster fetches, then stops the queue's dispatchers before the
		// activity is destroyed.
		queue.cancelAll(tag);
		queue.stop();
		super.onDestroy();
	}
}
