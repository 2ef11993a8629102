/*
 * Declares the player fragment's public control surface with no behaviour behind it: every void
 * method ignores its arguments, and every query returns a fixed value (0, -1 or null). It keeps no
 * state, so calls can come in any order and repeating one has no effect.
 */
package jp.co.dradania.exilimanalyzerforgolf.fragment;

import android.support.v4.app.Fragment;

import jp.co.dradania.exilimanalyzerforgolf.player.InstructionSyncController;
import jp.co.dradania.exilimanalyzerforgolf.player.TimeManager;
import jp.co.dradania.exilimanalyzerforgolf.player.TouchController;
import jp.co.dradania.exilimanalyzerforgolf.player.VideoInfo;
import jp.co.dradania.exilimanalyzerforgolf.views.WWPlayControllerView;

public class SimplePlayerFragment extends Fragment {
    public int getPlayerId(){
        return 0;
    }
    public int openFile(String path) {
        return 0;
    }

    public void startAndPauseVideo() {
    }

    public void toPrecOrNextFrame(int step) {
    }

    public void toVideoStart() {
    }

    public void toVideoEnd() {
    }

    public void setRotateAngle(float rotateAngle) {
    }

    /**
     * Always null, so a caller must check before reading video details.
     */
    public VideoInfo getVideoInfo(){
        return null;
    }

    /**
     * Each callback takes a playerId as its first argument; this class never calls any of them.
     */
    public interface PlayerListener {
        void onSetTotalProgress(int playerId, long totalProgress);

        void onPlayProgressChanged(int playerId, long progress);

        void onPlayTimeUsChanged(int playerId, String time);

        void onPlayStatusChanged(int playerId, boolean statusFinish);
    }

    public void setPlayerListener(PlayerListener playerListener) {
    }

    /**
     * Same no-op as the one-argument overload; the id is discarded too.
     */
    public void setPlayerListener(int playerId, PlayerListener playerListener) {
    }

    public void setTimeManager(TimeManager timeManager) {
    }

    public long getPresentationTimeUs(){
        return 0;
    }

    public void pausePlayVido() {
    }

    public void setPlayingTimes(long times) {
    }

    public void setPlayerRate() {
    }

    public void onSeekBarStartTouch(WWPlayControllerView pc) {
    }

    public void onSeekBarProgressChanged(WWPlayControllerView pc, int progress, boolean fromUser) {

    }

    public void onSeekBarStopTouch(WWPlayControllerView pc) {
    }

    public void setPlayType(int playType) {
    }

    public void reflectVideo() {
    }

    /**
     * Always 0, whatever has been requested through playOrPause or startAndPauseVideo.
     */
    public int getmPlayStatus() {
        return 0;
    }

    /**
     * Returns -1, unlike the other int queries, which return 0.
     */
    public int setTextureAlpha(float alpha) {
        return -1;
    }

    public void setInterceptTouch(boolean intercept) {

    }

    public void playOrPause(boolean play) {
    }

    public double getPlayerRate() {
        return 0;
    }

    public void setWWTouchControllerListener(TouchController.OnTouchControllerListener onTouchControllerListener) {

    }

    /**
     * Returns null even after setWWTouchControllerListener, since the setter stores nothing.
     */
    public TouchController.OnTouchControllerListener getWWTouchControllerListener() {
        return null;
    }

    public void setInstructionSyncController(InstructionSyncController instructionSyncController) {
    }
}
