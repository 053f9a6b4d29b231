/*
 * Forwards MediaPlayer buffering percentages to the engine's listener, doing nothing once release
 * has cleared it.
 */
package cn.galbelor.ting.background.player;

import android.media.MediaPlayer;

class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	final PlayerEngine engine;

	BufferingListener(PlayerEngine engine) {
		this.engine = engine;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (engine.listener != null) {
			engine.listener.onBuffering(percent);
		}
	}
}
