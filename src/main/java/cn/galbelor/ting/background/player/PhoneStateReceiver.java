/*
 * Pauses playback when a call starts and resumes it when the phone returns to idle, but only if
 * this receiver did the pausing. register and unregister switch TelephonyManager call-state
 * listening on and off, guarded by a flag so repeated calls do nothing.
 */
package cn.galbelor.ting.background.player;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;

public class PhoneStateReceiver extends PhoneStateListener {
	private boolean registered;
	/**
	 * Set only when a non-idle state paused active playback; cleared on resume, so one call leads
	 * to at most one play.
	 */
	private boolean wasPlaying;

	public void register() {
		if (!registered) {
			Context context = AppController.getInstance();
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			manager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
			registered = true;
		}
	}

	public void unregister() {
		if (registered) {
			Context context = AppController.getInstance();
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			manager.listen(this, PhoneStateListener.LISTEN_NONE);
			registered = false;
		}
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			if (wasPlaying) {
				wasPlaying = false;
				Services.getPlaybackController().play();
			}
		} else {
			// Example: ringing pauses playback and sets wasPlaying; going off-hook finds nothing
			// playing, so wasPlaying stays true; idle then resumes playback.
			if (Services.getPlaybackController().isPlaying()) {
				wasPlaying = true;
				Services.getPlaybackController().pause();
			}
		}
	}
}
