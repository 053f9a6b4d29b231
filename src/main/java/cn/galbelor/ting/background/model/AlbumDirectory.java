/*
 * Extends an album with its ordered track list, loaded first from a per-album cache file and then
 * from the /album/dir API. The constructor reads the cache synchronously. loadDirectory starts one
 * JsonTask, whose DirResponseHandler writes back into the package-private request and listener
 * fields, applies the data through applyResponse and may rewrite the cache. Cached and network
 * data both pass through the same applyResponse path.
 */
package cn.galbelor.ting.background.model;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.JsonTask;
import cn.cydevex.net.NetworkClient;
import cn.cydevex.util.Logger;
import cn.cydevex.util.cache.JsonFileUtil;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 音频专辑目录
public class AlbumDirectory extends Album
{
    private static final String KEY_DATA = "data";

    public interface DirectoryListener
    {
        void onDirectoryLoaded(boolean succeeded, String errMsg);
    }

    long dirId;
    public final ArrayList<Track> tracks = new ArrayList<>();

    /**
     * Update time from the last applied response, sent as lt when no directory id is known.
     */
    private int lastTimestamp;

    BaseRequest request;
    DirectoryListener listener;

    public AlbumDirectory(Album album) {
        super(album);
        this.loadFromCache();
    }

    /**
     * The cache holds the server payload under KEY_DATA as GBK text; when the read yields null,
     * the album keeps the values copied from its source.
     */
    private void loadFromCache() {
        String cacheFilePath = getCacheFilePath();
        JSONObject object = JsonFileUtil.readJson(new File(cacheFilePath), "GBK");

        if (object != null) {
            JSONObject data = object.optJSONObject(KEY_DATA);
            if (data != null) {
                applyResponse(data);
            }
        }
    }

    final void saveToCache(JSONObject object) {
        JSONObject save = new JSONObject();
        try {
            save.put(KEY_DATA, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String cacheFilePath = this.getCacheFilePath();
        JsonFileUtil.writeJson(save, new File(cacheFilePath), "GBK");
    }

    /**
     * The id is appended straight onto the album info directory, so id 42 gives that directory
     * followed by 42.
     */
    private String getCacheFilePath() {
        return Services.getStorageDirs().getAlbumInfoDir() + this.id;
    }

    /**
     * lastTimestamp only advances while dirId is unset. The result reports whether a dir array was
     * present, not whether anything changed.
     */
    final boolean applyResponse(JSONObject object) {
        if (dirId <= 0) {
            lastTimestamp = object.optInt("ut", lastTimestamp);
        }
        JSONObject info = object.optJSONObject("ainfo");
        if (info != null) {
            updateFromJson(info);
        }

        return this.parseTracks(object);
    }

    /**
     * Replaces the track list only when dir exists. An empty dir array clears the list and still
     * returns true, and non-object entries are skipped.
     */
    private boolean parseTracks(JSONObject object) {
        boolean parsed  = false;
        JSONArray dir = object.optJSONArray("dir");
        if (dir != null) {
            tracks.clear();
            for (int i = 0; i < dir.length(); i++) {
                JSONObject obj = dir.optJSONObject(i);
                if (obj != null) {
                    Track track = parseTrack(obj);
                    tracks.add(track);
                }
            }
            parsed = true;
        }

        return parsed;
    }

    private Track parseTrack(JSONObject object) {
        Track track = new Track(this.id);
        track.id = object.optString("id");

        track.name = object.optString("n");
        track.duration = object.optInt("du");
        track.href = object.optString("h");

        track.flags = object.optInt("m");

        return track;
    }

    /**
     * While a request is in flight only the listener is swapped, so the earlier listener is never
     * called.
     */
    public void loadDirectory(DirectoryListener listener) {
        this.listener = listener;

        if (this.request == null) {
            // ask by directory id if known, else by the last update time we have
            JSONObject object = new JSONObject();
            try {
                object.put("aid", id);

                if (dirId > 0) {
                    object.put("did", dirId);
                }
                else {
                    object.put("lt", lastTimestamp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.info("object: " + object.toString());

            String url = ApiUrls.buildApiUrl("/album/dir");
            NetworkClient client = Services.getNetworkClient();
            this.request = new JsonTask(url, client, object, new DirResponseHandler(this));
            request.start();
        }
    }

    /**
     * The listener is dropped first, so the response handler has nobody to notify even if a reply
     * still arrives.
     */
    public void cancelRequest() {
        this.listener = null;
        if (this.request != null) {
            request.cancel();
            request = null;
        }
    }
}
