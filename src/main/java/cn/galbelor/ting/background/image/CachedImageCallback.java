/*
 * Completes a CachedImage download: it clears the image's loadTask so load can run again, then
 * tells each listener the result. Iterating over a copy lets listeners remove themselves inside
 * onLoaded.
 */
package cn.galbelor.ting.background.image;

import cn.cydevex.net.BaseRequest;

import java.util.ArrayList;

class CachedImageCallback implements BaseRequest.Callback {
	final CachedImage owner;

	CachedImageCallback(CachedImage owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(BaseRequest request) {
		owner.loadTask = null;
		for (ImageSource.Listener listener : new ArrayList<ImageSource.Listener>(owner.listeners)) {
			listener.onLoaded(owner, request.result.success, request.result.getErrorMsg());
		}
	}
}
