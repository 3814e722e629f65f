/*
 * Runs the first step of a password reset: the user asks for an SMS code for a phone number, then
 * submits the number and the code, and on success moves to NewPwdActivity carrying the phone. Both
 * requests use one Volley queue created in onCreate. Each request appends a JSON string to its URL
 * and passes the result through Auth.encodeToGet. A 60-second TimeCounts countdown starts only
 * after the code request succeeds, and it locks the request button while it runs. onDestroy
 * cancels the countdown and stops the queue.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import zp.lib.utils.ToastUtil;

/** 忘记密码 */
public class ForgetPwdActivity extends Activity {
	@ViewInject(R.id.title_left)
	private Button title_left;
	@ViewInject(R.id.et_forget_pwd_code)
	private EditText et_forget_pwd_code;
	@ViewInject(R.id.et_forget_pwd_phone)
	private EditText et_forget_pwd_phone;
	@ViewInject(R.id.ib_but_forget_pwd)
	private Button ib_but_forget_pwd;
	@ViewInject(R.id.ib_forget_pwd_obtain)
	private Button ib_forget_pwd_obtain;
	@ViewInject(R.id.tv_forget_pwd_time)
	private TextView tv_forget_pwd_time;
	@ViewInject(R.id.tv_forget_pwd_time_text)
	private TextView tv_forget_pwd_time_text;
	RequestQueue queue;
	private int i;
	private TimeCounts time;
	private String verification_code;
	/**
	 * 使用URL
	 */
	private String url;
	
	/**
	 * Both time() and submit() write this field, and the submit success callback reads it when it
	 * fires, so the extra carries the value stored by whichever of those calls ran last.
	 */
	private String phone;
	
	private String activity_name = "ForgetPwdActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		ISchoolApplication.addActivity(this);
		ViewUtils.inject(this);
		
		queue=Volley.newRequestQueue(this);
		ToastUtil.init(this);
		//初始化时间
		time =new TimeCounts(60*1000, 1000);
		initData();
	}
	/** 数据初始化*/
	private void initData() {
		// Fills the phone field from the private "telephone" preferences file; if the key is
		// missing, the empty default leaves the field blank.
		SharedPreferences preference = getSharedPreferences("telephone", MODE_PRIVATE);
		String telephone = preference.getString("telephone", "");
		et_forget_pwd_phone.setText(telephone);
		// Puts the cursor after the filled-in number so typing continues at its end.
		et_forget_pwd_phone.setSelection(et_forget_pwd_phone.getText().toString().length());
	}
	@OnClick({R.id.title_left,R.id.ib_forget_pwd_obtain,R.id.ib_but_forget_pwd})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.ib_forget_pwd_obtain://获取验证码
			time();
			break;
		case R.id.ib_but_forget_pwd://提交
			submit();
			break;
		default:
			break;
		}
	}
	/**
	 * 点击button执行方法
	 */
	private void submit() {
		// The checks run in order: emptiness, then exact lengths (an 11-character phone and a
		// 6-character code), then MailingAddressActivity.isphone; if any check fails, a toast is
		// shown and nothing is sent.
		phone = et_forget_pwd_phone.getText().toString()
				.trim();
		verification_code = et_forget_pwd_code.getText().toString().trim();
		if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(verification_code)){
			ToastUtil.showMessage("手机号或验证码不能为空");
			return;
		}
		if(phone.length()!=11 || verification_code.length()!=6){
			ToastUtil.showMessage("请输入正确的手机号或者验证码！");
			return;
		}
		if(MailingAddressActivity.isphone(phone)==false){
			ToastUtil.showMessage("请输入正确的手机号或者验证码！");
			return;
		}
		
		JsonObject json=new JsonObject();
		// The telephone and code go out as one JSON object appended after request=, and the whole
		// URL is then passed through Auth.encodeToGet.
		url="https://api.campus-service.example/1/user/verification?request=";
		json.addProperty("telephone",phone);
		json.addProperty("verification_code",verification_code);
		
		queue.add(new GsonRequest<ResponseCode>(
				Auth.encodeToGet(url + json.toString()), ResponseCode.class, null,
				new Response.Listener<ResponseCode>() {
					@Override
					public void onResponse(ResponseCode response) {
						// Only STATE_OK continues to NewPwdActivity; any other code shows the
						// server's error text and leaves the user here to retry.
						if (response.getCode()==Constants.STATE_OK) {
							
							Intent intent = new Intent(ForgetPwdActivity.this,NewPwdActivity.class);
				    	    intent.putExtra("phone",phone);
				    	    startActivity(intent);
							
						} else {
							ToastUtil.showMessage(response.getError());
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						ToastUtil.showMessage("网络错误");
					}
				}));
    }
    
	/**
	 * 发送验证码，成功后开始倒计时
	 */
	private void time() {
		 // These are the same phone checks as in submit, without the code; the countdown is not
		 // started here, so a rejected or failed request leaves the button enabled.
		 phone = et_forget_pwd_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showMessage("手机号不能为空哦~");
			return;
		}
		if(phone.length()!=11){
			ToastUtil.showMessage("请输入正确的手机号~");
			return;
		}
		if(MailingAddressActivity.isphone(phone)==false){
			ToastUtil.showMessage("请输入正确的手机号！");
			return;
		}
		JsonObject map = new JsonObject();
		map.addProperty("telephone", phone);
		url = "http://api.campus-service.example/1/user/send_smscode?request=";
		queue.add(new GsonRequest<ResponseCode>(
				Auth.encodeToGet(url + map.toString()), ResponseCode.class, null,
				new Response.Listener<ResponseCode>() {

					@Override
					public void onResponse(ResponseCode result) {
						if (result.getCode() == Constants.STATE_OK) {
							// Starting the timer only on success keeps the obtain button usable
							// when sending fails.
							time.start();
						} else {
							ToastUtil.showMessage(result.getError());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						// 超时等错误没有消息文本
						if (e.getMessage() == null) {
							ToastUtil.showMessage("网络错误");
							return;
						}
						ToastUtil.showMessage(e.getMessage());
					}
				}));
	}
	/** 时间类 */
	class TimeCounts extends CountDownTimer {
		/**
		 * Created in onCreate with 60000 ms in total and a tick every 1000 ms, and started only
		 * from the send-code success callback.
		 */
		public TimeCounts(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables the button once the 60 seconds run out, so a new code can be requested.
			ib_forget_pwd_obtain.setEnabled(true);
			ib_forget_pwd_obtain.setText("获取验证码");
			tv_forget_pwd_time.setText("请重新获取验证码");
			tv_forget_pwd_time_text.setText("");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disables the button again on every tick; the seconds shown use integer division, so
			// 59400 ms left shows 59.
			ib_forget_pwd_obtain.setEnabled(false);
			ib_forget_pwd_obtain.setText("验证码已发送");
			tv_forget_pwd_time.setText(millisUntilFinished / 1000 + "");
			tv_forget_pwd_time_text.setText("秒后重发");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, so the analytics page span for activity_name covers exactly the
		// time the screen is resumed.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(activity_name);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(activity_name);
	}
	@Override
	protected void onDestroy() {
		// Cancelling first keeps ticks from updating views of a destroyed activity; stopping the
		// queue halts its dispatch threads.
		time.cancel();
		queue.stop();
		super.onDestroy();
	}
}
