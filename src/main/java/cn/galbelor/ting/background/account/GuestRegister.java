/*
 * Registers an anonymous guest account with the server and puts the returned member id, password
 * and token into the shared account store. start sends the common parameters. onResponse stores
 * and saves these values only when no uid is present yet, then reports to the optional callback.
 */
package cn.galbelor.ting.background.account;

import org.json.JSONObject;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.JsonTask;
import cn.cydevex.net.NetworkClient;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;

public class GuestRegister implements BaseRequest.Callback {

    public interface GuestRegisterCallback {
        void onResult(boolean success, String error);
    }

    /**
     * Package-private so that RequestHubImpl can cancel task directly.
     */
    GuestRegisterCallback callback;
    BaseRequest task;

    public GuestRegister(GuestRegisterCallback cb) {
        callback = cb;
    }

    public void start(){
        JSONObject jObject = new JSONObject();
        ApiUrls.addCommonParams(jObject);

        NetworkClient client = Services.getNetworkClient();
        String url = ApiUrls.buildApiUrl("/account/register_guest");
        task = new JsonTask(url, client, jObject, this);
        task.start();
    }

    @Override
    public void onResponse(BaseRequest request){
        if( request.result.success) {
            // If another request stored a uid while this one was in flight, the guest reply is
            // dropped, but success is still reported.
            if( 0 == Services.getAccount().getUid()){
                saveGuest(request.result.data);
                saveAccount();
            }

            if( callback != null)
                callback.onResult(true, null);
        } else {
            if( callback != null)
                callback.onResult(false, request.result.getErrorMsg());
        }
    }

    private void saveGuest(JSONObject jData){
        // Missing fields become 0 or empty strings.
        long uid = jData.optLong("mid");
        String pw = jData.optString("pw");
        String token = jData.optString("token");
        AccountStore store = Services.getAccountStore();
        store.setUid(uid);
        store.setPassword(pw);
        store.setToken(token);
    }

    private void saveAccount() {
        Services.getAccountStore().saveToPrefs();
    }
}
