package jp.co.dradania.exilimanalyzerforgolf.player;

import java.nio.ByteBuffer;

/**
 * One decoded frame. In surface mode the picture goes straight to the layer's Surface, so
 * {@link #getImage()} is null.
 */
public class VideoFrame {
    private final ByteBuffer mImage;
    private final long mPresentationTimeUs;

    VideoFrame(ByteBuffer image, long presentationTimeUs) {
        mImage = image;
        mPresentationTimeUs = presentationTimeUs;
    }

    public ByteBuffer getImage() {
        return mImage;
    }

    /** The frame's time in player time. */
    public long getPresentationTimeUs() {
        return mPresentationTimeUs;
    }
}
