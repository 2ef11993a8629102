/*
 * Pairs a time value with a priority flag, both fixed at construction and read through protected
 * getters.
 */
package jp.co.dradania.exilimanalyzerforgolf.player;

public class PointTime {
    private long mTime;
    private boolean mPriority;

    public PointTime(long time, boolean priority) {
        this.mTime = time;
        this.mPriority = priority;
    }

    protected long getTime() {
        return mTime;
    }

    protected boolean isPriority() {
        return mPriority;
    }

}
