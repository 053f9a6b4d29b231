/*
 * Reports the result of a post to a social platform as a toast. Code 200 shows success, code 40000
 * shows nothing, and every other code shows failure.
 */
package cn.galbelor.ting.ui.play;

import cn.galbelor.ting.background.toast.ToastUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 向第三方平台的分享回掉
 */
class ShareListener implements SocializeListeners.SnsPostListener {

    final ActivityPlay activity;

    ShareListener(ActivityPlay activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
        if (eCode == 200) {
            ToastUtils.showShort("分享成功");
        } else if (eCode == 40000) {
        } else {
            ToastUtils.showShort("分享失败");
        }
    }
}
