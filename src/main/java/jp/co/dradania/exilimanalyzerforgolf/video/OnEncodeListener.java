/*
 * Callback contract for a video encoder, reporting start, prepared output size, per-frame progress
 * with total frames and frame rate, finish, end and failure.
 */
package jp.co.dradania.exilimanalyzerforgolf.video;

public interface OnEncodeListener {

    public abstract void onStart();

    public abstract void onPrepared(int width, int height);

    public abstract void onFinish();

    public abstract void onEnd();

    public abstract void onDoing(int framesDone, int totalFrames, int frameRate, EditVideoAndOutputWithGL media);

    public abstract void onFailure();
}
