/*
 * Confirmation page after a redemption: it reads name, num and an optional visualcode from the
 * launching intent and shows them. From here the user can go back or move on to
 * HistoryRedeemActivity.
 */
package com.melvenex.ischool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class ExchangeSuccessActivity extends Activity {
    @ViewInject(R.id.title_left)
    private ImageButton title_left;
    @ViewInject(R.id.ib_exchange_success_text)
    private TextView ib_exchange_success_text;
    @ViewInject(R.id.ib_exchange_visualcode_text)
    private TextView ib_exchange_visualcode_text;
    private String name;
    private String visualcode;
    private String num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_success);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        visualcode = intent.getStringExtra("visualcode");
        num=intent.getStringExtra("num");
        // Extras come from getStringExtra, so a missing num or name is joined in as the text null;
        // num 2 and name X give 恭喜您成功兑换2个“X”.
        ib_exchange_success_text.setText("恭喜您成功兑换"+num+"个“" + name + "”");
        // Without a visualcode, the code line keeps whatever text the layout defines.
        if (visualcode != null) {
            ib_exchange_visualcode_text.setText("充值码：" + visualcode);
        }
    }

    @OnClick({R.id.ib_exchange_success_go, R.id.ib_exchange_success_but, R.id.title_left})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.ib_exchange_success_go:
                finish();
                break;
            // History is opened and this page finished, so Back from the history list does not
            // return to this confirmation.
            case R.id.ib_exchange_success_but:
                startActivity(new Intent(this, HistoryRedeemActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Page start and end are reported to MobclickAgent under the same name so the two can be
     * paired.
     */
    @Override
    protected void onResume() {
        super.onResume() ;
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("ExchangeSuccessActivity"); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause() ;
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("ExchangeSuccessActivity");
    }
}
