/*
 * Opens the app's SQLite database at schema version 1 and creates its six record tables.
 */
package cn.galbelor.ting.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "kting";
    private static final int DATABASE_VERSION = 1;
    public DatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Every table gets the same _id and JSON data layout from TableUtils.createTable, which
        // uses create if not exists.
        TableUtils.createTable(
                db, TableUtils.ALBUM_PLAY_HISTORY_TABLE);
        TableUtils.createTable(
                db, TableUtils.RECENT_ALBUM_PLAY_HISTORY_TABLE);
        TableUtils.createTable(db, TableUtils.DOWNLOADING_AUDIOS_TABLE);
        TableUtils.createTable(db, TableUtils.DOWNLOADED_AUDIOS_TABLE);
        TableUtils.createTable(db, TableUtils.FAVOR_ALBUMS_TABLE);
        TableUtils.createTable(db, TableUtils.REMOVED_FAVOR_ALBUMS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Rerunning onCreate on a version change keeps the existing tables and rows and only adds
        // missing tables, because each create is if not exists.
        onCreate(db);
    }

    @Override
    public void onDowngrade (SQLiteDatabase db, int oldVersion, int newVersion)
    {
        onCreate(db);
    }
}
