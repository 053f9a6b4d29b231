/*
 * Inflated panel for a failed load: showFailMessage makes it visible and words the error by
 * whether NetworkStateReceiver reports a connection. The network-settings text opens wireless
 * settings through SettingClickListener.
 */
package cn.cydevex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.net.NetworkStateReceiver;
import cn.cydevex.res.ResourceIds;

/**
 * View used to display loading failed.
 *
 */
public class LoadFailView extends RelativeLayout {

	Context context;
	TextView errorText;

	/**
	 * The only constructor takes an AttributeSet, which is the form that layout inflation calls.
	 */
	public LoadFailView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}

	private void init(Context context) {
        LayoutInflater.from(context).inflate(ResourceIds.Layout.view_load_fail, this);
		this.context = context;
		errorText = (TextView) findViewById(ResourceIds.Id.textErrMsg);
		findViewById(ResourceIds.Id.textNetSetting).setOnClickListener(
				new SettingClickListener(this,context));
	}

	/**
	 * Show load failed message.
	 */
	public void showFailMessage() {
		setVisibility(View.VISIBLE);
		// A connection gives the load-failed message; otherwise the weak-network message is shown.
		if (NetworkStateReceiver.isConnected()) {
			// Network is ok, but error occurs.
			errorText.setText("加载失败");
		} else {
			// Network is not accessible.
			errorText.setText("网络不给力哦~");
		}
	}

}
