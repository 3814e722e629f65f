/*
 * Shows one text field for editing a single personal-data item and returns the entered text to the
 * caller through setResult. The "code" intent extra picks the mode: address, email and comment
 * each set a prompt, address and email also prefill the field, and delivery hides the input row.
 * onCreate binds views, requests the soft keyboard, then applies the mode. onClick checks the text
 * and finishes with a result code for that mode, and both back paths finish with 10100 and no
 * data.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zp.lib.utils.ToastUtil;

public class PersonalDataSelectActivity extends Activity implements
		View.OnClickListener {

	private LinearLayout layout_personal_data_receipt;
	private RelativeLayout layout_personal_data_tv;
	private TextView ib_personal_data_select_complete,
			tv_personal_data_select_prompt;
	private ImageButton title_left;
	private EditText et_personal_data_select_data;
	/**
	 * code holds the launching mode string; address and email keep the prefill values read from
	 * the intent.
	 */
	private String code, address, email;
	/**
	 * Mode strings compared with the "code" extra; a code matching none of them leaves the
	 * layout's default prompt and title.
	 */
	private final String CODE_DELIVERY = "1", CODE_ADDRESS = "2",
			CODE_EMAIL = "3", CODE_AWARD = "5";
	private TextView title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_personal_data_select);

		ToastUtil.init(this);

		findViewById();
		
		// The launching intent must carry "code": both code() and onClick call equals on it
		// directly.
		code = getIntent().getStringExtra("code");

		code(code);
		System.out.println(code);
	}

	/**
	 * Tests every mode in turn rather than stopping at a match; since the four strings differ, at
	 * most one branch runs. For "2", the "address" extra goes into the field and the prompt row is
	 * shown.
	 */
	private void code(String code) {

		// 判断 code 为 2为填写地址 ，为3时为填写email , 为1时隐藏输入区 ，为5时为填写评语
		if (code.equals(CODE_ADDRESS)) {
			tv_personal_data_select_prompt.setText("请输入您的家庭住址");
			address = getIntent().getStringExtra("address");
			et_personal_data_select_data.setText(address);
			layout_personal_data_tv.setVisibility(View.VISIBLE);
		}
		if (code.equals(CODE_EMAIL)) {
			tv_personal_data_select_prompt.setText("请输入您的Email");
			email = getIntent().getStringExtra("email");
			et_personal_data_select_data.setText(email);
			layout_personal_data_tv.setVisibility(View.VISIBLE);

		}
		
		if (code.equals(CODE_AWARD)) {
			tv_personal_data_select_prompt.setText("请输入您要添加的评语");
			layout_personal_data_tv.setVisibility(View.VISIBLE);
			title_text.setText("添加评语");
		}
		if (code.equals(CODE_DELIVERY)) {
			layout_personal_data_tv.setVisibility(View.GONE);
		}

	}

	/**
	 * Besides binding views, wires the back button, the submit click and the keyboard request, so
	 * it must run after setContentView and before code().
	 */
	private void findViewById() {
		layout_personal_data_tv = (RelativeLayout) findViewById(R.id.layout_personal_data_tv);
		tv_personal_data_select_prompt = (TextView) findViewById(R.id.tv_personal_data_select_prompt);

		ib_personal_data_select_complete = (TextView) findViewById(R.id.ib_personal_data_select_complete);

		et_personal_data_select_data = (EditText) findViewById(R.id.et_personal_data_select_data);
		title_left = (ImageButton) findViewById(R.id.title_left);
		title_text = (TextView) findViewById(R.id.title_text);
		// This first request may come before the field is attached to a window; the posted
		// Runnable below asks again after the view is laid out.
		openSoftBroad(et_personal_data_select_data);
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override // 返回键
			public void onClick(View v) {

				Intent intent = new Intent();
				// 10100 tells the caller nothing was entered; the empty Intent carries no extras.
				setResult(10100, intent);
				finish();
			}
		});

		et_personal_data_select_data.post(new Runnable() {

			@Override
			public void run() {
				// Routed through the handler as message 111, so the keyboard call runs on the main
				// thread after layout.
				handler.obtainMessage(111).sendToTarget();
			}
		});
		ib_personal_data_select_complete.setOnClickListener(this);
	}

	/**
	 * Created along with the activity instance, so it already exists when findViewById posts to
	 * it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 111:
				openSoftBroad(et_personal_data_select_data);

				break;
			}
		}
	};

	private void openSoftBroad(View view) {
		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT lets the input method ignore the request if it chooses.
		inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ib_personal_data_select_complete:
			String select_data = et_personal_data_select_data.getText()
					.toString();

			// Empty text stops every mode here, delivery included.
			if (TextUtils.isEmpty(select_data)) {
				ToastUtil.showMessage("内容不能为空哦~");
			} else {
				// 判断是哪个内容的填写
				if (code.equals(CODE_DELIVERY)) {
				}
				
				// Result codes per mode: address returns 1 with "familyaddress", award 3 with
				// "award", email 2 with "email"; delivery sets no result and the screen stays
				// open.
				if (code.equals(CODE_ADDRESS)) {
					intent.putExtra("familyaddress",
							et_personal_data_select_data.getText().toString());
					setResult(1, intent);
					finish();
				}// 家庭住址
				 if(code.equals(CODE_AWARD)){
					 intent.putExtra("award", et_personal_data_select_data.getText().toString());

					 setResult(3, intent);
						finish();
				 }
				// An email that fails isEmail leaves the activity open with a toast.
				if (code.equals(CODE_EMAIL)) {

					// 邮箱合法性的判断验证
					if (isEmail(et_personal_data_select_data.getText()
							.toString()) == true) {
						intent.putExtra("email", et_personal_data_select_data
								.getText().toString());
						setResult(2, intent);
						finish();

					} else {
						ToastUtil.showMessage("请输入正确的邮箱！");
					}

				}// 填写邮箱
			}// 内容不为空

			break;
		}
	}

	// 常用邮箱验证
	public boolean isEmail(String email) {

		// 电子邮件

		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	@Override
	public void onBackPressed() {
		// Same 10100 result as the title back button.
		Intent intent = new Intent();
		setResult(10100, intent);
		finish();
		super.onBackPressed();
	};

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

}
