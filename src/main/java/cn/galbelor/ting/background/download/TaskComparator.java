/*
 * Orders download tasks by ascending rowId; DownloadQueue sorts its loaded tasks with it.
 */
package cn.galbelor.ting.background.download;

import java.util.Comparator;

class TaskComparator implements Comparator {
    final DownloadQueue queue;

    TaskComparator(DownloadQueue queue) {
        this.queue = queue;
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareTasks((AudioDownloadTask) object1, (AudioDownloadTask) object2);
    }

    /**
     * Example: rowIds 3 and 7 give -1, so task 3 comes first. Equal rowIds give 0.
     */
    public int compareTasks(AudioDownloadTask lhs, AudioDownloadTask rhs) {
        if (lhs.rowId < rhs.rowId) {
            return -1;
        } else if (lhs.rowId > rhs.rowId) {
            return 1;
        }

        return 0;
    }
}
