/*
 * Terms screen: both buttons go to one onClick. Accept stores the agreement flag that
 * GuideActivity checks and opens MainActivity, and either button closes this screen.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.util.SharedPreferencesUtil;

/**
 * The terms of use. Accepting records the agreement and opens the main screen; declining only
 * closes, so the splash asks again on the next launch.
 */
public class ProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
        addListener(findViewById(R.id.protocol_accept_button));
        addListener(findViewById(R.id.protocol_decline_button));
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.protocol_accept_button) {
            // Saved before MainActivity starts, so GuideActivity's check sees the agreement from
            // then on.
            SharedPreferencesUtil.saveUserAgentAgreed(mContext, true);
            startActivity(new Intent(mContext, MainActivity.class));
        }
        // Runs for both buttons; on decline no other screen is started.
        finish();
    }
}
