/*
 * Tests the Me tab for both roles by logging in through Jobs.loginToMain and then stepping screen
 * by screen: each tap that starts an activity is followed by open, fromMe or Jobs.awaitStarted to
 * build the next screen, and replies are waited for with Jobs.await or Jobs.idle, which run the
 * main looper. Assertions check what the screens show (texts, toasts, button state) and what the
 * backend holds afterwards, read back through info or api. Backend state persists between tests: a
 * teacher's points fall with every exchange, so the gift tests read the starting balance instead
 * of assuming one. The private helpers chain the gift and personal-data flows so each test starts
 * from the screen it needs.
 */
package com.melvenex.ischool;

import static com.melvenex.ischool.SharedJobsTest.api;
import static com.melvenex.ischool.SharedJobsTest.fromMe;
import static com.melvenex.ischool.SharedJobsTest.info;
import static com.melvenex.ischool.SharedJobsTest.open;
import static com.melvenex.ischool.SharedJobsTest.result;
import static com.melvenex.ischool.SharedJobsTest.tab;
import static com.melvenex.ischool.Jobs.text;
import static com.melvenex.ischool.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.melvenex.ischool.activity.LoginActivity;
import com.melvenex.ischool.activity.MainActivity;
import com.melvenex.ischool.db.UserDetailDB;
import com.melvenex.ischool.view.RankView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Me tab (both roles): profile, feedback, gifts for points, personal data. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    @Test
    public void meTabShowsNameSchoolRankAndHeadFromTheBackend() {
        // Tab index 2 is the Me tab; its texts must include the parent's name, the child's name
        // with the role label, and the school.
        View me = tab(Jobs.loginToMain(Jobs.PARENT, true), 2).getView();
        assertTrue(Jobs.texts(me).containsAll(List.of("张伟", "张小明 家长 ", "Riverside Primary School")));
        assertEquals(2, ((RankView) me.findViewById(R.id.rank)).getChildCount()); // degree 12 -> rank 2
        ImageView head = me.findViewById(R.id.me_img);
        // The head picture's address is the OSS host plus the "small" field of the user's backend
        // info.
        String url = "http://oss.school.example/" + info(Jobs.PARENT).get("small").getAsString();
        // The wait ends only when the image loader has cached an entry whose key starts with that
        // address and the view shows a 32-pixel-wide bitmap, so the placeholder alone never
        // passes.
        Jobs.await("head picture", () -> ImageLoader.getInstance().getMemoryCache().keys().stream()
                .anyMatch(k -> k.startsWith(url)) && head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 32); // head_none is 48
    }

    @Test
    public void meTabLeavesNoQueueRunningAfterPauses() {
        LoginActivity login = Jobs.typeLogin(Jobs.PARENT, Jobs.PASSWORD, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                Jobs.awaitStarted(login, MainActivity.class)).setup();
        tab(main.get(), 2);
        Jobs.idle(300);
        // Baseline of live Volley dispatcher threads, taken after the tab has settled, so only
        // threads added by the pause and resume cycles count.
        long before = Jobs.dispatchers();
        for (int i = 0; i < 3; i++) {
            main.pause().resume();
            Jobs.idle(100);
        }
        // Passes once the dispatcher count is back at or below the baseline, so each resume must
        // not leave a request queue running after the next pause.
        Jobs.await("queues stopped", () -> Jobs.dispatchers() <= before);
    }

    @Test
    public void feedbackReachesTheBackendEmptyIsRefused() throws Exception {
        FeedbackAcitvity feedback = fromMe(Jobs.loginToMain(Jobs.PARENT, true), R.id.me_layot_feedback,
                FeedbackAcitvity.class);
        feedback.findViewById(R.id.title_right).performClick();
        // An empty submission is refused with a toast and the screen stays open.
        assertEquals("意见没写怎么提交那？", Jobs.latestToast());
        assertTrue(!feedback.isFinishing());
        // The nanoTime suffix makes the text unique, because backend.log accumulates lines from
        // earlier runs and tests.
        String marker = "作业太多了 " + System.nanoTime();
        type(feedback, R.id.feedback_edit, marker);
        feedback.findViewById(R.id.title_right).performClick();
        FeedbackSuccessActivity done = open(feedback, FeedbackSuccessActivity.class);
        assertEquals("提交成功！谢谢您的宝贵意见.", Jobs.latestToast());
        assertTrue(feedback.isFinishing());
        // The log file lives in the directory named by the ischool.run.dir system property.
        String log = new String(Files.readAllBytes(Paths.get(System.getProperty("ischool.run.dir"), "backend.log")),
                "UTF-8");
        assertTrue(log.contains("advice from 2001: " + marker));
        done.findViewById(R.id.ib_message_feedback_success_but).performClick();
        // Tapping the success button must lead back to the feedback screen.
        open(done, FeedbackAcitvity.class);
    }

    /**
     * Settings on the Me tab lead to the gift screen; the wait for exactly three cells matches the
     * three goods named in tooFewPointsDisableTheGifts.
     */
    private static RedeemPrizesActivity redeem(MainActivity main) {
        ConfigActivity config = fromMe(main, R.id.config, ConfigActivity.class);
        config.findViewById(R.id.config_redeem_prizes).performClick();
        RedeemPrizesActivity redeem = open(config, RedeemPrizesActivity.class);
        GridView grid = redeem.findViewById(R.id.redeem_prizes_grid);
        Jobs.await("goods", () -> grid.getChildCount() == 3);
        return redeem;
    }

    /**
     * Searches only the cells the grid has created, matching a cell by any of its visible texts; a
     * missing gift fails the test.
     */
    private static Button exchange(RedeemPrizesActivity redeem, String name) {
        GridView grid = redeem.findViewById(R.id.redeem_prizes_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Jobs.texts(grid.getChildAt(i)).contains(name)) {
                return grid.getChildAt(i).findViewById(R.id.item_redeem_prizes_but);
            }
        }
        throw new AssertionError(name + " not shown");
    }

    @Test
    public void giftForPointsFromSettingsToHistory() {
        int before = info(Jobs.TEACHER).get("integral").getAsInt(); // only exchanges change a teacher's points
        RedeemPrizesActivity redeem = redeem(Jobs.loginToMain(Jobs.TEACHER, false));
        Jobs.await("points", () -> String.valueOf(before).equals(text(redeem, R.id.rp_integral)));
        Button ebook = exchange(redeem, "E-book voucher");
        assertEquals("兑换", ebook.getText().toString());
        ebook.performClick();
        OrderDetailsActivity order = open(redeem, OrderDetailsActivity.class);
        // Starting from quantity 1, before / 50 taps of add make a quantity whose cost always
        // exceeds the balance; with 230 points, 4 taps give quantity 5, costing 250.
        for (int i = 0; i < before / 50; i++) {
            order.findViewById(R.id.add).performClick();
        }
        assertEquals(String.valueOf(before / 50 + 1), text(order, R.id.num_edit));
        order.findViewById(R.id.order_details_but).performClick();
        assertEquals("您的积分不足！您的积分为：" + before, Jobs.latestToast());
        // Minus turns disabled at the lowest quantity, and the next assertion pins that at 1
        // costing 50.0 points.
        while (order.findViewById(R.id.decline).isEnabled()) {
            order.findViewById(R.id.decline).performClick();
        }
        assertEquals("1 50.0积分", text(order, R.id.num_edit) + " " + text(order, R.id.order_details_integral));
        type(order, R.id.num_edit, "");
        order.findViewById(R.id.order_details_but).performClick();
        assertEquals("数量不能为空！", Jobs.latestToast());
        type(order, R.id.num_edit, "1");
        order.findViewById(R.id.order_details_but).performClick();
        ExchangeSuccessActivity success = open(order, ExchangeSuccessActivity.class);
        assertEquals("恭喜您成功兑换1个“E-book voucher”", text(success, R.id.ib_exchange_success_text));
        String code = text(success, R.id.ib_exchange_visualcode_text);
        // The code is the four-character label followed by three dash-separated groups of four
        // digits.
        assertTrue(code, code.matches("充值码：\\d{4}-\\d{4}-\\d{4}"));
        // The backend balance must have dropped by exactly one 50-point voucher.
        assertEquals(before - 50, info(Jobs.TEACHER).get("integral").getAsInt());
        success.findViewById(R.id.ib_exchange_success_but).performClick();
        HistoryRedeemActivity history = open(success, HistoryRedeemActivity.class);
        ExpandableListView orders = history.findViewById(R.id.redeem_prizes);
        Jobs.await("orders", () -> orders.getChildCount() > 0);
        // The test expects this newest order in the first group; expandGroup returns true only
        // when the group was collapsed.
        assertTrue(orders.expandGroup(0));
        Jobs.idle(100);
        List<String> shown = Jobs.texts(orders);
        // substring(4) drops the label, since the history shows the bare code.
        assertTrue(shown.toString(), shown.containsAll(List.of("E-book voucher", "已完成", code.substring(4))));
        assertEquals(String.valueOf(before - 50), text(history, R.id.hr_integral));
    }

    private static OrderDetailsActivity order(RedeemPrizesActivity redeem, String name) {
        exchange(redeem, name).performClick();
        return open(redeem, OrderDetailsActivity.class);
    }

    @Test
    public void typedQuantityIsTheAmountOrdered() {
        int before = info(Jobs.TEACHER).get("integral").getAsInt();
        OrderDetailsActivity order = order(redeem(Jobs.loginToMain(Jobs.TEACHER, false)), "E-book voucher");
        order.findViewById(R.id.add).performClick();
        type(order, R.id.num_edit, "1");
        order.findViewById(R.id.order_details_but).performClick();
        ExchangeSuccessActivity success = open(order, ExchangeSuccessActivity.class);
        assertEquals("恭喜您成功兑换1个“E-book voucher”", text(success, R.id.ib_exchange_success_text));
        assertEquals(before - 50, info(Jobs.TEACHER).get("integral").getAsInt());
    }

    @Test
    public void exchangeTappedBeforeThePointsArrive() {
        RedeemPrizesActivity redeem = redeem(Jobs.loginToMain(Jobs.TEACHER, false));
        exchange(redeem, "E-book voucher").performClick();
        // Only create() runs, so the order screen acts before the main looper has delivered the
        // points reply.
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class,
                Jobs.awaitStarted(redeem, OrderDetailsActivity.class)).create().get(); // before the main looper runs
        type(order, R.id.num_edit, "100"); // 5000 points: more than the teacher has
        order.findViewById(R.id.order_details_but).performClick();
        // The await runs the looper, so the refusal may come after the points arrive, but it must
        // come.
        Jobs.await("refused", () -> Jobs.latestToast().contains("积分不足"));
    }

    @Test
    public void clearedQuantityThenAddOrMinus() {
        OrderDetailsActivity order = order(redeem(Jobs.loginToMain(Jobs.TEACHER, false)), "E-book voucher");
        order.findViewById(R.id.add).performClick();
        type(order, R.id.num_edit, "");
        order.findViewById(R.id.add).performClick();
        assertEquals("3", text(order, R.id.num_edit));
        type(order, R.id.num_edit, "");
        order.findViewById(R.id.decline).performClick();
        assertEquals("2 100.0积分", text(order, R.id.num_edit) + " " + text(order, R.id.order_details_integral));
    }

    @Test
    public void historyShowsTheCodeOfAnOrderOpenedAfterAPhoneCredit() {
        // The e-book is ordered before the phone credit, so in history the phone credit is group 0
        // and the e-book group 1.
        RedeemPrizesActivity redeem = redeem(Jobs.loginToMain(Jobs.TEACHER, false));
        OrderDetailsActivity ebook = order(redeem, "E-book voucher");
        ebook.findViewById(R.id.order_details_but).performClick();
        // The code is saved without its four-character label to match the history row.
        String code = text(open(ebook, ExchangeSuccessActivity.class), R.id.ib_exchange_visualcode_text).substring(4);
        OrderDetailsActivity phone = order(redeem, "Phone credit 10");
        phone.findViewById(R.id.order_details_but).performClick();
        ExchangeSuccessActivity success = open(phone, ExchangeSuccessActivity.class);
        success.findViewById(R.id.ib_exchange_success_but).performClick();
        HistoryRedeemActivity history = open(success, HistoryRedeemActivity.class);
        ExpandableListView orders = history.findViewById(R.id.redeem_prizes);
        Jobs.await("orders", () -> orders.getChildCount() > 1);
        assertTrue(orders.expandGroup(0)); // the phone credit: no code shown
        Jobs.idle(100);
        assertTrue(orders.expandGroup(1)); // the e-book, in the recycled detail row
        Jobs.idle(100);
        // The e-book code must appear even though the phone credit's expanded row showed none.
        assertTrue(Jobs.texts(orders).toString(), Jobs.texts(orders).contains(code));
    }

    @Test
    public void historyAsksForTheNextPageAtTheBottom() {
        RedeemPrizesActivity redeem = redeem(Jobs.loginToMain(Jobs.TEACHER, false));
        redeem.findViewById(R.id.title_right).performClick();
        HistoryRedeemActivity history = open(redeem, HistoryRedeemActivity.class);
        ExpandableListView orders = history.findViewById(R.id.redeem_prizes);
        int[] first = new int[1];
        // The first group count is stored inside the lambda, so it holds the value seen when the
        // wait ended; the no-more-data toast also ends the wait when the history is empty.
        Jobs.await("first page", () -> (first[0] = orders.getExpandableListAdapter().getGroupCount()) > 0
                || Jobs.latestToast().equals("没有数据了"));
        // Reset so that only a toast raised by the next-page request can satisfy the later wait.
        ShadowToast.reset();
        TeacherJobsTest.layout(history.getWindow().getDecorView(), 100); // a short screen: the list scrolls
        ScrollView scroll = history.findViewById(R.id.redeem_prizes_scroll);
        // Scrolling by content height minus view height reaches the very bottom; the ACTION_UP
        // event then triggers the list's end check.
        scroll.scrollTo(0, history.findViewById(R.id.redeem_prizes_content).getHeight() - scroll.getHeight());
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Jobs.await("next page", () -> orders.getExpandableListAdapter().getGroupCount() > first[0]
                || Jobs.latestToast().equals("没有数据了"));
    }

    @Test
    public void historyPageLostOnTheNetworkIsAskedForAgain() throws Exception {
        // Places an order directly through the backend API, so the history has at least one page
        // to load.
        TeacherJobsTest.api("user/exchange", "telephone", Jobs.TEACHER, "amount", 1, "goodid", 3); // one order at least
        RedeemPrizesActivity redeem = redeem(Jobs.loginToMain(Jobs.TEACHER, false));
        HistoryRedeemActivity history;
        // The finally block restores direct connections, so a failed wait cannot leave later tests
        // offline.
        Jobs.offline(true);
        try {
            redeem.findViewById(R.id.title_right).performClick();
            history = open(redeem, HistoryRedeemActivity.class);
            Jobs.await("network error", () -> "网络错误".equals(Jobs.latestToast()));
        } finally {
            Jobs.offline(false);
        }
        ExpandableListView orders = history.findViewById(R.id.redeem_prizes);
        TeacherJobsTest.layout(history.getWindow().getDecorView(), 100);
        ScrollView scroll = history.findViewById(R.id.redeem_prizes_scroll);
        scroll.scrollTo(0, history.findViewById(R.id.redeem_prizes_content).getHeight() - scroll.getHeight());
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // After the network error the bottom-of-list gesture must request the first page again.
        Jobs.await("the first page", () -> orders.getExpandableListAdapter().getGroupCount() > 0
                || Jobs.latestToast().equals("没有数据了"));
        // The toast alone does not pass: the lost page must actually have loaded.
        assertTrue(orders.getExpandableListAdapter().getGroupCount() > 0);
    }

    @Test
    public void tooFewPointsDisableTheGifts() {
        RedeemPrizesActivity redeem = redeem(Jobs.loginToMain(Jobs.TEACHER2, false)); // parents gain points by praise
        Jobs.await("points", () -> text(redeem, R.id.rp_integral).length() > 0);
        // This teacher's balance is below the cheapest gift, so every button is expected disabled.
        int have = Integer.parseInt(text(redeem, R.id.rp_integral));
        assertTrue(have < 50);
        String[] names = {"Notebook set", "Phone credit 10", "E-book voucher"};
        int[] costs = {100, 200, 50};
        for (int i = 0; i < 3; i++) {
            Button b = exchange(redeem, names[i]);
            // Label and enabled state are compared as one string, for example "积分不足false" when the
            // points are short and "兑换true" otherwise, with the gift's name as the failure
            // message.
            assertEquals(names[i], (have < costs[i] ? "积分不足" : "兑换") + (have >= costs[i]),
                    b.getText().toString() + b.isEnabled());
        }
    }

    /** Taps a dialog's OK button (the click arrives through the main looper). */
    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without this idle the dialog's click handler would not yet have run when the caller
        // checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the one-field editor of a personal data row, types, taps done; returns whether it closed. */
    private static boolean edit(PersonalDataAcitvity pd, int row, String value) {
        pd.findViewById(row).performClick();
        Intent request = Jobs.awaitStarted(pd, PersonalDataSelectActivity.class);
        PersonalDataSelectActivity select = Robolectric.buildActivity(PersonalDataSelectActivity.class, request)
                .setup().get();
        type(select, R.id.et_personal_data_select_data, value);
        select.findViewById(R.id.ib_personal_data_select_complete).performClick();
        // The editor stays open when its check refuses the value; only a closed editor hands its
        // result back to the personal data screen.
        if (select.isFinishing()) {
            result(pd, request, select);
        }
        return select.isFinishing();
    }

    private static String held(String key) {
        // Reads the field fresh from the backend each call, so awaits can poll it until a change
        // is stored.
        return info(Jobs.TEACHER2).get(key).getAsString();
    }

    @Test
    public void personalDataRefreshesLeaveNoQueueRunning() {
        PersonalDataAcitvity pd = fromMe(Jobs.loginToMain(Jobs.PARENT, true), R.id.me_head_bg,
                PersonalDataAcitvity.class);
        Jobs.await("data", () -> text(pd, R.id.personal_data_master_sex_text).length() > 0);
        long before = Jobs.dispatchers();
        // Sex is stored as 1 to 3 while the dialog items are indexed 0 to 2.
        int sex = UserDetailDB.getInstance(pd).getDetail().getSex();
        for (int i = 1; i <= 3; i++) { // each choice is stored and the data read again; the third restores the sex
            // Cycles through the other two values and back: with sex 1, i = 1, 2, 3 choose items
            // 1, 2, 0, stored as 2, 3, 1.
            int chosen = (sex - 1 + i) % 3;
            pd.findViewById(R.id.personal_data_master_sex).performClick();
            Jobs.idle(100);
            AlertDialog sexDialog = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(sexDialog).clickOnItem(chosen);
            press(sexDialog);
            // Each choice must be stored and read back into the local database before the next one
            // starts.
            Jobs.await("data read again", () -> UserDetailDB.getInstance(pd).getDetail().getSex() == chosen + 1);
        }
        Jobs.await("queues stopped", () -> Jobs.dispatchers() <= before);
    }

    @Test
    public void cancelledBirthDateIsNotApplied() {
        PersonalDataAcitvity pd = fromMe(Jobs.loginToMain(Jobs.PARENT, true), R.id.me_head_bg,
                PersonalDataAcitvity.class);
        Jobs.await("data", () -> text(pd, R.id.personal_data_birth_date_text).length() > 0);
        String birthday = text(pd, R.id.personal_data_birth_date_text);
        pd.findViewById(R.id.personal_data_birth_date).performClick();
        Jobs.idle(100);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 4 is May, since DatePicker months count from 0.
        date.updateDate(1990, 4, 1);
        date.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Jobs.idle(300);
        // Cancel must leave the shown birth date as it was.
        assertEquals(birthday, text(pd, R.id.personal_data_birth_date_text));
    }

    @Test
    public void personalDataIsStoredAndShownAgain() {
        MainActivity main = Jobs.loginToMain(Jobs.TEACHER2, false);
        PersonalDataAcitvity pd = fromMe(main, R.id.me_head_bg, PersonalDataAcitvity.class);
        String[] sexes = {"男", "女", "其他"};
        int sex = Integer.parseInt(held("sex"));
        Jobs.await("data", () -> sexes[sex - 1].equals(text(pd, R.id.personal_data_master_sex_text)));
        assertEquals("李明", text(pd, R.id.personal_data_master_name_text));
        // The next sex in the cycle: stored sex 3 gives item 0, which is stored as 1.
        int chosen = sex % 3;
        pd.findViewById(R.id.personal_data_master_sex).performClick();
        Jobs.idle(100);
        AlertDialog sexDialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sexDialog).clickOnItem(chosen);
        press(sexDialog);
        assertEquals(sexes[chosen], text(pd, R.id.personal_data_master_sex_text));
        Jobs.await("sex stored", () -> held("sex").equals(String.valueOf(chosen + 1)));

        long n = System.nanoTime();
        // A day from 1 to 28, valid in May, that differs between runs, so the stored value visibly
        // changes.
        int day = (int) (n % 28) + 1;
        pd.findViewById(R.id.personal_data_birth_date).performClick();
        Jobs.idle(100);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // January 1 of the current year must be refused as a birth date.
        date.updateDate(Calendar.getInstance().get(Calendar.YEAR), 0, 1);
        press(date);
        assertEquals("请设置正确的出生日期", Jobs.latestToast());
        pd.findViewById(R.id.personal_data_birth_date).performClick();
        Jobs.idle(100);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1990, 4, day);
        press((DatePickerDialog) ShadowDialog.getLatestDialog());
        // Month index 4 from the picker is shown as 05.
        String birthday = String.format("1990-05-%02d", day);
        assertEquals(birthday, text(pd, R.id.personal_data_birth_date_text));
        Jobs.await("birthday stored", () -> birthday.equals(held("birthday")));

        // An empty address keeps the editor open with a toast; a malformed e-mail is refused the
        // same way.
        assertTrue(!edit(pd, R.id.personal_data_family_address, ""));
        assertEquals("内容不能为空哦~", Jobs.latestToast());
        String address = n + " Marker Road", email = "t" + n + "@mail.org";
        assertTrue(edit(pd, R.id.personal_data_family_address, address));
        assertTrue(!edit(pd, R.id.personal_data_email, "not-an-email"));
        assertEquals("请输入正确的邮箱！", Jobs.latestToast());
        assertTrue(edit(pd, R.id.personal_data_email, email));
        Jobs.await("address, e-mail stored", () -> address.equals(held("address")) && email.equals(held("email")));

        pd.findViewById(R.id.delivery_address).performClick();
        Intent request = Jobs.awaitStarted(pd, MailingAddressActivity.class);
        MailingAddressActivity mail = Robolectric.buildActivity(MailingAddressActivity.class, request).setup().get();
        Jobs.idle(300);
        // Each row holds name, phone, postcode and the expected toast; the rows fail the name,
        // phone and postcode checks in turn, and the last, with null, is accepted and closes the
        // screen.
        String[][] mistakes = {{"李", "13811112222", "200000", "名字不少于1个字"},
            {"李明明", "12345", "200000", "请输入正确的手机号"}, {"李明明", "13811112222", "2000", "请输入正确的邮政编码"},
            {"李明明", "13811112222", "200000", null}};
        for (String[] m : mistakes) {
            type(mail, R.id.et_address_name, m[0]);
            type(mail, R.id.et_address_phone, m[1]);
            type(mail, R.id.et_address_code, m[2]);
            type(mail, R.id.et_address_address, "Post " + n);
            mail.findViewById(R.id.ib_title).performClick();
            // The screen finishes only for the row with no expected toast.
            assertEquals(m[3] == null, mail.isFinishing());
            if (m[3] != null) {
                assertEquals(m[3], Jobs.latestToast());
            }
        }
        // Hands the accepted mailing address back to the personal data screen.
        result(pd, request, mail);
        String post = "{\"code\":200,\"error\":\"\",\"name\":\"李明明\",\"tel\":\"13811112222\",\"postcode\":\"200000\","
                + "\"address\":\"Post " + n + "\"}";
        // The backend's getpost reply must match this exact JSON, field order included.
        Jobs.await("post stored", () -> post.equals(api("getpost", Jobs.TEACHER2).toString()));

        // A fresh personal data screen must show every value set above, read back from the
        // backend.
        PersonalDataAcitvity again = fromMe(main, R.id.me_head_bg, PersonalDataAcitvity.class);
        Jobs.await("shown again", () -> Jobs.texts(again.getWindow().getDecorView()).containsAll(
                List.of(sexes[chosen], birthday, address, email, "李明明", "13811112222", "200000", "Post " + n)));
    }
}
