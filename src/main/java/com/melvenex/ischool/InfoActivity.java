/*
 * Shows one school notice (sender, avatar, date, course, text and attached images) and, for
 * homework notices, lets a parent confirm the homework is done. onCreate fills the views from the
 * Info passed in the intent; tapping the check view opens a confirm dialog whose positive button
 * posts the feedback request. A successful response sets the notice's feedback flag, and back()
 * reads that flag to tell the caller, with the list position, whether to refresh that entry.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.melvenex.ischool.beans.AnnexsInfo;
import com.melvenex.ischool.beans.Info;
import com.melvenex.ischool.beans.ResponseCode;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.view.CircleImageView;
import com.melvenex.ischool.view.DialogView;
import com.melvenex.ischool.view.SchoolActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.List;

import zp.lib.utils.ToastUtil;

public class InfoActivity extends SchoolActivity{

    @ViewInject(R.id.info_headpic)
    private CircleImageView headpic;

    @ViewInject(R.id.info_name)
    private TextView name;

    @ViewInject(R.id.info_date)
    private TextView date;

    @ViewInject(R.id.info_title)
    private TextView title;

    @ViewInject(R.id.info_txt)
    private TextView txt;

    @ViewInject(R.id.info_check)
    private TextView check;

    @ViewInject(R.id.annex)
    private LinearLayout annex;

    @ViewInject(R.id.info_annex)
    private LinearLayout annexView;

    @OnClick({R.id.title_left,R.id.info_check})
    public void onClick(View v){
        switch(v.getId()){
            case R.id.title_left:
                back();
                break;
            case R.id.info_check:
                checkSam();
                break;
        }
    }

    /**
     * Opens the confirm dialog only when no feedback has been recorded yet; choosing the cancel
     * button just closes it without sending anything.
     */
    private void checkSam(){
        if (info.getFeedback()==1){
            ToastUtil.showMessage("已经反馈");
        }else {
            new DialogView(this).setTitle("检查作业").setContent("您的孩子是否已经全部完成老师布置的作业？")
                    .setConfirmButton("圆满完成", new DialogView.ConfirmListener() {
                        @Override
                        public void onClick(DialogView dialog) {
                            feedback();
                            dialog.dismiss();
                        }
                    })
                    .setCancelButton("暂未完成", new DialogView.CancelListener() {
                        @Override
                        public void onClick(DialogView dialog) {
                            dialog.dismiss();
                        }
                    });
        }

    }

    /**
     * Builds a JSON object of user id, notice id, phone and student id, sends it as the request
     * query parameter after Auth.encodeToGet, and on STATE_OK marks the notice as answered and
     * hides the check view so it cannot be sent twice.
     */
    private void feedback(){
        JsonObject req = new JsonObject();
        req.addProperty("userid",UserDB.getInstance(this).getLoginUser().getUserid());
        req.addProperty("infoid",info.getInfoid());
        req.addProperty("telephone",UserDB.getInstance(this).getLoginUser().getTelephone());
        req.addProperty("stuid", UserDB.getInstance(this).getLoginStudent().getStudentid());
        String url = "http://api.campus.example/1/info/assignment_resp"+"?request="+req.toString();
        queue.add(new GsonRequest<ResponseCode>(Auth.encodeToGet(url),ResponseCode.class,null,
                new Response.Listener<ResponseCode>() {
                    @Override
                    public void onResponse(ResponseCode response) {
                        if (response.getCode()==Constants.STATE_OK){
                            ToastUtil.showMessage("作业反馈成功");
                            info.setFeedback(1);
                            check.setVisibility(View.GONE);
                        }else {
                            ToastUtil.showMessage("反馈失败");
                        }
                    }
                },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showMessage("网络错误");
            }
        }));
    }

    /**
     * Notice being shown; its feedback flag is the state shared by checkSam, feedback and back.
     */
    private Info info;
    /**
     * Position of the notice in the caller's list, -1 if not supplied, handed back so the caller
     * can update that row.
     */
    private int position;

    private String activity_name = "InfoActivity";

    /**
     * RESULT_OK with the position is returned whenever the flag is 1, whether it was set here or
     * already set on arrival; otherwise RESULT_CANCELED with no data.
     */
    private void back() {
        if (info.getFeedback()==1){
            setResult(Activity.RESULT_OK,new Intent().putExtra("position",position));
        }else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Full URLs of all attachments in order, shared by every thumbnail's click listener.
     */
    private String[] urls;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode== KeyEvent.KEYCODE_BACK){
            back();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ViewUtils.inject(this);
        info = (Info)getIntent().getSerializableExtra("info");
        position = getIntent().getIntExtra("position",-1);
        // Without an Info there is nothing to show, so the activity finishes before touching any
        // view.
        if (info==null){
            finish();
            return;
        }else {
            date.setText(new SimpleDateFormat("MM月dd日 HH:mm").format(info.getSendtime()));
            title.setText(info.getCoursename());
            name.setText(info.getSendname());
            txt.setText(info.getInfocontent());
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.samlist_headpic_normal)
                    .showImageForEmptyUri(R.drawable.samlist_headpic_error)
                    .cacheOnDisk(true)
                    .build();
            List<AnnexsInfo> annexs = info.getAnnexs();
            if (annexs==null||annexs.size()==0){
                annexView.setVisibility(View.GONE);
            }else {
                // Clearing first keeps thumbnails from being added on top of any already in the
                // container.
                annex.removeAllViews();
                annexView.setVisibility(View.VISIBLE);
                int size = annexs.size();
                urls = new String[size];
                for (int i=0;i<size;i++) {
                    ImageView iv = new ImageView(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Every thumbnail but the last gets a 10-pixel right margin; with three
                    // attachments the first two get it and the third sits flush.
                    if (i!=(size-1)){
                        lp.setMargins(0,0,10,0);
                    }
                    iv.setLayoutParams(lp);
                    // adjustViewBounds makes the 400 by 163 caps scale the image while keeping its
                    // aspect ratio.
                    iv.setAdjustViewBounds(true);
                    iv.setMaxHeight(400);
                    iv.setMaxWidth(163);
                    annex.addView(iv);
                    ImageLoader.getInstance().displayImage("http://oss.campus.example/"+annexs.get(i).getPath(),iv,options);
                    urls[i]="http://oss.campus.example/"+annexs.get(i).getPath();
                    // The tag holds the index, so a tap on the second thumbnail opens the viewer
                    // at index 1 with all URLs available for paging.
                    iv.setTag(i);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(InfoActivity.this,ImageViewerActivity.class);
                            intent.putExtra(ImageViewerActivity.ITEM_URL,urls);
                            intent.putExtra(ImageViewerActivity.ITEM_POSITION,(Integer)v.getTag());
                            startActivity(intent);
                        }
                    });
                }

            }
            // Picks the first non-empty avatar field in the order middle, large, huge, headpic; if
            // all are empty nothing is loaded and the view keeps its layout image.
            String url = null;
            if (!TextUtils.isEmpty(info.getMiddle())){
                url = info.getMiddle();
            }else if (!TextUtils.isEmpty(info.getLarge())){
                url = info.getLarge();
            }else if (!TextUtils.isEmpty(info.getHuge())){
                url = info.getHuge();
            }else if (!TextUtils.isEmpty(info.getHeadpic())){
                url = info.getHeadpic();
            }

            if (url != null){
                ImageLoader.getInstance().displayImage("http://oss.campus.example/"+url,headpic);
            }

            // The check view appears only for info type 1 that has no feedback yet; all other
            // notices hide it.
            if (info.getInfotype()!=1){
                check.setVisibility(View.GONE);
            }else {
                if (info.getFeedback() == 1) {
                    check.setVisibility(View.GONE);
                } else {
                    check.setVisibility(View.VISIBLE);
                }
            }
        }

    }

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
