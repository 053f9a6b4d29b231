// Stand-in for the Umeng social-share SDK; no SDK work (nothing is shared, no network).
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    /** Called once when a screen sets up sharing; the stand-in has nothing to set. */
    public void o() {
    }

    /** No platform login (SSO) is set up, so there is no handler for any request code. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
