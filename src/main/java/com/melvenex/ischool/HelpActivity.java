/*
 * Shows a titled web page passed in the launching intent's extras, with a progress bar that tracks
 * the load, and records page visits with Umeng analytics. onCreate reads the title and url from
 * the extras and loads the url into the WebView, whose chrome client drives the progress bar. A
 * Handler can reload the same url or show a toast, and getRespStatus fetches an HTTP status code
 * with a HEAD request.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

import zp.lib.utils.ToastUtil;

public class HelpActivity extends Activity implements View.OnClickListener {
    private ProgressBar progressbar;
    private ImageButton title_left;
    private TextView title_tv;
    private WebView experts_webview;
    Bundle bundle;
    /**
     * Any message whose what is not 404 reloads the url from the launching extras, so bundle must
     * already be set by onCreate.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 404) {
                ToastUtil.showMessage("asda");
            } else {

                experts_webview.loadUrl(bundle.getString("url"));
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        title_tv = (TextView) findViewById(R.id.title_tv);

        title_left = (ImageButton) findViewById(R.id.title_left);
        experts_webview = (WebView) findViewById(R.id.experts_webview);
        progressbar = (ProgressBar) findViewById(R.id.progress);
        ToastUtil.init(this);
        title_left.setOnClickListener(this);

        bundle = getIntent().getExtras();
        String title = bundle.getString("title_nema");
        String url = bundle.getString("url");
        // finish() only schedules closing, so when a value is empty the lines below still run and
        // load whatever url was given.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            finish();
        }

        title_tv.setText(title);

        experts_webview.loadUrl(url);
        // WebChromeClient here resolves to the inner class below rather than the platform class,
        // so progress updates reach progressbar.
        experts_webview.setWebChromeClient(new WebChromeClient());

    }

    /**
     * Blocking HEAD request that returns the status code, or -1 when it throws IOException; as
     * network I/O it must not run on the main thread on current Android.
     */
    @SuppressWarnings("deprecation")
    private int getRespStatus(String uri) {
        int status = -1;
        try {
            HttpHead head = new HttpHead(uri);
            HttpClient client = new DefaultHttpClient();
            HttpResponse resp = client.execute(head);
            status = resp.getStatusLine().getStatusCode();
        } catch (IOException e) {
            return status;
        }
        return status;
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtils.e("进度--" + newProgress);
            // At 100 the bar hides; a later load below 100 shows it again before setting the
            // progress.
            if (newProgress == 100) {
                progressbar.setVisibility(View.GONE);// 加载完网页进度条消失

            } else {
                if (progressbar.getVisibility() == View.GONE) {
                    progressbar.setVisibility(View.VISIBLE);
                }
                progressbar.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * Page name passed to both onPageStart and onPageEnd so Umeng can pair the two calls.
     */
    private String activity_name = "HelpActivity";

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
