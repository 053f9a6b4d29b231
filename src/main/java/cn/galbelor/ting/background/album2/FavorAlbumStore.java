/*
 * Keeps favorite albums in memory, mirrors each change into the favorite-albums table, and tells
 * listeners. The list is loaded and sorted newest-first once, at construction. Later additions go
 * to index 0, which matches that sort because a new favorite's addTime is the current time. Adding
 * or removing also records a stat and marks FavorReporter as pending, and read-state changes
 * refresh the notify flag. Lookups are linear scans by id.
 */
package cn.galbelor.ting.background.album2;

import cn.cydevex.util.Logger;
import cn.galbelor.ting.db.TableUtils;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.StatReporter;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.service.FavorAlbumsInfoUpdateService;

import java.util.ArrayList;
import java.util.Collections;

public class FavorAlbumStore extends FavorManager {
    /**
     * Sorted by addTime descending. The update checker and reporter walk it by index through
     * getCount and getItem.
     */
    private final ArrayList<FavorAlbum> albums = new ArrayList<FavorAlbum>();
    /**
     * Created together with the store. FavorReporter's constructor registers it for play-state
     * changes.
     */
    private final AlbumUpdateChecker checker = new AlbumUpdateChecker();
    private final FavorReporter reporter = new FavorReporter();

    public FavorAlbumStore() {
        loadAlbums();
    }

    private void loadAlbums() {
        ArrayList<TableUtils.Record> records = TableUtils.loadRecords(TableUtils.FAVOR_ALBUMS_TABLE);
        for (TableUtils.Record record : records) {
            FavorAlbum album = new FavorAlbum(record.data);
            albums.add(album);
        }

        sortAlbums();
    }

    private void sortAlbums() {
        Collections.sort(albums, new AlbumComparator(this));
    }

    @Override
    public boolean contains(long albumID) {
        return null != findAlbum(albumID);
    }

    @Override
    public void add(Album inputAlbum) {
        // A duplicate id is ignored: no save, listener call or stat.
        if (!contains(inputAlbum.id)) {
            FavorAlbum newAlbum = new FavorAlbum(inputAlbum);
            // Only albums favorited through add get this flag; records loaded from the table keep
            // their saved value.
            newAlbum.isNew = true;
            newAlbum.save();
            albums.add(0, newAlbum);

            notifyListeners();
            // 在后台更新收藏专辑的信息
            FavorAlbumsInfoUpdateService.startUpdate();
            Services.getStatReporter().addAlbumStat(inputAlbum.id, StatReporter.StatType.kFavor, 1);
            reporter.markReportPending();
        }
    }

    /**
     * Returns the existing favorite or creates and saves one. Unlike add, this sets no
     * isNew flag, starts no info update and records no stat.
     */
    public FavorAlbum findOrAdd(Album inputAlbum) {
        FavorAlbum foundAlbum = findAlbum(inputAlbum.id);
        if (null == foundAlbum) {
            foundAlbum = new FavorAlbum(inputAlbum);
            foundAlbum.save();
            albums.add(0, foundAlbum);
            notifyListeners();
        }

        return foundAlbum;
    }

    @Override
    public void remove(long albumID) {
        FavorAlbum foundAlbum = null;

        for (FavorAlbum album : albums) {
            if (album.id == albumID) {
                foundAlbum = album;
                break;
            }
        }

        // The album leaves the list and listeners are told before its row is deleted and the stat
        // of -1 is recorded. An unknown id does nothing.
        if (null != foundAlbum) {
            albums.remove(foundAlbum);
            notifyListeners();
        }

        if (null != foundAlbum) {
            foundAlbum.remove();
            Services.getStatReporter().addAlbumStat(albumID, StatReporter.StatType.kFavor, -1);
            reporter.markReportPending();
            Services.getNotifyFlagManager().refresh();
        }
    }

    @Override
    public void markRead(long albumID) {
        for (FavorAlbum album : albums) {
            if (album.id == albumID) {
                // Only the first album with this id is checked, and nothing is written or notified
                // when its count is already 0.
                if (0 != album.getNewCount()) {
                    album.clearNewCount();
                    notifyListeners();
                    Services.getNotifyFlagManager().refresh();
                }
                break;
            }
        }
    }

    @Override
    public boolean hasNewAlbums() {
        for (FavorAlbum album : albums) {
            if (album.getNewCount() > 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public FavorAlbum findAlbum(long albumID) {
        for (FavorAlbum album : albums) {
            if (album.id == albumID) {
                return album;
            }
        }

        return null;
    }

    @Override
    public AlbumUpdateChecker getChecker() {
        return checker;
    }

    @Override
    public FavorReporter getReporter() {
        return reporter;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public FavorAlbum getItem(int index) {
        return getAlbum(index);
    }

    /**
     * An out-of-range index logs an error and returns null instead of throwing, so getItem callers
     * may receive null.
     */
    public FavorAlbum getAlbum(int index) {
        FavorAlbum album = null;
        if (index >= 0 && index < albums.size()) {
            album = albums.get(index);
        } else {
            Logger.error("invalid index: " + index);
        }

        return album;
    }
}
