/*
 * Holds up to 100 recently played albums, one record each, sorted newest first and mirrored in the
 * recent play history table. Loading and every record call re-sort the list and trim the oldest
 * entries from both memory and the table. Changes after construction notify DataSource listeners,
 * which read rows through getCount and getItem.
 */
package cn.galbelor.ting.background.history;

import java.util.ArrayList;
import java.util.Collections;

import cn.galbelor.ting.db.TableUtils;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.Track;
import cn.galbelor.ting.background.history.PlayHistory.PlayRecord;

public class RecentPlayHistory extends HistoryBase {
    private final static String KEY_ALBUM = "ab";
    private final static String KEY_AUDIO = "ad";
    private final static String KEY_POSITION = "app";
    private final static String KEY_LAST_PLAY_TIME = "lpt";

    /**
     * Cap on stored albums. If a sort leaves 101 records, the last and oldest one is removed and
     * its row deleted.
     */
    private static int MAX_SIZE = 100;

    private final ArrayList<PlayRecord> records = new ArrayList<>();

    @Override
    public PlayRecord getItem(int index) {
        return getRecordAt(index);
    }

    public RecentPlayHistory() {
        loadHistory();
    }

    private void loadHistory() {
        ArrayList<TableUtils.Record> items = TableUtils.loadRecords(TableUtils.RECENT_ALBUM_PLAY_HISTORY_TABLE);
        for (TableUtils.Record item: items) {
            PlayRecord record = AlbumPlayHistory.fromJson(item.data);
            records.add(record);
        }

        // Listeners are not notified during construction. This call also trims a table that holds
        // more than MAX_SIZE rows.
        sortAndTrim(false);
    }

    private void sortAndTrim(boolean notify) {
        // newest first, so the oldest records are at the end
        Collections.sort(records, new RecentRecordComparator(this));
        while (records.size() > MAX_SIZE) {
            PlayRecord record = records.remove(records.size() - 1);
            TableUtils.deleteRecord(TableUtils.RECENT_ALBUM_PLAY_HISTORY_TABLE, record.album.id);
        }

        if (notify) {
            notifyListeners();
        }
    }

    @Override
    public PlayRecord getRecord(long albumId) {
        // Linear scan. Album ids stay unique in the list because record() reuses an existing
        // entry.
        for (PlayRecord record: records) {
            if (record.album.id == albumId) {
                return record;
            }
        }
        return null;
    }

    @Override
    public void record(Album album, Track audio, int position) {
        if (album == null || audio == null) {
            return;
        }

        PlayRecord record = getRecord(album.id);
        if (record == null) {
            record = new PlayRecord();
            records.add(record);
        }

        record.album = album;
        record.audio = audio;
        record.position = position;
        record.playTime = System.currentTimeMillis();

        // Sorting runs before the row write. The record's current play time sorts it ahead of
        // older entries.
        sortAndTrim(true);

        TableUtils.replaceRecord(TableUtils.RECENT_ALBUM_PLAY_HISTORY_TABLE, album.id, AlbumPlayHistory.toJson(record));
    }

    @Override
    public void clear() {
        // Deletes every row in one transaction, then clears memory and notifies listeners.
        Services.getDatabase().beginTransaction();
        for (PlayRecord record: records) {
            TableUtils.deleteRecord(TableUtils.RECENT_ALBUM_PLAY_HISTORY_TABLE, record.album.id);
        }
        Services.getDatabase().setTransactionSuccessful();
        Services.getDatabase().endTransaction();

        records.clear();
        notifyListeners();
    }

    @Override
    public Album getLatestAlbum() {
        // Index 0 is the newest because the list is kept sorted by descending play time; null when
        // the list is empty.
        return records.isEmpty() ? null : records.get(0).album;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    public PlayRecord getRecordAt(int index) {
        // An index out of range returns null instead of throwing.
        if (index >= 0 && index < records.size()) {
            return records.get(index);
        }
        return null;
    }
}
