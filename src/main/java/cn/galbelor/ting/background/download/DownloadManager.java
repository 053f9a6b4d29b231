package cn.galbelor.ting.background.download;

import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.Track;
import cn.galbelor.ting.db.TableUtils;

import java.util.ArrayList;

/**
 * Downloaded tracks kept as rows of "downloaded_audios", one row a track, listed by album. An
 * album that loses its last track leaves the list.
 */
public class DownloadManager extends DownloadAlbumList {
    private final ArrayList<DownloadAlbum> albums = new ArrayList<DownloadAlbum>();

    public DownloadManager() {
        for (TableUtils.Record record : TableUtils.loadRecords(TableUtils.DOWNLOADED_AUDIOS_TABLE)) {
            Album album = new Album().fromJson(record.data.optJSONObject(AudioDownloadTask.KEY_ALBUM));
            Track audio = new Track().parseJson(record.data.optJSONObject(AudioDownloadTask.KEY_AUDIO));
            findAlbum(album, true).addAudio(record.id, audio);
        }
        for (DownloadAlbum album : albums) {
            album.load();
        }
    }

    private DownloadAlbum findAlbum(Album album, boolean create) {
        for (DownloadAlbum downloadAlbum : albums) {
            if (downloadAlbum.getAlbum().isSameAlbum(album)) {
                return downloadAlbum;
            }
        }
        DownloadAlbum downloadAlbum = null;
        if (create) {
            downloadAlbum = new DownloadAlbum(this, new Album(album));
            albums.add(downloadAlbum);
        }
        return downloadAlbum;
    }

    void removeAlbum(DownloadAlbum album) {
        albums.remove(album);
        notifyListeners();
    }

    /**
     * Records a finished download; a track already recorded is left as it is.
     */
    @Override
    public void addAudio(Album album, Track audio) {
        if (!isDownloaded(audio)) {
            long rowId = TableUtils.insertRecord(TableUtils.DOWNLOADED_AUDIOS_TABLE,
                    AudioDownloadTask.toRecord(album, audio));
            DownloadAlbum downloadAlbum = findAlbum(album, true);
            downloadAlbum.addAudio(rowId, audio);
            downloadAlbum.load();
            notifyListeners();
        }
    }

    @Override
    public boolean isDownloaded(Track audio) {
        for (DownloadAlbum album : albums) {
            if (album.findAudio(audio) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The album's downloaded tracks in the order its screen shows them, or null if it has none.
     */
    @Override
    public ArrayList<Track> loadTracks(Album album) {
        DownloadAlbum downloadAlbum = findAlbum(album, false);
        return downloadAlbum == null ? null : downloadAlbum.tracks;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public DownloadAlbum getItem(int index) {
        return albums.get(index);
    }
}
