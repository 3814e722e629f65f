/*
 * Catches exceptions that no other code handled, writes each one with its thread name to a
 * time-stamped file under the app's private files/crash folder, and then passes the same exception
 * on to the handler that was installed before. There is one shared instance; init must run before
 * a crash can be handled, because it stores the context and registers the handler as the JVM-wide
 * default.
 */
package com.melvenex.ischool.exception;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to files/crash/crash-<time>.log, then hands it on to the
 * previous default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    /**
     * The handler that was in place before init; it still runs after the log is written, so the
     * usual crash handling continues.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is kept where one exists, so the singleton does not hold on to
        // an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Guards against a second init storing this handler as its own predecessor, which would
        // make uncaughtException call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(context.getFilesDir(), "crash");
            // The log is written only if the folder already exists or can be created; otherwise
            // the crash is still passed on below.
            if (dir.isDirectory() || dir.mkdirs()) {
                // Second-level names, for example crash-20240105-143210.log, so two crashes in the
                // same second write to the same file name.
                String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
                PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
                pw.println("thread: " + thread.getName());
                ex.printStackTrace(pw);
                pw.close();
            }
        } catch (IOException | RuntimeException e) {
            // Any failure while writing is only logged, so the previous handler below always runs.
            Log.e("CrashHandler", "cannot write crash log", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
