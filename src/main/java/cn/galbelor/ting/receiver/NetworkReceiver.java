/*
 * Reacts to connectivity broadcasts by keeping a process-wide connected flag. Only on a change
 * from not connected to connected does it send pending stats, notify the download queue and start
 * the favorite-album update.
 */
package cn.galbelor.ting.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.cydevex.net.NetworkUtils;
import cn.cydevex.util.Logger;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.service.FavorAlbumsInfoUpdateService;

public class NetworkReceiver extends BroadcastReceiver {
    /**
     * Starts false, so the first broadcast that finds a network counts as a new connection.
     * Further broadcasts while still connected do nothing.
     */
    private static boolean connected;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Logger.info("network not connected");
            connected = false;
        } else {
            if (!connected) {
                Logger.info("network connected");
                connected = true;
                Services.getStatReporter().sendPending();
                Services.getDownloadTaskQueue().onNetworkConnected();
                FavorAlbumsInfoUpdateService.startUpdate();
            }
        }
    }
}
