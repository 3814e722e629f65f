/*
 * Changes the logged-in user's password. The right title button runs modify, which validates the
 * three fields, hashes the old and new passwords with MD5 and sends them as a signed GET through
 * the queue inherited from SchoolActivity. A success code shows a toast and closes the screen. Any
 * other code shows the server's error text, and a network failure shows a generic failure toast.
 */
package com.melvenex.ischool;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.melvenex.ischool.beans.ResponseCode;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.view.SchoolActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import zp.lib.utils.MD5Utils;
import zp.lib.utils.ToastUtil;

/**
 * 修改密码页面
 */
public class ModifyPwdActivity extends SchoolActivity {

	@ViewInject(R.id.oldpwd)
	private EditText oldpwd;
	@ViewInject(R.id.newpwd)
	private EditText newpwd;
	@ViewInject(R.id.againpwd)
	private EditText againpwd;
	private String activity_name="ModifyActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		ViewUtils.inject(this);
	}
	@OnClick({ R.id.title_left, R.id.title_right })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			modify();
			break;
		}
	}

	/**
	 * Checks stop at the first failure: empty old password, new password shorter than 6
	 * characters, then a mismatch with the confirmation. For example, "abc12" fails the length
	 * check before the two entries are compared.
	 */
	private void modify(){
		String old = oldpwd.getText().toString();
		String newp = newpwd.getText().toString();
		String againp = againpwd.getText().toString();
		if(TextUtils.isEmpty(old)){
			showTip("旧密码不能为空");
		}else if(newp == null || newp.length() < 6){
			showTip("密码不能小于6位");
		}else if(!newp.equals(againp)){
			showTip("两次输入的密码不一致");
		}else{
			User user = UserDB.getInstance(this).getLoginUser();
			// A missing login user stops here, before any request is built.
			if(user == null){
				showTip("用户信息有误，请重新登陆");
			}else{
				String url = "https://api.school-service.example/1/user/alertpwd?request=";
				JsonObject req = new JsonObject();
				req.addProperty("userid", user.getUserid());
				req.addProperty("telephone", user.getTelephone());
				// The query carries MD5 digests of the two passwords rather than the typed text.
				req.addProperty("oldpass", MD5Utils.MD5(old));
				req.addProperty("newpass", MD5Utils.MD5(newp));
				// The JSON is appended to the URL, and the full string is signed by
				// Auth.encodeToGet.
				url = Auth.encodeToGet(url + req.toString());
				queue.add(new GsonRequest<ResponseCode>(url, ResponseCode.class, null, new Response.Listener<ResponseCode>() {

					@Override
					public void onResponse(ResponseCode response) {
						if(response.getCode() == Constants.STATE_OK){
							showTip("密码修改成功");
							finish();
						}else{
							// Non-OK codes show the error text the server returned and keep the
							// screen open for another try.
							showTip(response.getError());
						}
					}
				},new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showTip("密码修改失败");
					}
				}));
			}
		}
	}
	private void showTip(String tip){
		ToastUtil.showMessage(tip);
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
