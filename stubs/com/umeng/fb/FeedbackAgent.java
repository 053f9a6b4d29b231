// Stand-in for the Umeng feedback SDK (FeedbackAgent); it does no SDK work: no feedback screen,
// no network.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    /** Sync/open the user's feedback conversation. */
    public void sync() {
    }
}
