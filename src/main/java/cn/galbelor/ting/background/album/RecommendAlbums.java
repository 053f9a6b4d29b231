/*
 * Serves the recommended album list with a five-minute file cache. The constructor loads the saved
 * first page and its fetch time, and requestPage refreshes only after that time is more than five
 * minutes old. Every applied server response resets the fetch time, and a first-page response is
 * written to the file together with it. Each parsed album is tagged with the recommend report
 * source.
 */
package cn.galbelor.ting.background.album;

import java.io.File;

import cn.cydevex.util.cache.JsonFileUtil;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ActionReporter;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.AlbumList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAlbums extends AlbumList {
    private static final String CACHE_FILE_NAME = "album_recommend_list.dat";
    private static final String KEY_TIMESTAMP = "lqst";
    private static final String KEY_DATA = "data";
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private static final int CACHE_DURATION_MS = 5 * 60 * 1000;
    private long lastFetchTime;

    public RecommendAlbums() {
        super(AlbumListType.kRecommend);
        loadCache();
    }

    public void requestPage() {
        // A page fetched at time T is reused until T + 300000 ms; with no cache lastFetchTime is
        // 0, so the first call refreshes.
        if (lastFetchTime + CACHE_DURATION_MS < System.currentTimeMillis()) {
            refresh(null);
        }
    }

    private void loadCache() {
        String cacheFile = cacheFilePath();
        // The file is read and written as GBK text. When readJson returns null, the list stays
        // empty and lastFetchTime stays 0.
        JSONObject cache = JsonFileUtil.readJson(new File(cacheFile), "GBK");
        if (cache != null) {
            lastFetchTime = cache.optLong(KEY_TIMESTAMP);
            JSONObject data = cache.optJSONObject(KEY_DATA);
            if (data != null) {
                // Calls the base method directly, so cached data is not written back and its
                // stored timestamp is kept instead of being reset to now.
                super.applyResponse(data);
            }
        }
    }

    private void saveCache(JSONObject response) {
        JSONObject cache = new JSONObject();
        try {
            cache.put(KEY_TIMESTAMP, lastFetchTime);
            cache.put(KEY_DATA, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonFileUtil.writeJson(cache, new File(cacheFilePath()), "GBK");
    }

    private String cacheFilePath() {
        return Services.getStorageDirs().getDataDir() + CACHE_FILE_NAME;
    }

    @Override
    protected void applyResponse(JSONObject response) {
        super.applyResponse(response);

        // Set before saveCache so the file stores the time of this fetch.
        lastFetchTime = System.currentTimeMillis();

        if (offset == 0) {//first page
            saveCache(response);
        }
    }

    @Override
    protected Album parseAlbum(JSONObject jo) {
        Album album =  super.parseAlbum(jo);
        album.source = ActionReporter.ReportSource.kRecommend;
        return album;
    }
}
