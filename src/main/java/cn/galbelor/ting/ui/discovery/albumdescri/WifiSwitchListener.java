package cn.galbelor.ting.ui.discovery.albumdescri;

import cn.cydevex.net.NetworkUtils;
import cn.cydevex.ui.widget.SDAlertDlg;

class WifiSwitchListener implements SDAlertDlg.ResultListener {

	final ActivityAlbumDescri activity;

	WifiSwitchListener(ActivityAlbumDescri activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean succeed) {
		// Settings open only when the dialog's positive button was chosen.
		if (succeed) {
			NetworkUtils.openWirelessSettings(activity);
		}
	}
}
