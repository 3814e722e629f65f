/*
 * Thanks page shown once feedback is accepted. The back arrow, the ib_message_feedback_success_but
 * button and the Back key each start FeedbackAcitvity again and close this page, while the go
 * button only closes it.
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

public class FeedbackSuccessActivity extends Activity{
    @ViewInject(R.id.title_left)
    private ImageButton title_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_feedback_success);
        ViewUtils.inject(this);
    }
    @OnClick({R.id.ib_message_feedback_success_go,R.id.ib_message_feedback_success_but,R.id.title_left})
    public void onClick(View v){
        switch (v.getId()){
            // title_left falls through to the next case, so the back arrow also reopens the
            // feedback form instead of just leaving.
            case R.id.title_left:
            case R.id.ib_message_feedback_success_but:
                startActivity(new Intent(this,FeedbackAcitvity.class));
                finish();
                break;
            case R.id.ib_message_feedback_success_go:
                finish();
                break;
            default:break;
        }
    }

    @Override
    public void onBackPressed() {
        // A new feedback screen is started and this one finished before the default handling,
        // which would finish the activity as well.
        startActivity(new Intent(this,FeedbackAcitvity.class));
        finish();
        super.onBackPressed();
    }

    /**
     * Reports this page to MobclickAgent with a matching start and end pair.
     */
    @Override
    protected void onResume() {
        super.onResume() ;
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("FeedbackSuccessActivity"); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause() ;
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("FeedbackSuccessActivity");
    }

}
