/*
 * Sleep timer that pauses playback after a delay. start records the wall-clock start and arms two
 * paths. One is a Handler tick (TimerTick) that updates the remaining time for a listener and
 * calls stopAppPlayback when it reaches zero. The other is an RTC_WAKEUP alarm that broadcasts
 * ACTION_PLAY_TIMING at the deadline. cancel disarms both and reports 0.
 */
package cn.galbelor.ting.background.player;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.PlayBroadcastReceiver;

public class PlayTimer {
    private Context context;
    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;
    TimingListener listener;
    long remainingMillis = 0;
    long totalMillis = 0;      //定时停播

    Handler tickHandler;
    Runnable tickTask;
    long startMillis;

    /**
     * new Handler() binds to the calling thread's Looper, so the timer must be built on a thread
     * that has one.
     */
    public PlayTimer(){
        tickHandler = new Handler();
        initAlarm();
    }

    public void setListener(TimingListener timingListener){
        listener = timingListener;
    }

    private void initAlarm() {
        context = AppController.getInstance();

        Intent stopIntent = new Intent(PlayBroadcastReceiver.ACTION_PLAY_TIMING);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this action.
        alarmIntent = PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        tickTask = new TimerTick(this);
    }

    /**
     * Cancels the timer first, then pauses only if playback is running.
     */
    public static void stopAppPlayback(){
        Services.getPlayTimer().cancel();
        if (Services.getPlaybackController().isPlaying()) {
            Services.getPlaybackController().pause();
        }
    }

    public void start(long delayMillis){
        startMillis = System.currentTimeMillis();
        totalMillis = delayMillis;
        remainingMillis = delayMillis;
        // The first tick runs at once, not after a delay.
        tickHandler.post(tickTask);

        scheduleAlarm(delayMillis);
    }

    public void cancel(){
        totalMillis = 0;
        remainingMillis = 0;
        tickHandler.removeCallbacks(tickTask);
        if(null!=listener){
            listener.onRemainingChanged(0);
        }

        alarmManager.cancel(alarmIntent);
    }

    public long getTotalMillis(){
        return totalMillis;
    }

    public long getRemainingMillis(){
        return remainingMillis;
    }

    private void scheduleAlarm(long delayMillis){
        long curTime = System.currentTimeMillis();
        // Cancelling first leaves only one alarm pending.
        alarmManager.cancel(alarmIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, (curTime + delayMillis),alarmIntent);
    }

    public interface TimingListener {
        void onRemainingChanged(long remainingMilliSeconds);
    }
}
