package cn.galbelor.ting.background.api;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.controller.UMSocialService;

/**
 * Sets what the next share posts. The screens then show their own platform sheet and call
 * socialService.postShare with the chosen platform.
 */
public class ShareHelper {
    public final UMSocialService socialService = new UMSocialService();

    /**
     * The album's name and cover; an album has no web page, so no link.
     */
    public void shareAlbum(Activity activity, String name, String coverUrl, long id) {
        socialService.setShareContent(name);
        socialService.setShareImage(coverUrl);
        socialService.setTargetUrl(null);
    }

    /**
     * The track's name, the album cover (may still be null) and the track's own address.
     */
    public void shareMusic(Activity activity, String name, Bitmap cover, String url, String id) {
        socialService.setShareContent(name);
        socialService.setShareImage(cover);
        socialService.setTargetUrl(url);
    }
}
