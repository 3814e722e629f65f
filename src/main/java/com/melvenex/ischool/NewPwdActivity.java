/*
 * Lets a user set a new password for the phone number passed in the launching intent, then opens a
 * success screen once the server accepts it. onCreate injects the annotated views, creates a
 * Volley queue and reads the phone extra. The submit button runs submit(), which validates the two
 * fields locally and only then queues a GET request whose query carries the phone and an MD5 hash
 * of the new password. The response listener either starts the success screen or toasts the
 * server's error text.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.ResponseCode;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import zp.lib.utils.MD5Utils;
import zp.lib.utils.ToastUtil;

public class NewPwdActivity extends Activity {

	@ViewInject(R.id.title_left)
	private Button title_left;
	@ViewInject(R.id.et_new_pwd)
	private EditText et_new_pwd;
	@ViewInject(R.id.et_confirmation_pwd)
	private EditText et_confirmation_pwd;
	@ViewInject(R.id.ib_but_new_pwd)
	private Button ib_but_new_pwd;
	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	private String activity_name = "NewPwdActivity";
	private String confirmation_pwd;// 确认密码
	private String new_pwd;// 新密码
	private String phone;
	RequestQueue queue;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_pwd);
		ISchoolApplication.addActivity(this);
		ViewUtils.inject(this);
		queue = Volley.newRequestQueue(this);
		ToastUtil.init(this);
		// Read once here and reused by every submit; getStringExtra gives null when the launching
		// intent carries no phone extra.
		phone = getIntent().getStringExtra("phone");

	}

	@OnClick({ R.id.title_left, R.id.ib_but_new_pwd })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			this.finish();
			break;
		case R.id.ib_but_new_pwd:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		confirmation_pwd = et_confirmation_pwd.getText().toString();
		new_pwd = et_new_pwd.getText().toString();
		// Checks run in order: length first, then match. For example, "abc" typed twice shows only
		// the length message, and nothing is sent.
		if (new_pwd.length()<6) {
			ToastUtil.showMessage("密码不能少于6位！");

		} else if (!new_pwd.equals(confirmation_pwd)) {
			ToastUtil.showMessage("两次输入的密码不相同");
		} else {
			url = "https://api.campus.example/1/user/modifypwd?request=";
			JsonObject json = new JsonObject();
			json.addProperty("telephone", phone);
			// Only the MD5 digest of the password goes into the request, never the typed text.
			json.addProperty("newpass", MD5Utils.MD5(new_pwd));
			json.addProperty("userid", "");
			// The JSON object is appended to the query after request=, and the whole URL goes
			// through Auth.encodeToGet before queuing; Volley delivers both callbacks on the main
			// thread.
			queue.add(new GsonRequest<ResponseCode>(Auth.encodeToGet(url
					+ json.toString()), ResponseCode.class,
					null, new Response.Listener<ResponseCode>() {
						@Override
						public void onResponse(ResponseCode response) {
							// Success only starts the next screen; this activity is not finished
							// and stays on the back stack.
							if (response.getCode()==Constants.STATE_OK) {
								NewPwdActivity.this.startActivity(new Intent(
										NewPwdActivity.this,
										BackSuccessActivity.class));
							} else {
								ToastUtil.showMessage(response.getError());
							}

						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Network failures show the Volley error's own message text.
							ToastUtil.showMessage(error.getMessage());
						}
					}));
		}

	}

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
