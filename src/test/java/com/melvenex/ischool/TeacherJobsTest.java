/*
 * Robolectric tests that drive the teacher's screens through the real app and check the outcome
 * twice: in the views, and through direct backend calls made with api(), which builds and signs a
 * request outside the app. Each test logs in with loginToMain, reaches a screen through the
 * students tab (tab) or the homework tab, then chains screens with open(), because Robolectric
 * only records a started Intent and the test must build the next activity itself. Results that one
 * screen returns to another are handed over by hand with receiveResult. Waits go through await or
 * until, since requests finish on other threads. The static helpers at the end are shared with
 * TeacherHomeworkTest, so changes to their signatures or behaviour affect both classes.
 */
package com.melvenex.ischool;

import static com.melvenex.ischool.Jobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvenex.ischool.activity.CommActivity;
import com.melvenex.ischool.activity.MainActivity;
import com.melvenex.ischool.activity.ScoreActivity;
import com.melvenex.ischool.adapter.CommAdapter;
import com.melvenex.ischool.adapter.NoticeAdapter;
import com.melvenex.ischool.adapter.ScoreAdapter;
import com.melvenex.ischool.adapter.TeacherNoticeListAdapter;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.Notice;
import com.melvenex.ischool.beans.NoticeDao;
import com.melvenex.ischool.beans.TestResponse;
import com.melvenex.ischool.beans.custom.ClassStudents;
import com.melvenex.ischool.beans.custom.SingleStudent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/**
 * What a teacher does, homework aside (that is in TeacherHomeworkTest): notices, praise, comments and gifts,
 * class scores, arrival and contacts; and the helpers both use.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherJobsTest {

    /**
     * The date label is rebuilt from the server's sendtime of the notice with infoid 1: characters
     * 5–6 and 8–9 are parsed as month and day, so a leading zero is dropped ("03" and "07" give
     * 3月7日). The seed must hold infoid 1, or d stays empty and substring throws.
     */
    @Test
    public void homeworkTabShowsTheLatestNotices() throws Exception {
        // the school's notices (infotype 3, seed); the teachers' own notices (2) are left out
        MainActivity main = loginToMain(TEACHER, false);
        await("notices shown", () -> text(main, R.id.am_message_1).length() > 0);
        assertEquals("Sports day is on Friday. Children wear sports clothes.", text(main, R.id.am_message_1));
        assertEquals("Staff meeting on Monday at 4 pm in the library.", text(main, R.id.am_message_2));
        JSONArray all = api("info/noticebyteacher", "telephone", TEACHER).getJSONArray("infos");
        String d = "";
        for (int i = 0; i < all.length(); i++) {
            // Keeps the last match; every other entry leaves d unchanged.
            d = all.getJSONObject(i).getInt("infoid") == 1 ? all.getJSONObject(i).getString("sendtime") : d;
        }
        assertEquals(Integer.parseInt(d.substring(5, 7)) + "月" + Integer.parseInt(d.substring(8, 10)) + "日",
                text(main, R.id.am_message_date_1));
        // Only the first row shows the "new" mark and its divider line; line2 being hidden is what
        // separates the two messages here.
        assertTrue(main.findViewById(R.id.am_message_new_1).isShown() && main.findViewById(R.id.line1).isShown());
        assertFalse(main.findViewById(R.id.line2).isShown());
    }

    /**
     * Leaving and reopening the homework tab reloads the notices; the local annex table must then
     * hold exactly as many rows as the server lists pictures across all notices, so a reload that
     * stored pictures again would make the count too high.
     */
    @Test
    public void homeworkTabKeepsOneCopyOfEachNoticesPictures() throws Exception {
        api("info/addbyteacher", "telephone", TEACHER2, "infotype", 2, "text", "Notice " + System.nanoTime() + " with a picture",
                "classes", classes(101), "annexs", new JSONArray("[{\"annexid\":0,\"url\":\"files/annex/sample.png\"}]"));
        MainActivity main = loginToMain(TEACHER, false);
        await("notices shown", () -> text(main, R.id.am_message_1).length() > 0);
        // Tab 1 and back to tab 0 forces a second load of the same notices.
        SharedJobsTest.tab(main, 1);
        SharedJobsTest.tab(main, 0);
        idle(1500);
        JSONArray all = api("info/noticebyteacher", "telephone", TEACHER).getJSONArray("infos");
        int pictures = 0;
        for (int i = 0; i < all.length(); i++) {
            pictures += all.getJSONObject(i).getJSONArray("annexs").length();
        }
        assertEquals(pictures, ISchoolApplication.getDaoSession(main).getAnnexNDao().count());
    }

    @Test
    public void homeworkTabStopsItsRequestQueueWhenLeft() {
        MainActivity main = loginToMain(TEACHER, false);
        // Baseline taken after login, so only the queues the tab starts and stops are measured.
        long before = dispatchers();
        for (int i = 0; i < 3; i++) {
            SharedJobsTest.tab(main, 1);
            SharedJobsTest.tab(main, 0);
        }
        SharedJobsTest.tab(main, 1);
        // The homework tab is left four times (three in the loop, one after it), and the bound of
        // four below the baseline matches that count.
        await("the tab's queues stopped", () -> dispatchers() <= before - 4);
    }

    @Test
    public void noticeListAndANoticeMarkedRead() throws Exception {
        // nanoTime makes each text unique, so rows left by earlier runs cannot match.
        String older = "Notice " + System.nanoTime() + " about the kit", text = "Notice " + System.nanoTime() + " on maths";
        for (String t : new String[] {older, text}) {
            api("info/addbyteacher", "telephone", TEACHER2, "infotype", 2, "text", t, "classes", classes(101));
            // A pause of over a second gives the two notices distinct send times, which the
            // newest-first order check below depends on.
            Thread.sleep(1100);
        }
        MainActivity main = loginToMain(TEACHER, false);
        click(main, R.id.am_message_bg);
        NoticeListActivity list = open(main, NoticeListActivity.class);
        await("notices listed", () -> has(list, text));
        // The newer notice must sit above the older one.
        assertTrue(shown(list).indexOf(text) < shown(list).indexOf(older));
        assertTrue(row(ptr(list), text).findViewById(R.id.isnew).getVisibility() == View.VISIBLE);
        tap(ptr(list), text);
        // The started Intent is kept so the result can later be delivered against it.
        Intent infoIntent = awaitStarted(list, NoticeInfoActivity.class);
        NoticeInfoActivity info = Robolectric.buildActivity(NoticeInfoActivity.class, infoIntent).setup().get();
        // Both fields joined with "|" so one assertion checks them and a failure prints both.
        assertEquals(text + "|李明", text(info, R.id.sam_txt) + "|" + text(info, R.id.sam_name));
        await("marked read", () -> shadowOf(info).getResultCode() == Activity.RESULT_OK);
        // The info screen was built apart from the list, so its result never reaches the list by
        // itself; it is passed in here, after which the row's "new" mark must be gone.
        shadowOf(list).receiveResult(infoIntent, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        assertEquals(View.GONE, row(ptr(list), text).findViewById(R.id.isnew).getVisibility());
        // Index 0 is taken as the newest notice, the one just read; state 1 is what the server
        // holds after reading.
        JSONObject held = api("info/noticebyteacher", "telephone", TEACHER).getJSONArray("infos").getJSONObject(0);
        assertEquals(text + "|1", held.getString("infocontent") + "|" + held.getInt("state"));
    }

    @Test
    public void noticeListShowsASendTimeItCannotReadAsItCame() throws Exception {
        String text = "Notice " + System.nanoTime() + " without a time";
        api("info/addbyteacher", "telephone", TEACHER2, "infotype", 2, "text", text, "classes", classes(101));
        MainActivity main = loginToMain(TEACHER, false);
        click(main, R.id.am_message_bg);
        NoticeListActivity list = open(main, NoticeListActivity.class);
        await("notices listed", () -> has(list, text));
        // Blanks the time in the local database only, then redraws the adapter so the row is
        // rebuilt from that stored value; the date label must come out empty.
        blankSendTime(list, text);
        // The explicit type argument is needed because adapter() infers T from its target, and a
        // bare call has none.
        TeacherJobsTest.<NoticeAdapter>adapter(ptr(list)).invalidate();
        assertEquals("", ((TextView) row(ptr(list), text).findViewById(R.id.notice_date)).getText().toString());
    }

    /**
     * Covers the whole send flow: the empty-content toast, a send to both classes as the dialog
     * offers them, a second send with the first class unticked, and the list order after a reload.
     */
    @Test
    public void sendNoticesToClassesAndReadOne() throws Exception {
        MainActivity main = loginToMain(TEACHER, false);
        tab(main, R.id.stu_notice);
        // The controller is kept so pause and resume can be run later to reload the list.
        ActivityController<TeacherNoticeListActivity> ctl = Robolectric.buildActivity(TeacherNoticeListActivity.class,
                awaitStarted(main, TeacherNoticeListActivity.class)).setup();
        TeacherNoticeListActivity list = ctl.get();
        click(list, R.id.title_right);
        NoticeActivity notice = open(list, NoticeActivity.class);
        click(notice, R.id.title_right);
        assertEquals("通知内容不能为空", latestToast());
        String first = "Notice " + System.nanoTime() + ": trip on Tuesday & bring lunch";
        type(notice, R.id.notice_message_edit, first);
        click(notice, R.id.title_right);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The teacher's two classes each give one checkbox in the send dialog.
        assertEquals(2, checkBoxes(dialog.findViewById(R.id.message_send_class)).size());
        dialog.findViewById(R.id.message_send_ok).performClick();
        NoticeSuccessActivity done = open(notice, NoticeSuccessActivity.class);
        click(done, R.id.ib_notice_success_but);
        NoticeActivity notice2 = open(done, NoticeActivity.class);
        String second = "Notice " + System.nanoTime() + ": class 2 only";
        type(notice2, R.id.notice_message_edit, second);
        click(notice2, R.id.title_right);
        dialog = ShadowDialog.getLatestDialog();
        // The boxes start ticked (the first send, untouched, reached class 1), so this click drops
        // the first class.
        checkBoxes(dialog.findViewById(R.id.message_send_class)).get(0).performClick();
        dialog.findViewById(R.id.message_send_ok).performClick();
        NoticeSuccessActivity done2 = open(notice2, NoticeSuccessActivity.class);
        click(done2, R.id.ib_notice_success_go);
        assertTrue(done2.isFinishing());
        JSONArray held = api("info/getnoticelist", "telephone", TEACHER).getJSONArray("infos");
        // The server lists the newest first, so the second text precedes the first.
        assertEquals(second + first, held.getJSONObject(0).getString("infocontent") + held.getJSONObject(1).getString("infocontent"));
        // Student 3001's parent is in the first class: they get the first notice and not the
        // second. Only 20-character prefixes are compared, which mostly hold the unique nanoTime
        // digits.
        String class1 = api("info/noticebyparent", "telephone", PARENT, "stuid", 3001).toString();
        assertTrue(class1.contains(first.substring(0, 20)) && !class1.contains(second.substring(0, 20)));
        // Pause and resume make the list load again so both new notices appear.
        ctl.pause().resume();
        await("both listed", () -> has(list, first, second) && shown(list).indexOf(second) < shown(list).indexOf(first));
        tap(ptr(list), first);
        TeacherNoticeInfoActivity info = open(list, TeacherNoticeInfoActivity.class);
        assertEquals(first + "|王芳", text(info, R.id.sam_txt) + "|" + text(info, R.id.sam_name));
    }

    /**
     * With every class unticked the send is refused; the toast carries the reason and the edit
     * screen stays open.
     */
    @Test
    public void noticeRefusedByTheServerSaysWhy() {
        MainActivity main = loginToMain(TEACHER, false);
        tab(main, R.id.stu_notice);
        TeacherNoticeListActivity list = open(main, TeacherNoticeListActivity.class);
        click(list, R.id.title_right);
        NoticeActivity notice = open(list, NoticeActivity.class);
        type(notice, R.id.notice_message_edit, "Notice " + System.nanoTime() + " to no class");
        click(notice, R.id.title_right);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each box starts ticked, so one click per box leaves none chosen.
        checkBoxes(dialog.findViewById(R.id.message_send_class)).forEach(CheckBox::performClick);
        dialog.findViewById(R.id.message_send_ok).performClick();
        await("refusal shown", () -> latestToast().equals("请选择班级"));
        assertFalse(notice.isFinishing());
    }

    /**
     * Same blanked send time as in the parent's list, checked on the teacher's detail screen: the
     * date field must be empty while the text still shows.
     */
    @Test
    public void sentNoticeShowsASendTimeItCannotReadAsItCame() throws Exception {
        String text = "Notice " + System.nanoTime() + " with an odd time";
        api("info/addbyteacher", "telephone", TEACHER, "infotype", 2, "text", text, "classes", classes(101));
        MainActivity main = loginToMain(TEACHER, false);
        tab(main, R.id.stu_notice);
        TeacherNoticeListActivity list = open(main, TeacherNoticeListActivity.class);
        await("listed", () -> has(list, text));
        blankSendTime(list, text);
        TeacherJobsTest.<TeacherNoticeListAdapter>adapter(ptr(list)).invalidate();
        tap(ptr(list), text);
        TeacherNoticeInfoActivity info = open(list, TeacherNoticeInfoActivity.class);
        assertEquals(text + "|", text(info, R.id.sam_txt) + "|" + text(info, R.id.sam_date));
    }

    /**
     * Picks two students of class 0 in its popup and the whole of class 1, then sends praise; each
     * parent's favour count must grow by exactly one.
     */
    @Test
    public void praiseChosenStudentsOfTwoClasses() throws Exception {
        // Baselines read from the server, because earlier runs leave counts behind.
        int[] before = {awards(PARENT, 3001).getInt("favourcount"), awards(PARENT_OF_TWO, 3003).getInt("favourcount")};
        MainActivity main = loginToMain(TEACHER, false);
        tab(main, R.id.stu_award);
        AwardActivity award = open(main, AwardActivity.class);
        click(award, R.id.register_info_next);
        assertEquals("至少选择一个学生", latestToast());
        GridView classes = award.findViewById(R.id.award_gv);
        // Lays the screen out so the grid has child views; before that getChildAt(0) returns null.
        shown(award);
        classes.performItemClick(classes.getChildAt(0), 0, 0);
        PopupWindow popup = awaitPopup();
        ListView students = popup.getContentView().findViewById(R.id.view_award_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < students.getAdapter().getCount(); i++) {
            names.add(((TextView) students.getAdapter().getView(i, null, students)
                    .findViewById(R.id.item_award_student_cb)).getText().toString());
        }
        // The popup lists the class's students in sorted order.
        assertEquals("[陈雨, 刘洋, 张小明]", names.toString());
        tap(students, "陈雨");
        tap(students, "张小明");
        popup.dismiss();
        selectAll(award, 1);
        // Tag 1 on a class's check image marks that some of its students are chosen; selectAll
        // waits for 2, which marks all of them.
        assertEquals(1, classes.getChildAt(0).findViewById(R.id.item_award_img).getTag(R.id.award_cb));
        click(award, R.id.register_info_next);
        // The type extra tells the success screen what was sent: 1 for praise, 2 for a comment, 3
        // for a gift, as the three tests here show.
        assertEquals(1, awaitStarted(award, AwardSuccess.class).getIntExtra("type", 0));
        assertEquals("发送成功", latestToast());
        assertEquals(before[0] + 1, awards(PARENT, 3001).getInt("favourcount"));
        assertEquals(before[1] + 1, awards(PARENT_OF_TWO, 3003).getInt("favourcount"));
    }

    @Test
    public void studentNamesWithAWideLetterAreSorted() throws Exception {
        MainActivity main = loginToMain(TEACHER, false);
        tab(main, R.id.stu_award);
        AwardActivity award = open(main, AwardActivity.class);
        // The private sort is reached by reflection because no seeded student has a full-width
        // name; the list mixes two Chinese names with one full-width Latin one.
        ClassStudents c = new ClassStudents(); // no seed name has one: the sort the class popup uses, called directly
        c.setStudents(new ArrayList<>());
        for (String name : new String[] {"张小明", "Ｌｉｎ", "陈雨"}) {
            SingleStudent s = new SingleStudent();
            s.setStudentname(name);
            c.getStudents().add(s);
        }
        Method sort = AwardActivity.class.getDeclaredMethod("sort", ClassStudents.class);
        sort.setAccessible(true);
        sort.invoke(award, c);
        List<String> names = new ArrayList<>();
        c.getStudents().forEach(s -> names.add(s.getStudentname()));
        // Only the Chinese names' relative order and the wide name's survival are checked, not
        // where the wide name lands; the list is the failure message.
        assertTrue(names.toString(), names.contains("Ｌｉｎ") && names.indexOf("陈雨") < names.indexOf("张小明"));
    }

    /**
     * Building the award screen must add request threads, and destroying it must bring the count
     * back to exactly the baseline taken before it was built.
     */
    @Test
    public void closedAwardScreenStopsItsRequestThreads() {
        MainActivity main = loginToMain(TEACHER, false);
        tab(main, R.id.stu_award);
        Intent started = awaitStarted(main, AwardActivity.class);
        long before = dispatchers();
        ActivityController<AwardActivity> award = Robolectric.buildActivity(AwardActivity.class, started).setup();
        assertTrue(dispatchers() > before);
        click(award.get(), R.id.title_left);
        // The back click alone does not run the lifecycle under Robolectric, so pause, stop and
        // destroy are driven explicitly.
        award.pause().stop().destroy();
        await("request threads stopped", () -> dispatchers() == before);
    }

    @Test
    public void savedCommentsCommentAndGift() throws Exception {
        // Comment count of student 3001 and gift count of 3003, read before anything is sent.
        int comments = awards(PARENT, 3001).getInt("commentcount"), gifts = awards(PARENT_OF_TWO, 3003).getInt("giftcount");
        MainActivity main = loginToMain(TEACHER, false);
        tab(main, R.id.stu_award);
        AwardActivity award = open(main, AwardActivity.class);
        click(award, R.id.award_rd_but_comment);
        ListView saved = award.findViewById(R.id.award_layout_comment_list);
        // The three seeded saved comments must be listed before adding one.
        await("saved comments", () -> has(award, "上课认真听讲", "作业完成得很好", "积极回答问题"));
        click(award, R.id.add_comment);
        Intent addIntent = awaitStarted(award, PersonalDataSelectActivity.class);
        PersonalDataSelectActivity add = Robolectric.buildActivity(PersonalDataSelectActivity.class, addIntent).setup().get();
        click(add, R.id.ib_personal_data_select_complete);
        assertEquals("内容不能为空哦~", latestToast());
        String mine = "Neat work " + System.nanoTime() % 100000;
        type(add, R.id.et_personal_data_select_data, mine);
        click(add, R.id.ib_personal_data_select_complete);
        // The add screen's result is passed back by hand, just as in the notice test.
        shadowOf(award).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // until rather than await because api throws checked exceptions; the loop ends only once
        // both the list and the server hold the new comment.
        until("comment added", () -> has(award, mine) && api("student/getcomment", "telephone", TEACHER).toString()
                .contains(mine));
        // Deleting removes the row at once, while the server removal is awaited separately.
        row(saved, mine).findViewById(R.id.award_comment_delete).performClick();
        assertFalse(has(award, mine));
        until("comment removed", () -> !api("student/getcomment", "telephone", TEACHER).toString().contains(mine));

        selectAll(award, 0);
        click(award, R.id.register_info_next);
        // Students are chosen but no comment text is set, so sending is refused.
        assertEquals("评语不能为空", latestToast());
        // Tapping a saved comment's text copies it into the edit box.
        row(saved, "积极回答问题").findViewById(R.id.award_comment_text).performClick();
        assertEquals("积极回答问题", text(award, R.id.award_edit));
        click(award, R.id.register_info_next);
        Intent commented = awaitStarted(award, AwardSuccess.class);
        assertEquals(2, commented.getIntExtra("type", 0));
        JSONObject got = awards(PARENT, 3001);
        assertEquals(comments + 1, got.getInt("commentcount"));
        assertTrue(got.getJSONArray("comments").toString().contains("积极回答问题"));

        // The success screen is built from the Intent the award screen started, and "again" opens
        // a fresh award screen.
        AwardSuccess again = Robolectric.buildActivity(AwardSuccess.class, commented).setup().get();
        click(again, R.id.success_again);
        AwardActivity gift = open(again, AwardActivity.class);
        click(gift, R.id.award_rd_but_gift);
        selectAll(gift, 1);
        click(gift, R.id.register_info_next);
        assertEquals("请先选择礼物", latestToast());
        GridView grid = gift.findViewById(R.id.award_gift_gv);
        // Gift item 2 in the grid is stored by the server as gift 3.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        click(gift, R.id.register_info_next);
        assertEquals(3, awaitStarted(gift, AwardSuccess.class).getIntExtra("type", 0));
        got = awards(PARENT_OF_TWO, 3003);
        assertEquals(gifts + 1, got.getInt("giftcount"));
        assertEquals(3, got.getJSONArray("gifts").getJSONObject(0).getInt("gift"));
    }

    /**
     * Class 1's first page holds two test tables; the third arrives by scrolling to the bottom.
     */
    @Test
    public void classExamScoresWithMaxAverageClassPickerAndPaging() throws Exception {
        MainActivity main = loginToMain(TEACHER, false);
        tab(main, R.id.stu_score);
        ScoreActivity score = open(main, ScoreActivity.class);
        LinearLayout content = score.findViewById(R.id.score_content);
        await("class 1 scores", () -> content.getChildCount() == 2);
        // Expected cells, row by row. Maxima are per column (95, 98, 185); averages are rounded to
        // one decimal: (95+80+75)/3 = 83.3, (90+98+72)/3 = 86.7, and (185+178+147)/3 = 170, shown
        // without a decimal.
        assertEquals("[Final, 名字, 语文, 数学, 总分, 张小明, 95, 90, 185, 陈雨, 80, 98, 178, 刘洋, 75, 72, 147, "
                + "最高分, 95, 98, 185, 平均分, 83.3, 86.7, 170]", texts(content.getChildAt(0)).toString());
        assertEquals("Mid-term", texts(content.getChildAt(1)).get(0));
        pickSecondClass(score);
        await("class 2 scores", () -> content.getChildCount() == 2 && texts(content).contains("陈曦"));
        assertEquals("三(2)班", text(score, R.id.title_center));
        ScrollView scroll = score.findViewById(R.id.scroll);
        // Each pass lays the screen out 600 pixels tall so the content is taller than the scroll
        // view, scrolls to its end and lifts a finger there. Page 2 adds the third table; page 3
        // must add nothing, so the count stays 3.
        for (int page = 2; page <= 3; page++) {
            layout(score.getWindow().getDecorView(), 600);
            scroll.scrollTo(0, content.getHeight() - scroll.getHeight());
            // MotionEvent.obtain takes down time, event time, action, x, y and meta state; only
            // the ACTION_UP is needed here.
            scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            idle(1500);
            assertEquals(3, content.getChildCount());
        }
        assertEquals("Unit test", texts(content.getChildAt(2)).get(0));
        assertFalse(score.findViewById(R.id.noscore).isShown());
    }

    @Test
    public void classWithTestsShowsItsScoresAfterAClassWithNone() throws Exception {
        MainActivity main = loginToMain(TEACHER, false);
        tab(main, R.id.stu_score);
        ScoreActivity score = open(main, ScoreActivity.class);
        LinearLayout content = score.findViewById(R.id.score_content);
        await("class 1 scores", () -> content.getChildCount() == 2);
        // what the answer 2003 to a class's first page leaves: the empty message in place of the tables
        score.findViewById(R.id.scroll).setVisibility(View.GONE);
        score.findViewById(R.id.noscore).setVisibility(View.VISIBLE);
        pickSecondClass(score);
        await("class 2 scores", () -> texts(content).contains("陈曦"));
        assertTrue(score.findViewById(R.id.scroll).isShown() && !score.findViewById(R.id.noscore).isShown());
    }

    @Test
    public void classScoresAsListRowsOneTablePerTest() throws Exception {
        MainActivity main = loginToMain(TEACHER, false);
        tab(main, R.id.stu_score);
        ScoreActivity score = open(main, ScoreActivity.class);
        // Fetches class 101's first page with two tests per page, parses it with Gson into the
        // app's response type, and renders the first test through ScoreAdapter without any screen
        // list.
        TestResponse page = new Gson().fromJson(api("student/ambyteacher", "telephone", TEACHER, "classid", 101,
                "size", 2, "page", 1).toString(), TestResponse.class);
        View row = new ScoreAdapter(page.getTests(), score).getView(0, null, null);
        // The first nine texts are the test name, the header row and the first student's row.
        assertEquals("[Final, 名字, 语文, 数学, 总分, 张小明, 95, 90, 185]", texts(row).subList(0, 9).toString());
    }

    /**
     * Arrival times and weekly lateness for class 1, one student's record detail, and the switch
     * to class 2, whose rows must show no lateness text.
     */
    @Test
    public void classArrivalAndLatenessFromTheStudentsTab() throws Exception {
        MainActivity main = loginToMain(TEACHER, false);
        tab(main, R.id.school_bus);
        GetSchoolListActivity late = open(main, GetSchoolListActivity.class);
        ListView list = late.findViewById(R.id.listView_more);
        await("class 1 arrivals", () -> list.getAdapter().getCount() == 2);
        assertEquals("三(1)班", text(late, R.id.title_center));
        assertTrue(shown(late).toString(), has(late, "陈雨", "08:06", "本周迟到2次", "张小明", "07:52", "本周迟到1次"));
        tap(list, "陈雨");
        Intent detailIntent = awaitStarted(late, PersonLateDetailInfoActivity.class);
        // The detail screen receives the class id as a long extra.
        assertEquals(101, detailIntent.getLongExtra("ClassId", 0));
        Activity detail = Robolectric.buildActivity(PersonLateDetailInfoActivity.class, detailIntent).setup().get();
        ListView lateRows = detail.findViewById(R.id.listView_late);
        await("late records", () -> lateRows.getAdapter().getCount() == 2);
        // Both of the student's records are late ones, so the on-time list is empty.
        assertEquals(0, ((ListView) detail.findViewById(R.id.listView_ontime)).getAdapter().getCount());
        assertTrue(text(detail, R.id.title_center).equals("陈雨") && has(detail, "08:06", "14:05"));
        pickSecondClass(late);
        await("class 2 arrivals", () -> has(late, "陈曦", "07:45") && !has(late, "张小明"));
        assertFalse(shown(late).toString().contains("本周迟到"));
    }

    @Test
    public void classContactsCallAndTextTheParents() throws Exception {
        // A unique phone number: "136" plus eight digits taken from nanoTime, zero-padded by %08d,
        // for example 7 becomes 13600000007.
        String phone = String.format("136%08d", (System.nanoTime() / 1000) % 100_000_000L); // a parent of 刘洋 registers
        api("user/register", "telephone", phone, "studentid", "20230103");
        api("user/send_smscode", "telephone", phone);
        // The verification code is read back from a backend test route and trimmed of surrounding
        // whitespace.
        api("user/verification", "telephone", phone, "verification_code", backend("/test/smscode?phone=" + phone).trim());
        api("user/register_ok", "telephone", phone, "password", "abc123", "title", 1);
        MainActivity main = loginToMain(TEACHER, false);
        tab(main, R.id.stu_comm);
        CommActivity comm = open(main, CommActivity.class);
        ListView list = comm.findViewById(R.id.listView_more);
        // Three contacts, sorted by the letter of the name's pronunciation, each row starting with
        // a letter header.
        await("class 1 contacts", () -> list.getAdapter().getCount() == 3);
        assertEquals("三(1)班", text(comm, R.id.title_center));
        assertEquals(Arrays.asList("共3人", "C", "陈雨", "妈妈", "13900000002"), texts(list.getAdapter().getView(0, null, list)));
        assertEquals(Arrays.asList("L", "刘洋"), texts(row(list, "刘洋")).subList(0, 2));
        // Item 1 is the L entry; the parent registered above must be among its parents.
        assertTrue(((CommAdapter) list.getAdapter()).getItem(1).getParents().stream().anyMatch(p -> phone.equals(p.getTelephone())));
        assertTrue(texts(row(list, "张小明")).containsAll(Arrays.asList("Z", "爸爸", "13900000001")));
        row(list, "陈雨").findViewById(R.id.comm_phone_1).performClick();
        // getNextStartedActivity takes the Intent off Robolectric's queue, so the SMS check reads
        // the next one.
        Intent call = shadowOf(comm).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:13900000002", call.getAction() + " " + call.getData());
        row(list, "张小明").findViewById(R.id.comm_message_1).performClick();
        Intent sms = shadowOf(comm).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " smsto:13900000001", sms.getAction() + " " + sms.getData());
        pickSecondClass(comm);
        await("class 2 contacts", () -> "三(2)班".equals(text(comm, R.id.title_center)) && has(comm, "陈曦") && !has(comm, "张小明"));
        assertTrue(texts(row(list, "陈曦")).containsAll(Arrays.asList("妈妈", "13900000002")));
    }

    // ---------------------------------------------------------------- helpers (TeacherHomeworkTest uses them too)

    interface Check {
        /**
         * Unlike a plain await condition, ok may throw checked exceptions such as those from
         * api().
         */
        boolean ok() throws Exception;
    }

    /**
     * Any exception thrown by the check is rethrown as an AssertionError, which fails the wait
     * instead of being reported as a false result.
     */
    static void until(String what, Check check) {
        Jobs.await(what, () -> {
            try {
                return check.ok();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Waits until from has started screen, then builds and sets up that activity from the captured
     * Intent.
     */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, awaitStarted(from, screen)).setup().get();
    }

    /** Lays the screen out (lists fill their rows) and returns its visible texts. */
    static List<String> shown(Activity a) {
        // A 1080 by 1920 layout gives lists enough room to create their rows before texts are
        // collected.
        layout(a.getWindow().getDecorView(), 1920);
        return texts(a.getWindow().getDecorView());
    }

    /**
     * Set-style check: the order and repeats of the texts are ignored.
     */
    static boolean has(Activity a, String... texts) {
        return shown(a).containsAll(Arrays.asList(texts));
    }

    /**
     * Exact measure specs make the view take the given size whatever its layout parameters ask
     * for.
     */
    static void layout(View v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, height);
    }

    static ListView ptr(Activity a) {
        // Tests work on the ListView inside the pull-to-refresh wrapper.
        return ((PullToRefreshListView) a.findViewById(R.id.sam_list)).getRefreshableView();
    }

    /** The row the list's adapter makes for the item that shows this text. */
    static View row(AbsListView list, String text) {
        // Each row is made fresh (null convertView) and is never attached; the first row whose
        // texts contain the text wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                // The position is stored under an existing id as a tag key so tap can read it
                // back.
                row.setTag(R.id.title_center, i);
                return row;
            }
        }
        // inList depends on this exact exception type to turn a miss into false.
        throw new AssertionError("no row shows " + text);
    }

    static void tap(AbsListView list, String text) {
        View row = row(list, text);
        int i = (Integer) row.getTag(R.id.title_center);
        // The click reports the adapter's item id for the stored position, as a real tap would.
        list.performItemClick(row, i, list.getAdapter().getItemId(i));
    }

    /** Empties the stored send time of the notice with this text, as a time the app cannot read. */
    static void blankSendTime(Context context, String text) {
        NoticeDao dao = ISchoolApplication.getDaoSession(context).getNoticeDao();
        // Matches on the full notice text, so the text must be unique in the local table.
        Notice stored = dao.queryBuilder().where(NoticeDao.Properties.Infocontent.eq(text)).unique();
        stored.setSendtime("");
        dao.update(stored);
    }

    /** The adapter a list was given (under the pull-to-refresh header, if any). */
    @SuppressWarnings("unchecked")
    static <T> T adapter(AbsListView list) {
        Object a = list.getAdapter();
        // A ListView that has header views wraps its adapter in HeaderViewListAdapter, which is
        // unwrapped here.
        return (T) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    /**
     * True when some row shows the text; a miss from row() becomes false.
     */
    static boolean inList(AbsListView list, String text) {
        try {
            row(list, text);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /**
     * Depth-first, pre-order: a view's own box comes before those of its children, so the result
     * follows layout order.
     */
    static List<CheckBox> checkBoxes(View v) {
        List<CheckBox> out = new ArrayList<>();
        if (v instanceof CheckBox) {
            out.add((CheckBox) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(checkBoxes(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Taps an entry of the teacher's students tab (the second tab). */
    static void tab(MainActivity main, int entry) {
        ((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        // The tab's content is built on demand, so the entry is awaited before it is clicked.
        await("students tab", () -> main.findViewById(entry) != null);
        click(main, entry);
    }

    static PopupWindow awaitPopup() {
        // Robolectric keeps the latest popup even after it closes, so it must also be showing.
        await("popup", () -> popup() != null && popup().isShowing());
        return popup();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the class picker in the title and picks the second class. */
    static void pickSecondClass(Activity a) {
        click(a, R.id.title_center);
        ((ListView) awaitPopup().getContentView().findViewById(R.id.dialog_lv)).performItemClick(null, 1, 1);
    }

    /** Taps a class's check image on the award screen (all its students) and waits until all are chosen. */
    private static void selectAll(AwardActivity award, int cls) {
        GridView classes = award.findViewById(R.id.award_gv);
        // Lays the grid out so getChildAt(cls) has a view to click.
        shown(award);
        classes.getChildAt(cls).findViewById(R.id.item_award_img).performClick();
        // shown() is called on each poll to lay the grid out again; it never returns null, so that
        // test only forces the layout before the tag is read.
        await("class chosen", () -> shown(award) != null
                && Integer.valueOf(2).equals(classes.getChildAt(cls).findViewById(R.id.item_award_img).getTag(R.id.award_cb)));
    }

    /**
     * Builds the classes array sent with a notice, one {"classid": id} object per id; no ids give
     * an empty array.
     */
    static JSONArray classes(int... ids) throws Exception {
        JSONArray a = new JSONArray();
        for (int id : ids) {
            a.put(new JSONObject().put("classid", id));
        }
        return a;
    }

    static String classesOf(JSONObject info) throws Exception {
        return info.getJSONArray("classes").toString();
    }

    /** Calls the backend as the app does (request JSON + auth), outside the app: api(route, key, value, ...). */
    static JSONObject api(String route, Object... kv) throws Exception {
        // The pairs are put after the defaults, so a pair with the same key replaces a default. An
        // odd number of arguments makes kv[i + 1] throw.
        JSONObject req = new JSONObject().put("sendnow", true).put("msg_length", 200); // defaults the app sends too
        for (int i = 0; i < kv.length; i += 2) {
            req.put((String) kv[i], kv[i + 1]);
        }
        // The request JSON is signed and appended as the query of the route under "/1/"; the reply
        // body is parsed as a JSON object.
        return new JSONObject(backend("/1/" + route + "?" + signed(req.toString())));
    }

    /**
     * A parent's view of one student's award counts and lists, used before and after sending to
     * measure changes.
     */
    private static JSONObject awards(String parent, int student) throws Exception {
        return api("student/getawardcountbyparent", "telephone", parent, "studentid", student);
    }
}
