package cn.cydevex.ui;

import android.view.View;
import android.view.View.OnClickListener;

class ItemClickListener implements OnClickListener {
	IconMenuPopup menu;
	int index;

	ItemClickListener(IconMenuPopup menu, int index) {
		this.menu = menu;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		menu.dismiss();
		if (menu.itemListener != null) {
			menu.itemListener.onItemSelected(index);
		}
	}
}
