// Stand-in for the Umeng analytics SDK (MobclickAgent); it keeps the SDK's short names and
// does no SDK work: no analytics, no network.
package com.umeng.a;

import android.content.Context;

import java.util.HashMap;

public class f {

    /** Start of the app's session (the root activity). */
    public static void d(Context context) {
    }

    /** An activity resumed. */
    public static void b(Context context) {
    }

    /** An activity paused. */
    public static void a(Context context) {
    }

    /** An online setting by key; the stand-in has none, so callers use their default. */
    public static String e(Context context, String key) {
        return null;
    }

    /** An event with attributes and a duration. */
    public static void a(Context context, String eventId, HashMap<String, String> data, int duration) {
    }
}
