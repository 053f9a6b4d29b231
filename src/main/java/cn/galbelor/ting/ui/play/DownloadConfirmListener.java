/*
 * Queues the download when the user confirms the mobile-data warning, reading album and track from
 * the activity at that moment; cancelling does nothing.
 */
package cn.galbelor.ting.ui.play;

import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.background.Services;

/**
 * 非wifi状态下的下载提示框
 *
 */
class DownloadConfirmListener implements SDAlertDlg.ResultListener {

    final ActivityPlay activity;

    DownloadConfirmListener(ActivityPlay activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean confirm) {
        if (confirm) {
            Services.getDownloadTaskQueue().addTask(activity.albumInfo, activity.currentAudio);
        }
    }
}
