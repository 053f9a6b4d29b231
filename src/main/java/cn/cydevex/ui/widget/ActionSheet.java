/*
 * Builds a bottom-anchored action list as a full-screen dimming overlay, which attaches itself to
 * the activity's rootView FrameLayout at construction and starts hidden. A vertical container
 * holds the message view as its first child, followed by the buttons added through addButton. show
 * and hide only toggle visibility. A button click hides the overlay and then reports the index
 * stored as that button's tag to the OnActionListener.
 */
package cn.cydevex.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.res.ResourceIds;
import cn.cydevex.ui.PressedStateTouchListener;

public class ActionSheet extends FrameLayout implements View.OnClickListener {
	public enum ButtonType {
		kDestructAction,
		kCancelAction,
		kOtherAction,
		kNone,
	}
	private TextView messageView;
	private LinearLayout container;
	private OnActionListener actionListener;
	/**
	 * Type of the most recently added button; kNone means no button has been added yet, which is
	 * what leaves the first button without a top margin.
	 */
	private ButtonType lastButtonType = ButtonType.kNone;
	
	public ActionSheet(Activity activity, OnActionListener listener, String message) {
		super(activity);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		container = new LinearLayout(activity);
		this.addView(container, params);
		// The activity's view with id rootView must be a FrameLayout, or the cast on the next line
		// fails; the overlay fills it and stays hidden until show.
		this.setVisibility(GONE);
		((FrameLayout)activity.findViewById(ResourceIds.Id.rootView)).addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.setBackgroundColor(0xB0000000);
		actionListener = listener;
		container.setBackgroundResource(ResourceIds.Drawable.btn_style_alert_dialog_background);
		int paddingLeftRight = getResources().getDimensionPixelSize(ResourceIds.Dimen.action_sheet_vg_container_padding_left_right);
		int paddingTop = getResources().getDimensionPixelSize(ResourceIds.Dimen.action_sheet_vg_container_padding_top);
		int paddingBottom = getResources().getDimensionPixelSize(ResourceIds.Dimen.action_sheet_vg_container_padding_bottom);
		container.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, paddingBottom);
		container.setOrientation(LinearLayout.VERTICAL);
		messageView = new TextView(activity);
		messageView.setTextColor(0xFFFFFFFF);
		// COMPLEX_UNIT_PX matches getDimension returning pixels.
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ResourceIds.Dimen.action_sheet_message_text_size));
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The gap below the message equals the container's top padding.
		messageParams.bottomMargin = paddingTop;
		messageView.setGravity(Gravity.CENTER_HORIZONTAL);
		container.addView(messageView, messageParams);
		// A null message hides the view, so no empty row takes up space.
		if (message != null) {
			messageView.setText(message);
		} else {
			messageView.setVisibility(View.GONE);
		}
	}
	
	private ActionSheet(Context context) {
		super(context);
	}
	
	public void setMessage(String message) {
		messageView.setText(message);
		// Only null hides the message; an empty string keeps an empty but visible row.
		messageView.setVisibility(message != null ? View.VISIBLE : View.GONE);
	}
	
	public void removeButtons() {
		// Keeps child 0, the message view, and removes every button after it. With no buttons the
		// count is 0 and nothing is removed. lastButtonType is left unchanged.
		container.removeViews(1, container.getChildCount() - 1);
	}
	
	/**
	 * Returns true only when the sheet was visible and this call hid it.
	 */
	public boolean hideIfShowing() {
		boolean result = false;
		if (isShowing()) {
			hide();
			result = true;
		}
		return result;
	}
	
	public boolean isShowing() {
		return this.getVisibility() == VISIBLE;
	}
	
	public void show() {
		this.setVisibility(VISIBLE);
	}
	
	public void hide() {
		this.setVisibility(GONE);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the overlay, so views beneath receive none and a tap
		// on the dimmed area does not hide the sheet.
		return true;
	}
	
	public void addButton(String name, int index, ButtonType type) {
		Button bn = new Button(getContext());
		bn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(ResourceIds.Dimen.action_sheet_bn_text_size));
		bn.setText(name);
		bn.setTextColor(0xFFFFFFFF);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(ResourceIds.Dimen.action_sheet_bn_height));
		// The margin depends on the previous button's type. After a kOtherAction button, another
		// kOtherAction gets action_sheet_same_type_margin, and a following kCancelAction gets
		// action_sheet_different_type_margin. Only the very first button gets none.
		if (lastButtonType != ButtonType.kNone) {
			if (type == lastButtonType) {
				params.topMargin = getResources().getDimensionPixelSize(ResourceIds.Dimen.action_sheet_same_type_margin);
			} else {
				params.topMargin = getResources().getDimensionPixelSize(ResourceIds.Dimen.action_sheet_different_type_margin);
			}
		}
		lastButtonType = type;
		
		switch (type) {
		case kCancelAction:
			bn.setBackgroundResource(ResourceIds.Drawable.btn_style_alert_dialog_cancel_selector);
			break;
		case kDestructAction:
			bn.setBackgroundResource(ResourceIds.Drawable.btn_style_alert_dialog_special_selector);
			break;
		case kOtherAction:
			bn.setBackgroundResource(ResourceIds.Drawable.btn_style_alert_dialog_button_selector);
			bn.setTextColor(0xFF000000);
			break;
		default:
			break;
		}
		container.addView(bn, params);
		bn.setOnClickListener(this);
		// The tag is the caller's index, not the button's position, and onClick casts it back to
		// Integer.
		bn.setTag(index);
		new PressedStateTouchListener(bn);
	}
	
	@Override
	public void onClick(View v) {
		// Hides before notifying, so the listener may show the sheet again. The listener is called
		// without a null check, so the constructor needs a non-null one.
		this.hide();
		actionListener.onItemClick((Integer)v.getTag());
	}
	
	public interface OnActionListener {
		void onItemClick(int index);
	}
}
