/*
 * Lists the names of students who have not handed in feedback, passed in as the string array extra
 * unfeedback. Above the list sits a header with the logged-in user's picture, name, school and
 * rank. With no names, the screen shows a toast and closes at once. The list sits inside a
 * ScrollView, so its height is set from its rows, and the scroll view is sent back to the top
 * shortly after layout.
 */
package com.melvenex.ischool;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melvenex.ischool.beans.User;
import com.melvenex.ischool.cache.ImageCache;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.db.UserDetailDB;
import com.melvenex.ischool.utils.SystemUtils;
import com.melvenex.ischool.utils.Utility;
import com.melvenex.ischool.view.CircleImageView;
import com.melvenex.ischool.view.RankView;
import com.melvenex.ischool.view.SchoolActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zp.lib.utils.ToastUtil;

public class UnFeedBackActivity extends SchoolActivity {
    @ViewInject(R.id.sam_list)
    private ListView list;
    String[] unfeedback;
    @ViewInject(R.id.sam_scroll)
    private ScrollView scroll;
    @ViewInject(R.id.headpic)
    private CircleImageView headpic;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.rank)
    private RankView rank;
    @ViewInject(R.id.school)
    private TextView school;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_feed_back);
        ViewUtils.inject(this);
        unfeedback = getIntent().getStringArrayExtra("unfeedback");
        // A null or empty array ends the screen before any view is filled. The return keeps the
        // rest of onCreate from running after finish.
        if (unfeedback == null || unfeedback.length == 0) {
            ToastUtil.showMessage("全班作业都完成了");
            finish();
            return;
        }
        // SimpleAdapter binds each map's name entry to sam_unfeedback_name, so there is one map
        // per name. For example, two names give two rows.
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (int i = 0, size = unfeedback.length; i < size; i++) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("name", unfeedback[i]);
            data.add(row);
        }
        list.setAdapter(new SimpleAdapter(this, data, R.layout.item_unfeedback, new String[]{"name"}, new int[]{R.id.sam_unfeedback_name}));
        // Called after setAdapter, so the list already has its rows when its height is set inside
        // the scroll view.
        Utility.setListViewHeightBasedOnChildren(list);
        // The 100 ms delay gives layout time to finish before the scroll view jumps back to the
        // top.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(ScrollView.FOCUS_UP);
            }
        }, 100);
        initMySelf();
    }

    /**
     * Fills the header from the stored login user and the user detail record. The rank goes
     * through SystemUtils.toRank before it reaches RankView.
     */
    private void initMySelf() {

        ImageCache.displaySmallHeadPic(headpic,this);
        User user = UserDB.getInstance(this).getLoginUser();
        name.setText(user.getUsername());
        school.setText(user.getSchoolname());
        rank.setRank(SystemUtils.toRank(UserDetailDB.getInstance(this).getDetail().getRank()));
    }

    @OnClick({R.id.title_left})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

}
