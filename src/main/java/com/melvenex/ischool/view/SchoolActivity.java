/*
 * Base activity that owns one Volley request queue per screen. The queue is made in onCreate for
 * subclasses to add requests to, and is emptied and stopped in onDestroy.
 */
package com.melvenex.ischool.view;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Base of the screens that talk to the server: gives them a Volley queue.
 */
public class SchoolActivity extends Activity {
    protected RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queue = Volley.newRequestQueue(this);
    }

    @Override
    protected void onDestroy() {
        // The filter matches every request, so all pending requests are cancelled before the
        // queue's threads stop.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                return true;
            }
        });
        queue.stop();
        super.onDestroy();
    }
}
