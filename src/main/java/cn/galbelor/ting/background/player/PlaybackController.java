/*
 * Declares the player's commands (play, pause, stop, seek, previous, next) and queries for the
 * current album, track and positions. It also declares registration for three listener kinds:
 * play-state changes, status messages with a switch-source flag, and position, buffer and duration
 * updates.
 */
package cn.galbelor.ting.background.player;

import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.Track;

/**
 * The playback interface used by the notification and the phone-state receiver. Play-state
 * listeners drive the notification refresh.
 */
public interface PlaybackController {
	public interface PlayStateListener {
		void onPlayStateChanged();
	}

	public interface StatusListener {
		void onStatus(boolean canSwitchSource, String message);
	}

	public interface PlaybackListener {
		void onPositionChanged();

		void onBufferChanged();

		void onDurationChanged();
	}

	void seekTo(int seconds);

	void addPlaybackListener(PlaybackListener l);

	void removePlaybackListener(PlaybackListener l);

	void addPlayStateListener(PlayStateListener l);

	void removePlayStateListener(PlayStateListener l);

	/**
	 * Status listeners can be added, but this interface declares no way to remove them.
	 */
	void addStatusListener(StatusListener l);

	boolean isPlaying();

	Album getCurrentAlbum();

	Track getCurrentAudio();

	int getPosition();

	int getBufferedPosition();

	void play();

	void pause();

	void stop();

	boolean hasPrevious();

	boolean hasNext();

	void playPrevious();

	void playNext();

	void onPlayInfoChanged(Album album, Track audio, boolean fromCache);

	void notifyPlayStateChanged();
}
