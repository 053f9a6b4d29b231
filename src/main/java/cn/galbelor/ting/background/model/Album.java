/*
 * Holds one audio album's metadata and moves it between JSON, Android Intent extras and server
 * payloads. toJson/fromJson and putIntoIntent/readFromIntent share the short KEY_ constants, so a
 * value written one way reads back the same way. updateFromJson instead reads the server's longer
 * key names and merges them into the current values. The helper methods at the end query app-wide
 * services by id for the cover image, playback state and favorites.
 */
package cn.galbelor.ting.background.model;

import android.content.Intent;
import android.text.format.DateFormat;

import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ActionReporter;
import cn.galbelor.ting.background.image.ImageSource;
import cn.galbelor.ting.background.player.PlaybackController;

import org.json.JSONException;
import org.json.JSONObject;

public class Album {

    /**
     * Short keys used both as JSON names and as Intent extra names; changing one stops data
     * already written under the old key from being read.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_CID = "cid";
    private static final String KEY_AN = "an";
    private static final String KEY_CTID = "ctid";
    private static final String KEY_CTN = "ctn";
    private static final String KEY_ANUM = "anum";
    private static final String KEY_DNUM = "dnum";
    private static final String KEY_UT = "ut";
    private static final String KEY_FC = "fc";
    private static final String KEY_PC = "pc";

    public long id;
    // id of the cover image
    public long coverId;
    public String name;
    public long categoryTypeId;
    public String categoryName;
    public int albumNum;
    public int downloadNum;
    public int updateTime;
    public int favorCount;
    public int playCount;

    /**
     * Not written by toJson or putIntoIntent, so it survives only the copy constructor; an album
     * rebuilt from JSON or an Intent keeps kOther.
     */
    public ActionReporter.ReportSource source = ActionReporter.ReportSource.kOther;

    public Album() {
    }

    public Album(long id) {
        this.id = id;
    }

    /**
     * Copies every field, source included; the strings are shared references, which is harmless
     * because String is immutable.
     */
    public Album(Album album) {
        this.id = album.id;
        this.name = album.name;
        this.coverId = album.coverId;
        this.categoryTypeId = album.categoryTypeId;
        this.categoryName = album.categoryName;
        this.albumNum = album.albumNum;
        this.downloadNum = album.downloadNum;
        this.updateTime = album.updateTime;
        this.favorCount = album.favorCount;
        this.playCount = album.playCount;
        this.source = album.source;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(KEY_ID, id);
        object.put(KEY_CID, coverId);
        object.put(KEY_AN, name);
        object.put(KEY_CTID, categoryTypeId);
        object.put(KEY_CTN, categoryName);
        object.put(KEY_ANUM, albumNum);
        object.put(KEY_DNUM, downloadNum);
        object.put(KEY_UT, updateTime);
        object.put(KEY_FC, favorCount);
        object.put(KEY_PC, playCount);

        return object;
    }

    /**
     * Overwrites every field, so a missing key yields 0 or an empty string, not the current value.
     * It returns this so it can be chained after new Album(), and a null object leaves the fields
     * untouched.
     */
    public Album fromJson(JSONObject object) {
        if (object != null) {
            id = object.optLong(KEY_ID);
            coverId = object.optInt(KEY_CID);
            name = object.optString(KEY_AN);
            categoryTypeId = object.optLong(KEY_CTID);
            categoryName = object.optString(KEY_CTN);
            albumNum = object.optInt(KEY_ANUM);
            downloadNum = object.optInt(KEY_DNUM);
            updateTime = object.optInt(KEY_UT);
            favorCount = object.optInt(KEY_FC);
            playCount = object.optInt(KEY_PC);
        }

        return this;
    }

    public void putIntoIntent(Intent intent) {
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_CID, coverId);
        intent.putExtra(KEY_AN, name);
        intent.putExtra(KEY_CTID, categoryTypeId);
        intent.putExtra(KEY_CTN, categoryName);
        intent.putExtra(KEY_ANUM, albumNum);
        intent.putExtra(KEY_DNUM, downloadNum);
        intent.putExtra(KEY_UT, updateTime);
        intent.putExtra(KEY_FC, favorCount);
        intent.putExtra(KEY_PC, playCount);
    }

    /**
     * Mirror of putIntoIntent. A missing numeric extra becomes 0, and a missing string extra
     * becomes null rather than the empty string fromJson gives.
     */
    public Album readFromIntent(Intent intent) {
        if (intent != null) {
            id = intent.getLongExtra(KEY_ID, 0);
            coverId = intent.getLongExtra(KEY_CID, 0);
            name = intent.getStringExtra(KEY_AN);
            categoryTypeId = intent.getLongExtra(KEY_CTID, 0);
            categoryName = intent.getStringExtra(KEY_CTN);
            albumNum = intent.getIntExtra(KEY_ANUM, 0);
            downloadNum = intent.getIntExtra(KEY_DNUM, 0);
            updateTime = intent.getIntExtra(KEY_UT, 0);
            favorCount = intent.getIntExtra(KEY_FC, 0);
            playCount = intent.getIntExtra(KEY_PC, 0);
        }

        return this;
    }

    /**
     * Merges a server payload: absent keys keep the current value. Note that "cid" here fills
     * categoryTypeId, while KEY_CID ("cid") fills coverId elsewhere.
     */
    public Album updateFromJson(JSONObject object) {
        if (object != null) {
            id = object.optLong("id", id);
            name = object.optString("name", name);

            coverId = object.optLong("cover", coverId);

            categoryTypeId = object.optLong("cid", categoryTypeId);
            categoryName = object.optString("cname", categoryName);
            albumNum = object.optInt("nums", albumNum);
            downloadNum = object.optInt("dnum", downloadNum);
            // ut has no current-value fallback: it is set only when the key exists, and then
            // optInt turns a non-numeric value into 0.
            if (object.has("ut")) {
                updateTime = object.optInt("ut");
            }
            favorCount = object.optInt("favor", favorCount);
            playCount = object.optInt("play", playCount);
        }

        return this;
    }

    /**
     * Identity is the id alone; two albums with different names but the same id count as the same.
     */
    public boolean isSameAlbum(Album album) {
        return album != null && this.id == album.id;
    }

    public ImageSource getCoverImage() {
        return Services.getImageFactory().getImage(ImageSource.ImageType.kAlbumCover,
                coverId);
    }

    /**
     * False while playback is paused or stopped, even if this album is loaded in the controller.
     */
    public boolean isCurrentAlbum() {
        PlaybackController playbackController = Services.getPlaybackController();
        return playbackController.isPlaying() &&
            isSameAlbum(playbackController.getCurrentAlbum());
    }

    public boolean isFavorite() {
        return Services.getFavorManager().contains(id);
    }

    public String getUpdateTimeText() {
        // updateTime holds seconds and is widened to long before multiplying by 1000, because an
        // int product overflows for values above about 2,147,483. For example 86400 becomes
        // 86,400,000 ms and formats as the day after the epoch in the device's time zone, placed
        // after a fixed label.
        CharSequence formatString = DateFormat.format("yyyy-MM-dd", ((long) this.updateTime) * 1000l);
        return "最后更新 " + formatString.toString();
    }

    public String getFavorCountText() {
        return Integer.toString(this.favorCount);
    }

    public String getPlayCountText() {
        return Integer.toString(this.playCount);
    }
}
