/*
 * Draws a bitmap as three vertical strips: the leftWidth columns at the left edge, the rightWidth
 * columns at the right edge, and the middle columns repeated across the space between, with the
 * last copy cut to fit. All three strips share one vertical placement. That is the full bounds
 * height when fillHeight is set, otherwise the bitmap's own height at the top or bottom. The
 * bitmap and strip widths come from the setters, and recycle() frees the bitmap so later draws do
 * nothing.
 */
package cn.cydevex.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * implements a drawable which aligns the picture edges and tiles the center part
 */
public class EdgeStretchDrawable extends Drawable {
    public enum Alignment {
        kTop, kBottom
    }

    public EdgeStretchDrawable(){

    }

    /**
     * Shares the same Bitmap object, so recycle() on either copy frees the pixels both of them
     * draw; the rects and paint are fresh for each instance.
     */
    public EdgeStretchDrawable(EdgeStretchDrawable stretchDrawable){
        this.bitmap = stretchDrawable.bitmap;
        this.leftWidth = stretchDrawable.leftWidth;
        this.rightWidth = stretchDrawable.rightWidth;
        this.fillHeight = stretchDrawable.fillHeight;
        this.align = stretchDrawable.align;
    }

    private Bitmap bitmap;
    private int leftWidth;
    private int rightWidth;
    private boolean fillHeight = true;
    private Alignment align = Alignment.kTop;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private Paint paint = new Paint();

    @Override
    public void draw(Canvas canvas) {
        if (null == bitmap) return;
        Rect bounds = getBounds();
        // draw left part
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = leftWidth;
        srcRect.bottom = bitmap.getHeight();

        dstRect.left = 0;
        dstRect.right = leftWidth;
        dstRect.top = 0;
        // The top and bottom set here stay in dstRect for the right and middle strips, which only
        // change left and right.
        if(fillHeight){
            dstRect.bottom = bounds.height();
        } else if(align == Alignment.kBottom) {
            dstRect.bottom = bounds.bottom;
            dstRect.top = dstRect.bottom - bitmap.getHeight();
        } else {
            dstRect.bottom = bitmap.getHeight();
        }
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

        // draw right part
        srcRect.top = 0;
        srcRect.right = bitmap.getWidth();
        srcRect.left = srcRect.right - rightWidth;
        srcRect.bottom = bitmap.getHeight();
        dstRect.right = bounds.width();
        dstRect.left = dstRect.right - rightWidth;
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        // draw middle part
        srcRect.left = leftWidth;
        srcRect.right = bitmap.getWidth() - rightWidth;
        srcRect.top = 0;
        srcRect.bottom = bitmap.getHeight();
        dstRect.left = leftWidth;
        dstRect.right = srcRect.right;
        int width = bounds.width() - rightWidth;
        // Example: bitmap 30 wide with edges of 10 and bounds 45 wide. Tiles land at 10-20 and
        // 20-30, and the 30-40 tile passes 35 and ends the loop, so the cut below draws source
        // 10-15 into 30-35. The bitmap must be wider than leftWidth plus rightWidth for the offset
        // to advance.
        while (dstRect.right <= width) {
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            dstRect.offset(srcRect.width(), 0);
        }
        dstRect.right = width;
        srcRect.right = dstRect.width() + srcRect.left;
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public void setBitmap(Bitmap bmp, int leftWidth, int rightWidth) {
        bitmap = bmp;
        this.leftWidth = leftWidth;
        this.rightWidth = rightWidth;
    }

    public void setBitmapWithAlign(Bitmap bmp, int leftWidth, int rightWidth,
            boolean fillHeight, Alignment align) {
        bitmap = bmp;
        this.leftWidth = leftWidth;
        this.rightWidth = rightWidth;
        this.fillHeight = fillHeight;
        this.align = align;
    }
    public void recycle(){
        if(bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
    }
}
