/*
 * Logs playback completion and forwards it to the engine's listener; completion is dropped after
 * release, because release sets that listener to null.
 */
package cn.galbelor.ting.background.player;

import android.media.MediaPlayer;

import cn.cydevex.util.Logger;

class CompletionListener implements MediaPlayer.OnCompletionListener {
	final PlayerEngine engine;

	CompletionListener(PlayerEngine engine) {
		this.engine = engine;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.info("onCompletion");
		if (engine.listener != null) {
			engine.listener.onComplete();
		}
	}
}
