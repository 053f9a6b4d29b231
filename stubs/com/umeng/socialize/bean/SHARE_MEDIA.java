// Stand-in for the Umeng social-share SDK; no SDK work (nothing is shared, no network).
package com.umeng.socialize.bean;

/** The platforms a share can go to. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QZONE
}
