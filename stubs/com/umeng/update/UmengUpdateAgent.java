// Stand-in for the Umeng auto-update SDK (UmengUpdateAgent); it does no SDK work: no update check,
// no network.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    /** Check for an update in the background. */
    public static void update(Context context) {
    }
}
