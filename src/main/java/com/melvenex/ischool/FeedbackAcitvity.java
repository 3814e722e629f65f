/*
 * Collects free-text feedback and posts it for the logged-in user. Once the edit box is laid out,
 * a posted Runnable sends message 111 to the handler, which asks the input method to show the
 * keyboard. Tapping the title's right item checks the text and wraps telephone, advice and userid
 * in a JSON request parameter. It is sent through this activity's own Volley queue, and a STATE_OK
 * reply moves on to FeedbackSuccessActivity and finishes this screen.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melvenex.ischool.beans.ResponseCode;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import zp.lib.utils.ToastUtil;

/*
* 应用内提交意见
* */

public class FeedbackAcitvity extends Activity implements View.OnClickListener {
    @ViewInject(R.id.title_left)
    private ImageButton title_left;//返回
    @ViewInject(R.id.feedback_edit)
    private EditText feedback_edit;//获取意见
    @ViewInject(R.id.title_right)
    private TextView feedback_but;//提交
    /**
     * Private to this activity: created in onCreate and stopped in onDestroy.
     */
    RequestQueue queue;

    private void openSoftBroad(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as a request that is not forced.
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    private void classSoftBroad(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the focused view's window token, then shows it again with
        // SHOW_FORCED for v.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ViewUtils.inject(this);
        ToastUtil.init(this);
        queue = Volley.newRequestQueue(this);
        // post runs after the edit box is attached and laid out, and the message then reaches
        // handleMessage on the main thread, where the keyboard request is made.
        feedback_edit.post(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(111).sendToTarget();
            }
        });
    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it runs on the main looper; 111 opens the keyboard and 222 goes to classSoftBroad.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                    openSoftBroad(feedback_edit);
                    break;
                case 222:
                    classSoftBroad(feedback_edit);
                    break;
                default:
                    break;
            }
        }
    };

    @OnClick({R.id.title_left, R.id.title_right})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                feedback_edit.setFocusable(false);
                finish();
                break;
            case R.id.title_right:
                String feedbackedit = feedback_edit.getText().toString();
                System.out.println(feedbackedit);
                // Only an empty field is refused; text made only of spaces passes this check and
                // is trimmed to an empty string before encoding.
                if (TextUtils.isEmpty(feedbackedit)) {
                    ToastUtil.showMessage("意见没写怎么提交那？");
                } else {
                    User user= UserDB.getInstance(this).getLoginUser() ;
                    HashMap<String,Object> map=new HashMap<>() ;
                    map.put("telephone",user.getTelephone());
                    try {
                        // The trimmed text is URL-encoded as UTF-8 before it goes into the JSON,
                        // so 好 ok becomes %E5%A5%BD+ok. UTF-8 is always supported, so the catch
                        // does not run in practice and advice is always present.
                        map.put("advice",URLEncoder.encode(feedback_edit.getText().toString().trim(),"UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    map.put("userid",user.getUserid());
                    Map<String, String> request = new HashMap<String, String>();
                    // JSONObject serializes the map into the value of the request parameter;
                    // Auth.encodeToPost then turns that map into the POST parameters, and the
                    // reply is parsed into ResponseCode.
                    JSONObject json=new JSONObject(map);
                    request.put("request", json.toString());
                    LogUtils.e("http://api.campus-app.example/1/system/advice?request="+request.get("request"));
                    queue.add(new GsonRequest<ResponseCode>("http://api.campus-app.example/1/system/advice",Auth.encodeToPost(request),ResponseCode.class,null, new Response.Listener<ResponseCode>() {
                        @Override
                        public void onResponse(ResponseCode response) {
                            // Only Constants.STATE_OK leads to the success page; any other code
                            // leaves the form open and shows no message.
                            if(response.getCode()==Constants.STATE_OK) {
                                ToastUtil.showMessage("提交成功！谢谢您的宝贵意见.");
                                startActivity(new Intent(FeedbackAcitvity.this, FeedbackSuccessActivity.class));
                                FeedbackAcitvity.this.finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors reported by Volley show their message after the 失败： prefix.
                            ToastUtil.showMessage("失败："+error.getMessage());
                        }
                    }));
                }
                break;
            default:
                break;
        }
    }
    /**
     * Page time is reported under the name FeedbackActivity, the same name in onResume and onPause
     * so the events pair up.
     */
    @Override
    protected void onResume() {
        super.onResume() ;
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("FeedbackActivity"); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause() ;
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("FeedbackActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this activity's queue when the screen is destroyed.
        queue.stop();
    }
}
