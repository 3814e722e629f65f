/*
 * Shows a teacher's three most recent notices and links to the notice list, the message composer
 * and the full notice screen. When the view is created, `request()` posts the login user's
 * identity and group ids to the notice service. On success it replaces the local Notice and AnnexN
 * tables with the returned list and calls `refreshNotice()`. `refreshNotice()` reads the newest
 * rows back from the database and fills the view slots. `onResume` repaints from that cache, and
 * `onStop` cancels in-flight requests by their shared tag.
 */
package com.melvenex.ischool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melvenex.ischool.NoticeListActivity;
import com.melvenex.ischool.R;
import com.melvenex.ischool.activity.MainActivity;
import com.melvenex.ischool.activity.MessageSendActivity;
import com.melvenex.ischool.activity.SAMListActivity;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.AnnexN;
import com.melvenex.ischool.beans.AnnexNDao;
import com.melvenex.ischool.beans.Groups;
import com.melvenex.ischool.beans.Notice;
import com.melvenex.ischool.beans.NoticeDao;
import com.melvenex.ischool.beans.NoticeResponse;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zp.lib.utils.ToastUtil;

public class SchoolAmFragment extends Fragment implements View.OnClickListener {
    /**
     * Parallel arrays of equal length: slot k of `dates`, `messages` and `news` together show the
     * k-th newest notice, so every index stays below 3.
     */
    TextView[] dates = new TextView[3];
    TextView[] messages = new TextView[3];
    ImageView[] news = new ImageView[3];
    private TextView tv_message_date_1, tv_message_1;
    private TextView tv_message_date_2, tv_message_2;
    private TextView tv_message_date_3, tv_message_3;
    private ImageView iv_message_new_1, iv_message_new_2, iv_message_new_3;

    /**
     * Separators between the three rows, shown or hidden by how many notices were loaded.
     */
    private LinearLayout line1, line2;
    private ImageButton ib_send, ib_list;
    private ImageView iv_send_bg;
    private List<Notice> notices;

