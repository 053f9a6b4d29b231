/*
 * Loads an announcer's profile page from /announcer/profile. The paged items are parsed as Albums,
 * while the response's announcer object refreshes the User held in the public announcer field.
 * Requests carry the announcer id and, when the account has one, its token.
 */
package cn.galbelor.ting.background.album;

import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.PagedList;
import cn.galbelor.ting.background.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncerProfile extends PagedList {
    public User announcer;

    public AnnouncerProfile(User announcer) {
        this.announcer = announcer;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.buildApiUrl("/announcer/profile");
    }

    @Override
    protected void addRequestParams(JSONObject jParams) throws JSONException {
        super.addRequestParams(jParams);
        jParams.put("announcer", announcer.id);
        String token = Services.getAccount().getToken();
        // A null token is left out of the body rather than sent.
        if (token != null) {
            jParams.put("token", token);
        }
    }

    protected Album parseAlbum(JSONObject jo) {
        return new Album().updateFromJson(jo);
    }

    @Override
    protected Object parseItem(JSONObject jo) {
        return parseAlbum(jo);
    }

    @Override
    protected void applyResponse(JSONObject response) {
        // The announcer is replaced with whatever fromJson returns before the base class handles
        // the paged part of the same response.
        JSONObject jAnnouncer = response.optJSONObject("announcer");
        announcer = announcer.fromJson(jAnnouncer);

        super.applyResponse(response);
    }
}
