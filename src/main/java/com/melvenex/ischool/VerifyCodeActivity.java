/*
 * Sends an SMS verification code to the phone number passed in, then checks the code the user
 * types before moving on to RegisterInfoActivity. Opening the screen starts a 60-second countdown
 * and the first send together. While the countdown runs, the resend button shows the remaining
 * seconds and is disabled on each tick; onFinish re-enables it. Submitting sends the telephone and
 * the code to the verification endpoint, and phone and order are forwarded only when the response
 * code equals STATE_OK. The timer and the request queue are both released in onDestroy.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.ResponseCode;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import zp.lib.utils.ToastUtil;

public class VerifyCodeActivity extends Activity {
    @ViewInject(R.id.ib_verification_code)
    private Button ib_verification_code;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_time_text)
    private TextView tv_time_text;
    @ViewInject(R.id.ib_but_code)
    private Button ib_but_code;
/**
 * Target phone number from the phone extra. It is used in both the send and the verify request and
 * is forwarded on success.
 */
private String phone;
    private String url;
    /**
     * Taken from the order extra, 0 when absent. It is only carried through to
     * RegisterInfoActivity.
     */
    private int order;
    @ViewInject(R.id.et_verification_code)
    private EditText et_verification_code;
    @ViewInject(R.id.title_left)
    private ImageButton title_left;
    private String verifyCode;
    RequestQueue queue;
    /**
     * Holds the code from the most recent verification response.
     */
    private int code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        ISchoolApplication.addActivity(this);
        ViewUtils.inject(this);
        queue =  Volley.newRequestQueue(this);
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        order = intent.getIntExtra("order",0);
        ToastUtil.init(this);
        // 60000 ms in total with 1000 ms ticks gives one update per second. The timer must exist
        // before time() runs, because time() starts it.
        time = new TimeCount(60000, 1000);
        time();
    }

    /**
     * Starts or restarts the countdown and requests a new SMS code. The countdown starts whatever
     * the request's outcome, so resends stay spaced out.
     */
    private void time() {
        time.start();
        JSONObject map = new JSONObject();
        try {
            map.put("telephone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        url = "http://api.campus-app.example/1/user/send_smscode?request=";
        LogUtils.e(url + map.toString());
        // The full URL with the JSON appended goes through Auth.encodeToGet. Success and failure
        // each only show a toast, and neither touches the countdown.
        GsonRequest<ResponseCode> request = new GsonRequest<ResponseCode>(Auth.encodeToGet(url + map.toString()), ResponseCode.class, null,  new Response.Listener<ResponseCode>() {
            @Override
            public void onResponse(ResponseCode response) {
                ToastUtil.showMessage("验证码已发送");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showMessage("获取验证码失败");
            }
        });
        queue.add(request);
    }

    private TimeCount time;

    /**
     * Drives the resend button and the seconds label. Only one instance is created, so each time()
     * call restarts the same timer.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Only the finished timer re-enables the resend button and clears the seconds suffix.
            ib_verification_code.setEnabled(true);
            ib_verification_code.setText("获取验证码");
            tv_time.setText("请重新获取验证码");
            tv_time_text.setText("");
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Disabled on every tick, so a new code can't be asked for in the middle of the
            // countdown.
            ib_verification_code.setEnabled(false);
            ib_verification_code.setText("验证码已发送");
            // Integer division drops the fraction. For example, 59500 ms left shows 59.
            tv_time.setText(millisUntilFinished / 1000+"");
            tv_time_text.setText("秒后重发");
        }
    }

    @OnClick({R.id.ib_verification_code, R.id.ib_but_code,R.id.title_left})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.ib_verification_code:
                //验证码
                time();
                break;
            case R.id.ib_but_code:
                //验证成功跳转到完成信息页面（RegisterInfoActivity）
                verifyCode = et_verification_code.getText().toString().trim();
                // An empty or whitespace-only entry is rejected on the device, and no request is
                // sent.
                if(TextUtils.isEmpty(verifyCode)){
                    ToastUtil.showMessage("验证码不能为空");
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("telephone",phone);
                    json.put("verification_code",verifyCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                url = "http://api.campus-app.example/1/user/verification?request=";
                // Only a code equal to STATE_OK moves on. Any other code shows the server's error
                // field after the failure prefix.
                JsonObjectRequest ver = new JsonObjectRequest(Auth.encodeToGet(url + json.toString()), null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // Stored in the field code. A missing code or error key lands in the
                            // catch, which only prints the stack trace.
                            code = response.getInt("code");
                            if (code == Constants.STATE_OK) {
                                Intent intent = new Intent(VerifyCodeActivity.this, RegisterInfoActivity.class);
                                intent.putExtra("phone", phone);
                                intent.putExtra("order", order);
                                startActivity(intent);
                            } else {
                                ToastUtil.showMessage("注册失败:"+response.getString("error"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
                queue.add(ver);
                break;
            default:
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
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops ticks that would otherwise update views after the activity is
        // destroyed.
        time.cancel();
        queue.stop();
        super.onDestroy();
    }
}
