/*
 * Represents a favorite album: Album data plus when it was added, how many new episodes it has,
 * and two flags. It is stored as one JSON record in the favorite-albums table, keyed by id, with
 * the Album's own JSON nested under KEY_ALBUM. toJson and the JSON constructor must use the same
 * keys, or saved favorites reload with default values.
 */
package cn.galbelor.ting.background.album2;

import cn.galbelor.ting.db.TableUtils;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.model.Album;

import org.json.JSONException;
import org.json.JSONObject;

public class FavorAlbum extends Album {
    private static final String KEY_ALBUM = "abi";
    private static final String KEY_TIME = "aft";
    private static final String KEY_COUNT = "nac";
    private static final String KEY_IS_NEW = "ina";
    private static final String KEY_PUSHED = "ppu";

    long addTime;
    private int newCount;
    boolean isNew;
    boolean pushed;

    public FavorAlbum(Album album) {
        super(album);
        // Wall-clock milliseconds; AlbumComparator sorts on this value.
        addTime = System.currentTimeMillis();
    }

    public FavorAlbum(JSONObject jsonData) {
        // Missing keys fall back to the opt defaults, 0 or false.
        fromJson(jsonData.optJSONObject(KEY_ALBUM));
        addTime = jsonData.optLong(KEY_TIME);
        newCount = jsonData.optInt(KEY_COUNT);
        isNew = jsonData.optBoolean(KEY_IS_NEW);
        pushed = jsonData.optBoolean(KEY_PUSHED);
    }

    public int getNewCount() {
        return newCount;
    }

    void clearNewCount() {
        newCount = 0;
        save();
    }

    public boolean isPushed() {
        return pushed;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put(KEY_ALBUM, super.toJson());
            jsonData.put(KEY_TIME, addTime);
            jsonData.put(KEY_COUNT, newCount);
            jsonData.put(KEY_IS_NEW, isNew);
            jsonData.put(KEY_PUSHED, pushed);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    public void save() {
        TableUtils.replaceRecord(TableUtils.FAVOR_ALBUMS_TABLE, id, toJson());
    }

    void remove() {
        TableUtils.deleteRecord(TableUtils.FAVOR_ALBUMS_TABLE, id);
    }

    /**
     * Overwrites albumNum and updateTime but adds inCount to newCount, so counts build up until
     * clearNewCount. A positive count refreshes the notify flag manager with true, and the record
     * is saved in every case.
     */
    void applyUpdate(int inSum, int inCount, int time) {
        albumNum = inSum;
        updateTime = time;
        newCount += inCount;
        if (inCount > 0) {
            Services.getNotifyFlagManager().refresh(true);
        }
        save();
    }
}
