/*
 * Drives the app's My-tab features end to end under Robolectric against a local test server:
 * member counts and lists, guest entry points, nickname and avatar changes, following announcers,
 * new-programme notices for favourite albums, and settings. Tests that need a member log in
 * through the request hub, build activities directly and click their views. Because answers arrive
 * asynchronously, they pass conditions to waitFor. Helpers read results back from views, toasts,
 * dialogs and started intents, and several tests stop the server midway to see what a failure
 * leaves behind. State lives in the Services singletons, so the steps inside a test depend on
 * their order.
 */
package cn.galbelor.ting.ui.myinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.cydevex.res.ResourceIds;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.JobTest;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.User;
import cn.galbelor.ting.service.FavorAlbumsInfoUpdateService;
import cn.galbelor.ting.ui.ActivityMain;
import cn.galbelor.ting.ui.discovery.ActivityDiscovery;
import cn.galbelor.ting.ui.discovery.albumdescri.ActivityAlbumDescri;
import cn.galbelor.ting.ui.discovery.announcer.ActivityAnnouncer;
import cn.galbelor.ting.ui.myinfo.account.ActivityAvatarAndNickName;
import cn.galbelor.ting.ui.myinfo.account.ActivityLogin;
import cn.galbelor.ting.ui.myinfo.account.ActivityModifyNickName;
import cn.galbelor.ting.ui.view.AnnouncerItemView;
import cn.galbelor.ting.ui.widget.BaseListView;

/** The My tab, avatar and nickname, follows, new programmes in favourite albums, and settings. */
public class MyTabJobsTest extends JobTest {

    /** Logs a seeded member in as the login screen does: the request, then the login notice. */
    private void login(String phone, String pw) {
        // Slot 0 records that the callback ran and slot 1 holds its success flag; an array is used
        // because the lambda can only capture effectively final locals.
        boolean[] done = new boolean[2];
        Services.getRequestHub().login(phone, pw, (ok, code, msg) -> {
            done[0] = true;
            done[1] = ok;
        });
        waitFor("login", () -> done[0]);
        assertTrue(done[1]);
        // Sent only after the request has succeeded, mirroring the login screen's second step.
        Services.getLoginNotifier().notifyLogin();
    }

