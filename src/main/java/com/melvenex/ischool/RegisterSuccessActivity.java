package com.melvenex.ischool;

/**
 * Shown after a successful registration; leads back to the login screen.
 */
public class RegisterSuccessActivity extends BackSuccessActivity {

    @Override
    protected int titleText() {
        return R.string.register_success_title;
    }

    @Override
    protected int successText() {
        return R.string.register_success_text;
    }
}
