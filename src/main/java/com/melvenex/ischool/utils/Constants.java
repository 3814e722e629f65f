/*
 * Gathers app-wide constants: server roots, a versioned API prefix with endpoint URLs built from
 * it, directory paths relative to a shared app folder, the database name, salts, an image cache
 * age and the success status code.
 */
package com.melvenex.ischool.utils;

public final class Constants {

    public final static String API_ROOT = "https://api.campusapp.example/";
    /**
     * Every endpoint below is API_ROOT + "1/" + its path, so USER_LOGIN ends in "1/user/login".
     */
    public final static String API_VERSION = API_ROOT + "1/";
    public final static String RES_ROOT = "http://oss.campusapp.example/";

    public final static String URL_HELP = API_ROOT + "tmp/help.html";
    public final static String URL_ABOUTUS = API_ROOT + "aboutus.html";

    /**
     * These paths start with "/" and carry no storage root. SystemUtils prefixes one, so
     * AUDIO_CACHE_TMP becomes the storage root + "/ischool/audio/tmp".
     */
    public static final String APP_DIR = "/ischool";
    public static final String IMAGE_TMP_DIR = APP_DIR + "/image/tmp";
    public static final String IMAGE_CACHE_DIR = APP_DIR + "/image/cache";
    public static final String IMAGE_TAKE_DIR = APP_DIR + "/image/ischool";
    public static final String AUDIO_CACHE_DIR = APP_DIR + "/audio/cache";
    public static final String AUDIO_CACHE_TMP = APP_DIR + "/audio/tmp";

    public static final String DOWNLOAD_DIR = APP_DIR + "/download";
    /**
     * DB_DIR ends with a slash, so DB_NAME can be appended straight to the result of getDBDir.
     */
    public static final String DB_DIR = APP_DIR + "/database/";
    public static final String DB_NAME = "ischool.db";




    public static final String MD5_REQUEST = "YOUR_REQUEST_SALT";

    public static final String MD5_PWD = "YOUR_PASSWORD_SALT";
    /**
     * Equals 2,592,000, which is thirty days counted in seconds when 60*60*24 is read as one day.
     */
    public static final long IMAGE_CACHE_AGE = 60 * 60 * 24 * 30;


    /**
     * Compared with the response codes from the server, as in PushReceiver.
     */
    public final static int STATE_OK = 200;


    //用户信息获取
    public final static String USER_GETINFO = API_VERSION  + "user/getinfo";
    //用户头部信息获取
    public final static String USER_HEAD = API_VERSION  + "user/gethead";
    //用户登录
    public final static String USER_LOGIN = API_VERSION  + "user/login";
    //用户信息修改
    public final static String USER_MODIFYINFO = API_VERSION  + "user/modifyinfo";
    //用户头像修改
    public final static String USER_MODIFYHEADPIC = API_VERSION  + "user/modifyheadpic";
    //用户验证码验证
    public final static String USER_VERIFCATION = API_VERSION  + "user/verification";
    //用户注册
    public final static String USER_REGISTER = API_VERSION  + "user/register";
    //用户注册验证
    public final static String USER_REGISTER_OK = API_VERSION  + "user/register_ok";
    //密码修改
    public final static String USER_MODIFYPWD= API_VERSION  + "user/modifypwd";
    //发送验证码
    public final static String USER_SEND_SMSCODE= API_VERSION  + "user/send_smscode";
    //系统建议，意见反馈
    public final static String USER_ADVICE =API_VERSION+"system/advice";

    public final static String ADD_BY_TEACHER = API_VERSION + "info/addbyteacher";

}
