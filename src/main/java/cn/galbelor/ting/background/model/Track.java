/*
 * Describes one audio track of an album and works out how to play or fetch it. parseWithDefaults
 * merges a server payload, while toJson and parseJson round-trip through the short KEY_ constants,
 * with createTime kept in milliseconds. The remaining methods combine id and albumId with app
 * services to build local paths and URLs and to check download, playback and history state.
 */
package cn.galbelor.ting.background.model;

import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;
import cn.galbelor.ting.background.history.PlayHistory;
import cn.galbelor.ting.background.player.PlaybackController;
import cn.cydevex.util.CommonUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Track
{
    /**
     * Bits 2 and 3 of flags, values 4 and 8; flags 12 sets both, and flags 4 sets only the first.
     */
    private static final int FLAG_MASK_4 = 1 << 2;
    private static final int FLAG_MASK_8 = 1 << 3;

    private static String KEY_ID = "id";
    private static String KEY_ALBUM_ID = "aid";
    private static String KEY_NAME = "an";
    private static String KEY_CATEGORY_NAME = "cn";
    private static String KEY_DURATION = "du";
    private static String KEY_PLAY_COUNT = "pc";
    private static String KEY_CREATE_TIME = "ct";
    private static String KEY_HREF = "hr";
    private static String KEY_FLAGS = "m";

    public String id;
    public long albumId;
    public String href;
    public String name;
    public String categoryName;
    public int duration;
    public int playCount;
    public long createTime;
    public int flags;

    public Track() {}

    public Track(long albumId) {
        this.albumId = albumId;
    }

    /**
     * Keys missing from the payload keep the current value. ct arrives in seconds and is stored in
     * milliseconds; the default is divided first so an absent key keeps the value, so 5,250 ms
     * becomes 5 s and then 5,000 ms.
     */
    public Track parseWithDefaults(JSONObject object) {
        this.id = object.optString("id", this.id);
        this.albumId = object.optLong("aid", this.albumId);
        this.name = object.optString("name", this.name);
        this.categoryName = object.optString("cname", this.categoryName);
        this.duration = object.optInt("du", this.duration);
        this.playCount = object.optInt("play", this.playCount);
        this.createTime = object.optLong("ct", this.createTime / 1000) * 1000;
        this.href = object.optString("href", this.href);
        this.flags = object.optInt("m", this.flags);

        return this;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(KEY_ID, id);
        object.put(KEY_ALBUM_ID, albumId);
        object.put(KEY_NAME, name);
        object.put(KEY_CATEGORY_NAME, categoryName);
        object.put(KEY_DURATION, duration);
        object.put(KEY_PLAY_COUNT, playCount);
        object.put(KEY_CREATE_TIME, createTime);
        object.put(KEY_HREF, href);
        object.put(KEY_FLAGS, flags);

        return object;
    }

    /**
     * Unlike parseWithDefaults, missing keys reset fields to 0 or empty strings, and ct is taken
     * as milliseconds, just as toJson writes it.
     */
    public Track parseJson(JSONObject object) {
        if (object != null) {
            id = object.optString(KEY_ID);
            albumId = object.optLong(KEY_ALBUM_ID);
            name = object.optString(KEY_NAME);
            categoryName = object.optString(KEY_CATEGORY_NAME);
            duration = object.optInt(KEY_DURATION);
            playCount = object.optInt(KEY_PLAY_COUNT);
            createTime = object.optLong(KEY_CREATE_TIME);
            href = object.optString(KEY_HREF);
            flags = object.optInt(KEY_FLAGS);
        }

        return this;
    }

    /**
     * Identity is the id string alone; a null argument gives false.
     */
    public boolean isSameTrack(Track track) {
        return track == null ? false : this.id.equals(track.id);
    }

    public boolean hasFlagMask4() {
        return (this.flags & FLAG_MASK_4) != 0;
    }

    public boolean hasFlagMask8() {
        return (this.flags & FLAG_MASK_8) != 0;
    }

    // local file if cached, else the remote url
    public String getPlayableUri() {
        String uri = null;

        if (this.isCachedLocally()) {
            uri = this.getLocalPath();
        }
        else {
            uri = ApiUrls.playMp3Url(this.id);
        }

        return uri;
    }

    public String getRemoteUrl() {
        return ApiUrls.playMp3Url(this.id);
    }

    public String getDownloadUrl() {
        return ApiUrls.downloadAacUrl(this.id);
    }

    public String getPlayCountText() {
        return Integer.toString(playCount);
    }

    public String getCreateTimeText() {
        return CommonUtil.timeAgo(this.createTime);
    }

    public boolean isDownloaded() {
        return Services.getDownloadAlbumList().isDownloaded(this);
    }

    public boolean isDownloading() {
        return Services.getDownloadTaskQueue().containsTask(this);
    }

    /**
     * A file existing at the download path counts as cached, whatever its size.
     */
    public boolean isCachedLocally() {
        String localPath = this.getLocalPath();
        File file = new File(localPath);
        return file.exists();
    }

    /**
     * Matches only while playing; paused playback gives false.
     */
    public boolean isCurrentTrack() {
        PlaybackController playbackController =
            Services.getPlaybackController();
        return playbackController.isPlaying() &&
                this.isSameTrack(playbackController.getCurrentAudio());
    }

    /**
     * True when the album's play-history record points at this track id; no record gives false.
     */
    public boolean isLastPlayedInAlbum() {
        PlayHistory.PlayRecord record = Services.getPlayHistory().getRecord(this.albumId);
        return record != null && this.isSameTrack(record.audio);
    }

    /**
     * Built from the download directory, album id, a slash and the track id, so album 7 with id
     * abc gives that directory followed by 7/abc. isCachedLocally relies on this layout.
     */
    public String getLocalPath() {
        return Services.getStorageDirs().getDownloadDir() + this.albumId + "/" + this.id;
    }
}
