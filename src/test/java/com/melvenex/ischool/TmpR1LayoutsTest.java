package com.melvenex.ischool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpR1LayoutsTest {
    List<String> bad = new ArrayList<>();
    ContextThemeWrapper ctx;

    void check(String n, int id) {
        try {
            View v = LayoutInflater.from(ctx).inflate(id, new FrameLayout(ctx), false);
            v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 320, 480);
            Bitmap b = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            java.io.File f = new java.io.File("/tmp/gen/png/" + n + ".png");
            f.getParentFile().mkdirs();
            try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        } catch (Throwable t) {
            bad.add(n + ": " + t);
            t.printStackTrace();
        }
    }

    @Test
    public void inflateAll() {
        ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        check("activity_about", R.layout.activity_about);
        check("activity_award", R.layout.activity_award);
        check("activity_class_talk", R.layout.activity_class_talk);
        check("activity_exchange_success", R.layout.activity_exchange_success);
        check("activity_feedback", R.layout.activity_feedback);
        check("activity_feedback_success", R.layout.activity_feedback_success);
        check("activity_forget_pwd", R.layout.activity_forget_pwd);
        check("activity_get_school_list", R.layout.activity_get_school_list);
        check("activity_getpraise", R.layout.activity_getpraise);
        check("activity_help", R.layout.activity_help);
        check("activity_history_redeem", R.layout.activity_history_redeem);
        check("activity_image_pager", R.layout.activity_image_pager);
        check("activity_info", R.layout.activity_info);
        check("activity_listpraise", R.layout.activity_listpraise);
        check("activity_login", R.layout.activity_login);
        check("activity_mailingaddress", R.layout.activity_mailingaddress);
        check("activity_main", R.layout.activity_main);
        check("activity_me", R.layout.activity_me);
        check("activity_message_send", R.layout.activity_message_send);
        check("activity_message_send_success", R.layout.activity_message_send_success);
        check("activity_modify_pwd", R.layout.activity_modify_pwd);
        check("activity_new_pwd", R.layout.activity_new_pwd);
        check("activity_notice", R.layout.activity_notice);
        check("activity_notice_info", R.layout.activity_notice_info);
        check("activity_notice_list", R.layout.activity_notice_list);
        check("activity_notice_success", R.layout.activity_notice_success);
        check("activity_order_details", R.layout.activity_order_details);
        check("activity_person_late_detail_info", R.layout.activity_person_late_detail_info);
        check("activity_personal_data", R.layout.activity_personal_data);
        check("activity_personal_data_select", R.layout.activity_personal_data_select);
        check("activity_pic_select", R.layout.activity_pic_select);
        check("activity_redeem_prizes", R.layout.activity_redeem_prizes);
        check("activity_register", R.layout.activity_register);
        check("activity_register_info", R.layout.activity_register_info);
        check("activity_sam", R.layout.activity_sam);
        check("activity_sam_history", R.layout.activity_sam_history);
        check("activity_sam_info", R.layout.activity_sam_info);
        check("activity_samlist", R.layout.activity_samlist);
        check("activity_samtoday", R.layout.activity_samtoday);
        check("activity_score", R.layout.activity_score);
        check("activity_student_getschool", R.layout.activity_student_getschool);
        check("activity_student_notice_list", R.layout.activity_student_notice_list);
        check("activity_student_score", R.layout.activity_student_score);
        check("activity_teacher_notice_list", R.layout.activity_teacher_notice_list);
        check("activity_un_feed_back", R.layout.activity_un_feed_back);
        check("activity_verify_code", R.layout.activity_verify_code);
        check("fragment_assitan", R.layout.fragment_assitan);
        check("fragment_growth", R.layout.fragment_growth);
        if (!bad.isEmpty()) throw new AssertionError(String.join("\n", bad));
    }
}
