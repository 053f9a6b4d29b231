/*
 * Reuses RankList's request flow and parameters but targets the item search endpoint and adds the
 * query.
 */
package cn.galbelor.ting.background.search;

import cn.galbelor.ting.background.album.RankList;
import cn.galbelor.ting.background.api.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequest extends RankList {
    private String query;

    public void setKeyword(String query) {
        this.query = query;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.buildApiUrl("/search/item");
    }

    @Override
    protected void addRequestParams(JSONObject param) throws JSONException {
        super.addRequestParams(param);

        // Without a keyword no q parameter is sent, leaving only the parent's parameters.
        if (this.query != null) {
            param.put("q", this.query);
        }
    }
}
