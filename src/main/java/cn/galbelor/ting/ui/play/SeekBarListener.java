/*
 * Seeks the player only when the user releases the seek bar, turning the bar's scaled progress
 * back into a track position through the activity's toPosition. Progress changes during a drag, or
 * ones set by code, are not applied.
 */
package cn.galbelor.ting.ui.play;

import android.widget.SeekBar;

/**
 * 播放进度条状态监听器
 *
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final ActivityPlay activity;

    SeekBarListener(ActivityPlay activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        activity.player.seekTo(activity.toPosition(progress));
    }
}
