/*
 * Drives the account screens under Robolectric against the backend. Each test builds a screen,
 * types into its fields and clicks its buttons. It then waits for the expected toast or started
 * activity and builds the next screen from the captured intent. The helpers chain registration:
 * registerForm fills the first form, verify enters the SMS code read from the backend's test
 * endpoint, and finishRegister sets the password and relation. Fresh phone numbers keep
 * registrations from clashing between runs, and toast() resets the shown toasts so each check sees
 * only new ones.
 */
package com.melvenex.ischool;

import static com.melvenex.ischool.Jobs.text;
import static com.melvenex.ischool.Jobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;

import com.melvenex.ischool.activity.LoginActivity;
import com.melvenex.ischool.activity.MainActivity;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.db.UserDB;
import com.melvenex.ischool.utils.PreferencesUtil;
import com.melvenex.ischool.utils.SystemUtils;

import java.io.File;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account: log in, register, forgotten password, change password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Roles are told apart by their tab labels. A teacher gets 作业, 学生 and 我 but no 信息; a parent
     * gets 信息, 成长 and 我 but no 作业.
     */
    @Test
    public void loginOpensTheTabsOfTheRole() {
        List<String> teacher = Jobs.texts(Jobs.loginToMain(Jobs.TEACHER, false).getWindow().getDecorView());
        assertTrue(teacher.toString(), teacher.containsAll(List.of("作业", "学生", "我")) && !teacher.contains("信息"));
        List<String> parent = Jobs.texts(Jobs.loginToMain(Jobs.PARENT, true).getWindow().getDecorView());
        assertTrue(parent.toString(), parent.containsAll(List.of("信息", "成长", "我")) && !parent.contains("作业"));
    }

    /**
     * The application keeps a record of live activities, and destroying the login screen must
     * remove it from that record.
     */
    @Test
    public void closedLoginScreenIsReleased() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        assertTrue(ISchoolApplication.getActivityRecords().contains(login.get()));
        login.pause().stop().destroy();
        assertFalse(ISchoolApplication.getActivityRecords().contains(login.get()));
    }

    /**
     * A parent linked to two students must choose one in a list dialog before MainActivity starts.
     * Choosing the second child stores student id 3003 under "stuid", and the me tab then shows
     * that child's label.
     */
    @Test
    public void parentOfTwoPicksAStudentFirst() {
        LoginActivity login = Jobs.typeLogin(Jobs.PARENT_OF_TWO, Jobs.PASSWORD, true);
        Jobs.await("student picker", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[陈雨, 陈曦]", List.of(shadowOf(picker).getItems()).toString());
        // No activity is started while the picker is still open.
        assertNull(shadowOf(login).getNextStartedActivity());
        shadowOf(picker).clickOnItem(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Jobs.awaitStarted(login, MainActivity.class)).setup().get();
        assertEquals(3003L, PreferencesUtil.getInstance(main).getLongByKey("stuid"));
        meTab(main);
        assertTrue(Jobs.texts(main.getWindow().getDecorView()).toString(),
                Jobs.texts(main.getWindow().getDecorView()).contains("陈曦 家长 "));
    }

    /**
     * Created with no intent extras, MainActivity finishes itself at once.
     */
    @Test
    public void mainScreenWithoutARoleCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(main.isFinishing());
    }

    /**
     * Logging in twice as the same parent leaves exactly two student-group rows, so the second
     * login does not add copies.
     */
    @Test
    public void loggingInAgainKeepsOneCopyOfTheStudentGroups() {
        MainActivity main = Jobs.loginToMain(Jobs.PARENT, true);
        Jobs.loginToMain(Jobs.PARENT, true);
        assertEquals(2, ISchoolApplication.getDaoSession(main).getStuGroupsDao().count());
    }

    /**
     * Each bad input gets its own toast. A wrong password gives one, and the teacher's correct
     * password with the other flag gives a user-type error. An empty password or an empty user
     * name gives a third.
     */
    @Test
    public void loginRefusesWrongInput() {
        LoginActivity login = Jobs.typeLogin(Jobs.TEACHER, "654321", false);
        toast("登录失败:密码错误");
        Jobs.typeLogin(Jobs.TEACHER, Jobs.PASSWORD, true);
        toast("登录失败:用户类型错误");
        login = Jobs.typeLogin(Jobs.TEACHER, "", false);
        toast("用户或密码不能为空");
        ((EditText) login.findViewById(R.id.et_login_user)).setText("");
        ((EditText) login.findViewById(R.id.et_login_passwd)).setText(Jobs.PASSWORD);
        // The empty user name is set on the field directly and the button clicked by hand, so both
        // fields hold exactly the values under test.
        login.findViewById(R.id.ib_login).performClick();
        toast("用户或密码不能为空");
        Jobs.idle(300);
        // After a short idle, no screen has been started by any of the refused attempts.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Registering against student 20230202 shows no second-phone row. After login, the me tab
     * shows the new name and the student's parent label.
     */
    @Test
    public void parentRegistersAndLogsIn() {
        String phone = freshPhone();
        Activity info = toInfo(phone, "20230202");
        assertFalse(info.findViewById(R.id.register_second_view).isShown());
        type(info, R.id.et_register_name, "新家长");
        finishRegister(info, "abc123");
        MainActivity main = login(phone, "abc123");
        meTab(main);
        List<String> texts = Jobs.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("新家长") && texts.contains("赵磊 家长 "));
    }

    /**
     * For student number 20230103 the info screen hides the name row and shows the second-phone
     * row instead. The phone is fixed, so a later run against the same backend meets 该手机号已注册, and
     * Assume skips the test rather than failing it.
     */
    @Test
    public void guardianRegistersWithoutTheHiddenNameRow() throws Exception {
        String phone = "13900000004";
        Activity reg = registerForm(phone, "20230103");
        // Either answer can end the wait: the already-registered toast, or the next screen being
        // started.
        Jobs.await("register answer", () -> ShadowToast.showedToast("该手机号已注册")
                || shadowOf(reg).peekNextStartedActivity() != null);
        Assume.assumeFalse("guardian already registered in this backend run", ShadowToast.showedToast("该手机号已注册"));
        Activity info = verify(reg, phone);
        assertFalse(info.findViewById(R.id.register_name_view).isShown());
        assertTrue(info.findViewById(R.id.register_second_view).isShown());
        type(info, R.id.et_register_info_twophone, "13700000004");
        finishRegister(info, "guard1");
        login(phone, "guard1");
    }

    /**
     * Form errors are checked one after another on the same screen. These are: the agreement left
     * unticked, a student number 999 that is too short, an unknown eight-digit number, and an
     * already registered phone. The second half covers a wrong SMS code, a password shorter than
     * six characters and an empty name.
     */
    @Test
    public void registerRefusesWrongInput() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ib_register).performClick();
        Activity reg = start(login, RegisterActivity.class);
        type(reg, R.id.et_register_user, freshPhone());
        type(reg, R.id.et_register_student_id, "20230202");
        // registerForm shows the box starts ticked, so this click unticks it and the later click
        // ticks it again.
        reg.findViewById(R.id.checkBox1).performClick();
        reg.findViewById(R.id.ib_register_agree).performClick();
        toast("请同意i校园服务协议");
        reg.findViewById(R.id.checkBox1).performClick();
        type(reg, R.id.et_register_student_id, "999");
        reg.findViewById(R.id.ib_register_agree).performClick();
        toast("请输入正确的手机号或学号");
        type(reg, R.id.et_register_student_id, "99999999");
        reg.findViewById(R.id.ib_register_agree).performClick();
        toast("数据有误");
        type(reg, R.id.et_register_user, Jobs.PARENT);
        type(reg, R.id.et_register_student_id, "20230202");
        reg.findViewById(R.id.ib_register_agree).performClick();
        toast("该手机号已注册");
        assertNull(shadowOf(reg).getNextStartedActivity());

        String phone = freshPhone();
        Activity verify = start(registerForm(phone, "20230202"), VerifyCodeActivity.class);
        String code = smsCode(phone);
        // The wrong code is chosen to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(verify, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.ib_but_code).performClick();
        toast("注册失败:验证码错误");
        type(verify, R.id.et_verification_code, code);
        verify.findViewById(R.id.ib_but_code).performClick();
        Activity info = start(verify, RegisterInfoActivity.class);
        type(info, R.id.et_register_name, "某家长");
        type(info, R.id.et_register_info_pwd, "12345");
        info.findViewById(R.id.register_info_next).performClick();
        toast("密码不能小于6位！");
        type(info, R.id.et_register_info_pwd, "123456");
        type(info, R.id.et_register_name, "");
        info.findViewById(R.id.register_info_next).performClick();
        toast("姓名不能为空！");
        Jobs.idle(300);
        // None of the refused submissions has started a screen.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    /**
     * A wrong password is tried first. The forgotten-password screen then opens with the phone
     * already filled in from the login form, and the obtain button's text changes to 验证码已发送 once a
     * code is sent. Afterwards the old password is refused and the new one works.
     */
    @Test
    public void forgottenPasswordIsReset() throws Exception {
        String phone = registered("old111");
        LoginActivity login = Jobs.typeLogin(phone, "old112", true);
        toast("登录失败:密码错误");
        login.findViewById(R.id.tv_forget).performClick();
        Activity forget = start(login, ForgetPwdActivity.class);
        assertEquals(phone, text(forget, R.id.et_forget_pwd_phone));
        forget.findViewById(R.id.ib_forget_pwd_obtain).performClick();
        Jobs.await("countdown", () -> "验证码已发送".equals(text(forget, R.id.ib_forget_pwd_obtain)));
        String code = smsCode(phone);
        type(forget, R.id.et_forget_pwd_code, code.equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.ib_but_forget_pwd).performClick();
        toast("验证码错误");
        type(forget, R.id.et_forget_pwd_code, code);
        forget.findViewById(R.id.ib_but_forget_pwd).performClick();
        Activity newPwd = start(forget, NewPwdActivity.class);
        type(newPwd, R.id.et_new_pwd, "new222");
        type(newPwd, R.id.et_confirmation_pwd, "new223");
        newPwd.findViewById(R.id.ib_but_new_pwd).performClick();
        toast("两次输入的密码不相同");
        type(newPwd, R.id.et_confirmation_pwd, "new222");
        newPwd.findViewById(R.id.ib_but_new_pwd).performClick();
        Activity done = start(newPwd, BackSuccessActivity.class);
        assertTrue(done.findViewById(R.id.success_text).isShown());
        Jobs.typeLogin(phone, "old111", true);
        toast("登录失败:密码错误");
        login(phone, "new222");
    }

    /**
     * The confirmation check comes before the old-password check. The first click has both wrong,
     * yet only the mismatch toast appears. The screen stays open until the change succeeds and
     * then finishes.
     */
    @Test
    public void passwordIsChangedFromSettings() throws Exception {
        String phone = registered("old333");
        MainActivity main = login(phone, "old333");
        meTab(main);
        main.findViewById(R.id.config).performClick();
        Activity config = start(main, ConfigActivity.class);
        config.findViewById(R.id.config_modify_pwd).performClick();
        Activity modify = start(config, ModifyPwdActivity.class);
        type(modify, R.id.oldpwd, "old334");
        type(modify, R.id.newpwd, "new444");
        type(modify, R.id.againpwd, "new445");
        modify.findViewById(R.id.title_right).performClick();
        toast("两次输入的密码不一致");
        type(modify, R.id.againpwd, "new444");
        modify.findViewById(R.id.title_right).performClick();
        toast("原密码错误");
        assertFalse(modify.isFinishing());
        type(modify, R.id.oldpwd, "old333");
        modify.findViewById(R.id.title_right).performClick();
        toast("密码修改成功");
        assertTrue(modify.isFinishing());
        Jobs.typeLogin(phone, "old333", true);
        toast("登录失败:密码错误");
        login(phone, "new444");
    }

    /**
     * Logging out leaves no files under ischool/database on the available storage and clears the
     * stored login user. It also finishes MainActivity and starts LoginActivity with its password
     * field showing.
     */
    @Test
    public void logoutWipesLocalDataAndShowsLogin() {
        MainActivity main = Jobs.loginToMain(Jobs.PARENT, true);
        meTab(main);
        assertTrue(UserDB.getInstance(main).getLoginUser() != null);
        main.findViewById(R.id.logout).performClick();
        File[] db = new File(SystemUtils.getAvailableSDCard(main), "/ischool/database/").listFiles();
        // listFiles gives null when the folder does not exist, so either null or an empty folder
        // counts as wiped.
        assertTrue(db == null || db.length == 0);
        Intent next = Jobs.awaitStarted(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertNull(UserDB.getInstance(main).getLoginUser());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.et_login_passwd).isShown());
    }

    /**
     * With external storage unmounted, the database lives under the app's cache folder, and
     * logging out still clears the login user.
     */
    @Test
    public void withoutSdCardDataStaysInTheAppCache() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainActivity main = Jobs.loginToMain(Jobs.PARENT, true);
        String db = ISchoolApplication.getDaoSession(main).getDatabase().getPath();
        assertTrue(db, db.endsWith("/cache/ischool/database/ischool.db"));
        meTab(main);
        main.findViewById(R.id.logout).performClick();
        Jobs.awaitStarted(main, LoginActivity.class);
        assertNull(UserDB.getInstance(main).getLoginUser());
    }

    /**
     * After cleanDao the session still answers queries; it returns an empty user list rather than
     * failing.
     */
    @Test
    public void cleanedDatabaseStillAnswers() {
        MainActivity main = Jobs.loginToMain(Jobs.PARENT, true);
        ISchoolApplication.cleanDao();
        assertTrue(ISchoolApplication.getDaoSession(main).getUserDao().loadAll().isEmpty());
    }

    /**
     * Builds "137" followed by eight digits taken from the microsecond clock modulo 10^8,
     * zero-padded. For example, nanoTime 123456789012345 gives 123456789012 µs, then 56789012,
     * then 13756789012.
     */
    private static String freshPhone() {
        return String.format("137%08d", (System.nanoTime() / 1000) % 100_000_000L);
    }

    /** Registers a fresh parent (student 20230202) through the app and returns the phone. */
    private static String registered(String password) throws Exception {
        String phone = freshPhone();
        Activity info = toInfo(phone, "20230202");
        // substring(7) of an eleven-digit phone is its last four digits, so each registered parent
        // gets a distinct name.
        type(info, R.id.et_register_name, "家长" + phone.substring(7));
        finishRegister(info, password);
        return phone;
    }

    /**
     * Opens the registration form from the login screen and submits the phone and student number.
     * It returns without waiting for an answer, so each caller checks the outcome it expects.
     */
    private static Activity registerForm(String phone, String number) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ib_register).performClick();
        Activity reg = start(login, RegisterActivity.class);
        type(reg, R.id.et_register_user, phone);
        type(reg, R.id.et_register_student_id, number);
        assertTrue(((CheckBox) reg.findViewById(R.id.checkBox1)).isChecked());
        reg.findViewById(R.id.ib_register_agree).performClick();
        return reg;
    }

    private static Activity toInfo(String phone, String number) {
        return verify(registerForm(phone, number), phone);
    }

    /**
     * Enters the SMS code the backend issued for this phone. It then checks that the info screen
     * shows the same phone.
     */
    private static Activity verify(Activity reg, String phone) {
        Activity verify = start(reg, VerifyCodeActivity.class);
        type(verify, R.id.et_verification_code, smsCode(phone));
        verify.findViewById(R.id.ib_but_code).performClick();
        Activity info = start(verify, RegisterInfoActivity.class);
        assertEquals(phone, text(info, R.id.tv_register_info_phone));
        return info;
    }

    private static void finishRegister(Activity info, String password) {
        type(info, R.id.et_register_info_pwd, password);
        // Chooses the mother relation before moving on.
        info.findViewById(R.id.mother).performClick();
        info.findViewById(R.id.register_info_next).performClick();
        Activity done = start(info, RegisterSuccessActivity.class);
        assertTrue(ShadowToast.showedToast("恭喜您注册成功！"));
        assertTrue(done.findViewById(R.id.success_text).isShown());
    }

    /**
     * Builds the MainActivity that the login screen started, from the intent it sent.
     */
    private static MainActivity login(String phone, String password) {
        LoginActivity login = Jobs.typeLogin(phone, password, true);
        return Robolectric.buildActivity(MainActivity.class, Jobs.awaitStarted(login, MainActivity.class)).setup().get();
    }

    private static void meTab(MainActivity main) {
        ((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
        // The idle gives the tab's content time to appear before callers look for its views.
        Jobs.idle(300);
    }

    private static String smsCode(String phone) {
        // A one-slot array lets the lambda hand the code back. Any failed request counts as not
        // ready, so the condition stays false until a call succeeds.
        String[] code = new String[1];
        Jobs.await("SMS code for " + phone, () -> {
            try {
                code[0] = Jobs.backend("/test/smscode?phone=" + phone).trim();
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        return code[0];
    }

    /**
     * Requires that `from` has started `screen`. It builds and sets up that screen from the
     * captured intent.
     */
    private static Activity start(Activity from, Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen, Jobs.awaitStarted(from, screen)).setup().get();
    }

    private static void toast(String message) {
        // The wait's label includes the latest toast, so a failure shows what appeared instead.
        // Resetting afterwards keeps an old toast from satisfying the next check.
        Jobs.await("toast " + message + " (latest: " + Jobs.latestToast() + ")", () -> ShadowToast.showedToast(message));
        ShadowToast.reset();
    }
}
