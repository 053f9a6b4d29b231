/*
 * Wraps a click listener so that a click first dismisses the owning ButtonPopup and then forwards
 * the clicked view to the wrapped listener.
 */
package cn.cydevex.ui;

import android.view.View;
import android.view.View.OnClickListener;

class DismissOnClickListener implements OnClickListener {
	ButtonPopup owner;
	OnClickListener listener;

	DismissOnClickListener(ButtonPopup owner, OnClickListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		this.owner.dismiss();
		this.listener.onClick(v);
	}
}
