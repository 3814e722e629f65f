// Stand-in for the Getui push service SDK's PushManager (not served by any registry). initialize() hands the app
// its client id the way the push service does: a broadcast inside the app with the action
// "com.igexin.sdk.action." + <meta-data PUSH_APPID> and the extras action = 10002, clientid = <id>.
// The id is a random one kept in SharedPreferences so it stays the same. No messages are pushed.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences sp = context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        String cid = sp.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", cid).apply();
        }
        String appId = null;
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) appId = ai.metaData.getString("PUSH_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("PushManager", "no package info", e);
        }
        if (appId == null) {
            Log.e("PushManager", "meta-data PUSH_APPID missing: no client id sent");
            return;
        }
        Intent intent = new Intent("com.igexin.sdk.action." + appId);
        intent.setPackage(context.getPackageName());
        Bundle extras = new Bundle();
        extras.putInt("action", 10002);
        extras.putString("clientid", cid);
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }
}
