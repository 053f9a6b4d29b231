/*
 * Forwards a dialog cancel to the owning WaitingDialog, reading its cancelCallback at cancel time;
 * a null callback does nothing.
 */
package cn.cydevex.ui.widget;

import android.content.DialogInterface;

class DialogCancelAdapter implements DialogInterface.OnCancelListener{

    final WaitingDialog owner;

    DialogCancelAdapter (WaitingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel (DialogInterface dialogInterface) {
        if(this.owner.cancelCallback != null) {
            this.owner.cancelCallback.onCancel();
        }
    }
}
