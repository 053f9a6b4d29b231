/*
 * Toasts the outcome of a social share post: code 200 shows success, 40000 shows nothing, and any
 * other code shows failure. onStart does nothing. The album screen creates one and passes it to
 * each post.
 */
package cn.galbelor.ting.ui.discovery.albumdescri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import cn.galbelor.ting.background.toast.ToastUtils;

class ShareListener implements SocializeListeners.SnsPostListener {

	final ActivityAlbumDescri activity;

	ShareListener(ActivityAlbumDescri activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onComplete(SHARE_MEDIA share, int eCode, SocializeEntity entity) {
		if (eCode == 200) {
			ToastUtils.showShort("分享成功");
		} else if (eCode != 40000) {
			ToastUtils.showShort("分享失败");
		}
	}
}
