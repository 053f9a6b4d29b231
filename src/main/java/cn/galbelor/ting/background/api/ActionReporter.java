/*
 * Queues user actions on albums as JSON objects and uploads them to the server in batches. init()
 * must run first so events saved by an earlier run are reloaded. report() appends an event and
 * rewrites the GBK file in the data directory. upload() sends a snapshot of the queue, and
 * ReportCallback later drops that snapshot and chains the next upload. The request field also acts
 * as the in-flight flag, so only one upload runs at a time.
 */
package cn.galbelor.ting.background.api;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.JsonTask;
import cn.cydevex.net.NetworkClient;
import cn.cydevex.net.NetworkUtils;
import cn.cydevex.util.cache.JsonFileUtil;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//将用户的行为数据上报到服务器(统计数据)
public class ActionReporter {
    public enum ReportAction {
        kView,
        kPlay;

        /**
         * Gives the string sent in the action field; for example kPlay becomes play.
         */
        public static String toName(ReportAction action) {
            String name;

            switch (action) {
                case kView:
                    name = "view";
                    break;
                case kPlay:
                    name = "play";
                    break;
                default:
                    name = "unknown";
                    break;
            }

            return name;
        }
    }

    public enum ReportSource {
        kOther(0),
        kRecommend(1);

        private int value;

        ReportSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * A number with no match falls back to kOther, so fromValue(5) returns kOther rather than
         * null.
         */
        public static ReportSource fromValue(int value) {
            for (ReportSource item: values()) {
                if (item.value == value) {
                    return item;
                }
            }

            return kOther;
        }
    }

    private static final String FILE_NAME = "ActionReporter.dat";
    private static final String KEY_ACTION = "action";
    private static final String KEY_OTYPE = "otype";
    private static final String KEY_ID = "id";
    private static final String KEY_SRC = "src";
    private static final String KEY_DATA = "data";

    /**
     * Events waiting for upload, in report order; visible in the package so ReportCallback can
     * remove the ones it sent.
     */
    final ArrayList<JSONObject> pending = new ArrayList<>();
    BaseRequest request;

    public void init() {
        loadFromFile();
    }

    private File getFile() {
        return new File(Services.getStorageDirs().getDataDir() + FILE_NAME);
    }

    private void loadFromFile() {
        // Reading and writing both use GBK, so the file round-trips. When no array comes back the
        // queue stays empty, and entries that are not objects are skipped.
        JSONArray json = JsonFileUtil.readJsonArray(getFile(), "GBK");
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.optJSONObject(i);
                if (obj != null) {
                    pending.add(obj);
                }
            }
        }
    }

    final void saveToFile() {
        // An empty queue deletes the file instead of writing an empty array, so the next load
        // finds nothing.
        if (pending.isEmpty()) {
            getFile().delete();
        } else {
            JSONArray json = new JSONArray();

            for (JSONObject obj: pending) {
                json.put(obj);
            }

            JsonFileUtil.writeJsonArray(json, getFile(), "GBK");
        }
    }

    public void report(long albumId, ReportAction action, ReportSource source, JSONObject data) {

        // With a null source the event is dropped and never queued.
        if (source == null) {
            return;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_ACTION, ReportAction.toName(action));
            obj.put(KEY_OTYPE, "album");
            obj.put(KEY_ID, albumId);
            obj.put(KEY_SRC, source.getValue());
            obj.put(KEY_DATA, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        pending.add(obj);

        // The whole queue is rewritten on each report, so the file matches memory after every
        // call.
        saveToFile();
    }

    public void upload() {
        // Returns early when the queue is empty, an upload is already in flight, the account uid
        // is not positive, or no network is available. In each case the events stay queued for a
        // later call.
        if (pending.isEmpty() || request != null
                || Services.getAccount().getUid() <= 0
                || !NetworkUtils.isNetworkAvailable(AppController.getInstance())) {

            return;
        }

        JSONObject json = new JSONObject();
        JSONArray list = new JSONArray();
        for (JSONObject obj: pending) {
            list.put(obj);
        }

        try {
            json.put("list", list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiUrls.addCommonParams(json);

        // Snapshot of what is being sent. Events reported while the request runs are not in it, so
        // the callback leaves them queued.
        ArrayList allItems = new ArrayList(pending);

        String url = ApiUrls.buildApiUrl("/action/report");
        NetworkClient networkClient = Services.getNetworkClient();
        request = new JsonTask(url, networkClient, json, new ReportCallback(this, allItems));
        request.start();
    }
}
