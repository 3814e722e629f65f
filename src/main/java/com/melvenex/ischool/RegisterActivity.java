/*
 * Collects a phone number and student id, checks them locally and sends them to the register
 * endpoint. A successful reply with a non-zero order number opens VerifyCodeActivity carrying the
 * phone and that order. Registration goes ahead only when the agreement box is checked, and the
 * agreement link opens HelpActivity with the terms page. On creation the activity adds itself to
 * ISchoolApplication, and the Volley queue it builds is stopped in onDestroy.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.custom.RegisterOrder;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import zp.lib.utils.ToastUtil;

public class RegisterActivity extends Activity {
	@ViewInject(R.id.title_left)
	private ImageButton title_left;
	@ViewInject(R.id.et_register_user)
	private EditText et_user;
	@ViewInject(R.id.et_register_student_id)
	private EditText et_student_id;
	@ViewInject(R.id.checkBox1)
	private CheckBox cb;
	@ViewInject(R.id.ib_register)
	private Button ib_register;
	/**
	 * Trimmed input values, captured when the register button is pressed.
	 */
	private String phone, studentId;

	int i;

	RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Adds this screen to the application's activity list.
		ISchoolApplication.addActivity(this);
		// Must follow setContentView so the injected ids resolve.
		ViewUtils.inject(this);
		queue = Volley.newRequestQueue(this);
		ToastUtil.init(this);

		// A caller may pass "tel" to prefill the phone field; an empty or absent value leaves the
		// field blank.
		String tel = getIntent().getStringExtra("tel");
		if (!TextUtils.isEmpty(tel)) {
			et_user.setText(tel);
		}

	}

	/**
	 * xUtils binds these three ids to this method; the register action is R.id.ib_register_agree.
	 */
	@OnClick({ R.id.title_left, R.id.agreement, R.id.ib_register_agree })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.agreement:

			String url = "http://www.campus-app.example/resource/agreement";
			Intent intent = new Intent(this, HelpActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("title_nema", "i校园服务协议");
			// "key" is sent as the string "2", next to the url and title extras.
			bundle.putString("key", 2+"");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.ib_register_agree:
			// No other check runs until the box is checked.
			if (!cb.isChecked()) {
				ToastUtil.showMessage("请同意i校园服务协议");
			} else {
				phone = et_user.getText().toString().trim();
				studentId = et_student_id.getText().toString().trim();

				if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(studentId)) {
					// After trimming, the phone must be exactly 11 characters and the student id
					// at least 4; for example, "1234" passes the id check and "123" gets the
					// combined toast.
					if (phone.length() == 11 && studentId.length() >= 4) {
						// The phone must then pass MailingAddressActivity.isphone, or a
						// phone-specific toast is shown.
						if (MailingAddressActivity.isphone(phone)) {

							String registerUrl = "http://api.campus-app.example/1/user/register";
							JsonObject map = new JsonObject();
							map.addProperty("telephone", phone);
							map.addProperty("studentid", studentId);
							// Logs the request URL before it goes through Auth.encodeToGet.
							LogUtils.e(registerUrl + "?request=" + map.toString());

							queue.add(new GsonRequest<RegisterOrder>(Auth
									.encodeToGet(registerUrl + "?request="
											+ map.toString()),
									RegisterOrder.class, null,
									new Response.Listener<RegisterOrder>() {

										@Override
										public void onResponse(
												RegisterOrder response) {
											if (response.getCode() == Constants.STATE_OK) {
												// An order of 0 is treated as bad data even when the
												// code is OK.
												if (response.getOrder() == 0) {
													ToastUtil.showMessage("数据有误");
												} else {
													Intent intent = new Intent(
															RegisterActivity.this,
															VerifyCodeActivity.class);
													// The phone is read again from the field, so it
													// reflects the field's text when the response
													// arrives rather than the value captured at submit.
													intent.putExtra(
															"phone",
															et_user.getText()
																	.toString()
																	.trim());
													intent.putExtra("order",
															response.getOrder());
													startActivity(intent);
												}
											} else {
												ToastUtil.showMessage(response
														.getError());
											}
										}
									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(
												VolleyError error) {
											// Network or parse failures show the VolleyError text.
											ToastUtil.showMessage("注册失败:"
													+ error.toString());

										}
									}));

						} else {
							ToastUtil.showMessage("请输入正确的手机号");
						}
					} else {
						ToastUtil.showMessage("请输入正确的手机号或学号");
					}
				} else {
					ToastUtil.showMessage("手机号或学号不能为空");
				}
			}
			break;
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
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and stops dispatching queued requests.
		queue.stop();
	}
}
