/*
 * Shows each playback status description as a long toast, whatever the value of available.
 */
package cn.galbelor.ting.ui.play;

import android.widget.Toast;

import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.player.PlaybackController;

public class ToastErrorListener implements PlaybackController.StatusListener {

    @Override
    public void onStatus(boolean available, String desc) {
		 AppController.getInstance().showToast(desc,Toast.LENGTH_LONG);
    }

}
