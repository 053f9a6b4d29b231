/*
 * Wraps a cancelable AlertDialog whose content is a message and an image that spins continuously
 * while the dialog is up. Each show method first sets or clears the cancel callback, then sets the
 * text, starts the spin and shows the dialog. Cancelling the dialog reaches that callback through
 * DialogCancelAdapter. dismissDialog hides the dialog and stops the spin; release drops every view
 * reference, after which no show method may be called.
 */
package cn.cydevex.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.res.ResourceIds;

public class WaitingDialog {

    private TextView messageView;
    private ImageView spinnerImage;

    private AlertDialog dialog;
    private RotateAnimation spinAnimation;
    /**
     * 设定dialog被取消时候的回调函数
     */
    OnCancelCallback cancelCallback;

    public interface OnCancelCallback {
        void onCancel();
    }

    public WaitingDialog(Context context) {
        init(context);
    }

    public void showMessage (String message) {
        // Cleared so that a callback left from an earlier showMessageWithCancel does not fire when
        // this message is cancelled.
        this.cancelCallback = null;
        this.messageView.setText(message);
        this.spinnerImage.startAnimation(this.spinAnimation);
        this.dialog.show();
    }

    public void showMessageId (int messageId) {
        this.cancelCallback = null;
        // messageId is a string resource id, resolved by setText(int).
        this.messageView.setText(messageId);
        this.spinnerImage.startAnimation(this.spinAnimation);
        this.dialog.show();
    }

    public void showMessageWithCancel (String message, OnCancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
        this.messageView.setText(message);
        this.spinnerImage.startAnimation(this.spinAnimation);
        this.dialog.show();
    }

    public void showMessageIdWithCancel (int messageId, OnCancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
        this.messageView.setText(messageId);
        this.spinnerImage.startAnimation(this.spinAnimation);
        this.dialog.show();
    }

    private void init(Context context) {
        this.spinAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.spinAnimation.setInterpolator(new LinearInterpolator());
        // One linear 360-degree turn about the image centre every 1000 ms, repeated without end.
        this.spinAnimation.setDuration(1000);
        this.spinAnimation.setFillAfter(true);
        this.spinAnimation.setRepeatCount(Animation.INFINITE);
        this.spinAnimation.setRepeatMode(Animation.RESTART);
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        dlgBuilder.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the attach flag has no effect; the inflated layout's root is returned
        // and must contain waitingDlgMessage and waitingImg.
        View containingView = inflater.inflate(ResourceIds.Layout.dlg_taskwaiting, null, true);
        this.messageView = (TextView)containingView.findViewById(ResourceIds.Id.waitingDlgMessage);
        this.spinnerImage = (ImageView)containingView.findViewById(ResourceIds.Id.waitingImg);
        dlgBuilder.setView(containingView);
        this.dialog = dlgBuilder.create();
        // The adapter keeps a reference to this object and looks up cancelCallback only when a
        // cancel happens.
        this.dialog.setOnCancelListener(new DialogCancelAdapter(this));
    }

    public void dismissDialog() {
        // The spin is stopped only when the dialog was showing; a call on a hidden or released
        // dialog does nothing.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.spinnerImage.clearAnimation();
        }
    }

    /**
     * 询问对话框是否正在显示
     * @return true 如果dialog正在显示，否则false
     */
    public boolean isShowing() {
        return this.dialog != null && this.dialog.isShowing();
    }

    public void release() {
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            // Clears the dialog's content view before the references are dropped. Afterwards
            // messageView and spinnerImage are null, so the show methods must not be called again.
            this.dialog.setView(null);
        }
        this.spinnerImage = null;
        this.messageView = null;
        this.dialog = null;
    }
}
