/*
 * Changes the account's phone number by posting the current token, the new phone and a code with a
 * JsonTask. On success the reply's mid and phone are written into AccountStore and saved to prefs.
 * Either outcome goes to the optional callback. cancel() stops the task that start() created.
 */
package cn.galbelor.ting.background.account;

import org.json.JSONException;
import org.json.JSONObject;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.JsonTask;
import cn.cydevex.net.NetworkClient;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;

/**
 * 更新手机号
 */
public class PhoneUpdater implements BaseRequest.Callback{
    private String phone;
    private String code;
    private PhoneUpdateCallback callback;
    private BaseRequest task;

    public PhoneUpdater(String phone, String code, PhoneUpdateCallback callback) {
        this.phone = phone;
        this.code = code;
        this.callback = callback;
    }

    public void start() {
        JSONObject param = new JSONObject();
        ApiUrls.addCommonParams(param);
        try {
            // The token comes from the current account when start() runs.
            param.put("token", Services.getAccount().getToken()).
                    put("phone", phone).
                    put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkClient client = Services.getNetworkClient();

        String apiUrl = ApiUrls.buildApiUrl("/account/update_phone");
        task = new JsonTask(apiUrl, client, param, this);
        task.start();
    }

    /**
     * The task is only created by start(), so cancel() must follow start().
     */
    public void cancel() {
        task.cancel();
    }

    @Override
    public void onResponse(BaseRequest task) {
        if (task.result.success) {
            savePhone(task.result.data);
            saveAccount();
            if (callback != null) {
                callback.onResult(true, null);
            }
        } else {
            if (callback != null) {
                callback.onResult(false, task.result.getErrorMsg());
            }
        }
    }

    private void savePhone(JSONObject data) {
        long mid = data.optLong("mid");
        // A null default means a reply without a phone stores null rather than an empty string.
        String phone = data.optString("phone", null);
        AccountStore store = Services.getAccountStore();
        // The uid is overwritten with the reply's mid, which optLong turns into 0 when it is
        // absent.
        store.setUid(mid);
        store.setPhone(phone);
    }

    private void saveAccount() {
        Services.getAccountStore().saveToPrefs();
    }

    public interface PhoneUpdateCallback {
        /**
         * 更新手机号后的回调
         * @param success 是否成功
         * @param error 错误信息
         */
        void onResult(boolean success, String error);
    }
}
