/*
 * Runs when the delete-track dialog closes. Only on confirm does it remove, from the screen's
 * album, the one track this callback was built with.
 */
package cn.galbelor.ting.ui.download;

import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.background.model.Track;

// Handle delete audio confirmation
class DeleteAudioCallback implements SDAlertDlg.ResultListener {
    final ActivityDownloadedAlbumAudios activity;
    final Track audio;

    DeleteAudioCallback(ActivityDownloadedAlbumAudios activity, Track audio) {
        this.activity = activity;
        this.audio = audio;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            activity.album.removeAudio(audio);
        }
    }
}
