/*
 * Feeds one player at a time to a single TimeManager that is reused for every call. Each player is
 * wrapped as a one-member group inside a list of groups.
 */
package jp.co.dradania.exilimanalyzerforgolf.player;

import java.util.ArrayList;

public class SinglePlayerController {
    private TimeManager mTimeManager = new TimeManager();

    public void createTimeManager(PlayerInfo playerInfo) {
        // finish current timing before building the new single-player group
        finish();

        // A null player only finishes the current timing and creates no new group.
        if (playerInfo != null) {
            ArrayList<Object> singlePlayerList = new ArrayList<>();
            singlePlayerList.add(playerInfo);
            ArrayList<ArrayList<Object>> groups = new ArrayList<>();
            groups.add(singlePlayerList);

            mTimeManager.createGroupTime(groups);
        }
    }

    public TimeManager getTimeManager() {
        return mTimeManager;
    }

    public void finish() {
        mTimeManager.finish();
    }
}
