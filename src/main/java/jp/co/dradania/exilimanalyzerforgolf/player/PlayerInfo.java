/*
 * Holds one player's id, its time when grouped and its duration, all in microseconds, fixed when
 * it is built.
 */
package jp.co.dradania.exilimanalyzerforgolf.player;

/**
 * One player of a clock group: its id, the time it stands at when the group is made, and its
 * duration. Read by {@link TimeManager}.
 */
public class PlayerInfo {
    private int mPlayerId;
    private long mPresentationTimeUs;
    private long mDurationUs;

    public PlayerInfo(int playerId, long presentationTimeUs, long durationUs) {
        this.mPlayerId = playerId;
        this.mPresentationTimeUs = presentationTimeUs;
        this.mDurationUs = durationUs;
    }

    /**
     * The getters are protected, so only this package and subclasses read them.
     */
    protected int getPlayerId() {
        return mPlayerId;
    }

    protected long getPresentationTimeUs() {
        return mPresentationTimeUs;
    }

    protected long getDurationUs() {
        return mDurationUs;
    }
}
