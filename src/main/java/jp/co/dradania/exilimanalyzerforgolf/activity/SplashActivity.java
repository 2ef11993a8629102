/*
 * Shows a fullscreen splash, makes sure write access to external storage is granted, records
 * whether a companion package is installed, and after a delay routes to a guide, agreement or main
 * screen. Every route passes through SplashHandler: onCreate or onRequestPermissionsResult posts
 * SPLASH_FINISH, and the handler picks the next activity from stored preferences. When isAppUpdate
 * is set, the first SPLASH_FINISH instead shows an update panel and starts a worker thread, which
 * is handed the handler and the CHANGE_PROGRESS code and posts SPLASH_FINISH again once its work
 * returns. Default data files are copied just before the next activity starts.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.util.AppUpdateUtils;
import jp.co.dradania.exilimanalyzerforgolf.util.ScreenUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.SharedPreferencesUtil;
import jp.co.dradania.exilimanalyzerforgolf.util.WWUitls;
import jp.co.dradania.exilimanalyzerforgolf.util.WWVideoUtils;

public class SplashActivity extends Activity {
    /**
     * Read once in onCreate; cleared before the update thread starts, so the SPLASH_FINISH that
     * thread posts afterwards navigates instead of starting the update again.
     */
    private boolean isAppUpdate;
    private Context mContext;
    /**
     * Created on the thread that builds the activity, so handleMessage runs on the UI thread and
     * the worker thread can affect views only by posting messages here.
     */
    private Handler mHandler = new SplashHandler();

    /**
     * Message codes told apart in SplashHandler.handleMessage; CHANGE_PROGRESS carries the
     * percentage in arg1.
     */
    private final int SPLASH_FINISH = 9527;
    private final int CHANGE_PROGRESS = 9528;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this activity's own storage
     * request.
     */
    private final static int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        isAppUpdate = SharedPreferencesUtil.isAppUpdated(mContext);
        ScreenUtil.setScale(mContext);

        // Window features must be requested before setContentView, so this order is fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Needs the inflated layout, so it comes after setContentView; setScale above only needs
        // the context.
        ScreenUtil.initScale(findViewById(R.id.root_view_layout));
        // When permission is missing, the system request is shown and nothing is scheduled here;
        // onRequestPermissionsResult continues the same two steps once the user grants it.
        if (checkPermissionIsInstalled()) {
            checkEXILIMConnectAppInstalled();
            mHandler.sendEmptyMessageDelayed(SPLASH_FINISH, 1000);
        }
    }

    /**
     * Returns whether WRITE_EXTERNAL_STORAGE is already granted and, as a side effect, starts the
     * system request when it is not, so a false result means an answer will arrive later in
     * onRequestPermissionsResult.
     */
    @TargetApi(23)
    private boolean checkPermissionIsInstalled() {
        boolean granted = WWUitls.checkPermissionGranted(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (!granted) {
            requestPermissions();
        }
        return granted;
    }

    //权限访问
    private void requestPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
    }

    //检查EXILIM Connectforgolf 软件是否安装
    private void checkEXILIMConnectAppInstalled() {
        PackageInfo packageInfo = null;
        boolean isInstalled;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
            // packageInfo null and so marks it as not installed.
            packageInfo = mContext.getPackageManager().getPackageInfo("jp.co.dradania.exilimconnectforgolf",
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            isInstalled = false;
        } else {
            isInstalled = true;
        }
        // Analytics  Macro start
        Tracker tracker = ((WWCasioApplication) getApplication()).getDefaultTacker();
        // Exactly one event goes out per call; both share the category and value 1 and differ only
        // in the action string.
        if (isInstalled) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("KX-1245アプリ:")
                    .setAction("あり").setValue(1).build());
        } else {
            tracker.send(new HitBuilders.EventBuilder().setCategory("KX-1245アプリ:")
                    .setAction("なし").setValue(1).build());
        }
        // Analytics macro end
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[]
            permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // Only the first entry is checked because a single permission was requested; a denial
            // or an empty result schedules nothing, so the splash stays on screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkEXILIMConnectAppInstalled();
                mHandler.sendEmptyMessageDelayed(SPLASH_FINISH, 1000);
            }
        }
    }

    /**
     * Handles both message codes; on SPLASH_FINISH it picks the next screen in this order: the
     * guide on first run, the main screen when the agreement is accepted, otherwise the agreement
     * screen.
     */
    private class SplashHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            // 系统启动后，加载示导界面
            if (msg.what == SPLASH_FINISH) {
                // if the APP is started first time, then go to the guide Activity
                if (SharedPreferencesUtil.checkAppIsFirstRunning(mContext)) {
                    intent.setClass(mContext, GuideActivity.class);// guide Activity
                }
                // the user agreement is accepted, go mainActivity (after updating data if needed)
                else if (SharedPreferencesUtil.checkUserAgentAgreed(mContext)) {
                    if (isAppUpdate) {
                        // Cleared before the thread starts so the SPLASH_FINISH posted by that
                        // thread falls through to MainActivity.
                        isAppUpdate = false;
                        findViewById(R.id.update_data_layout).setVisibility(View.VISIBLE);
                        updateExistVideoMtDataWhenAppUpper();
                        // Returns without navigating; the update thread posts SPLASH_FINISH again
                        // when its work returns.
                        return;
                    } else {
                        intent.setClass(mContext, MainActivity.class);
                    }
                } else {
                    intent.setClass(mContext, ProtocolActivity.class);
                }
                //数据初始化
                initializationDefaultCMTData();
                startActivity(intent);
                finish();
            }
            //更新进度条
            if (msg.what == CHANGE_PROGRESS) {
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
                // arg1 drives both the bar and the label, e.g. 40 puts the bar at 40 and shows
                // "40%".
                progressBar.setProgress(msg.arg1);

                TextView progressText = (TextView) findViewById(R.id.progress_text);
                progressText.setText(msg.arg1 + "%");
            }
        }
    }

    /**
     * after an app update, updates the existing video data in the background,
     * reporting progress to the handler, then finishes the splash
     */

    private void updateExistVideoMtDataWhenAppUpper() {

        new Thread() {
            @Override
            public void run() {
                // Runs off the UI thread; it gets the handler and CHANGE_PROGRESS so it can report
                // progress without touching views directly.
                AppUpdateUtils.updateExistVideoMtData(mContext, mHandler, CHANGE_PROGRESS);

                // Posted only after the update call returns, so navigation waits for the update to
                // end.
                mHandler.sendEmptyMessageDelayed(SPLASH_FINISH, 400);
            }
        }.start();
    }

    /**
     * 初始化默认CMT数据
     */
    private void initializationDefaultCMTData() {
        // Copying is skipped when checkFilePath returns false or the preference check reports the
        // defaults as already initialized.
        if (!WWVideoUtils.checkFilePath()) return;
        if (SharedPreferencesUtil.isInitializationDefaultCMTData(getApplicationContext())) return;

        String path = Environment.getExternalStorageDirectory() + "/EXILIM Connect for GOLF/";
        String cmtID = "swg20171023123612.xml";
        String targetCMTID = "rel20171023123612.xml";
        String rangeId = "mtn20171023123612.bvh";

        // Three asset files are copied under their own names into the folder above, then the
        // motion file's name is saved as the default data id.
        WWUitls.copyAssetFileToSdCard(getApplicationContext(), targetCMTID, path + targetCMTID);
        WWUitls.copyAssetFileToSdCard(getApplicationContext(), cmtID, path + cmtID);
        WWUitls.copyAssetFileToSdCard(getApplicationContext(), rangeId, path + rangeId);
        SharedPreferencesUtil.saveDefaultCMTDataId(getApplicationContext(), rangeId);
    }
}
