/*
 * Gets a fresh token for a known member id and password. It hands a nonce URL, an auth URL, the
 * mid, the password and the common params to a FetchTask. On success the returned token replaces
 * the stored one and the account is saved to prefs. On failure, an HTTP 401 makes AccountStore
 * handle the unauthorized state before the optional AuthCallback hears the error.
 */
package cn.galbelor.ting.background.account;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.FetchTask;
import cn.cydevex.net.NetworkClient;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;

/**
 * 获取授权码
 */
public class NonceAuthRequest implements BaseRequest.Callback {
    private AuthCallback callback;
    private long mid;
    private String password;
    private String authToken;
    BaseRequest task;

    public NonceAuthRequest(long mid, String password, AuthCallback callback) {
        this.mid = mid;
        this.password = password;
        this.callback = callback;
    }

    public void start() {
        JSONObject param = new JSONObject();
        // Unlike the other requests, no token is added; the credentials travel as FetchTask
        // arguments instead.
        ApiUrls.addCommonParams(param);
        String nonceUrl = ApiUrls.buildApiUrl("/account/nonce");
        String authUrl = ApiUrls.buildApiUrl("/account/auth");
        NetworkClient client = Services.getNetworkClient();

        task = new FetchTask(nonceUrl, authUrl, client, mid, password, param, this);
        task.start();
    }

    @Override
    public void onResponse(BaseRequest task) {
        if (task.result.success) {
            // The token is saved before the callback runs, so listeners already see the new value.
            saveToken(task.result.data);
            saveAccount();
            if (callback != null) {
                callback.onResult(true, null);
            }
        } else {
            // Only a 401 triggers handleUnauthorized; any other failure code is just reported.
            if (HttpStatus.SC_UNAUTHORIZED == task.result.code) {
                Services.getAccountStore().handleUnauthorized();
            }
            if (callback != null) {
                callback.onResult(false, task.result.getErrorMsg());
            }
        }
    }

    private void saveToken(JSONObject response) {
        String token = response.optString("token");
        Services.getAccountStore().setToken(token);
    }

    private void saveAccount() {
        Services.getAccountStore().saveToPrefs();
    }


    /**
     * 授权后的回调
     */
    public interface AuthCallback {
        /**
         * 结果
         * @param success 成功?
         * @param error 错误信息
         */
        void onResult(boolean success, String error);
    }
}
