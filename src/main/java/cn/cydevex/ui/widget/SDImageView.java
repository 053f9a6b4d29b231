/*
 * ImageView that owns a CacheBitmap. setSdBitmap first calls call() to release the held bitmap and
 * clear the image, then shows the new bitmap. call() also serves as the Callback method.
 */
package cn.cydevex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.cydevex.res.ResourceIds;
import cn.cydevex.ui.Callback;
import cn.cydevex.ui.cache.CacheBitmap;

/**
 * 用于自动管理图片内存<br/>
 * 更换图片将自动回收之前的图片<br/>
 *
 */
public class SDImageView extends ImageView implements Callback{

    private CacheBitmap bitmap;
    public SDImageView(Context context) {
        super(context);
    }
    public SDImageView(Context context,AttributeSet attributeSet)
    {
        super(context,attributeSet);
        applyAttributes(context,attributeSet);
    }
    public SDImageView(Context context,AttributeSet attributeSet,int defStyle)
    {
        super(context,attributeSet,defStyle);
        applyAttributes(context,attributeSet);
    }

    /**
     * The img attribute is read as a drawable resource. It is set as a plain drawable, so call()
     * does not release it.
     */
    private void applyAttributes(Context context, AttributeSet attributeSet) {
        if(attributeSet != null)
        {
            TypedArray a = context.obtainStyledAttributes(attributeSet, ResourceIds.Styleable.SDImageView);
            if(a.hasValue(ResourceIds.Styleable.SDImageView_img))
            {
                setImageDrawable(getResources().getDrawable(a.getResourceId(ResourceIds.Styleable.SDImageView_img,-1)));
            }
            a.recycle();
        }
    }
    public void setSdBitmap(CacheBitmap bitmap)
    {

        call();
        // A null argument leaves the view empty after the release above.
        this.bitmap = bitmap;
        if(this.bitmap != null) {
            super.setImageBitmap(this.bitmap.getBitmap());
        }


    }

    @Override
    public void call()
    {
        if(this.bitmap != null)
        {
            this.bitmap.release();
            this.bitmap = null;
        }

        // Runs even when no CacheBitmap is held, so it also clears a plain drawable, such as one
        // from the img attribute.
        super.setImageBitmap(null);
    }
}
