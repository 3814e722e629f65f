/*
 * Settings screen whose two rows start ModifyPwdActivity and RedeemPrizesActivity on top of it, so
 * back returns here; the back arrow closes it.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Settings row of the Me tab: change password and redeem points for gifts.
 */
public class ConfigActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.config_modify_pwd).setOnClickListener(this);
        findViewById(R.id.config_redeem_prizes).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other view id is ignored; only the three views registered in onCreate reach this
        // switch.
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.config_modify_pwd:
                startActivity(new Intent(this, ModifyPwdActivity.class));
                break;
            case R.id.config_redeem_prizes:
                startActivity(new Intent(this, RedeemPrizesActivity.class));
                break;
        }
    }
}
