/*
 * Result screen with three buttons. The title button and ib_notice_success_but both open
 * NoticeActivity and close this screen, while ib_notice_success_go only closes it. The system back
 * key takes the same route as the title button.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class NoticeSuccessActivity extends Activity {

	private @ViewInject(R.id.title_left) ImageButton title_left;
	private String activity_name="NoticeSuccessActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_success);
		ViewUtils.inject(this);
		
	}
	/**
	 * The OnClick annotation binds these three ids when ViewUtils.inject runs in onCreate, so
	 * inject must come after setContentView.
	 */
	@OnClick({R.id.title_left,R.id.ib_notice_success_but,R.id.ib_notice_success_go})
	public void onClick(View v){
		switch(v.getId()){
		case R.id.title_left:
			Intent intent = new Intent(NoticeSuccessActivity.this, NoticeActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.ib_notice_success_but:
			Intent intent1 = new Intent(NoticeSuccessActivity.this, NoticeActivity.class);
			startActivity(intent1);
			finish();
			break;
		case R.id.ib_notice_success_go:
			finish();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Back opens NoticeActivity before closing, instead of only returning to the previous
		// screen.
		Intent intent = new Intent(NoticeSuccessActivity.this, NoticeActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(activity_name);
	}
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(activity_name);
	}
}
