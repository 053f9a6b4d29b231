package cn.galbelor.ting;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.cydevex.net.NetworkStateReceiver;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;
import cn.galbelor.ting.background.player.PlayerEngine;
import stub.server.StubServer;

/**
 * The host's part for the job tests: the stand-in server on a free port of this machine, named by
 * the app's API_BASE_URL setting; a media-info provider for Robolectric's MediaPlayer; a main
 * looper idled while the network answers; the app's static services (its database closed) and
 * the network-state receiver and the player's thread dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("API_BASE_URL", "http://127.0.0.1:" + server.port());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void stopServer() throws Exception {
        // This test's network work ends before its services go, so none of it reaches the next test.
        settle();
        server.stop();
        clearStatics(Services.class);
        clearStatics(ApiUrls.class);
        clearStatics(NetworkStateReceiver.class);
        clearStatics(PlayerEngine.class);
    }

    private static void clearStatics(Class<?> c) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                f.setAccessible(true);
                if (f.get(null) instanceof SQLiteDatabase)
                    ((SQLiteDatabase) f.get(null)).close();
                f.set(null, null);
            }
        }
    }

    /** Idles the main looper until no network work runs and none is waiting to be handled (5 s at most). */
    protected static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while ((pool.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle())
                && System.currentTimeMillis() < end);
    }

    /** Idles the main looper until cond holds (network callbacks arrive through it); fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the activity that the given one asked for, as the host would. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName()))
            fail("expected " + expected.getSimpleName() + " to be started, got " + next);
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Clicks the open dialog's confirm button and returns its message. */
    protected static String confirm(Activity a) {
        SDAlertDlg dlg = SDAlertDlg.findDialog(a);
        String message = text(dlg, R.id.textMessage);
        dlg.findViewById(R.id.bnConfirm).performClick();
        return message;
    }

    protected static <T extends Activity> ActivityController<T> open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup();
    }
}
