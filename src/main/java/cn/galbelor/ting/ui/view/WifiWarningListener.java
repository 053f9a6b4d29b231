/*
 * Dialog result handler used when the user confirms a download on a mobile connection: it queues
 * the row's bound item with its album and refreshes that row's download state, and a cancel does
 * nothing.
 */
package cn.galbelor.ting.ui.view;

import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.background.Services;

/**
 * 继续下载功能
 */
class WifiWarningListener implements SDAlertDlg.ResultListener {
    final AudioListItemView itemView;

    WifiWarningListener(AudioListItemView theView) {
        itemView= theView;
    }

    @Override
    public void onResult(final boolean isOkClicked) {
        if (isOkClicked) {
            Services.getDownloadTaskQueue().addTask(itemView.audio.getAlbum(), itemView.audio);
            itemView.updateDownloadState();
        }
    }
}
