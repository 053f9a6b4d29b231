/*
 * Pages through lists of announcers as User objects, with the list type fixed at construction
 * choosing both the endpoint and the extra request parameters. The search type sends the keyword
 * from setKeyword as q, and the per-announcer following and fans types send the id from
 * setAnnouncerId as announcer. The default, /my/fans and /my/atts types add nothing beyond the
 * base parameters. For the types that need a keyword or an announcer id, the matching setter must
 * be called before the first request.
 */
package cn.galbelor.ting.background.album;

import cn.galbelor.ting.background.api.ApiUrls;
import cn.galbelor.ting.background.model.PagedList;
import cn.galbelor.ting.background.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncerList extends PagedList {
    private AnnouncerListType listType;
    private String keyword;
    private long announcerId;

    public AnnouncerList(AnnouncerListType listType) {
        this.listType = listType;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setAnnouncerId(long announcerId) {
        this.announcerId = announcerId;
    }

    @Override
    protected String getUrl() {
        // Each enum value maps to exactly one path; a null type matches no branch and yields a
        // null url.
        String url = null;
        if (AnnouncerListType.KDefaultList == listType) {
            url = ApiUrls.buildApiUrl("/announcer/list");
        } else if (AnnouncerListType.KSearchAnnouncer == listType) {
            url = ApiUrls.buildApiUrl("/search/announcer");
        } else if (AnnouncerListType.KMyFans == listType) {
            url = ApiUrls.buildApiUrl("/my/fans");
        } else if (AnnouncerListType.KMyAtts == listType) {
            url = ApiUrls.buildApiUrl("/my/atts");
        } else if (AnnouncerListType.KAnnouncerAtts == listType) {
            url = ApiUrls.buildApiUrl("/announcer/atts");
        } else if (AnnouncerListType.KAnnouncerFans == listType) {
            url = ApiUrls.buildApiUrl("/announcer/fans");
        }

        return url;
    }

    @Override
    protected void addRequestParams(JSONObject jParams) throws JSONException {
        super.addRequestParams(jParams);

        // Until set, keyword is null and announcerId is 0; putting a null value removes the key,
        // so an unset keyword leaves q out, while an unset id sends 0.
        if (AnnouncerListType.KSearchAnnouncer == listType) {
            jParams.put("q", keyword);
        } else if (AnnouncerListType.KAnnouncerAtts == listType) {
            jParams.put("announcer", announcerId);
        } else if (AnnouncerListType.KAnnouncerFans == listType) {
            jParams.put("announcer", announcerId);
        }
    }

    protected User parseAnnouncers(JSONObject jo) {
        return new User().fromJson(jo);
    }

    @Override
    protected Object parseItem(JSONObject jo) {
        return parseAnnouncers(jo);
    }

    public static enum AnnouncerListType {
        KDefaultList,
        KSearchAnnouncer,
        KMyFans,
        KMyAtts,
        KAnnouncerAtts,
        KAnnouncerFans,
    }
}
