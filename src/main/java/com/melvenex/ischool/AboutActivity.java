/*
 * Shows the installed version name, asks the version service whether a newer build exists, and
 * lets the user download and install it. onCreate runs a silent check that only updates the
 * "latest version" label. Tapping the version-check row repeats the check with a loading spinner
 * and, if the server build is newer, opens a download dialog. That dialog drives a small state
 * machine in DOWNLOAD_STATE through one shared HttpHandler: start and pause toggle the xUtils
 * download. A finished file is checked with MainActivity.isSignedLikeThisApp before the package
 * installer is launched.
 */
package com.melvenex.ischool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonObject;
import com.melvenex.ischool.activity.MainActivity;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.SystemUtils;
import com.melvenex.ischool.view.DownloadProgress;
import com.melvenex.ischool.view.SchoolActivity;
import com.melvenex.ischool.view.ShowLoading;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import zp.lib.utils.ToastUtil;

public class AboutActivity extends SchoolActivity implements View.OnClickListener {
    /**
     * Views of the most recently opened download dialog, reassigned in downloadNewVersion;
     * together with progress and button they are fields so the callbacks in startDownload can
     * reach the current dialog.
     */
    private TextView description;
    private Button cancel;
    /*版本信息*/
    @ViewInject(R.id.version_cur)
    private TextView version_cur;
    @ViewInject(R.id.version_new)
    private TextView version_new;

