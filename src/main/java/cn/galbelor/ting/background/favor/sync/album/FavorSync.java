/*
 * Pulls favorite-album changes from the server and stores them locally. syncFavors sends the last
 * update time as "t", plus common parameters, to the sync endpoint. FavorSyncListener receives the
 * reply and on success calls applyFavors, which saves each album inside one database transaction
 * and returns the server's "ut" time to the caller's SyncCallback.
 */
package cn.galbelor.ting.background.favor.sync.album;

import cn.cydevex.net.JsonTask;
import cn.cydevex.net.NetworkClient;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.service.FavorAlbumsInfoUpdateService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏专辑的同步
 */
public class FavorSync {

	public interface SyncCallback {
		void onSynced(boolean success, int updateTime);
	}

	public void syncFavors(int lastUpdateTime, final SyncCallback listener) {
		JSONObject params = new JSONObject();
		try {
			params.put("t", lastUpdateTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiUrls.addCommonParams(params);
		String url = ApiUrls.buildApiUrl("/my/syncfavors");
		NetworkClient client = Services.getNetworkClient();
		JsonTask task = new JsonTask(url, client, params, new FavorSyncListener(this, params, listener));
		task.start();
	}

	/**
	 * Returns 0 when "ut" is absent, because optInt defaults to 0; when "list" is missing nothing
	 * is written and no info update starts.
	 */
	final int applyFavors(JSONObject data) {
		int updateTime = data.optInt("ut");
		JSONArray list = data.optJSONArray("list");
		if (list != null) {
			Services.getDatabase().beginTransaction();
			// Entries that are not JSON objects are skipped, not treated as failures.
			for (int i = 0; i < list.length(); ++i) {
				JSONObject albumInfo = list.optJSONObject(i);
				if (albumInfo != null) {
					saveAlbum(albumInfo);
				}
			}
			Services.getDatabase().setTransactionSuccessful();
			Services.getDatabase().endTransaction();
			// The info refresh starts only after the transaction has been committed and ended.
			FavorAlbumsInfoUpdateService.startUpdate();
		}
		return updateTime;
	}

	private void saveAlbum(JSONObject info) {
		Album album = new Album().updateFromJson(info.optJSONObject("ainfo"));
		Services.getFavorAlbumStore().findOrAdd(album);
	}
}
