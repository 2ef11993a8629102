/*
 * First-run guide screen: it wires only its next button, and a click picks the next screen from
 * the stored agreement and then closes the guide.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.util.SharedPreferencesUtil;

/**
 * The first-run guide. The splash has already cleared the first-run flag, so it sets nothing; its
 * button goes on to the terms until they are accepted, else to the main screen.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
        addListener(findViewById(R.id.guide_next_button));
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // The agreement flag picks the target: true opens MainActivity and false opens
        // ProtocolActivity.
        startActivity(new Intent(mContext, SharedPreferencesUtil.checkUserAgentAgreed(mContext)
                ? MainActivity.class : ProtocolActivity.class));
        // finish takes the guide off the back stack, so Back from the next screen does not return
        // to it.
        finish();
    }
}
