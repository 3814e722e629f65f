/*
 * Sets up process-wide services when the app starts and holds static state that every screen
 * shares. On creation it registers a lifecycle hook that drops destroyed activities from a shared
 * list, starts the iFlytek speech SDK, configures the image loader's caches and installs the crash
 * handler. The activity list can also be filled by callers of addActivity and emptied by
 * closeAllActivity. The database master and session are built lazily on first request and reused
 * until cleanDao wipes the tables and discards both. The current user role is kept in a static
 * field that starts unset.
 */
package com.melvenex.ischool.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.iflytek.cloud.SpeechUtility;
import com.melvenex.ischool.beans.DaoMaster;
import com.melvenex.ischool.beans.DaoSession;
import com.melvenex.ischool.exception.CrashHandler;
import com.melvenex.ischool.utils.SystemUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zp.lib.utils.ToastUtil;

/**
 * 框架的application
 */
public class ISchoolApplication extends Application {
	/**
	 * Built once by getDaoMaster and then shared; cleanDao sets it back to null so the next
	 * request opens a new one.
	 */
	private static DaoMaster daoMaster;
	private static DaoSession daoSession;
	/**
	 * Kept so cleanDao can reach the open database, which means getDaoMaster must have run before
	 * cleanDao is called.
	 */
	private static DaoMaster.OpenHelper helper;
	public static final int ROLE_TEACHER = 0;
	public static final int ROLE_PARENT = 1;
	/**
	 * -1 stands for no role chosen yet, so isTeacher and isParent both return false until setRole
	 * is called.
	 */
	private static int role = -1;
	public static final String ROLE = "role";
	
	/**
	 * Holds each activity at most once; addActivity adds entries, and the lifecycle callback in
	 * onCreate removes one when it is destroyed.
	 */
	private static List<Activity> activity_records = new ArrayList<Activity>();
	
	public static void addActivity(Activity activity) {
		if (!activity_records.contains(activity)) {
			activity_records.add(activity);
		}
	}
	
	public static List<Activity> getActivityRecords() {
		return activity_records;
	}
	
	public static void cleanActivity() {
		for (int i = 0, size = activity_records.size(); i < size; i++) {
			Activity act = activity_records.get(i);
			if (act == null) {
				activity_records.remove(i);
			}
		}
	}
	
	/**
	 * Calls finish only on activities that are not already finishing, then empties the list right
	 * away rather than waiting for each destroy callback.
	 */
	public static void closeAllActivity() {
		for (int i = 0, size = activity_records.size(); i < size; i++) {
			Activity act = activity_records.get(i);
			if (act == null) {
				continue;
			}
			if (!act.isFinishing()) {
				act.finish();
			}
		}
		activity_records.clear();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A destroyed activity leaves the records.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityDestroyed(Activity activity) {
				activity_records.remove(activity);
			}
			@Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			@Override public void onActivityStarted(Activity activity) {}
			@Override public void onActivityResumed(Activity activity) {}
			@Override public void onActivityPaused(Activity activity) {}
			@Override public void onActivityStopped(Activity activity) {}
			@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});
		// 初始化讯飞的语音
		SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
		// Images are cached in memory by least-recent use up to 2 MB, and on disk under the app
		// cache directory, where files older than 30*24*60*60 = 2,592,000 seconds (30 days) count
		// as expired.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.diskCacheFileCount(200)
				.diskCache(new LimitedAgeDiscCache(new File(SystemUtils.getCacheDir(getApplicationContext())), 30*24*60*60L))
				.build();
		ImageLoader.getInstance().init(configuration);
		// 初始化崩溃日志收集
		CrashHandler.getInstance().init(getApplicationContext());
	}

	public static DaoMaster getDaoMaster(Context context) {
		if (daoMaster == null) {
			String dbDir = SystemUtils.getDBDir(context);
			File f = new File(dbDir);
			// 创建数据库缓存目录
			if (f.exists() && f.isDirectory()) {
				// The file name is appended straight onto dbDir, so the directory string must
				// already end with a path separator.
				helper = new DaoMaster.DevOpenHelper(context, dbDir
						+ "ischool.db", null);
			} else if (f.mkdirs()) {
				LogUtils.e(dbDir + "  创建成功");
				helper = new DaoMaster.DevOpenHelper(context, dbDir
						+ "ischool.db", null);
			} else {
				LogUtils.e(dbDir + "  创建失败");
				// If the directory cannot be created, the database is opened by bare name, which
				// places it in the app's default database location instead.
				helper = new DaoMaster.DevOpenHelper(context, "ischool.db", null);
			}
			if (helper != null) {
				// 获取数据库连接
				SQLiteDatabase db = helper.getWritableDatabase();
				daoMaster = new DaoMaster(db);
			} else {
				ToastUtil.showMessage("创建数据库失败");
			}
		}
		return daoMaster;
	}
	
	public static DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			if (daoMaster == null) {
				daoMaster = getDaoMaster(context);
			}
			// Reuses one session for all callers; it is rebuilt only after cleanDao has cleared
			// both fields.
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}
	
	public static void cleanDao() {
		// Drops every table, skipping any that do not exist, then creates them all again empty, so
		// the schema stays in place while all rows are lost.
		DaoMaster.dropAllTables(helper.getWritableDatabase(), true);
		DaoMaster.createAllTables(helper.getWritableDatabase(), false);
		daoSession = null;
		daoMaster = null;
	}

	public static int getRole() {
		return role;
	}

	public static void setRole(int role) {
		ISchoolApplication.role = role;
	}
	public static boolean isTeacher() {
		return role == ROLE_TEACHER;
	}
	public static boolean isParent() {
		return role == ROLE_PARENT;
	}
}
