/*
 * Holds one album's finished downloads as a list data source, pairing each track with the row id
 * of its downloaded-audios record. The manager fills it through addAudio, and load sorts the
 * tracks and notifies listeners. Removal deletes each local file and row, and once no tracks
 * remain the album asks its manager to drop it.
 */
package cn.galbelor.ting.background.download;

import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.DataSource;
import cn.galbelor.ting.background.model.Track;
import cn.galbelor.ting.db.TableUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The downloaded tracks of one album, in download order or its reverse.
 */
public class DownloadAlbum extends DataSource<Track> {
    private final DownloadManager manager;
    private final Album album;
    final ArrayList<Track> tracks = new ArrayList<Track>();
    /**
     * Lookups use Track's equals and hashCode. removeAudio is therefore safest with the stored
     * instance, such as the one findAudio returns.
     */
    private final HashMap<Track, Long> rowIds = new HashMap<Track, Long>();
    private boolean ascending = true;

    DownloadAlbum(DownloadManager manager, Album album) {
        this.manager = manager;
        this.album = album;
    }

    public Album getAlbum() {
        return album;
    }

    void addAudio(long rowId, Track audio) {
        rowIds.put(audio, rowId);
        tracks.add(audio);
    }

    Track findAudio(Track audio) {
        for (Track track : tracks) {
            // Matches with isSameTrack, so a track object from elsewhere maps to the stored
            // instance.
            if (track.isSameTrack(audio)) {
                return track;
            }
        }
        return null;
    }

    /**
     * Puts the tracks in the chosen order: by row id, which is download order, or its reverse.
     */
    public void load() {
        Collections.sort(tracks, new Comparator<Track>() {
            @Override
            public int compare(Track lhs, Track rhs) {
                // Row ids 3 and 7 compare as negative, so row 3 comes first when ascending.
                // Negating the result puts row 7 first.
                int order = Long.compare(rowIds.get(lhs), rowIds.get(rhs));
                return ascending ? order : -order;
            }
        });
        notifyListeners();
    }

    public boolean isAscending() {
        return ascending;
    }

    public void toggleOrder() {
        ascending = !ascending;
        load();
    }

    /**
     * Deletes the track's file and row.
     */
    public void removeAudio(Track audio) {
        Long rowId = rowIds.remove(audio);
        // A track that is not in the album gives null, and nothing is deleted or notified.
        if (rowId != null) {
            tracks.remove(audio);
            new File(audio.getLocalPath()).delete();
            TableUtils.deleteRecord(TableUtils.DOWNLOADED_AUDIOS_TABLE, rowId);
            notifyListeners();
            if (tracks.isEmpty()) {
                manager.removeAlbum(this);
            }
        }
    }

    public void clear() {
        for (Track audio : tracks) {
            new File(audio.getLocalPath()).delete();
            TableUtils.deleteRecord(TableUtils.DOWNLOADED_AUDIOS_TABLE, rowIds.get(audio));
        }
        tracks.clear();
        rowIds.clear();
        notifyListeners();
        // Listeners see the empty list before the manager drops the album.
        manager.removeAlbum(this);
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Track getItem(int index) {
        return tracks.get(index);
    }
}
