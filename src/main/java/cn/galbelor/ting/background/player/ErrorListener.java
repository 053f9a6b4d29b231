/*
 * Turns MediaPlayer errors into a message carrying the what and extra codes and posts it through
 * the engine's handler.
 */
package cn.galbelor.ting.background.player;

import android.media.MediaPlayer;

import cn.cydevex.util.Logger;

class ErrorListener implements MediaPlayer.OnErrorListener {
	final PlayerEngine engine;

	ErrorListener(PlayerEngine engine) {
		this.engine = engine;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.error("what: " + what + ", extra: " + extra);
		engine.postError("播放错误（" + what + "," + extra + "）");
		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener.
		return true;
	}
}
