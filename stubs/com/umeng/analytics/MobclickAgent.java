// Stand-in for the Umeng analytics SDK (MobclickAgent); it does no SDK work: no analytics, no network.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;

public class MobclickAgent {

    /** Fetches the online settings when the app starts (the root activity); the stand-in has none. */
    public static void updateOnlineConfig(Context context) {
    }

    /** An activity resumed. */
    public static void onResume(Context context) {
    }

    /** An activity paused. */
    public static void onPause(Context context) {
    }

    /** An online setting by key; the stand-in has none, so callers use their default. */
    public static String getConfigParams(Context context, String key) {
        return null;
    }

    /** An event with attributes and a duration. */
    public static void onEventValue(Context context, String eventId, HashMap<String, String> data, int duration) {
    }
}
