/*
 * Owns one TimeManager and one InstructionSyncController and keeps their groups the same:
 * createSyncGroup clears both and then gives both the same groups, and finish clears both. Players
 * reach the clock and the instruction channel through the two getters.
 */
package jp.co.dradania.exilimanalyzerforgolf.player;

import android.content.Context;

import java.util.ArrayList;

/**
 * The clock of a screen with several players: one {@link TimeManager} and one
 * {@link InstructionSyncController}, regrouped by {@link #createSyncGroup} and kept (with the same
 * instances) across {@link #finish()}.
 */
public class MultiPlayerController {
    private final TimeManager mTimeManager = new TimeManager();
    private final InstructionSyncController mInstructionSyncController;

    public MultiPlayerController(Context context) {
        mInstructionSyncController = new InstructionSyncController(context);
    }

    /** Ends the current timing and makes the given groups, for the clock and the instructions. */
    public void createSyncGroup(ArrayList<ArrayList<Object>> groups) {
        // Both old groupings are cleared before the new ones are built.
        finish();
        // Both are fed the same list, so the clock groups and the instruction groups always match.
        mTimeManager.createGroupTime(groups);
        mInstructionSyncController.setSyncGroup(groups);
    }

    public TimeManager getTimeManager() {
        return mTimeManager;
    }

    public InstructionSyncController getInstructionSyncController() {
        return mInstructionSyncController;
    }

    public void finish() {
        mTimeManager.finish();
        mInstructionSyncController.finish();
    }
}
