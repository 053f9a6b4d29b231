/*
 * Stores JSON objects as text rows in two-column tables, each row keyed by an integer _id, and
 * reads them back as Record objects. Every access goes through Services.getDatabase(). Loading
 * also deletes rows whose text no longer parses as JSON.
 */
package cn.galbelor.ting.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cydevex.util.Logger;
import cn.galbelor.ting.background.Services;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * table creation and record access
 */
public class TableUtils {
    public static final String ALBUM_PLAY_HISTORY_TABLE = "album_play_history";
    public static final String RECENT_ALBUM_PLAY_HISTORY_TABLE = "recent_album_play_history";
    public static final String DOWNLOADING_AUDIOS_TABLE = "downloading_audios";
    public static final String DOWNLOADED_AUDIOS_TABLE = "downloaded_audios";
    public static final String FAVOR_ALBUMS_TABLE = "favor_albums";
    public static final String REMOVED_FAVOR_ALBUMS_TABLE = "removed_favor_albums";

    private static final String ID_COLUMN = "_id";
    private static final String DATA_COLUMN = "data";

    /**
     * One loaded row: its _id and the parsed JSON data.
     */
    public static class Record {
        public long id;
        public JSONObject data;
    }

    public static void createTable(
            SQLiteDatabase db, String tableName) {
        String sql = "create table if not exists " + tableName
                + "(" + ID_COLUMN + " integer primary key, "
                + DATA_COLUMN + " text not null"
                + ");";
        db.execSQL(sql);
    }

    public static long insertRecord(String tableName, JSONObject data) {
        SQLiteDatabase db = Services.getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DATA_COLUMN, data.toString());
        // Returns the new row id, which SQLite assigns because _id is omitted, or -1 if the insert
        // fails.
        return db.insert(tableName, null, cv);
    }

    public static void replaceRecord(String tableName, long id, JSONObject data) {
        SQLiteDatabase db = Services.getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(ID_COLUMN, id);
        cv.put(DATA_COLUMN, data.toString());
        // replace means insert-or-replace, so a row with this id is overwritten, and if there is
        // none, a new row is inserted with this id.
        db.replace(tableName, null, cv);
    }

    public static void deleteRecord(String tableName, long id) {
        SQLiteDatabase db = Services.getDatabase();
        // The id is a long, so it is concatenated into the where clause without quoting.
        db.delete(tableName, ID_COLUMN + "=" + id, null);
    }

    public static ArrayList<Record> loadRecords(String tableName) {
        SQLiteDatabase db = Services.getDatabase();
        ArrayList<Record> list = new ArrayList<Record>();
        ArrayList<Long> invalidIds = new ArrayList<Long>();
        String columns[] = {ID_COLUMN, DATA_COLUMN};
        // All columns are selected, so indexes 0 and 1 below depend on the _id, data order that
        // createTable uses.
        Cursor c = db.query(
                tableName, null,
                null, null, null, null, null);
        while (c.moveToNext()) {
            Record r = new Record();
            r.id = c.getLong(0);
            String data = c.getString(1);
            try {
                r.data = new JSONObject(data);
            } catch (JSONException e) {
                Logger.error("invalid data, id: " + r.id);
                invalidIds.add(r.id);
                // Rows that fail to parse are left out of the result and remembered for deletion.
                continue;
            }
            list.add(r);
        }
        c.close();

        // 从数据库中删除无效数据
        if (!invalidIds.isEmpty()) {
            // Deletes run only after the cursor is closed. Example: with row 1 holding {} and row
            // 2 holding abc, the list returned holds row 1, and row 2 is deleted.
            for (Long id : invalidIds) {
                deleteRecord(tableName, id);
            }
        }

        return list;
    }
}
