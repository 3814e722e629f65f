/*
 * Confirmation screen that fills a shared success layout with award texts and picks its message
 * from the "type" extra. Any value other than 2 or 3, including a missing extra, shows the praise
 * text. The back arrow and the done button just close the screen. The again button opens
 * AwardActivity for another award and then closes this screen.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shown after an award was sent; extra "type": 1 praise, 2 comment, 3 gift.
 */
public class AwardSuccess extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_success);
        // The extra is read once; e.g. type 7 fails both checks below and falls through to the
        // praise string.
        int type = getIntent().getIntExtra("type", 1);
        ((TextView) findViewById(R.id.title_center)).setText(R.string.award_success_title);
        ((TextView) findViewById(R.id.success_text)).setText(type == 2 ? R.string.award_success_comment
                : type == 3 ? R.string.award_success_gift : R.string.award_success_praise);
        ((TextView) findViewById(R.id.success_again)).setText(R.string.award_success_again);
        ((TextView) findViewById(R.id.success_done)).setText(R.string.success_done);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.success_again).setOnClickListener(this);
        findViewById(R.id.success_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.success_again) {
            startActivity(new Intent(this, AwardActivity.class));
        }
        // Runs for every registered view, so after "again" this screen leaves the back stack and
        // AwardActivity sits where it was.
        finish();
    }
}
