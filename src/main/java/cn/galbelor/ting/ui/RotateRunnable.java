/*
 * One step of the cover spin: it adds a degree to ActivityMain's angle, applies it, and reposts
 * itself through startRotation.
 */
package cn.galbelor.ting.ui;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * 转盘转动任务
 */
class RotateRunnable implements Runnable {
    final ActivityMain activity;

    RotateRunnable(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void run() {
        // Wraps 359 back to 0, keeping the angle within 0–359.
        activity.rotateAngle = (activity.rotateAngle + 1) % 360;
        activity.albumCoverView.setRotation(activity.rotateAngle);
        activity.startRotation();
    }
}
