/*
 * Handles a tile click in IconMenuPopup by dismissing the menu, then passing the stored identifier
 * to the menu's listener if one is set when the click happens.
 */
package cn.cydevex.ui;

import android.view.View;
import android.view.View.OnClickListener;

class ItemClickListener implements OnClickListener {
	IconMenuPopup menu;
	int identifier;

	ItemClickListener(IconMenuPopup menu, int identifier) {
		this.menu = menu;
		this.identifier = identifier;
	}

	@Override
	public void onClick(View v) {
		menu.dismiss();
		if (menu.itemListener != null) {
			menu.itemListener.onItemSelected(identifier);
		}
	}
}
