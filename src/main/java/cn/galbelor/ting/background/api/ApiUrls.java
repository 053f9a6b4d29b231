package cn.galbelor.ting.background.api;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.cydevex.util.CommonUtils;
import cn.cydevex.util.Logger;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server addresses, all under the base address set by the manifest meta-data API_BASE_URL, and
 * the parameters every API call carries.
 */
public class ApiUrls {
    private static String baseUrl;

    /**
     * Read once from the manifest meta-data, then cached. Missing meta-data leaves "".
     */
    private static String getBaseUrl() {
        if (baseUrl != null) {
            return baseUrl;
        }
        AppController app = AppController.getInstance();
        try {
            ApplicationInfo ai = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            baseUrl = ai.metaData.getString("API_BASE_URL");
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        if (baseUrl == null) {
            baseUrl = "";
        }
        Logger.info("baseUrl: " + baseUrl);
        return baseUrl;
    }

    /**
     * path starts with "/", e.g. "/account/login".
     */
    public static String buildApiUrl(String path) {
        return getBaseUrl() + path;
    }

    public static String buildFileUrl(String path) {
        return getBaseUrl() + path;
    }

    public static String playMp3Url(String trackId) {
        return buildFileUrl("/file/mp3/" + trackId);
    }

    public static String downloadAacUrl(String trackId) {
        return buildFileUrl("/file/aac/" + trackId);
    }

    public static String coverUrl(long id) {
        return buildFileUrl("/file/cover/" + id);
    }

    public static String avatarUrl(long id) {
        return buildFileUrl("/file/avatar/" + id);
    }

    /**
     * Adds device id, version, channel, platform and, when there is one, the token. Callers call
     * it outside their try blocks, so a JSONException is only logged.
     */
    public static void addCommonParams(JSONObject params) {
        AppController app = AppController.getInstance();
        try {
            params.put("did", app.getAppDeviceId());
            params.put("ver", CommonUtils.getVersionName(app));
            params.put("chn", app.getChannel());
            params.put("plat", "android");
            String token = Services.getAccount().getToken();
            if (token != null) {
                params.put("token", token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
