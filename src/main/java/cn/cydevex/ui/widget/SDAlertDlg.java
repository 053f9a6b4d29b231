/*
 * Builds an in-window alert as a full-size FrameLayout that show() adds to the activity's rootView
 * FrameLayout and dismiss() removes again, with GONE or VISIBLE marking which of the two happened
 * last. Each dialog carries the fixed id view_alert_dlg, so findDialog can reach the current one
 * from the Activity, and the static show methods dismiss it first. The ResultListener hears true
 * only from the confirm button, and false from cancel, an outside tap or dismissCurrent; dismiss()
 * on its own reports nothing.
 */
package cn.cydevex.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cydevex.res.ResourceIds;

/**
 * 类似于Dialog的AlertDlg<br/>
 * 这个Dialog的生命周期有外部Acitivity控制<br/>
 * 而且，本Dialog的创建和显示以及关闭和结果获取都是异步的，不阻塞线程<br/>
 *
 */
public class SDAlertDlg extends FrameLayout implements View.OnClickListener {

    public interface ResultListener{
        /**
         * 结果回调方法
         * @param isOkClicked true用户点击了确定 false其它
         */
        public void onResult(boolean isOkClicked);
    }
    private ResultListener listener;
    private FrameLayout parentLayout;
    private boolean cancelable = true;
    
    private View alertFrame;
    private TextView titleView;
    private View dividerView;
    private TextView messageView;
    private CheckBox checkBox;

    /**
     * Leaves the layout uninflated and parentLayout unset, so the methods that touch child views
     * or show the dialog need the other constructor.
     */
    public SDAlertDlg(Context context) {
        super(context);
    }

    public static SDAlertDlg showDialog(String title, String message, Activity activity, ResultListener listener, boolean cancelable){
        SDAlertDlg dlg = findDialog(activity);
        if(dlg != null)
        {
            // The replaced dialog is removed without any callback to its listener.
            dlg.dismiss();
        }
        dlg = new SDAlertDlg(title,message,activity,listener,cancelable,false);
        dlg.show();
        return dlg;
    }
    /**
     * 弹出提示框，不显示取消按钮
     */
    public static SDAlertDlg showDialogWithoutCancel(String title, String message, Activity activity, ResultListener listener, boolean cancelable){
        SDAlertDlg dlg = findDialog(activity);
        if(dlg != null)
        {
            dlg.dismiss();
        }
        // With hideButtons true, the cancel button and its divider are hidden; the cancelable flag
        // still controls outside taps.
        dlg = new SDAlertDlg(title,message,activity,listener,cancelable,true);
        dlg.show();
        return dlg;
    }
    public static SDAlertDlg showDefaultDialog(String title, String message, Activity activity, ResultListener listener){
        return showDialog(title,message,activity,listener,true);
    }

    public void setPositiveBnText(String text)
    {
        TextView textView = (TextView) findViewById(ResourceIds.Id.bnConfirm);
        textView.setText(text);
    }
    public void setNegativeBnText(String text)
    {
        TextView textView = (TextView)findViewById(ResourceIds.Id.bnCancel);
        textView.setText(text);
    }

    public void setCheckBox(boolean checked, String text){
        checkBox.setChecked(checked);
        checkBox.setText(text);
        checkBox.setVisibility(View.VISIBLE);
    }

    /**
     * 背景色设置在alertDlgRoot上，而不是本View上
     */
    @Override
    public void setBackgroundColor(int color)
    {
        findViewById(ResourceIds.Id.alertDlgRoot).setBackgroundColor(color);
    }

    public boolean isCheckBoxVisible(){
        return checkBox.getVisibility() == View.VISIBLE;
    }

    public boolean isCheckBoxChecked(){
        return checkBox.isChecked();
    }
    public static boolean dismissCurrent(Activity activity)
    {
        SDAlertDlg dlg = findDialog(activity);
        if(dlg == null || !dlg.isShowing())
        {
            return false;
        }

        // Returns true whenever a dialog is showing, even a non-cancelable one that stays open
        // with no callback; false means there was nothing to close.
        if(dlg.cancelable) {
            dlg.dismiss();
            if(dlg.listener != null) {
                dlg.listener.onResult(false);
            }
        }
        return true;
    }
    public static boolean isDialogShowing(Activity activity)
    {
        SDAlertDlg dlg = findDialog(activity);
        return dlg != null && dlg.isShowing();    }

