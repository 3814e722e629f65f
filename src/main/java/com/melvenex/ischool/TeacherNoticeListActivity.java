/*
 * Shows the teacher's notice list with pull-to-refresh in both directions. It fetches pages of ten
 * notices from the server and caches them through the notice and annex DAOs. request(true) loads
 * the first page and replaces every cached notice and annex. request(false) asks for the page
 * after pagenow, and pagenow advances only when the server answers with STATE_OK. The onCreate
 * check, onResume and both pull directions all go through request, and every server response and
 * every error ends the pull animation and closes the loading overlay. Tapping a row opens the
 * detail screen with request code 120, and a result carrying a position makes the adapter
 * invalidate.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvenex.ischool.adapter.TeacherNoticeListAdapter;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.AnnexN;
import com.melvenex.ischool.beans.AnnexNDao;
import com.melvenex.ischool.beans.Notice;
import com.melvenex.ischool.beans.NoticeDao;
import com.melvenex.ischool.beans.NoticeResponse;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.view.ShowLoading;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zp.lib.utils.ToastUtil;

public class TeacherNoticeListActivity extends Activity implements View.OnClickListener {
    @ViewInject(R.id.sam_list) private PullToRefreshListView list;
    @ViewInject(R.id.title_right) private ImageButton title_right;
    @ViewInject(R.id.title_left) private ImageButton title_left;
    /**
     * Built in onCreate before the first request. Every successful response calls invalidate on it
     * after the notice tables have been rewritten.
     */
    private TeacherNoticeListAdapter adapter;
    /**
     * Created per activity. Requests tagged with tag are cancelled in onStop, and the whole queue
     * is stopped in onDestroy.
     */
    private RequestQueue queue;
    @ViewInject(R.id.loading_view)
    private FrameLayout loading_view;

    private void showLoading() {
        ShowLoading.show(this);
    }

    private void closeLoading() {
        ShowLoading.dismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_notice_list);
        ViewUtils.inject(this);
        queue = Volley.newRequestQueue(this);
        ToastUtil.init(this);
        adapter = new TeacherNoticeListAdapter(this);
        // Posting to the main thread's handler shows the loading overlay after onCreate returns,
        // not in the middle of view setup.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showLoading();

            }
        });
        // The adapter was just created, so a first-page request goes out whenever it reports no
        // rows. onResume also sends its own first-page request.
        if(adapter.getCount()==0)request(true);
        list.setAdapter(adapter);
        // BOTH turns on the pull-down and the pull-up handlers below.
        list.setMode(PullToRefreshBase.Mode.BOTH);
        list.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.ic_pull_refresh));
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down reloads from offset 0 and replaces the cached notices.
                request(true);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-up asks for the page after pagenow without clearing what is already cached.
                request(false);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list header shifts positions by one
                Notice notice = (Notice) adapter.getItem(position-1);
                // The tapped notice goes to the detail screen as an extra. The code 120 must match
                // the case in onActivityResult.
                Intent in = new Intent(TeacherNoticeListActivity.this, TeacherNoticeInfoActivity.class);
                in.putExtra("notice", notice);
                startActivityForResult(in, 120);
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 120:
                if (resultCode == RESULT_OK) {
                    // -1 is the fallback when the detail screen sent back no position. In that
                    // case nothing is refreshed.
                    int position = data.getIntExtra("position", -1);
                    if (position != -1) {
                        adapter.getItem(position);
                        adapter.invalidate();
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Index of the last page loaded, counted in units of msg_length. A top request resets it to 0,
     * and it grows only after a successful load-more.
     */
    int pagenow = 0;
    private String tag = "teachernoticelist";
    /**
     * Page size, used both to ask for that many notices and to turn pagenow into an offset.
     */
    private int msg_length =10;
    private void request(final boolean top) {
        JSONObject json = new JSONObject();
        User user = UserDB.getInstance(this).getLoginUser();
        try {
            json.put("telephone", user.getTelephone());
            // The offset is the page size times a page index. A top request resets pagenow and
            // sends 0. With pagenow at 2, a load-more sends 10 * 3 = 30 and leaves pagenow alone
            // until the response succeeds.
            json.put("msg_begin",msg_length *(top?(pagenow = 0):pagenow + 1));
            json.put("msg_length",msg_length);
            json.put("userid",user.getUserid());
            json.put("schoolid",user.getSchoolid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON travels as the single form field request, passed through Auth.encodeToPost. The
        // query-string form below is built only for the log line.
        Map<String,String> m = new HashMap<String,String>();
        m.put("request",json.toString());
        String request = "?request="+json.toString();
        LogUtils.e("Request:"+"http://api.campus-app.example/1/info/getnoticelist"+request);
        GsonRequest<NoticeResponse> r = new GsonRequest<NoticeResponse>("http://api.campus-app.example/1/info/getnoticelist", Auth.encodeToPost(m), NoticeResponse.class, null, new Response.Listener<NoticeResponse>() {
            @Override
            public void onResponse(NoticeResponse response) {
                if(response.getCode()==Constants.STATE_OK){
                    NoticeDao dao = ISchoolApplication.getDaoSession(TeacherNoticeListActivity.this).getNoticeDao();
                    AnnexNDao annexDao = ISchoolApplication.getDaoSession(TeacherNoticeListActivity.this).getAnnexNDao();
                    // A top request clears both tables first, so the cache holds only the newest
                    // first page. A load-more keeps the earlier rows and commits the page advance.
                    if(top){
                        dao.deleteAll();
                        annexDao.deleteAll();
                    }
                    else pagenow++;
                    List<Notice> notices = response.getInfos();
                    // Notices are inserted before their annexes, so each annex is linked through
                    // setNotice to a notice already inserted in this session.
                    dao.insertInTx(notices);
                    for(int i = 0, size = notices.size();i<size;i++){
                        Notice notice = notices.get(i);
                        List<AnnexN> annex = notice.getAnnexs();
                        for(int k = 0,kSize = annex.size();k<kSize;k++){
                            AnnexN ann = annex.get(k);
                            ann.setNotice(notice);
                            annexDao.insert(ann);
                        }
                    }
                    adapter.invalidate();
                }else if(response.getCode()==2003){
                    ToastUtil.showMessage("没有更多数据了哦");
                }
                // This runs for every response code, so the pull animation and the loading overlay
                // stop whatever the server answered.
                list.onRefreshComplete();
                closeLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and parse errors leave pagenow and the cache untouched, so the next
                // pull-up repeats the same offset.
                ToastUtil.showMessage(R.string.sam_list_head_error);
                list.onRefreshComplete();
                closeLoading();
            }
        });
        // The tag lets onStop cancel any pending list requests.
        queue.add(r.setTag(tag));
    }

    @OnClick({R.id.title_left, R.id.title_right})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.title_right:
                Intent intent = new Intent(this,NoticeActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onStop() {
        // Cancelling by tag keeps Volley from delivering list responses to this screen while it is
        // stopped.
        queue.cancelAll(tag);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        queue.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
        list.setVisibility(View.VISIBLE);
        // Each return to the screen shows the loader and reloads the first page, which also resets
        // pagenow.
        showLoading();
        request(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
