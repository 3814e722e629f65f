/*
 * Shows a non-cancelable loading dialog with an optional message, driven through static methods
 * that keep one shared instance. show reuses that instance while the same Context calls it again
 * and builds a new dialog for a different Context. dismiss and isShowing act on whichever instance
 * is current. The Back key either finishes the host Activity or just closes the dialog, chosen
 * when each instance is built.
 */
package com.melvenex.ischool.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvenex.ischool.R;

public class ShowLoading {
    private Context mContext;
    private AlertDialog dialog;
    private ProgressBar progress;
    private String txt;
    /**
     * Single shared instance used by the static methods, replaced whenever show is called with a
     * different Context.
     */
    private static ShowLoading loading;

    public ShowLoading(Context context, String txt, final boolean back) {
        mContext = context;
        init(txt, back);
    }

    private void init(String txt, final boolean back) {
        dialog = new AlertDialog.Builder(mContext).create();
        // Default Back cancellation is turned off so that the key listener below decides what Back
        // does.
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.item_loading2);
        progress = (ProgressBar) window.findViewById(R.id.progress);

        setTxt(txt);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (back) {
                    // When back is set, Back finishes the Context, which must then be an Activity
                    // or the cast throws.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ((Activity) mContext).finish();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                // Returning false leaves the key event unconsumed, so it continues through normal
                // dispatch.
                return false;
            }
        });
    }

    private void setTxt(String txt) {
        // A null text hides the label, so reusing the dialog without text also clears a message
        // left from an earlier call.
        if (txt != null) {
            TextView tv = (TextView) dialog.getWindow().findViewById(R.id.loading_txt);
            tv.setText(txt);
            tv.setVisibility(View.VISIBLE);
        } else {
            dialog.getWindow().findViewById(R.id.loading_txt).setVisibility(View.GONE);
        }
    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public static void show(Context context) {
        show(context, null, true);
    }

    public static void show(Context context, boolean back) {
        show(context, null, back);
    }

    public static void show(Context context, String txt) {
        show(context, txt, true);
    }

    public static void show(Context context, String txt, boolean back) {
        // The Context is compared by identity. When the same Context reuses the dialog, the back
        // flag stays as it was when the dialog was built and ignores this call's value.
        if (loading == null || loading.mContext != context) {
            loading = new ShowLoading(context, txt, back);
        } else {
            loading.show();
            loading.setTxt(txt);
        }
    }

    public static void dismiss() {
        if (loading != null && loading.isDialogShowing()) {
            loading.dismissDialog();
        }
    }

    public static boolean isShowing() {
        return loading != null && loading.isDialogShowing();
    }
}
