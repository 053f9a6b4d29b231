/*
 * Reports movement rather than transforming a view: each frame turns the interpolated time into
 * whole-pixel offsets along the from-to span and hands OffsetListener only the change since the
 * previous frame. The animation listens to itself and forwards start, end and repeat to any
 * listener set from outside. On end it pushes one more frame at time 1, so the steps add up to the
 * full span in whole pixels.
 */
package cn.cydevex.ui.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class OffsetAnimation extends Animation implements Animation.AnimationListener{

    float fromX ;
    float fromY ;
    float deltaX ;
    float deltaY ;
    float toX;
    float toY;
    int lastX;
    int lastY;
    private AnimationListener listener;

    public interface OffsetListener
    {
        void onOffsetChanged(int offsetX, int offsetY);
    }

    @Override
    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if(listener != null)
        {
            listener.onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        applyTransformation(1,null);
        if(listener != null)
        {
            listener.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if(listener != null)
        {
            listener.onAnimationRepeat(animation);
        }
    }

    @Override
    public void start() {
        super.start();
    }

    OffsetListener callback;

    public OffsetAnimation(float fromX, float toX, float fromY, float toY, OffsetListener callback){
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        this.callback = callback;
        deltaX = toX-fromX;
        deltaY = toY-fromY;
        lastX = 0;
        lastY = 0;
        // Registered through super so that the override above, which only stores an outside
        // listener, does not replace this self-registration.
        super.setAnimationListener(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if(interpolatedTime == 0){
            lastX = 0;
            lastY = 0;
        }

        // Example with deltaX 100: time 0.25 reports 25, then time 0.6 reports 35; casts truncate
        // toward zero, and time 0 resets the running totals for a restart.
        int currentX =(int) (interpolatedTime * deltaX);
        int currentY =(int) (interpolatedTime * deltaY);
        this.callback.onOffsetChanged(currentX-lastX,currentY-lastY);
        lastX = currentX;
        lastY = currentY;
    }




}
