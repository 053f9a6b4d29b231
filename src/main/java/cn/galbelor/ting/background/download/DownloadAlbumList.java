/*
 * Abstract DataSource of DownloadAlbum items; implementations record a finished track under its
 * album, tell whether a track is already stored and return an album's tracks.
 */
package cn.galbelor.ting.background.download;

import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.DataSource;
import cn.galbelor.ting.background.model.Track;

import java.util.ArrayList;

/**
 * The downloaded tracks, grouped by album.
 */
public abstract class DownloadAlbumList extends DataSource<DownloadAlbum> {
    public abstract void addAudio(Album album, Track audio);

    public abstract boolean isDownloaded(Track audio);

    public abstract ArrayList<Track> loadTracks(Album album);
}
