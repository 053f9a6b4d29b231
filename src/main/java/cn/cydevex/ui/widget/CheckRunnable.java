package cn.cydevex.ui.widget;

/**
 * Applies a fixed checked state to a CheckableWidget when run. The value is captured at
 * construction.
 */
class CheckRunnable implements Runnable {
    final CheckableWidget checkable;
    final boolean checked;

    CheckRunnable (CheckableWidget checkable, boolean checked) {
        this.checkable = checkable;
        this.checked = checked;
    }

    @Override
    public void run () {
        this.checkable.setChecked(this.checked);
    }
}
