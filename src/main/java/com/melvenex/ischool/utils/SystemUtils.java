/*
 * Answers storage and device questions for the app. It finds a mounted external storage root,
 * falling back to StorageManager volume methods reached by reflection. It builds the app's
 * directories by appending Constants paths to that root or to the image library's cache directory.
 * It also writes grade and class numbers as Chinese class names, maps a float to a rank, reads the
 * package version, and joins the telephony device id with the system serial number into one
 * identifier.
 */
package com.melvenex.ischool.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemUtils {

    /**
     * charAt(n) gives the Chinese numeral for n, for n from 0 to 10.
     */
    private static String BIG_NUMBER = "零一二三四五六七八九十";
    /*
	判断sd卡是否存在
	 */
    public static boolean existSDCard() {
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the primary external storage path when it is mounted. Otherwise it returns the first
     * mounted volume from the reflective lookup, or null when none is mounted or the lookup fails.
     */
    public static String getAvailableSDCard(Context context) {
        String path = null ;

        //系统直接提供获取SD卡目录
        if (existSDCard()){
            path = Environment.getExternalStorageDirectory().getAbsolutePath() ;
            return path ;
        }

        //通过反射调用系统隐藏的方法
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths and getVolumeState are looked up by reflection, and any failure to
            // find or call them falls through to return null.
            Method method = sm.getClass().getMethod("getVolumePaths",null);
            String[] paths = (String[]) method.invoke(sm, null);

            Method stateMethod = sm.getClass().getMethod("getVolumeState",String.class);
            // Volumes are checked in the order getVolumePaths returns them, and the first one that
            // is mounted wins.
            for (int i = 0, len = paths.length; i < len; i++) {
                String state = (String) stateMethod.invoke(sm, paths[i]);

                if (state.equals(Environment.MEDIA_MOUNTED)){
                    LogUtils.i(paths[i]+" 帅哥");
                    return paths[i];
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e){

        }
        return null ;
    }

	/*
	获取应用目录 如果没有sd卡 使用应用内部目录
	 */public static String getApplicationDir(Context context){
        // A null or blank root falls back to the library cache directory. Example: root
        // "/storage/emulated/0" gives "/storage/emulated/0/ischool".
        String sddir = getAvailableSDCard(context);
        StringBuilder sb = new StringBuilder();
        if (sddir == null || sddir.trim().equals("")){
            sddir = StorageUtils.getCacheDirectory(context).toString();
        }
        return sb.append(sddir).append(Constants.APP_DIR).toString();
    }

	/*
	获取应用 缓存目录 如果没有sd卡 使用应用内部目录
	 */public static String getCacheDir(Context context){
        // Despite the method's name, the path built here ends in IMAGE_CACHE_DIR, the image cache.
        String sddir = getAvailableSDCard(context);
        StringBuilder sb = new StringBuilder();
        if (sddir == null || sddir.trim().equals("")){
            sddir = StorageUtils.getCacheDirectory(context).toString();
        }
        return sb.append(sddir).append(Constants.IMAGE_CACHE_DIR).toString();
    }

    /*
	获取音频临时目录 如果没有sd卡 使用应用内部目录
	 */
    public static String getAudioCacheTmp(Context context) {
        // Supplies the directory in which AudioManager writes its recordings.
        String sddir = getAvailableSDCard(context);
        StringBuilder sb = new StringBuilder();
        if (sddir == null || sddir.trim().equals("")){
            sddir = StorageUtils.getCacheDirectory(context).toString();
        }
        return sb.append(sddir).append(Constants.AUDIO_CACHE_TMP).toString();
    }

	/*
	获取音频缓存目录 如果没有sd卡 使用应用内部目录
	 */
    public static String getAudioCacheDir(Context context) {
        String sddir = getAvailableSDCard(context);
        StringBuilder sb = new StringBuilder();
        if (sddir == null || sddir.trim().equals("")){
            sddir = StorageUtils.getCacheDirectory(context).toString();
        }
        return sb.append(sddir).append(Constants.AUDIO_CACHE_DIR).toString();
    }

    public static String getDBDir(Context context){
        String sdPath = getAvailableSDCard(context);
        if (sdPath == null || sdPath.trim().equals("")){
            sdPath = StorageUtils.getCacheDirectory(context).toString();
        }
        // Built by plain concatenation, and it ends with "/" because DB_DIR does.
        return sdPath + Constants.DB_DIR;
    }

    /**
     * 数字转换成汉字班级名称
     */
    public static String toComplex(int grade,int number){
        String result = "" ;
        // Grades up to 10 map to one numeral, 11–19 to 十 followed by the ones digit, and larger
        // grades to tens, 十 and ones. Valid grades run from 0 to 109; others index outside
        // BIG_NUMBER. Example: toComplex(12, 3) gives "十二(3)班", and toComplex(23, 1) gives
        // "二十三(1)班".
        if (grade <= 10){
            result = String.valueOf(BIG_NUMBER.charAt(grade));
        }else if (grade > 10 && grade <20){
            result = String.valueOf(BIG_NUMBER.charAt(10)) + String.valueOf(BIG_NUMBER.charAt(grade-10));
        }else {
            result = String.valueOf(BIG_NUMBER.charAt(grade/10)) +
                    String.valueOf(BIG_NUMBER.charAt(10)) +
                    String.valueOf(BIG_NUMBER.charAt(grade%10));
        }

        result += "("+number+")班";
        return result;
    }



    /**
     * Returns the largest n with n²+4n ≤ degree. Example: for degree 12, n = 2 gives 12 ≤ 12 and n
     * = 3 gives 21 > 12, so the result is 2. A negative degree skips the loop and returns -1.
     */
    public static int toRank(float degree){
        int n = 0 ;
        while ( n*n+4*n <= degree){
            n++;
        }
        return n-1;
    }



    /**
     * Returns -1 when the package's own info cannot be found; getVersionName returns "" in that
     * case.
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo!=null ? packInfo.versionCode : -1;
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo!=null ? packInfo.versionName : "";
    }

    public static String getDeviceID(Context context){
        // getDeviceId needs the phone-state permission and may return null, which getUniqueID
        // handles.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * 取出设备序列号
     */
    public static String getSerialNo(){
        // Calls the static SystemProperties.get by reflection with "unknown" as the default; any
        // failure leaves the result null.
        String serialNo = null;
        try{
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get",String.class, String.class);
            serialNo = (String)get.invoke(c,"ro.serialno", "unknown" );
        }
        catch(Exception ignored){}

        return serialNo ;
    }


    /**
     * 取出设备model
     */
    public static String getModel(){
        return Build.MODEL;
    }

    /**
     * 唯一标识符
     */
    public static String getUniqueID(Context context) {
        // Joins the trimmed parts, treating null as "". Example: "123" and "ABC" give "123ABC",
        // and two nulls give "".
        String deviceID = getDeviceID(context);
        String serialNO = getSerialNo();
        String result = (deviceID == null ? "" : deviceID.trim()) + (serialNO == null ? "" : serialNO.trim());
        LogUtils.e("deviceID----" + deviceID);
        LogUtils.e("serialNO----" + serialNO);
        return result;
    }

}
