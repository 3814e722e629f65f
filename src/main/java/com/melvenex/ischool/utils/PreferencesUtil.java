/*
 * Wraps one private SharedPreferences file in a process-wide singleton with typed getters and
 * setters. All setters write into one shared Editor and are saved only when commit() is called, so
 * several sets followed by one commit() are stored together. Reads made before that commit still
 * return the old values. Missing keys yield fixed defaults: "", false, 0 for floats and longs, -1
 * for ints, and an empty set.
 */
package com.melvenex.ischool.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PreferencesUtil {
    private final static String BASE_PREFERENCES_NAME = "current_student";
    public final static String STUDENT_ID = "stuid";
    public final static String STUDENT_NAME = "stuname";
    /**
     * The instance is built from the first context passed in; the contexts given to later calls
     * are ignored.
     */
    private static PreferencesUtil preferencesUtil;
    public SharedPreferences preference;
    public SharedPreferences.Editor editor;

    private PreferencesUtil(Context context) {
        preference = context.getSharedPreferences(BASE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // One Editor is created once and reused; after each commit() it starts empty for the next
        // batch.
        editor = preference.edit();
    }

    public static PreferencesUtil getInstance(Context context){
        if ( preferencesUtil == null ){
            preferencesUtil = new PreferencesUtil(context);
        }
        return preferencesUtil;
    }

    public String getStringByKey(String key) {
        return preference.getString(key, "");
    }

    public void setStringByKey(String key, String value) {
        editor.putString(key, value);

    }

    public boolean getBooleanByKey(String key) {
        return preference.getBoolean(key, false);
    }

    public void setBooleanByKey(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public float getFloatByKey(String key) {
        return preference.getFloat(key, 0);
    }

    public void setFloatByKey(String key, float value) {
        editor.putFloat(key, value);
    }

    public int getIntByKey(String key) {
        // Unlike the float and long getters, a missing int key returns -1.
        return preference.getInt(key, -1);
    }

    public void setIntByKey(String key, int value) {
        editor.putInt(key, value);
    }

    public long getLongByKey(String key) {
        return preference.getLong(key, 0);
    }

    public void setLongByKey(String key, long value) {
        editor.putLong(key, value);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Set<String> getStringSetByKey(String key) {
        return preference.getStringSet(key, new HashSet<String>());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setStringSetByKey(String key, Set<String> value) {
        editor.putStringSet(key, value);
    }

    public Map<String, ?> getAll() {
        return preference.getAll();
    }


    /**
     * Writes the pending edits synchronously and returns whether they were stored.
     */
    public boolean commit() {
        return editor.commit();
    }
}
