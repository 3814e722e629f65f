/*
 * Runs the class chat screen against a chat server, with plain Smack clients standing in for the
 * other teachers and parents in each class room. Each client joins after the room's backlog and
 * records every JSON body it receives. The tests then type, pick pictures, press the voice button
 * or pull the list from the app's side. They check what the other side receives, what the chat
 * shows as bubbles and what is stored in the local message table. The chat screen and the extra
 * connections are closed after each test.
 */
package com.melvenex.ischool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.melvenex.ischool.activity.ClassTalkActivity;
import com.melvenex.ischool.activity.LoginActivity;
import com.melvenex.ischool.activity.MainActivity;
import com.melvenex.ischool.activity.PicSelectActivity;
import com.melvenex.ischool.application.ISchoolApplication;
import com.melvenex.ischool.beans.TalkMessage;
import com.melvenex.ischool.beans.TalkMessageDao;
import com.melvenex.ischool.db.HeadPicDB;
import com.melvenex.ischool.view.ShowLoading;
import com.melvenex.ischool.xmpp.XmppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The class chat of teachers and parents (ClassTalkActivity + XmppUtils) against the chat server from stubs/xmpp. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassChatTest {
    /**
     * Connections opened by other(); every one is disconnected after the test.
     */
    private final List<XMPPConnection> others = new ArrayList<>();
    /**
     * Controller of the chat screen most recently opened by openChat. It is paused and stopped
     * after the test, or by hand before a second chat opens.
     */
    private ActivityController<ClassTalkActivity> chat;

    /** A plain chat client (the other party) in a class room; every message body it gets lands in got. */
    private MultiUserChat other(String account, String room, String nick, List<JSONObject> got) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("xmpp-host.example", 5222);
        config.setSASLAuthenticationEnabled(false);
        config.setReconnectionAllowed(false);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        others.add(c);
        c.login(account, "XMPP_PASSWORD", "test");
        MultiUserChat mu = new MultiUserChat(c, room + "@conference.xmpp-host.example");
        DiscussionHistory none = new DiscussionHistory();
        none.setMaxChars(0);
        // The listener runs on Smack's own thread, so callers pass synchronised lists. Bodies that
        // are not JSON are dropped.
        mu.addMessageListener(p -> {
            try {
                got.add(new JSONObject(((Message) p).getBody()));
            } catch (Exception notJson) {
                // a message without a JSON body
            }
        });
        mu.join(nick, null, none, SmackConfiguration.getPacketReplyTimeout());
        Jobs.await(account + " has read the backlog", () -> find(got, "readover", "true") != null);
        got.clear();
        return mu;
    }

    /**
     * Pausing and stopping the chat screen and disconnecting the extra clients keeps one test's
     * room members from receiving the next test's messages.
     */
    @After
    public void closeChats() {
        if (chat != null) {
            chat.pause().stop();
        }
        others.forEach(XMPPConnection::disconnect);
    }

    /**
     * Iterating a synchronised list needs its lock held while the listener thread appends.
     * optString gives "" for a missing key, so a message without the key never matches.
     */
    private static JSONObject find(List<JSONObject> got, String key, String value) {
        synchronized (got) {
            for (JSONObject m : got) {
                if (value.equals(m.optString(key))) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * A 64×48 solid red bitmap saved at quality 90, giving a small but valid JPEG.
     */
    private static byte[] jpeg() {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Reads the whole response body into memory until the stream reports no more bytes.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Opens the chat from the given tab's entry and waits until the room is joined and its backlog read. */
    private ClassTalkActivity openChat(MainActivity main, int tab, int entry) {
        FragmentTabHost host = main.findViewById(R.id.tabhost);
        host.getTabWidget().getChildTabViewAt(tab).performClick();
        Jobs.idle(100);
        main.findViewById(entry).performClick();
        Intent intent = Jobs.awaitStarted(main, ClassTalkActivity.class);
        chat = Robolectric.buildActivity(ClassTalkActivity.class, intent).setup();
        awaitJoined(chat.get());
        return chat.get();
    }

    /**
     * The loading indicator going away is taken as the room being joined and its backlog read.
     */
    private static void awaitJoined(ClassTalkActivity chat) {
        Jobs.await("the class room joined and its backlog read", () -> !ShowLoading.isShowing());
    }

    /**
     * Rows of the message list in display order, top first.
     */
    private static List<View> bubbles(ClassTalkActivity chat) {
        ViewGroup content = chat.findViewById(R.id.talk_content);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            out.add(content.getChildAt(i));
        }
        return out;
    }

    /**
     * A text bubble matches on its text; a picture bubble matches on its picture view's tag, which
     * holds the path or URL.
     */
    private static boolean shows(View bubble, String text) {
        return text.equals(((TextView) bubble.findViewById(R.id.talk_content_text)).getText().toString())
                || text.equals(bubble.findViewById(R.id.talk_content_pic).getTag());
    }

    private static long count(ClassTalkActivity chat, String text) {
        return bubbles(chat).stream().filter(v -> shows(v, text)).count();
    }

    private static View bubbleWith(ClassTalkActivity chat, String text) {
        return bubbles(chat).stream().filter(v -> shows(v, text)).findFirst().orElse(null);
    }

    private static void type(ClassTalkActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.talk_edit)).setText(text);
        chat.findViewById(R.id.talk_send_txt).performClick();
    }

    /**
     * Local message rows whose content equals the given text or URL exactly.
     */
    private static List<TalkMessage> stored(String content) {
        return ISchoolApplication.getDaoSession(RuntimeEnvironment.getApplication()).getTalkMessageDao()
                .queryBuilder().where(TalkMessageDao.Properties.Content.eq(content)).list();
    }

    /**
     * The teacher's text reaches the class 101 parent with the teacher's user id and class id, and
     * is stored once. A picture then goes out as an uploaded URL with suffix jpg. Switching to the
     * second class clears the list, and messages stay in their own room in both directions.
     */
    @Test
    public void teacherSendsTextAndPictureToTheClassesParents() throws Exception {
        List<JSONObject> p101 = Collections.synchronizedList(new ArrayList<>());
        List<JSONObject> p102 = Collections.synchronizedList(new ArrayList<>());
        other("2001_3001_p", "101", "张伟(p101)", p101);
        other("2002_3003_p", "102", "陈静(p102)", p102);
        ClassTalkActivity chat = openChat(Jobs.loginToMain(Jobs.TEACHER, false), 1, R.id.stu_talk);

        String text = "chat-text-" + System.nanoTime();
        type(chat, text);
        View mine = Jobs.notNull("own bubble", bubbleWith(chat, text));
        // The progress view of the sender's bubble turns INVISIBLE when the server echoes the
        // message. A count of one shows the echo is matched to that bubble and not added as a new
        // one.
        Jobs.await("the server echoes the text", () -> mine.findViewById(R.id.talk_my_progress).getVisibility() == View.INVISIBLE);
        assertEquals("the echo adds no second bubble", 1, count(chat, text));
        Jobs.await("the parent of class 101 gets the text", () -> find(p101, "content", text) != null);
        JSONObject got = find(p101, "content", text);
        assertEquals(1001, got.getLong("userid"));
        assertEquals(101, got.getLong("classid"));
        // The date is a four-digit year, two-digit month, day and time fields, then three-digit
        // milliseconds after a space.
        assertTrue(got.getString("date"), got.getString("date").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\d{3}"));
        assertEquals("the text is stored on the teacher's side", 1, stored(text).size());

        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/chat" + System.nanoTime() + ".jpg");
        photo.getParentFile().mkdirs();
        byte[] sent = jpeg();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(sent);
        }
        GridView panel = chat.findViewById(R.id.talk_more_panel);
        chat.findViewById(R.id.talk_more).performClick();
        // Item 0 of the more panel opens the photo picker. Its result comes back with request code
        // 3 and the "photo" extra as an Object[] of paths.
        panel.performItemClick(null, 0, 0);
        Intent picker = Jobs.awaitStarted(chat, PicSelectActivity.class);
        Intent picked = new Intent().putExtra("photo", new ArrayList<>(Collections.singletonList("file://" + photo)).toArray());
        shadowOf(chat).receiveResult(picker, 3, picked);
        Jobs.await("the parent of class 101 gets the picture", () -> find(p101, "type", "picture") != null);
        JSONObject pic = find(p101, "type", "picture");
        assertEquals("jpg", pic.getString("suffix"));
        assertTrue(pic.getString("content"), pic.getString("content").startsWith("http://oss.school-app.example/files/chat/"));
        byte[] served = fetch(pic.getString("content"));
        // FF D8 is the JPEG start-of-image marker, so the served file is the picture and not an
        // error page.
        assertTrue("a JPEG is served", served.length > 100 && (served[0] & 0xff) == 0xff && (served[1] & 0xff) == 0xd8);
        View mypic = Jobs.notNull("own picture bubble", bubbleWith(chat, "file://" + photo));
        Jobs.await("the server echoes the picture", () -> mypic.findViewById(R.id.talk_my_progress).getVisibility() == View.INVISIBLE);
        assertEquals(1, stored(pic.getString("content")).size());

        chat.findViewById(R.id.title_center).performClick();
        // Clicking the title opens the class list in a popup window. Item 1 is the second class,
        // whose name then becomes the title.
        ListView classes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.dialog_lv);
        String second = classes.getAdapter().getItem(1).toString();
        classes.performItemClick(null, 1, 1);
        awaitJoined(chat);
        Jobs.await("class switched", () -> second.equals(((TextView) chat.findViewById(R.id.title_center)).getText().toString()));
        assertTrue("class 101's messages leave the list", bubbleWith(chat, text) == null);
        String text2 = "chat-102-" + System.nanoTime();
        type(chat, text2);
        Jobs.await("the parent of class 102 gets the text", () -> find(p102, "content", text2) != null);
        assertEquals(102, find(p102, "content", text2).getLong("classid"));
        // The pause gives stray messages time to arrive before the test asserts that none crossed
        // between rooms.
        Jobs.idle(500);
        assertTrue("no class-101 message reaches class 102", find(p102, "content", text) == null && find(p102, "type", "picture") == null);
        assertTrue("no class-102 message reaches class 101", find(p101, "content", text2) == null);
    }

    /** Picks the given picture paths in the photo picker, as the chat's 更多 → photo entry opens it. */
    private static void pick(ClassTalkActivity chat, String... paths) {
        chat.findViewById(R.id.talk_more).performClick();
        ((GridView) chat.findViewById(R.id.talk_more_panel)).performItemClick(null, 0, 0);
        Intent picker = Jobs.awaitStarted(chat, PicSelectActivity.class);
        // The cast keeps the extra an Object array, as in the first test, rather than a String[].
        shadowOf(chat).receiveResult(picker, 3, new Intent().putExtra("photo", (Object[]) paths));
    }

    /** Runs the job with every uncaught exception of a background thread (a crash of the app) collected. */
    private static List<Throwable> crashes(ThrowingRunnable job) throws Exception {
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            job.run();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return crashes;
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * The picked path points at a file that was never written. The bubble still appears, and
     * during the following idle no background thread may throw.
     */
    @Test
    public void aPictureThatCannotBeReadDoesNotCrashTheChat() throws Exception {
        ClassTalkActivity chat = openChat(Jobs.loginToMain(Jobs.TEACHER, false), 1, R.id.stu_talk);
        File missing = new File(Environment.getExternalStorageDirectory(), "DCIM/gone" + System.nanoTime() + ".jpg");
        List<Throwable> crashes = crashes(() -> {
            pick(chat, "file://" + missing);
            Jobs.await("own picture bubble", () -> bubbleWith(chat, "file://" + missing) != null);
            Jobs.idle(1500);
        });
        assertTrue("no crash: " + crashes, crashes.isEmpty());
    }

    /**
     * One million random black or white pixels defeat JPEG compression, and the fixed seed 24
     * makes the image the same every run. The size check makes sure the picture is still over
     * 102400 bytes even at quality 0. The picture is then saved at quality 90, and the parent must
     * still receive it.
     */
    @Test
    public void aLargeDetailedPictureIsStillSent() throws Exception {
        List<JSONObject> p101 = Collections.synchronizedList(new ArrayList<>());
        other("2001_3001_p", "101", "张伟(p101)", p101);
        ClassTalkActivity chat = openChat(Jobs.loginToMain(Jobs.TEACHER, false), 1, R.id.stu_talk);
        int side = 1000;
        int[] noise = new int[side * side];
        Random random = new Random(24);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = random.nextBoolean() ? Color.WHITE : Color.BLACK;
        }
        Bitmap detailed = Bitmap.createBitmap(noise, side, side, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream q0 = new ByteArrayOutputStream();
        detailed.compress(Bitmap.CompressFormat.JPEG, 0, q0);
        assertTrue("still above 100 KB at quality 0: " + q0.size(), q0.size() > 100 * 1024);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/detail" + System.nanoTime() + ".jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            detailed.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pick(chat, "file://" + photo);
        Jobs.await("the parent of class 101 gets the picture", () -> find(p101, "type", "picture") != null);
    }

    /**
     * The finger presses the voice button, slides up to y = −80 and back, and releases about 2.3 s
     * after pressing (300 + 500 + 1500 ms). The clip must not be refused as too short and must
     * appear as a bubble tagged with an .amr path.
     */
    @Test
    public void voiceKeptWhenTheFingerSlidesOutAndBack() {
        ClassTalkActivity chat = openChat(Jobs.loginToMain(Jobs.TEACHER, false), 1, R.id.stu_talk);
        chat.findViewById(R.id.talk_input_switch).performClick();
        View voice = chat.findViewById(R.id.talk_voice);
        long down = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Jobs.idle(300);
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 10, -80, 0));
        Jobs.idle(500);
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 10, 10, 0));
        Jobs.idle(1500);
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 10, 10, 0));
        Jobs.idle(300);
        assertFalse("a 2 s clip is not too short", "时间太短了".equals(Jobs.latestToast()));
        assertTrue("the clip is sent", bubbles(chat).stream().anyMatch(v -> String.valueOf(
                v.findViewById(R.id.talk_content_pic).getTag()).endsWith(".amr")));
    }

    /**
     * Drives XmppUtils directly, with a main-thread handler collecting the room name of each
     * message 101. Draining the main looper right after the second login() leaves room 102
     * unreported, so the join cannot have finished on the calling thread. It is reported later,
     * and close() runs even if a wait fails.
     */
    @Test
    public void switchingRoomsWhileLoggedInLeavesTheCallerFree() {
        List<Object> joined = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 101) {
                    joined.add(msg.obj);
                }
            }
        };
        XmppUtils xmpp = new XmppUtils("1002_t", "XMPP_PASSWORD", "李明(数学)", handler, RuntimeEnvironment.getApplication());
        try {
            xmpp.login("101", 0);
            Jobs.await("room 101 joined", () -> joined.contains("101"));
            xmpp.login("102", 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse("the join does not run on the calling thread", joined.contains("102"));
            Jobs.await("room 102 joined", () -> joined.contains("102") && xmpp.isJoin());
        } finally {
            xmpp.close();
        }
    }

    /**
     * A teacher client posts a text and a picture as raw JSON before the parent opens the chat.
     * The relayed picture's content is a URL, which the parent's chat shows and stores once. A
     * later live message is added without repeating the earlier text.
     */
    @Test
    public void parentGetsEarlierAndNewTeacherMessages() throws Exception {
        List<JSONObject> echoes = Collections.synchronizedList(new ArrayList<>());
        MultiUserChat teacher = other("1001_t", "101", "王芳(语文)", echoes);
        long now = System.currentTimeMillis();
        String text = "chat-earlier-" + System.nanoTime();
        String body = "{\"type\":\"text\",\"suffix\":\"text\",\"processed\":false,\"userid\":1001,\"username\":\"王芳(语文)\","
                + "\"classid\":\"101\",\"role\":0,\"time\":";
        teacher.sendMessage(body + now + ",\"content\":\"" + text + "\"}");
        // The first replace turns both "text" values into "picture", and the second sets the
        // suffix to "jpg". The time is one millisecond later than the text's, so the picture comes
        // after it.
        teacher.sendMessage(body.replace("\"text\"", "\"picture\"").replace("\"suffix\":\"picture\"", "\"suffix\":\"jpg\"")
                + (now + 1) + ",\"content\":\"" + Base64.encodeToString(jpeg(), Base64.NO_WRAP) + "\"}");
        Jobs.await("the teacher's messages relayed", () -> find(echoes, "content", text) != null && find(echoes, "type", "picture") != null);
        String url = find(echoes, "type", "picture").getString("content");

        ClassTalkActivity chat = openChat(Jobs.loginToMain(Jobs.PARENT, true), 1, R.id.growth_talk);
        Jobs.await("earlier text shown", () -> bubbleWith(chat, text) != null);
        List<TalkMessage> rows = stored(text);
        assertEquals(1, rows.size());
        assertEquals(101L, (long) rows.get(0).getClassid());
        assertEquals(1001L, (long) rows.get(0).getUserid());
        assertEquals(1, stored(url).size());
        assertTrue("earlier picture shown", bubbleWith(chat, url) != null);
        assertTrue(Jobs.texts(bubbleWith(chat, text)).contains("王芳(语文)"));
        // The sending teacher's head picture is fetched for user 1001 and kept locally.
        Jobs.await("the teacher's head picture fetched", () -> HeadPicDB.getInstance(chat).getHeadPic(1001L) != null);

        String live = "chat-live-" + System.nanoTime();
        teacher.sendMessage(body + System.currentTimeMillis() + ",\"content\":\"" + live + "\"}");
        Jobs.await("a new text shown", () -> bubbleWith(chat, live) != null);
        assertEquals(1, stored(live).size());
        assertEquals("nothing shown twice", 1, count(chat, text));
    }

    /** Scrolls the chat to its top and pulls it down, as a user loads earlier messages. */
    private static void pullDown(ClassTalkActivity chat) {
        PullToRefreshScrollView scroll = chat.findViewById(R.id.talk_scroll);
        scroll.getRefreshableView().scrollTo(0, 0);
        long down = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 80}, {MotionEvent.ACTION_MOVE, 140},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(down, down, step[0], 100, step[1], 0));
        }
    }

    /**
     * A parent client sends 41 numbered messages, 3 ms apart, so that their times differ. The
     * first page shows 22 to 41. One pull adds 2 to 21, with 21 directly above 22, and 1 stays
     * hidden.
     */
    @Test
    public void pullingShowsTheTwentyMessagesJustBeforeTheOldestShown() throws Exception {
        List<JSONObject> echoes = Collections.synchronizedList(new ArrayList<>());
        MultiUserChat parent = other("2001_3001_p", "101", "张伟(张小明)", echoes);
        String tag = "chat-page-" + System.nanoTime() + "-";
        for (int i = 1; i <= 41; i++) {
            parent.sendMessage("{\"type\":\"text\",\"suffix\":\"text\",\"processed\":false,\"userid\":2001,\"username\":\"张伟(张小明)\","
                    + "\"classid\":\"101\",\"role\":1,\"studentid\":3001,\"time\":" + System.currentTimeMillis() + ",\"content\":\"" + tag + i + "\"}");
            Thread.sleep(3);
        }
        Jobs.await("all relayed", () -> find(echoes, "content", tag + 41) != null);
        ClassTalkActivity chat = openChat(Jobs.loginToMain(Jobs.TEACHER, false), 1, R.id.stu_talk);
        Jobs.await("the newest twenty shown", () -> bubbleWith(chat, tag + 41) != null);
        assertTrue(bubbleWith(chat, tag + 22) != null && bubbleWith(chat, tag + 21) == null);
        pullDown(chat);
        Jobs.await("an older page shown", () -> bubbleWith(chat, tag + 2) != null || bubbleWith(chat, tag + 1) != null);
        List<View> shown = bubbles(chat);
        assertEquals("the message just before the oldest shown comes next above it",
                shown.indexOf(bubbleWith(chat, tag + 22)) - 1, shown.indexOf(bubbleWith(chat, tag + 21)));
        assertTrue(bubbleWith(chat, tag + 2) != null && bubbleWith(chat, tag + 1) == null);
    }

    /**
     * Twenty-one teacher messages: the first page shows 2 to 21, and a pull brings in message 1.
     */
    @Test
    public void parentPullsTheTeachersEarlierMessages() throws Exception {
        MultiUserChat teacher = other("1001_t", "101", "王芳(语文)", Collections.synchronizedList(new ArrayList<>()));
        String tag = "chat-parent-page-" + System.nanoTime() + "-";
        for (int i = 1; i <= 21; i++) {
            teacher.sendMessage("{\"type\":\"text\",\"suffix\":\"text\",\"processed\":false,\"userid\":1001,\"username\":\"王芳(语文)\","
                    + "\"classid\":\"101\",\"role\":0,\"time\":" + System.currentTimeMillis() + ",\"content\":\"" + tag + i + "\"}");
            Thread.sleep(3);
        }
        ClassTalkActivity chat = openChat(Jobs.loginToMain(Jobs.PARENT, true), 1, R.id.growth_talk);
        Jobs.await("the newest twenty shown", () -> bubbleWith(chat, tag + 21) != null);
        assertTrue(bubbleWith(chat, tag + 2) != null && bubbleWith(chat, tag + 1) == null);
        pullDown(chat);
        Jobs.await("the teacher's earlier message shown", () -> bubbleWith(chat, tag + 1) != null);
    }

    /**
     * A class 101 message appears for the first child's chat. After that chat is stopped, choosing
     * the second child opens 三(2)班, where the message does not appear.
     */
    @Test
    public void parentOfTwoSeesOnlyTheClassOfTheChildPicked() throws Exception {
        MultiUserChat teacher = other("1001_t", "101", "王芳(语文)", Collections.synchronizedList(new ArrayList<>()));
        String text = "chat-101-only-" + System.nanoTime();
        teacher.sendMessage("{\"type\":\"text\",\"suffix\":\"text\",\"processed\":false,\"userid\":1001,\"username\":\"王芳(语文)\","
                + "\"classid\":\"101\",\"role\":0,\"time\":" + System.currentTimeMillis() + ",\"content\":\"" + text + "\"}");
        ClassTalkActivity first = openChat(parentOfTwo(0), 1, R.id.growth_talk);
        Jobs.await("陈雨's class chat shows it", () -> bubbleWith(first, text) != null);
        // `chat` still holds the first child's chat here. It is stopped before openChat replaces
        // it with the second.
        chat.pause().stop();
        ClassTalkActivity second = openChat(parentOfTwo(1), 1, R.id.growth_talk);
        assertEquals("三(2)班", ((TextView) second.findViewById(R.id.title_center)).getText().toString());
        assertTrue("class 101's message stays out of 陈曦's class chat", bubbleWith(second, text) == null);
    }

    /** Logs in as the parent of two and picks the child at the index in the picker. */
    private static MainActivity parentOfTwo(int child) {
        LoginActivity login = Jobs.typeLogin(Jobs.PARENT_OF_TWO, Jobs.PASSWORD, true);
        Jobs.await("student picker", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(child);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Jobs.awaitStarted(login, MainActivity.class)).setup().get();
        Jobs.idle(300);
        return main;
    }

    /**
     * A new parent is registered straight through the API calls, with no chat account. Opening the
     * chat must end the wait with the 聊天室连接失败 toast.
     */
    @Test
    public void chatLoginRefusedEndsTheWaitWithAMessage() throws Exception {
        String phone = String.format("135%08d", (System.nanoTime() / 1000) % 100_000_000L); // a parent of 刘洋 registers
        TeacherJobsTest.api("user/register", "telephone", phone, "studentid", "20230103");
        TeacherJobsTest.api("user/send_smscode", "telephone", phone);
        TeacherJobsTest.api("user/verification", "telephone", phone, "verification_code", Jobs.backend("/test/smscode?phone=" + phone).trim());
        TeacherJobsTest.api("user/register_ok", "telephone", phone, "password", "e14fcd72fc01736928c70c08a0328de5");
        openChat(Jobs.loginToMain(phone, true), 1, R.id.growth_talk); // no chat account yet: the server refuses the login
        assertEquals("聊天室连接失败", Jobs.latestToast());
    }

    /**
     * With the input empty, the send button is hidden. The parent's message reaches the teacher
     * with student id 3001 and role 1. Reopening the chat shows it once, as the parent's own
     * bubble.
     */
    @Test
    public void parentsOwnMessagesStayOnTheirSide() throws Exception {
        List<JSONObject> t101 = Collections.synchronizedList(new ArrayList<>());
        other("1001_t", "101", "王芳(语文)", t101);
        MainActivity main = Jobs.loginToMain(Jobs.PARENT, true);
        ClassTalkActivity first = openChat(main, 1, R.id.growth_talk);
        assertEquals("nothing typed: no send button", View.GONE, first.findViewById(R.id.talk_send_txt).getVisibility());
        String text = "chat-parent-" + System.nanoTime();
        type(first, text);
        View mine = Jobs.notNull("own bubble", bubbleWith(first, text));
        Jobs.await("the server echoes the text", () -> mine.findViewById(R.id.talk_my_progress).getVisibility() == View.INVISIBLE);
        Jobs.await("the teacher gets the text", () -> find(t101, "content", text) != null);
        assertEquals(3001, find(t101, "content", text).getLong("studentid"));
        assertEquals(1, find(t101, "content", text).getInt("role"));
        chat.pause().stop();

        ClassTalkActivity again = openChat(main, 1, R.id.growth_talk);
        View shown = Jobs.notNull("own text shown again", bubbleWith(again, text));
        assertTrue("shown as the parent's own", shown.findViewById(R.id.talk_my_progress) != null);
        assertEquals(1, count(again, text));
    }
}
