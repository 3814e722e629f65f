/*
 * Class contact list for the logged-in teacher. The teacher's classes from UserDB become title
 * strings, and the title bar opens a popup to switch class. Each switch asks the server for that
 * class's contacts through Volley. Successful replies are sorted by each student's alpha value and
 * handed to the single CommAdapter behind the indexable list; error codes and network failures
 * show a toast. The loading indicator opened in switchClass is dismissed in both response
 * callbacks.
 */
package com.melvenex.ischool.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.melvenex.ischool.R;
import com.melvenex.ischool.adapter.CommAdapter;
import com.melvenex.ischool.beans.Comm;
import com.melvenex.ischool.beans.CommStu;
import com.melvenex.ischool.beans.TeacherClass;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.view.ShowLoading;
import com.melvenex.ischool.widget.IndexableListView;
import com.lidroid.xutils.util.LogUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zp.lib.utils.ToastUtil;

/**
 * 班级通讯录：学生家长的电话
 */
public class CommActivity extends Activity implements View.OnClickListener {
    private String[] classes;
    private ImageButton title_left;
    private RequestQueue queue;
    private TextView title_center;
    private PopupWindow popupWindow;
    private IndexableListView listView_more;
    private CommAdapter adapter;
    /**
     * Chinese numerals for 0 to 10, looked up by grade; a grade outside 0 to 10 makes charAt
     * throw.
     */
    private String BIG_NUMBER = "零一二三四五六七八九十";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_school_list);
        ToastUtil.init(this);
        queue = Volley.newRequestQueue(this);
        title_left = (ImageButton) findViewById(R.id.title_left);
        listView_more = (IndexableListView) findViewById(R.id.listView_more);
        title_center = (TextView) findViewById(R.id.title_center);
        title_left.setOnClickListener(this);
        title_center.setOnClickListener(this);
        // Starts with an empty Comm so the list can be attached before any data arrives; later
        // replies swap the data in through setComm.
        adapter = new CommAdapter(this, new Comm());
        listView_more.setAdapter(adapter);
        listView_more.initScroller();

        List<TeacherClass> tcs = UserDB.getInstance(this).getLoginUser().getTeacherclass();
        classes = new String[tcs.size()];
        for (int i = 0; i < tcs.size(); i++) {
            // Built in the same order as the teacher's class list, so a popup position is also an
            // index into that list; e.g. grade 3 with class number 2 gives "三(2)班".
            classes[i] = BIG_NUMBER.charAt(tcs.get(i).getClassgrade()) + "(" + tcs.get(i).getClassnumber() + ")班";
        }
        // Loads the first class at once, which expects the login user to have at least one class.
        switchClass(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_center:
            showPopupWindow();
            break;
        case R.id.title_left:
            finish();
            break;
        default:
            break;
        }
    }

    private void showPopupWindow() {
        // Built once and reused, since the classes array does not change after onCreate.
        if (popupWindow == null) {
            View v = getLayoutInflater().inflate(R.layout.view_dialog, null);
            ListView lv = (ListView) v.findViewById(R.id.dialog_lv);
            lv.setAdapter(new ArrayAdapter<String>(this, R.layout.item_comm_classes, classes));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switchClass(position);
                    popupWindow.dismiss();
                }
            });
            popupWindow = new PopupWindow(v, getResources().getDimensionPixelSize(R.dimen.class_width),
                    LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_bg));
        }
        // With a background drawable set, focus and outside touch let a tap outside the popup or
        // the back key close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(title_center, 0, 0);
    }

    private void switchClass(int i) {
        ShowLoading.show(this);
        // Re-reads the login user on each switch; i stays within the class list because popup
        // positions come from the classes array built from that same list.
        TeacherClass tc = UserDB.getInstance(this).getLoginUser().getTeacherclass().get(i);
        title_center.setText(classes[i]);
        requestComm(tc.getClassid());
    }

    /* 传输数据：userid classid schoolid telephone */
    private void requestComm(Long classid) {
        JSONObject jsonReq = new JSONObject();
        User user = UserDB.getInstance(this).getLoginUser();
        // If a put fails, the stack trace is printed and the request is still sent with the fields
        // added so far.
        try {
            jsonReq.put("userid", user.getUserid());
            jsonReq.put("classid", classid);
            jsonReq.put("schoolid", user.getSchoolid());
            jsonReq.put("telephone", user.getTelephone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "http://api.edu-service.example/1/student/getcomm?request=" + jsonReq.toString();
        LogUtils.e("Request:" + Auth.encodeToGet(url));
        // The same encoded URL is logged and requested, and the reply is parsed into Comm by
        // GsonRequest.
        queue.add(new GsonRequest<Comm>(Auth.encodeToGet(url), Comm.class, null,
                new Response.Listener<Comm>() {
                    @Override
                    public void onResponse(Comm response) {
                        if (response.getCode() == Constants.STATE_OK) {
                            /* 按字母排序学生 */
                            Collections.sort(response.getComms(), new Comparator<CommStu>() {
                                @Override
                                public int compare(CommStu l, CommStu r) {
                                    return l.getAlpha().compareTo(r.getAlpha());
                                }
                            });
                            adapter.setComm(response);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showMessage(response.getError());
                        }
                        // Dismissed on both the success and error-code paths, closing the
                        // indicator opened in switchClass.
                        ShowLoading.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showMessage("网络错误!");
                        ShowLoading.dismiss();
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the screen goes away, so queued requests are no
        // longer processed for a destroyed activity.
        queue.stop();
    }
}
