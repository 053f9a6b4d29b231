// Stand-in for the Umeng auto-update SDK (UmengUpdateAgent); it keeps the SDK's short names and
// does no SDK work: no update check, no network.
package com.umeng.update;

import android.content.Context;

public class c {

    /** Check for an update in the background. */
    public static void c(Context context) {
    }
}
