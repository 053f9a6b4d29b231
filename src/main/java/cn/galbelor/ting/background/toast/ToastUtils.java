/*
 * Shows short or long toasts with the AppController instance as context.
 */
package cn.galbelor.ting.background.toast;

import android.text.TextUtils;
import android.widget.Toast;

import cn.galbelor.ting.background.AppController;

public class ToastUtils {

	public static void showShort(String msg) {
		// TextUtils.isEmpty covers both null and "", so error strings can be passed directly and
		// empty ones show nothing.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(AppController.getInstance(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showLong(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(AppController.getInstance(), msg, Toast.LENGTH_LONG).show();
		}
	}

}
