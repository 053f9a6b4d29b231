/*
 * Tracks the set of announcer ids the current account follows and exposes the set's size as a
 * DataSource. The set is loaded from shared preferences at construction and replaced by non-empty
 * sync responses. It is also changed by follow and unfollow requests, whose callbacks edit
 * attentionIds directly and notify listeners. Only sync results and clear write preferences, so
 * changes made through those callbacks are saved only by a later sync. Every request sends the
 * account token.
 */
package cn.galbelor.ting.background.account;

import android.app.Activity;
import android.content.SharedPreferences;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.JsonTask;
import cn.cydevex.net.NetworkClient;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;
import cn.galbelor.ting.background.model.DataSource;
import cn.galbelor.ting.background.toast.ToastUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionManager extends DataSource implements BaseRequest.Callback {


    @Override
    public Object getItem(int index) {
        return getAnnouncerId(index);
    }

    /**
     * Ids are saved joined by underscores, such as "12_7_30", under this key.
     */
    public static final String ATTS_LIST_KEY = "save_atts_list_key";
    public static final String LAST_UPDATE_TIME_KEY = "last_update_time";


    /**
     * Package-private so that the follow and unfollow callbacks can change it directly.
     */
    Set<Long> attentionIds = new HashSet<>();

    /**
     * Server time from the last successful sync; 0 means none, and sync then omits the t
     * parameter.
     */
    private long lastUpdateTime;
    private SharedPreferences prefs;

    public AttentionManager(){
        prefs = AppController.getInstance().getPrefs();
        loadFromPrefs();
    }

    public boolean isAttention(long announcerId){
        return attentionIds.contains(announcerId);
    }

    /**
     * Sends the follow request and returns at once; the set changes only when AttentionAddCallback
     * sees success. The activity is used only to dismiss a progress indicator.
     */
    public void addAttention(long announcerId, Activity activity){
        JSONObject jObject = new JSONObject();

        try {
            jObject.put("token", Services.getAccount().getToken());
            jObject.put("announcer", announcerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUrls.addCommonParams(jObject);
        NetworkClient client = Services.getNetworkClient();
        String url = ApiUrls.buildApiUrl("/announcer/attention");
        JsonTask task = new JsonTask(url, client, jObject, new AttentionAddCallback(this, activity, announcerId));
        task.start();
    }

    /**
     * Mirrors addAttention; the id leaves the set only when AttentionRemoveCallback sees success.
     */
    public void removeAttention(long announcerId, Activity activity){
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("token", Services.getAccount().getToken());
            jObject.put("announcer", announcerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiUrls.addCommonParams(jObject);
        NetworkClient client = Services.getNetworkClient();
        String url = ApiUrls.buildApiUrl("/announcer/removeatts");
        JsonTask task = new JsonTask(url, client, jObject, new AttentionRemoveCallback(this, activity, announcerId));
        task.start();
    }

    @Override
    public int getCount(){return attentionIds.size();}

    public Long getAnnouncerId(int index){
        return null;
    }

    public void sync(){
        JSONObject jObject = new JSONObject();
        ApiUrls.addCommonParams(jObject);
        try {
            jObject.put("token", Services.getAccount().getToken());
            // The t parameter is sent only when an earlier sync recorded a time.
            if (lastUpdateTime != 0) {
                jObject.put("t", lastUpdateTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkClient client = Services.getNetworkClient();
        String url = ApiUrls.buildApiUrl("/my/syncatts");
        syncTask = new JsonTask(url, client, jObject, this);
        syncTask.start();
    }

    private BaseRequest syncTask;

    /**
     * Empties the set and resets the sync time, so the next sync omits t. It then removes both
     * saved keys, commits, and notifies listeners.
     */
    public void clear() {
        attentionIds.clear();
        lastUpdateTime = 0;

        SharedPreferences.Editor e = prefs.edit();
        e.remove(ATTS_LIST_KEY);
        e.remove(LAST_UPDATE_TIME_KEY);
        e.commit();

        notifyListeners();
    }

    @Override
    public void onResponse(BaseRequest request) {
        if( request.result.success ){
            JSONObject jData = request.result.data;
            // ut is read as an int and widened to long; a missing ut resets the time to 0.
            lastUpdateTime = jData.optInt("ut");
            JSONArray jAtts = jData.optJSONArray("list");
            // An empty or missing list leaves the set as it was and saves nothing, although
            // lastUpdateTime has already changed in memory and listeners are still notified. A
            // non-empty list replaces the whole set.
            if( jAtts != null && jAtts.length() > 0){
                attentionIds.clear();
                for (int i = 0; i < jAtts.length(); ++i) {
                    try {
                        JSONObject jAtt = jAtts.getJSONObject(i);
                        long id = jAtt.optLong("id");
                        // Entries with id 0, or with no id at all, are skipped.
                        if( id != 0){
                            attentionIds.add(id);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                saveToPrefs();
            }

            notifyListeners();
        }else{
            ToastUtils.showShort(request.result.getErrorMsg());
        }
    }

    /**
     * Reverses saveToPrefs: "12_7_30" splits into 12, 7 and 30. An empty saved string would split
     * into one empty element, which Long.parseLong rejects with NumberFormatException. saveToPrefs
     * is reached only with a set built from a non-empty list of non-zero ids.
     */
    private void loadFromPrefs(){
        attentionIds.clear();

        String saveAttString = prefs.getString(ATTS_LIST_KEY, null);
        String ids[] = null;
        if( saveAttString != null)
            ids = saveAttString.split("_");

        if( ids != null && ids.length > 0 ){
            for (String id: ids) {
                attentionIds.add(Long.parseLong(id));
            }
        }

        lastUpdateTime = prefs.getLong(LAST_UPDATE_TIME_KEY, 0);
    }

    /**
     * Joins the ids with underscores and drops the trailing one, so {12, 7} becomes "12_7" or
     * "7_12", since HashSet order is unspecified. lastUpdateTime is stored beside the ids and both
     * are committed synchronously.
     */
    private void saveToPrefs(){


        StringBuilder sb = new StringBuilder();
        Iterator<Long> it = attentionIds.iterator();
        while( it.hasNext()){
            Long id = it.next();
            sb.append(id.longValue()).append("_");
        }

        if( sb.length() > 0)
            sb.deleteCharAt(sb.length()-1);

        String saveString = sb.toString();

        SharedPreferences.Editor e = prefs.edit();
        e.putString(ATTS_LIST_KEY, saveString);
        e.putLong(LAST_UPDATE_TIME_KEY, this.lastUpdateTime);
        e.commit();
    }
}
