// Replacement for xUtils 2's LogUtils (not served by any registry): android.util.Log with the caller's class as tag.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private static String tag() {
        String n = new Throwable().getStackTrace()[2].getClassName();
        return n.substring(n.lastIndexOf('.') + 1);
    }

    public static void d(String msg) {
        Log.d(tag(), msg);
    }

    public static void e(String msg) {
        Log.e(tag(), msg);
    }

    public static void i(String msg) {
        Log.i(tag(), msg);
    }
}
