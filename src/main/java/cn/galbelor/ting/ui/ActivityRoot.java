/*
 * Splash entry. It shows its layout, adds a launcher shortcut once, starts app services each time
 * its window gains focus, and after 1200 ms opens ActivityMain and finishes itself. Both steps
 * arrive as messages to RootHandler, which holds the activity weakly and ignores messages once it
 * has been collected. onDestroy drops any pending message.
 */
package cn.galbelor.ting.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.cydevex.util.CommonUtils;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.AppController;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * App entry, launches the main activity after a short delay
 */
public class ActivityRoot extends BaseActivity {
    private Handler handler = new RootHandler(this);

    private static final int MSG_INIT = 26;
    private static final int MSG_LAUNCH_MAIN = 27;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        MobclickAgent.updateOnlineConfig(this);
        addShortcut();
        handler.sendEmptyMessageDelayed(MSG_LAUNCH_MAIN, 1200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A user who leaves before the launch delay ends does not get the main screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Waits for window focus, so services start after the splash layout is on screen.
            handler.sendEmptyMessage(MSG_INIT);
        }
    }

    /**
     * Static nested class holding a WeakReference, so a queued message does not keep a finished
     * activity reachable.
     */
    static class RootHandler extends Handler {
        WeakReference<ActivityRoot> rootRef;

        RootHandler(ActivityRoot activityRoot) {
            rootRef = new WeakReference<ActivityRoot>(activityRoot);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityRoot activityRoot = rootRef.get();
            if (activityRoot != null) {
                // Any message other than MSG_INIT is treated as the launch message.
                if (MSG_INIT == msg.what) {
                    AppController.getInstance().startServices();
                } else {
                    ActivityMain.start(activityRoot);
                    activityRoot.finish();
                }
            }
        }
    }

    public void addShortcut() {
        SharedPreferences prefs = AppController.getInstance().getPrefs();
        // The flag is saved with a synchronous commit before the shortcut is created, so later
        // launches skip creating it.
        if (!prefs.getBoolean("addShortcut", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("addShortcut", true);
            editor.commit();

            CommonUtils.addShortcut(this, R.drawable.app_icon, ActivityRoot.class, getString(R.string.app_name));
        }
    }
}
