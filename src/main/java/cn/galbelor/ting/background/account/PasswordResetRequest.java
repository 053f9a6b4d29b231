/*
 * Resets a forgotten password using a phone number and a verification code, and sends the new
 * password as a short MD5 digest. The reply counts as success only if the server reports success
 * and the data holds a positive mid. Nothing is written to the account store.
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

public class PasswordResetRequest implements BaseRequest.Callback {

    public interface PasswordResetCallback {
        void onResult(boolean success, String error);
    }

    String phone;
    String code;
    String password;
    PasswordResetCallback callback;

    /**
     * Package-private so that RequestHubImpl can cancel a reset that is still in flight.
     */
    BaseRequest task;

    public PasswordResetRequest(String phone,
                                String code,
                                String password,
                                PasswordResetCallback cb) {
        this.phone = phone;
        this.code = code;
        this.callback = cb;
        this.password = password;
    }

    public void start() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("phone", phone);
            jObject.put("code", code);
            jObject.put("pw", CommonUtil.shortMd5(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiUrls.addCommonParams(jObject);
        NetworkClient client = Services.getNetworkClient();
        String url = ApiUrls.buildApiUrl("/account/reset_password");
        task = new JsonTask(url, client, jObject, this);
        task.start();
    }

    @Override
    public void onResponse(BaseRequest request) {
        // callback is used without a null check, so callers must pass one.
        if (request.result.success) {
            if (isValidResponse(request.result.data)) {
                callback.onResult(true, null);
            } else {
                callback.onResult(false, "解析数据失败");
            }
        } else {
            callback.onResult(false, request.result.getErrorMsg());
        }
    }

    private boolean isValidResponse(JSONObject json) {
        // A missing or zero mid gives 0 and fails the check, so the callback receives a fixed
        // parse-failure message.
        return json.optLong("mid") > 0;
    }
}
