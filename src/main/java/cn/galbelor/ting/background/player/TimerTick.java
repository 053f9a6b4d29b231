/*
 * Sleep-timer tick that recomputes the remaining time from the wall clock: total 60000 ms with
 * 15000 ms elapsed gives 45000. It reposts itself every 500 ms until the value reaches zero, then
 * stops playback. Each run reports the value to the listener.
 */
package cn.galbelor.ting.background.player;

class TimerTick implements Runnable {
    final PlayTimer timer;

    TimerTick(PlayTimer playTimer) {
        timer = playTimer;
    }

    @Override
    public void run() {
        long curTime = System.currentTimeMillis();
        long delta = curTime - timer.startMillis;
        timer.remainingMillis = timer.totalMillis - delta;
        if(timer.remainingMillis<=0){
            PlayTimer.stopAppPlayback();
        } else{
            timer.tickHandler.postDelayed(timer.tickTask, 500);
        }

        if(null!=timer.listener){
            timer.listener.onRemainingChanged(timer.remainingMillis);
        }
    }
}
