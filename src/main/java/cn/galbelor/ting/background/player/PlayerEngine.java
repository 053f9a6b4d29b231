/*
 * Wraps MediaPlayer so that start, pause, seekTo and release return at once, while the real calls
 * run later on one background thread shared by all engines. Each public call sets bits in
 * pendingFlags and posts the engine to PlayerHandler. setSource must come first: it queues
 * prepare, creates the error Handler and installs the four callback objects that forward events to
 * listener.
 */
package cn.galbelor.ting.background.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.cydevex.util.Logger;
import cn.cydevex.util.LooperThread;
import cn.galbelor.ting.background.AppController;

/**
 * Commands are recorded as pending flags and carried out on one shared background looper. Here
 * "preparing" is true while prepareAsync is outstanding.
 */
public class PlayerEngine extends MediaPlayer {
	private static final int FLAG_PREPARE = 1;
	/**
	 * The flags are distinct bits (prepare 1, start 2, pause 4, seek 8, release 16), so several
	 * commands can be pending together.
	 */
	private static final int FLAG_START = FLAG_PREPARE << 1;
	private static final int FLAG_PAUSE = FLAG_START << 1;
	private static final int FLAG_SEEK = FLAG_PAUSE << 1;
	private static final int FLAG_RELEASE = FLAG_SEEK << 1;

	public interface PlayerListener {
		void onStart();

		void onBuffering(int percent);

		void onError(String error);

		void onComplete();
	}

	private static PlayerHandler sharedHandler;

	/**
	 * Release overrides everything and clears all flags. Prepare runs before any other command.
	 * Seek, start and pause wait until onPrepared clears "preparing", and then run in that order.
	 */
	private static class PlayerHandler extends LooperThread {
		@Override
		protected void onMessage(Message msg) {
			PlayerEngine engine = (PlayerEngine) msg.obj;
			// Flags are read when the message is handled, so several posts for one pending state
			// coalesce: the first message does the work and later ones find the bits already
			// cleared.
			int flags = engine.pendingFlags;
			if ((flags & FLAG_RELEASE) != 0) {
				engine.pendingFlags = 0;
				engine.releasePlayer();
			} else if ((flags & FLAG_PREPARE) != 0) {
				engine.pendingFlags &= ~FLAG_PREPARE;
				engine.preparePlayer();
			} else if (!engine.preparing) {
				// Example: seekTo(5000) then start() after preparation: a single pass seeks to
				// 5000 ms and then starts.
				if ((flags & FLAG_SEEK) != 0) {
					engine.pendingFlags &= ~FLAG_SEEK;
					engine.seekToPosition();
				}
				if ((flags & FLAG_START) != 0) {
					engine.pendingFlags &= ~FLAG_START;
					engine.startPlayback();
				}
				if ((flags & FLAG_PAUSE) != 0) {
					engine.pendingFlags &= ~FLAG_PAUSE;
					engine.pausePlayback();
				}
			}
		}
	}

	private Handler handler;
	PlayerListener listener;
	/**
	 * volatile because it is written and read from different threads.
	 */
	volatile boolean preparing;
	private int pendingFlags;
	private int seekPosition;

	public boolean setSource(String path, PlayerListener listener) {
		boolean ok = true;
		this.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			this.setDataSource(AppController.getInstance().getApplicationContext(), Uri.parse(path));
			// Replaces any earlier flags, so commands issued before setSource are dropped.
			pendingFlags = FLAG_PREPARE;
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		}

		if (ok) {
			this.listener = listener;
			// A Handler created this way binds to the calling thread's looper, so errors reach the
			// listener on that thread, and setSource must run on a looper thread.
			handler = new Handler();
			setCallbacks();
			sendCommand();
		}
		return ok;
	}

	private void setCallbacks() {
		setOnPreparedListener(new PreparedListener(this));
		setOnBufferingUpdateListener(new BufferingListener(this));
		setOnCompletionListener(new CompletionListener(this));
		setOnErrorListener(new ErrorListener(this));
	}

	final void postError(String error) {
		handler.post(new ErrorDispatcher(this, error));
	}

	private void preparePlayer() {
		Logger.info("prepareAsync start");
		// Set before preparing, since onPrepared may clear it on another thread before
		// prepareAsync returns. Reset if prepareAsync threw, so queued seek, start and pause can
		// still run.
		preparing = true;
		try {
			prepareAsync();
		} catch (IllegalStateException e) {
			preparing = false;
			e.printStackTrace();
			postError("播放器准备失败");
			return;
		}
	}

	private void startPlayback() {
		long startTime = System.currentTimeMillis();
		// super bypasses the queuing overrides and calls MediaPlayer directly.
		super.start();
		Logger.info("cost time: " + (System.currentTimeMillis() - startTime));
	}

	private void pausePlayback() {
		long startTime = System.currentTimeMillis();
		super.pause();
		Logger.info("cost time: " + (System.currentTimeMillis() - startTime));
	}

	private void releasePlayer() {
		long startTime = System.currentTimeMillis();
		super.release();
		Logger.info("cost time: " + (System.currentTimeMillis() - startTime));
	}

	private void seekToPosition() {
		long startTime = System.currentTimeMillis();
		super.seekTo(seekPosition);
		Logger.info("cost time: " + (System.currentTimeMillis() - startTime));
	}

	@Override
	public void start() {
		pendingFlags |= FLAG_START;
		// A start cancels any pending pause, so whichever of start and pause comes last wins.
		pendingFlags &= ~FLAG_PAUSE;
		sendCommand();
	}

	@Override
	public void pause() {
		// Example: start() then pause() before the handler runs leaves neither flag set.
		if ((pendingFlags & FLAG_START) == 0) {
			pendingFlags |= FLAG_PAUSE;
		} else {
			// start 尚未执行时，直接取消 start，不再排队 pause
			pendingFlags &= ~FLAG_START;
		}
		sendCommand();
	}

	@Override
	public void release() {
		// Clearing listener first keeps later callbacks from reaching the caller; assigning the
		// flags drops every other pending command.
		preparing = false;
		listener = null;
		pendingFlags = FLAG_RELEASE;
		sendCommand();
	}

	@Override
	public void seekTo(int msec) {
		seekPosition = msec;
		pendingFlags |= FLAG_SEEK;
		sendCommand();
	}

	final void sendCommand() {
		PlayerHandler handler = getHandler();
		// Posts even when a message is already queued; duplicates are harmless because the flags
		// are read when the message is handled.
		handler.post(Message.obtain(null, 0, this));
	}

	private PlayerHandler getHandler() {
		if (sharedHandler == null) {
			sharedHandler = new PlayerHandler();
			sharedHandler.start();
		}
		return sharedHandler;
	}
}
