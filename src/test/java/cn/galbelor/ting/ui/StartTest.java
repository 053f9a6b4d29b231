/*
 * Starts the app from its launcher activity under Robolectric and checks what a user reaches:
 * ActivityMain's tab labels and the recommended albums loaded from the stub server, and that
 * backing out before the launch delay opens nothing.
 */
package cn.galbelor.ting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.galbelor.ting.JobTest;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.album.RecommendAlbums;
import cn.galbelor.ting.background.model.Album;

/** The start: from the launcher to ActivityMain with the server's recommended albums loaded. */
public class StartTest extends JobTest {

    /** Leaves what the screen shows as a PNG file (the host draws only with native graphics). */
    private static void screenshot(Activity activity, String path) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void launcherOpensMainWithRecommendedAlbums() throws Exception {
        ActivityController<ActivityRoot> root = Robolectric.buildActivity(ActivityRoot.class).setup();
        root.windowFocusChanged(true);
        RecommendAlbums albums = Services.getRecommendAlbums();
        // The wait needs both a guest account with a positive uid and at least one recommended
        // album.
        waitFor("guest and recommended albums", () -> Services.getAccount().getUid() > 0 && albums.getCount() > 0);
        // Moving the clock 1200 ms past the launcher's delay lets it start ActivityMain and finish
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        ActivityMain main = startNext(root.get(), ActivityMain.class);
        assertTrue(root.get().isFinishing());

        TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
        StringBuilder shown = new StringBuilder("tabs:");
        for (String tag : new String[] {"tab_main", "tab_announcer", "tab_message", "tab_my"}) {
            TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tag);
            // A tag with no tab spec is skipped, so only the tabs present are listed.
            if (spec != null)
                shown.append(' ').append(((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.textTabItem)).getText());
        }
        shown.append("\nrecommended:");
        for (int i = 0; i < albums.getCount(); i++)
            shown.append(' ').append(((Album) albums.getItem(i)).name);
        // Prints the tab labels and album names, so a failing run shows what was on screen.
        System.out.println(shown);
        // A screenshot is saved only when Robolectric draws with native graphics.
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode")))
            screenshot(main, "target/start.png");
        assertTrue(shown.toString(), shown.toString().contains("发现 搜索 下载 我的"));
        assertTrue(albums.getCount() > 0);
    }

    /**
     * Back on the launcher before its delay starts nothing; later, bringToFront starts
     * ActivityMain again after it was destroyed.
     */
    @Test
    public void backBeforeTheLaunchDelayOpensNothingAndANotificationTapReopensMain() {
        ActivityController<ActivityRoot> root = Robolectric.buildActivity(ActivityRoot.class).setup();
        root.get().onBackPressed();
        // The launcher is destroyed before the 1200 ms pass, so any delayed start finds it gone.
        root.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertNull(shadowOf(root.get()).getNextStartedActivity());

        Robolectric.buildActivity(ActivityMain.class).setup().destroy();
        // ActivityMain was destroyed just before, so bringing it to the front has to start it
        // again from the app.
        ActivityMain.bringToFront();
        assertEquals(ActivityMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
