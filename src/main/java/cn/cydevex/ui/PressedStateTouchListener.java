/*
 * Gives a view a pressed look and click handling from raw touch events. A press marks the view
 * pressed. Moving outside its bounds, a cancel, or an outside touch clears that state. A release
 * fires the click listener only if the view is still pressed. Until setClickListener supplies a
 * listener, events are ignored and not consumed.
 */
package cn.cydevex.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;

public class PressedStateTouchListener implements OnTouchListener {
	private boolean pressed;
	private OnClickListener clickListener;

	/**
	 * Registers itself on the view, so creating one replaces any touch listener the view already
	 * had.
	 */
	public PressedStateTouchListener(View view) {
		view.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		if (clickListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				v.setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
				if (pressed) {
					v.setPressed(false);
					clickListener.onClick(v);
				}

				break;
			case MotionEvent.ACTION_CANCEL:
				pressed = false;
				v.setPressed(false);
				break;
			case MotionEvent.ACTION_MOVE:
				// Drop the pressed state once the pointer leaves the view bounds
				if (pressed) {
					// Uses measured size as the bounds: with a width of 100, x = 100 still counts
					// as inside, while x = 101 or x = -1 clears the press.
					if (event.getX() < 0.0f
							|| event.getY() < 0.0f
							|| (event.getX() > v.getMeasuredWidth() || event.getY() > v
									.getMeasuredHeight())) {
						pressed = false;
						v.setPressed(false);
					}
				}
				break;
			case MotionEvent.ACTION_OUTSIDE:
				pressed = false;
				v.setPressed(false);
				break;
			}

			// Consumes every event once a listener is set, so the view's own touch and click
			// handling does not run.
			ret = true;
		}

		return ret;
	}

	public void setClickListener(OnClickListener listener) {
		clickListener = listener;
	}
}
