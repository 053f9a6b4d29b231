/*
 * Changes the signed-in account's password. start sends the token and a short MD5 digest of the
 * new password. On success, onResponse stores the uid and password returned by the server and
 * saves the account. The optional callback hears the outcome either way.
 */
package cn.galbelor.ting.background.account;

import org.json.JSONException;
import org.json.JSONObject;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.JsonTask;
import cn.cydevex.net.NetworkClient;
import cn.cydevex.util.CommonUtil;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;

public class PasswordUpdate implements BaseRequest.Callback {

    private BaseRequest task;
    private String password;
    private PasswordUpdateCallback callback;


    public interface PasswordUpdateCallback {
        void onPasswordResult(boolean success, String errorMessage);
    }

    public PasswordUpdate(String password, PasswordUpdateCallback cb) {
        this.password = password;
        this.callback = cb;
    }

    public void start() {
        JSONObject jObject = new JSONObject();
        ApiUrls.addCommonParams(jObject);
        try {
            jObject.put("token", Services.getAccount().getToken());
            jObject.put("pw", CommonUtil.shortMd5(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkClient client = Services.getNetworkClient();
        String url = ApiUrls.buildApiUrl("/account/update_password");
        task = new JsonTask(url, client, jObject, this);
        task.start();
    }

    /**
     * Works only after start has run.
     */
    public void cancel() {
        task.cancel();
    }


    @Override
    public void onResponse(BaseRequest request) {
        if (request.result.success) {
            savePassword(request.result.data);
            // Saved at once so that relogin, which authenticates with the stored uid and password,
            // uses the new values.
            saveAccount();

            if (callback != null) {
                callback.onPasswordResult(true, null);
            }
        } else {
            if (callback != null) {
                callback.onPasswordResult(false, request.result.getErrorMsg());
            }
        }
    }

    private void savePassword(JSONObject jData) {
        long uid = jData.optLong("mid");
        // The stored password is the server's pw value, not the text the user typed. A missing pw
        // becomes null, and a missing mid sets uid to 0.
        String password = jData.optString("pw", null);
        AccountStore store = Services.getAccountStore();
        store.setUid(uid);
        store.setPassword(password);
    }

    private void saveAccount() {
        Services.getAccountStore().saveToPrefs();
    }
}
