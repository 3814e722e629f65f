/*
 * Reacts to broadcasts by their integer "action" extra. Action 10001 turns the payload bytes into
 * a string and only logs it. Action 10002 runs only when a user is logged in. It builds a JSON
 * object with the user id, the received client id, the current role and, for parents, the
 * logged-in student id. It signs that object into a GET URL with Auth and sends it on a one-off
 * Volley queue, whose callbacks stop the queue and log the outcome.
 */
package com.melvenex.ischool.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.ResponseCode;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.lidroid.xutils.util.LogUtils;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        LogUtils.e("onReceive() action=" + bundle.getInt("action"));

        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String data = new String(payload);
                    LogUtils.d("Got Payload:" + data);
                }

                break;

            case 10002:
                // 获取ClientID（CID）
                // 将CID上传到服务器，并与当前用户帐号关联，以便通过用户帐号查找CID进行消息推送
                User currUser = UserDB.getInstance(context).getLoginUser();
                // With no logged-in user the client id is dropped for this broadcast and nothing
                // is sent.
                if (currUser == null) {
                    return;
                }
                String cid = bundle.getString("clientid");
                LogUtils.d("Got ClientID:" + cid);
                JsonObject requestJson = new JsonObject();
                requestJson.addProperty("userid", currUser.getUserid());
                requestJson.addProperty("clientid", cid);
                requestJson.addProperty("usertype", ISchoolApplication.getRole());
                // The student id is added only for the parent role, and the role itself is always
                // sent as usertype.
                if (ISchoolApplication.getRole() == ISchoolApplication.ROLE_PARENT) {
                    requestJson.addProperty("studentid", UserDB.getInstance(context).getLoginStudent().getStudentid());
                }
                // A separate queue is made for this one request instead of the shared RequestUtils
                // queue, and both callbacks stop it once the request has finished.
                RequestQueue bindQueue = Volley.newRequestQueue(context);
                // The JSON becomes the request query value, and encodeToGet appends "&auth=" plus
                // the MD5 of that value joined with the signing key.
                GsonRequest<ResponseCode> request = new GsonRequest<ResponseCode>(Auth.encodeToGet(Constants.API_VERSION + "system/push/bind?request=" + requestJson.toString()),
                        ResponseCode.class, null, new Response.Listener<ResponseCode>() {
                    @Override
                    public void onResponse(ResponseCode response) {
                        bindQueue.stop();
                        // The boxed code is compared with STATE_OK (200); any other code is logged
                        // with the server's error text.
                        if (response.getCode().intValue() == Constants.STATE_OK) {
                            LogUtils.d("个推推送绑定成功");
                        } else {
                            LogUtils.e(response.getCode() + ":" + response.getError());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        bindQueue.stop();
                        LogUtils.e("个推推送绑定错误");
                    }
                });
                // Volley.newRequestQueue has already started the queue, so adding the request is
                // enough to send it.
                bindQueue.add(request);

                break;

            default:
                break;
        }
    }
}
