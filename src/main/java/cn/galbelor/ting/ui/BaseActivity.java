/*
 * Common base activity. It keeps a static set of live instances so finishAll can close them
 * together, and reports resume and pause to the analytics agent. On destroy it unhooks drawable
 * callbacks across the view tree. Back presses go first to an open dialog, then to a hosting
 * ActivityMain.
 */
package cn.galbelor.ting.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import cn.cydevex.ui.Callback;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.R;

import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;

public class BaseActivity extends FragmentActivity {

    /**
     * Filled in onCreate and emptied in onDestroy; being a HashSet, it holds each activity once.
     */
    private static final HashSet<Activity> activities = new HashSet<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activities.remove(this);
        cleanView(findViewById(R.id.rootView));
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public static void finishAll() {
        // Clears the set and loops over a copy, so removals from onDestroy during or after
        // finishing never change the set being iterated.
        HashSet<Activity> snapshot = (HashSet<Activity>) activities.clone();
        activities.clear();
        for (Activity activity : snapshot) {
            activity.finish();
        }
    }

    /**
     * Walks the tree depth-first from the given view. A null view, such as when the layout has no
     * rootView id, does nothing.
     */
    public static void cleanView(View v) {
        if (v != null) {
            if (v.getBackground() != null) {
                // Clearing the callback stops the drawable from referring back to the view.
                v.getBackground().setCallback(null);
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    cleanView(((ViewGroup) v).getChildAt(i));
                }
            }
            // Views implementing Callback get call() after their children have been handled.
            if (v instanceof Callback) {
                ((Callback) v).call();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press closes a shown dialog of this activity. Inside an ActivityMain tab,
        // it next tries the group's dialog and then the group's double-press exit, so a tab never
        // finishes itself on back.
        if (!SDAlertDlg.dismissCurrent(this)) {
            Activity group = getParent();
            if (group instanceof ActivityMain) {
                if (!SDAlertDlg.dismissCurrent(group)) {
                    group.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }
}
