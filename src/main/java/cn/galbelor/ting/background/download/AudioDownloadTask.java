/*
 * Ties one album track to a resumable download and its saved row. save() writes the album and
 * track as JSON to the downloading table and keeps the row id that delete() removes. start()
 * builds a library download request with this object as both progress listener and completion
 * callback. Those callbacks become progress and state updates, and completion also tells the
 * download queue the task is finished.
 */
package cn.galbelor.ting.background.download;

import cn.cydevex.net.BaseRequest;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.Track;
import cn.galbelor.ting.db.TableUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads one track to its local path, resuming from the .tmp file a pause leaves behind. The
 * task is kept as a row of "downloading_audios" until it is removed.
 */
public class AudioDownloadTask extends DownloadTask
        implements cn.cydevex.net.DownloadTask.ProgressListener, BaseRequest.Callback {
    /**
     * Keys of the album and track objects inside the saved record. toRecord writes them and the
     * restoring constructor reads them, so both must match.
     */
    static final String KEY_ALBUM = "ab";
    static final String KEY_AUDIO = "ad";

    public long rowId;
    public Album album;
    public Track audio;
    private cn.cydevex.net.DownloadTask request;

    public AudioDownloadTask() {
    }

    /**
     * Restores a saved row; the task starts as waiting.
     */
    public AudioDownloadTask(long rowId, JSONObject data) {
        this.rowId = rowId;
        album = new Album().fromJson(data.optJSONObject(KEY_ALBUM));
        audio = new Track().parseJson(data.optJSONObject(KEY_AUDIO));
    }

    static JSONObject toRecord(Album album, Track audio) {
        JSONObject data = new JSONObject();
        try {
            data.put(KEY_ALBUM, album.toJson());
            data.put(KEY_AUDIO, audio.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void save() {
        rowId = TableUtils.insertRecord(TableUtils.DOWNLOADING_AUDIOS_TABLE, toRecord(album, audio));
    }

    public void start() {
        // A new request is built on every start, so a paused or failed task can be started again.
        request = new cn.cydevex.net.DownloadTask(audio.getDownloadUrl(), Services.getNetworkClient(),
                audio.getLocalPath(), null, true, false, this);
        request.setProgressListener(this);
        // Running is set before the worker starts, so the finished state set later in onResponse
        // is not overwritten.
        setState(DownloadState.kDownloadRunning);
        request.start();
    }

    private void cancelRequest() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    /**
     * The .tmp file stays, so the next start resumes where this one stopped.
     */
    public void pause() {
        cancelRequest();
        setState(DownloadState.kDownloadPaused);
    }

    public void delete() {
        cancelRequest();
        // The request is stopped before the row is deleted.
        TableUtils.deleteRecord(TableUtils.DOWNLOADING_AUDIOS_TABLE, rowId);
    }

    @Override
    public void onProgress(int totalBytes, int downloadedBytes) {
        setProgress(totalBytes, downloadedBytes);
    }

    @Override
    public void onResponse(BaseRequest request) {
        // Cleared first, so a later pause or delete does not cancel a request that has already
        // ended.
        this.request = null;
        setState(request.result.success ? DownloadState.kDownloadSucc : DownloadState.kDownloadFail);
        Services.getDownloadTaskQueue().onTaskFinished(this);
    }

    @Override
    public String getTitle() {
        return audio.name;
    }

    @Override
    public String getCreatorName() {
        return album.categoryName;
    }
}
