/*
 * Uploads the favorite list, with play positions, after something has changed. A persisted pending
 * flag is set when favorites are added or removed, or when a play-state change finds the current
 * album among the favorites. reportFavorites sends only while the flag is set and clears it after
 * a successful response. The constructor restores the flag and registers itself for play-state
 * changes.
 */
package cn.galbelor.ting.background.album2;

import android.content.SharedPreferences;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.JsonTask;
import cn.cydevex.net.NetworkClient;
import cn.cydevex.net.NetworkUtils;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;
import cn.galbelor.ting.background.history.PlayHistory;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.player.PlaybackController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavorReporter implements PlaybackController.PlayStateListener {
    /**
     * SharedPreferences key that keeps reportPending across restarts.
     */
    private static final String PREF_KEY = "FavorAlbumsReporter.fahc";

    boolean reportPending;

    public FavorReporter() {
        loadState();
        Services.getPlaybackController().addPlayStateListener(this);
    }

    private void loadState() {
        SharedPreferences prefs = AppController.getInstance().getPrefs();
        reportPending = prefs.getBoolean(PREF_KEY, false);
    }

    final void saveState() {
        SharedPreferences.Editor editor = AppController.getInstance().getPrefs().edit();
        editor.putBoolean(PREF_KEY, reportPending);
        // commit writes the preference synchronously.
        editor.commit();
    }

    public void markReportPending() {
        // Preferences are written only on the change from false to true, so repeated calls write
        // nothing.
        if (!reportPending) {
            reportPending = true;
            saveState();
        }
    }

    public void reportFavorites() {
        FavorManager favorManager = Services.getFavorManager();
        // Needs a pending flag, at least one favorite, a signed-in user and a network. Otherwise
        // the flag stays set for a later call.
        if (reportPending && (0 != favorManager.getCount())
                && (null != Services.getAccount().getUser())
                && NetworkUtils.isNetworkAvailable(AppController.getInstance())) {
            PlayHistory history = Services.getPlayHistory();
            JSONObject jsonData = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            try {
                for (int i = 0; i < favorManager.getCount(); ++i) {
                    FavorAlbum album = favorManager.getItem(i);
                    JSONObject jsonAlbum = new JSONObject();
                    jsonAlbum.put("aid", album.id);
                    PlayHistory.PlayRecord record = history.getRecord(album.id);
                    // iid and pos are added only when play history holds a record with a track for
                    // this album; otherwise the entry carries aid alone.
                    if (null != record && (null != record.audio)) {
                        jsonAlbum.put("iid", record.audio.id);
                        jsonAlbum.put("pos", record.position);
                    }
                    jsonArray.put(jsonAlbum);
                }

                jsonData.put("list", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ApiUrls.addCommonParams(jsonData);

            String url = ApiUrls.buildApiUrl("/album/reportfavor");
            NetworkClient networkClient = Services.getNetworkClient();
            JsonTask task = new JsonTask(url, networkClient, jsonData, new BaseRequest.Callback() {
                @Override
                public void onResponse(BaseRequest request) {
                    // A failed response leaves reportPending set, so the next reportFavorites call
                    // sends again.
                    if (request.result.success) {
                        reportPending = false;
                        saveState();
                    }
                }
            });

            task.start();
        }
    }

    @Override
    public void onPlayStateChanged() {
        // While a report is already pending this scan is skipped. Otherwise every play-state change
        // compares the current album against all favorites.
        if (!reportPending) {
            Album album = Services.getPlaybackController().getCurrentAlbum();
            FavorManager favorManager = Services.getFavorManager();
            for (int i = 0; i < favorManager.getCount(); ++i) {
                FavorAlbum favorite = favorManager.getItem(i);
                if (favorite.isSameAlbum(album)) {
                    markReportPending();
                    break;
                }
            }
        }
    }
}
