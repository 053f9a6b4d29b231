/*
 * Changes the account's display name on the server, then copies the returned member data into the
 * account store and saves it. start sends the token and the new name. onResponse updates the store
 * only on success and reports the result to the optional callback either way.
 */
package cn.galbelor.ting.background.account;

import org.json.JSONException;
import org.json.JSONObject;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.JsonTask;
import cn.cydevex.net.NetworkClient;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;

public class NameUpdate implements BaseRequest.Callback {
    private BaseRequest task;
    private String name;
    private NameUpdateCallback callback;

    public interface NameUpdateCallback {
        void onNicknameResult(boolean success, String errorMessage);
    }

    public NameUpdate(String name, NameUpdateCallback cb) {
        this.name = name;
        this.callback = cb;
    }

    public void start() {
        JSONObject jObject = new JSONObject();
        ApiUrls.addCommonParams(jObject);
        try {
            jObject.put("token", Services.getAccount().getToken());
            jObject.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkClient client = Services.getNetworkClient();
        String url = ApiUrls.buildApiUrl("/account/update_name");
        task = new JsonTask(url, client, jObject, this);
        task.start();
    }

    /**
     * Works only after start has set task.
     */
    public void cancel() {
        task.cancel();
    }


    @Override
    public void onResponse(BaseRequest request) {
        if (request.result.success) {
            saveName(request.result.data);
            // Saving right after the update keeps the stored account in step with memory.
            saveAccount();

            if (callback != null) {
                callback.onNicknameResult(true, null);
            }
        } else {
            if (callback != null) {
                callback.onNicknameResult(false, request.result.getErrorMsg());
            }
        }
    }

    private void saveName(JSONObject jData) {
        // The reply's mid replaces the stored uid, so a reply without mid sets it to 0.
        // updateFromMemberInfo then refreshes name, phone, avatar and counters from member_info.
        long uid = jData.optLong("mid");
        AccountStore store = Services.getAccountStore();
        store.setUid(uid);
        store.updateFromMemberInfo(jData);
    }

    private void saveAccount() {
        Services.getAccountStore().saveToPrefs();
    }
}
