package com.melvenex.ischool;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.melvenex.ischool.activity.LoginActivity;
import com.melvenex.ischool.activity.MainActivity;
import com.melvenex.ischool.utils.Auth;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the job tests share: running the main looper while the servers answer, and logging in as a user does. */
public final class Jobs {
    public static final String TEACHER = "13800000001";
    public static final String TEACHER2 = "13800000002";
    public static final String PARENT = "13900000001";
    public static final String PARENT_OF_TWO = "13900000002";
    public static final String PASSWORD = "123456";

    private Jobs() {
    }

    /** Runs the main looper (Volley and the other callbacks deliver there) until the condition holds. */
    public static void await(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Intent awaitStarted(Activity from, Class<?> screen) {
        final Intent[] started = new Intent[1];
        await(screen.getSimpleName() + " started", () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(screen.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    public static String latestToast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Types phone and password on the login screen, picks the role and taps log in. */
    public static LoginActivity typeLogin(String phone, String password, boolean parent) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_user)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_passwd)).setText(password);
        login.findViewById(parent ? R.id.login_parent : R.id.login_teacher).performClick();
        login.findViewById(R.id.ib_login).performClick();
        return login;
    }

    /** Logs in from the launcher screen and opens the main screen it starts. */
    public static MainActivity loginToMain(String phone, boolean parent) {
        LoginActivity login = typeLogin(phone, PASSWORD, parent);
        Intent main = awaitStarted(login, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle(300);
        return activity;
    }

    /** Every visible text under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The query the app sends to the backend: the request JSON and its auth, as utils/Auth signs it. */
    public static String signed(String request) throws Exception {
        return "request=" + URLEncoder.encode(request, "UTF-8") + "&auth=" + Auth.encodeToKey(request);
    }

    /** Reads a page of the backend replacement (its API or test hooks), outside the app. */
    public static String backend(String path) throws Exception {
        return read((HttpURLConnection) new URL("http://api.school.example" + path).openConnection());
    }

    public static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Volley's network threads still running in this test JVM. */
    public static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    /** Sends the app's next HTTP(S) requests to a closed proxy port, so they fail as without a network. */
    public static void offline(boolean off) {
        ProxySelector.setDefault(off ? ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)) : DIRECT);
    }

    public static <T> T notNull(String what, T value) {
        assertNotNull(what, value);
        return value;
    }
}