    /*下载状态*/
    private int STOP = 0x00010001;
    private int DOWNLOAD = 0x00001002;
    private int SUCCESS = 0x00001003;
    /**
     * Current step of the open download dialog, one of STOP, DOWNLOAD or SUCCESS, which the code
     * only compares for equality; it is reset to STOP for each new dialog and moved by the dialog
     * button and the download callbacks.
     */
    private int DOWNLOAD_STATE;
    private DownloadProgress progress;//下载进度
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ViewUtils.inject(this);
        initData();
        // Automatic check: false stops it from toasting or opening the download dialog, so on
        // entry it only fills the version_new label.
        versionCheck(false);
    }

    private void initData() {
        version_cur.setText("v" + SystemUtils.getVersionName(this));
    }

    /*
    *版本更新
    * True为手动点击版本更新 false为自动
    */
    private void versionCheck(final boolean dialog) {
        String url = "http://api.campus-app.example/1/system/version_check?request=";
        //包装请求数据
        JsonObject req = new JsonObject();
        req.addProperty("userid", UserDB.getInstance(this).getLoginUser().getUserid());
        req.addProperty("system", 1);
        // The JsonObject's JSON text is appended raw after request=, e.g.
        // request={"userid":…,"system":1}, and the whole URL then goes through Auth.encodeToGet
        // before being queued.
        url = url + req;
        queue.add(new StringRequest(Auth.encodeToGet(url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.e(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            int code = json.getInt("code");
                            if (code == 200) {
                                int version = json.getInt("version");
                                int cur = SystemUtils.getVersionCode(AboutActivity.this);
                                // Compares integer version codes, not names: server 12 against
                                // installed 10 marks an update and shows versionname, while a
                                // server code below the installed one matches neither branch and
                                // leaves the label untouched.
                                if (version > cur) {
                                    //需要更新
                                    version_new.setText("最新版本:" + json.getString("versionname"));
                                    if (dialog)//只有手动检测更新才会显示更新弹框
                                    downloadNewVersion(json.getString("url"));
                                } else if (version == cur) {
                                    //无需更新
                                    if (dialog)
                                        ToastUtil.showMessage("已是最新版本");
                                    version_new.setText("已是最新版本");
                                }
                            } else {
                                // Any code other than 200 is shown as code:error, so a reply with
                                // code 500 and error text X toasts "500:X".
                                ToastUtil.showMessage(code +":"+json.getString("error"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showMessage("返回数据有误");
                        }
                        // Dismissed on both the reply and the error path so the spinner opened by
                        // the manual check in onClick closes; the automatic check from onCreate
                        // never opens one.
                        ShowLoading.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ShowLoading.dismiss();
                        ToastUtil.showMessage("网络错误");
                    }
                }
        ));
    }

    /*
    * 下载文件
    * */
    private void downloadNewVersion(final String url) {
        // Each dialog gets a new file name from the current time in milliseconds under
        // ischool/download on the SD card path from SystemUtils. Pause and restart inside one
        // dialog reuse that file, while a second dialog writes a new one.
        final String target = SystemUtils.getAvailableSDCard(this) + "/ischool/download/" + new Date().getTime() +".apk";
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        // The window's content is set after show() because AlertDialog builds its own layout when
        // first shown, which would otherwise replace item_download.
        window.setContentView(R.layout.item_download);
        // Back deletes the partial file and cancels any running download; returning false leaves
        // the key unconsumed, so the dialog still closes as usual.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //cancel delete file
                    File file = new File(target);
                    if (file.exists()) file.delete();
                    if (handler != null)
                        handler.cancel();//停止下载
                }
                return false;
            }
        });
        // Every new dialog starts in STOP, so the first tap on the button begins the download.
        DOWNLOAD_STATE = STOP;
        button = (Button) window.findViewById(R.id.btn);
        cancel = (Button) window.findViewById(R.id.cancel);
        progress = (DownloadProgress) window.findViewById(R.id.progress);
        description = (TextView) window.findViewById(R.id.description);
        progress.setVisibility(View.VISIBLE);
        description.setVisibility(View.GONE);
        cancel.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // STOP starts or restarts the download into the same target, DOWNLOAD pauses it by
                // cancelling the handler, and SUCCESS reopens the installer for the file that
                // already passed the signature check.
                if (DOWNLOAD_STATE == STOP) {
                    //开始下载
                    DOWNLOAD_STATE = DOWNLOAD;
                    button.setText("暂停下载");
                    progress.setVisibility(View.VISIBLE);
                    description.setVisibility(View.GONE);
                    startDownload(url, target);
                } else if (DOWNLOAD_STATE == DOWNLOAD) {
                    //暂停下载
                    DOWNLOAD_STATE = STOP;
                    button.setText("开始下载");
                    // DOWNLOAD is set only right before startDownload assigns handler, so handler
                    // is already set when this branch runs.
                    handler.cancel();
                } else if (DOWNLOAD_STATE == SUCCESS) {
                    //安装
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // This MIME type makes the system hand the file to the package installer.
                    intent.setDataAndType(Uri.fromFile(new File(target)), "application/vnd.android.package-archive");
                    startActivity(intent);
                }
            }
        });
        // Cancel deletes the file, stops the download and closes the dialog; DOWNLOAD_STATE is
        // left as is because the next dialog resets it to STOP.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //delete file
                File file = new File(target);
                if (file.exists()) file.delete();
                if (handler != null)
                    handler.cancel();//停止下载
                dialog.dismiss();
            }
        });
    }

    //下载处理
    HttpHandler<File> handler;

    /**
     * start download file
     *
     * @param url    download file url
     * @param target file saved
     */
    private void startDownload(String url, final String target) {
        HttpUtils http = new HttpUtils();
        // The server-supplied url is a path appended to the file host; true is xUtils' auto-resume
        // flag, so restarting after a pause can continue the partial target file.
        handler = http.download("http://oss.campus-app.example/" + url, target, true, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // The maximum is set again on every callback from the reported total, and both
                // longs are narrowed to int for the view.
                progress.setMax((int) total);
                progress.setProgress((int) current);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // A file that fails MainActivity.isSignedLikeThisApp is deleted and the dialog
                // drops back to STOP with a failure toast, so the installer is only launched for
                // files that pass the check.
                if (!MainActivity.isSignedLikeThisApp(AboutActivity.this, responseInfo.result)) {
                    if (responseInfo.result != null) responseInfo.result.delete();
                    DOWNLOAD_STATE = STOP;
                    button.setText("开始下载");
                    ToastUtil.showMessage("下载失败，请重新下载");
                    return;
                }
                // After the check passes, the installer opens at once; the button switches to
                // install so the user can reopen it after backing out.
                DOWNLOAD_STATE = SUCCESS;
                button.setText("开始安装");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(responseInfo.result), "application/vnd.android.package-archive");
                startActivity(intent);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed download puts the dialog back in STOP, so the next tap on the button
                // tries again.
                DOWNLOAD_STATE = STOP;
                button.setText("开始下载");
                ToastUtil.showMessage("下载失败，请重新下载");
            }
        });
    }

    @OnClick({R.id.title_left,R.id.version_check,R.id.agreement})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.version_check://检测更新
                ShowLoading.show(this);
                versionCheck(true);
                break;
            case R.id.agreement://服务协议
                // The agreement page opens in HelpActivity with the url, a title under the key
                // title_nema and key "2" passed as extras.
                String url = "http://www.campus-app.example/resource/agreement" ;
                Intent intent = new Intent(this, HelpActivity.class) ;
                Bundle bundle = new Bundle() ;
                bundle.putString("url", url) ;
                bundle.putString("title_nema", "i校园服务协议") ;
                bundle.putString("key", "2") ;
                intent.putExtras(bundle) ;
                startActivity(intent) ;
                break;
            default:
                break;
        }
    }
    /**
     * onResume and onPause report this page to MobclickAgent under the same name, so start and end
     * events pair up.
     */
    @Override
    protected void onResume() {
        super.onResume() ;
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("AboutActivity"); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause() ;
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("AboutActivity");
    }
}
