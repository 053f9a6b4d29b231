/*
 * Receives the program list loaded for a batch download. Whether tracks exist decides the outcome,
 * not the succeed flag: an empty list shows the hint, or a generic failure toast when the hint is
 * empty; otherwise every track is queued for download.
 */
package cn.galbelor.ting.ui.discovery.albumdescri;

import android.text.TextUtils;
import android.widget.Toast;

import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.model.AlbumDirectory;

class DownloadTaskCallback implements AlbumDirectory.DirectoryListener {

	final DownloadConfirmListener parent;
	final AlbumDirectory album;

	DownloadTaskCallback(DownloadConfirmListener parent, AlbumDirectory album) {
		this.parent = parent;
		this.album = album;
	}

	@Override
	public void onDirectoryLoaded(boolean succeed, String hint) {
		if (album.tracks.isEmpty()) {
			if (!TextUtils.isEmpty(hint)) {
				AppController.getInstance().showToast(hint, Toast.LENGTH_LONG);
			} else {
				AppController.getInstance().showToast("获取专辑节目列表失败",
						Toast.LENGTH_LONG);
			}
		} else {
			Services.getDownloadTaskQueue().addTasks(album, album.tracks);
			AppController.getInstance().showToast("加入下载队列成功",
					Toast.LENGTH_SHORT);
		}
	}
}
