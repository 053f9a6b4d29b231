/*
 * Defines the favorites store's contract: add, remove, lookup and read state for favorite albums,
 * plus access to the update checker and reporter. Counting, indexed access and listener
 * notification come from DataSource.
 */
package cn.galbelor.ting.background.album2;

import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.DataSource;

public abstract class FavorManager extends DataSource<FavorAlbum> {
    public abstract void add(Album album);
    public abstract boolean contains(long albumId);
    public abstract void remove(long albumId);
    public abstract boolean hasNewAlbums();
    public abstract AlbumUpdateChecker getChecker();
    public abstract void markRead(long albumId);
    public abstract FavorAlbum findAlbum(long albumId);
    public abstract FavorReporter getReporter();
}
