/*
 * Starts the login activity through Robolectric's full lifecycle, runs the main looper's queued
 * work, renders the window's decor view into a bitmap saved as PNG, and then checks that the user
 * field, the password field and the login container are all shown.
 */
package com.melvenex.ischool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melvenex.ischool.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start command: the launcher screen as a fresh install shows it, drawn to target/screens/login.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idling the main looper runs work posted during setup before drawing, so the bitmap shows
        // the settled screen rather than a half-built one.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size; createBitmap throws on a zero width or
        // height, so the view must already be laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The ischool.target.dir system property overrides the base folder; mkdirs is needed
        // because FileOutputStream does not create missing directories.
        File dir = new File(System.getProperty("ischool.target.dir", "target"), "screens");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "login.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = Jobs.texts(decor);
        System.out.println("Login screen (" + new File(dir, "login.png") + ") shows: " + texts);
        // The collected texts are the failure message, so a failing run prints what the screen
        // held.
        assertTrue(texts.toString(), activity.findViewById(R.id.et_login_user).isShown()
                && activity.findViewById(R.id.et_login_passwd).isShown()
                && activity.findViewById(R.id.login_parent).isShown());
    }
}
