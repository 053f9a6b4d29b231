// Stand-in for the Umeng feedback SDK (FeedbackAgent); it keeps the SDK's short names and does
// no SDK work: no feedback screen, no network.
package com.umeng.fb;

import android.content.Context;

public class k {

    public k(Context context) {
    }

    /** Sync/open the user's feedback conversation. */
    public void f() {
    }
}
