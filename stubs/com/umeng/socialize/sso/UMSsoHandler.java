// Stand-in for the Umeng social-share SDK; no SDK work (no platform login, no network).
package com.umeng.socialize.sso;

import android.content.Intent;

/** Finishes a platform login (SSO) from the activity result. */
public class UMSsoHandler {

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
