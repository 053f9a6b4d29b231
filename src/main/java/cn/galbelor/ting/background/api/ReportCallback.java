/*
 * Finishes an ActionReporter upload and, on success, removes the sent events, saves the queue and
 * starts the next upload.
 */
package cn.galbelor.ting.background.api;

import cn.cydevex.net.BaseRequest;

import java.util.ArrayList;

class ReportCallback implements BaseRequest.Callback  {
    final ActionReporter owner;
    final ArrayList sentItems;

    ReportCallback(ActionReporter owner, ArrayList sentItems) {
        this.owner = owner;
        this.sentItems = sentItems;
    }

    @Override
    public void onResponse(BaseRequest request) {
        // Cleared first so the upload() call below passes the in-flight check. On failure the
        // events stay queued.
        owner.request = null;

        if (request.result.success) {
            owner.pending.removeAll(sentItems);
            owner.saveToFile();
            owner.upload();
        }
    }
}
