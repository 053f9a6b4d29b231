/*
 * Delivers a paged reply to its PagedList: it clears the pending request, applies the data only on
 * success, then notifies waiting page listeners either way.
 */
package cn.galbelor.ting.background.model;

import cn.cydevex.net.BaseRequest;

class PagedResponseHandler implements BaseRequest.Callback {
    final PagedList owner;
    PagedResponseHandler(PagedList owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(BaseRequest request)
    {
        owner.request = null;
        if (request.result.success) {
            owner.applyResponse(request.result.data);
        }
        owner.notifyPageLoaded(request.result.success, request.result.getErrorMsg());
    }
}
