/*
 * StateListDrawable that remembers every drawable added to it, so recycle() can free the bitmaps
 * of its EdgeStretchDrawable children; other drawables are left alone.
 */
package cn.cydevex.ui.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

public class RecyclableStateDrawable extends StateListDrawable {
    ArrayList<Drawable> drawables ;
    ArrayList<int[]> stateSets;
    @Override
    public void addState(int[] stateSet, Drawable drawable) {
        if(drawables == null) {
            drawables = new ArrayList<Drawable>();
            stateSets = new ArrayList<int[]>();
        }

        stateSets.add(stateSet);
        drawables.add(drawable);
        super.addState(stateSet,drawable);
    }
    public void recycle(){
        if(drawables != null) {
            for (Drawable drawable : drawables) {
                if(drawable instanceof EdgeStretchDrawable)
                {
                    ((EdgeStretchDrawable)drawable).recycle();
                }
            }
            // The states stay registered in the StateListDrawable itself, so recycled children
            // remain there and draw nothing; a later addState starts new lists.
            drawables.clear();
            drawables = null;
        }
    }
}
