/*
 * Handles the server reply to unfollowing an announcer. It first dismisses the progress indicator
 * on the given activity. On success it removes the id from the manager's set and notifies
 * listeners; on failure it shows the error as a short toast.
 */
package cn.galbelor.ting.background.account;

import android.app.Activity;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.ui.widget.ProgressHud;
import cn.galbelor.ting.background.toast.ToastUtils;

class AttentionRemoveCallback implements BaseRequest.Callback {
    final AttentionManager manager;
    final Activity activity;
    final long announcerId;

    AttentionRemoveCallback(AttentionManager manager, Activity activity, long announcerId){
        this.manager = manager;
        this.activity = activity;
        this.announcerId = announcerId;
    }
    @Override
    public void onResponse(BaseRequest request) {
        ProgressHud.dismiss(activity);
        if (request.result.success) {
            manager.attentionIds.remove(announcerId);
            manager.notifyListeners();
        } else {
            ToastUtils.showShort(request.result.getErrorMsg());
        }
    }
}
