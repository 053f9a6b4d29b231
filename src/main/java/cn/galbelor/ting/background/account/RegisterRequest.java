/*
 * Registers a new account from a RegisterInfo. start() posts phone, code, hashed password, name,
 * any set gender or mid, and the common params with a JsonTask. A reply with a positive mid fills
 * AccountStore with uid, password, token and member info, clears guest mode, saves to prefs and
 * reports success. Every other outcome reports an error message.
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

public class RegisterRequest implements BaseRequest.Callback{
    RegisterInfo info;
    RegisterCallback callback;
    BaseRequest task;

    public RegisterRequest(RegisterInfo info, RegisterCallback callback) {
        this.info = info;
        this.callback = callback;
    }

    public void start() {
        JSONObject param = new JSONObject();
        try {
            param.put("phone", info.getPhone()).
                    put("code", info.getCode()).
                    put("pw", CommonUtil.shortMd5(info.getPassword())).
                    put("name", info.getName());
            // The -1 sentinel keeps unset fields out of the body, e.g. gender 1 is sent while -1
            // is omitted.
            if (info.gender != -1) {
                param.put("gender", info.gender);
            }
            if (info.mid != -1) {
                param.put("mid", info.mid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUrls.addCommonParams(param);
        NetworkClient client = Services.getNetworkClient();
        String apiUrl = ApiUrls.buildApiUrl("/account/register");
        task = new JsonTask(apiUrl, client, param, this);
        task.start();
    }

    @Override
     public void onResponse(BaseRequest task) {
        if (task.result.success) {
            JSONObject res = task.result.data;
            if (isValidResponse(res)) {
                // Credentials are stored first, then member info is merged and guest mode cleared,
                // and only then is everything saved to prefs.
                saveRegister(res);
                Services.getAccountStore().updateFromMemberInfo(res);
                Services.getAccountStore().setGuest(false);
                saveAccount();

                // The callback is called directly, so it must not be null.
                callback.onResult(true, null);
            } else {
                callback.onResult(false, "解析数据失败");
            }
        } else {
            callback.onResult(false, task.result.getErrorMsg());
        }
    }

    private boolean isValidResponse(JSONObject response) {
        return response.optLong("mid") > 0;
    }

    private void saveRegister(JSONObject response) {
        long mid = response.optLong("mid");
        // The stored password comes from the reply's pw field, not from the locally hashed input.
        String pw = response.optString("pw");
        String token = response.optString("token");
        AccountStore store = Services.getAccountStore();
        store.setUid(mid);
        store.setPassword(pw);
        store.setToken(token);
    }

    private void saveAccount() {
        Services.getAccountStore().saveToPrefs();
    }

    public interface RegisterCallback {
        void onResult(boolean success, String error);
    }
}
