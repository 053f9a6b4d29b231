/*
 * Drives playback of one album's tracks through a PlayerEngine, keeping the current album, the
 * current track and the position in seconds. Requests arrive through onPlayInfoChanged and the
 * PlaybackController methods. play builds an engine lazily, after restoring the saved position
 * from play history. Engine callbacks (start, buffering, completion, error) and directory-load
 * callbacks feed back into the same state. While playing, a Handler tick once per second copies
 * the engine position into playProgressSec. Each play-state change saves history, takes or lets go
 * of the Wi-Fi lock, phone-state receiver and notification, and reports listening time when
 * playback stops or the album changes.
 */
package cn.galbelor.ting.background.player;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;

import cn.cydevex.net.NetworkUtils;
import cn.cydevex.util.Logger;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ActionReporter;
import cn.galbelor.ting.background.api.StatReporter;
import cn.galbelor.ting.background.history.PlayHistory;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.AlbumDirectory;
import cn.galbelor.ting.background.model.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPlayer implements AlbumDirectory.DirectoryListener, PlayerEngine.PlayerListener, PlaybackController {
    /**
     * Message code that PlayerHandler turns into an updateProgress call; scheduleProgressUpdate
     * keeps at most one queued.
     */
    static final int MSG_PROGRESS = 1;
    /**
     * How many times updateProgress re-issues a seek that did not take before it accepts the
     * engine's real position.
     */
    private static final int MAX_SEEK_RETRIES = 1;
    private static final int MILLIS_PER_SECOND = 1000;
    private final HashSet<PlayStateListener> playStateListeners = new HashSet<PlayStateListener>();
    private final HashSet<PlaybackListener> playbackListeners = new HashSet<PlaybackListener>();
    private final Handler handler = new PlayerHandler(this);
    private AlbumDirectory album;
    private Track audio;
    /**
     * Intent to play, set before any engine exists; the tick loop and onDirectoryLoaded both check
     * it.
     */
    private boolean playing;
    /**
     * When true, the track list comes from downloaded tracks instead of the album's loaded
     * directory.
     */
    private boolean fromCache;
    private PhoneStateReceiver phoneStateReceiver;
    private PlaybackNotification notification;
    private WifiManager.WifiLock wifiLock;
    private PlayerEngine mediaPlayer;
    private StatusListener statusListener;
    /**
     * Position in whole seconds; it is also the point the engine is sought to when it is created.
     */
    private int playProgressSec;
    private int bufferedSec;
    private int seekRetryTimes;
    /**
     * Start of the current listening session in wall-clock milliseconds; 0 means no session is
     * open.
     */
    private long playStartMillis;//播放开始时间

    /**
     * Runs on each tick. A reading behind the saved position means a seek has not taken yet.
     * Example: with 120 s saved and the engine at 3 s, it seeks to 120000 ms once; if the next
     * tick still reads 3 s, progress becomes 3. A reading of 0 skips this check and is stored as
     * is.
     */
    final void updateProgress() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            int curSec = mediaPlayer.getCurrentPosition() / MILLIS_PER_SECOND;
            if (curSec > 0 && curSec < playProgressSec) {
                Logger.info("_seekRetryTimes: " + seekRetryTimes + ", seekSec: " + playProgressSec + ", curSec: " + curSec);
                if (seekRetryTimes < MAX_SEEK_RETRIES) {
                    seekRetryTimes += 1;
                    mediaPlayer.seekTo(playProgressSec * MILLIS_PER_SECOND);
                } else {
                    playProgressSec = curSec;
                    notifyProgressChanged();
                }
            } else {
                playProgressSec = curSec;
                notifyProgressChanged();
            }
        }
        // The loop goes on only while playing; after pause or stop the pending tick fires once and
        // ends it.
        if (playing)
            scheduleProgressUpdate();
    }

    private void scheduleProgressUpdate() {
        // Removing first keeps a single pending tick, even though updatePlayState and
        // updateProgress both schedule one.
        handler.removeMessages(MSG_PROGRESS);
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, MILLIS_PER_SECOND);
    }

    private WifiManager.WifiLock getWifiLock() {
        if (null == wifiLock) {
            WifiManager wm = (WifiManager) AppController.getInstance().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock("kuaiting");
            // The lock is not reference counted, so the acquire made on every play needs only one
            // release.
            wifiLock.setReferenceCounted(false);
        }
        return wifiLock;
    }

    private void releaseWifiLock() {
        if (null != wifiLock) {
            wifiLock.release();
            wifiLock = null;
        }
    }

    private PhoneStateReceiver getPhoneStateReceiver() {
        if (null == phoneStateReceiver)
            phoneStateReceiver = new PhoneStateReceiver();
        return phoneStateReceiver;
    }

    private void releasePhoneStateReceiver() {
        if (null != phoneStateReceiver) {
            phoneStateReceiver.unregister();
            phoneStateReceiver = null;
        }
    }

    private PlaybackNotification getNotification() {
        if (null == notification) {
            notification = new PlaybackNotification();
            // The notification also receives play-state callbacks; releaseNotification unregisters
            // it before unbinding.
            addPlayStateListener(notification);
        }
        return notification;
    }

    private void releaseNotification() {
        if (null != notification) {
            removePlayStateListener(notification);
            notification.unbind();
            notification = null;
        }
    }

    /**
     * For the same album with a new source, this only closes the current duration record and
     * retags the album; the track and engine stay. For a different or null album, duration and
     * history are written while album still points to the old one. After that, its request is
     * cancelled and the track and engine are dropped.
     */
    private void switchAlbum(Album newAlbum) {
        if (album != null && album.isSameAlbum(newAlbum)) {
            //同一专辑，仅切换source
            if (album.source != newAlbum.source) {
                recordPlayDuration();
                album.source = newAlbum.source;
            }
        } else {
            recordPlayDuration();
            saveHistory();
            releaseAlbum();
            clearAudio();
            // The new album is wrapped in its own AlbumDirectory; nothing is loaded here.
            album = newAlbum == null ? null : new AlbumDirectory(newAlbum);
        }
    }

    /**
     * A repeated request for the same track keeps the engine and its position. Any other track
     * drops the engine, so play builds a new one.
     */
    private void switchAudio(Track newTrack) {
        if (audio == null || !audio.isSameTrack(newTrack)) {
            clearAudio();
            audio = newTrack;
        }
    }

    private ArrayList<Track> getAudioList() {
        // Gives downloaded tracks when fromCache, otherwise the album's directory list, or null
        // when there is no album.
        return fromCache ? Services.getDownloadAlbumList().loadTracks(album) : album != null ? album.tracks : null;
    }

    /**
     * Returns the track after the current one by a linear scan. With [A, B, C] and B playing it
     * gives C; with C playing, or B missing from the list, it gives null.
     */
    private Track findNextAudio() {
        Track next = null;
        if (audio != null) {
            ArrayList<Track> tracks = getAudioList();
            if (tracks != null) {
                boolean startMatched = false;
                for (Track track : tracks) {
                    if (startMatched) {
                        next = track;
                        break;
                    }
                    if (track.isSameTrack(audio)) {
                        startMatched = true;
                    }
                }
                if (!tracks.isEmpty() && !startMatched) {
                    next = null;
                    Logger.info("no found playing audio in playAudioList");
                }
            }
        }
        return next;
    }

    /**
     * Mirrors findNextAudio. With [A, B, C] and B playing it gives A; with A playing, or B
     * missing, it gives null.
     */
    private Track findPreviousAudio() {
        Track prev = null;
        if (audio != null) {
            ArrayList<Track> tracks = getAudioList();
            if (tracks != null) {
                boolean found = false;
                Track prevTrack = null;
                for (Track track : tracks) {
                    if (track.isSameTrack(audio)) {
                        prev = prevTrack;
                        found = true;
                        break;
                    }
                    prevTrack = track;
                }
                if (!tracks.isEmpty() && !found) {
                    prev = null;
                    Logger.info("no found playing audio in playAudioList");
                }
            }
        }
        return prev;
    }

    /**
     * Sets the starting position before an engine is built; createMediaPlayer seeks to the value
     * left here.
     */
    private void restoreProgress() {
        seekRetryTimes = 0;
        playProgressSec = 0;
        bufferedSec = 0;
        // A track may be played without its album, which then has no record.
        PlayHistory.PlayRecord record = album == null ? null : Services.getPlayHistory().getRecord(album.id);
        if (record != null) {
            Logger.info("history PlayProgressSec: " + record.position);
            if (audio == null) {
                playProgressSec = record.position;
                audio = record.audio;
            } else if (audio.isSameTrack(record.audio)) {
                playProgressSec = record.position;
                if (audio.duration <= 0) {
                    audio.duration = record.audio.duration;
                }
            }
        }
        // With neither a chosen nor a recorded track, the album's first track is used. If the list
        // is not loaded yet, audio stays null and play loads the directory instead.
        if (audio == null) {
            ArrayList<Track> tracks = getAudioList();
            if (tracks != null && !tracks.isEmpty()) {
                audio = tracks.get(0);
            }
        }
        if (audio != null) {
            // A position at or past the end restarts the track: duration 300 with 300 saved gives
            // 0.
            if (audio.duration > 0 && audio.duration <= playProgressSec)
                playProgressSec = 0;
            // A local file counts as fully buffered.
            if (audio.isCachedLocally())
                bufferedSec = audio.duration;
        }
        Logger.info("_audioPlayProgressSec: " + playProgressSec);
        notifyProgressChanged();
        notifyBufferChanged();
    }

    private void releaseAlbum() {
        if (album != null) {
            album.cancelRequest();
            album = null;
        }
    }

    /**
     * Dropping the track also drops the engine, so the next play goes through restoreProgress
     * again.
     */
    private void clearAudio() {
        audio = null;
        releaseMediaPlayer();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Requires audio to be set. On failure stopWithError has already stopped playback, and the
     * null result tells play to return.
     */
    private PlayerEngine createMediaPlayer() {
        PlayerEngine player = null;
        String uri = audio.getPlayableUri();
        if (uri == null) {
            stopWithError(false, "获取播放链接失败");
        } else {
            player = new PlayerEngine();
            if (!player.setSource(uri, this)) {
                player.release();
                player = null;
                stopWithError(false, "创建播放器失败, uri: " + uri);
            } else{
                // Starts at the restored position in milliseconds: 90 s becomes 90000.
                player.seekTo(playProgressSec * MILLIS_PER_SECOND);
                // A partial wake lock keeps the CPU running while the screen is off.
                player.setWakeMode(AppController.getInstance(), PowerManager.PARTIAL_WAKE_LOCK);
            }
        }
        return player;
    }

    @Override
    public void notifyPlayStateChanged() {
        // Iterates over a copy, so a listener may add or remove listeners during its callback.
        ArrayList<PlayStateListener> listeners = new ArrayList<PlayStateListener>(playStateListeners);
        for (PlayStateListener listener : listeners) {
            listener.onPlayStateChanged();
        }
    }

    private void notifyProgressChanged() {
        // Uses the same copy-before-iterating pattern as notifyPlayStateChanged.
        ArrayList<PlaybackListener> listeners = new ArrayList<PlaybackListener>(playbackListeners);
        for (PlaybackListener listener : listeners) {
            listener.onPositionChanged();
        }
    }

    private void notifyBufferChanged() {
        ArrayList<PlaybackListener> listeners = new ArrayList<PlaybackListener>(playbackListeners);
        for (PlaybackListener listener : listeners) {
            listener.onBufferChanged();
        }
    }

    private void notifyDurationChanged() {
        ArrayList<PlaybackListener> listeners = new ArrayList<PlaybackListener>(playbackListeners);
        for (PlaybackListener listener : listeners) {
            listener.onDurationChanged();
        }
    }

    /**
     * Stores album, track and position. It runs on every state change, on every seek and when a
     * duration is first learned.
     */
    private void saveHistory() {
        Services.getPlayHistory().record(album, audio, playProgressSec);
    }

    /**
     * History is saved first, so the position at pause, stop or error is kept.
     */
    private void updatePlayState() {
        saveHistory();
        if (playing) {
            // These calls run on every play, not only on the first.
            getWifiLock().acquire();
            getPhoneStateReceiver().register();
            getNotification().bind();
            scheduleProgressUpdate();

            // Set only when no session is open. recordPlayDuration resets it to 0 when playback
            // stops, so each span from play to stop is one session.
            if(0==playStartMillis){
                playStartMillis = System.currentTimeMillis();
            }
        } else {
            // Pausing releases only the Wi-Fi lock; the receiver and notification stay until stop.
            if (wifiLock != null)
                wifiLock.release();
            recordPlayDuration();
        }

        notifyPlayStateChanged();
    }

    /**
     * canSwitchSource tells the status listener whether another source of the album may be tried.
     */
    private void stopWithError(boolean canSwitchSource, String errMsg) {
        Logger.info("canSwitchSource: " + canSwitchSource + ", errMsg: " + errMsg);
        playing = false;
        releaseMediaPlayer();
        updatePlayState();
        if (statusListener != null)
            statusListener.onStatus(canSwitchSource, errMsg);
    }

    private void recordPlayDuration(){
        // Without an album nothing is reported, and the start time is kept.
        if(0!=playStartMillis && null!=album) {
            // Example: a session started at 10000 ms and ended at 75500 ms gives 65 s.
            int duration = (int) ((System.currentTimeMillis() - playStartMillis) / MILLIS_PER_SECOND);
            // The session is closed before reporting, so each one is counted at most once.
            playStartMillis = 0;
            // Spans below 0 or above one day (86400 s) are dropped; a negative span arises if the
            // wall clock moves back.
            if(duration>=0 && duration<=24*60*60) {
                HashMap<String, String> data = new HashMap<>();
                data.put("album_id", Long.toString(album.id));
                data.put("album_name", album.name);
                data.put("album_src", album.source.toString());
                if (null != audio) {
                    data.put("audio_downloaded", audio.isCachedLocally() ? "1" : "0");
                }
                // Analytics event that carries the album fields, with the session length as its
                // value.
                com.umeng.analytics.MobclickAgent.onEventValue(AppController.getInstance(), "play_album", data, duration);

                JSONObject json = new JSONObject();
                try {
                    json.put("du", duration);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The same length is also sent as a view action for the album and its source.
                Services.getActionReporter().report(album.id, ActionReporter.ReportAction.kView, album.source, json);
            }
        }
    }

    @Override
    public void addPlayStateListener(PlayStateListener listener) {
        playStateListeners.add(listener);
    }

    @Override
    public void removePlayStateListener(PlayStateListener listener) {
        playStateListeners.remove(listener);
    }

    @Override
    public void addPlaybackListener(PlaybackListener listener) {
        playbackListeners.add(listener);
    }

    @Override
    public void removePlaybackListener(PlaybackListener listener) {
        playbackListeners.remove(listener);
    }

    @Override
    public void addStatusListener(StatusListener listener) {
        // A single slot: a new listener replaces the previous one.
        statusListener = listener;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public Album getCurrentAlbum() {
        return this.album;
    }

    @Override
    public Track getCurrentAudio() {
        return this.audio;
    }

    @Override
    public int getPosition() {
        return playProgressSec;
    }

    @Override
    public int getBufferedPosition() {
        return bufferedSec;
    }

    /**
     * Entry point for a new play request. It switches the album, then the track; a null track
     * keeps whatever switchAlbum left. It starts a directory load unless the tracks come from
     * downloads, then plays at once. The load result arrives later in onDirectoryLoaded.
     */
    @Override
    public void onPlayInfoChanged(Album album, Track audio, boolean fromCache) {
        switchAlbum(album);
        if (audio != null)
            switchAudio(audio);
        this.fromCache = fromCache;
        if (this.album != null && !this.fromCache) {
            this.album.loadDirectory(this);
        }
        play();
    }

    /**
     * Does nothing when there is neither an album nor a track. With an engine it just resumes.
     * Without one it restores the position and builds an engine; if no track could be chosen, it
     * loads the directory and waits for onDirectoryLoaded to call play again.
     */
    @Override
    public void play() {
        Logger.info("album: " + (album == null ? 0 : album.id) + ", audio: " + (audio == null ? 0 : audio.id));
        if (album == null && audio == null) {
            Logger.error("_album and _playingAudio is null");
            return;
        }
        // Set before the directory load, so onDirectoryLoaded sees the intent to play.
        playing = true;
        if (mediaPlayer == null) {
            restoreProgress();
            if (audio != null) {
                Logger.info("playingAudio: " + audio.id);
                // One play count per engine built, so resuming a paused engine is not counted
                // again.
                Services.getStatReporter().addItemStat(audio, StatReporter.StatType.kPlay, 1);
                mediaPlayer = createMediaPlayer();
                if (mediaPlayer == null) {
                    // stopWithError has already cleared playing and updated the state.
                    return;
                }
            } else {
                album.loadDirectory(this);
            }
        }
        if (mediaPlayer != null) mediaPlayer.start();
        updatePlayState();
    }

    /**
     * Keeps the engine, so a later play resumes from the same point.
     */
    @Override
    public void pause() {
        playing = false;
        if (mediaPlayer != null)
            mediaPlayer.pause();
        updatePlayState();
    }

    /**
     * Frees the engine and every held resource. updatePlayState then saves history and closes the
     * listening session.
     */
    @Override
    public void stop() {
        playing = false;
        releaseMediaPlayer();

        releaseWifiLock();
        releasePhoneStateReceiver();
        releaseNotification();

        updatePlayState();
    }

    @Override
    public boolean hasNext() {
        return findNextAudio() != null;
    }

    @Override
    public boolean hasPrevious() {
        return findPreviousAudio() != null;
    }

    /**
     * clearAudio runs before assigning, so play builds a new engine. restoreProgress then uses the
     * history position only if the record is for this next track.
     */
    @Override
    public void playNext() {
        Track next = findNextAudio();
        if (next != null) {
            clearAudio();
            audio = next;
            play();
        }
    }

    @Override
    public void playPrevious() {
        Track prev = findPreviousAudio();
        if (prev != null) {
            clearAudio();
            audio = prev;
            play();
        }
    }

    /**
     * Resetting the retry count gives the new target one re-seek in updateProgress. Without an
     * engine, the engine that play builds seeks to playProgressSec itself. Seeking also starts
     * playback.
     */
    @Override
    public void seekTo(int seconds) {
        seekRetryTimes = 0;
        playProgressSec = seconds;
        saveHistory();
        if (mediaPlayer != null)
            mediaPlayer.seekTo(seconds * MILLIS_PER_SECOND);
        notifyProgressChanged();
        play();
    }

    /**
     * Acts only while playing, that is, after play asked for the directory. An empty list stops
     * with an error worded by network state. A list with no engine yet lets play pick a track;
     * otherwise only play-state listeners are notified.
     */
    @Override
    public void onDirectoryLoaded(boolean succeeded, String errMsg) {
        Logger.info("_isPlaying: " + playing + ", res: " + succeeded);
        if (playing) {
            if (album.tracks.isEmpty()) {
                Logger.info("get audio list failed");
                if (NetworkUtils.isNetworkAvailable(AppController.getInstance()))
                    stopWithError(false, "获取专辑节目列表失败");
                else
                    stopWithError(false, "网络未连接，请检查后重试！");
            } else if (mediaPlayer == null)
                play();
            else
                notifyPlayStateChanged();
        }
    }

    /**
     * Fills a missing track duration from the engine and saves it, converting milliseconds to
     * seconds (245000 ms gives 245 s). A known duration is kept.
     */
    @Override
    public void onStart() {
        int duration = mediaPlayer.getDuration() / MILLIS_PER_SECOND;
        Logger.info("duration: " + duration + ", _playingAudio.duration: " + audio.duration);
        if (duration > 0 && audio.duration <= 0) {
            audio.duration = duration;
            notifyDurationChanged();
            saveHistory();
        }
    }

    @Override
    public void onBuffering(int percent) {
        // Converts percent to seconds: duration 600 at 25 percent gives 150.
        bufferedSec = audio.duration * percent / 100;
        notifyBufferChanged();
    }

    @Override
    public void onComplete() {
        // The position equals the duration, so saved history restarts the track at 0 next time.
        playProgressSec = audio.duration;
        if (hasNext())
            playNext();
        else {
            playing = false;
            // A local track drops its engine, so a later play rebuilds it and restoreProgress
            // resets the finished position to 0. A streamed track keeps its engine.
            if (audio.isCachedLocally()) releaseMediaPlayer();
            updatePlayState();
        }
    }

    /**
     * Offers another source only for a streamed track, when the network is available and the
     * album's downloadNum is above 1. Without network the message is replaced.
     */
    @Override
    public void onError(String errMsg) {
        String msg = errMsg;
        boolean canSwitchSource = true;
        Logger.info("errMsg: " + errMsg);
        if (audio.isCachedLocally()) {
            canSwitchSource = false;
        } else if (!NetworkUtils.isNetworkAvailable(AppController.getInstance())) {
            msg = "网络未连接，请检查后重试！";
            canSwitchSource = false;
        } else if (album == null || album.downloadNum <= 1) {
            canSwitchSource = false;
        }

        stopWithError(canSwitchSource, msg);
    }
}