    private static boolean hasBitmap(Activity a, int id) {
        // Any other drawable type, or none at all, gives false, so this tells a loaded bitmap
        // apart from whatever the view started with.
        return ((ImageView) a.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    private static void toast(String expected) {
        // Only the latest toast is compared, so a test expecting the same text twice resets
        // ShadowToast between the two calls.
        waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next activity that the app (any screen of it) asked for, once asked. */
    private Intent nextStarted() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity; the assignment inside the condition keeps the intent that ended the wait.
        waitFor("a started activity", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private byte[] fetch(String path) throws Exception {
        // Raw bytes served by the test server at this path, used to compare sizes with what the
        // app uploaded or downloaded.
        return new URL("http://127.0.0.1:" + server.port() + path).openStream().readAllBytes();
    }

    private static String dialogText(Activity a) {
        // Reads the message text of the SDAlertDlg dialog shown over this activity.
        return text(SDAlertDlg.findDialog(a), ResourceIds.Id.textMessage);
    }

    /** Names in a list screen's rows, once loaded. */
    private static List<String> rows(Activity list) {
        List<String> names = new ArrayList<>();
        // The list is only ever appended to, which holds because the wait ends at the first pass
        // that finds any rows; passes before that add nothing.
        waitFor("list of " + list.getClass().getSimpleName(), () -> {
            // The list screen puts its BaseListView as the first child of frameContainer, and the
            // ListView's adapter is a header wrapper, so row data comes from the wrapped adapter.
            BaseListView view = (BaseListView) ((ViewGroup) list.findViewById(R.id.frameContainer)).getChildAt(0);
            ListAdapter adapter = ((HeaderViewListAdapter) view.getListView().getAdapter()).getWrappedAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                Object o = adapter.getItem(i);
                // Album list screens hold Album items, read by name; follow and fan lists hold
                // User items, read by nickname.
                names.add(o instanceof Album ? ((Album) o).name : ((User) o).nickname);
            }
            return !names.isEmpty();
        });
        return names;
    }

    /** The announcer row with this name in the view tree, or null. */
    private static AnnouncerItemView row(View v, String name) {
        // Depth-first search: a matching AnnouncerItemView returns itself, otherwise children are
        // tried in order and the loop stops at the first hit. Such rows must carry a User tag or
        // the cast fails.
        AnnouncerItemView r = v instanceof AnnouncerItemView && name.equals(((User) v.getTag()).nickname) ? (AnnouncerItemView) v : null;
        for (int i = 0; r == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            r = row(((ViewGroup) v).getChildAt(i), name);
        return r;
    }

    private static AnnouncerItemView announcerRow(Activity a, String name) {
        AnnouncerItemView[] r = new AnnouncerItemView[1];
        // Searching from the decor view finds rows anywhere in the window, including inside nested
        // list content.
        waitFor("row " + name, () -> (r[0] = row(a.getWindow().getDecorView(), name)) != null);
        return r[0];
    }

    // ---- job 5: the My tab

    @Test
    public void myTabShowsMemberCountsAndLists() {
        login("13800000002", "234567");
        ActivityMyTab tab = Robolectric.buildActivity(ActivityMyTab.class).setup().get();
        // Name, follow count and avatar are awaited together, so the counts read below come after
        // the member answer has been applied.
        waitFor("member and follows", () -> "李晓".equals(text(tab, R.id.tvName)) && "1".equals(text(tab, R.id.tvAttsCount))
                && hasBitmap(tab, R.id.ivAvatar));
        assertEquals(View.GONE, tab.findViewById(R.id.relaUnLogined).getVisibility());
        assertEquals("2", text(tab, R.id.tvAlbumCount));
        assertEquals("1", text(tab, R.id.tvFansCount));

        // Each row opens its own list screen, and rows compares the names in display order.
        tab.findViewById(R.id.relaMyAlbum).performClick();
        assertEquals(List.of("鬼吹灯", "郭德纲相声集"), rows(startNext(tab, ActivityMyAlbumList.class)));
        tab.findViewById(R.id.relaMyAtts).performClick();
        assertEquals(List.of("张明"), rows(startNext(tab, ActivityMyAttsList.class)));
        tab.findViewById(R.id.relaMyFans).performClick();
        assertEquals(List.of("王芳"), rows(startNext(tab, ActivityMyFansList.class)));
    }

    @Test
    public void guestSeesLoginEntryAndUploadInfoAndStaleTokenIsShown() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ActivityMyTab tab = Robolectric.buildActivity(ActivityMyTab.class).setup().get();
        shadowOf(tab).setParent(main);   // the tab host's part
        assertEquals(View.VISIBLE, tab.findViewById(R.id.relaUnLogined).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.linearLogined).getVisibility());
        tab.findViewById(R.id.bnUploadUnLogined).performClick();
        // The guest upload entry shows its dialog on the parent activity, which is why main was
        // set as parent above.
        assertTrue(dialogText(main).contains("http://my.audioapp.example"));
        tab.findViewById(R.id.ivAvatarWhenUnLogined).performClick();
        startNext(tab, ActivityLogin.class);

        login("13800000001", "123456");
        // A token the server will not accept makes the next My tab load report an expired login by
        // toast.
        Services.getAccountStore().setToken("stale");
        Robolectric.buildActivity(ActivityMyTab.class).setup();
        toast("登录已失效，请重新登录");
    }

    // ---- job 6: avatar and nickname

    @Test
    public void changeNicknameAndUploadAvatar() throws Exception {
        login("13800000001", "123456");
        ActivityMyTab tab = Robolectric.buildActivity(ActivityMyTab.class).setup().get();
        settle();   // the tab's member-info answer comes before the new name
        tab.findViewById(R.id.linearAvatarAndNickName).performClick();
        // peek leaves the intent queued for startNext and keeps it to deliver the account screen's
        // result to the tab later.
        Intent toAccount = shadowOf(tab).peekNextStartedActivity();
        ActivityAvatarAndNickName account = startNext(tab, ActivityAvatarAndNickName.class);

        account.findViewById(R.id.relaNickName).performClick();
        Intent toName = shadowOf(account).peekNextStartedActivity();
        ActivityModifyNickName name = startNext(account, ActivityModifyNickName.class);
        EditText input = (EditText) name.findViewById(R.id.etInput);
        // A name of only spaces is treated as empty and refused with a toast before any request.
        input.setText("  ");
        name.findViewById(R.id.bnSubmit).performClick();
        toast("昵称不能为空");
        input.setText("老张");
        name.findViewById(R.id.bnSubmit).performClick();
        waitFor("name saved", name::isFinishing);
        // The name screen's result code is handed back to the account screen by hand, which then
        // shows the new nickname.
        shadowOf(account).receiveResult(toName, shadowOf(name).getResultCode(), null);
        assertEquals("老张", text(account, R.id.tvNickName));

        long oldAvatar = Services.getAccount().getUser().avatarId;
        account.findViewById(R.id.relaAvatar).performClick();
        Intent pick = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        byte[] png = fetch("/file/cover/3001");
        // The picked image is served through the shadow content resolver from real image bytes, so
        // the upload sends a decodable picture; success gives the member a new avatar id.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        toast("头像修改成功");
        long newAvatar = Services.getAccount().getUser().avatarId;
        assertTrue(newAvatar != oldAvatar);
        waitFor("new avatar shown", () -> hasBitmap(account, R.id.ivAvatar));

        account.findViewById(R.id.vgNavbarLeft).performClick();
        shadowOf(tab).receiveResult(toAccount, shadowOf(account).getResultCode(), null);
        assertEquals("老张", text(tab, R.id.tvName));
        // The server's stored avatar has the same byte length as the picked image.
        assertEquals(png.length, fetch("/file/avatar/" + newAvatar).length);
    }

    // ---- job 8: follow and unfollow an announcer

    private static ActivityAnnouncer openPage(Activity discovery, AnnouncerItemView row) {
        // Clicking the row as a list item, not its follow button, opens the announcer page; the
        // position comes from the ListView that holds the row.
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        return startNext(discovery, ActivityAnnouncer.class);
    }

    @Test
    public void followsSyncThenUnfollowFromListAndFollowOnPage() {
        login("13800000003", "345678");   // 王芳 follows 张明 and 李晓 on the server
        Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityDiscovery discovery = Robolectric.buildActivity(ActivityDiscovery.class).setup().get();
        discovery.findViewById(R.id.rela_navigation3).performClick();
        // Selected follow buttons show the follows synced from the server after login.
        waitFor("synced follows shown", () -> announcerRow(discovery, "张明").findViewById(R.id.viewFocus).isSelected()
                && announcerRow(discovery, "李晓").findViewById(R.id.viewFocus).isSelected());

        announcerRow(discovery, "李晓").findViewById(R.id.viewFocus).performClick();
        // Unfollowing in the list clears the selection there, and the page opened next starts
        // unselected too.
        waitFor("unfollowed in the list", () -> !announcerRow(discovery, "李晓").findViewById(R.id.viewFocus).isSelected());
        ActivityAnnouncer page = openPage(discovery, announcerRow(discovery, "李晓"));
        View follow = page.findViewById(R.id.viewFocus);
        assertFalse(follow.isSelected());
        follow.performClick();
        waitFor("followed on the page", follow::isSelected);

        // Clearing local follows and syncing again proves the page follow reached the server: the
        // count is back to two and id 502 is present.
        Services.getAttentionManager().clear();
        Services.getAttentionManager().sync();
        waitFor("the server's follows", () -> Services.getAttentionManager().getCount() == 2);
        assertTrue(Services.getAttentionManager().isAttention(502));

        ShadowToast.reset();
        server.stop();   // an unfollow that fails leaves the follow in place
        follow.performClick();
        waitFor("the failure shown", () -> ShadowToast.getLatestToast() != null);
        // After the failed request both the button and the attention manager still show the
        // follow.
        assertTrue(follow.isSelected() && Services.getAttentionManager().isAttention(502));
    }

    @Test
    public void guestIsAskedToLogInAndOwnIdIsRefused() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ActivityDiscovery discovery = Robolectric.buildActivity(ActivityDiscovery.class).setup().get();
        discovery.findViewById(R.id.rela_navigation3).performClick();
        // As a guest, the follow buttons in the list and on the page both ask to log in, and
        // confirming opens the login screen.
        announcerRow(discovery, "张明").findViewById(R.id.viewFocus).performClick();
        assertEquals("登录后才能关注他哦!", dialogText(main));
        confirm(main);
        startNext(discovery, ActivityLogin.class);
        ActivityAnnouncer page = openPage(discovery, announcerRow(discovery, "张明"));
        page.findViewById(R.id.viewFocus).performClick();
        assertEquals("登录后才能关注他哦!", dialogText(page));
        confirm(page);
        startNext(page, ActivityLogin.class);

        login("13800000001", "123456");   // 张明 himself
        // Following yourself is refused with a toast from both the list and the page, and nothing
        // is recorded.
        announcerRow(discovery, "张明").findViewById(R.id.viewFocus).performClick();
        toast("您不能关注自己");
        ShadowToast.reset();
        page.findViewById(R.id.viewFocus).performClick();
        toast("您不能关注自己");
        assertEquals(0, Services.getAttentionManager().getCount());

        ShadowToast.reset();
        server.stop();   // a follow that fails is not shown as made
        announcerRow(discovery, "李晓").findViewById(R.id.viewFocus).performClick();
        waitFor("the failure shown", () -> ShadowToast.getLatestToast() != null);
        // The failed follow leaves the button unselected and the count at zero.
        assertFalse(announcerRow(discovery, "李晓").findViewById(R.id.viewFocus).isSelected());
        assertEquals(0, Services.getAttentionManager().getCount());
    }

    // ---- job 10: new programmes in favourite albums

    private static Album sanguo(int seenUpTo) {
        // Album 1 with five programmes; updateTime is the time the tests pass as seen-up-to.
        Album a = new Album(1);
        a.name = "三国演义";
        a.coverId = 4;
        a.albumNum = 5;
        a.updateTime = seenUpTo;
        return a;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void runUpdateService() {
        // Adding a favourite is expected to have started the update service; its intent is taken
        // and the service is built with one start command.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FavorAlbumsInfoUpdateService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(FavorAlbumsInfoUpdateService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void newProgrammesNotifyAndRedDotUntilAlbumIsOpened() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
        // The red dot sits in the indicator view of the My tab in main's TabHost.
        View dot = shadowOf(shadowOf(tabs).getSpecByTag("tab_my")).getIndicatorAsView().findViewById(R.id.flagNotify);
        assertEquals(View.GONE, dot.getVisibility());
        Services.getFavorManager().add(sanguo(1700172800));   // seen up to the third programme
        runUpdateService();
        waitFor("notification", () -> shadowOf(notifications()).getNotification(1) != null);
        Notification n = shadowOf(notifications()).getNotification(1);
        // Five programmes with three seen leaves two new ones, named in the ticker of notification
        // id 1.
        assertEquals("三国演义更新了2个节目", n.tickerText.toString());
        assertEquals(View.VISIBLE, dot.getVisibility());
        ActivityMyTab tab = Robolectric.buildActivity(ActivityMyTab.class).setup().get();
        waitFor("new count on the favourite row", () -> "2".equals(text(tab, R.id.textNewAudioCount)));

        // Sending the content intent asks for the album page; building it from that intent clears
        // the album's new count and hides the dot.
        n.contentIntent.send();
        Robolectric.buildActivity(ActivityAlbumDescri.class, nextStarted()).setup();
        assertEquals(0, Services.getFavorManager().findAlbum(1).getNewCount());
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void noFavouritesStartNothingAndNoNewProgrammesPostNothing() {
        // With no favourites, starting the update starts no service.
        FavorAlbumsInfoUpdateService.startUpdate();
        assertNull(shadowOf(app).getNextStartedService());
        Album seenAll = sanguo(1700345600);
        // The answer to the check raises albumNum from 0 to 5, which marks the round trip as done;
        // with everything already seen, no notification is posted and the notify flag stays off.
        seenAll.albumNum = 0;
        Services.getFavorManager().add(seenAll);
        runUpdateService();
        waitFor("the check's answer", () -> Services.getFavorManager().findAlbum(1).albumNum == 5);
        assertEquals(0, shadowOf(notifications()).size());
        assertFalse(Services.getNotifyFlagManager().isEnabled());
    }

    // ---- job 11: settings

    @Test
    public void settingsUpdateDownloadsApkAndOpensInstallRateRecommendFeedback() throws Exception {
        Robolectric.buildActivity(ActivityMain.class).setup();   // holds the feedback agent
        ActivityMyTab tab = Robolectric.buildActivity(ActivityMyTab.class).setup().get();
        tab.findViewById(R.id.vgNavbarRight).performClick();
        ActivitySetting setting = startNext(tab, ActivitySetting.class);

        setting.findViewById(R.id.relaCheckUpdate).performClick();
        // The dialog appears once the server's answer offers a newer version, and its message is
        // the update note.
        waitFor("update offered", () -> SDAlertDlg.isDialogShowing(setting));
        assertEquals("新版快听：修正若干问题，播放更流畅。", dialogText(setting));
        confirm(setting);
        // Confirming downloads the apk and then asks to view it with the package-archive type; the
        // saved file matches the served file's length.
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(fetch("/file/apk/2.0.0.apk").length, new File(install.getData().getPath()).length());

        setting.findViewById(R.id.tvGiveALike).performClick();
        // Rating opens the store page for the app's package.
        assertEquals("market://details?id=cn.galbelor.ting", nextStarted().getDataString());
        setting.findViewById(R.id.tvRecommend).performClick();
        // Recommend wraps an ACTION_SEND in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("快听"));
        // Feedback has no assertion; this only checks that the click runs through with main
        // holding the agent.
        setting.findViewById(R.id.tvFeedback).performClick();
    }

    @Test
    public void sameVersionSaysSoAndAFailedCheckShowsWhy() throws Exception {
        // Setting the installed version name to the one the server offers makes the check report
        // that the app is already up to date.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0.0";
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        setting.findViewById(R.id.relaCheckUpdate).performClick();
        toast("当前已经是最新版本!");

        server.stop();
        ShadowToast.reset();
        // With the server stopped, the check fails with a toast starting with the network-error
        // text and leaves no update dialog showing.
        setting.findViewById(R.id.relaCheckUpdate).performClick();
        waitFor("an error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络异常"));
        assertFalse(SDAlertDlg.isDialogShowing(setting));
    }
}
