/*
 * Shows the stored user's head picture in an ImageView. It reads the detail record from
 * UserDetailDB and passes its head-picture URL to the shared Universal Image Loader instance.
 * head_none is shown while loading, for an empty URL and when loading fails.
 */
package com.melvenex.ischool.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melvenex.ischool.R;
import com.melvenex.ischool.beans.DetailInfo;
import com.melvenex.ischool.db.UserDetailDB;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class HeadPicManager {

    public static void display(ImageView v, Context context) {
        DetailInfo detail = UserDetailDB.getInstance(context).getDetail();
        // The options are rebuilt on every call. Memory and disk caching let repeat displays skip
        // the download, and RGB_565 uses two bytes per pixel instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_none)
                .showImageForEmptyUri(R.drawable.head_none)
                .showImageOnFail(R.drawable.head_none)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // ImageLoader.getInstance() must already have been initialised with a configuration before
        // this call.
        ImageLoader.getInstance().displayImage(detail.getHeadpic(), v,options);
    }
}
