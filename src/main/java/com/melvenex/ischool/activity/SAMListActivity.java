/*
 * Shows a paged list of school notices fetched from a server: those for this teacher or, after
 * toggling the right title button, those for the user's class as class master. Each request posts
 * a JSON body through Volley; on success the returned SchoolAM records, with their attachments and
 * class links, are written to local DAO tables, and the adapter is then invalidated. onResume and
 * the toggle reset paging and reload from page 1, clearing the stored tables once the response
 * arrives, while pulling up fetches the next page and appends it. Tapping a row opens a detail
 * screen, and an OK result from it triggers a reload.
 */
package com.melvenex.ischool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvenex.ischool.R;
import com.melvenex.ischool.SamInfoActivity;
import com.melvenex.ischool.adapter.SAMListAdapter;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.AMClass;
import com.melvenex.ischool.beans.AMClassDao;
import com.melvenex.ischool.beans.Annex;
import com.melvenex.ischool.beans.AnnexDao;
import com.melvenex.ischool.beans.SAMResponse;
import com.melvenex.ischool.beans.SchoolAM;
import com.melvenex.ischool.beans.SchoolAMDao;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.view.ShowLoading;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zp.lib.utils.ToastUtil;

public class SAMListActivity extends Activity implements View.OnClickListener{

    /**
     * The pull-to-refresh view adds a header row, which is why item clicks subtract one from the
     * position.
     */
    @ViewInject(R.id.sam_list)
    private PullToRefreshListView list;
    private SAMListAdapter adapter;
    private RequestQueue queue;
    @ViewInject(R.id.title_left)
    private ImageButton title_left;
    @ViewInject(R.id.title_right)
    private ImageButton title_right;
    @ViewInject(R.id.nosam)
    private TextView nosam;

    /**
     * Tag on every request so onStop can cancel this screen's pending calls.
     */
    private String tag = "samlist";


    /**
     * Page size sent as msg_length; msg_begin is always 0, and the page field picks the slice.
     */
    private int msg_length = 20;
    /**
     * Selects the class-master endpoint and adds classid to the body; flipped only by the right
     * title button.
     */
    private boolean isMaster = false;

    /**
     * True until the first response of a reload; only then does code 2003 swap the list for the
     * empty message, so a later page running dry keeps the list visible.
     */
    private boolean isFirst = true;

    private void showLoading(){
        ShowLoading.show(this);
    }

