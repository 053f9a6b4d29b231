/*
 * Overlay panel that shows ringtone download progress as a bar plus a size text. It starts gone
 * and detached; show() makes it visible and adds it to the host activity's root FrameLayout, and
 * hide() reverses both. Visibility is the flag that keeps the view from being added or removed
 * twice. A touch outside the inner container hides the panel, and every touch is consumed. The
 * constructor's context must be an Activity whose layout has the root view id, because it is cast
 * and searched at construction.
 */
package cn.galbelor.ting.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.res.ResourceIds;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.api.DisplayFormat;

public class RingtoneDownloadView extends LinearLayout{

    public Context context;
    public ProgressBar progressBar;// 铃声下载的进度条
    public TextView progressText; // 铃声下载的进度
    private RelativeLayout container;
    private FrameLayout rootLayout;


    public RingtoneDownloadView(Context context) {
        super(context);
        this.context=context;
        // Starting as GONE is what lets the first show() attach the view, since show() adds it
        // only while it is gone.
        this.setVisibility(GONE);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_download_ringtone, this);
        progressBar=(ProgressBar)findViewById(R.id.downloadProgressBar);
        progressText=(TextView)findViewById(R.id.tvDownloadProgress);
        container=(RelativeLayout)findViewById(R.id.relaContainer);
        // Looked up once here, so show and hide always use the root of the activity this view was
        // built with.
        rootLayout=findRootLayout((Activity)context);
    }

    /**
     * 更新下载进度
     * @param value
     * @param max
     */
    public void updateProgress(int value,int max){
        // A max of zero or less is treated as unknown: the bar is reset and the text cleared.
        // Otherwise, for example, value 512 and max 2048 put the bar at a quarter, and the text
        // shows both sizes formatted by DisplayFormat and joined with a slash.
        if (max>0){
            progressBar.setMax(max);
            progressBar.setProgress(value);
            String progress=DisplayFormat.formatSize(value);
            String totalSize=DisplayFormat.formatSize(max);
            progressText.setText(progress+"/"+totalSize);
        } else {
            progressBar.setProgress(0);
            progressText.setText("");
        }
    }

    /**
     * 显示下载框
     */
    public void show(){
        // The visibility check makes repeated calls harmless: the view is added to the root only
        // once, and adding a view that already has a parent would throw.
        if (this.getVisibility()==View.GONE) {
            this.setVisibility(View.VISIBLE);
            rootLayout.addView(this);
        }
    }

    /**
     * 隐藏下载框
     */
    public void hide(){
        if (this.getVisibility()== View.VISIBLE) {
            this.setVisibility(View.GONE);
            rootLayout.removeView(this);
        }
    }

    private FrameLayout findRootLayout(Activity hostActivity) {
        return (FrameLayout)hostActivity.findViewById(ResourceIds.Id.rootView);
    }

    /**
     * 正在显示时隐藏下载框
     * @return 是否隐藏了下载框
     * */
    public boolean dismissIfShowing() {
        // Returns true when a visible panel was closed and false when there was nothing to close.
        if (this.getVisibility()== View.VISIBLE) {
            this.hide();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press down is tested. Raw screen coordinates are checked against the
        // container's on-screen rectangle, so a press outside the container closes the panel.
        if(event.getAction()== MotionEvent.ACTION_DOWN){
            Rect bounds=new Rect();
            container.getGlobalVisibleRect(bounds);

            if(!bounds.contains((int)event.getRawX(),(int)event.getRawY())){
                hide();
            }
        }
        // Consuming every event keeps touches from reaching the views beneath the overlay.
        return true;
    }


}
