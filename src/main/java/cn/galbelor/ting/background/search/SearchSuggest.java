/*
 * Fetches search suggestions for a typed keyword from one of three suggest endpoints, chosen by
 * SuggestType, and exposes the returned strings as a DataSource. Callers set the type and keyword,
 * then call requestSuggestions. A successful response replaces the list and count and notifies
 * listeners. A failure shows a short toast and keeps the previous results.
 */
package cn.galbelor.ting.background.search;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.JsonTask;
import cn.cydevex.net.NetworkClient;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;
import cn.galbelor.ting.background.model.DataSource;
import cn.galbelor.ting.background.toast.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//根据输入的字符串来获取相关建议
public class SearchSuggest extends DataSource implements BaseRequest.Callback {
    public enum SuggestType {
        KSearchByAlbum, //按专辑搜索
        KSearchByAudio, //按声音搜索
        KSearchByAnnouncer; //按主播搜索
    }

    private String keyword;
    private ArrayList<String> suggestions = new ArrayList<>();
    /**
     * Item count given to list users, taken from the array length of the last successful response.
     */
    private int count;
    private BaseRequest request;
    private SuggestType type;


    @Override
    public Object getItem(int index) {
        return getSuggestion(index);
    }

    public void setType(SuggestType type) {
        this.type = type;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Needs a type set beforehand; with none, getSuggestUrl yields null.
     */
    public void requestSuggestions() {

        JSONObject param = new JSONObject();

        try {
            // The request carries the account token and the keyword as q, followed by the shared
            // common parameters.
            param.put("token", Services.getAccount().getToken());
            param.put("q", this.keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiUrls.addCommonParams(param);

        String url = getSuggestUrl();
        NetworkClient networkClient = Services.getNetworkClient();
        request = new JsonTask(url, networkClient, param, this);
        request.start();
    }


    private String getSuggestUrl() {
        String url = null;
        // Maps each type to its endpoint, for example KSearchByAudio to /search/itemsuggest; a
        // null type gives null.
        if (type == SuggestType.KSearchByAlbum) {
            url = ApiUrls.buildApiUrl("/search/albumsuggest");
        } else if (type == SuggestType.KSearchByAudio) {
            url = ApiUrls.buildApiUrl("/search/itemsuggest");
        } else if (type == SuggestType.KSearchByAnnouncer) {
            url = ApiUrls.buildApiUrl("/search/announcersuggest");
        }
        return url;
    }

    @Override
    public int getCount() {
        return this.count;
    }

    public String getSuggestion(int i) {
        // Throws for an index outside the suggestion list.
        return this.suggestions.get(i);
    }

    @Override
    public void onResponse(BaseRequest request) {

        this.request = null;

        // Failures skip this block, so the earlier suggestions and count remain.
        if (request.result.success) {
            this.suggestions.clear();
            // A response without a "list" array leaves no suggestions and a count of 0.
            this.count = 0;
            JSONObject respData = request.result.data;
            JSONArray arr = respData.optJSONArray("list");
            if (arr != null) {
                this.count = arr.length();
                for (int i = 0; i < arr.length(); i++) {
                    try {
                        String item = arr.getString(i);
                        this.suggestions.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        onResult(request.result.success, request.result.getErrorMsg());
    }

    private void onResult(boolean success, String errMsg) {
        if (success) {
            notifyListeners();
        } else {
           ToastUtils.showShort(errMsg);
        }
    }

}
