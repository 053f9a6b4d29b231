/*
 * Asks the server whether favorite albums have new episodes and applies the answer. checkUpdate
 * sends each favorite's id and updateTime. Each entry in the response's list then updates the
 * matching FavorAlbum, and an album that gained episodes gets a system notification. The request
 * field doubles as an in-flight guard, so a call made before the response arrives does nothing.
 * Favorite listeners are notified once, after every entry has been applied.
 */
package cn.galbelor.ting.background.album2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.JsonTask;
import cn.cydevex.net.NetworkClient;
import cn.cydevex.util.CommonUtils;
import cn.cydevex.util.Logger;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;
import cn.galbelor.ting.ui.launcher.ActivityLauncher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumUpdateChecker {
    /**
     * The pending request, or null when none is in flight. The callback clears it before checking
     * the result, so a failed call still allows the next try.
     */
    BaseRequest request;

    public void checkUpdate() {
        FavorManager favorManager = Services.getFavorManager();
        // Nothing is sent while a request is pending or when there are no favorites.
        if (null == request && 0 != favorManager.getCount()) {
            JSONObject jsonData = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < favorManager.getCount(); ++i) {
                    JSONObject jsonObject = new JSONObject();
                    FavorAlbum album = favorManager.getItem(i);
                    jsonObject.put("id", album.id);
                    jsonObject.put("t", album.updateTime);
                    jsonArray.put(jsonObject);
                }

                jsonData.put("list", jsonArray);

            } catch (JSONException e) {
                // A JSON error is only printed, and the request still goes out with whatever was
                // built so far.
                e.printStackTrace();
            }

            ApiUrls.addCommonParams(jsonData);

            String url = ApiUrls.buildApiUrl("/my/check_album_update");
            NetworkClient networkClient = Services.getNetworkClient();
            request = new JsonTask(url, networkClient, jsonData, new BaseRequest.Callback() {
                @Override
                public void onResponse(BaseRequest request) {
                    AlbumUpdateChecker.this.request = null;
                    if (request.result.success) {
                        handleResponse(request.result.data);
                    }
                }
            });
            request.start();
        }
    }

    private void handleResponse(JSONObject jsonData) {
        JSONArray jsonArray = jsonData.optJSONArray("list");
        if (null != jsonArray && 0 != jsonArray.length()) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // A null entry ends processing at once. Entries already applied stay saved, but
                // notifyListeners is skipped.
                if (null == jsonObject) {
                    return;
                }

                applyAlbumUpdate(jsonObject);
            }

            Services.getFavorManager().notifyListeners();
        }
    }

    /**
     * The entry fields are id, nums (written to albumNum), cnt (added to newCount) and t (written
     * to updateTime). A missing field reads as 0 through optLong/optInt, and an id that is not a
     * favorite is ignored.
     */
    private void applyAlbumUpdate(JSONObject jsonData) {
        long id = jsonData.optLong("id");
        int sum = jsonData.optInt("nums");
        int inc = jsonData.optInt("cnt");
        int time = jsonData.optInt("t");

        FavorAlbum album = Services.getFavorManager().findAlbum(id);
        if (null != album) {
            album.applyUpdate(sum, inc, time);
            // Only a positive count raises a notification; applyUpdate has already added it to the
            // album's newCount.
            if (inc > 0) {
                notifyUpdate(album);
            }
        }
    }

    private void notifyUpdate(FavorAlbum album) {
        Logger.info("albumID: " + album.id);

        Context context = AppController.getInstance();
        // The text uses the accumulated count, not this response's count: with newCount 2 and cnt
        // 3, it shows 5.
        String tickerText = album.name + "更新了" + album.getNewCount() + "个节目";
        Notification notification = new Notification(R.drawable.app_icon,
                tickerText,
                System.currentTimeMillis());

        PendingIntent pendingIntent = ActivityLauncher.buildAlbumPendingIntent(album);
        notification.setLatestEventInfo(context,
                context.getString(R.string.app_name),
                tickerText, pendingIntent);

        // Vibration is added only when CommonUtils.isNightTime() returns false.
        if (!CommonUtils.isNightTime()) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        //闪烁LED，点击后自动清除
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        //LED颜色
        notification.ledARGB = Color.GREEN;
        //LED闪烁时亮的时间
        notification.ledOnMS = 500;
        //LED闪烁时暗的时间
        notification.ledOffMS = 1000;


        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The album id cast to int is the notification id, so a later update for the same album
        // replaces its earlier notification.
        notificationManager.notify((int) album.id, notification);
    }
}
