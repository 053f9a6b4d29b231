/*
 * Contract for a play history that is also a list data source of play records. It adds album
 * lookup, recording, clearing and the latest album.
 */
package cn.galbelor.ting.background.history;

import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.DataSource;
import cn.galbelor.ting.background.model.Track;

public abstract class HistoryBase extends DataSource<PlayHistory.PlayRecord> {
    public abstract PlayHistory.PlayRecord getRecord(long albumId);

    public abstract void record(Album album, Track audio, int position);

    public abstract void clear();

    public abstract Album getLatestAlbum();
}
