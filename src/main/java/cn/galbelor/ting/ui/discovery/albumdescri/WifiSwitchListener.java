/*
 * On OK, opens the system wireless settings from the album screen so the user can switch to WiFi;
 * cancel does nothing.
 */
package cn.galbelor.ting.ui.discovery.albumdescri;

import cn.cydevex.net.NetworkUtils;
import cn.cydevex.ui.widget.SDAlertDlg;

class WifiSwitchListener implements SDAlertDlg.ResultListener {

	final ActivityAlbumDescri activity;

	WifiSwitchListener(ActivityAlbumDescri activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean isOkClicked) {
		if (isOkClicked) {
			NetworkUtils.openWirelessSettings(activity);
		}
	}
}
