/*
 * Routes the app's three custom playback broadcasts to their handlers: opening a screen through
 * ActivityLauncher, a control action through PlaybackNotification, and the timer action that stops
 * playback. register() must be called with a context before any of these are delivered.
 */
package cn.galbelor.ting.background.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.cydevex.util.Logger;
import cn.galbelor.ting.background.player.PlaybackNotification;
import cn.galbelor.ting.background.player.PlayTimer;
import cn.galbelor.ting.ui.launcher.ActivityLauncher;

public class PlayBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PLAY_CONTROL = "cn.galbelor.ting.PlayControl";
    public static final String ACTION_OPEN_ACTIVITY = "cn.galbelor.ting.OpenActivity";
    public static final String ACTION_PLAY_TIMING = "cn.galbelor.ting.PlayTiming";

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PLAY_CONTROL);
        filter.addAction(ACTION_OPEN_ACTIVITY);
        filter.addAction(ACTION_PLAY_TIMING);
        // From Android 13 a receiver registered at runtime must say whether it is exported.
        // RECEIVER_NOT_EXPORTED stops broadcasts from other apps reaching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("action: " + action);
        // An intent without an action is logged and ignored. Actions that match none of the three
        // constants fall through with no effect.
        if (action == null) {
            return;
        }

        if (action.equals(ACTION_OPEN_ACTIVITY)) {
            ActivityLauncher.handleIntent(intent);
        } else if (action.equals(ACTION_PLAY_CONTROL)) {
            PlaybackNotification.handleAction(intent);
        } else if (action.equals(ACTION_PLAY_TIMING)) {
            PlayTimer.stopAppPlayback();
        }
    }
}
