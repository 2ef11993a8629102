/*
 * Holds the player ids of each sync group and turns a change reported by one player into a
 * LocalBroadcastManager intent naming the other players of that group. Each setXFromPlayer method
 * gets its intent from intentFor, adds its own extras and sends it. When the sender is in no
 * group, or alone in its group, nothing is sent. setSyncGroup replaces the groups and finish
 * clears them, both under the same lock that intentFor takes.
 */
package jp.co.dradania.exilimanalyzerforgolf.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * Hands a change made on one player (decode mode, mirror, rotation, pan, zoom) on to the other
 * players of its sync group, as an in-app broadcast that the players' receivers filter by player
 * id. The sender has applied the change itself already, so it is never among the targets.
 */
public class InstructionSyncController {
    private final Context mContext;
    /**
     * One list of player ids per group, in the order given; built only by setSyncGroup.
     */
    private final ArrayList<ArrayList<Integer>> mGroups = new ArrayList<>();

    InstructionSyncController(Context context) {
        mContext = context;
    }

    /** Takes the players of each group, as given to {@link TimeManager#createGroupTime}. */
    synchronized void setSyncGroup(ArrayList<ArrayList<Object>> groups) {
        // Old groups are dropped first, so a null argument leaves no groups and every later send
        // is skipped.
        mGroups.clear();
        if (groups == null) {
            return;
        }
        for (ArrayList<Object> players : groups) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (Object player : players) {
                // Only the two player types are recognised; any other object is left out of the
                // group's ids.
                if (player instanceof PlayerInfo) {
                    ids.add(((PlayerInfo) player).getPlayerId());
                } else if (player instanceof PlayerInfoWithVariablePoint) {
                    ids.add(((PlayerInfoWithVariablePoint) player).getPlayerId());
                }
            }
            mGroups.add(ids);
        }
    }

    /**
     * After this no instruction is sent until setSyncGroup runs again.
     */
    synchronized void finish() {
        mGroups.clear();
    }

    public void setInstructionTypeFromPlayer(int playerId, int instructionType) {
        // All the senders follow one pattern: a null intent means there is no one to tell, and the
        // extras are added only once targets exist.
        Intent intent = intentFor(playerId, "action_instruction_type");
        if (intent != null) {
            intent.putExtra("bcextra_instruction_type", instructionType);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    public void setReversalTypeFromPlayer(int playerId, int reversalType) {
        Intent intent = intentFor(playerId, "action_reversal_type");
        if (intent != null) {
            intent.putExtra("bcextra_reversal_type", reversalType);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    public void setRotationAngleFromPlayer(int playerId, float rotationAngle) {
        Intent intent = intentFor(playerId, "action_rotation_angle");
        if (intent != null) {
            intent.putExtra("bcextra_rotation_angle", rotationAngle);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    public void setTranslationFromPlayer(int playerId, float diffMovementX, float diffMovementY) {
        Intent intent = intentFor(playerId, "action_translation");
        if (intent != null) {
            intent.putExtra("bcextra_diff_movement_x", diffMovementX);
            intent.putExtra("bcextra_diff_movement_y", diffMovementY);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    public void setZoomLevelFromPlayer(int playerId, PointF centerPoint, float diffZoomLevel) {
        Intent intent = intentFor(playerId, "action_zoom_level");
        if (intent != null) {
            intent.putExtra("bcextra_diff_zoom_level", diffZoomLevel);
            // A null centre point is sent as (0, 0).
            intent.putExtra("bcextra_center_point_x", centerPoint != null ? centerPoint.x : 0f);
            intent.putExtra("bcextra_center_point_y", centerPoint != null ? centerPoint.y : 0f);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /** The broadcast for the other players of the sender's group, or null when there are none. */
    private synchronized Intent intentFor(int playerId, String action) {
        // If an id appears in several groups, the first group that holds it is used.
        for (ArrayList<Integer> ids : mGroups) {
            if (ids.contains(playerId)) {
                ArrayList<Integer> others = new ArrayList<>(ids);
                // valueOf makes this remove(Object), which removes the id's first occurrence.
                // remove(int) would treat the id as an index: with ids [3, 7] and sender 7 it
                // would throw.
                others.remove(Integer.valueOf(playerId));
                // A group of one has nobody else to tell.
                if (others.isEmpty()) {
                    return null;
                }
                Intent intent = new Intent(action);
                // Restricted to this app's own package.
                intent.setPackage(mContext.getPackageName());
                // Receivers compare their own id against this list.
                intent.putIntegerArrayListExtra("bcextra_player_list", others);
                return intent;
            }
        }
        return null;
    }
}
