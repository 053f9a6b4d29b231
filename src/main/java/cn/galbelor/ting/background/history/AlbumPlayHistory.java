/*
 * Keeps the latest playback state per album. The records are loaded from the album play history
 * table when constructed and written back one row at a time after each record call. The static
 * toJson and fromJson define the stored JSON shape, which RecentPlayHistory reuses for its own
 * table.
 */
package cn.galbelor.ting.background.history;

import java.util.ArrayList;
import java.util.HashMap;

import cn.galbelor.ting.db.TableUtils;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.Track;

import org.json.JSONException;
import org.json.JSONObject;

//以专辑为key存放
public class AlbumPlayHistory extends PlayHistory {
    private static final String KEY_ALBUM = "ab";
    private static final String KEY_AUDIO = "ad";
    private static final String KEY_POSITION = "app";
    private static final String KEY_LAST_PLAY_TIME = "lpt";

    /**
     * Keyed by album id, so each album keeps a single record: the last track played in it, its
     * position and the time.
     */
    private final HashMap<Long, PlayRecord> recordsById = new HashMap<>();

    public AlbumPlayHistory() {
        this.loadHistory();
    }

    private void loadHistory() {
        // Row ids are the album ids that record() writes, so the map keys line up with getRecord
        // lookups.
        ArrayList<TableUtils.Record> items = TableUtils.loadRecords(TableUtils.ALBUM_PLAY_HISTORY_TABLE);
        for (TableUtils.Record item: items) {
            PlayRecord record = fromJson(item.data);
            recordsById.put(item.id, record);
        }
    }

    /**
     * The audio entry is left out when no track is set, and fromJson then leaves audio null.
     */
    public static JSONObject toJson(PlayRecord record) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_ALBUM, record.album.toJson());
            if (record.audio != null) {
                json.put(KEY_AUDIO, record.audio.toJson());
            }
            json.put(KEY_POSITION, record.position);
            json.put(KEY_LAST_PLAY_TIME, record.playTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static PlayRecord fromJson(JSONObject json) {
        PlayRecord ret = new PlayRecord();
        ret.album = new Album().fromJson(json.optJSONObject(KEY_ALBUM));
        JSONObject audioJson = json.optJSONObject(KEY_AUDIO);
        if (audioJson != null) {
            ret.audio = new Track().parseJson(audioJson);
        }
        // Missing keys read as 0, so a stored record without them has position 0 and play time 0.
        ret.position = json.optInt(KEY_POSITION);
        ret.playTime = json.optLong(KEY_LAST_PLAY_TIME);
        return ret;
    }

    @Override
    public PlayRecord getRecord(long albumId) {
        // Null for an album never recorded here.
        return recordsById.get(albumId);
    }

    @Override
    public void record(Album album, Track audio, int position) {
        // A null album or track is ignored completely, including the forward to the recent
        // history.
        if (album == null || audio == null) {
            return;
        }

        // Every record is also passed to the recent history from Services.getHistoryBase() before
        // the local update.
        Services.getHistoryBase().record(album, audio, position);

        // An existing record is updated in place, so objects returned earlier by getRecord see the
        // new values.
        PlayRecord record = getRecord(album.id);
        if (record == null) {
            record = new PlayRecord();
            recordsById.put(album.id, record);
        }
        record.album = album;
        record.audio = audio;
        record.position = position;
        record.playTime = System.currentTimeMillis();

        TableUtils.replaceRecord(TableUtils.ALBUM_PLAY_HISTORY_TABLE, album.id, toJson(record));
    }
}
