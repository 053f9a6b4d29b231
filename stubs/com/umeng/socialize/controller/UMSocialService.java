// Stand-in for the Umeng social-share SDK; no SDK work: postShare shares nothing and uses no
// network, it records what would have been shared and reports success.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();
    private String text;
    private String imageUrl;
    private Bitmap image;
    private String targetUrl;

    /** The content and platform of the last postShare. */
    public String sharedText;
    public String sharedImageUrl;
    public Bitmap sharedImage;
    public String sharedTargetUrl;
    public SHARE_MEDIA sharedPlatform;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String text) {
        this.text = text;
    }

    public void setShareImage(String url) {
        imageUrl = url;
        image = null;
    }

    public void setShareImage(Bitmap bitmap) {
        image = bitmap;
        imageUrl = null;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    public void postShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        sharedText = text;
        sharedImageUrl = imageUrl;
        sharedImage = image;
        sharedTargetUrl = targetUrl;
        sharedPlatform = platform;
        if (listener != null) {
            listener.onStart();
            listener.onComplete(platform, 200, new SocializeEntity());
        }
    }
}
