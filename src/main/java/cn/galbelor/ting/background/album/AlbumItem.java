/*
 * A track entry that keeps a link to its album; when none was given, getAlbum creates one from the
 * inherited albumId on first use, or returns null if albumId is not positive.
 */
package cn.galbelor.ting.background.album;

import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.Track;

public class AlbumItem extends Track {
    private Album album;//可能为NULL

    public AlbumItem() {
    }

    public AlbumItem(Album album) {
        super(album.id);
        this.album = album;
    }

    public Album getAlbum() {
        if (album == null && albumId > 0) {
            album = new Album(albumId);
        }
        return album;
    }
}
