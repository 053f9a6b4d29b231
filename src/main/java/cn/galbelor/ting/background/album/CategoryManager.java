/*
 * Keeps the album category and tag lists, seeded from SharedPreferences at construction and
 * refreshed from /album/catlist. requestCategories sends the versions of the lists held now.
 * onResponse replaces and persists a list only when the server returns a non-empty array for it,
 * and it stores the returned version numbers. The single listener hears of success only when at
 * least one list changed, and hears of every failure. getCategories and getTags return the live
 * lists, which are cleared and refilled in place.
 */
package cn.galbelor.ting.background.album;

import android.content.SharedPreferences;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.JsonTask;
import cn.cydevex.net.NetworkClient;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryManager implements BaseRequest.Callback {
    public interface LoadCallback {
        void onCategoriesLoaded(boolean success, String errString);
    }

    /**
     * Preference keys for the two version numbers and the two lists; each list is stored as its
     * raw JSON array text.
     */
    public static final String TYPE_VERSION_KEY = "TYPEVERSIONCODE";
    public static final String TAG_VERSION_KEY = "LABELVERSIONCODE";
    public static final String TYPE_CATEGORY_KEY = "TYPECATEGORY";
    public static final String TAG_CATEGORY_KEY = "LABELCATEGORY";
    private BaseRequest request;
    private LoadCallback listener;
    private ArrayList<AlbumCategory> categories;
    private ArrayList<String> tags;
    private int categoryVersion;
    private int tagVersion;
    private SharedPreferences preferences;

    public CategoryManager() {
        categories = new ArrayList<>();
        tags = new ArrayList<>();
        categoryVersion = 0;
        tagVersion = 0;
        preferences = AppController.getInstance().getPrefs();
        // Reading the cache here makes the lists available before any request; with nothing
        // stored, both versions stay 0 and both lists stay empty.
        loadFromPreferences();
    }

    public void setListener(LoadCallback listener) {
        this.listener = listener;
    }

    /**
     * Only one request runs at a time; later calls are dropped until onResponse clears it.
     */
    public void requestCategories() {
        if (request == null) {
            JSONObject jPost = new JSONObject();
            try {
                jPost.put("token", Services.getAccount().getToken());
                // Versions of the lists held now, 0 for a list that was never cached.
                jPost.put("catver", categoryVersion);
                jPost.put("tagver", tagVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiUrls.addCommonParams(jPost);

            NetworkClient networkClient = Services.getNetworkClient();
            String url = ApiUrls.buildApiUrl("/album/catlist");
            request = new JsonTask(url, networkClient, jPost, this);
            request.start();
        }
    }

    public ArrayList<AlbumCategory> getCategories() {
        return categories;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    private void loadFromPreferences() {
        categoryVersion = preferences.getInt(TYPE_VERSION_KEY, 0);
        tagVersion = preferences.getInt(TAG_VERSION_KEY, 0);
        String categoryString = preferences.getString(TYPE_CATEGORY_KEY, null);
        String tagString = preferences.getString(TAG_CATEGORY_KEY, null);
        // One try covers both lists, so a malformed stored category string stops the tags from
        // being read too; the error is only logged.
        try {
            if (categoryString != null) {
                JSONArray jTypeList = new JSONArray(categoryString);
                parseCategories(jTypeList);
            }
            if (tagString != null) {
                JSONArray jTagList = new JSONArray(tagString);
                parseTags(jTagList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(BaseRequest baseRequest) {
        // Cleared before the listener runs, so the listener may start a new request from its
        // callback.
        request = null;

        if (baseRequest.result.success) {
            JSONObject jo = baseRequest.result.data;
            // Both versions are taken from the response even when their list is missing or empty,
            // and a missing key gives 0; a version is saved only together with its list.
            categoryVersion = jo.optInt("catver", 0);
            tagVersion = jo.optInt("tagver", 0);
            JSONArray jTypeList = jo.optJSONArray("catlist");
            JSONArray jTagList = jo.optJSONArray("taglist");
            boolean hasTypes = jTypeList != null && jTypeList.length() > 0;
            boolean hasTags = jTagList != null && jTagList.length() > 0;
            if (hasTypes) {
                parseCategories(jTypeList);
                saveCategories(jo);
            }
            if (hasTags) {
                parseTags(jTagList);
                saveTags(jo);
            }
            // A successful call whose two arrays are both missing or empty does not call the
            // listener at all.
            if ((hasTypes || hasTags) && listener != null) {
                listener.onCategoriesLoaded(true, null);
            }
        } else {
            if (listener != null) {
                listener.onCategoriesLoaded(false, baseRequest.result.getErrorMsg());
            }
        }
    }

    /**
     * The createAll entry always comes first, followed by one AlbumCategory per JSON object, so
     * two server entries give three items. A non-object element throws and ends the loop, keeping
     * the entries read so far.
     */
    private void parseCategories(JSONArray jCategories) {
        categories.clear();
        categories.add(AlbumCategory.createAll());

        try {
            for (int i = 0; i < jCategories.length(); i++) {
                JSONObject jCategory = jCategories.getJSONObject(i);
                if (jCategory != null) {
                    AlbumCategory category = new AlbumCategory(jCategory);
                    categories.add(category);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty strings are dropped; a JSONException ends the loop and keeps the tags read so far.
     */
    private void parseTags(JSONArray jTags) {
        tags.clear();
        try {
            for (int i = 0; i < jTags.length(); i++) {
                String tag = jTags.getString(i);
                if (tag != null && tag.length() > 0) {
                    tags.add(tag);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads catlist from the response again; onResponse calls this only when that array is
     * non-empty. commit writes synchronously before returning.
     */
    private void saveCategories(JSONObject jData) {
        JSONArray jCategories = jData.optJSONArray("catlist");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(TYPE_VERSION_KEY, categoryVersion);
        editor.putString(TYPE_CATEGORY_KEY, jCategories.toString());
        editor.commit();
    }

    private void saveTags(JSONObject jData) {
        JSONArray jTags = jData.optJSONArray("taglist");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(TAG_VERSION_KEY, tagVersion);
        editor.putString(TAG_CATEGORY_KEY, jTags.toString());
        editor.commit();
    }
}
