/*
 * Loads the signed-in member's profile by posting the given token plus common params to the member
 * info endpoint with a JsonTask. A reply with a positive mid sets the store's uid and merges the
 * member fields into AccountStore. The store is then saved to prefs and the callback is told.
 * Other replies only report an error message.
 */
package cn.galbelor.ting.background.account;

import org.json.JSONException;
import org.json.JSONObject;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.JsonTask;
import cn.cydevex.net.NetworkClient;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;

public class MemberInfoRequest implements BaseRequest.Callback {
    /**
     * Supplied by the caller rather than read from the current account, so any token can be
     * checked.
     */
    String token;
    MemberCallback callback;
    BaseRequest task;

    public MemberInfoRequest(String token, MemberCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public void load() {
        JSONObject param = new JSONObject();
        try {
            param.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiUrls.addCommonParams(param);
        NetworkClient client = Services.getNetworkClient();
        String apiUrl = ApiUrls.buildApiUrl("/account/member_info");

        task = new JsonTask(apiUrl, client, param, this);
        task.start();
    }

    @Override
    public void onResponse(BaseRequest task) {
        if (task.result.success) {
            JSONObject responseData = task.result.data;
            // Same rule as login: a missing or zero mid counts as a parse failure even when the
            // request succeeded.
            if (isValidResponse(responseData)) {
                saveMember(responseData);
                saveAccount();

                // The callback is called directly, so it must not be null.
                callback.onResult(true, null);
            } else {
                callback.onResult(false, "数据解析失败");
            }

        } else {
            callback.onResult(false, task.result.getErrorMsg());
        }
    }

    private boolean isValidResponse(JSONObject responseData) {
        return responseData.optLong("mid") > 0;
    }

    private void saveMember(JSONObject member) {
        long mid = member.optLong("mid");
        AccountStore store = Services.getAccountStore();
        // Only the uid and member fields change; the stored token and password stay as they were.
        store.setUid(mid);
        store.updateFromMemberInfo(member);
    }

    private void saveAccount() {
        Services.getAccountStore().saveToPrefs();
    }

    /**
     * 拉自己的信息 回调
     */
    public interface MemberCallback {
        /**
         * 拉取用户信息后的回调
         * @param success 成功?
         * @param error 错误信息
         */
        void onResult(boolean success, String error);
    }
}
