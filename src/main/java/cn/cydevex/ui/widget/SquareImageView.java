/*
 * Measures an ImageView as a square whose side is taken from the parent's measure specs alone.
 */
package cn.cydevex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// When the modes differ, an UNSPECIFIED side copies the other: width UNSPECIFIED/0 with
		// height EXACTLY/300 gives 300x300. Otherwise, and whenever the modes match, the smaller
		// size wins: 400 and 300 give 300x300.
		if (widthMode != heightMode) {
			if (widthMode == MeasureSpec.UNSPECIFIED) {
				widthSize = heightSize;
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				heightSize = widthSize;
			} else {
				if (widthSize > heightSize) {
					widthSize = heightSize;
				} else {
					heightSize = widthSize;
				}
			}
		} else {
			if (widthSize > heightSize) {
				widthSize = heightSize;
			} else {
				heightSize = widthSize;
			}
		}
		// super.onMeasure is not called, so the drawable's own size never affects the result.
		this.setMeasuredDimension(widthSize, heightSize);
		
	}
}
