/*
 * Drives the app end to end under Robolectric, checking each step against the backend that
 * Jobs.backend reaches. Helpers log a teacher or parent in through Jobs, switch tabs on
 * MainActivity's FragmentTabHost, and build each next activity from the Intent the previous one
 * started, so screens open in the order a user reaches them. The backend is read through signed
 * GETs to see what the app stored, and steered through /test/ endpoints for the offered version,
 * the download at start and push bindings; tests reset these in finally blocks. A fake MediaStore
 * provider with static lists feeds the picture picker, and shadowed package info lets a downloaded
 * APK pass as this app.
 */
package com.melvenex.ischool;

import static com.melvenex.ischool.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabWidget;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvenex.ischool.activity.LoginActivity;
import com.melvenex.ischool.activity.MainActivity;
import com.melvenex.ischool.activity.PicSelectActivity;
import com.melvenex.ischool.fragment.GrowthFragment;
import com.melvenex.ischool.fragment.InfoFragment;
import com.melvenex.ischool.fragment.MeFragment;
import com.melvenex.ischool.fragment.SchoolAmFragment;
import com.melvenex.ischool.fragment.StudentFragment;
import com.melvenex.ischool.utils.SystemUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs of both roles: the tab shell, update, push binding, picture picking, settings, help pages. */
@RunWith(RobolectricTestRunner.class)
public class SharedJobsTest {

