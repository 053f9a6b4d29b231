/*
 * Uploads a local image as the account avatar, attached under the name "avatar" together with the
 * current token and common params, through a CollectionTask. upload() builds and starts the task,
 * which reports back through onResponse. On success the shared AccountStore is refreshed from the
 * returned member info and saved to prefs. The uploaded file is then copied over the account's
 * avatar file, and the optional AvatarCallback hears the outcome.
 */
package cn.galbelor.ting.background.account;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.CollectionTask;
import cn.cydevex.net.NetworkClient;
import cn.cydevex.util.cache.FileUtil;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;
import cn.galbelor.ting.background.image.ImageSource;

/**
 * 上传头像
 */
public class AvatarUploader implements BaseRequest.Callback {
    /**
     * May be null; every report in onResponse checks it first.
     */
    private AvatarCallback callback;
    /**
     * Used twice: as the upload source and later as the copy source, so the file must still exist
     * when the response arrives.
     */
    private String filePath;
    private BaseRequest task;

    public AvatarUploader(String filePath, AvatarCallback callback) {
        this.filePath = filePath;
        this.callback = callback;
    }

    public void upload() {
        JSONObject param = new JSONObject();
        try {
            // The token is read from the current account when upload() runs, not when the uploader
            // is built.
            param.put("token", Services.getAccount().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiUrls.addCommonParams(param);
        String apiUrl = ApiUrls.buildApiUrl("/account/set_avatar");
        NetworkClient client = Services.getNetworkClient();

        ArrayList<NetworkClient.UploadFile> files = new ArrayList<>();
        files.add(new NetworkClient.UploadFile(new File(filePath), "avatar"));
        // Passing this as the callback is how the task's result reaches onResponse.
        task = new CollectionTask(apiUrl, client, files, param, this);
        task.start();
    }

    @Override
    public void onResponse(BaseRequest task) {
        if (task.result.success) {
            JSONObject response = task.result.data;
            Services.getAccountStore().updateFromMemberInfo(response);
            saveAccount();
            // 直接用新头像覆盖原有头像
            ImageSource avatarSrc = Services.getAccount().getAvatar();
            FileUtil.copyFile(new File(filePath), new File(avatarSrc.getFilePath()));
            if (callback != null) {
                callback.onResult(true, null);
            }

        } else {
            if (callback != null) {
                // On failure no account state is touched; only the task's error message is passed
                // on.
                callback.onResult(false, task.result.getErrorMsg());
            }
        }
    }

    private boolean isValidResponse(JSONObject response) {
        return response.optLong("mid") > 0;
    }

    private void saveAccount() {
        Services.getAccountStore().saveToPrefs();
    }


    /**
     * 上传头像后的回调
     */
    public interface AvatarCallback {
        /**
         * 结果
         * @param success 是否成功
         * @param error 错误信息
         */
        void onResult(boolean success, String error);
    }
}
