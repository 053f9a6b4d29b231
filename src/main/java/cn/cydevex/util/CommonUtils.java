/*
 * Static helpers for an Android app, grouped by task: unit conversion, vibration and notification
 * sound, opening files in other apps by MIME type, recursive deletion, a night-hour check, a
 * device identifier, the app version name, copying preferences, marking folders with a .nomedia
 * file, and adding a launcher shortcut. Each method takes what it needs as arguments (usually a
 * Context) and keeps no state. The open methods and playAlarmRing catch failures and log them.
 * Failures in the other file and system helpers show up as a boolean, a fallback value or nothing.
 */
package cn.cydevex.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The private constructor stops instances from being created, since every member is static.
 */
public class CommonUtils {

    private CommonUtils() {}

    public static void assertTrue(boolean cond) {
        if (!cond) {
            throw new AssertionError();
        }
    }

    /**
     * Logs the condition first, then throws a plain Exception with no message when it is true.
     */
    public static void throwIfTrue(boolean cond) throws Exception {
        Logger.verbose("cond: " + cond);
        if (cond) {
            throw new Exception();
        }
    }

    /**
     * Truncates toward zero, so at density 1.5 a value of 3dp gives 4.5 and returns 4, while at
     * density 2.0 a value of 10dp returns 20.
     */
    public static int dpToPx(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int)(dp * displayMetrics.density);
    }

    /**
     * Uses scaledDensity, which includes the user's font-size setting, so the same sp value can
     * give different pixels on one device.
     */
    public static int spToPx(int sp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int)(sp * displayMetrics.scaledDensity);
    }

    public static void vibrate(int milli_seconds, Context context) {
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milli_seconds);
    }

    /**
     * Plays the default notification sound once on the notification stream, without blocking the
     * caller after prepare returns.
     */
    public static void playAlarmRing(Context context) {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        MediaPlayer media_player = new MediaPlayer();
        try {
            media_player.setDataSource(context, alert);
            AudioManager audio_manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            final int kNotifyStream = AudioManager.STREAM_NOTIFICATION;
            // With the notification stream muted nothing is played. A played ring releases the
            // player when it completes.
            if (audio_manager.getStreamVolume(kNotifyStream) != 0) {
                media_player.setAudioStreamType(kNotifyStream);
                media_player.setLooping(false);
                media_player.prepare();
                // The listener is set before start so the player is released even after a short
                // sound.
                media_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                media_player.start();
            } else {
                media_player.release();
            }
        } catch (Exception e) {
            // Releases the player if setting the source, preparing or starting fails, so a failed
            // attempt does not keep it open.
            media_player.release();
            e.printStackTrace();
            Logger.verbose("error to play alarm ring");
        }
    }

    public static void openImage(Context context, String ipath) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        //FLAG_ACTIVITY_NEW_TASK 和 FLAG_ACTIVITY_CLEAR_TOP
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        File file = new File(ipath);
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        try {
            // If no installed app handles the intent, the exception is logged and the call simply
            // returns.
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.info(e.toString());
        }
    }

    public static void openVideo(Context context, String ipath) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setDataAndType(Uri.fromFile(new File(ipath)), "video/*");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.info(e.toString());
        }
    }

    public static void openAudio(Context context, String ipath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setDataAndType(Uri.fromFile(new File(ipath)), "audio/*");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.info(e.toString());
        }
    }

    public static void openTextFile(Context context, String ipath) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setDataAndType(Uri.fromFile(new File(ipath)), "text/plain");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.info(e.toString());
        }
    }

    /**
     * Picks the MIME type from the text after the last dot, so "Photo.JPG" becomes "jpg" and is
     * looked up in MimeTypeMap. A path with no dot, or one ending in a dot, returns without doing
     * anything.
     */
    public static void openFile(Context context, String ipath) {
        Logger.verbose("path: " + ipath);
        int dot_pos = ipath.lastIndexOf('.');
        if (-1 == dot_pos
            || dot_pos + 1 == ipath.length()) {
            return;
        }
        final String extension = ipath.substring(dot_pos+1).toLowerCase();
        Logger.verbose("extension: " + extension);
        String mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Logger.verbose("mime_type: " + mime_type);
        // Extensions that MimeTypeMap does not know give null, and then no intent is sent.
        if (null != mime_type) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setDataAndType(Uri.fromFile(new File(ipath)), mime_type);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Logger.info(e.toString());
            }
        }
    }

    /**
     * Works together with deleteDirectory by mutual recursion: a file is deleted directly and
     * anything else is emptied recursively before it is removed itself. A path that does not exist
     * goes to deleteDirectory, gets null from listFiles and returns the result of delete.
     */
    public static boolean deleteFile(File file) {
        if (file.isFile()) {
            return file.delete();
        } else {
            return deleteDirectory(file);
        }
    }

    public static boolean deleteDirectory(File dir) {
        File[] fsObjs = dir.listFiles();
        if (null != fsObjs) {
            for (File fsObj : fsObjs) {
                // Stops at the first child that cannot be deleted. Entries already removed stay
                // deleted, and the directory itself is kept.
                if (!deleteFile(fsObj)) {
                    Logger.warn("delete " + fsObj.getPath() + " failed");
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static boolean isNightTime() {
        String time_str = DateFormat.format("kk", System.currentTimeMillis()).toString();
        Logger.verbose("time_str: " + time_str);
        // The zero-padded hour strings sort in the same order as their numbers, so "07" counts as
        // night, "23" counts as night, and "12" does not.
        return time_str.compareTo("08") < 0
                || time_str.compareTo("23") >= 0;
    }

    public static final int MIN_ID_LENGTH = 8;
    /**
     * Tries the IMEI first, then the Wi-Fi MAC address, then a random UUID. A candidate is kept
     * only if it is non-empty and at least MIN_ID_LENGTH characters long. The UUID is not stored
     * here, so a device that reaches that last step gets a different id on each call.
     */
    public static String getDeviceId(Context context) {
        String id = getPhoneImei(context);
        if (CommonUtil.isEmpty(id)
                || id.length() < MIN_ID_LENGTH) {
            id = getWifiMacAddress(context);
            if (CommonUtil.isEmpty(id)
                    || id.length() < MIN_ID_LENGTH) {
                id = generateUuid();
            }
        }
        return id;
    }

    private static String getPhoneImei(Context context) {
        String imei = null;
        try {
            TelephonyManager telephony_mgr = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            // Any exception, such as a missing permission, is swallowed and gives null, so the
            // caller moves on to the next fallback.
            imei = (null == telephony_mgr) ? null : telephony_mgr.getDeviceId();
        } catch (Exception e) {}
        return imei;
    }

    private static String getWifiMacAddress(Context context) {
        String mac_address = null;
        try {
            WifiManager wifi_mgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (null == wifi_mgr) {
                mac_address = null;
            } else {
                WifiInfo wifi_info = wifi_mgr.getConnectionInfo();
                // The MAC address is read from the current connection info, and failures give null
                // just as they do for the IMEI.
                mac_address = (null == wifi_info) ? null : wifi_info.getMacAddress();
            }
        } catch (Exception e) {}
        return mac_address;
    }

    private static String generateUuid() {
        UUID uuid = UUID.randomUUID();
        return (null == uuid) ? ("unknow-" + new Random().nextInt()) : uuid.toString();
    }

    /**
     * Returns "unknown" if the package lookup fails or if versionName is empty.
     */
    public static String getVersionName(Context context) {
        String version_name = "unknown";
        try {
            PackageInfo package_info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (!CommonUtil.isEmpty(package_info.versionName)) {
                version_name = package_info.versionName;
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        return version_name;
    }

    /**
     * Only boolean, int, long, float and String values are copied, so other stored types such as
     * string sets are skipped. Keys that exist only in the target are left as they are, and commit
     * writes every change at once.
     */
    public static void copyPreferences(SharedPreferences from, SharedPreferences to) {
        SharedPreferences.Editor editor = to.edit();
        Map<String, ?> pairs = from.getAll();
        for (Map.Entry<String, ?> entry : pairs.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean)value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer)value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long)value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float)value);
            } else if (value instanceof String) {
                editor.putString(key, (String)value);
            }
        }
        editor.commit();
    }

    /**
     * Adds a trailing slash when it is missing, so "/sdcard/pics" and "/sdcard/pics/" both give
     * "/sdcard/pics/.nomedia". The directory is not created, and a failed create is ignored.
     */
    public static void createNoMediaFile(final String dir) {
        String no_media_file_dir = dir;
        if (!dir.endsWith("/")) {
            no_media_file_dir += "/";
        }
        File no_media_file = new File(no_media_file_dir + ".nomedia");
        if (!no_media_file.exists()) {
            try {
                no_media_file.createNewFile();
            } catch (IOException e) {}
        }
    }

    /**
     * Sends a launcher broadcast asking for a home-screen shortcut that opens the given class as a
     * main launcher entry. The "duplicate" extra set to false asks the launcher not to add a
     * second copy.
     */
    public static void addShortcut(
            Context context, int icon_id, Class<?> to_start_cls, String name) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式的标题
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // 不允许重复创建
        intent.putExtra("duplicate", false);

        Intent own_intent = new Intent(context, to_start_cls);//从哪个应用程序来快捷方式
        own_intent.setAction(Intent.ACTION_MAIN);
        own_intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, own_intent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.
                fromContext(context, icon_id));
        context.sendBroadcast(intent);
    }

    /**
     * Returns d multiplied by itself, for example 3.0 gives 9.0.
     */
    public static double square(double d) {
        return d * d;
    }
}
