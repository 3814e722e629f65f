/*
 * Signs a user in by phone number and password, then routes them by role. onCreate wires the
 * injected views and restores the last phone number and role from the "telephone" preferences. The
 * login click saves both again, sends the hashed password with device details, and on success
 * stores the returned user in UserDB before loginSuccess decides where to go. Teachers get their
 * profile and first page of notices refreshed. Parents pick one linked student when there are
 * several. The role field follows the radio group and is handed to ISchoolApplication, so
 * MainActivity builds the matching tabs.
 */
package com.melvenex.ischool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.melvenex.ischool.ForgetPwdActivity;
import com.melvenex.ischool.R;
import com.melvenex.ischool.RegisterActivity;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.DetailInfo;
import com.melvenex.ischool.beans.Groups;
import com.melvenex.ischool.beans.NoticeDao;
import com.melvenex.ischool.beans.NoticeResponse;
import com.melvenex.ischool.beans.Student;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.db.UserDetailDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.utils.PreferencesUtil;
import com.melvenex.ischool.utils.SystemUtils;
import com.melvenex.ischool.view.ShowLoading;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zp.lib.utils.MD5Utils;
import zp.lib.utils.ToastUtil;

public class LoginActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Fields marked with ViewInject are filled by ViewUtils.inject in onCreate and stay null until
	 * that call.
	 */
	@ViewInject(R.id.ib_login)
	private Button ib_login;
	@ViewInject(R.id.et_login_user)
	private EditText et_user;
	@ViewInject(R.id.et_login_passwd)
	private EditText et_passwd;
	@ViewInject(R.id.tv_forget)
	private TextView tv_forget;
	@ViewInject(R.id.login_role)
	private RadioGroup radio;

	RequestQueue queue;
	/**
	 * Student names for the selection dialog, in the same order as the user's student list.
	 */
	String[] stus;
	/**
	 * Starts as teacher and is changed only by onCheckedChanged, so after getTel checks a button
	 * it mirrors the selected radio button.
	 */
	private int role = ISchoolApplication.ROLE_TEACHER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ISchoolApplication.addActivity(this);
		ViewUtils.inject(this);
		queue = Volley.newRequestQueue(this);
		ToastUtil.init(this);
		// The listener is attached before getTel checks a radio button, so the restored choice
		// also updates role.
		radio.setOnCheckedChangeListener(this);
		getTel();

	}

	/**
	 * Fetches the logged-in user's detail record in the background and caches it in UserDetailDB;
	 * errors are ignored, so navigation never waits on it. UserDB must already hold the login
	 * user, which the login handler stores before any caller runs.
	 */
	private void refreshMyInfo() {
		JsonObject req = new JsonObject();
		req.addProperty("telephone", UserDB.getInstance(this).getLoginUser()
				.getTelephone());
		req.addProperty("userid", UserDB.getInstance(this).getLoginUser()
				.getUserid());
		String url = "http://api.school.example/1/user/getinfo" + "?request=" + req.toString();
		queue.add(new GsonRequest<DetailInfo>(Auth.encodeToGet(url),
				DetailInfo.class, null, new Response.Listener<DetailInfo>() {

					@Override
					public void onResponse(DetailInfo response) {
						UserDetailDB.getInstance(getApplicationContext())
								.insert(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}));
	}

	/**
	 * Asks for the first 20 notices (offset 0) for every group the user belongs to and, on
	 * success, replaces the whole local notice table with them.
	 */
	private void newNotice() {
		JSONObject json = new JSONObject();
		User user = UserDB.getInstance(this).getLoginUser();
		try {
			json.put("telephone", user.getTelephone());
			json.put("msg_begin", 0);
			json.put("msg_length", 20);
			json.put("msg_starttime", null);
			json.put("msg_endtime", null);
			json.put("userid", user.getId());
			json.put("schoolid", user.getSchoolid());
			List<Groups> groups = user.getGroups();
			int size = groups.size();
			JSONArray ja = new JSONArray();
			// Each group contributes only its id, so two groups give a "groups" array of two
			// objects each holding one "groupid".
			for (int i = 0; i < size; i++) {
				JSONObject group = new JSONObject();
				group.put("groupid", groups.get(i).getGroupid());
				ja.put(group);
			}
			json.put("groups", ja);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("request", json.toString());
		String request = "?request=" + json.toString();
		// Only logs a GET form of the URL; the request itself sends the same JSON as a POST
		// parameter encoded by Auth.encodeToPost.
		LogUtils.e("Request:"+Auth.encodeToGet("http://api.school.example/1/info/noticebyteacher"+request));
		queue.add(new GsonRequest<NoticeResponse>(
				"http://api.school.example/1/info/noticebyteacher", Auth.encodeToPost(params),
				NoticeResponse.class, null,
				new Response.Listener<NoticeResponse>() {

					@Override
					public void onResponse(NoticeResponse response) {
						if (response.getCode() == Constants.STATE_OK) {
							NoticeDao dao = ISchoolApplication
									.getDaoSession(getApplicationContext())
									.getNoticeDao();
							// Clearing before the batch insert leaves the local table holding
							// exactly the latest page rather than an accumulation.
							dao.deleteAll();
							dao.insertInTx(response.getInfos());
						} else if (response.getCode() == 2003) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showMessage(R.string.sam_list_head_error);
					}
				}));

	}

	/**
	 * Lets a parent with several linked students choose which one the session is about.
	 */
	private void selectDialog() {
		List<Student> students = UserDB.getInstance(this).getLoginUser()
				.getStudent();
		stus = new String[students.size()];
		int size = stus.length;
		for (int i = 0; i < size; i++) {
			stus[i] = students.get(i).getStudentname();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(stus, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The clicked index maps to the same position in getStudent(), because stus was
				// built in that order.
				refreshMyInfo();
				Student stu = UserDB.getInstance(LoginActivity.this)
						.getLoginUser().getStudent().get(item);
				PreferencesUtil util = PreferencesUtil
						.getInstance(LoginActivity.this);
				// Student id, name and role are committed together before MainActivity starts, so
				// it reads a complete selection.
				util.setLongByKey(PreferencesUtil.STUDENT_ID, stu.getStudentid());
				util.setStringByKey(PreferencesUtil.STUDENT_NAME, stu.getStudentname());
				util.setIntByKey(ISchoolApplication.ROLE, role);
				util.commit();
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Writes role to PreferencesUtil and commits immediately.
	 */
	private void setCurrentRole() {
		PreferencesUtil util = PreferencesUtil.getInstance(this);
		util.setIntByKey(ISchoolApplication.ROLE, role);
		util.commit();
	}

	private void loginSuccess() {
		// Set first because MainActivity.onCreate reads ISchoolApplication.getRole to pick its
		// tabs and finishes on any other value.
		ISchoolApplication.setRole(role);
		User user = UserDB.getInstance(this).getLoginUser();
		if (ISchoolApplication.getRole() == ISchoolApplication.ROLE_PARENT) {
			List<Student> stus = user.getStudent();
			// A parent account with no students cannot open a session, so the stored user is wiped
			// and this screen stays.
			if (stus == null || stus.size() == 0) {
				ToastUtil.showMessage("账号下无关联学生");
				UserDB.getInstance(this).deleteAll();
			} else if (stus.size() == 1) {
				refreshMyInfo();
				setCurrentRole();
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
			} else {
				// With two or more students, the dialog's click handler does the refresh, role
				// save and navigation instead.
				selectDialog();
			}
		} else if (ISchoolApplication.getRole() == ISchoolApplication.ROLE_TEACHER) {
			setCurrentRole();
			refreshMyInfo();
			newNotice();
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			finish();
		} else {
			ToastUtil.showMessage("登录角色错误。");
			UserDB.getInstance(this).deleteAll();
		}

	}

	/**
	 * Saves the typed phone and whether the parent button is checked, so getTel can restore both
	 * on the next launch.
	 */
	private void setTel(String telephone) {
		SharedPreferences preference = getSharedPreferences("telephone",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("telephone", telephone);
		if (radio.getCheckedRadioButtonId() == R.id.login_parent) {
			editor.putBoolean("isparent", true);
		} else {
			editor.putBoolean("isparent", false);
		}
		editor.commit();
	}

	private void getTel() {
		SharedPreferences preference = getSharedPreferences("telephone",
				Context.MODE_PRIVATE);
		et_user.setText(preference.getString("telephone", ""));
		// Places the cursor after the restored number.
		et_user.setSelection(et_user.getText().toString().length());
		Boolean isparent = preference.getBoolean("isparent", false);
		if (isparent) {
			radio.check(R.id.login_parent);
		} else {
			radio.check(R.id.login_teacher);
		}
	}

	@OnClick({ R.id.ib_login, R.id.tv_forget, R.id.ib_register })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_login:
			// Both fields must be non-empty; otherwise only a toast shows and no request is sent.
			if (TextUtils.isEmpty(et_user.getText().toString())
					|| TextUtils.isEmpty(et_passwd.getText().toString())) {
				ToastUtil.showMessage("用户或密码不能为空");
			} else {
				// Saved before the request, so the number and role are remembered even when login
				// fails.
				setTel(et_user.getText().toString());
				String url = "https://api.school.example/1/user/login" + "?request=";
				JSONObject json = new JSONObject();
				try {
					json.put("telephone", et_user.getText().toString());
					// The password is sent as its MD5 hash from MD5Utils, not as typed.
					json.put("pwd", MD5Utils.string2MD5(et_passwd.getText()
							.toString()));
					json.put("usertype", role);
					json.put("deviceid", SystemUtils.getUniqueID(this));
					json.put("devicename", SystemUtils.getModel());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String requestjson = json.toString();
				// Not cancelable; both the success and error listeners dismiss it, so every
				// outcome closes it.
				ShowLoading.show(this, "登录中", false);
				// The JSON is URL-encoded before being appended, then the full URL passes through
				// Auth.encodeToGet.
				queue.add(new GsonRequest<User>(Auth.encodeToGet(url
						+ URLEncoder.encode(requestjson)), User.class, null,
						new Response.Listener<User>() {

							@Override
							public void onResponse(User response) {
								// Only STATE_OK counts as success; the user is stored before
								// loginSuccess because that method reads it back from UserDB.
								if (response.getCode() == Constants.STATE_OK) {
									UserDB.getInstance(LoginActivity.this)
											.addUser(response);
									loginSuccess();
								} else {
									ToastUtil.showMessage("登录失败:"
											+ response.getError());
								}
								ShowLoading.dismiss();
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								LogUtils.e("登录失败:" + error.toString());
								ToastUtil.showMessage("登录失败:"
										+ error.toString());
								ShowLoading.dismiss();
							}
						}));
			}
			break;
		case R.id.ib_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			// Hands the typed phone to registration under the "tel" extra.
			intent.putExtra("tel", et_user.getText().toString());
			startActivity(intent);
			break;
		case R.id.tv_forget:
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;
		}

	}

	/**
	 * 登录角色选择监听
	 */

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids other than these two leave role unchanged.
		switch (checkedId) {
		case R.id.login_teacher:
			role = ISchoolApplication.ROLE_TEACHER;
			break;
		case R.id.login_parent:
			role = ISchoolApplication.ROLE_PARENT;
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session and a page named by the class's simple name; onPause ends
		// both.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
}
