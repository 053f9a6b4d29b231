/*
 * Receives the clear-history dialog's answer and, only when the user confirms, clears the
 * activity's history manager; a declined dialog changes nothing.
 */
package cn.galbelor.ting.ui.myinfo.play_history;

import cn.cydevex.ui.widget.SDAlertDlg;

class ClearHistoryListener implements SDAlertDlg.ResultListener {

    final ActivityPlayHistory activity;

    ClearHistoryListener(ActivityPlayHistory activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean isConfirmed) {
        if (isConfirmed) {
            activity.historyManager.clear();
        }
    }
}
