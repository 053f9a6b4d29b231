/*
 * Hands a finished sync request back to FavorSync: on success it applies the returned data and
 * reports the new update time; otherwise it reports failure with time 0.
 */
package cn.galbelor.ting.background.favor.sync.album;

import cn.cydevex.net.BaseRequest;

import org.json.JSONObject;

class FavorSyncListener implements BaseRequest.Callback {
	final FavorSync.SyncCallback listener;
	final JSONObject params;
	final FavorSync sync;

	FavorSyncListener(FavorSync sync, JSONObject params, FavorSync.SyncCallback listener) {
		this.sync = sync;
		this.params = params;
		this.listener = listener;
	}

	@Override
	public void onResponse(BaseRequest request) {
		int updateTime = 0;
		if (request.result.success) {
			updateTime = sync.applyFavors(request.result.data);
		}
		if (listener != null) {
			listener.onSynced(request.result.success, updateTime);
		}
	}
}
