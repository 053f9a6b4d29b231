/*
 * Keeps a queue of stat records, each a JSON object with type, object kind, id and count, mirrored
 * to a file so they survive restarts. The constructor reloads the file, every add method appends
 * and rewrites it, and sendPending posts a snapshot. Only the request field keeps two posts from
 * running at once.
 */
package cn.galbelor.ting.background.api;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.JsonTask;
import cn.cydevex.net.NetworkUtils;
import cn.cydevex.util.cache.JsonFileUtil;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.model.Track;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts of favours, plays and downloads per album or item. Kept like ActionReporter's reports:
 * saved to FILE_NAME after every change and posted to /stat/report by sendPending.
 */
public class StatReporter {
    public enum StatType {
        kFavor("favor"),
        kPlay("play"),
        kDownload("download");

        /**
         * The string written as "type" in each record, for example "play" for kPlay.
         */
        private final String wireName;

        StatType(String name) {
            this.wireName = name;
        }
    }

    private static final String FILE_NAME = "StatReporter.dat";

    private final ArrayList<JSONObject> pending = new ArrayList<>();
    private BaseRequest request;

    public StatReporter() {
        // Restores records left from an earlier run. Non-object entries are skipped, and a missing
        // or unparseable file leaves the queue empty.
        JSONArray json = JsonFileUtil.readJsonArray(getFile(), "GBK");
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.optJSONObject(i);
                if (obj != null) {
                    pending.add(obj);
                }
            }
        }
    }

    private File getFile() {
        // The data directory string is joined directly to the name, so it must already end with a
        // separator.
        return new File(Services.getStorageDirs().getDataDir() + FILE_NAME);
    }

    private void saveToFile() {
        // An empty queue deletes the file instead of writing "[]", so the next constructor finds
        // nothing to load.
        if (pending.isEmpty()) {
            getFile().delete();
        } else {
            JsonFileUtil.writeJsonArray(new JSONArray(pending), getFile(), "GBK");
        }
    }

    private void add(StatType type, String otype, Object id, int count) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type.wireName);
            obj.put("otype", otype);
            obj.put("id", id);
            obj.put("n", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The record is queued even if a put failed, possibly missing fields.
        pending.add(obj);
    }

    public void addAlbumStat(long albumId, StatType type, int count) {
        add(type, "album", albumId, count);
        saveToFile();
    }

    public void addItemStat(Track track, StatType type, int count) {
        add(type, "item", track.id, count);
        saveToFile();
    }

    public void addItemStats(ArrayList<Track> tracks, StatType type, int count) {
        for (Track track: tracks) {
            add(type, "item", track.id, count);
        }
        // The whole batch is written with one file write rather than one per track.
        saveToFile();
    }

    /**
     * Skips while nothing is pending, a post is in flight or there is no network. What was sent is
     * dropped only on success; counts added meanwhile wait for the next call.
     */
    public void sendPending() {
        if (pending.isEmpty() || request != null
                || !NetworkUtils.isNetworkAvailable(AppController.getInstance())) {
            return;
        }

        // A copy is posted. removeAll later matches these same objects, so records added while the
        // request runs stay pending.
        final ArrayList<JSONObject> sent = new ArrayList<>(pending);
        JSONObject json = new JSONObject();
        try {
            json.put("list", new JSONArray(sent));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUrls.addCommonParams(json);

        String url = ApiUrls.buildApiUrl("/stat/report");
        request = new JsonTask(url, Services.getNetworkClient(), json, new BaseRequest.Callback() {
            @Override
            public void onResponse(BaseRequest request) {
                // Cleared first, on failure too, so the next sendPending can post everything still
                // pending.
                StatReporter.this.request = null;
                if (request.result.success) {
                    pending.removeAll(sent);
                    saveToFile();
                }
            }
        });
        request.start();
    }
}
