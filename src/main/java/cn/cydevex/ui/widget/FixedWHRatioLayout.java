/*
 * FrameLayout whose height always follows its width: onMeasure takes the offered width, divides it
 * by ratio and measures its children exactly to that box, ignoring the height the parent offers.
 */
package cn.cydevex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.cydevex.res.ResourceIds;

public class FixedWHRatioLayout extends FrameLayout{

    /**
     * Width divided by height, read from the FixedWHRatio ratio attribute; it is 1 (square) when
     * the attribute is absent or the view is built from code.
     */
    private float ratio = 1;

    public FixedWHRatioLayout(Context context) {
        super(context);
    }
    public FixedWHRatioLayout(Context context, AttributeSet attrs){
        super(context,attrs);
        readAttributes(attrs);
    }
    public FixedWHRatioLayout(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if(attrs != null)
        {
            TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.FixedWHRatio);
            ratio = a.getFloat(ResourceIds.Styleable.FixedWHRatio_ratio,1);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Example: width 720 with ratio 1.5 gives 480; a ratio of 0 divides to infinity, which the
        // int cast turns into Integer.MAX_VALUE.
        int height =(int) (widthSize / ratio);
        measureChildren(
                MeasureSpec.makeMeasureSpec(widthSize,
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(widthSize,height);
    }

    public void setWHRatio(float ratio){
        this.ratio = ratio;
        requestLayout();
    }
}
