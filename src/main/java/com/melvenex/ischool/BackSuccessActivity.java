/*
 * Success screen that reuses the shared success layout with a single button. Its title and message
 * come from two overridable methods, so subclasses such as RegisterSuccessActivity only swap
 * strings. Every exit (the back arrow, the button and the system back key) goes through toLogin,
 * which returns to LoginActivity and closes this screen.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvenex.ischool.activity.LoginActivity;

/**
 * Shown after a successful password reset; leads back to the login screen.
 */
public class BackSuccessActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_success);
        ((TextView) findViewById(R.id.title_center)).setText(titleText());
        ((TextView) findViewById(R.id.success_text)).setText(successText());
        ((TextView) findViewById(R.id.success_again)).setText(R.string.success_login);
        // Only one action is offered here, so the second button is hidden rather than wired.
        findViewById(R.id.success_done).setVisibility(View.GONE);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.success_again).setOnClickListener(this);
    }

    protected int titleText() {
        return R.string.back_success_title;
    }

    protected int successText() {
        return R.string.back_success_text;
    }

    @Override
    public void onClick(View v) {
        toLogin();
    }

    @Override
    public void onBackPressed() {
        toLogin();
    }

    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // With CLEAR_TOP, a LoginActivity already in the task is brought forward and the screens
        // above it are removed, instead of a second login screen being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
