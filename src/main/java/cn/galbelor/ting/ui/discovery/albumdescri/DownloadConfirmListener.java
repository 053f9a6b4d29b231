/*
 * On OK, wraps the screen's album in an AlbumDirectory and loads its program list, passing the
 * result to DownloadTaskCallback; cancel does nothing.
 */
package cn.galbelor.ting.ui.discovery.albumdescri;

import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.background.model.AlbumDirectory;

class DownloadConfirmListener implements SDAlertDlg.ResultListener {

	final ActivityAlbumDescri activity;

	DownloadConfirmListener(ActivityAlbumDescri activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean isOkClicked) {
		if (isOkClicked) {
			final AlbumDirectory album = new AlbumDirectory(activity.albumData);
			album.loadDirectory(new DownloadTaskCallback(this, album));
		}
	}
}
