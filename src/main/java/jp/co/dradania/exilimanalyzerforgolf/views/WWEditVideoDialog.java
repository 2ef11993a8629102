/*
 * Modal save-video dialog with the same flow as the clip dialog but its own layout. Confirming
 * hides the button area, shows the progress view and notifies the listener, while cancelling
 * dismisses. Back and outside taps are disabled, and only the button pair for the current
 * orientation is shown. It can also show an image with a number beside it.
 */
package jp.co.dradania.exilimanalyzerforgolf.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.dradania.exilimanalyzerforgolf.R;
import jp.co.dradania.exilimanalyzerforgolf.util.ScreenUtil;

public class WWEditVideoDialog extends AlertDialog implements View.OnClickListener {
    private ProgressBar progressBar;

    private TextView titleTextView;
    private TextView progressTextView;

    /**
     * This is this class's own nested listener type. It is a different type from the one in
     * WWClipVideoDialog, even though both declare onClipVideo.
     */
    private ClipVideoDialogListener listener;

    public WWEditVideoDialog(Context context) {
        super(context, R.style.dialog_style);
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        setOwnerActivity((Activity) context);
    }

    public void setListener(ClipVideoDialogListener _listener) {
        this.listener = _listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_video);
        ScreenUtil.initScale(findViewById(R.id.relativeLayout));

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        addListener();

        // These fields are bound only here, so the progress and text setters must be called after
        // the dialog has been created.
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        titleTextView = (TextView) findViewById(R.id.title_text);
        progressTextView = (TextView) findViewById(R.id.progress_text);

        // Progress passed to updateProgress is a percentage from 0 to 100.
        progressBar.setMax(100);
        setBtnShowType();
    }

    private void addListener(){
        findViewById(R.id.save_video_submit_btn).setOnClickListener(this);
        findViewById(R.id.save_video_cancel_btn).setOnClickListener(this);
        findViewById(R.id.save_video_submit_btn_h).setOnClickListener(this);
        findViewById(R.id.save_video_cancel_btn_h).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_video_submit_btn:
            case R.id.save_video_submit_btn_h:
                // Both submit buttons share this branch, so confirming behaves the same in
                // portrait and landscape.
                findViewById(R.id.save_video_layout).setVisibility(View.GONE);
                findViewById(R.id.video_clip_progress_view).setVisibility(View.VISIBLE);
                // Without a listener, submitting only swaps to the progress view.
                if (listener != null)
                    listener.onClipVideo();
                break;
            case R.id.save_video_cancel_btn:
            case R.id.save_video_cancel_btn_h:
                dismiss();
                break;
        }
    }

    public void updateProgress(int value){
        progressBar.setProgress(value);
    }

    public void setTitleText(String titleText){
        titleTextView.setText(titleText);
    }

    public void setProgressText(String progressText){
        progressTextView.setText(progressText);
    }

    /**
     * Looks up the image and text views on every call and shows the number as its decimal string,
     * so 7 becomes "7". Like the other setters, it needs the content view from onCreate.
     */
    public void setImageBitmap(Bitmap bitmap, int number){
        ImageView ivi = (ImageView) findViewById(R.id.image);
        ivi.setImageBitmap(bitmap);

        TextView tv = (TextView) findViewById(R.id.text);
        tv.setText("" + number);
    }

    /**
     * Orientations other than portrait and landscape leave both button layouts as the layout file
     * defines them.
     */
    public void setBtnShowType(){
        Configuration configuration = getContext().getResources().getConfiguration();
        int orientation = configuration.orientation;
        switch (orientation){
            case Configuration.ORIENTATION_PORTRAIT:
                findViewById(R.id.save_video_btn_v_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.save_video_btn_h_layout).setVisibility(View.GONE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                findViewById(R.id.save_video_btn_v_layout).setVisibility(View.GONE);
                findViewById(R.id.save_video_btn_h_layout).setVisibility(View.VISIBLE);
                break;
        }
    }

    public interface ClipVideoDialogListener{
        public void onClipVideo();
    }
}
