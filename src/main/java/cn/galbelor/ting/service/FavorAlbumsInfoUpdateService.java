/*
 * Runs a self-rescheduling check of favorite albums for updates. startUpdate starts the service
 * when any favorites exist. Each onStartCommand runs the checker and sets an alarm that starts the
 * service again ten minutes later. When the favorite count is zero no alarm is set, so the chain
 * stops until startUpdate is called again.
 */
package cn.galbelor.ting.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.DateUtils;

import cn.cydevex.util.Logger;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;

/**
 * 定时更新专辑信息
 */
public class FavorAlbumsInfoUpdateService extends Service {
    /**
     * 10 × 60 000 ms = 600 000 ms between checks.
     */
    public static final int UPDATE_INTERVAL_MS = (int) (DateUtils.MINUTE_IN_MILLIS * 10);
    public static void startUpdate() {
        if (Services.getFavorManager().getCount() != 0) {
            Context context = AppController.getInstance();
            Intent i = new Intent(context, FavorAlbumsInfoUpdateService.class);
            context.startService(i);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.verbose("enter");
        if (Services.getFavorManager().getCount() == 0) {
            Logger.info("no favor albums");
        } else {
            Services.getFavorManager().getChecker().checkUpdate();
            scheduleNextUpdate(UPDATE_INTERVAL_MS);
        }

        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // argument is not read here.
        return START_STICKY;
    }

    private void scheduleNextUpdate(long timeout_ms) {
        Logger.verbose("timeout_ms: " + timeout_ms);
        // The same component, request code 0 and flags 0 give an equal PendingIntent each time, so
        // setting a new alarm replaces any pending one instead of adding a second.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this,
                FavorAlbumsInfoUpdateService.class), 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP fires at a wall-clock time and wakes the device if it is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeout_ms, pendingIntent);
    }
}
