/*
 * Logs in with a phone number and password. login() builds the request body, and a JsonTask posts
 * it to the login endpoint. onResponse accepts a reply only when it carries a positive mid. It
 * then writes uid, token, member info and the password digest into the shared AccountStore, clears
 * guest mode and saves to prefs before reporting success.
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

public class LoginRequest implements BaseRequest.Callback {
    /**
     * When null, login() sends no phone or pw field, only the common params.
     */
    String phone;
    String password;
    LoginCallback callback;
    BaseRequest task;

    public LoginRequest(String phone, String password, LoginCallback callback) {
        this.phone = phone;
        this.password = password;
        this.callback = callback;
    }

    public void login() {
        JSONObject param = new JSONObject();
        try {
            if (phone != null) {
                // The password goes out as CommonUtil.shortMd5 of the input, the same value
                // saveLogin later stores, so the stored and sent forms match.
                param.put("phone", phone).put("pw", CommonUtil.shortMd5(password));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUrls.addCommonParams(param);
        NetworkClient client = Services.getNetworkClient();
        String apiUrl = ApiUrls.buildApiUrl("/account/login");
        task = new JsonTask(apiUrl, client, param, this);
        task.start();
    }

    @Override
    public void onResponse(BaseRequest task) {
        if (task.result.success) {
            JSONObject response = task.result.data;
            if (isValidResponse(response)) {
                saveLogin(response);
                Services.getAccountStore().setGuest(false);
                saveAccount();
                // Invoked without a null check, so a LoginCallback must always be supplied.
                this.callback.onResult(true, 0, null);
            } else {
                // A transport success with no usable mid is reported with error code 0.
                this.callback.onResult(false, 0, "解析数据失败");
            }
        } else {
            // Server failures pass through the task's result code so callers can branch on it.
            this.callback.onResult(false, task.result.code, task.result.getErrorMsg());
        }
    }

    /**
     * optLong yields 0 when mid is missing, so {} or {"mid":0} fail while {"mid":42} passes.
     */
    private boolean isValidResponse(JSONObject response) {
        return response.optLong("mid") > 0;
    }

    private void saveLogin(JSONObject response) {
        long mid = response.optLong("mid");
        String token = response.optString("token");
        AccountStore store = Services.getAccountStore();
        // uid and token are set before the member info is merged, then the password digest is
        // stored last.
        store.setUid(mid);
        store.setToken(token);
        store.updateFromMemberInfo(response);
        store.setPassword(CommonUtil.shortMd5(password));
    }

    private void saveAccount() {
        Services.getAccountStore().saveToPrefs();
    }

    public interface LoginCallback {
        void onResult(boolean success, int errCode, String errToast);
    }
}
