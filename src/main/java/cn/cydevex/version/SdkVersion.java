/*
 * Compares the device's SDK_INT with an API level, e.g. isSdkAtLeast(API_JELLY_BEAN) is true from
 * level 16 up.
 */
package cn.cydevex.version;

import android.os.Build;

public class SdkVersion {

	public static final int API_HONEYCOMB = 11;
	public static final int API_JELLY_BEAN = 16;
	
	public static boolean isSdkAtLeast(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}
}
