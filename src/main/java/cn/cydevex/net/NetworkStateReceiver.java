/*
 * Keeps one process-wide connectivity flag: register sets it once from
 * NetworkUtils.isNetworkAvailable and subscribes a single receiver to connectivity-change
 * broadcasts, and each broadcast then recomputes the flag.
 */
package cn.cydevex.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.cydevex.util.Logger;

public class NetworkStateReceiver extends BroadcastReceiver {
    private static boolean connected;
    private static NetworkStateReceiver instance;

    public static boolean isConnected() {
        return connected;
    }

    public static void register(Context ctx) {
        // Later calls do nothing, so only the first context passed is used to register.
        if (instance == null) {
            connected = NetworkUtils.isNetworkAvailable(ctx);
            Logger.info("isNetworkConnected: " + connected);
            instance = new NetworkStateReceiver();
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            ctx.registerReceiver(instance, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's extras are not read; the flag is fetched again from the connectivity
        // service on each broadcast.
        connected = NetworkUtils.isNetworkAvailable(context);
        Logger.info("isNetworkConnected: " + connected);
    }
}
