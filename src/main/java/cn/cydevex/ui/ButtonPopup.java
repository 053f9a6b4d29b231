/*
 * Builds a centered popup whose vertical content is an anchor view framed by dividers, followed by
 * an optional row of up to two equal-width buttons. Callers set the anchor and buttons, call build
 * once, then call show. The built flag locks all configuration after build, and show refuses to
 * run before it. Each button click dismisses the popup before running the caller's listener. The
 * inner content layout handles the back key to dismiss, and setKeyEnabled can turn its key
 * dispatch off entirely.
 */
package cn.cydevex.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.cydevex.res.ResourceIds;
import cn.cydevex.util.CommonUtils;
import cn.cydevex.util.Logger;

public class ButtonPopup extends PopupWindow {
	private KeyAwareLayout container;
	private Context context;
	private View anchorView = null;
	private Button firstButton = null;
	private Button secondButton = null;
	/**
	 * When false, the content layout's dispatchKeyEvent returns false without passing any key
	 * event on, so the back key no longer dismisses the popup.
	 */
	private boolean keyEnabled = true;
	private boolean built = false;

	public ButtonPopup(Context context) {
		super(context);

		this.context = context;


		container = new KeyAwareLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		

		// With no background drawable the popup does not handle the back key by itself, which is
		// why KeyAwareLayout does.
		this.setBackgroundDrawable(null);

		this.setAnimationStyle(ResourceIds.Style.custom_menu_animation);
		this.setContentView(container);

		this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Once build has run this returns false and ignores the view; build places the view unchanged
	 * between two dividers.
	 */
	public boolean setAnchorView(View view) {
		boolean ret = false;
		if (!built) {
			anchorView = view;

			ret = true;
		}

		return ret;
	}

	/**
	 * Zero width with weight 1.0 makes the buttons split the row evenly. After build this returns
	 * false and changes nothing. A second call before build replaces the earlier button. Text size
	 * is 10sp converted to pixels.
	 */
	public boolean addFirstButton(CharSequence label, final OnClickListener listener) {
		boolean ret = false;
		if (!built) {
			firstButton = new Button(context);
			firstButton.setLayoutParams(new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			firstButton.setBackgroundResource(ResourceIds.Drawable.btn_70_selector);

			firstButton.setText(label);
			firstButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.spToPx(10, context));
			firstButton.setTextColor(0xffffffff);

			firstButton.setOnClickListener(new DismissOnClickListener(this, listener));

			ret = true;
		}

		return ret;
	}

	/**
	 * Follows the same rules as addFirstButton. Build puts a vertical divider before this button
	 * only when a first button exists.
	 */
	public boolean addSecondButton(CharSequence label, final OnClickListener listener) {
		boolean ret = false;
		if (!built) {
			secondButton = new Button(context);
			secondButton.setLayoutParams(new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			secondButton.setBackgroundResource(ResourceIds.Drawable.btn_70_selector);
			secondButton.setText(label);
			secondButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.spToPx(10, context));
			secondButton.setTextColor(0xffffffff);

			secondButton.setOnClickListener(new DismissOnClickListener(this, listener));
			
			ret = true;
		}

		return ret;
	}
	
	public void setKeyEnabled(boolean enabled) {
		keyEnabled = enabled;
	}

	/**
	 * Produces a 1dp-tall, full-width line in the white_50 color, used above and below the anchor
	 * and under the button row.
	 */
	protected View createHorizontalDivider() {
		View ret = new View(context);
		ret.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(1, context)));

		ret.setBackgroundResource(ResourceIds.Color.white_50);

		return ret;
	}

	protected View createVerticalDivider() {
		View ret = new View(context);
		ret.setLayoutParams(new LinearLayout.LayoutParams(CommonUtils.dpToPx(1,
				context), LinearLayout.LayoutParams.MATCH_PARENT));

		ret.setBackgroundResource(ResourceIds.Color.white_50);

		return ret;
	}

	/**
	 * Order is divider, anchor, divider, then the button row and a closing divider only if a
	 * button exists. Sets built, so only the first call has any effect.
	 */
	public boolean build() {
		boolean ret = false;
		if (!built) {
			container.addView(createHorizontalDivider());

			if (anchorView != null) {
				container.addView(anchorView);
			}

			container.addView(createHorizontalDivider());

			LinearLayout buttonLayout = new LinearLayout(context);
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(45, context)));

			if (firstButton != null) {
				buttonLayout.addView(firstButton);
			}

			if (secondButton != null) {
				// The divider only separates two buttons; if only the second button exists, it
				// fills the row alone.
				if (buttonLayout.getChildCount() > 0) {
					buttonLayout.addView(createVerticalDivider());
				}

				buttonLayout.addView(secondButton);
			}

			// With no buttons, the 45dp row and its closing divider are left out, so the content
			// is just divider, anchor, divider.
			if (buttonLayout.getChildCount() > 0) {
				container.addView(buttonLayout);
				container.addView(createHorizontalDivider());
			}

			ret = built = true;
		}

		return ret;
	}

	/**
	 * Returns false and shows nothing if build has not run yet.
	 */
	public boolean show(View parent) {
		boolean ret = false;
		if (built) {
			// Focus lets the content layout receive key events, which the back-key handling below
			// depends on.
			setFocusable(true);
			showAtLocation(parent, Gravity.CENTER, 0, 0);

			ret = true;
		}

		return ret;
	}

	private class KeyAwareLayout extends LinearLayout {

		public KeyAwareLayout(Context context) {
			super(context);
		}

		/**
		 * Starts from true so that both back-key paths below report the event as consumed.
		 */
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			boolean ret = true;
			if (keyEnabled) {
				try {
					// Dismiss the popup when a tracked back key is released
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						KeyEvent.DispatcherState state = getKeyDispatcherState();
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& event.getRepeatCount() == 0) {
							// Tracking the first press lets the matching release be recognized
							// later; repeated presses with a count above 0 fall through to normal
							// dispatch.
							state.startTracking(event, this);
							return ret;
						}
						else if (event.getAction() == KeyEvent.ACTION_UP && (state == null
								|| state.isTracking(event)) && !event.isCanceled()) {
							// Reached only on an uncancelled release that was tracked from its
							// press, or on any uncancelled release when no dispatcher state
							// exists.
							dismiss();
							return ret;
						}
					}
				} catch (Exception e) {
					Logger.error(e.toString());
				}

				ret = super.dispatchKeyEvent(event);
			}
			else {
				ret = false;
			}

			return ret;
		}
	}
}
