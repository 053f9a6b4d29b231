/*
 * Handles the server reply to following an announcer. It first dismisses the progress indicator on
 * the given activity. On success it adds the id to the manager's set and notifies listeners; on
 * failure it shows the error as a short toast.
 */
package cn.galbelor.ting.background.account;

import android.app.Activity;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.ui.widget.ProgressHud;
import cn.galbelor.ting.background.toast.ToastUtils;

class AttentionAddCallback implements BaseRequest.Callback {
    final AttentionManager manager;
    final Activity activity;
    final long announcerId;

    AttentionAddCallback(AttentionManager manager, Activity activity, long announcerId){
        this.manager = manager;
        this.activity = activity;
        this.announcerId = announcerId;
    }

    @Override
    public void onResponse(BaseRequest request) {
        ProgressHud.dismiss(this.activity);

        if (request.result.success) {
            manager.attentionIds.add(announcerId);
            manager.notifyListeners();
        } else {
            ToastUtils.showShort(request.result.getErrorMsg());
        }
    }
}
