/*
 * Asks the server whether an Android update exists and reports the answer through an
 * UpdateCallback. check sends the common parameters to the update endpoint. onResponse turns a
 * reply whose update field is 1 into a LinkInfo, reports no update for any other value, and passes
 * the error message on failure.
 */
package cn.galbelor.ting.background.account;

import org.json.JSONObject;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.JsonTask;
import cn.cydevex.net.NetworkClient;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;
import cn.galbelor.ting.background.model.LinkInfo;

public class AppUpdateChecker implements BaseRequest.Callback {

    public interface UpdateCallback {
        void onVersionChecked(boolean success, boolean hasUpdate, LinkInfo updateLinkInfo, String error);
    }

    private UpdateCallback callback;
    private BaseRequest task;

    public AppUpdateChecker(UpdateCallback cb) {
        callback = cb;
    }

    public void check(){
        JSONObject jObject = new JSONObject();
        ApiUrls.addCommonParams(jObject);
        NetworkClient client = Services.getNetworkClient();
        String url = ApiUrls.buildApiUrl("/setting/check_android_update");

        task = new JsonTask(url, client, jObject, this);
        task.start();
    }

    /**
     * Works only after check, because task is set there.
     */
    public void cancel(){
        task.cancel();
    }

    @Override
    public void onResponse(BaseRequest request) {
        if( request.result.success ){
            JSONObject jData = request.result.data;
            // Any other value, including a missing field, counts as no update.
            if( jData.optInt("update", 0) == 1) {
                LinkInfo info = new LinkInfo();
                // The version string goes into title, the details into description and the
                // download link into url.
                info.title = jData.optString("ver");
                info.description = jData.optString("detail");
                info.url = jData.optString("link");
                callback.onVersionChecked(true, true, info, null);
            } else {
                callback.onVersionChecked(true, false, null, null);
            }
        } else {
            callback.onVersionChecked(false, false, null, request.result.getErrorMsg());
        }
    }
}
