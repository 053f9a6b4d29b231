package cn.galbelor.ting.background.history;

import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.Track;

public abstract class PlayHistory {
    /**
     * Where playback stood in an album: the album, the last track, its position, and the play time
     * in epoch milliseconds.
     */
    public static class PlayRecord {
        public Album album;
        public Track audio;
        public int position;
        public long playTime;
    }

    public abstract PlayRecord getRecord(long albumId);

    public abstract void record(Album album, Track audio, int position);
}
