/*
 * Receives the /album/dir reply for one AlbumDirectory and applies it. It caches the reply when
 * dirId is unset and a dir array came back, then notifies the waiting listener once.
 */
package cn.galbelor.ting.background.model;

import cn.cydevex.net.BaseRequest;

import org.json.JSONObject;

class DirResponseHandler implements BaseRequest.Callback {
    final AlbumDirectory owner;

    DirResponseHandler(AlbumDirectory owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(BaseRequest request) {
        // Cleared first so that a new loadDirectory call can start a request.
        owner.request = null;
        if (request.result.success) {
            JSONObject data = request.result.data;
            boolean changed = owner.applyResponse(data);
            if (changed && 0 == owner.dirId) {
                owner.saveToCache(data);
            }
        }

        if (owner.listener != null) {
            owner.listener.onDirectoryLoaded(request.result.success, request.result.getErrorMsg());
            owner.listener = null;
        }
    }
}
