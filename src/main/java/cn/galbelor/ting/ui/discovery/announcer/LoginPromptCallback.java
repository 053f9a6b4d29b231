/*
 * Opens the login screen when the guest prompt from AnnouncerHeaderView is confirmed. Cancel does
 * nothing.
 */
package cn.galbelor.ting.ui.discovery.announcer;

import android.app.Activity;

import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.ui.myinfo.account.ActivityLogin;

class LoginPromptCallback implements SDAlertDlg.ResultListener{
	final AnnouncerHeaderView header;

	LoginPromptCallback(AnnouncerHeaderView header){
		this.header = header;
	}

	@Override
	public void onResult(boolean isOK) {
		if (isOK) {
			// 123 is the request code handed to the login screen
			ActivityLogin.start((Activity)header.context, 123);
		}
	}
}
