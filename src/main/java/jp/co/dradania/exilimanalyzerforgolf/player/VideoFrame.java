package jp.co.dradania.exilimanalyzerforgolf.player;

import java.nio.ByteBuffer;

/**
 * One decoded frame. The picture goes straight to the layer's Surface, so there is no image.
 */
public class VideoFrame {
    private final long mPresentationTimeUs;

    VideoFrame(long presentationTimeUs) {
        mPresentationTimeUs = presentationTimeUs;
    }

    /** Always null: the frame is on the Surface. */
    public ByteBuffer getImage() {
        return null;
    }

    /** The frame's time in player time. */
    public long getPresentationTimeUs() {
        return mPresentationTimeUs;
    }
}
