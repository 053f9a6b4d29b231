/*
 * When preparation completes, clears the engine's preparing flag and sends a command again so
 * queued seek, start and pause can run, then tells the listener that playback can begin.
 */
package cn.galbelor.ting.background.player;

import android.media.MediaPlayer;

import cn.cydevex.util.Logger;

class PreparedListener implements MediaPlayer.OnPreparedListener {
	final PlayerEngine engine;

	PreparedListener(PlayerEngine engine) {
		this.engine = engine;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.info("onPrepared");
		engine.preparing = false;
		engine.sendCommand();
		if (engine.listener != null) {
			engine.listener.onStart();
		}
	}
}
