/*
 * Draws a filled, anti-aliased triangle spanning the view's measured bounds. Its apex sits at the
 * middle of the side named by direction, and its base lies along the opposite side. The fill color
 * comes from a layout attribute or setColor, and the path is rebuilt from the current size on
 * every draw.
 */
package cn.cydevex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.cydevex.res.ResourceIds;

public class TriangleView extends View {
	public enum TriangleDirection {
		kTop,
		kBottom,
		kLeft,
		kRight
	}
	private Paint paint;
	/**
	 * Defaults to kTop, so a view that is never given a direction points up.
	 */
	private TriangleDirection direction = TriangleDirection.kTop;
	public TriangleView(Context context) {
		super(context);
		init(context, null);
	}
	
	public TriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public TriangleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		paint = new Paint();
		paint.setAntiAlias(true);
		// Views created in code get null attrs and keep the Paint's default black until setColor
		// is called.
		if (attrs != null) {
	    	TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.ViewTriangle);
	    	// Reads the android:color attribute of ViewTriangle. The default 0 is fully
	    	// transparent, so nothing visible is drawn unless a color is set.
	    	int color = a.getColor(ResourceIds.Styleable.ViewTriangle_android_color, 0);
	        setColor(color);
	        a.recycle();
		}
	}
	
	public void setVertexLoc(TriangleDirection direction) {
		this.direction = direction;
		// Redraws at once. setColor does not invalidate, so a color change shows only on the next
		// redraw.
		invalidate();
	}
	
	public void setColor(int color) {
		this.paint.setColor(color);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int width = this.getMeasuredWidth();
		int height = this.getMeasuredHeight();
		Path path = new Path();
		switch (direction) {
		case kTop:
	        // For a 100x60 view, kTop yields (50,0), (100,60) and (0,60). width / 2 is integer
	        // division, so an odd width of 101 puts the apex at x 50.
	        path.moveTo(width / 2, 0);
	        path.lineTo(width, height);
	        path.lineTo(0, height);
	        path.close();
			break;
		case kBottom:
			path.moveTo(width / 2, height);
	        path.lineTo(width, 0);
	        path.lineTo(0, 0);
	        path.close();
			break;
		case kLeft:			
			path.moveTo(0, height / 2);
	        path.lineTo(width, 0);
	        path.lineTo(width, height);
	        path.close();
			break;
		case kRight:
			path.moveTo(width, height / 2);
	        path.lineTo(0, 0);
	        path.lineTo(0, height);
	        path.close();
			break;
		}
        canvas.drawPath(path, paint);
	}
}
