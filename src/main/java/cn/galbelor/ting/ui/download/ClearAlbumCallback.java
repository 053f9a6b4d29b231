/*
 * Runs when the clear-album dialog closes. On confirm it empties the album and removes the sort
 * header from the list; otherwise nothing changes.
 */
package cn.galbelor.ting.ui.download;

import cn.cydevex.ui.widget.SDAlertDlg;

// Handle clear album confirmation.
class ClearAlbumCallback implements SDAlertDlg.ResultListener {
    final ActivityDownloadedAlbumAudios activity;

    ClearAlbumCallback(ActivityDownloadedAlbumAudios activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            activity.album.clear();
            activity.audioList.removeHeaderView(activity.batchOperateView);
        }
    }
}
