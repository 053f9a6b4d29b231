/*
 * Loads an album's extended detail from /album/detail and reports the outcome to registered
 * listeners. requestDetail posts the account token and album id through a JsonTask, with this
 * object as the callback. onResponse clears the pending request, copies the ainfo fields into the
 * inherited Album state and the public fields here on success, and then notifies each listener.
 * The request field keeps at most one call in flight.
 */
package cn.galbelor.ting.background.album;

import android.text.TextUtils;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.JsonTask;
import cn.cydevex.net.NetworkClient;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;
import cn.galbelor.ting.background.model.Album;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDetail extends Album implements BaseRequest.Callback {
    public String brief;
    public String tags;//以逗号连接的标签
    public String author;
    public long announcerId;

    public AlbumDetail(long albumId) {
        super(albumId);
    }
    public AlbumDetail(Album album) {
        super(album);
    }

    public interface LoadCallback {
        void onDetailLoaded(boolean success, String errString);
    }

    private ArrayList<LoadCallback> listeners = new ArrayList<>();
    public void addListener(LoadCallback listener) {
        listeners.add(listener);
    }
    public void removeListener(LoadCallback listener) {
        listeners.remove(listener);
    }

    private BaseRequest request;

    /**
     * Reads the nested ainfo object; if it is absent nothing changes, so every field keeps its
     * earlier value. The base class fills the common album fields before the detail-only ones.
     */
    private void parseInfo(JSONObject jAinfo) {
        JSONObject ainfo = jAinfo.optJSONObject("ainfo");
        if (ainfo != null) {
            super.updateFromJson(ainfo);
            brief = ainfo.optString("brief");
            tags = parseTags(ainfo);
            author = ainfo.optString("author");
            announcerId = ainfo.optLong("announcer");
        }
    }

    /**
     * Joins the non-empty tag strings with commas, so ["a","","b"] gives "a,b". Returns null when
     * the tags array is missing and an empty string when it has no non-empty entry; on a
     * JSONException the tags joined so far are returned.
     */
    private String parseTags(JSONObject album) {
        StringBuilder builder = new StringBuilder();
        try {
            JSONArray jTags = album.optJSONArray("tags");
            if (jTags == null) {
                return null;
            }
            for (int i = 0; i < jTags.length(); i++) {
                String tag = jTags.getString(i);
                if (!TextUtils.isEmpty(tag)) {
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(tag);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    public void requestDetail() {
        // Does nothing while a request is pending or when the id is negative. A JSONException
        // while filling the body is only logged, and the request is still sent.
        if (request == null && id >= 0) {
            JSONObject jPost = new JSONObject();
            try {
                jPost.put("token", Services.getAccount().getToken());
                jPost.put("aid", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiUrls.addCommonParams(jPost);

            NetworkClient networkClient = Services.getNetworkClient();
            String url = ApiUrls.buildApiUrl("/album/detail");
            request = new JsonTask(url, networkClient, jPost, this);
            request.start();
        }
    }

    @Override
    public void onResponse(BaseRequest baseRequest) {
        // Cleared before the listeners run, so a listener may call requestDetail again from inside
        // its callback.
        request = null;

        JSONObject data = baseRequest.result.data;
        if (baseRequest.result.success) {
            parseInfo(data);
        }

        // Listeners are told about failures too; fields change only on success.
        // A copy, so a listener may remove itself while being told.
        for (LoadCallback listener:new ArrayList<>(listeners)) {
            listener.onDetailLoaded(baseRequest.result.success, baseRequest.result.getErrorMsg());
        }
    }
}
