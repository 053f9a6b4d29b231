/*
 * Dismisses IconMenuPopup whenever a menu-key event arrives, on press or release, and always
 * returns false so the event continues to other handlers.
 */
package cn.cydevex.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

class MenuKeyListener implements OnKeyListener {
	IconMenuPopup menu;

	MenuKeyListener(IconMenuPopup menu) {
		this.menu = menu;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			menu.dismiss();
		}
		return false;
	}
}
