/*
 * createGroupTime turns each list of players into a Group with one Member per player. The Member
 * fixes how that player's time maps to the group's time, and the Group holds the clock values
 * time, startUs and rate. Every public call finds the player's group by id and then reads or moves
 * that group's clock through Group.now, which also stops a group that has run out. All public
 * methods are synchronized on the TimeManager, which guards the groups and the Members' stale-read
 * counters.
 */
package jp.co.dradania.exilimanalyzerforgolf.player;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The players' clock. Players are put in groups; the players of one group share one time and one
 * rate, so a seek or a rate change on one of them moves the others.
 * <p>
 * A group's time is the time of its first player. Another {@link PlayerInfo} keeps the offset it
 * had to the first one when the group was made. A {@link PlayerInfoWithVariablePoint} is mapped
 * piecewise-linearly: its k-th {@link PointTime} is at the group time of the first player's k-th
 * point, for every k where both points have priority, and beyond the outer points it moves at the
 * first player's speed (with no such k, it has the first player's time). Only the first
 * player's option {@link #OPTION_PRESENTATION_TIME_US} is read: it is the group's starting time.
 * <p>
 * Time runs lazily: {@code t = t0 + rate × (now − start)}, with no thread of its own. A playing
 * group stops (rate 0) once every player has reached its end in the direction of play.
 * <p>
 * A seek from one player reaches the other players of its group from their third read on: their
 * next two reads still give the time from before it. One is the frame their timer may have in
 * flight, the other is theirs when a screen steps every player of the group in the same moment
 * (each reads its time and sets it one step on), so that such a step moves the group once.
 */
public class TimeManager {
    /**
     * Option key of {@link PlayerInfoWithVariablePoint}: its time (µs, Long) when grouped, read for
     * a group's first player only.
     */
    public static final String OPTION_PRESENTATION_TIME_US = "presentationTimeUs";

    /**
     * Searched in order by groupOf, so a player id in two groups only ever reaches the first one.
     */
    private final List<Group> mGroups = new ArrayList<>();

    /**
     * Replaces the groups. Each inner list is one group of {@link PlayerInfo} or
     * {@link PlayerInfoWithVariablePoint}; empty groups are left out.
     */
    public synchronized void createGroupTime(ArrayList<ArrayList<Object>> groups) {
        mGroups.clear();
        if (groups == null) {
            return;
        }
        for (ArrayList<Object> players : groups) {
            // Null or empty inner lists make no group.
            if (players == null || players.isEmpty()) {
                continue;
            }
            Group group = new Group();
            // The first player's start time becomes the group time, and every Member measures its
            // offset or mapping against this same player.
            Object first = players.get(0);
            group.time = startTimeOf(first);
            // The clock is anchored now with rate 0, so a new group stands still until a rate is
            // set.
            group.startUs = nowUs();
            for (Object player : players) {
                // Each player has to be a PlayerInfo or a PlayerInfoWithVariablePoint, or the cast
                // in Member fails. The first player always maps to the group time unchanged.
                group.members.add(new Member(player, first, group.time));
            }
            mGroups.add(group);
        }
    }

    /** Ends the timing: afterwards no player has a time until groups are made again. */
    public synchronized void finish() {
        mGroups.clear();
    }

    /** The player's time, or {@link Long#MAX_VALUE} when it is in no group. */
    public synchronized long getPresentationTimeUsFromPlayer(int playerId) {
        Group group = groupOf(playerId);
        if (group == null) {
            // Long.MAX_VALUE marks a player in no group, including after finish.
            return Long.MAX_VALUE;
        }
        Member member = group.memberOf(playerId);
        // now() also runs before the stale check, so a group past its end is still stopped during
        // a stale read.
        long now = group.now();
        if (member.staleReads > 0) {
            member.staleReads--;
            // staleTime is a frozen group time, so both stale reads give the same value even while
            // the group plays.
            return member.toPlayer(member.staleTime);
        }
        return member.toPlayer(now);
    }