    /**
     * A new queue is built in each `onCreateView` and stopped in `onDestroyView`; requests on it
     * carry the tag "schoolam".
     */
    private RequestQueue queue;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        queue = Volley.newRequestQueue(getActivity());
        ToastUtil.init(getActivity());
        View v = inflater.inflate(R.layout.fragment_sam, null);
        ib_list = (ImageButton) v.findViewById(R.id.title_right);
        iv_send_bg = (ImageView) v.findViewById(R.id.am_send_bg);
        ib_send = (ImageButton) v.findViewById(R.id.am_send_btn);
        dates[0] = (TextView) v.findViewById(R.id.am_message_date_1);
        dates[1] = (TextView) v.findViewById(R.id.am_message_date_2);
        dates[2] = (TextView) v.findViewById(R.id.am_message_date_3);
        messages[0] = (TextView) v.findViewById(R.id.am_message_1);
        messages[1] = (TextView) v.findViewById(R.id.am_message_2);
        messages[2] = (TextView) v.findViewById(R.id.am_message_3);
        news[0] = (ImageView) v.findViewById(R.id.am_message_new_1);
        news[1] = (ImageView) v.findViewById(R.id.am_message_new_2);
        news[2] = (ImageView) v.findViewById(R.id.am_message_new_3);
        line1 = (LinearLayout) v.findViewById(R.id.line1);
        line2 = (LinearLayout) v.findViewById(R.id.line2);
        ib_send.setOnClickListener(this);
        ib_list.setOnClickListener(this);
        v.findViewById(R.id.am_message_bg).setOnClickListener(this);
        ((MainActivity)getActivity()).setBackgroud(R.color.white);
        // Starts the network fetch; until it returns, the rows show whatever `onResume` loads from
        // the local cache.
        request();
        return v;
    }

    /**
     * Builds a JSON body from the login user: telephone, schoolid, userid, and a `groups` array of
     * `{"groupid": ...}` objects, one per group. Two groups with ids 5 and 7 give
     * `[{"groupid":5},{"groupid":7}]`. It assumes a logged-in user whose group list is non-null.
     */
    private void request() {
        User user = UserDB.getInstance(getActivity()).getLoginUser();
        JSONObject json = new JSONObject();
        try {
            json.put("telephone", user.getTelephone());
            json.put("schoolid", user.getSchoolid());
            json.put("userid", user.getUserid());
            List<Groups> groups = user.getGroups();
            int size = groups.size();
            JSONArray ja = new JSONArray();
            for (int i = 0; i < size; i++) {
                JSONObject group = new JSONObject();
                group.put("groupid", groups.get(i).getGroupid());
                ja.put(group);
            }
            json.put("groups", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text goes under the single key "request" and is passed through
        // `Auth.encodeToPost` as the post body; the query-string form below is built only for the
        // log line.
        Map<String, String> m = new HashMap<String, String>();
        m.put("request", json.toString());
        String request = "?request=" + json.toString();
        LogUtils.e("Request:http://api.campus.example/1/info/noticebyteacher" + request);
        GsonRequest<NoticeResponse> noticeRequest = new GsonRequest<>("http://api.campus.example/1/info/noticebyteacher", Auth.encodeToPost(m), NoticeResponse.class, null,
                new Response.Listener<NoticeResponse>() {
                    @Override
                    public void onResponse(NoticeResponse response) {
                        // Only a STATE_OK code touches the cache; any other code leaves the stored
                        // notices and the views unchanged.
                        if (response.getCode() == Constants.STATE_OK) {
                            // Replace the cached notices and their attachments with the server's list
                            NoticeDao dao = ISchoolApplication.getDaoSession(getActivity()).getNoticeDao();
                            // Both tables are emptied first so the cache holds exactly the
                            // server's latest list, with no stale notices or orphaned attachments.
                            dao.deleteAll();
                            AnnexNDao annexDao = ISchoolApplication.getDaoSession(getActivity()).getAnnexNDao();
                            annexDao.deleteAll();
                            List<Notice> notices = response.getInfos();
                            // Notices are inserted in one transaction; each attachment is then
                            // linked to its parent through `setNotice` and inserted one by one.
                            dao.insertInTx(notices);
                            int size = notices.size();
                            for (int i = 0; i < size; i++) {
                                Notice notice = notices.get(i);
                                List<AnnexN> annex = notice.getAnnexs();
                                int annexSize = annex.size();
                                for (int k = 0; k < annexSize; k++) {
                                    AnnexN ann = annex.get(k);
                                    ann.setNotice(notice);
                                    annexDao.insert(ann);
                                }
                            }
                            refreshNotice();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows a toast; cached notices stay on screen.
                ToastUtil.showMessage(R.string.sam_list_head_error);
            }
        });
        // This tag lets `onStop` cancel the request through `cancelAll`.
        noticeRequest.setTag("schoolam");
        queue.add(noticeRequest);
    }
    /**
     * Queries the local cache rather than the network: it excludes rows with infotype 2, sorts by
     * sendtime newest first and takes at most 3. It then fills one slot per row and adjusts the
     * separators.
     */
    private void refreshNotice(){
        NoticeDao dao = ISchoolApplication.getDaoSession(getActivity()).getNoticeDao();
        QueryBuilder<Notice> builder = dao.queryBuilder();
        builder.where(NoticeDao.Properties.Infotype.notEq(2));
        builder.orderDesc(NoticeDao.Properties.Sendtime);
        builder.limit(3);
        notices = builder.list();
        int size = notices.size();
        // Duplicates the query limit, but it keeps the loop index within the three-element view
        // arrays.
        if (size > 3){
            size = 3;
        }
        // Slots at index `size` and above are not touched, so they keep their layout text or
        // earlier content.
        for (int i = 0; i < size; i++) {
            setView(dates[i],messages[i],news[i],notices.get(i));
        }
        // For 0 or 1 notice both separators are hidden, for 2 only `line1` is shown, and for 3
        // both are shown.
        if (size < 2){
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }else if (size == 2){
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.GONE);
        }else {
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses sendtime as "yyyy-MM-dd HH:mm:ss" and shows it as month and day. `getMonth()` is
     * zero-based, so a March time returns 2 and is displayed as 3.
     */
    private void setView(TextView date,TextView content,ImageView newflag,Notice notice){
        try {
            Date d = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss").parse(notice.getSendtime());
            date.setText((d.getMonth() + 1) + "月" + d.getDate() + "日");
            content.setText(notice.getInfocontent());
            Integer state = notice.getState();
            // The new-flag appears only when state is exactly 0; a null or any other state hides
            // it.
            if (state != null) {
                if (notice.getState() == 0) {
                    newflag.setVisibility(View.VISIBLE);
                } else {
                    newflag.setVisibility(View.GONE);
                }
            }else {
                newflag.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        i = 0;
        refreshNotice();
        MobclickAgent.onPageStart("作业-教师");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("作业-教师");
    }

    Handler handler = new Handler();
    int i = 0;
    @Override
    public void onStop() {
        queue.cancelAll("schoolam");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        queue.stop();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.title_right:
                intent = new Intent(getActivity(), SAMListActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.am_send_btn:
                intent = new Intent(getActivity(), MessageSendActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.am_message_bg:
                intent = new Intent(getActivity(), NoticeListActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }
}
