/*
 * Builds PendingIntents that send a broadcast asking for a given screen, and turns such an intent
 * back into an activity launch. The screen kind is stored as an int extra. For an album, the
 * album's data goes into the intent with putIntoIntent and is rebuilt with readFromIntent.
 * handleIntent always brings the main activity forward first, then starts the play or album screen
 * on top of it when the type asks for one.
 */
package cn.galbelor.ting.ui.launcher;

import android.app.PendingIntent;
import android.content.Intent;

import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.ui.ActivityMain;
import cn.galbelor.ting.ui.discovery.albumdescri.ActivityAlbumDescri;
import cn.galbelor.ting.ui.play.ActivityPlay;

public class ActivityLauncher {

    /**
     * Each type maps to a fixed int, which is what the intent carries and what serves as the
     * PendingIntent request code.
     */
    public enum ActivityType {
        kNone(-1),
        kActivityPlay(1),
        kActivityAlbum(2);

        private int value;
        ActivityType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over the values. For example, 2 gives kActivityAlbum, and any unmatched
         * number gives kNone.
         */
        public static ActivityType fromValue(int value) {
            ActivityType type = kNone;
            for (ActivityType t : ActivityType.values()) {
                if (t.getValue() == value) {
                    type = t;
                    break;
                }
            }
            return type;
        }
    }

    private static final String activityTypeKey = "ActivityType";

    // the broadcast is received and passed on to handleIntent
    public static PendingIntent buildPendingIntent(ActivityType type) {
        Intent intent = new Intent("cn.galbelor.ting.OpenActivity");
        intent.putExtra(activityTypeKey, type.getValue());
        // Using the type value as request code gives each type its own PendingIntent.
        // FLAG_UPDATE_CURRENT makes a later build for the same type replace the extras of the
        // earlier one.
        PendingIntent pi = PendingIntent.getBroadcast(AppController.getInstance(), type.getValue(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    public static PendingIntent buildAlbumPendingIntent(Album album) {
        Intent intent = new Intent("cn.galbelor.ting.OpenActivity");
        ActivityType type = ActivityType.kActivityAlbum;
        intent.putExtra(activityTypeKey, type.getValue());
        // Because album intents share one request code, building one for a second album overwrites
        // the first album's data in any PendingIntent already handed out.
        album.putIntoIntent(intent);
        PendingIntent pi = PendingIntent.getBroadcast(AppController.getInstance(), type.getValue(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    public static void handleIntent(Intent intent) {
        // Runs before the type is checked, so even kNone brings the main activity to the front.
        ActivityMain.bringToFront();
        // A missing extra yields 0, which matches no type, so only the main activity is brought
        // forward.
        ActivityType type = ActivityType.fromValue(intent.getIntExtra(activityTypeKey, 0));
        switch (type) {
            case kActivityPlay:
                ActivityPlay.start(AppController.getInstance());
                break;
            case kActivityAlbum:
                // Rebuilds the album from the extras that buildAlbumPendingIntent wrote with
                // putIntoIntent.
                Album album = new Album().readFromIntent(intent);
                ActivityAlbumDescri.start(AppController.getInstance(), album);
                break;
        }
    }

}
