/*
 * Loads images into views through the Universal Image Loader singleton, with memory and disk
 * caching. A shared options object shows the head_none drawable while loading, for empty URIs and
 * on failure. The three-argument displayImage instead builds options per call with a placeholder
 * the caller chooses. The head-picture methods read the current user's DetailInfo from
 * UserDetailDB, take one size field, prefix it with the image host and display it. When that size
 * is empty they hand off to another size, and every chain ends at displayHeadPic.
 */
package com.melvenex.ischool.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.melvenex.ischool.R;
import com.melvenex.ischool.beans.DetailInfo;
import com.melvenex.ischool.db.UserDetailDB;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 图片缓存
 */
public class ImageCache {
    /**
     * Built once when the class loads and reused by the two-argument displayImage, so head
     * pictures share one placeholder and cache policy.
     */
    public static DisplayImageOptions options;

    static {
        // RGB_565 stores two bytes per pixel instead of four and drops alpha, halving bitmap
        // memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_none)
                .showImageForEmptyUri(R.drawable.head_none)
                .showImageOnFail(R.drawable.head_none).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).build();
    }

    /**
     * 显示图片（需要另外设置图片）
     *
     * @param uri
     * @param imageAware
     * @param default_pic
     */
    public static void displayImage(String uri, ImageAware imageAware, int default_pic) {
        // A fresh options object is built on every call because the placeholder differs per
        // caller; the caching settings match the shared options.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(default_pic)
                .showImageForEmptyUri(default_pic)
                .showImageOnFail(default_pic).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).build();
        ImageLoader.getInstance().displayImage(uri, imageAware, options);
    }

    /**
     * 显示头像图片缓存
     *
     * @param uri
     * @param imageView
     */
    public static void displayImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    /**
     * 显示大头像图片缓存
     *
     * @param v
     * @param context
     */
    public static void displayLargeHeadPic(ImageView v, Context context) {
        DetailInfo di = UserDetailDB.getInstance(context).getDetail();
        // With no stored detail row nothing is requested, so the view keeps whatever image it
        // already had.
        if (di != null) {
            String url = di.getLarge();
            if (TextUtils.isEmpty(url)) {
                displayHugeHeadPic(v, context);
            } else {
                url = "http://oss.school.example/" + url;
                displayImage(url, v);
            }
        }
    }

    /**
     * 显示小头像图片缓存
     *
     * @param v
     */
    public static void displaySmallHeadPic(ImageView v, Context context) {
        DetailInfo di = UserDetailDB.getInstance(context).getDetail();
        if (di != null) {
            String url = di.getSmalll();
            // Fallback order from here is small, middle, large, huge, then headpic. For example,
            // with small and middle empty and large set to a.jpg, the URL shown is the host prefix
            // plus a.jpg.
            if (TextUtils.isEmpty(url)) {
                displayMiddleHeadPic(v, context);
            } else {
                url = "http://oss.school.example/" + url;
                displayImage(url, v);
            }
        }
    }

    /**
     * 显示中头像图片缓存
     *
     * @param v
     * @param context
     */
    public static void displayMiddleHeadPic(ImageView v, Context context) {
        DetailInfo di = UserDetailDB.getInstance(context).getDetail();
        if (di != null) {
            String url = di.getMiddle();
            if (TextUtils.isEmpty(url)) {
                displayLargeHeadPic(v, context);
            } else {
                url = "http://oss.school.example/" + url;
                displayImage(url, v);
            }
        }
    }

    /**
     * 显示最大头像图片缓存
     *
     * @param v
     * @param context
     */
    public static void displayHugeHeadPic(ImageView v, Context context) {
        DetailInfo di = UserDetailDB.getInstance(context).getDetail();
        if (di != null) {
            String url = di.getHuge();
            if (TextUtils.isEmpty(url)) {
                displayHeadPic(v, context);
            } else {
                url = "http://oss.school.example/" + url;
                displayImage(url, v);
            }
        }
    }

    /**
     * 显示头像图片缓存
     *
     * @param v
     * @param context
     */
    public static void displayHeadPic(ImageView v, Context context) {
        // End of every fallback chain: it takes the headpic value directly and prefixes the host,
        // with no further size to try.
        String url = UserDetailDB.getInstance(context).getDetail().getHeadpic();
        url = "http://oss.school.example/" + url;
        displayImage(url, v);
    }
}
