package jp.co.dradania.exilimanalyzerforgolf.player;

/**
 * What an opened clip is: its coded size, its duration in player (capture) time, its playback
 * frame rate and the camera's capture rate. Filled by {@link VideoController#openFile}.
 */
public class VideoInfo {
    double mCaptureRate;
    double mFrameRate;
    long mDurationUs;
    int mWidth;
    int mHeight;

    public VideoInfo() {
    }

    public VideoInfo(double captureRate, double frameRate, long durationUs, int width, int height) {
        mCaptureRate = captureRate;
        mFrameRate = frameRate;
        mDurationUs = durationUs;
        mWidth = width;
        mHeight = height;
    }

    /** Duration in player time: the file's duration divided by captureRate / frameRate. */
    public long getDurationUs() {
        return mDurationUs;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** Playback frame rate of the file, e.g. 29.97. */
    public double getFrameRate() {
        return mFrameRate;
    }

    /** Frame rate the camera captured at, e.g. 239.76; equal to the frame rate for a normal clip. */
    public double getCaptureRate() {
        return mCaptureRate;
    }
}
