/*
 * Answers the login dialog shown to a guest who taps follow: on confirmation it starts the login
 * activity from the row's context, which must be an Activity, with request code 123.
 */
package cn.galbelor.ting.ui.view;

import android.app.Activity;

import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.ui.myinfo.account.ActivityLogin;

class AnnouncerLoginListener implements SDAlertDlg.ResultListener {

    final AnnouncerItemView owner;

    AnnouncerLoginListener(AnnouncerItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean confirmed) {
        if (confirmed) {
            ActivityLogin.start((Activity) owner.context, 123);
        }
    }
}
