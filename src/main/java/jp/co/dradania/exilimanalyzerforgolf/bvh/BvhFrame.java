/*
 * Value holder that pairs one BVH frame's start time in microseconds with its root MotionData;
 * both are set once in the constructor and only read afterwards.
 */
package jp.co.dradania.exilimanalyzerforgolf.bvh;

/**
 * BVHから取得した1フレーム分の情報を保持するクラスです。
 *
 */
public class BvhFrame {
    private long mPresentationTimeUs;
    private MotionData mMotionData;

    /**
     * Protected, so instances come from this package, such as from BvhDecoder.getBvhFrame.
     */
    protected BvhFrame(long presentationTimeUs, MotionData motionData) {
        mPresentationTimeUs = presentationTimeUs;
        mMotionData = motionData;
    }

    /**
     * このフレームのプレゼンテーションタイムを返します。
     *
     * @return プレゼンテーションタイム
     */
    public long getPresentationTimeUs() { return mPresentationTimeUs; }

    /**
     * このフレームのRootに設定されたモーションデータを返します。
     *
     * @return Rootモーションデータ
     */
    public MotionData getRootMotion() { return mMotionData; }
}