    /** Moves the player's group so that this player is at {@code presentationTimeUs}. */
    public synchronized void setCurrentPtsUsFromPlayer(int playerId, long presentationTimeUs) {
        Group group = groupOf(playerId);
        if (group != null) {
            // Worked example: A and B stand at group time 2,000,000 µs and A seeks to 5,000,000. B
            // gets staleTime 2,000,000 and two stale reads, and A's own count is cleared. The
            // group then jumps to A's 5,000,000 mapped to group time, which B sees from its third
            // read.
            long before = group.now();
            for (Member member : group.members) {
                if (member.playerId == playerId) {
                    member.staleReads = 0;
                } else if (member.staleReads == 0) {
                    member.staleTime = before;
                    member.staleReads = 2;
                }
            }
            // The seeker's time goes through its own mapping: with a plain offset of 300,000, a
            // seek to 1,300,000 sets the group to 1,000,000.
            group.time = group.memberOf(playerId).toGroup(presentationTimeUs);
            // The rate is kept, so a playing group carries on from the new time.
            group.startUs = nowUs();
        }
    }

    /** Sets the rate of the player's group: 0 pauses, 1 is real time, a negative rate goes back. */
    public synchronized void setPlayRateFromPlayer(int playerId, double playRate) {
        Group group = groupOf(playerId);
        if (group != null) {
            // The time reached at the old rate is fixed first, so the change affects only what
            // follows; a group that now() has just stopped restarts at the new rate.
            group.time = group.now();
            group.startUs = nowUs();
            group.rate = playRate;
        }
    }

    /** The rate of the player's group, 0 when it is in no group. */
    public synchronized double getPlayRateFromPlayer(int playerId) {
        Group group = groupOf(playerId);
        if (group == null) {
            return 0.0;
        }
        // Called for its effect: a group that has run past every end is stopped here and then
        // reports rate 0.
        group.now();
        return group.rate;
    }

    private Group groupOf(int playerId) {
        for (Group group : mGroups) {
            if (group.memberOf(playerId) != null) {
                return group;
            }
        }
        return null;
    }

    private static long nowUs() {
        // elapsedRealtimeNanos is monotonic and keeps counting in deep sleep, so wall-clock
        // changes do not move the groups.
        return SystemClock.elapsedRealtimeNanos() / 1000;
    }

    private static long startTimeOf(Object player) {
        if (player instanceof PlayerInfo) {
            return ((PlayerInfo) player).getPresentationTimeUs();
        }
        if (player instanceof PlayerInfoWithVariablePoint) {
            Map<String, Object> option = ((PlayerInfoWithVariablePoint) player).getOption();
            Object time = option != null ? option.get(OPTION_PRESENTATION_TIME_US) : null;
            if (time instanceof Long) {
                return (Long) time;
            }
        }
        // Without a Long under the option key, the group starts at 0.
        return 0;
    }

    private static final class Group {
        final List<Member> members = new ArrayList<>();
        /** group time at {@link #startUs} */
        long time;
        long startUs;
        double rate;

        Member memberOf(int playerId) {
            for (Member member : members) {
                if (member.playerId == playerId) {
                    return member;
                }
            }
            return null;
        }

        /** The group time now; a playing group that has run past every player's end stops there. */
        long now() {
            // Paused: time holds still, and no end check is needed.
            if (rate == 0.0) {
                return time;
            }
            long now = nowUs();
            // For example, time 1,000,000, rate 0.5 and 400,000 µs since startUs give t =
            // 1,200,000.
            long t = time + Math.round(rate * (now - startUs));
            // Forward, the stop is the latest member end in group time; backward, it is the
            // earliest member start. With plain offsets 0 and 300,000 and durations 3,000,000 and
            // 2,000,000, the ends are 3,000,000 and 1,700,000, so the forward stop is 3,000,000.
            // The starts are 0 and −300,000, so the backward stop is −300,000.
            long stop = rate > 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
            for (Member member : members) {
                long end = member.toGroup(rate > 0 ? member.durationUs : 0);
                stop = rate > 0 ? Math.max(stop, end) : Math.min(stop, end);
            }
            if (rate > 0 ? t >= stop : t <= stop) {
                // The max/min with time keeps a group that a seek already put beyond the stop from
                // being pulled back to it.
                time = rate > 0 ? Math.max(time, stop) : Math.min(time, stop);
                startUs = now;
                // Rate 0 makes later calls return this time without checking the ends again.
                rate = 0.0;
                return time;
            }
            return t;
        }
    }

