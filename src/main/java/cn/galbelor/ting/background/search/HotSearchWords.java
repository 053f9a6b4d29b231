/*
 * Fetches the hot search words from the search API and exposes them as a DataSource of strings.
 * requestHotWords sends only the common parameters. On success onResponse replaces the cached
 * words and then notifies listeners. A failure only shows the server's error message as a toast
 * and leaves the old words in place.
 */
package cn.galbelor.ting.background.search;

import android.widget.Toast;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.JsonTask;
import cn.cydevex.net.NetworkClient;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;
import cn.galbelor.ting.background.model.DataSource;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotSearchWords extends DataSource implements BaseRequest.Callback {
    /**
     * Replaced as a whole on each successful response; empty until the first one.
     */
    private ArrayList<String> hotWords = new ArrayList<>();
    private BaseRequest request;

    @Override
    public Object getItem(int index) {
        return getWord(index);
    }

    public void requestHotWords() {
        JSONObject param = new JSONObject();
        ApiUrls.addCommonParams(param);
        NetworkClient networkClient = Services.getNetworkClient();
        String url = ApiUrls.buildApiUrl("/search/hot");

        request = new JsonTask(url, networkClient, param, this);
        request.start();
    }

    @Override
    public int getCount() {
        return this.hotWords.size();
    }

    public String getWord(int i) {
        // Throws for an index outside 0 to getCount() minus 1, as ArrayList.get does.
        return this.hotWords.get(i);
    }

    @Override
    public void onResponse(BaseRequest request) {
        this.request = null;

        if (request.result.success) {
            JSONObject respData = request.result.data;
            JSONArray arr = respData.optJSONArray("list");
            // A later request replaces the words instead of adding to them.
            this.hotWords.clear();
            // A success without a list array leaves the word list empty but still notifies
            // listeners.
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    try {
                        String item = arr.getString(i);
                        this.hotWords.add(item);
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
            Toast.makeText(AppController.getInstance(), errMsg, Toast.LENGTH_SHORT).show();
        }
    }

}
