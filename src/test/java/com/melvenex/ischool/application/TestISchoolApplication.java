package com.melvenex.ischool.application;

import android.os.Environment;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric runs this in place of ISchoolApplication for every test: a fresh process (the app's static
 * database handles, role and singletons start empty, as after a restart) on a device whose SD card is
 * mounted, where the app keeps its database, pictures and downloads.
 */
public class TestISchoolApplication extends ISchoolApplication {
    private static final String[][] PROCESS_STATE = {
        {"com.melvenex.ischool.application.ISchoolApplication", "daoMaster", "daoSession", "helper"},
        {"com.melvenex.ischool.db.UserDB", "instance"},
        {"com.melvenex.ischool.db.UserDetailDB", "instance"},
        {"com.melvenex.ischool.db.HeadPicDB", "instance"},
        {"com.melvenex.ischool.db.MessageDB", "instance"},
        {"com.melvenex.ischool.http.RequestUtils", "instance", "queue"},
    };

    @Override
    public void onCreate() {
        try {
            for (String[] names : PROCESS_STATE) {
                Class<?> owner = Class.forName(names[0]);
                for (int i = 1; i < names.length; i++) {
                    Field field = owner.getDeclaredField(names[i]);
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        setRole(-1);
        getActivityRecords().clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
