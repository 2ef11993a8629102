/*
 * Holds one player's id, a duration in microseconds, a list of variable points in time and an
 * option map. All four are set once in the constructor and read back through protected getters.
 */
package jp.co.dradania.exilimanalyzerforgolf.player;

import java.util.ArrayList;
import java.util.Map;

public class PlayerInfoWithVariablePoint {
    private int mPlayerId;
    private long mDurationUs;
    private ArrayList<PointTime> mVariablePointList;
    private Map<String, Object> mOption;

    /**
     * Stores the given list and map references directly, so changes the caller makes later show
     * through the getters.
     */
    public PlayerInfoWithVariablePoint (int playerId, long durationUs, ArrayList<PointTime> variablePointList, Map<String, Object> option) {
        this.mPlayerId = playerId;
        this.mDurationUs = durationUs;
        this.mVariablePointList = variablePointList;
        this.mOption = option;
    }

    protected int getPlayerId() {
        return mPlayerId;
    }

    protected long getDurationUs() {
        return mDurationUs;
    }

    protected ArrayList<PointTime> getVariablePointList() {
        return mVariablePointList;
    }

    protected Map<String, Object> getOption() {
        return mOption;
    }
}
