/*
 * Offers three ways out after sending. One button just closes the screen, another opens
 * SAMListActivity to send again, and the title back button opens MessageSendActivity. Those last
 * two also finish this screen, so it does not stay on the back stack.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvenex.ischool.activity.MessageSendActivity;
import com.melvenex.ischool.activity.SAMListActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/*
 发送后
 */
public class MessageSendSuccessActivity extends Activity{
	@ViewInject(R.id.ib_message_send_success_text)
	private TextView ib_message_send_success_text;
	@ViewInject(R.id.title_left)
	private ImageButton title_left;
	/**
	 * Page name reported to analytics in onResume and onPause.
	 */
	private String activity_name="MessageSendSuccessctivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_send_success);
		ViewUtils.inject(this);
	}
	@OnClick({R.id.ib_message_send_success_go,R.id.ib_message_send_success_but,R.id.title_left})
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes this screen without starting another.
		case R.id.ib_message_send_success_go:
			finish();
			break;
		case R.id.ib_message_send_success_but:
			//继续发送的界面
			startActivity(new Intent(MessageSendSuccessActivity.this,
					SAMListActivity.class));
			finish();
			break;
		case R.id.title_left:
			//回到第一个页面
			startActivity(new Intent(MessageSendSuccessActivity.this, MessageSendActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * The plain back key only closes this screen, unlike the title button, which also opens
	 * MessageSendActivity.
	 */
	@Override
	public void onBackPressed() {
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
	
}
