/*
 * Serves as a teacher's class-tools menu, where each text tile opens one feature screen.
 * `onCreateView` wires every tile to this fragment as click listener. `onClick` first checks that
 * the login user has at least one teacher class; if not, it shows a toast and opens nothing.
 * Otherwise it maps the clicked view id to an activity class and starts it. `onResume` and
 * `onPause` open and close an analytics page span.
 */
package com.melvenex.ischool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvenex.ischool.AwardActivity;
import com.melvenex.ischool.GetSchoolListActivity;
import com.melvenex.ischool.R;
import com.melvenex.ischool.SAMActivity;
import com.melvenex.ischool.TeacherNoticeListActivity;
import com.melvenex.ischool.activity.ClassTalkActivity;
import com.melvenex.ischool.activity.CommActivity;
import com.melvenex.ischool.activity.MainActivity;
import com.melvenex.ischool.activity.ScoreActivity;
import com.melvenex.ischool.beans.TeacherClass;
import com.melvenex.ischool.db.UserDB;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import zp.lib.utils.ToastUtil;

public class StudentFragment extends Fragment implements View.OnClickListener {
    TextView sam,notice,school_bus;
    TextView award,comm,score;
    private String qTag = "student";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Every tile needs a class to act on, so this guard runs before any navigation.
        if (!isHasTeacherclass()){
            ToastUtil.showMessage("无班级");
        }else {
            // Starts as `SAMActivity`, so an id not matched below still opens that screen.
            Class clzz = SAMActivity.class;
            switch (v.getId()) {
                case R.id.stu_sam:
                    clzz = SAMActivity.class;
                    break;
                case R.id.stu_notice:
                    clzz = TeacherNoticeListActivity.class;
                    break;
                case R.id.school_bus:
                    clzz = GetSchoolListActivity.class;
                    break;
                case R.id.stu_award:
                    clzz = AwardActivity.class;
                    break;
                case R.id.stu_comm:
                    clzz = CommActivity.class;
                    break;
                case R.id.stu_talk:
                    clzz = ClassTalkActivity.class;
                    break;
                case R.id.stu_score:
                    clzz = ScoreActivity.class;
                    break;
            }
            Intent intent = new Intent(getActivity(), clzz);
            getActivity().startActivity(intent);
        }
    }
    /**
     * Returns false when the login user's teacher-class list is null or empty, and true otherwise.
     */
    private boolean isHasTeacherclass(){
        List<TeacherClass> tcs = UserDB.getInstance(getActivity()).getLoginUser().getTeacherclass();
        if (tcs == null || tcs.size() == 0){
            return false;
        }
        return true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_student, null);
        award = (TextView) v.findViewById(R.id.stu_award);
        comm = (TextView) v.findViewById(R.id.stu_comm);
        score = (TextView) v.findViewById(R.id.stu_score);
        sam = (TextView) v.findViewById(R.id.stu_sam);
        notice = (TextView) v.findViewById(R.id.stu_notice);
        school_bus = (TextView) v.findViewById(R.id.school_bus);
        comm.setOnClickListener(this);
        score.setOnClickListener(this);
        sam.setOnClickListener(this);
        award.setOnClickListener(this);
        notice.setOnClickListener(this);
        school_bus.setOnClickListener(this);
        // The class-talk tile has no field; its listener is set straight on the found view.
        v.findViewById(R.id.stu_talk).setOnClickListener(this);
        ((MainActivity) getActivity()).setBackgroud(R.color.bg);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("学生-教师");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("学生-教师");
    }
}
