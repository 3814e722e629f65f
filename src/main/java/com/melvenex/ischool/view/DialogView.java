/*
 * Builds a confirm dialog from a custom layout and offers chainable setters for its title,
 * message, accent color and two buttons. The constructor creates and shows the dialog at once,
 * finds the child views and styles both buttons, so later setters change views that are already on
 * screen. Button taps come back through onClick, which passes this wrapper to the registered
 * ConfirmListener or CancelListener, and that listener decides whether the dialog closes.
 */
package com.melvenex.ischool.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenex.ischool.R;

public class DialogView implements View.OnClickListener {
    private Context mContext;
    private AlertDialog dialog;
    private TextView title, content;
    private Button ok, cancel;
    private LinearLayout top, bottom;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;
    private View v;

    /**
     * Called when the confirm button is tapped, with this wrapper as its argument so the listener
     * can read state or call dismiss.
     */
    public static interface ConfirmListener {
        public void onClick(DialogView view);
    }

    public static interface CancelListener {
        public void onClick(DialogView view);
    }

    public DialogView(Context context) {
        mContext = context;
        initDialog();
    }

    private void initDialog() {
        dialog = new AlertDialog.Builder(mContext).create();
        // The dialog is shown before setContentView because AlertDialog installs its own layout on
        // first show, and that layout would replace custom content set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_confirm);
        title = (TextView) window.findViewById(R.id.dialog_title);
        content = (TextView) window.findViewById(R.id.dialog_content);
        ok = (Button) window.findViewById(R.id.dialog_ok);
        cancel = (Button) window.findViewById(R.id.dialog_cancel);
        top = (LinearLayout) window.findViewById(R.id.dialog_line_top);
        bottom = (LinearLayout) window.findViewById(R.id.dialog_line_bottom);

        // Both buttons share this object as their listener, and onClick tells them apart by view
        // id.
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // Default styling makes both buttons turn dialog_color when pressed and switches their
        // text from black_light to white.
        setDrawable(R.color.dialog_color);
        setTxtDrawable(R.color.black_light, R.color.white);
    }

    public void setDrawable(int resId) {
        setDrawable(ok, resId);
        setDrawable(cancel, resId);
    }

    private void setDrawable(View v, int resId) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first matching state set, so the pressed-and-not-focused
        // entry must come before the empty set, which matches every state and supplies the white
        // fallback.
        drawable.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_pressed},
                new ColorDrawable(mContext.getResources().getColor(resId)));
        drawable.addState(new int[]{},
                new ColorDrawable(mContext.getResources().getColor(R.color.white)));
        v.setBackgroundDrawable(drawable);
    }

    public void setTxtDrawable(int normalColorId, int pressedColorId) {
        setTxtDrawable(ok, normalColorId, pressedColorId);
        setTxtDrawable(cancel, normalColorId, pressedColorId);
    }

    private void setTxtDrawable(TextView v, int normalColorId, int pressedColorId) {
        ColorDrawable normalDrawable = new ColorDrawable(mContext.getResources().getColor(normalColorId));
        ColorDrawable pressedDrawable = new ColorDrawable(mContext.getResources().getColor(pressedColorId));
        int[] colors = new int[]{mContext.getResources().getColor(pressedColorId), mContext.getResources().getColor(normalColorId)};//pressed, default
        // Colors follow the same first-match order: a pressed, unfocused button gets
        // pressedColorId's color, and any other state falls through to the empty set and gets
        // normalColorId's color.
        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed, -android.R.attr.state_focused}, new int[]{}};
        ColorStateList colorList = new ColorStateList(states, colors);
        v.setTextColor(colorList);
    }

    public DialogView setTitle(String str) {
        title.setText(str);
        return this;
    }

    public DialogView setContent(String str) {
        content.setText(str);
        return this;
    }

    public DialogView setColorResource(int resID) {
        setColor(mContext.getResources().getColor(resID));
        return this;
    }

    /**
     * The title text and the top divider line share one accent color, while the bottom line and
     * the buttons keep their own.
     */
    public DialogView setColor(int color) {
        title.setTextColor(color);
        top.setBackgroundColor(color);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public DialogView setConfirmButton(String str, ConfirmListener confirmListener) {
        ok.setText(str);
        this.confirmListener = confirmListener;
        return this;
    }

    public DialogView setCancelButton(String str, CancelListener cancelListener) {
        // The cancel button is made visible here, whatever visibility the layout gave it.
        cancel.setVisibility(View.VISIBLE);
        cancel.setText(str);
        this.cancelListener = cancelListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_ok:
                // With no confirm listener the dialog dismisses itself, but once a listener is
                // set, dismissing is the listener's job.
                if (confirmListener != null) {
                    confirmListener.onClick(this);
                } else {
                    dismiss();
                }
                break;
            case R.id.dialog_cancel:
                // Cancel has no fallback, so with no listener a tap does nothing and the dialog
                // stays open.
                if (cancelListener != null) {
                    cancelListener.onClick(this);
                }
                break;
        }
    }
}
