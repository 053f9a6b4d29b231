/*
 * Keeps one persisted on/off flag, stored as a small JSON string in the app preferences and loaded
 * once by the constructor. Each change goes through saveAndNotify, which writes the preference and
 * then calls the single registered listener. refresh() sets the flag from whether the favourite
 * manager reports new albums.
 */
package cn.galbelor.ting.background.api;

import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyFlagManagerImpl implements NotifyFlagManager {
    private static final String PREFS_KEY = "NotifyFlagManagerImpl";
    private static final String KEY_ENABLED = "mthni";

    private NotifyListener listener;
    private boolean enabled;

    public NotifyFlagManagerImpl() {
        load();
    }

    private void load() {
        // With nothing stored, the empty default fails to parse and the flag keeps its initial
        // false.
        String val = AppController.getInstance().getPrefs().getString(PREFS_KEY, "");
        JSONObject json;
        try {
            json = new JSONObject(val);
        } catch (JSONException e) {
            return;
        }

        this.enabled = json.optBoolean(KEY_ENABLED);
    }

    private void save() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_ENABLED, this.enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppController.getInstance().getPrefs().edit().putString(PREFS_KEY, json.toString()).apply();
    }

    private void saveAndNotify() {
        save();
        if (this.listener != null) {
            this.listener.onChanged();
        }
    }

    @Override
    public void setListener(NotifyListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // An unchanged value returns early, so the listener fires only on a real change.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            saveAndNotify();
        }
    }

    @Override
    public void refresh() {
        refresh(Services.getFavorManager().hasNewAlbums());
    }

    @Override
    public void refresh(boolean hasNew) {
        setEnabled(hasNew);
    }

    @Override
    public void disableIfNotLoggedIn() {
        // Can only clear the flag, never set it; a logged-in user keeps the current value.
        if (this.enabled && !Services.getAccount().isLoggedIn()) {
            this.enabled = false;
            saveAndNotify();
        }
    }
}
