/*
 * Shows the logged-in user's profile header and points, and pages through their redemption history
 * in an expandable list that keeps one group open. onCreate fills the header from local storage,
 * asks getinfo for the points and calls request for the first page. Later pages load when the user
 * lifts a finger at the bottom of the scroll view. request appends each page's orders to the
 * shared orders list the adapter displays, and isLoading and page keep pages in order with one
 * request in flight at a time.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.melvenex.ischool.adapter.HistoryRedeemAdapter;
import com.melvenex.ischool.beans.DetailInfo;
import com.melvenex.ischool.beans.OrderDetail;
import com.melvenex.ischool.beans.Orders;
import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.cache.ImageCache;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.db.UserDetailDB;
import com.melvenex.ischool.http.GsonRequest;
import com.melvenex.ischool.utils.Auth;
import com.melvenex.ischool.utils.Constants;
import com.melvenex.ischool.utils.SystemUtils;
import com.melvenex.ischool.view.CircleImageView;
import com.melvenex.ischool.view.MyExpandableListView;
import com.melvenex.ischool.view.RankView;
import com.melvenex.ischool.view.ShowLoading;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import zp.lib.utils.ToastUtil;

public class HistoryRedeemActivity extends Activity {

    @ViewInject(R.id.title_left)
    private ImageButton title_left;
    @ViewInject(R.id.hr_integral)
    private TextView integral;
    @ViewInject(R.id.hr_rank)
    private RankView rank;
    @ViewInject(R.id.hr_headpic)
    private CircleImageView headpic;
    @ViewInject(R.id.hr_name)
    private TextView name;
    @ViewInject(R.id.hr_school)
    private TextView school;
    @ViewInject(R.id.redeem_prizes)
    private MyExpandableListView list;
    @ViewInject(R.id.redeem_prizes_content)
    private LinearLayout content;
    @ViewInject(R.id.redeem_prizes_scroll)
    private ScrollView scroll;
    private User user;

    private HistoryRedeemAdapter adapter;

    /**
     * Backing list shared with the adapter; page replies and handler messages only append to it.
     */
    private List<Orders> orders = new ArrayList<Orders>();
    /**
     * True from sending a page request until its response or error, so repeated bottom-of-scroll
     * triggers do nothing in between.
     */
    private boolean isLoading = false;

    public final int RES_OK = 4097;

    /* 收到 RES_OK 时追加订单列表并刷新 */
    Handler handler = new Handler() {
        // The cast is unchecked, so for RES_OK msg.obj is expected to be a List<Orders>.
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case RES_OK:
                orders.addAll((List<Orders>) msg.obj);
                adapter.notifyDataSetInvalidated();
                break;
            default:
                break;
            }
        }
    };

    private void showLoading() {
        ShowLoading.show(HistoryRedeemActivity.this, "loading");
    }

    private void closeLoading() {
        ShowLoading.dismiss();
    }

    private RequestQueue queue;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_redeem);
        ViewUtils.inject(this);
        ToastUtil.init(this);
        queue = Volley.newRequestQueue(this);
        user = UserDB.getInstance(this).getLoginUser();
        initMySelf();
        getinfo();
        // request runs before the adapter is created below; Volley delivers replies on the main
        // thread after onCreate returns, so adapter is set by then.
        request();
        scroll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                case MotionEvent.ACTION_UP:
                    mLastY = scroll.getScrollY();

                    // The bottom is reached when the scroll offset equals content height minus
                    // viewport height: with 2000 px of content in an 800 px scroll view, lifting
                    // at offset 1200 loads the next page.
                    if (mLastY == content.getHeight() - scroll.getHeight()) {
                        request();
                    }
                    break;

                default:
                    break;
                }

                // Returning false lets the ScrollView still handle the touch and scroll normally.
                return false;
            }
        });
        adapter = new HistoryRedeemAdapter(this, orders);
        list.setAdapter(adapter);

        /* 展开监听 */
        list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps at most one group open: expanding group 2 while group 1 is open collapses
                // 1, whose collapse callback resets lastItem to -1, and then lastItem becomes 2.
                if (lastItem >= 0) {
                    list.collapseGroup(lastItem);
                }
                lastItem = groupPosition;
            }
        });
        /* 关闭监听 */
        list.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Clears the tracker when the user closes the open group, so the next expand has
                // nothing to collapse.
                if (lastItem == groupPosition) {
                    lastItem = -1;
                }
            }
        });
    }

    /**
     * Position of the open group, or -1 when none is open.
     */
    int lastItem = -1;

    private void initMySelf() {
        ImageCache.displaySmallHeadPic(headpic, HistoryRedeemActivity.this);
        name.setText(user.getUsername());
        school.setText(user.getSchoolname());
        // Rank comes from the locally stored user detail, not from the getinfo reply.
        rank.setRank(SystemUtils.toRank(UserDetailDB.getInstance(this)
                .getDetail().getRank()));
    }

    /**
     * Last page requested; starts at 0 and is pre-incremented, so the first request asks for page
     * 1.
     */
    int page;
    int mLastY;

    private void request() {
        if (!isLoading) {
            isLoading = true;
            showLoading();
            JsonObject json = new JsonObject();
            json.addProperty("userid", user.getUserid());
            json.addProperty("telephone", user.getTelephone());
            json.addProperty("length", 10);
            // Pages hold 10 orders; page is advanced before sending and rolled back only on a
            // network error.
            json.addProperty("page", ++page);
            url = "http://api.edu-service.example/1/user/exchange_history?request=" + json.toString();
            LogUtils.e(Auth.encodeToGet(url));
            queue.add(new GsonRequest<OrderDetail>(Auth.encodeToGet(url),
                    OrderDetail.class, null,
                    new Response.Listener<OrderDetail>() {
                        @Override
                        public void onResponse(OrderDetail response) {
                            if (response.getCode() == Constants.STATE_OK) {
                                orders.addAll(response.getOrders());
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showMessage(response.getError());
                                // A non-OK code keeps the advanced page, and code 2003 adds a
                                // second toast saying there is no more data.
                                if (response.getCode() == 2003) {
                                    ToastUtil.showMessage("没有数据了");
                                }
                            }
                            closeLoading();
                            isLoading = false;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Undoing the increment makes the next bottom-of-scroll trigger retry
                            // the same page.
                            page--;
                            isLoading = false;
                            ToastUtil.showMessage("网络错误");
                            closeLoading();
                        }
                    }));
        }
    }

    /**
     * Strips trailing zeros and then a bare decimal point from the float's string form. For
     * example, 12.5 stays 12.5, and 100.0 becomes 100. and then 100; the decimal point keeps the
     * zeros of the whole part from being removed.
     */
    private String trimZeros(float f) {
        return String.valueOf(f).replaceAll("0+?$", "").replaceAll("[.]$", "");
    }

    @OnClick({ R.id.title_left, R.id.ll_works_stu_integral })
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left:
            finish();
            break;
        default:
            break;
        }
    }

    private void getinfo() {
        JsonObject map = new JsonObject();
        map.addProperty("telephone", user.getTelephone());
        map.addProperty("userid", user.getUserid());
        // Only the points come from this reply; on a non-OK code or a network error the points
        // text is left unchanged.
        queue.add(new GsonRequest<DetailInfo>(Auth.encodeToGet(Auth
                .encodeToGet("http://api.edu-service.example/1/user/getinfo?request="
                        + map.toString())), DetailInfo.class, null,
                new Response.Listener<DetailInfo>() {
                    @Override
                    public void onResponse(DetailInfo response) {
                        if (response.getCode() == Constants.STATE_OK) {
                            integral.setText(trimZeros(response
                                    .getIntegral().floatValue()));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }));
    }

    /**
     * Page name passed to both onPageStart and onPageEnd so Umeng can pair the two calls.
     */
    private String activity_name = "HistoryRedeemActivity";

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

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers before the activity is torn down.
        queue.stop();
        super.onDestroy();
    }
}
