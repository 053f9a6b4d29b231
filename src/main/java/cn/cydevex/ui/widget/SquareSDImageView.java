/*
 * Gives SDImageView the same square measuring as SquareImageView, with the side picked from the
 * measure specs alone.
 */
package cn.cydevex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SquareSDImageView extends SDImageView {

	public SquareSDImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareSDImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareSDImageView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Same rule: a side whose mode is UNSPECIFIED takes the other side's size, otherwise the
		// smaller size wins. For example, width AT_MOST 500 with height EXACTLY 320 yields
		// 320x320, and two UNSPECIFIED specs of 0 yield 0x0.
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
		// The superclass measurement is skipped entirely.
		this.setMeasuredDimension(widthSize, heightSize);
	}
}
