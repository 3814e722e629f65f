/*
 * Lets the user edit a postal address and hands it back to the calling screen. onCreate loads the
 * logged-in user and requests the stored address, filling the four fields when the server answers
 * with the OK code; a failed request leaves them untouched. Tapping the title button validates the
 * fields and returns them through setResult. The back key returns a separate result code with no
 * data.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.beans.custom.Address;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import zp.lib.utils.ToastUtil;

// 邮寄地址
public class MailingAddressActivity extends Activity{
	
	@ViewInject(R.id.ib_title)
	private TextView title_but;
	@ViewInject(R.id.et_address_address)
	private TextView address_address;
	@ViewInject(R.id.et_address_name)
	private TextView address_name;
	@ViewInject(R.id.et_address_code)
	private TextView address_code;
	@ViewInject(R.id.et_address_phone)
	private TextView address_phone;
	private User user;
	private RequestQueue queue;
	private String activity_name="MalingAddressActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mailingaddress);
		ToastUtil.init(this);
		ViewUtils.inject(this);
		// user must be non-null here, because getAddress reads its id and phone straight away.
		user = UserDB.getInstance(this).getLoginUser();
		queue = Volley.newRequestQueue(this);
		getAddress(); 
	
	}
	private void getAddress() {
			JSONObject object = new JSONObject();
		try {
			object.put("userid", user.getUserid());
			object.put("telephone", user.getTelephone());
		} catch (JSONException e) {
			e.printStackTrace();
		}
			// The JSON query is appended to the URL, and the whole URL is signed by
			// Auth.encodeToGet before the GET is queued.
			String url="http://api.school-service.example/1/user/getpost?request="+object.toString();
			queue.add(new GsonRequest<Address>(Auth.encodeToGet(url), Address.class, null, 
					new Response.Listener<Address>() {

						@Override
						public void onResponse(Address response) {
							if (response.getCode()==Constants.STATE_OK) {
								address_phone.setText(response.getTel());
								address_code.setText(response.getPostcode());
								address_name.setText(response.getName());
								address_address.setText(response.getAddress());
							}
							
							
						}
					}, new Response.ErrorListener() {

						// Errors are ignored, so the fields keep whatever they already hold.
						@Override
						public void onErrorResponse(VolleyError error) {
							
							
						}
					}));
	}

	@OnClick({R.id.ib_title})
	public void onClick(View v) {
	Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ib_title:
			String address = address_address.getText().toString();
			String name = address_name.getText().toString();
			String code = address_code.getText().toString();
			String phone = address_phone.getText().toString();
			// Checks run in order: all four fields non-empty, name at least 2 characters, phone at
			// least 11 characters and accepted by isphone, then postcode at least 6 characters.
			// The first failure shows a toast and keeps the screen open.
			if (!TextUtils.isEmpty(address)&&!TextUtils.isEmpty(name)&&
					!TextUtils.isEmpty(code)&&!TextUtils.isEmpty(phone)) {
				if (name.length()<2) {
					ToastUtil.showMessage("名字不少于1个字");//名字
					break;
				}
				if(phone.length()>=11&&isphone(phone)){//电话	
					if (code.length()<6) {
						ToastUtil.showMessage("请输入正确的邮政编码");//邮编
						break;
					}
					intent.putExtra("address", address);
					intent.putExtra("name", name);
					intent.putExtra("code", code);
					intent.putExtra("phone", phone);
					// Result code 3 with the extras address, name, code and phone marks a
					// confirmed address; onBackPressed uses 10100 instead.
					setResult(3, intent);
					finish();
				}else{
					ToastUtil.showMessage("请输入正确的手机号");
					break;	
				}
			}else{
				ToastUtil.showMessage("请您认真完善信息！");
				break;
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Must match the whole string. For example "13812345678" passes as 13, a digit and then eight
	 * digits. The (1[0-9]) branch only fits 10 digits, so after the length check in onClick only
	 * 11-digit numbers starting 13, 15 (third digit not 4), 17 or 18 get through.
	 */
	public static boolean isphone(String mobiles) {
		Pattern p = Pattern.compile("^((1[0-9])|(17[0-9])|(13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(10100, intent);
		finish();
		super.onBackPressed();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		queue.stop();
	}
}