    private void closeLoading(){
        ShowLoading.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_samlist);
        //加载view的注解
        ViewUtils.inject(this);
        queue = Volley.newRequestQueue(this);
        ToastUtil.init(this);
        //班主任才显示右侧按钮
        if(UserDB.getInstance(SAMListActivity.this).getLoginUser().getClassmaster()){
            title_right.setVisibility(View.VISIBLE);
        }else{
            title_right.setVisibility(View.GONE);
        }
        adapter = new SAMListAdapter(this);
        title_left.setOnClickListener(this);
        title_right.setOnClickListener(this);
        Handler handler = new Handler();
        // Posted to the main thread's queue, so the loading dialog opens after onCreate returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLoading();

            }
        });

        list.setAdapter(adapter);
        // Only pulling up is enabled, so onPullUpToRefresh is the callback that fires; both call
        // request(false), which advances the page and appends.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        list.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.ic_pull_refresh));
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                //获取系统当前时间
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                //更新已经刷新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                request(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                //更新已经刷新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                request(false);
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SchoolAM am = adapter.getSam().get(position - 1);
                Intent intent = new Intent(SAMListActivity.this,SamInfoActivity.class);
                intent.putExtra("schoolam",am);
                // Result code 1001 is matched in onActivityResult.
                startActivityForResult(intent,1001);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                finish();
                break;
            case R.id.title_right:
                // Flips the mode, then restarts from page 1 with top set, so the stored tables are
                // replaced by the new mode's data.
                if(isMaster){
                    isMaster = false;
                }else{
                    isMaster = true;
                }
                page = 0;
                isFirst = true;
                nosam.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                showLoading();
                request(true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen returned OK, so the list is cleared and paging restarts with a full
        // replace.
        if(requestCode == 1001 && resultCode == RESULT_OK){
            adapter.clear();
            page = 0;
            request(true);
        }
    }

    /**
     * Last page requested. request pre-increments it and the error listener rolls it back, e.g. 0
     * sends 1, a pull sends 2, and if that fails page returns to 1 so the next pull asks for 2
     * again.
     */
    int page = 0;
    private void request(final boolean top){
        JSONObject json = new JSONObject();
        User user = UserDB.getInstance(SAMListActivity.this).getLoginUser();
        try {
            json.put("telephone",user.getTelephone());
            json.put("msg_begin", 0);
            json.put("msg_length",msg_length);
            json.put("page", ++page);
            json.put("userid",user.getUserid());
            if(isMaster){
                json.put("classid", user.getClassid());
            }
        } catch (JSONException e) {
            // A JSON failure is only printed; the request is still sent with whatever fields were
            // set.
            e.printStackTrace();
        }
        // The body is a single "request" field holding the JSON text, passed through
        // Auth.encodeToPost; the query-string form is built only for the log line.
        Map<String,String> m = new HashMap<String, String>();
        m.put("request",json.toString());
        String request = "?request="+json.toString();
        String url = "";
        if(isMaster) {
            url = "http://api.school-app.example/1/info/getbyclassmaster";
        }else{
            url = "http://api.school-app.example/1/info/getbyteacher";
        }
        LogUtils.e("Request:"+ Auth.encodeToGet(url+request));
        GsonRequest<SAMResponse> samRequest = new GsonRequest<SAMResponse>(url,Auth.encodeToPost(m),SAMResponse.class,null,new Response.Listener<SAMResponse>() {
            @Override
            public void onResponse(SAMResponse response) {
                SchoolAMDao dao = ISchoolApplication.getDaoSession(SAMListActivity.this)
                        .getSchoolAMDao();
                AnnexDao annexDao = ISchoolApplication.getDaoSession(SAMListActivity.this)
                        .getAnnexDao();
                AMClassDao amClassDao = ISchoolApplication.getDaoSession(SAMListActivity.this)
                        .getAMClassDao();
                // With top set, all three tables are wiped before inserting, even when the
                // response is null or an error code, so a reload replaces rather than appends.
                if(top) {
                    dao.deleteAll();
                    annexDao.deleteAll();
                    amClassDao.deleteAll();
                }
                if(response == null){
                    ToastUtil.showMessage("好像没数据哦");
                }else if(response.getCode()==Constants.STATE_OK){
                    // Parent records go in first; each attachment and class is linked back to its
                    // record with setSchoolAM before its own insert.
                    dao.insertInTx(response.getInfos());
                    List<SchoolAM> list = response.getInfos();
                    int size = list.size();
                    for(int i=0;i<size;i++){
                        SchoolAM am = list.get(i);
                        List<Annex> annex = am.getAnnexs();
                        int annexSize = annex.size();
                        for(int m=0;m<annexSize;m++){
                            Annex ann = annex.get(m);
                            ann.setSchoolAM(am);
                            annexDao.insert(ann);
                        }
                        List<AMClass> classes = am.getClasses();
                        int classSize = classes.size();
                        for(int n=0;n<classSize;n++){
                            AMClass ac = classes.get(n);
                            ac.setSchoolAM(am);
                            amClassDao.insert(ac);
                        }
                    }
                }else if(response.getCode() == 2003){
                    if(isFirst){
                        //提示无数据
                        nosam.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);
                    }
                }else{
                    ToastUtil.showMessage(response.getError());
                }
                // Every response path clears isFirst, invalidates the adapter, ends the pull
                // spinner and closes the loading dialog.
                isFirst = false;
                adapter.invalidate();
                list.onRefreshComplete();
                closeLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showMessage("数据错误");
                // Undoes the pre-increment so the failed page is requested again next time.
                page--;
                isFirst = false;
                adapter.invalidate();
                list.onRefreshComplete();
                closeLoading();
            }
        });
        samRequest.setTag(tag);
        queue.add(samRequest);
    }
    @Override
    protected void onStop() {
        // Cancelled Volley requests do not deliver to their listeners, so no callback reaches a
        // stopped screen.
        queue.cancelAll(tag);// 取消所有的以tag为标签的请求
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads for good; it is created once in onCreate.
        queue.stop();
        super.onDestroy();
    }



    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); //统计页面
        // Runs on every return to the screen, including first launch and after the detail screen
        // closes, and reloads from page 1.
        page = 0;
        isFirst = true;
        nosam.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        showLoading();
        request(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }


}