    /** One player of a group and how its time follows the group's. */
    private static final class Member {
        final int playerId;
        final long durationUs;
        /** pairs of group time / player time; empty for a plain offset */
        final long[] groupPoints;
        /**
         * Same length as groupPoints, and both are strictly increasing.
         */
        final long[] playerPoints;
        /**
         * Non-zero only for a plain PlayerInfo.
         */
        final long offsetUs;
        /** the group time that this player's next {@link #staleReads} reads give, after a seek */
        long staleTime;
        /**
         * Set to 2 by another member's seek and counted down by getPresentationTimeUsFromPlayer.
         */
        int staleReads;

        Member(Object player, Object first, long groupTime) {
            if (player instanceof PlayerInfoWithVariablePoint) {
                PlayerInfoWithVariablePoint info = (PlayerInfoWithVariablePoint) player;
                playerId = info.getPlayerId();
                durationUs = info.getDurationUs();
                List<PointTime> own = info.getVariablePointList();
                List<PointTime> lead = first instanceof PlayerInfoWithVariablePoint
                        ? ((PlayerInfoWithVariablePoint) first).getVariablePointList() : null;
                ArrayList<long[]> pairs = new ArrayList<>();
                if (own != null && lead != null) {
                    for (int k = 0; k < own.size() && k < lead.size(); k++) {
                        // Points are matched by index, not by time, and index k counts only when
                        // both players' k-th points have priority.
                        if (!own.get(k).isPriority() || !lead.get(k).isPriority()) {
                            continue;
                        }
                        long g = lead.get(k).getTime();
                        long p = own.get(k).getTime();
                        // the mapping must keep increasing in both times
                        if (pairs.isEmpty() || (g > pairs.get(pairs.size() - 1)[0]
                                && p > pairs.get(pairs.size() - 1)[1])) {
                            // For example, lead times 100, 300, 250 with own times 1,000, 1,400,
                            // 1,600: the third pair is dropped because 250 is not after 300.
                            pairs.add(new long[]{g, p});
                        }
                    }
                }
                groupPoints = new long[pairs.size()];
                playerPoints = new long[pairs.size()];
                for (int i = 0; i < pairs.size(); i++) {
                    groupPoints[i] = pairs.get(i)[0];
                    playerPoints[i] = pairs.get(i)[1];
                }
                // With no pairs (no priority points, or a first player without points) the mapping
                // is the identity, so this player keeps the first player's time.
                offsetUs = 0;
            } else {
                PlayerInfo info = (PlayerInfo) player;
                playerId = info.getPlayerId();
                durationUs = info.getDurationUs();
                groupPoints = new long[0];
                playerPoints = new long[0];
                // For example, a player at 500,000 with group time 200,000 gets offset 300,000, so
                // group time 1,000,000 reads as 1,300,000 for this player.
                offsetUs = info.getPresentationTimeUs() - groupTime;
            }
        }

        long toPlayer(long groupTime) {
            // toPlayer and toGroup undo each other: the point arrays swap roles, and the offset is
            // added after mapping or taken off before it.
            return map(groupTime, groupPoints, playerPoints) + offsetUs;
        }

        long toGroup(long playerTime) {
            return map(playerTime - offsetUs, playerPoints, groupPoints);
        }

        /** Piecewise-linear through (from[i], to[i]); slope 1 outside them. */
        private static long map(long t, long[] from, long[] to) {
            // For example, from {100, 300} and to {1,000, 1,400}: t = 200 gives 1,000 + round(100
            // × 400 / 200) = 1,200, t = 50 gives 950, and t = 400 gives 1,500.
            int n = from.length;
            if (n == 0) {
                return t;
            }
            if (t <= from[0]) {
                return to[0] + (t - from[0]);
            }
            for (int i = 1; i < n; i++) {
                if (t <= from[i]) {
                    // The product is formed in double, so long microsecond spans cannot overflow a
                    // long; from[i] > from[i − 1] keeps the divisor non-zero.
                    return to[i - 1] + Math.round((double) (t - from[i - 1])
                            * (to[i] - to[i - 1]) / (from[i] - from[i - 1]));
                }
            }
            return to[n - 1] + (t - from[n - 1]);
        }
    }
}
