/*
 * Drives a teacher's homework flows through Robolectric activities and checks the results against
 * the backend's own records fetched with api calls. Tests start from a logged-in MainActivity,
 * often after seeding homework with sendByApi, and build each next screen from the intent the
 * previous one started. Activity results are handed back by hand with receiveResult, in the order
 * the screens returned them. Picture picking queries the nested Media content provider under the
 * authority "media". Its static file list, served-cursor list and gate latch are shared by the
 * pictures helper, the provider and the tests. Paging tests wrap one load in offline(true) so that
 * a page fails, then check that the same page arrives on the next try.
 */
package com.melvenex.ischool;

import static com.melvenex.ischool.Jobs.*;
import static com.melvenex.ischool.TeacherJobsTest.*;
import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.melvenex.ischool.activity.MainActivity;
import com.melvenex.ischool.activity.MessageSendActivity;
import com.melvenex.ischool.activity.PicSelectActivity;
import com.melvenex.ischool.activity.SAMListActivity;
import com.melvenex.ischool.adapter.NoticeListAdapter;
import com.melvenex.ischool.adapter.SAMListAdapter;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.DaoSession;
import com.melvenex.ischool.beans.SchoolAM;
import com.melvenex.ischool.beans.SchoolAMDao;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A teacher's homework: sent with pictures and dictation, listed, paged, edited and deleted, and the parents' feedback. */
@RunWith(RobolectricTestRunner.class)
public class TeacherHomeworkTest {
    @Test
    public void sendHomeworkWithDictationAndPicturesToClasses() throws Exception {
        // The grid holds one cell more than there are pictures, so with five pictures six entries
        // are awaited, and picture cells start at index 1.
        pictures(5);
        MainActivity main = loginToMain(TEACHER, false);
        click(main, R.id.am_send_btn);
        MessageSendActivity send = open(main, MessageSendActivity.class);
        click(send, R.id.title_right);
        // With the text still empty, the right title button is refused with a toast before any
        // class dialog opens.
        assertEquals("作业内容不能为空", latestToast());
        EditText edit = send.findViewById(R.id.message_send_edit);
        // The nanoTime suffix makes the text unique, so homework() finds this entry and not one
        // left by earlier runs.
        edit.setText("Homework " + System.nanoTime() + ": ");
        String text = edit.getText() + "背诵第三课";
        // The property holds the words the dictation is expected to yield. The awaited text is the
        // typed prefix with those words appended. It is cleared afterwards so later tests don't
        // inherit it.
        System.setProperty("ischool.speech.text", "背诵第三课");
        View voice = send.findViewById(R.id.message_send_add_voice);
        assertTrue(voice.isEnabled());
        // obtain(downTime, eventTime, action, x, y, metaState): a press and then a release on the
        // voice button, as a finger makes them.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        await("dictation in the text", () -> edit.getText().toString().equals(text));
        System.clearProperty("ischool.speech.text");

        click(send, R.id.message_send_add_pic2);
        Intent pickIntent = awaitStarted(send, PicSelectActivity.class);
        // The send screen opens the picker with a limit of four pictures.
        assertEquals(4, pickIntent.getIntExtra("maxSize", 0));
        PicSelectActivity pick = Robolectric.buildActivity(PicSelectActivity.class, pickIntent).setup().get();
        GridView grid = pick.findViewById(R.id.gridview);
        await("pictures listed", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        shown(pick);
        // Cells 1 and 2 are ticked here, so the OK label ends in (2). Cell 3 is then opened in the
        // pager and ticked there, making three pictures in all.
        grid.getChildAt(1).findViewById(R.id.pic_check).performClick();
        grid.getChildAt(2).findViewById(R.id.pic_check).performClick();
        assertTrue(text(pick, R.id.pic_select_ok).endsWith("(2)"));
        grid.getChildAt(3).findViewById(R.id.pic_view).performClick();
        Intent pagerIntent = awaitStarted(pick, ImagePagerActivity.class);
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, pagerIntent).setup().get();
        click(pager, R.id.pic_check);
        click(pager, R.id.pic_select_ok);
        // The order matters: the pager's result goes to the picker first, so the picker's own
        // result carries the pager's tick as well. The three-photo check below depends on it.
        shadowOf(pick).receiveResult(pagerIntent, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        shadowOf(send).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        ViewGroup thumbs = send.findViewById(R.id.message_send_annexs);
        // Four children: the three chosen thumbnails plus the annex_add tile found in the same
        // group.
        assertEquals(4, thumbs.getChildCount());
        thumbs.findViewById(R.id.annex_add).performClick();
        // Reopening the picker passes the current selection as selectedPhoto, so the three chosen
        // paths come back pre-selected.
        assertEquals(3, awaitStarted(send, PicSelectActivity.class).getStringArrayListExtra("selectedPhoto").size());

        click(send, R.id.title_right);
        // With text present, the same button now opens the class dialog. Both of the teacher's
        // classes start ticked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<CheckBox> classes = checkBoxes(dialog.findViewById(R.id.message_send_class));
        assertTrue(classes.size() == 2 && classes.get(0).isChecked() && classes.get(1).isChecked());
        dialog.findViewById(R.id.message_send_ok).performClick();
        MessageSendSuccessActivity done = open(send, MessageSendSuccessActivity.class);
        assertEquals("成功", latestToast());
        click(done, R.id.title_left);
        MessageSendActivity again = open(done, MessageSendActivity.class);
        click(again, R.id.title_left);
        assertTrue(again.isFinishing());

        // The backend's copy must hold all three uploads, each path fetching non-empty content,
        // and both classes. Joining class ids and success into one string checks both in a single
        // assertEquals.
        JSONObject sent = homework(TEACHER, text);
        JSONArray annexs = sent.getJSONArray("annexs");
        assertEquals(3, annexs.length());
        for (int i = 0; i < annexs.length(); i++) {
            assertTrue(backend("/" + annexs.getJSONObject(i).getString("path")).length() > 0);
        }
        assertEquals(classes(101, 102) + "true", classesOf(sent) + sent.getBoolean("success"));
    }

    @Test
    public void pictureScanClosesItsCursors() throws Exception {
        pictures(2);
        // served is cleared after pictures(), so only the cursors of this picker's scan are
        // counted: exactly two queries, each cursor closed by the time the grid fills.
        Media.served.clear();
        PicSelectActivity pick = Robolectric.buildActivity(PicSelectActivity.class, picker(sendScreen())).setup().get();
        GridView grid = pick.findViewById(R.id.gridview);
        await("pictures listed", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        assertEquals(2, Media.served.size());
        for (Cursor c : Media.served) {
            assertTrue(c.isClosed());
        }
    }

    @Test
    public void chosenPicturesComeBackWhenOkIsTappedBeforeTheScanEnds() throws Exception {
        pictures(2);
        MessageSendActivity send = sendScreen();
        Intent pickIntent = picker(send);
        PicSelectActivity pick = Robolectric.buildActivity(PicSelectActivity.class, pickIntent).setup().get();
        GridView grid = pick.findViewById(R.id.gridview);
        await("pictures listed", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        shown(pick);
        grid.getChildAt(1).findViewById(R.id.pic_check).performClick();
        click(pick, R.id.pic_select_ok);
        shadowOf(send).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        ((ViewGroup) send.findViewById(R.id.message_send_annexs)).findViewById(R.id.annex_add).performClick();
        Intent again = awaitStarted(send, PicSelectActivity.class);
        // While the gate is set, every Media query blocks, so the second picker's scan cannot
        // finish. The test can only go on because the scan runs off the main thread. OK must still
        // return the one picture passed in from the first pick.
        Media.gate = new java.util.concurrent.CountDownLatch(1);
        try {
            PicSelectActivity early = Robolectric.buildActivity(PicSelectActivity.class, again).setup().get();
            click(early, R.id.pic_select_ok);
            assertTrue(early.isFinishing());
            // The photo extra is read as an array, and it must hold just the single earlier
            // choice.
            assertEquals(1, ((Object[]) shadowOf(early).getResultIntent().getSerializableExtra("photo")).length);
        } finally {
            // Releasing and then clearing the gate in finally unblocks the waiting scan and keeps
            // later tests' queries from waiting on it.
            Media.gate.countDown();
            Media.gate = null;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a picture that is gone cannot be read for the upload
    public void homeworkIsNotSentWhenAPictureFailsToUpload() throws Exception {
        pictures(1);
        MessageSendActivity send = sendScreen();
        String text = "Homework " + System.nanoTime() + " with a lost picture";
        type(send, R.id.message_send_edit, text);
        Intent pickIntent = picker(send);
        PicSelectActivity pick = Robolectric.buildActivity(PicSelectActivity.class, pickIntent).setup().get();
        GridView grid = pick.findViewById(R.id.gridview);
        await("pictures listed", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        shown(pick);
        grid.getChildAt(1).findViewById(R.id.pic_check).performClick();
        click(pick, R.id.pic_select_ok);
        shadowOf(send).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // files.get(0) is the only picture, the one ticked at grid cell 1.
        assertTrue(Media.files.get(0).delete());
        click(send, R.id.title_right);
        ShadowDialog.getLatestDialog().findViewById(R.id.message_send_ok).performClick();
        await("upload failure shown", () -> latestToast().equals("图片上传失败"));
        // The failure must also close the progress dialog, not just show the toast.
        await("the progress dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        // A null result means no homework with this text reached the backend.
        assertNull(homework(TEACHER, text));
    }

    @Test
    public void picturePagerIsRebuiltAfterARotation() throws Exception {
        pictures(2);
        PicSelectActivity pick = Robolectric.buildActivity(PicSelectActivity.class, picker(sendScreen())).setup().get();
        GridView grid = pick.findViewById(R.id.gridview);
        await("pictures listed", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        shown(pick);
        grid.getChildAt(1).findViewById(R.id.pic_view).performClick();
        ActivityController<ImagePagerActivity> pager = Robolectric.buildActivity(ImagePagerActivity.class,
                awaitStarted(pick, ImagePagerActivity.class)).setup();
        // recreate() destroys and rebuilds the activity as a rotation does; the pager view must
        // exist again afterwards.
        pager.recreate();
        assertNotNull(pager.get().findViewById(R.id.image_pager));
    }

    @Test
    public void sentHomeworkListPicturesAndClassMasterView() throws Exception {
        // Both homeworks go to class 101, one from each teacher. The own list shows only mine; the
        // right title button later switches to the class-master view, which shows both.
        String mine = "Homework " + System.nanoTime() + " with a picture", other = "Maths " + System.nanoTime();
        // The annex url is relative; the viewer intent must carry it as a full address, checked
        // below.
        sendByApi(TEACHER, mine, new JSONArray("[{\"annexid\":0,\"url\":\"files/annex/sample.png\"}]"), 101);
        sendByApi(TEACHER2, other, new JSONArray(), 101);
        MainActivity main = loginToMain(TEACHER, false);
        click(main, R.id.title_right);
        SAMListActivity list = open(main, SAMListActivity.class);
        await("own homework listed", () -> has(list, mine));
        assertFalse(shown(list).contains(other));
        tap(ptr(list), mine);
        SamInfoActivity info = open(list, SamInfoActivity.class);
        assertEquals(mine + "|王芳", text(info, R.id.sam_txt) + "|" + text(info, R.id.sam_name));
        // No edit button for this homework sent at once, unlike the scheduled one in
        // scheduledHomeworkIsEditedAndDeleted, where sam_edit is tapped.
        assertFalse(info.findViewById(R.id.sam_edit).isShown());
        ViewGroup annex = info.findViewById(R.id.sam_annex);
        assertEquals(1, annex.getChildCount());
        annex.getChildAt(0).performClick();
        Intent viewer = awaitStarted(info, ImageViewerActivity.class);
        assertEquals("http://oss.school-service.example/files/annex/sample.png",
                viewer.getStringArrayExtra(ImageViewerActivity.ITEM_URL)[0]);
        // The index label reads 1/1 for the single picture.
        assertEquals("1/1", text(Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get(),
                R.id.image_viewer_index));

        click(list, R.id.title_right);
        await("class-master view", () -> has(list, other, mine));
    }

    @Test
    public void sentHomeworkKeepsOneCopyOfItsPicturesAndClassesAfterARefresh() throws Exception {
        String mine = "Homework " + System.nanoTime() + " refreshed";
        // One picture and two classes, so a duplicated refresh would show up as extra annex or
        // class rows.
        sendByApi(TEACHER, mine, new JSONArray("[{\"annexid\":0,\"url\":\"files/annex/sample.png\"}]"), 101, 102);
        MainActivity main = loginToMain(TEACHER, false);
        click(main, R.id.title_right);
        ActivityController<SAMListActivity> ctl = Robolectric.buildActivity(SAMListActivity.class,
                awaitStarted(main, SAMListActivity.class)).setup();
        SAMListActivity list = ctl.get();
        await("listed", () -> has(list, mine));
        // pause() and then resume() triggers the list's reload. Once its dialog closes, the local
        // annex and class counts must equal the sums over the backend's latest 20 entries, one
        // copy each, not accumulated.
        ctl.pause().resume();
        await("refreshed", () -> !ShadowDialog.getLatestDialog().isShowing());
        JSONArray infos = api("info/getbyteacher", "telephone", TEACHER, "msg_length", 20).getJSONArray("infos");
        int pictures = 0, classes = 0;
        for (int i = 0; i < infos.length(); i++) {
            pictures += infos.getJSONObject(i).getJSONArray("annexs").length();
            classes += infos.getJSONObject(i).getJSONArray("classes").length();
        }
        DaoSession db = ISchoolApplication.getDaoSession(list);
        assertEquals(pictures + " pictures, " + classes + " classes",
                db.getAnnexDao().count() + " pictures, " + db.getAMClassDao().count() + " classes");
    }

    @Test
    public void sentHomeworkPageThatFailedComesOnTheNextPullUp() throws Exception {
        String tag = "Paged " + System.nanoTime();
        // Pages hold 20 entries, newest first. Of 21 sends, #20 down to #1 fill the first page and
        // #0, the oldest, falls on the second.
        for (int i = 0; i < 21; i++) {
            sendByApi(TEACHER, tag + " #" + i, new JSONArray(), 101);
        }
        MainActivity main = loginToMain(TEACHER, false);
        click(main, R.id.title_right);
        SAMListActivity list = open(main, SAMListActivity.class);
        await("first page", () -> inList(ptr(list), tag + " #1"));
        assertFalse(inList(ptr(list), tag + " #0"));
        // Offline makes the pull-up load fail with a toast. The finally restores the network even
        // if the await times out, so later tests don't run offline.
        offline(true);
        try {
            pullUp(list.findViewById(R.id.sam_list));
            await("load failed", () -> latestToast().equals("数据错误"));
        } finally {
            offline(false);
        }
        // The retry must request the same failed page again rather than skip to the next one.
        pullUp(list.findViewById(R.id.sam_list));
        await("the failed page", () -> inList(ptr(list), tag + " #0"));
    }

    @Test
    public void sentHomeworkShowsACreateTimeItCannotReadAsItCame() throws Exception {
        String mine = "Homework " + System.nanoTime() + " with an odd time";
        sendByApi(TEACHER, mine, new JSONArray(), 101);
        MainActivity main = loginToMain(TEACHER, false);
        click(main, R.id.title_right);
        SAMListActivity list = open(main, SAMListActivity.class);
        await("listed", () -> has(list, mine));
        SchoolAMDao dao = ISchoolApplication.getDaoSession(list).getSchoolAMDao();
        SchoolAM stored = dao.queryBuilder().where(SchoolAMDao.Properties.Text.eq(mine)).unique();
        // The local row's create time is blanked and the adapter invalidated, so the row redraws
        // from the database. The date field must show the stored value unchanged.
        stored.setCreatetime("");
        dao.update(stored);
        TeacherJobsTest.<SAMListAdapter>adapter(ptr(list)).invalidate();
        assertEquals("", ((TextView) row(ptr(list), mine).findViewById(R.id.samlist_date)).getText().toString());
    }

    @Test
    public void schoolNoticeRowShowsACreateTimeItCannotReadAsItCame() throws Exception {
        // NoticeListAdapter (school notices kept as SchoolAM rows, types other than 1 and 2): no screen uses it yet
        MainActivity main = loginToMain(TEACHER, false);
        SchoolAM am = new SchoolAM();
        // Type 3 puts the row among those NoticeListAdapter lists. The ListView exists only so
        // row() can find the adapter's row.
        am.setInfotype(3);
        am.setText("School notice " + System.nanoTime());
        am.setCreatetime("");
        ISchoolApplication.getDaoSession(main).getSchoolAMDao().insert(am);
        NoticeListAdapter adapter = new NoticeListAdapter(main);
        adapter.invalidate();
        ListView lv = new ListView(main);
        lv.setAdapter(adapter);
        assertEquals("", ((TextView) row(lv, am.getText()).findViewById(R.id.samlist_date)).getText().toString());
    }

    @Test
    public void scheduledHomeworkIsEditedAndDeleted() throws Exception {
        Calendar now = Calendar.getInstance();
        // Minutes since midnight: at 14:30 this is 870, and the time set below becomes 869, 14:29,
        // which is refused.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // minute > 0 keeps minute - 1 non-negative. Below 1438 (23:58), 23:59 stays at least two
        // minutes ahead of now; otherwise the test is skipped.
        assumeTrue(minute > 0 && minute < 23 * 60 + 58);
        String mine = "Homework " + System.nanoTime(), text = "Later " + System.nanoTime();
        sendByApi(TEACHER, mine, new JSONArray(), 102);
        MainActivity main = loginToMain(TEACHER, false);
        click(main, R.id.am_send_btn);
        MessageSendActivity send = open(main, MessageSendActivity.class);
        type(send, R.id.message_send_edit, text);
        click(send, R.id.title_right);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<CheckBox> classes = checkBoxes(dialog.findViewById(R.id.message_send_class));
        // All classes start ticked, so clicking each one unticks it and sending is refused.
        classes.forEach(CheckBox::performClick);
        dialog.findViewById(R.id.message_send_ok).performClick();
        await("no class refused", () -> latestToast().equals("请选择班级"));
        click(send, R.id.title_right);
        // Reopening the dialog keeps the same views: class 101 alone is ticked, and the
        // delayed-send type is chosen.
        classes.get(0).performClick();
        dialog.findViewById(R.id.message_send_type_ds).performClick();
        TimePicker time = dialog.findViewById(R.id.message_send_time);
        time.setCurrentHour((minute - 1) / 60);
        time.setCurrentMinute((minute - 1) % 60);
        dialog.findViewById(R.id.message_send_ok).performClick();
        await("earlier time refused", () -> latestToast().equals("不能设置现在之前的时间"));
        await("the progress dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The refused time must leave nothing on the backend.
        assertNull(homework(TEACHER, text));
        click(send, R.id.title_right);
        time.setCurrentHour(23);
        time.setCurrentMinute(59);
        dialog.findViewById(R.id.message_send_ok).performClick();
        MessageSendSuccessActivity done = open(send, MessageSendSuccessActivity.class);
        JSONObject held = homework(TEACHER, text);
        // Scheduled homework is held with success false. substring(10) drops the ten-character
        // date and keeps the space, so the values join as false, " 23:59:00" and class 101.
        assertEquals("false 23:59:00" + classes(101), held.getBoolean("success") + held.getString("sendtime")
                .substring(10) + classesOf(held));

        click(done, R.id.ib_message_send_success_but);
        SAMListActivity list = open(done, SAMListActivity.class);
        await("listed", () -> has(list, text));
        tap(ptr(list), text);
        SamInfoActivity info = open(list, SamInfoActivity.class);
        assertTrue(info.findViewById(R.id.sam_delete).isShown());
        click(info, R.id.sam_edit);
        MessageSendActivity edit = open(info, MessageSendActivity.class);
        assertEquals(text, text(edit, R.id.message_send_edit));
        String text2 = text + " (edited)";
        type(edit, R.id.message_send_edit, text2);
        click(edit, R.id.title_right);
        Dialog d2 = ShadowDialog.getLatestDialog();
        List<CheckBox> cbs = checkBoxes(d2.findViewById(R.id.message_send_class));
        // The edit dialog restores the saved class choice: 101 ticked, 102 not. Ticking 102 sends
        // to both.
        assertTrue(cbs.get(0).isChecked() && !cbs.get(1).isChecked());
        cbs.get(1).performClick();
        d2.findViewById(R.id.message_send_ok).performClick();
        MessageSendSuccessActivity done2 = open(edit, MessageSendSuccessActivity.class);
        JSONObject edited = homework(TEACHER, text2);
        // An unchanged infoid shows the edit updated the held homework instead of creating a new
        // one.
        assertEquals(held.getLong("infoid") + classes(101, 102).toString(), edited.getLong("infoid") + classesOf(edited));

        click(done2, R.id.ib_message_send_success_but);
        SAMListActivity list2 = open(done2, SAMListActivity.class);
        await("edited listed", () -> has(list2, text2));
        tap(ptr(list2), text2);
        Intent infoIntent = awaitStarted(list2, SamInfoActivity.class);
        SamInfoActivity info2 = Robolectric.buildActivity(SamInfoActivity.class, infoIntent).setup().get();
        click(info2, R.id.sam_delete);
        // The confirm dialog's OK deletes it; the screen then finishes with a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        await("deleted", info2::isFinishing);
        assertEquals("删除成功", latestToast());
        assertNull(homework(TEACHER, text2));
        // Passing RESULT_OK back to the list makes it reload: the deleted homework goes and the
        // earlier one stays.
        shadowOf(list2).receiveResult(infoIntent, Activity.RESULT_OK, shadowOf(info2).getResultIntent());
        await("gone from the list", () -> !has(list2, text2) && has(list2, mine));
    }

    @Test
    public void homeworkFeedbackPerClassHistoryAndUnfinished() throws Exception {
        String today = "Homework " + System.nanoTime() + " for both classes";
        String only1 = "Homework " + System.nanoTime() + " for class 1";
        sendByApi(TEACHER, only1, new JSONArray(), 101);
        sendByApi(TEACHER, today, new JSONArray(), 101, 102);
        // infoid of the homework to both classes, used in the parents' replies below.
        long id = homework(TEACHER, today).getLong("infoid");
        // the parents' "检查作业" (what InfoActivity sends): 3001 finished yesterday's homework 2 and today's, 3003 today's
        for (Object[] r : new Object[][] {{PARENT, 2L, 3001}, {PARENT, id, 3001}, {PARENT_OF_TWO, id, 3003}}) {
            assertEquals(200, api("info/assignment_resp", "telephone", r[0], "infoid", r[1], "stuid", r[2]).getInt("code"));
        }
        // The last entry of yesterday's feedback for class 101 must be homework 2, the one student
        // 3001 answered.
        JSONArray ams = api("student/sam_feedback_yesterday", "telephone", TEACHER, "classids", classes(101))
                .getJSONArray("samfeedback").getJSONObject(0).getJSONArray("ams");
        assertEquals(2, ams.getJSONObject(ams.length() - 1).getInt("infoid"));
        MainActivity main = loginToMain(TEACHER, false);
        tab(main, R.id.stu_sam);
        SAMActivity sam = open(main, SAMActivity.class);
        ExpandableListView list = sam.findViewById(R.id.sam_list);
        await("classes listed", () -> list.getExpandableListAdapter().getGroupCount() == 2 && list.isGroupExpanded(0));
        // The message lists the shown texts; the percentage comes from the backend's own figure
        // for the entry.
        assertTrue(shown(sam).toString(), has(sam, "三(1)班", "三(2)班",
                "Read chapter 3 and write ten new words.", ams.getJSONObject(ams.length() - 1).getInt("percent") + "%"));
        // The packed position of group 0's last child becomes a flat row position, and clicking it
        // opens that homework's unfinished list.
        int child = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, ams.length() - 1));
        list.performItemClick(list.getChildAt(child), child, 0);
        UnFeedBackActivity un = open(sam, UnFeedBackActivity.class);
        // Students who replied are left out of the unfinished list.
        assertTrue(has(un, "陈雨", "刘洋") && !has(un, "张小明"));

        click(sam, R.id.title_right);
        SamHistoryActivity history = open(sam, SamHistoryActivity.class);
        ListView rows = history.findViewById(R.id.list);
        // The history opens on the first class, which holds both homeworks.
        await("class 1 history", () -> has(history, today, only1));
        assertEquals("三(1)班", text(history, R.id.title_center));
        tap(rows, today);
        UnFeedBackActivity un1 = open(history, UnFeedBackActivity.class);
        assertTrue(has(un1, "陈雨", "刘洋") && !has(un1, "张小明"));
        pickSecondClass(history);
        // After switching to the second class, only the homework sent to both classes remains.
        await("class 2 history", () -> has(history, today) && !has(history, only1));
        tap(rows, today);
        UnFeedBackActivity un2 = open(history, UnFeedBackActivity.class);
        assertTrue(has(un2, "赵磊") && !has(un2, "陈曦"));
    }

    @Test
    public void feedbackHistoryPageThatFailedComesWhenScrolledAgain() throws Exception {
        String tag = "History " + System.nanoTime();
        // The same 21-entry layout as the sent list: #0 lands on the second page, loaded here by a
        // scroll to the end.
        for (int i = 0; i < 21; i++) {
            sendByApi(TEACHER, tag + " #" + i, new JSONArray(), 101);
        }
        MainActivity main = loginToMain(TEACHER, false);
        tab(main, R.id.stu_sam);
        SAMActivity sam = open(main, SAMActivity.class);
        click(sam, R.id.title_right);
        SamHistoryActivity history = open(sam, SamHistoryActivity.class);
        ListView rows = history.findViewById(R.id.list);
        await("first page", () -> inList(rows, tag + " #1"));
        assertFalse(inList(rows, tag + " #0"));
        offline(true);
        try {
            scrolledToEnd(history, rows);
            // This screen reports a failed load with a different toast than the sent list does.
            await("load failed", () -> latestToast().equals("网络错误"));
        } finally {
            offline(false);
        }
        scrolledToEnd(history, rows);
        await("the failed page", () -> inList(rows, tag + " #0"));
    }

    // ---------------------------------------------------------------- helpers

    /** The teacher's send-homework screen, from the homework tab. */
    private static MessageSendActivity sendScreen() {
        MainActivity main = loginToMain(TEACHER, false);
        click(main, R.id.am_send_btn);
        return open(main, MessageSendActivity.class);
    }

    /** Taps add picture on the send screen; the picker's intent. */
    private static Intent picker(MessageSendActivity send) {
        click(send, R.id.message_send_add_pic2);
        return awaitStarted(send, PicSelectActivity.class);
    }

    /** A pull up at the end of a pull-to-refresh list, as the user's finger makes it. */
    private static void pullUp(PullToRefreshBase<?> ptr) throws Exception {
        // Calls the private listener field by reflection to fire onPullUpToRefresh directly. If
        // the library renames the field, getDeclaredField throws NoSuchFieldException.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) f.get(ptr)).onPullUpToRefresh(ptr);
    }

    /** Lays the whole list out (its last row shown) and ends a scroll there, as the user's finger does. */
    private static void scrolledToEnd(Activity a, ListView list) throws Exception {
        // The large size given to layout lets every row fit, and the next assert checks that the
        // last row is visible.
        layout(a.getWindow().getDecorView(), 20000);
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        // An idle scroll state with the last row visible is what triggers the next page load; the
        // listener is reached through the private field.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The homework with this text among the ones the teacher sent, as the backend holds it. */
    private static JSONObject homework(String phone, String text) throws Exception {
        // Matches the exact text and returns the first match, or null when the teacher has none
        // with that text.
        JSONArray infos = api("info/getbyteacher", "telephone", phone).getJSONArray("infos");
        for (int i = 0; i < infos.length(); i++) {
            if (infos.getJSONObject(i).getString("text").equals(text)) {
                return infos.getJSONObject(i);
            }
        }
        return null;
    }

    /** Homework sent now outside the app (setup for the screens that show it). */
    private static void sendByApi(String phone, String text, JSONArray annexs, int... classes) throws Exception {
        // Code 200 is the backend's success code; anything else fails the seeding at once, before
        // any screen opens.
        assertEquals(200, api("info/addbyteacher", "telephone", phone, "infotype", 1, "text", text, "annexs", annexs,
                "classes", classes(classes)).getInt("code"));
    }

    /** JPEG files on the external storage, listed by a MediaStore stand-in (the picker queries "media"). */
    private static void pictures(int n) throws Exception {
        // Each picture's white square starts 40 pixels further right, so each file is a distinct
        // 640x480 JPEG.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        // The list is reset so each test sees only its own files; the provider is then registered
        // again under "media".
        Media.files.clear();
        for (int i = 0; i < n; i++) {
            BufferedImage b = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
            b.getGraphics().fillRect(i * 40, 0, 200, 200);
            File f = new File(dir, "IMG_" + i + ".jpg");
            ImageIO.write(b, "jpg", f);
            Media.files.add(f);
        }
        Robolectric.buildContentProvider(Media.class).create("media");
    }

    /**
     * Answers the picker's queries. A thumbnails uri gets an empty cursor with thumbnail columns.
     * Any other uri gets one row per file with id i + 1, its path, bucket Camera and date_modified
     * falling from 1000, so file 0 is the newest.
     */
    public static class Media extends ContentProvider {
        static final List<File> files = new ArrayList<>();

        /**
         * A copy-on-write list, because queries may add cursors from the scan thread while a test
         * iterates it.
         */
        static final List<Cursor> served = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** While set, a query waits for it: the picker's scan is still running. */
        static volatile java.util.concurrent.CountDownLatch gate;

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            // The volatile field is read once into a local, so the test's finally setting it to
            // null between the check and await cannot cause a NullPointerException.
            java.util.concurrent.CountDownLatch g = gate;
            if (g != null) {
                try {
                    g.await();
                } catch (InterruptedException e) {
                    // query cannot throw a checked exception, so an interrupt is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }
            if (uri.getPath().contains("thumbnails")) {
                MatrixCursor t = new MatrixCursor(new String[] {"_id", "image_id", "_data"});
                served.add(t);
                return t;
            }
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "_data", "bucket_display_name", "date_modified"});
            for (int i = 0; i < files.size(); i++) {
                c.addRow(new Object[] {i + 1, files.get(i).getPath(), "Camera", 1000 - i});
            }
            served.add(c);
            return c;
        }

        /**
         * Only query serves data: onCreate reports success, and the other operations do nothing
         * and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String sel, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
    }
}
