/*
 * Orders play records by play time, newest first; equal times compare as 0.
 */
package cn.galbelor.ting.background.history;

import java.util.Comparator;

class RecentRecordComparator implements Comparator<PlayHistory.PlayRecord> {
    final RecentPlayHistory history;

    RecentRecordComparator(RecentPlayHistory history) {
        this.history = history;
    }

    @Override
    public int compare(PlayHistory.PlayRecord lhs, PlayHistory.PlayRecord rhs) {
        // Explicit comparisons avoid casting a long difference to int, which could flip the sign.
        if (lhs.playTime < rhs.playTime) {
            return 1;
        } else if (lhs.playTime > rhs.playTime) {
            return -1;
        } else {
            return 0;
        }
    }
}
