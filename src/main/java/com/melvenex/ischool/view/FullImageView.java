/*
 * Shows an image in a fullscreen dialog that closes when its root frame is tapped. The constructor
 * creates and shows the dialog right away in the fullscreen style. setUri then starts an
 * asynchronous load through the shared ImageLoader, and its callback swaps the progress bar for
 * the image once the bitmap arrives.
 */
package com.melvenex.ischool.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melvenex.ischool.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class FullImageView implements View.OnClickListener {
    private Context mContext;
    private AlertDialog dialog;
    private FrameLayout dialogView;
    private ImageView image;
    private ProgressBar progress;

    public FullImageView(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        dialog = new AlertDialog.Builder(mContext, R.style.Dialog_Fullscreen).create();
        // The dialog is shown before setContentView so the custom layout is not replaced by
        // AlertDialog's own layout on first show.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_image);

        image = (ImageView) window.findViewById(R.id.image);
        progress = (ProgressBar) window.findViewById(R.id.progress);
        dialogView = (FrameLayout) window.findViewById(R.id.dialogView);
        dialogView.setOnClickListener(this);
    }

    public FullImageView setUri(String uri) {
        // The load runs asynchronously and only completion changes the views, so after a failure
        // or cancellation the progress bar stays visible.
        ImageLoader.getInstance().displayImage(uri, image, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                image.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        return this;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
