/*
 * Holds one frame's six root values by copying them into its own array, and exposes them through
 * fixed-index getters.
 */
package jp.co.dradania.exilimanalyzerforgolf.bvh;

/**
 * BVHから取得したRootチャンネルのモーションデータを保持するクラスです。
 *
 * このクラスは1フレーム分の6個の数値データが入った配列を保持します。
 * 配列の中身は左から順に[X軸移動],[Y軸移動],[Z軸移動],[X軸回転],[Y軸回転],[Z軸回転]となります。
 */
public class MotionData {
    /**
     * Allocated when the field is initialized and filled only by the constructor, so later changes
     * to the caller's array never reach this copy.
     */
    private double[] mMotion = new double[6];

    protected MotionData(double[] motion) {
        // Any length other than six is rejected, so the getters' indices 0 to 5 are always in
        // range. BvhDecoder passes the first six values of a motion line in file order, so the
        // position and rotation names match only when the root channels are listed in that same
        // order.
        if (motion.length != 6) {
            throw new IllegalArgumentException();
        }

        mMotion[0] = motion[0];
        mMotion[1] = motion[1];
        mMotion[2] = motion[2];
        mMotion[3] = motion[3];
        mMotion[4] = motion[4];
        mMotion[5] = motion[5];
    }

    /**
     * X軸移動量を返します。
     *
     * @return 移動量
     */
    public double getPositionX() { return mMotion[0]; };

    /**
     * Y軸移動量を返します。
     *
     * @return 移動量
     */
    public double getPositionY() { return mMotion[1]; };

    /**
     * Z軸移動量を返します。
     *
     * @return 移動量
     */
    public double getPositionZ() { return mMotion[2]; };

    /**
     * X軸回転量を返します。
     *
     * @return 回転量
     */
    public double getRotationX() { return mMotion[3]; };

    /**
     * Y軸回転量を返します。
     *
     * @return 回転量
     */
    public double getRotationY() { return mMotion[4]; };

    /**
     * Z軸回転量を返します。
     *
     * @return 回転量
     */
    public double getRotationZ() { return mMotion[5]; };
}
