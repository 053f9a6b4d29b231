package cn.galbelor.ting.ui.myinfo;

import cn.cydevex.ui.widget.SDAlertDlg;

/**
 * Logs the account out once the confirm dialog is accepted, then redraws the settings screen.
 */
class LogoutConfirmListener implements SDAlertDlg.ResultListener {

    final ActivitySetting activity;

    LogoutConfirmListener(ActivitySetting activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean isOkClicked) {
        if (isOkClicked) {
            activity.userAccount.logout();
            activity.initData();
        }
    }
}