    static Fragment tab(MainActivity main, int index) {
        // The host gives access to the tab indicators, and its current tab tag is also the tag of
        // the fragment shown for that tab.
        FragmentTabHost host = main.findViewById(R.id.tabhost);
        host.getTabWidget().getChildTabViewAt(index).performClick();
        // Jobs.idle(100) gives the tab switch time to commit before the fragment is looked up; the
        // assertion fails unless the switch leaves a resumed fragment.
        Jobs.idle(100);
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag());
        assertTrue(f != null && f.isResumed());
        return f;
    }

    static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Robolectric does not launch started activities by itself, so this waits for from to
        // start a screen of that class, then creates, starts and resumes it with the very Intent
        // that was started.
        T next = Robolectric.buildActivity(screen, Jobs.awaitStarted(from, screen)).setup().get();
        Jobs.idle(100);
        return next;
    }

    /** Taps a row of the Me tab and opens the screen it starts. */
    static <T extends Activity> T fromMe(MainActivity main, int row, Class<T> screen) {
        // Index 2 is the Me tab for both roles, as the tab labels asserted in
        // mainShowsAndSwitchesTheTabsOfEachRole show.
        tab(main, 2).getView().findViewById(row).performClick();
        return open(main, screen);
    }

    /** A GET of the backend's user API for that phone, outside the app: what the backend holds. */
    static JsonObject api(String name, String phone) {
        // The body is the JSON the app itself sends for this phone, and Jobs.signed adds auth the
        // way the app's calls do.
        String req = "{\"telephone\":\"" + phone + "\"}";
        try {
            return JsonParser.parseString(Jobs.backend("/1/user/" + name + "?" + Jobs.signed(req))).getAsJsonObject();
        } catch (Exception e) {
            // A failed call or an answer that is not a JSON object fails the test here instead of
            // returning null.
            throw new AssertionError(e);
        }
    }

    static JsonObject info(String phone) {
        return api("getinfo", phone);
    }

    /** Hands what a finished screen set back to the screen that started it for a result. */
    static void result(Activity caller, Intent request, Activity screen) {
        // Only a finished screen has its final result code and data, so delivering before finish
        // would hand back an incomplete result.
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The parent of two children logs in and picks the first child. */
    static MainActivity loginParentOfTwo() {
        // Keeping the dialog that was latest before login lets the wait ignore it; the child
        // picker is a later alert that has a list view.
        Dialog old = ShadowAlertDialog.getLatestAlertDialog();
        LoginActivity login = Jobs.typeLogin(Jobs.PARENT_OF_TWO, Jobs.PASSWORD, true);
        Jobs.await("child picker", () -> ShadowAlertDialog.getLatestAlertDialog() != old
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null); // not the loading dialog
        // Item 0 is the first child; for this parent the push binding test expects student id
        // 3002.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return open(login, MainActivity.class);
    }

    @Test
    public void mainShowsAndSwitchesTheTabsOfEachRole() {
        // In every call here the second argument of loginToMain is false for teachers and true for
        // parents.
        MainActivity teacher = Jobs.loginToMain(Jobs.TEACHER, false);
        TabWidget tabs = ((FragmentTabHost) teacher.findViewById(R.id.tabhost)).getTabWidget();
        assertEquals("[作业, 学生, 我]", Jobs.texts(tabs).toString());
        // Tabs are visited 1, 2 and then 0, so each click moves to a tab other than the one
        // already shown.
        assertTrue(tab(teacher, 1) instanceof StudentFragment);
        assertTrue(tab(teacher, 2) instanceof MeFragment);
        assertTrue(tab(teacher, 0) instanceof SchoolAmFragment);
        MainActivity parent = Jobs.loginToMain(Jobs.PARENT, true);
        tabs = ((FragmentTabHost) parent.findViewById(R.id.tabhost)).getTabWidget();
        assertEquals("[信息, 成长, 我]", Jobs.texts(tabs).toString());
        assertTrue(tab(parent, 1) instanceof GrowthFragment);
        assertTrue(tab(parent, 2) instanceof MeFragment);
        assertTrue(tab(parent, 0) instanceof InfoFragment);
    }

    @Test
    public void settingsEntriesOpenTheirScreens() {
        MainActivity main = Jobs.loginToMain(Jobs.TEACHER2, false);
        ConfigActivity config = fromMe(main, R.id.config, ConfigActivity.class);
        // Jobs.texts collects every text under the decor view, so both entries are found whatever
        // their order or nesting.
        assertTrue(Jobs.texts(config.getWindow().getDecorView()).containsAll(List.of("修改密码", "积分兑换")));
        config.findViewById(R.id.config_modify_pwd).performClick();
        ModifyPwdActivity pwd = open(config, ModifyPwdActivity.class);
        assertTrue(pwd.findViewById(R.id.oldpwd).isShown() && pwd.findViewById(R.id.againpwd).isShown());
        config.findViewById(R.id.config_redeem_prizes).performClick();
        // The prize screen is expected to show 李明 for the logged-in TEACHER2 account.
        assertEquals("李明", text(open(config, RedeemPrizesActivity.class), R.id.rp_name));
        // The title bar's left button is the back action and finishes the settings screen.
        config.findViewById(R.id.title_left).performClick();
        assertTrue(config.isFinishing());
    }

    @Test
    public void helpAndAgreementPagesLoadFromTheBackend() throws Exception {
        MainActivity main = Jobs.loginToMain(Jobs.PARENT, true);
        HelpActivity help = fromMe(main, R.id.me_layot_help, HelpActivity.class);
        assertEquals("帮助中心", text(help, R.id.title_tv));
        WebView web = help.findViewById(R.id.experts_webview);
        // The URL handed to the WebView is checked, and a direct call confirms the backend serves
        // the help page at that path.
        assertEquals("http://www.campus.example/resource/help", shadowOf(web).getLastLoadedUrl());
        assertTrue(Jobs.backend("/resource/help").contains("<h1>帮助</h1>"));
        View progress = help.findViewById(R.id.progress);
        // The shadow WebView loads nothing and fires no progress, so the test calls the app's
        // chrome client itself: at 40 the progress bar stays visible, and at 100 it is gone.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        AboutActivity about = fromMe(main, R.id.me_layot_aboutus, AboutActivity.class);
        about.findViewById(R.id.agreement).performClick();
        // The agreement reuses HelpActivity with its own title and URL, both of which are checked.
        HelpActivity agreement = open(about, HelpActivity.class);
        assertEquals("i校园服务协议", text(agreement, R.id.title_tv));
        assertEquals("http://www.campus-app.example/resource/agreement",
                shadowOf((WebView) agreement.findViewById(R.id.experts_webview)).getLastLoadedUrl());
        assertTrue(Jobs.backend("/resource/agreement").contains("<h1>i校园服务协议</h1>"));
    }

    private static Dialog awaitDownloadDialog() {
        // The one-element array lets the lambda keep the dialog it matched; only a showing dialog
        // that has the download button counts.
        Dialog[] d = new Dialog[1];
        Jobs.await("download dialog", () -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && d[0].findViewById(R.id.btn) != null);
        return d[0];
    }

    /** The backend offers version code {@code newer}; About, opened from the Me tab, shows it and asks for it. */
    private static AboutActivity aboutWithNewerVersion(MainActivity main, int newer) throws Exception {
        // Sets the version code the backend offers. Clicking version_check after the label shows
        // 2.0 asks for the update, which opens the download dialog that callers then wait for.
        Jobs.backend("/test/version?code=" + newer);
        AboutActivity about = fromMe(main, R.id.me_layot_aboutus, AboutActivity.class);
        Jobs.await("newer version", () -> "最新版本:2.0".equals(text(about, R.id.version_new)));
        about.findViewById(R.id.version_check).performClick();
        return about;
    }

    /** The device's package parser: the given file is this app, signed with its key. */
    private static void signedLikeThisApp(Activity activity, File apk) {
        // The installed package's signatures are replaced, and the archive at apk's path is
        // registered with the same package name and the same signatures, so comparing the two
        // finds a match.
        Signature[] key = {new Signature(new byte[] {1, 2, 3})};
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = key;
        PackageInfo genuine = new PackageInfo();
        genuine.packageName = activity.getPackageName();
        genuine.signatures = key;
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), genuine);
    }

    /** Starts About's download and, before its answer is handled, makes the file it writes this app. */
    private static void downloadSignedLikeThisApp(Activity about, Dialog dialog) throws InterruptedException {
        File dir = new File(SystemUtils.getAvailableSDCard(about) + "/ischool/download");
        // Names that exist before the click are excluded, so only the file this download creates
        // is taken.
        List<String> before = dir.exists() ? Arrays.asList(dir.list()) : new ArrayList<>();
        dialog.findViewById(R.id.btn).performClick();
        // Polls every 5 ms for up to 15 s. The archive info has to be registered while the
        // download runs, before the app checks the finished file.
        long deadline = System.currentTimeMillis() + 15_000;
        while (true) {
            for (File f : dir.exists() ? dir.listFiles() : new File[0]) {
                if (f.getName().endsWith(".apk") && !before.contains(f.getName())) {
                    signedLikeThisApp(about, f);
                    return;
                }
            }
            assertTrue("About's download started", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
    }

    private static Intent awaitInstall(Activity from) {
        Intent[] i = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so a second call waits for a new
        // start; the update-at-start test relies on this to see two installs.
        Jobs.await("install", () -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
        // An install is a VIEW of the file with the package-archive MIME type.
        assertEquals(Intent.ACTION_VIEW, i[0].getAction());
        assertEquals("application/vnd.android.package-archive", i[0].getType());
        return i[0];
    }

    @Test
    public void updateAtStartDownloadsPausesResumesAndInstalls() throws Exception {
        // Turns on the backend's download offer at start, so the dialog appears right after login;
        // the finally block turns it off so other logins see no dialog.
        Jobs.backend("/test/bootdownload?on=1");
        try {
            MainActivity main = Jobs.loginToMain(Jobs.TEACHER2, false);
            Button btn = awaitDownloadDialog().findViewById(R.id.btn);
            // The first click starts the download and the button turns to pause. The file is not
            // yet registered as this app, so the app refuses it, turns the button back to start
            // and shows the failure toast.
            btn.performClick();
            assertEquals("暂停下载", btn.getText().toString());
            Jobs.await("an APK that is not this app refused", () -> "开始下载".equals(btn.getText().toString()));
            assertEquals("下载失败，请重新下载", Jobs.latestToast());
            // Registering this path as this app lets the next attempt pass the check.
            File apk = new File(SystemUtils.getAvailableSDCard(main) + "/ischool/download/2.0.apk");
            signedLikeThisApp(main, apk);
            // Start and then pause: the button reads start again, and 500 ms later no install has
            // been started.
            btn.performClick();
            btn.performClick();
            assertEquals("开始下载", btn.getText().toString());
            Jobs.idle(500);
            assertNull(shadowOf(main).peekNextStartedActivity());
            // Resuming completes the download and starts the install. The file's length must match
            // the length of what Jobs.backend returns for the served APK.
            btn.performClick();
            assertEquals(Uri.fromFile(apk), awaitInstall(main).getData());
            assertEquals("开始安装", btn.getText().toString());
            assertEquals(Jobs.backend("/files/apk/ischool-2.apk").length(), apk.length());
            // Once the download is complete, the button starts the install again.
            btn.performClick();
            awaitInstall(main);
        } finally {
            Jobs.backend("/test/bootdownload?on=0");
        }
    }

    @Test
    public void startGoesOnWhenTheBootCheckAnswerIsNotJson() throws Exception {
        MainActivity main = Jobs.loginToMain(Jobs.TEACHER2, false);
        // bootHandler is private, so reflection feeds it answers that are not valid JSON: empty,
        // the literal null and an HTML error page. An exception from any of them fails the test
        // through invoke, and afterwards the main screen must not be finishing.
        Method boot = MainActivity.class.getDeclaredMethod("bootHandler", String.class);
        boot.setAccessible(true);
        for (String answer : new String[] {"", "null", "<html>502 Bad Gateway</html>"}) {
            boot.invoke(main, answer);
        }
        assertTrue(!main.isFinishing());
    }

    @Test
    public void updateFromAboutGoesOnWhenAVolumeKeyIsPressed() throws Exception {
        MainActivity main = Jobs.loginToMain(Jobs.PARENT, true);
        // Offering own + 1 makes the backend's version newer than the installed build whatever
        // that build's code is; finally restores code 2.
        int own = SystemUtils.getVersionCode(main);
        try {
            AboutActivity about = aboutWithNewerVersion(main, own + 1);
            Dialog dialog = awaitDownloadDialog();
            downloadSignedLikeThisApp(about, dialog);
            // A volume-up press sent to the dialog must not stop the download: the install still
            // starts, with a non-empty file.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertTrue(new File(awaitInstall(about).getData().getPath()).length() > 0);
        } finally {
            Jobs.backend("/test/version?code=2");
        }
    }

    @Test
    public void updateFromAboutOrAlreadyLatest() throws Exception {
        MainActivity main = Jobs.loginToMain(Jobs.PARENT, true);
        int own = SystemUtils.getVersionCode(main);
        try {
            AboutActivity about = aboutWithNewerVersion(main, own + 1);
            Dialog dialog = awaitDownloadDialog();
            Button btn = dialog.findViewById(R.id.btn);
            // No archive info is registered yet, so the first download is refused and nothing is
            // installed.
            btn.performClick();
            Jobs.await("an APK that is not this app refused", () -> "开始下载".equals(btn.getText().toString()));
            assertEquals("下载失败，请重新下载", Jobs.latestToast());
            assertNull(shadowOf(about).peekNextStartedActivity());
            // The second attempt is registered as this app while it runs, so it reaches the
            // install.
            downloadSignedLikeThisApp(about, dialog);
            File apk = new File(awaitInstall(about).getData().getPath());
            assertTrue(apk.length() > 0);
            // Cancel closes the dialog and deletes the downloaded file.
            dialog.findViewById(R.id.cancel).performClick();
            assertTrue(!dialog.isShowing() && !apk.exists());
            // Offering the installed code makes the next check report up to date, both in the
            // label and as a toast.
            Jobs.backend("/test/version?code=" + own);
            about.findViewById(R.id.version_check).performClick();
            Jobs.await("already latest", () -> "已是最新版本".equals(text(about, R.id.version_new)));
            assertEquals("已是最新版本", Jobs.latestToast());
        } finally {
            Jobs.backend("/test/version?code=2");
        }
    }

    private static JsonObject binding(long userid) {
        // Returns null while the backend has no binding or answers with anything that is not a
        // JSON object, so the waits keep polling instead of failing.
        try {
            return JsonParser.parseString(Jobs.backend("/test/pushbind?userid=" + userid)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void pushClientIdIsBoundToTheLoggedInUser() {
        MainActivity main = loginParentOfTwo();
        // The client id the app stored in these preferences; the default none would match no
        // binding, and the waits would then time out.
        String cid = main.getSharedPreferences("getui_standin", Context.MODE_PRIVATE).getString("clientid", "none");
        Jobs.await("parent bound", () -> binding(2002) != null && cid.equals(binding(2002).get("clientid").getAsString()));
        // A parent binds with usertype 1 and the picked child's student id. After a teacher logs
        // in on the same device, the same client id is bound to user 1001 with usertype 0 and no
        // student id.
        assertEquals("1/3002", binding(2002).get("usertype").getAsString() + "/" + binding(2002).get("studentid"));
        Jobs.loginToMain(Jobs.TEACHER, false);
        Jobs.await("teacher bound", () -> binding(1001) != null && cid.equals(binding(1001).get("clientid").getAsString()));
        assertEquals("0/null", binding(1001).get("usertype").getAsString() + "/" + binding(1001).get("studentid"));
    }

    /** The phone's MediaStore as the picker queries it: the pictures the test puts on the SD card. */
    public static class Media extends ContentProvider {
        /**
         * The lists are static because Robolectric creates the provider instance itself. ROWS is
         * what image queries return, INSERTED records inserted values, and SCANNED records the arg
         * of each call. The test clears all three before use.
         */
        static final List<Object[]> ROWS = new ArrayList<>();
        static final List<ContentValues> INSERTED = new ArrayList<>();
        static final List<String> SCANNED = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Thumbnail queries get an empty cursor with the thumbnail columns, so the picker
            // finds no thumbnails.
            if (uri.getPath().contains("thumbnails")) {
                return new MatrixCursor(new String[] {"_id", "image_id", "_data"});
            }
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "_data", "bucket_display_name", "date_modified"});
            // Projection, selection and order are ignored, and rows come back in the order the
            // test added them.
            ROWS.forEach(c::addRow);
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            INSERTED.add(values);
            // The first insert gets id 101, and each later one the next id.
            return ContentUris.withAppendedId(uri, 100 + INSERTED.size());
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) { // "scan_file": the file's content:// uri
            SCANNED.add(arg);
            Bundle out = new Bundle();
            // The answer puts an images URI, with ids from 201, under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM,
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 200 + SCANNED.size()));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // One pixel is taken from the clock, so the pictures are not all the same.
        image.setRGB(1, 1, (int) System.nanoTime());
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** The Intent as the next screen gets it on a device: a copy through a Parcel (Robolectric shares lists). */
    private static Intent delivered(Intent intent) {
        // Writing to a Parcel and reading back from position 0 yields a separate Intent, so lists
        // the next screen changes are not those of the caller's Intent.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    private static PicSelectActivity openPicker(PersonalDataAcitvity pd, Intent[] request) {
        pd.findViewById(R.id.personal_data_head).performClick();
        request[0] = Jobs.awaitStarted(pd, PicSelectActivity.class);
        // A head picture takes a single image, so the picker must be asked for at most 1.
        assertEquals(1, request[0].getIntExtra("maxSize", 0));
        PicSelectActivity pick = Robolectric.buildActivity(PicSelectActivity.class, delivered(request[0])).setup().get();
        GridView grid = pick.findViewById(R.id.gridview);
        // Waits until the grid has laid out one child for each adapter item.
        Jobs.await("pictures", () -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
        return pick;
    }

    private static String uploaded(PersonalDataAcitvity pd, Intent request, Activity pick, String before)
            throws Exception {
        // Delivering the picker's result to the personal data screen starts the upload. The wait
        // polls the backend until headpic differs from before, and the stored file must be longer
        // than 100 characters.
        result(pd, request, pick);
        Jobs.await("head uploaded", () -> !before.equals(info(Jobs.TEACHER2).get("headpic").getAsString()));
        // Gives the success toast time to appear after the upload answers.
        Jobs.idle(200);
        assertEquals("头像修改成功", Jobs.latestToast());
        String head = info(Jobs.TEACHER2).get("headpic").getAsString();
        assertTrue(head, Jobs.backend("/" + head).length() > 100);
        return head;
    }

    @Test
    public void pickHeadPictureFromFoldersOrCamera() throws Exception {
        File sd = Environment.getExternalStorageDirectory();
        File a = jpeg(new File(sd, "DCIM/Camera/a.jpg")), b = jpeg(new File(sd, "DCIM/Camera/b.jpg"));
        File c = jpeg(new File(sd, "Download/c.jpg"));
        Media.ROWS.clear();
        Media.INSERTED.clear();
        Media.SCANNED.clear();
        // Each row is id, path, bucket name and date modified: Camera holds a and b, and Download
        // holds c.
        Media.ROWS.addAll(List.of(new Object[] {1, a.getPath(), "Camera", 3}, new Object[] {2, c.getPath(), "Download", 2},
                new Object[] {3, b.getPath(), "Camera", 1}));
        // Registers Media under the media authority, so the picker's MediaStore queries reach
        // these rows.
        Robolectric.setupContentProvider(Media.class, "media");
        PersonalDataAcitvity pd = fromMe(Jobs.loginToMain(Jobs.TEACHER2, false), R.id.me_head_bg,
                PersonalDataAcitvity.class);
        String before = info(Jobs.TEACHER2).get("headpic").getAsString();
        Intent[] request = new Intent[1];
        PicSelectActivity pick = openPicker(pd, request);
        GridView grid = pick.findViewById(R.id.gridview);
        assertEquals("Camera", text(pick, R.id.pic_select_folder));
        // Camera is shown first, and its three cells are a camera cell at index 0 followed by a
        // and b.
        assertEquals(3, grid.getChildCount());

        pick.findViewById(R.id.pic_select_folder).performClick();
        ListView folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pic_folder_list);
        assertTrue(Jobs.texts(folders.getAdapter().getView(1, null, folders)).contains("Download"));
        folders.performItemClick(null, 1, 1);
        // Download holds only c, so the grid has the camera cell and one picture.
        Jobs.await("Download folder", () -> grid.getChildCount() == 2);
        assertEquals("Download", text(pick, R.id.pic_select_folder));
        grid.getChildAt(1).findViewById(R.id.pic_check).performClick();
        assertEquals("完成(1)", text(pick, R.id.pic_select_ok));
        // With the one allowed picture chosen, the camera cell refuses with a toast.
        grid.getChildAt(0).findViewById(R.id.pic_select_photograph).performClick();
        assertEquals("已经选择了1张图片", Jobs.latestToast());

        pick.findViewById(R.id.pic_select_folder).performClick();
        folders.performItemClick(null, 0, 0);
        Jobs.await("Camera folder", () -> grid.getChildCount() == 3);
        // The choice of c stays across folders, so checking a Camera picture would exceed the
        // limit of 1: the toast shows and the box stays unchecked.
        CheckBox second = grid.getChildAt(2).findViewById(R.id.pic_check);
        second.performClick();
        assertEquals("最多只能上传1张图片", Jobs.latestToast());
        assertTrue(!second.isChecked());
        grid.getChildAt(1).findViewById(R.id.pic_view).performClick();
        Intent pagerRequest = Jobs.awaitStarted(pick, ImagePagerActivity.class);
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, delivered(pagerRequest))
                .setup().get();
        // The pager opens on the Camera folder's two pictures at position 0.
        assertEquals("0/2", text(pager, R.id.current_image) + "/" + text(pager, R.id.total_image));
        pager.findViewById(R.id.pic_check).performClick();
        assertEquals("最多只能上传1张图片", Jobs.latestToast());
        // Done in the pager finishes it, and its result goes to the picker. The picker's own
        // result then holds only c's file URI under photo.
        pager.findViewById(R.id.pic_select_ok).performClick();
        result(pick, pagerRequest, pager);
        Object[] photo = (Object[]) shadowOf(pick).getResultIntent().getSerializableExtra("photo");
        assertEquals("[file://" + c.getPath() + "]", Arrays.toString(photo));
        String first = uploaded(pd, request[0], pick, before);

        // Second round: the picker is reopened and its camera cell is used instead of a folder
        // picture.
        PicSelectActivity again = openPicker(pd, request);
        ((GridView) again.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.pic_select_photograph)
                .performClick();
        Intent camera = shadowOf(again).getNextStartedActivity();
        // The capture target lies under ischool/image/ischool on the SD card, and it is scanned
        // once through the provider's call.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String shot = again.result_photo.getPath();
        assertTrue(shot, shot.startsWith(sd.getPath() + "/ischool/image/ischool/"));
        assertEquals(List.of(shot), Media.SCANNED);
        // The test writes the picture the camera would take, then returns RESULT_OK with no data.
        // The picker inserts that path into the media store, and the upload must change headpic
        // from the first upload's value.
        jpeg(new File(shot));
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(shot, Media.INSERTED.get(0).getAsString("_data"));
        uploaded(pd, request[0], again, first);
    }
}
