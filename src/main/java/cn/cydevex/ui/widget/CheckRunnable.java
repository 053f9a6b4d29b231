package cn.cydevex.ui.widget;

import android.widget.Checkable;

/**
 * Applies a fixed checked state to a Checkable when run. The value is captured at
 * construction.
 */
class CheckRunnable implements Runnable {
    final Checkable checkable;
    final boolean checked;

    CheckRunnable (Checkable checkable, boolean checked) {
        this.checkable = checkable;
        this.checked = checked;
    }

    @Override
    public void run () {
        this.checkable.setChecked(this.checked);
    }
}
