/*
 * Click handler that LoadFailView attaches to its network-settings text; every click passes the
 * context captured at construction to NetworkUtils.openWirelessSettings.
 */
package cn.cydevex.ui.widget;

import android.content.Context;
import android.view.View;

import cn.cydevex.net.NetworkUtils;

class SettingClickListener implements View.OnClickListener {

    final LoadFailView view;
    final Context context;

    SettingClickListener(LoadFailView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        NetworkUtils.openWirelessSettings(context);
    }
}