    public static SDAlertDlg findDialog(Activity activity) {
        FrameLayout parentLayout = getRootLayout(activity);
        if(parentLayout == null)
        {
            return null;
        }
        // Searches under the root, so whatever view there has this id must be an SDAlertDlg for
        // the cast to hold.
        return (SDAlertDlg)parentLayout.findViewById(ResourceIds.Id.view_alert_dlg);
    }

    /**
     * 获取根视图
     * 所有的dialog都需要添加到根视图上去
     */
    private static FrameLayout getRootLayout(Activity activity) {
        return (FrameLayout) activity.findViewById(ResourceIds.Id.rootView);
    }

    public SDAlertDlg(String title, String message, Activity activity, ResultListener listener, boolean cancelable, boolean hideButtons){
        super(activity);
        LayoutInflater.from(activity).inflate(ResourceIds.Layout.view_alert_dlg, this);
        // The fixed id is what findDialog looks up, and starting GONE is what lets show() attach
        // the view the first time.
        setId(ResourceIds.Id.view_alert_dlg);
        setVisibility(View.GONE);
        // Filling the root means taps outside the alert frame land on this view and reach
        // onTouchEvent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        // This is null when the activity has no rootView, and then show() cannot attach the
        // dialog.
        parentLayout = getRootLayout(activity);
        
        alertFrame = findViewById(ResourceIds.Id.alertDlgFrame);
        titleView = (TextView)findViewById(ResourceIds.Id.title);
        dividerView = findViewById(ResourceIds.Id.dividerLine);
        messageView = (TextView)findViewById(ResourceIds.Id.textMessage);
        checkBox = (CheckBox)findViewById(ResourceIds.Id.checkBox);
        checkBox.setVisibility(View.GONE);
        
        if(hideButtons) {
            findViewById(ResourceIds.Id.viewButtonDivider).setVisibility(View.GONE);
            findViewById(ResourceIds.Id.bnCancel).setVisibility(View.GONE);
        }
        
        findViewById(ResourceIds.Id.bnConfirm).setOnClickListener(this);
        findViewById(ResourceIds.Id.bnCancel).setOnClickListener(this);

        this.cancelable = cancelable;
        this.listener = listener;
        
        messageView.setText(message);
        titleView.setText(title);
        if(title == null) {
        	titleView.setVisibility(View.GONE);
        	dividerView.setVisibility(View.GONE);
        }
    }
    
    public boolean isShowing(){
        return getVisibility() == View.VISIBLE;
    }
    public void show(){
        // The GONE check keeps the view from being added twice; after dismiss() it is GONE again
        // and can be shown anew.
        if(View.GONE == getVisibility()) {
            setVisibility(View.VISIBLE);
            parentLayout.addView(this);
        }
    }
    public void dismiss(){
        if(getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            parentLayout.removeView(this);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(cancelable && event.getAction() == MotionEvent.ACTION_DOWN)
        {
            Rect alertDlgRect = new Rect();
            int x = (int )event.getRawX();
            int y = (int )event.getRawY();
            // Compares the raw coordinates of the touch with the frame's global visible rectangle;
            // only a down event outside it cancels.
            alertFrame.getGlobalVisibleRect(alertDlgRect);
            if(!alertDlgRect.contains(x,y))
            {
                dismiss();
                if(listener != null) {
                    listener.onResult(false);
                }
            }
        }
        // Every touch is consumed, so views under the dialog never receive it.
        return true;
    }
    @Override
    public void onClick(View view) {
        // The dialog is already detached when the listener runs, so a dialog shown from the
        // callback does not find this one.
        dismiss();
        if(listener != null) {
            listener.onResult(view.getId() == ResourceIds.Id.bnConfirm);
        }
    }

}
