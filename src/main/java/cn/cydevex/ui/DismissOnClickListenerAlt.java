package cn.cydevex.ui;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Same as DismissOnClickListener; ButtonPopup uses it for the second button.
 */
class DismissOnClickListenerAlt implements OnClickListener {
	ButtonPopup owner;
	OnClickListener listener;

	DismissOnClickListenerAlt(ButtonPopup owner, OnClickListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		this.owner.dismiss();
		this.listener.onClick(v);
	}
}
