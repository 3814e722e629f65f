/*
 * Exercises the parent-side screens under Robolectric against the live service: each test first
 * seeds data by calling the service directly (send for homework and notices, award for praise,
 * comments and gifts), then logs in as a parent through the shared Jobs helpers, opens a screen
 * and waits for its lists to fill. Texts carry a System.nanoTime tag, so rows from one run can be
 * told apart from those of earlier runs on the same data. Seeding has to happen before login,
 * because each screen loads once when it starts. The rowWith and rowTexts helpers find rows by
 * rendering them through the list's adapter, counting header rows in positions.
 */
package com.melvenex.ischool;

import static com.melvenex.ischool.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvenex.ischool.activity.ClassTalkActivity;
import com.melvenex.ischool.activity.LoginActivity;
import com.melvenex.ischool.activity.MainActivity;
import com.melvenex.ischool.adapter.SAMTodayAdapter;
import com.melvenex.ischool.adapter.StuPersonLateInfoAdapter;
import com.melvenex.ischool.adapter.StuPersonOntimeInfoAdapter;
import com.melvenex.ischool.beans.Info;
import com.melvenex.ischool.beans.OntimeInfo;
import com.melvenex.ischool.beans.StuLate;
import com.melvenex.ischool.fragment.InfoFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * What a parent does: the info tab, today's homework, arrival, praise and gifts, exam scores and the chat entry,
 * from the login screen on the servers' data.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentJobsTest {

    // ---------------------------------------------------------------- info tab and homework check

    @Test
    public void infoTabListsHomeworkAndNoticesNewerAndOlderAndShowsPictures() throws Exception {
        // The nanoTime tag makes every seeded text unique, so lookups never match rows left behind
        // by earlier runs.
        String tag = "" + System.nanoTime();
        // Twenty newer rows for class 101 fill the first page, so the older seeded homework
        // checked below can only appear after loading older entries.
        for (int i = 0; i < 20; i++) {
            send(Jobs.TEACHER2, 1002, 1, "filler " + i + " " + tag, 101);
        }
        // With picture set, two annex paths are attached; the info screen later shows them as two
        // annex children.
        send(Jobs.TEACHER, 1001, 1, "HW with picture " + tag, true, 101);
        // The notice goes to both classes, so the parent of a class-101 child must see it.
        send(Jobs.TEACHER2, 1002, 2, "Notice for 101 " + tag, false, 101, 102);
        // This homework goes to class 102 alone and must stay out of the parent's list.
        send(Jobs.TEACHER, 1001, 1, "HW for 102 only " + tag, false, 102);
        // Logging in only after seeding lets the first load include every row sent above.
        MainActivity main = Jobs.loginToMain(Jobs.PARENT, true);
        ListView lv = infoList(main);
        // Waiting on the notice means the first page has arrived before anything else is checked.
        Jobs.await("info list", () -> rowWith(lv, "Notice for 101 " + tag) >= 0);
        assertTrue(rowWith(lv, "HW with picture " + tag) >= 0);
        assertEquals("other class's homework is not shown", -1, rowWith(lv, "HW for 102 only " + tag));
        assertEquals("older ones wait for pull up", -1, rowWith(lv, "Read chapter 3 and write ten new words."));
        List<String> row = rowTexts(lv, rowWith(lv, "HW with picture " + tag));
        // The row renders the sending teacher's name and the course as separate texts.
        assertTrue(row.toString(), row.contains("王芳") && row.contains("语文"));
        // getCount includes the header and footer, so the last data row sits at count - 2; its
        // send time is the oldest shown so far.
        int before = lv.getAdapter().getCount();
        java.util.Date oldest = ((Info) lv.getItemAtPosition(before - 2)).getSendtime();

        // The fragment is registered under the menu_info string as its tag.
        InfoFragment fragment = infoFragment(main);
        fragment.onPullDownToRefresh(ptr(main));
        // Nothing was sent since login, so pulling down yields the no-new-data toast instead of
        // new rows.
        Jobs.await("nothing newer", () -> Jobs.latestToast().equals("没有新信息"));
        Jobs.idle(1000); // send times are kept to the second: the next one is newer than the newest shown
        send(Jobs.TEACHER, 1001, 1, "Newest HW " + tag, 101);
        fragment.onPullDownToRefresh(ptr(main));
        // Position 0 is the pull-to-refresh header, so 1 is the top data row where newer items are
        // inserted.
        Jobs.await("newer on top", () -> rowWith(lv, "Newest HW " + tag) == 1);
        fragment.onPullUpToRefresh(ptr(main));
        // Pulling up appends older rows, so the count must grow past the earlier count plus the
        // new top row.
        Jobs.await("older below", () -> lv.getAdapter().getCount() > before + 1);
        Info last = (Info) lv.getItemAtPosition(lv.getAdapter().getCount() - 2);
        // The new last data row (again count - 2) must predate the oldest row shown before the
        // pull.
        assertTrue(last.getInfocontent(), last.getSendtime().before(oldest));

        // A null view is allowed here; only the position, with headers counted, picks the Info
        // that is opened.
        lv.performItemClick(null, rowWith(lv, "HW with picture " + tag), 0);
        Intent open = Jobs.awaitStarted(main, InfoActivity.class);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, open).setup().get();
        List<String> shown = Jobs.texts(info.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("HW with picture " + tag) && shown.contains("王芳"));
        ViewGroup annex = info.findViewById(R.id.annex);
        // Two children match the two annex paths the picture homework was sent with.
        assertEquals(2, annex.getChildCount());
        // Clicking the second picture opens the viewer at index 2 of 2; the URL at array index 1
        // belongs to that picture.
        annex.getChildAt(1).performClick();
        Intent viewer = Jobs.awaitStarted(info, ImageViewerActivity.class);
        String url = viewer.getStringArrayExtra(ImageViewerActivity.ITEM_URL)[1];
        Activity pictures = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get();
        assertEquals("2/2", text(pictures, R.id.image_viewer_index));
        // A real fetch of that URL checks that the service serves image content.
        assertTrue(url, new URL(url).openConnection().getContentType().startsWith("image/"));

        lv.performItemClick(null, rowWith(lv, "Notice for 101 " + tag), 0);
        Intent openNotice = Jobs.awaitStarted(main, InfoActivity.class);
        InfoActivity notice = Robolectric.buildActivity(InfoActivity.class, openNotice).setup().get();
        // Notices (type 2) hide both the homework check and the annex area.
        assertEquals("a notice has no homework check", View.GONE, notice.findViewById(R.id.info_check).getVisibility());
        assertEquals(View.GONE, notice.findViewById(R.id.info_annex).getVisibility());
    }

    @Test
    public void parentConfirmsHomeworkDoneAndTeacherFeedbackCountsIt() throws Exception {
        String text = "Check me " + System.nanoTime();
        // The returned infoid is later used to find this homework in the teacher-side feedback
        // history.
        long infoid = send(Jobs.TEACHER, 1001, 1, text, 101);
        MainActivity main = Jobs.loginToMain(Jobs.PARENT, true);
        ListView lv = infoList(main);
        Jobs.await("homework listed", () -> rowWith(lv, text) >= 0);
        int pos = rowWith(lv, text);
        // Before feedback the done mark is INVISIBLE, keeping its space in the row rather than
        // being removed.
        assertEquals(View.INVISIBLE, rowView(lv, pos).findViewById(R.id.infolist_ok).getVisibility());

        lv.performItemClick(null, pos, 0);
        Intent open = Jobs.awaitStarted(main, InfoActivity.class);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, open).setup().get();
        View check = info.findViewById(R.id.info_check);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Jobs.texts(dialog.getWindow().getDecorView()).contains("您的孩子是否已经全部完成老师布置的作业？"));
        // Cancel in the confirm dialog must leave the check button shown and send nothing.
        dialog.getWindow().findViewById(R.id.dialog_cancel).performClick();
        Jobs.idle(300);
        assertEquals("not done yet: nothing changes", View.VISIBLE, check.getVisibility());
        // Until confirmed, the teacher's history still lists the child among those who gave no
        // feedback.
        assertTrue(unfed(infoid).contains("张小明"));

        check.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_ok).performClick();
        Jobs.await("feedback sent", () -> Jobs.latestToast().equals("作业反馈成功"));
        // After a successful confirmation the check button is removed so it cannot be sent twice.
        assertEquals(View.GONE, check.getVisibility());
        assertTrue("teacher's feedback counts the child", !unfed(infoid).contains("张小明"));

        info.findViewById(R.id.title_left).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // Robolectric does not pass results back on its own, so the info screen's RESULT_OK and
        // data are handed to the main screen by hand; only then does the row get its done mark.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        Jobs.idle(200);
        assertEquals(View.VISIBLE, rowView(lv, rowWith(lv, text)).findViewById(R.id.infolist_ok).getVisibility());

        // Reopening the confirmed homework must no longer offer the check.
        lv.performItemClick(null, rowWith(lv, text), 0);
        InfoActivity again = Robolectric.buildActivity(InfoActivity.class,
                Jobs.awaitStarted(main, InfoActivity.class)).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.info_check).getVisibility());
    }

    // ---------------------------------------------------------------- today's homework

    @Test
    public void todayHomeworkOfTheOwnClass() throws Exception {
        String tag = "" + System.nanoTime();
        send(Jobs.TEACHER, 1001, 1, "Today A " + tag, 101);
        send(Jobs.TEACHER2, 1002, 1, "Today B " + tag, 101);
        send(Jobs.TEACHER2, 1002, 1, "Today 102 " + tag, 102);
        // A type 2 notice for the own class must not count as today's homework.
        send(Jobs.TEACHER2, 1002, 2, "Notice today " + tag, false, 101);
        MainActivity main = Jobs.loginToMain(Jobs.PARENT, true);
        SAMTodayActivity today = open(main, R.id.growth_sam, SAMTodayActivity.class);
        ListView lv = today.findViewById(R.id.sam_list);
        Jobs.await("today's homework", () -> rowWith(lv, "Today B " + tag) >= 0);
        assertTrue(rowWith(lv, "Today A " + tag) >= 0);
        assertEquals(-1, rowWith(lv, "Today 102 " + tag));
        assertEquals("notices are not homework", -1, rowWith(lv, "Notice today " + tag));
        List<String> head = Jobs.texts(today.getWindow().getDecorView());
        // The header shows the parent's name and the school name as texts.
        assertTrue(head.toString(), head.contains("张伟") && head.contains("Riverside Primary School"));
        assertEquals(View.GONE, today.findViewById(R.id.nosam).getVisibility());

        int pos = rowWith(lv, "Today A " + tag);
        lv.performItemClick(null, pos, 0);
        // Leaving through the title button without confirming must return RESULT_CANCELED, so the
        // caller changes nothing.
        InfoActivity left = Robolectric.buildActivity(InfoActivity.class,
                Jobs.awaitStarted(today, InfoActivity.class)).setup().get();
        left.findViewById(R.id.title_left).performClick();
        assertEquals("left unconfirmed", Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
        lv.performItemClick(null, pos, 0);
        Intent open = Jobs.awaitStarted(today, InfoActivity.class);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, info.findViewById(R.id.info_check).getVisibility());
        info.findViewById(R.id.info_check).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_ok).performClick();
        Jobs.await("feedback sent", () -> Jobs.latestToast().equals("作业反馈成功"));
        info.findViewById(R.id.title_left).performClick();
        // The result is handed back by hand as above; the today screen then sets feedback on the
        // item at the same position.
        shadowOf(today).receiveResult(open, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        // feedback 1 marks the homework as confirmed in the list data itself.
        assertEquals(1, ((Info) lv.getItemAtPosition(pos)).getFeedback().intValue());
    }

    @Test
    public void todayHomeworkRowWithoutAPictureShowsNone() throws Exception {
        String tag = "" + System.nanoTime();
        send(Jobs.TEACHER, 1001, 1, "Today pictured " + tag, 101);
        MainActivity main = Jobs.loginToMain(Jobs.PARENT, true);
        SAMTodayActivity today = open(main, R.id.growth_sam, SAMTodayActivity.class);
        ListView lv = today.findViewById(R.id.sam_list);
        Jobs.await("today's homework", () -> rowWith(lv, "Today pictured " + tag) >= 0);
        SAMTodayAdapter adapter = TeacherJobsTest.adapter(lv);
        View row = adapter.getView(rowWith(lv, "Today pictured " + tag), null, lv);
        ImageView head = row.findViewById(R.id.infolist_headpic);
        // The sender's picture loads asynchronously; the wait ends once the drawable is something
        // other than the head_none placeholder.
        Jobs.await("teacher's picture", () -> head.getDrawable() != null
                && shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.head_none);
        // A hand-built Info with no sender picture data is added to the adapter's list.
        Info plain = new Info();
        plain.setInfotype(1);
        plain.setFeedback(0);
        plain.setSendtime(new java.util.Date());
        plain.setInfocontent("Homework from a sender without a picture");
        adapter.getSam().add(plain);
        // Passing the existing row as convertView reuses the view that already holds the teacher's
        // picture, so the adapter must swap it back to head_none rather than keep the stale image.
        adapter.getView(adapter.getCount() - 1, row, lv);
        Jobs.idle(500);
        assertEquals(R.drawable.head_none, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    // ---------------------------------------------------------------- arrival at school

    @Test
    public void arrivalTodayAndItsHistory() throws Exception {
        MainActivity main = Jobs.loginToMain(Jobs.PARENT, true);
        StudentGetSchoolActivity arrival = open(main, R.id.growth_getschool, StudentGetSchoolActivity.class);
        TextView am = arrival.findViewById(R.id.tv_am);
        // The morning status text fills in only after the arrival request returns.
        Jobs.await("today's arrival", () -> "按时到校".equals(am.getText().toString()));
        assertEquals("08:00", text(arrival, R.id.tv_amtime));
        assertEquals("14:00", text(arrival, R.id.tv_pmtime));
        assertEquals("张小明", text(arrival, R.id.title_center));
        // The more button opens the history screen, built here from the intent it started.
        arrival.findViewById(R.id.ll_school_btn_more).performClick();
        PersonLateDetailInfoActivity detail = Robolectric.buildActivity(PersonLateDetailInfoActivity.class,
                Jobs.awaitStarted(arrival, PersonLateDetailInfoActivity.class)).setup().get();
        ListView late = detail.findViewById(R.id.listView_late);
        ListView ontime = detail.findViewById(R.id.listView_ontime);
        // Two on-time records and one late record are expected for this child.
        Jobs.await("history", () -> ontime.getAdapter().getCount() == 2);
        assertEquals(1, late.getAdapter().getCount());
        // The late time sits inside a longer text, so the row's texts are joined before searching.
        assertTrue(rowTexts(late, 0).toString(), String.join(" ", rowTexts(late, 0)).contains("08:10"));
        assertEquals("张小明", text(detail, R.id.title_center));
    }

    @Test
    public void arrivalHistoryAsksForTheChildsOwnClass() throws Exception {
        MainActivity main = Jobs.loginToMain(Jobs.PARENT, true);
        StudentGetSchoolActivity arrival = open(main, R.id.growth_getschool, StudentGetSchoolActivity.class);
        arrival.findViewById(R.id.ll_school_btn_more).performClick();
        Robolectric.buildActivity(PersonLateDetailInfoActivity.class,
                Jobs.awaitStarted(arrival, PersonLateDetailInfoActivity.class)).setup();
        // The first log line under this tag is the request body; the trailing comma in the check
        // makes sure classid is exactly 101, so a value such as 1010 would not pass.
        String sent = ShadowLog.getLogsForTag("PersonLateDetailInfoActivity").get(0).msg;
        assertTrue(sent, sent.contains("\"classid\":101,"));
    }

    @Test
    public void lateAndOntimeRecordsNotInDateTimeFormShowTheirTextAsItCame() {
        StuLate late = new StuLate();
        late.setAttendtime("2024-06-28");
        // A record holding only a date, with no time part, must show that text unchanged; a null
        // parent is enough for a fresh row.
        View row = new StuPersonLateInfoAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(late)).getView(0, null, null);
        assertEquals(Arrays.asList("2024-06-28"), Jobs.texts(row));
        OntimeInfo ontime = new OntimeInfo();
        // An empty attend time leaves the row with no shown text at all.
        ontime.setAttendtime("");
        row = new StuPersonOntimeInfoAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(ontime)).getView(0, null, null);
        assertEquals(Arrays.asList(), Jobs.texts(row));
    }

    @Test
    public void parentOfTwoSeesTheChosenChildsLateArrival() throws Exception {
        // This parent has two children, so login first asks which one to use.
        MainActivity main = loginPickingChild(Jobs.PARENT_OF_TWO, "陈雨");
        StudentGetSchoolActivity arrival = open(main, R.id.growth_getschool, StudentGetSchoolActivity.class);
        TextView am = arrival.findViewById(R.id.tv_am);
        // The chosen child was late today, so the morning status reads the late text.
        Jobs.await("late today", () -> "迟到".equals(am.getText().toString()));
        assertEquals("陈雨", text(arrival, R.id.title_center));
        arrival.findViewById(R.id.ll_school_btn_more).performClick();
        PersonLateDetailInfoActivity detail = Robolectric.buildActivity(PersonLateDetailInfoActivity.class,
                Jobs.awaitStarted(arrival, PersonLateDetailInfoActivity.class)).setup().get();
        ListView late = detail.findViewById(R.id.listView_late);
        Jobs.await("late history", () -> late.getAdapter().getCount() == 2);
        // The chosen child has two late records and no on-time ones.
        assertEquals(0, ((ListView) detail.findViewById(R.id.listView_ontime)).getAdapter().getCount());
    }

    // ---------------------------------------------------------------- praise, comments and gifts

    @Test
    public void praiseCommentsAndGiftsIncludingWhatATeacherJustAwarded() throws Exception {
        // A unique comment text lets the new comment be found among older ones.
        String comment = "认真" + System.nanoTime();
        // One favour, one comment and one gift (id 5) for the same student.
        award(1, null, 0);
        award(2, comment, 0);
        award(3, null, 5);
        MainActivity main = Jobs.loginToMain(Jobs.PARENT, true);
        GetPraiseActivity praise = open(main, R.id.growth_award, GetPraiseActivity.class);
        ListView comments = praise.findViewById(R.id.getpraise_comment_list);
        Jobs.await("comments", () -> comments.getAdapter() != null && rowWith(comments, comment) >= 0);
        // The counters are texts with extra characters; count keeps the digits only.
        int c = count(text(praise, R.id.getpraise_commentcount));
        // Data builds up across runs, so only lower bounds are checked here.
        assertTrue(c >= 2);
        assertTrue(count(text(praise, R.id.getpraise_praise_votes)) >= 2);
        assertTrue(count(text(praise, R.id.getpraise_giftcount)) >= 2);
        assertEquals(View.GONE, praise.findViewById(R.id.getpraise_comment_tip).getVisibility());

        praise.findViewById(R.id.ll_getpraise_comment).performClick();
        ListPraiseActivity list = list(praise, "我的评语");
        ListView all = ((PullToRefreshListView) list.findViewById(R.id.list_praise_list)).getRefreshableView();
        Jobs.await("all comments", () -> rowWith(all, comment) >= 0);
        // Comments come newest first, so the fresh one is the first data row, right after the
        // header.
        assertEquals("newest first", 1, rowWith(all, comment));
        assertTrue(rowTexts(all, rowWith(all, comment)).contains("王芳"));
        // The first page holds at most twenty comments; the two extra entries in the count are the
        // header and footer. For example 7 comments give a count of 9.
        assertEquals(Math.min(c, 20), all.getAdapter().getCount() - 2);
        pullDownComments(list);
        // Pulling down right after the load finds nothing newer and shows the no-more-data toast.
        Jobs.await("nothing newer", () -> Jobs.latestToast().equals("没有更多的数据了"));

        praise.findViewById(R.id.ll_getpraise_praise).performClick();
        ListPraiseActivity favours = list(praise, "我的赞");
        AbsListView grid = favours.findViewById(R.id.list_praise_grid);
        Jobs.await("favours by course", () -> grid.getAdapter().getCount() > 0);
        Jobs.idle(300);
        List<String> shownFavours = Jobs.texts(grid);
        int at = shownFavours.indexOf("语文");
        // The grid's texts are flattened in order; the favour count for a course is the second
        // text after the course name.
        assertTrue(shownFavours.toString(), at >= 0 && count(shownFavours.get(at + 2)) >= 2);

        praise.findViewById(R.id.ll_getpraise_reward).performClick();
        ListPraiseActivity gifts = list(praise, "我的礼物");
        View giftLayout = gifts.findViewById(R.id.list_praise_layout_gift);
        Jobs.await("gifts", () -> giftLayout.getVisibility() == View.VISIBLE);
        // The gift grid is wrapped in a pull-to-refresh view, so its inner grid holds the adapter.
        AbsListView giftGrid = ((PullToRefreshGridView) gifts.findViewById(R.id.list_praise_gift)).getRefreshableView();
        assertTrue(giftGrid.getAdapter().getCount() >= 2);
    }

    @Test
    public void favoursAndGiftsAreLoadedBeforeTheirGridsAreTold() throws Exception {
        award(1, null, 0);
        award(3, null, 5);
        GetPraiseActivity praise = open(Jobs.loginToMain(Jobs.PARENT, true), R.id.growth_award, GetPraiseActivity.class);
        praise.findViewById(R.id.ll_getpraise_praise).performClick();
        loadedWhenTold(praise, R.id.list_praise_grid);
        praise.findViewById(R.id.ll_getpraise_reward).performClick();
        loadedWhenTold(praise, R.id.list_praise_gift);
    }

    /** Opens the list screen just started; the count its grid's adapter has when it first tells the grid. */
    private static void loadedWhenTold(Activity from, int grid) {
        // Only create is run first, so an observer can be registered before start and resume load
        // the data.
        ActivityController<ListPraiseActivity> c = Robolectric.buildActivity(ListPraiseActivity.class,
                Jobs.awaitStarted(from, ListPraiseActivity.class)).create();
        View v = c.get().findViewById(grid);
        // The gift view is a pull-to-refresh wrapper while the favour grid is a plain AbsListView,
        // so the adapter is read from the right inner view.
        ListAdapter adapter = (v instanceof PullToRefreshGridView ? ((PullToRefreshGridView) v).getRefreshableView()
                : (AbsListView) v).getAdapter();
        List<Integer> told = new ArrayList<>();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Each notification records how many items the adapter held at that moment.
                told.add(adapter.getCount());
            }
        });
        c.start().postCreate(null).resume().visible();
        Jobs.await("told", () -> !told.isEmpty());
        // The first notification must already carry the full, non-empty data set, not an empty or
        // partial one.
        assertTrue(told.toString(), told.get(0) > 0 && told.get(0) == adapter.getCount());
    }

    // ---------------------------------------------------------------- exam scores and the chat entry

    @Test
    public void examScoresWithPagingAndTheClassChatEntry() throws Exception {
        MainActivity main = Jobs.loginToMain(Jobs.PARENT, true);
        StudentScoreActivity scores = open(main, R.id.growth_score, StudentScoreActivity.class);
        ListView lv = scores.findViewById(R.id.score_content);
        Jobs.await("scores", () -> lv.getAdapter().getCount() == 2);
        List<String> last = rowTexts(lv, 0);
        // The newest exam comes first, and its row shows the course scores and the total.
        assertEquals("Final", last.get(0));
        assertTrue(last.toString(), last.contains("95") && last.contains("185") && last.contains("98"));
        assertTrue(rowTexts(lv, 1).contains("Mid-term"));
        lv.setSelection(1);
        Jobs.idle(200);
        // Robolectric does not scroll by itself, so the list's scroll listener is told directly
        // that scrolling stopped at the end.
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Jobs.idle(1500);
        // Both exams arrived on the first page, so reaching the end must not add rows.
        assertEquals("the end of the list stops paging", 2, lv.getAdapter().getCount());
        assertEquals(View.GONE, scores.findViewById(R.id.noscore).getVisibility());

        // The chat button on the same tab must start the class chat screen.
        main.findViewById(R.id.growth_talk).performClick();
        assertNotNull(Jobs.awaitStarted(main, ClassTalkActivity.class));
    }

    @Test
    public void scoresPageLostOnTheNetworkIsAskedForAgain() throws Exception {
        MainActivity main = Jobs.loginToMain(Jobs.PARENT, true);
        StudentScoreActivity scores;
        // The network is switched back on in finally, so a failure here cannot leave later tests
        // offline.
        Jobs.offline(true);
        try {
            scores = open(main, R.id.growth_score, StudentScoreActivity.class);
            Jobs.await("network error", () -> "网络错误".equals(Jobs.latestToast()));
        } finally {
            Jobs.offline(false);
        }
        ListView lv = scores.findViewById(R.id.score_content);
        // Once back online, an idle scroll event must ask for the page that failed and fill the
        // list.
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Jobs.await("the first page", () -> lv.getAdapter().getCount() == 2);
    }

    // ---------------------------------------------------------------- helpers

    private static int count(String s) {
        // Every non-digit is stripped before parsing, so "(12)" gives 12; a text without digits
        // makes parseInt throw.
        return Integer.parseInt(s.replaceAll("[^0-9]", ""));
    }

    private static ListPraiseActivity list(Activity from, String title) {
        Intent i = Jobs.awaitStarted(from, ListPraiseActivity.class);
        // Each list screen is checked to have been started with the expected title extra.
        assertEquals(title, i.getStringExtra("title"));
        return Robolectric.buildActivity(ListPraiseActivity.class, i).setup().get();
    }

    private static void pullDownComments(ListPraiseActivity list) {
        PullToRefreshListView ptr = list.findViewById(R.id.list_praise_list);
        try {
            // The refresh listener is kept in a private field of the library's base class, so it
            // is read by reflection to call the pull-down handler directly.
            java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class
                    .getDeclaredField("mOnRefreshListener2");
            f.setAccessible(true);
            ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) f.get(ptr))
                    .onPullDownToRefresh(ptr);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }

    private static <T extends Activity> T open(MainActivity main, int id, Class<T> screen) {
        ((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        // A short idle lets the tab switch finish before its button is clicked.
        Jobs.idle(200);
        main.findViewById(id).performClick();
        // The screen is built from the intent the click started, and setup runs it through create,
        // start and resume.
        return Robolectric.buildActivity(screen, Jobs.awaitStarted(main, screen)).setup().get();
    }

    private static MainActivity loginPickingChild(String phone, String child) {
        LoginActivity login = Jobs.typeLogin(phone, Jobs.PASSWORD, true);
        // Login may show other dialogs; the wait ends once the latest one is a list dialog of
        // children.
        Jobs.await("child dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = d.getListView();
        int i = 0;
        // Items are matched by their toString text against the child's name.
        while (!child.equals(items.getAdapter().getItem(i).toString())) {
            i++;
        }
        items.performItemClick(null, i, i);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Jobs.awaitStarted(login, MainActivity.class)).setup().get();
        // A short idle lets the new main screen finish its first loads.
        Jobs.idle(300);
        return main;
    }

    private static PullToRefreshListView ptr(MainActivity main) {
        return main.findViewById(R.id.info_list);
    }

    private static ListView infoList(MainActivity main) {
        return ptr(main).getRefreshableView();
    }

    private static InfoFragment infoFragment(MainActivity main) {
        // The info fragment is found by the tag equal to the menu_info string.
        return (InfoFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.menu_info));
    }

    private static View rowView(AdapterView<?> lv, int pos) {
        // A null convertView builds a fresh row every call, so these views are renderings, not the
        // ones on screen.
        return lv.getAdapter().getView(pos, null, lv);
    }

    private static List<String> rowTexts(AdapterView<?> lv, int pos) {
        return Jobs.texts(rowView(lv, pos));
    }

    /** The list position (headers counted) of the first row showing this text, or -1. */
    private static int rowWith(AdapterView<?> lv, String text) {
        Adapter a = lv.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItemViewType(i) >= 0 && rowTexts(lv, i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lists the names of the children that have not yet given feedback on one homework, as seen by
     * the teacher.
     */
    private static List<String> unfed(long infoid) throws Exception {
        JsonObject req = new JsonObject();
        req.addProperty("telephone", Jobs.TEACHER);
        req.addProperty("userid", 1001);
        req.addProperty("classid", 101);
        req.addProperty("page", 1);
        // A length of 200 keeps the fresh homework on the first page the teacher's history
        // returns.
        req.addProperty("length", 200);
        JsonObject r = api("http://api.school-service.example/1/student/sam_feedback_history", req, false);
        for (JsonElement e : r.getAsJsonArray("samfeedback")) {
            if (e.getAsJsonObject().get("infoid").getAsLong() == infoid) {
                List<String> out = new ArrayList<>();
                for (JsonElement u : e.getAsJsonObject().getAsJsonArray("unfeedback")) {
                    out.add(u.getAsJsonObject().get("username").getAsString());
                }
                return out;
            }
        }
        // A homework missing from the history fails the test rather than returning an empty list.
        throw new AssertionError("homework " + infoid + " not in the teacher's feedback");
    }

    /**
     * The overload without a picture flag sends no annexes.
     */
    private static long send(String phone, long userid, int type, String text, long... classes) throws Exception {
        return send(phone, userid, type, text, false, classes);
    }

    /** Homework (type 1) or a notice (type 2) as MessageSendActivity / NoticeActivity send it, sent now. */
    private static long send(String phone, long userid, int type, String text, boolean picture, long... classes)
            throws Exception {
        JsonObject req = new JsonObject();
        req.addProperty("telephone", phone);
        req.addProperty("infotype", type);
        // Notice text is URL-encoded while homework text is sent raw; for example, a space in a
        // notice becomes a plus sign.
        req.addProperty("text", type == 2 ? URLEncoder.encode(text, "UTF-8") : text);
        JsonArray annexs = new JsonArray();
        // Two stored picture paths are attached when picture is set, none otherwise.
        for (String path : picture ? new String[] {"files/annex/sample.png", "files/head/t1.png"} : new String[0]) {
            JsonObject a = new JsonObject();
            // An annexid of 0 and, below, an infoid of 0 ask for new records.
            a.addProperty("annexid", 0);
            a.addProperty("url", path);
            annexs.add(a);
        }
        req.add("annexs", annexs);
        JsonArray cs = new JsonArray();
        for (long c : classes) {
            JsonObject o = new JsonObject();
            o.addProperty("classid", c);
            cs.add(o);
        }
        req.add("classes", cs);
        // sendnow publishes at once, so the item is visible as soon as the call returns.
        req.addProperty("sendnow", true);
        req.addProperty("userid", userid);
        req.addProperty("infoid", 0);
        JsonObject r = api("http://api.school-app.example/1/info/addbyteacher", req, true);
        // The result code comes in the JSON body; anything other than 200 fails with the full
        // reply as the message.
        assertEquals(r.toString(), 200, r.get("code").getAsInt());
        return r.get("infoid").getAsLong();
    }

    /** What teacher 1001's AwardActivity sends for student 3001: 1 favour, 2 comment, 3 gift. */
    private static void award(int type, String comment, int gift) throws Exception {
        JsonObject req = new JsonObject();
        req.addProperty("telephone", Jobs.TEACHER);
        req.addProperty("userid", 1001);
        req.addProperty("type", type);
        if (type == 2) {
            req.addProperty("comment", comment);
        }
        if (type == 3) {
            req.addProperty("giftid", gift);
        }
        JsonArray ss = new JsonArray();
        JsonObject s = new JsonObject();
        s.addProperty("studentid", 3001);
        s.addProperty("classid", 101);
        ss.add(s);
        req.add("students", ss);
        // The award request goes as a GET, its signed body carried in the query string.
        JsonObject r = api("http://api.campus.example/1/student/award", req, false);
        assertEquals(r.toString(), 200, r.get("code").getAsInt());
    }

    private static JsonObject api(String url, JsonObject req, boolean post) throws Exception {
        // The request JSON is signed by the shared helper; the same signed string is either the
        // query or the form body.
        String q = Jobs.signed(req.toString());
        // For GET the signed string is appended after a question mark; for POST the URL stays
        // bare.
        HttpURLConnection c = (HttpURLConnection) new URL(post ? url : url + "?" + q).openConnection();
        if (post) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                // The POST body is written as UTF-8 form data, and closing the stream ends the
                // body before the reply is read.
                out.write(q.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The reply is read in full and parsed as a single JSON object.
        return JsonParser.parseString(Jobs.read(c)).getAsJsonObject();
    }
}
