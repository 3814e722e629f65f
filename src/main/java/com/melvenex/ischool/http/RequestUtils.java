/*
 * Keeps one Volley RequestQueue for the process, built lazily from the application context through
 * a singleton, and sends requests by adding them to that queue.
 */
package com.melvenex.ischool.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestUtils {
    private static RequestUtils instance ;
    public static RequestQueue queue;

    private RequestUtils(Context context) {
        if (queue == null){
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public static RequestUtils getInstance(Context context){
        if (instance == null){
            instance = new RequestUtils(context);
        }
        return instance ;
    }

    /**
     * Each call adds the request and then calls start(), so the shared queue is running even if
     * nothing else started it.
     */
    public void request(Request request){
        queue.add(request);
        queue.start();
    }

    public RequestQueue getQueue(){
        return queue ;
    }

}
