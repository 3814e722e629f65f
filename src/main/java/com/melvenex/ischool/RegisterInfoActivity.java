/*
 * Collects the rest of the registration details for a phone number passed in by the screen that
 * opened this one, and sends them to the server. onCreate reads the "phone" and "order" extras. It
 * then hides either the name row (order 1) or the second-phone row (order 2) and tracks the chosen
 * identity in title through the radio group listener. Clicking next validates the input, builds a
 * JSON object, appends it to the request URL and queues a GsonRequest. A success code opens
 * RegisterSuccessActivity. Other codes and network errors only show a toast.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import zp.lib.utils.MD5Utils;
import zp.lib.utils.ToastUtil;

public class RegisterInfoActivity extends Activity {
	/**
	 * Created once in onCreate; every registration request from this screen is queued on it.
	 */
	RequestQueue queue;
	@ViewInject(R.id.title_left)
	private ImageButton title_left;
	@ViewInject(R.id.tv_register_info_phone)
	private TextView tv_register_info_phone;
	@ViewInject(R.id.register_info_radio)
	private RadioGroup group_title;// 身份选择
	@ViewInject(R.id.register_info_next)
	private Button register_info_next;// 下一步按钮
	@ViewInject(R.id.et_register_info_pwd)
	private EditText et_register_info_pwd;// 密码输入框
	private String password;// 密码
	
	@ViewInject(R.id.et_register_name)
	private EditText et_name;// 姓名输入框
	@ViewInject(R.id.et_register_info_twophone)
	private EditText et_register_info_twophone;// 第二电话输入框
	@ViewInject(R.id.register_name_line)
	private LinearLayout nameLine;
	@ViewInject(R.id.register_name_view)
	private LinearLayout nameView;
	@ViewInject(R.id.register_second_view)
	private LinearLayout secondView;
	@ViewInject(R.id.register_second_line)
	private LinearLayout secondLine;
	private String sencondtelephone;// 第二电话
	private String name;// 姓名
	
	private String telephone;// 电话
	private int title;// 身份：1父亲 2母亲 3其他
	private int order;// 注册类型：1不填姓名，2不填第二电话
	private int i;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_info);
		ISchoolApplication.addActivity(this);
		
		ViewUtils.inject(this);// 初始化
		ToastUtil.init(this);
		queue = Volley.newRequestQueue(this);

		// Used as the identity when the radio group never reports a change, so a form left
		// untouched sends 1.
		title = 1;// 默认父亲
		Intent intent = getIntent();
		telephone = intent.getStringExtra("phone");// 得到电话
		// A missing extra reads as 0. That falls to the else branch below, which shows the error
		// toast and finishes the screen.
		order = intent.getIntExtra("order", 0);// 得到次序
		if (order == 1) {// 隐藏姓名栏
			nameView.setVisibility(View.GONE);
			nameLine.setVisibility(View.GONE);
		} else if (order == 2) {// 隐藏第二电话栏
			secondView.setVisibility(View.GONE);
			secondLine.setVisibility(View.GONE);
		} else {
			ToastUtil.showMessage("数据错误");
			finish();
		}

		tv_register_info_phone.setText(telephone);// 显示电话
		/*
		 * 选择身份按钮监听
		 */
		group_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			// A checked id other than the three listed leaves title unchanged.
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 获取单选按钮的Id
				switch (checkedId) {
				case R.id.father:
					title = 1;
					break;
				case R.id.mother:
					title = 2;
					break;
				case R.id.other:
					title = 3;
					break;
				}
			}
		});

	}

	@OnClick({ R.id.title_left, R.id.register_info_next })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		case R.id.register_info_next:
			// The phone is re-read from the label set in onCreate, so it is the extra's value,
			// trimmed.
			telephone = tv_register_info_phone.getText().toString().trim();
			password = et_register_info_pwd.getText().toString().trim();// 得到密码
			sencondtelephone = et_register_info_twophone.getText().toString().trim();
			name = et_name.getText().toString().trim();
			// Checks run in this order and stop at the first failure: empty password, missing name
			// when order is 2, then length. For example, "12345" passes the empty check but is
			// rejected as shorter than 6 characters. Length is measured after trim, so surrounding
			// spaces don't count.
			if (TextUtils.isEmpty(password)) {
				ToastUtil.showMessage("密码不能为空！");
				break;
			} else if (order == 2 && TextUtils.isEmpty(name)) {
				ToastUtil.showMessage("姓名不能为空！");
				break;
			} else if (password.length() < 6) {// 判断密码位数,少于6位数密码无效
				ToastUtil.showMessage("密码不能小于6位！");
				break;
			} else {
				JsonObject json = new JsonObject();
				json.addProperty("telephone", telephone);
				// The JSON carries the MD5 digest of the trimmed password rather than the typed
				// text.
				json.addProperty("password", MD5Utils.MD5(password));
				json.addProperty("title", title);
				// Each order sends only the field that was shown. Order 1 adds the second phone,
				// which is an empty string if left blank, and order 2 adds the name.
				if (order == 1) {// 添加第二电话
					json.addProperty("sencondtelephone", sencondtelephone);
				}
				if (order == 2) {// 添加编码后的姓名
					String encodedName = "";
					try {
						// The name is URL-encoded as UTF-8 before it goes into the JSON; if
						// encoding throws, the empty default is sent instead.
						encodedName = URLEncoder.encode(name, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					json.addProperty("name", encodedName);
				}
				
				// The JSON text is appended unescaped as the request parameter, and the whole URL
				// then passes through Auth.encodeToGet before being queued.
				url = "https://api.school-app.example/1/user/register_ok?request="
						+ json.toString();
				queue.add(new GsonRequest<ResponseCode>(Auth.encodeToGet(url),
						ResponseCode.class, null,
						new Response.Listener<ResponseCode>() {

							@Override
							public void onResponse(ResponseCode response) {
								// Only Constants.STATE_OK counts as success; this screen stays on
								// the back stack under the success screen.
								if (response.getCode() == Constants.STATE_OK) {
									ToastUtil.showMessage("恭喜您注册成功！");
									Intent i = new Intent(
											RegisterInfoActivity.this,
											RegisterSuccessActivity.class);
									startActivity(i);
								} else {
									ToastUtil.showMessage("注册失败:"
											+ response.getError());
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// String.valueOf turns a null error message into the text "null"
								// instead of throwing.
								ToastUtil.showMessage(String.valueOf(error.getMessage()));
							}
						}));
			}

			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page to the Umeng analytics agent under the class's simple name; onPause
		// ends the same page.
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
