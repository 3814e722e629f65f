/*
 * Signs API requests by MD5-hashing the "request" parameter's value joined with a fixed key. The
 * result is attached as "auth", either on a GET URL or in a POST parameter map.
 */
package com.melvenex.ischool.utils;

import android.net.Uri;
import android.util.Log;

import java.util.Map;

import zp.lib.utils.MD5Utils;

public class Auth {
    static final String key = "YOUR_AUTH_KEY";

    public static String encodeToKey(String data ){
        return MD5Utils.MD5(data + key);
    }

    /**
     * The URL must already contain a query with a request parameter, because "&auth=" is appended
     * directly.
     */
    public static String encodeToGet(String url){
        String request = Uri.parse(url).getQueryParameter("request");
        return url + "&auth=" + encodeToKey(request);
    }

    public static Map<String,String> encodeToPost( Map<String,String> param) {
        // The given map is changed in place and returned.
        param.put("auth", encodeToKey(param.get("request")));
        Log.d("Auth", "" + param.keySet());
        return param;
    }

}
