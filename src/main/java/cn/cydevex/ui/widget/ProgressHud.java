/*
 * Shows a full-size spinner overlay with an optional message inside an activity's rootView
 * FrameLayout, managed entirely through static methods keyed on the activity. The overlay is found
 * again by its fixed id, so these methods add at most one per root. Showing again reuses the
 * existing overlay and only replaces the message, while dismiss stops the spin and removes the
 * view. The view being present is what counts as showing, and it consumes touches so the content
 * beneath cannot be used meanwhile.
 */
package cn.cydevex.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.res.ResourceIds;

public class ProgressHud extends FrameLayout {

	private TextView messageView;
	private ImageView progressImage;
	private RotateAnimation spinAnimation;
	
	private ProgressHud(Context context) {
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates the layout into this view; the layout must contain textProgress and
		// imageProgress.
		inflater.inflate(ResourceIds.Layout.view_progress_hud, this, true);
		
		messageView = (TextView)this.findViewById(ResourceIds.Id.textProgress);
		progressImage = (ImageView)this.findViewById(ResourceIds.Id.imageProgress);
		
		spinAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		spinAnimation.setInterpolator(new LinearInterpolator());
		// One full 360-degree turn every 1000 ms around the image centre, linear and restarting
		// forever, gives a constant one turn per second.
		spinAnimation.setDuration(1000);
		spinAnimation.setFillAfter(true);
		spinAnimation.setRepeatCount(Animation.INFINITE);
		spinAnimation.setRepeatMode(Animation.RESTART);
	}
	
	/**
	 * Show the spin dialog without any hint message
	 * @param activity
	 * @return
	 */
    public static ProgressHud show (Activity activity) {
       return ProgressHud.showWithMessage(activity, null);
    }
    
    /**
     * Show the spin diaglog with the message
     * @param activity
     * @param message
     * @return
     */
    public static ProgressHud showWithMessage (Activity activity,  String message) {
    	ProgressHud progressHud = (ProgressHud)ProgressHud.findHud(activity);
    	// An existing hud only gets its message replaced; its animation keeps running and is not
    	// restarted.
    	if (progressHud != null) {
    		progressHud.setMessage(message);
    	} else {
    		progressHud = new ProgressHud (activity);
    		progressHud.setMessage(message);
            FrameLayout containerLayout = ProgressHud.findRootLayout(activity);
    		LayoutParams params = new LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    		params.gravity = Gravity.CENTER;
    		// The id must be set before adding, since findHud, isShowing, updateMessage and
    		// dismiss all locate the hud by it.
    		progressHud.setId(ResourceIds.Id.view_progress_hub);
    		containerLayout.addView(progressHud);
			progressHud.startSpinning();
    	}    	
    	return progressHud;
    }
    
    /**
     * Find the progess view shown in the activity
     * @param activity
     * @return
     */
    private static View findHud (Activity activity) {
    	View containView = activity.findViewById(ResourceIds.Id.rootView);
    	// Searches the root and its descendants and returns null when no hud was added. The root
    	// itself must exist, or this call fails.
    	return containView.findViewById(ResourceIds.Id.view_progress_hub);
    }
    
    /**
     * Find the root layout for the activity
     * @param activity
     * @return
     */
    private static FrameLayout findRootLayout (Activity activity) {
        return (FrameLayout)activity.findViewById(ResourceIds.Id.rootView);
    }
    
    /**
     * 
     * @param activity
     * @return true for showing the progress
     */
    public static boolean isShowing (Activity activity) {
    	View v = ProgressHud.findHud(activity);
    	// We suppose the view exists means we're displaying the progress
    	return v != null; 
    }
    
    /**
     * Dismiss the progress dialog
     * @param activity
     */
    public static void dismiss (Activity activity) {
    	ProgressHud hud = (ProgressHud)ProgressHud.findHud(activity);
    	if (hud != null) {
			// The animation is cleared first and then the view is removed, so a later show builds
			// a new hud.
			hud.stopSpinning();
    		FrameLayout rootLayout = ProgressHud.findRootLayout(activity);
    		rootLayout.removeView(hud);
    	}
    }
    
    public static void updateMessage (Activity activity, String message) {
		ProgressHud hud = (ProgressHud)ProgressHud.findHud(activity);
		if (hud != null) {
			hud.setMessage(message);
		}
    }
    
    private void setMessage (String message) {
    	// isEmpty treats null and "" alike, so both hide the message row instead of showing blank
    	// text.
    	if (TextUtils.isEmpty(message)) {
    		messageView.setVisibility(View.GONE);
    	} else {
    		messageView.setVisibility(View.VISIBLE);
    		messageView.setText(message);
    	}
    }
    
    private void startSpinning() {
    	progressImage.startAnimation(spinAnimation);
    }
    
    private void stopSpinning() {
    	progressImage.clearAnimation();
    }

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Consumes every touch on the overlay, so views beneath it get none while it is shown.
		return true;
	}
}
