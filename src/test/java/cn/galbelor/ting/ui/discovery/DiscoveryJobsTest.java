/*
 * Drives the discovery screens and album pages under Robolectric against the stub server, checking
 * what a user sees through the texts of laid-out views. Each test begins with startTab, which runs
 * the launcher until a guest account exists, builds ActivityMain from the launcher's next intent
 * into the main field, then builds one tab screen on its own; exit later finishes that
 * ActivityMain so work done on exit can be checked. So that every row exists as a view, layout
 * measures the window at 480 by 8000 pixels, and waitShown, page and the text helpers call it
 * before reading. post sends JSON straight to the server, both to change its statistics before a
 * test and to read back what the app reported.
 */
package cn.galbelor.ting.ui.discovery;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.cydevex.util.cache.JsonFileUtil;
import cn.galbelor.ting.JobTest;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.album.CategoryManager;
import cn.galbelor.ting.background.album.RankList;
import cn.galbelor.ting.background.album.RecommendAlbums;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.Track;
import cn.galbelor.ting.background.model.User;
import cn.galbelor.ting.ui.ActivityMain;
import cn.galbelor.ting.ui.ActivityRoot;
import cn.galbelor.ting.ui.discovery.albumdescri.ActivityAlbumDescri;
import cn.galbelor.ting.ui.discovery.announcer.ActivityAnnouncer;
import cn.galbelor.ting.ui.discovery.announcer.ActivityAnnouncerAttsList;
import cn.galbelor.ting.ui.discovery.announcer.ActivityAnnouncerFansList;
import cn.galbelor.ting.ui.myinfo.ActivityMyTab;
import cn.galbelor.ting.ui.search.ActivitySearch;
import stub.server.StubServer;

/** Discovery and album jobs, each from the screen a user starts it on. */
public class DiscoveryJobsTest extends JobTest {
    /**
     * Set by startTab and used by exit and by a test that destroys it; null until startTab has
     * run.
     */
    private ActivityController<ActivityMain> main;

    @Test
    public void discoveryShowsRecommendedAlbums() {
        ActivityDiscovery discovery = startTab(ActivityDiscovery.class);
        waitShown(discovery, "明朝那些事儿");
        // The first pager page lists the six recommended albums in the server's order.
        assertEquals(asList("三国演义", "射雕英雄传", "鬼吹灯", "郭德纲相声集", "格林童话", "明朝那些事儿"),
                names(page(discovery, 0), R.id.textAlbumName));
    }

    @Test
    public void categoryAndTagOpenTheirAlbums() {
        ActivityDiscovery discovery = startTab(ActivityDiscovery.class);
        // The first navigation tab shows the category and tag grids.
        discovery.findViewById(R.id.rela_navigation1).performClick();
        waitShown(discovery, "有声小说");
        AdapterView<?> types = (AdapterView<?>) discovery.findViewById(R.id.gridViewType);
        AdapterView<?> tags = (AdapterView<?>) discovery.findViewById(R.id.gridViewLabel);
        types.performItemClick(null, 5, 5);   // blank cells after 全部 and four categories, and after six tags
        tags.performItemClick(null, 7, 7);
        assertNull(shadowOf(discovery).getNextStartedActivity());
        // Position 1 is the first category after the all entry, the audio-novel category.
        types.performItemClick(types.getChildAt(1), 1, 1);
        // A rotation recreates the screen, which keeps its category.
        ActivityTypeAlbum type = Robolectric.buildActivity(ActivityTypeAlbum.class,
                shadowOf(discovery).getNextStartedActivity()).setup().recreate().get();
        assertFalse(type.isFinishing());
        // The nav bar shows only the category name.
        assertEquals("有声小说|", texts(type.findViewById(R.id.navBar)));
        waitShown(type, "鬼吹灯");
        assertEquals(asList("射雕英雄传", "鬼吹灯"), names(page(type, 0), R.id.textAlbumName));
        type.findViewById(R.id.rela_navigation1).performClick();
        // The newest tab lists the same two albums in the opposite order to the first tab.
        waitFor("newest", () -> names(page(type, 1), R.id.textAlbumName).size() == 2);
        assertEquals(asList("鬼吹灯", "射雕英雄传"), names(page(type, 1), R.id.textAlbumName));
        assertEquals(asList(), names(page(type, 2), R.id.textAlbumName));   // the hottest tab loads when shown
        type.findViewById(R.id.rela_navigation2).performClick();
        waitFor("hottest", () -> names(page(type, 2), R.id.textAlbumName).size() == 2);

        // Position 1 in the tag grid opens that tag's albums, headed by its name.
        tags.performItemClick(tags.getChildAt(1), 1, 1);
        ActivityLabelAlbum label = startNext(discovery, ActivityLabelAlbum.class);
        waitShown(label, "隋唐演义评书");
        assertEquals(asList("射雕英雄传", "隋唐演义评书"), names(decor(label), R.id.textAlbumName));
        assertTrue(texts(decor(label)).startsWith("武侠|"));
    }

    @Test
    public void rankingsOpenInTheirOrder() {
        // Raises album 2's favour count by 500 and album 6's play count by 3000, so the expected
        // leaders below depend on these reports.
        post("/stat/report", "{list:[{type:'favor',otype:'album',id:2,n:500},{type:'play',otype:'album',id:6,n:3000}]}");
        ActivityDiscovery discovery = startTab(ActivityDiscovery.class);
        discovery.findViewById(R.id.rela_navigation2).performClick();
        waitShown(discovery, "专辑收藏榜");
        Object[][] ranks = {{R.id.tvHotAlbum, "热门专辑榜", "格林童话"}, {R.id.tvNewAlbum, "新秀专辑榜", "明朝那些事儿"},
                {R.id.tvPlayCountAlbum, "专辑播放榜", "鬼吹灯"}, {R.id.tvFavorCountAlbum, "专辑收藏榜", "射雕英雄传"}};
        for (Object[] rank : ranks) {
            // Each ranking's button opens its list, headed by the ranking's title, with the
            // expected album first; the title is the assertion's message.
            discovery.findViewById((Integer) rank[0]).performClick();
            ActivityAlbumRankList list = startNext(discovery, ActivityAlbumRankList.class);
            waitShown(list, (String) rank[2]);
            assertTrue(texts(decor(list)).startsWith(rank[1] + "|"));
            assertEquals((String) rank[1], rank[2], names(decor(list), R.id.textAlbumName).get(0));
        }
    }

    @Test
    public void programmeRankingShowsMostPlayedFirst() {
        ActivityDiscovery discovery = startTab(ActivityDiscovery.class);
        // The programme ranking is started directly with the play-count rank type.
        ActivityAudioList.start(discovery, RankList.RankType.kPlayoutCount);
        ActivityAudioList ranking = startNext(discovery, ActivityAudioList.class);
        waitShown(ranking, "第1集 精绝古城");
        assertTrue(texts(decor(ranking)).startsWith("节目播放榜|"));
        assertEquals(asList("第1集 精绝古城", "第2集 龙岭迷窟", "第1回 宴桃园豪杰三结义"),
                names(decor(ranking), R.id.tvAudioName).subList(0, 3));
    }

    @Test
    public void announcerPageWithFollowsAndFans() {
        ActivityDiscovery discovery = startTab(ActivityDiscovery.class);
        // The third navigation tab lists announcers on pager page 3.
        discovery.findViewById(R.id.rela_navigation3).performClick();
        waitShown(discovery, "李晓");
        clickRow(page(discovery, 3), "李晓");
        ActivityAnnouncer announcer = startNext(discovery, ActivityAnnouncer.class);
        waitShown(announcer, "郭德纲相声集");
        // The header must show the name, one follow, one fan and two published albums as one run
        // of texts.
        assertTrue(texts(decor(announcer)).contains("|李晓|关注|1|关注|1|粉丝|他发布的专辑 (2)|"));
        assertEquals(asList("鬼吹灯", "郭德纲相声集"), names(decor(announcer), R.id.textAlbumName));
        // The avatar image loads on its own, so it is waited for.
        waitFor("avatar", () -> ((ImageView) announcer.findViewById(R.id.ivAvatar)).getDrawable() != null);

        announcer.findViewById(R.id.relaMyAtts).performClick();
        ActivityAnnouncerAttsList follows = startNext(announcer, ActivityAnnouncerAttsList.class);
        waitShown(follows, "张明");
        assertEquals(asList("张明"), names(decor(follows), R.id.tvName));
        announcer.findViewById(R.id.relaMyFans).performClick();
        ActivityAnnouncerFansList fans = startNext(announcer, ActivityAnnouncerFansList.class);
        waitShown(fans, "王芳");
        assertEquals(asList("王芳"), names(decor(fans), R.id.tvName));
    }

    /**
     * Building and destroying three screens leaves the shared managers' listener sets as they
     * were, and a destroyed ActivityMain is gone from the play-state listeners.
     */
    @Test
    public void destroyedScreensLeaveTheSharedManagers() {
        ActivityDiscovery discovery = startTab(ActivityDiscovery.class);
        Object account = Services.getAccount();
        // The listener sets are read by reflection, so the field names must match the managers'
        // fields.
        Set<?> follows = ReflectionHelpers.getField(Services.getAttentionManager(), "listeners");
        Set<?> favours = ReflectionHelpers.getField(Services.getFavorManager(), "listeners");
        Set<?> ticks = ReflectionHelpers.getField(Services.getPlaybackController(), "playStateListeners");
        int followCount = follows.size(), favourCount = favours.size(), tickCount = ticks.size();

        ActivityAnnouncer.start(discovery, new User(501));
        Robolectric.buildActivity(ActivityAnnouncer.class).setup().destroy();
        Robolectric.buildActivity(ActivitySearch.class).setup().destroy();
        Robolectric.buildActivity(ActivityMyTab.class).setup().destroy();
        // Equal sizes before and after show that each destroyed screen removed whatever listener
        // it added.
        assertEquals(asList(followCount, favourCount, tickCount), asList(follows.size(), favours.size(), ticks.size()));
        // No screen leaves a listener on the account once destroyed.
        assertNull(ReflectionHelpers.getField(account, "listener"));
        main.destroy();
        assertFalse(ticks.contains(main.get()));
    }

    @Test
    public void albumPageShowsDetailProgrammesRelatedAndAuthor() {
        ActivityDiscovery discovery = startTab(ActivityDiscovery.class);
        waitShown(discovery, "鬼吹灯");
        clickRow(page(discovery, 0), "鬼吹灯");
        ActivityAlbumDescri album = startNext(discovery, ActivityAlbumDescri.class);
        waitShown(album, "摸金校尉的盗墓探险。");
        // The header texts must come in this order; the full text is the message on failure.
        assertTrue(texts(decor(album)), texts(decor(album)).startsWith("专辑详情|更多|播放|鬼吹灯|李晓|收藏 |990|播放 |6800|"));
        assertEquals("鬼吹灯|简介|摸金校尉的盗墓探险。|标签|悬疑|", texts(page(album, 0)));
        waitFor("programmes", () -> names(page(album, 1), R.id.tvAudioName).size() == 5);
        assertEquals("第1集 精绝古城", names(page(album, 1), R.id.tvAudioName).get(0));
        // The first navigation tab flips the programme order, so episode 5 comes first and the tab
        // label changes to reverse.
        album.findViewById(R.id.rela_navigation1).performClick();
        waitFor("reversed", () -> names(page(album, 1), R.id.tvAudioName).get(0).equals("第5集 黄皮子坟"));
        assertEquals("反序", ((TextView) album.findViewById(R.id.tvAudioTab)).getText());
        // The second navigation tab shows the related albums.
        album.findViewById(R.id.rela_navigation2).performClick();
        waitFor("related", () -> names(page(album, 2), R.id.textAlbumName).equals(asList("射雕英雄传")));

        album.findViewById(R.id.tvAudioAuthor).performClick();
        ActivityAnnouncer author = startNext(album, ActivityAnnouncer.class);
        waitShown(author, "郭德纲相声集");
        assertEquals("李晓", ((TextView) author.findViewById(R.id.tvName)).getText());

        File reports = new File(Services.getStorageDirs().getDataDir() + "ActionReporter.dat");
        // The reporter file is JSON in GBK, and its first record is the page view of album 3.
        assertEquals(3, JsonFileUtil.readJsonArray(reports, "GBK").optJSONObject(0).optLong("id"));
        exit();
        // After exit the records are uploaded and the file is removed.
        waitFor("page view uploaded", () -> !reports.exists());
    }

    @Test
    public void favouriteFromRowAndPageShowsInMyTabAndReachesServer() {
        ActivityDiscovery discovery = startTab(ActivityDiscovery.class);
        waitShown(discovery, "三国演义");
        for (String name : new String[] {"鬼吹灯", "三国演义"}) {
            // Favours two albums from their rows on the recommended page.
            row(page(discovery, 0), name).findViewById(R.id.viewFavorState).performClick();
        }
        // Laying out again rebinds the rows, so their favour marks reflect the new state.
        layout(discovery);
        assertTrue(row(page(discovery, 0), "鬼吹灯").findViewById(R.id.viewFavorState).isSelected());
        clickRow(page(discovery, 0), "三国演义");
        ActivityAlbumDescri album = startNext(discovery, ActivityAlbumDescri.class);
        View favour = album.findViewById(R.id.viewFavorState);
        // The album page shows the favour made from its row, and a click removes it.
        assertTrue(favour.isSelected());
        favour.performClick();
        assertFalse(favour.isSelected());
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());

        ActivityMyTab my = Robolectric.buildActivity(ActivityMyTab.class).setup().get();
        layout(my);
        assertEquals("我收藏的专辑 (1)", ((TextView) my.findViewById(R.id.textMyFavorAlbumCount)).getText());
        // Only the album still favoured is listed in the My tab.
        assertEquals(asList("鬼吹灯"), names(decor(my), R.id.textAlbumName));
        String token = Services.getAccount().getToken();
        exit();
        // After exit the server's favourites for this account include album 3 and no longer album
        // 1.
        waitFor("favourites reported", () -> post("/my/syncfavors", "{token:'" + token + "'}").contains("\"id\":3,"));
        assertFalse(post("/my/syncfavors", "{token:'" + token + "'}").contains("\"id\":1,"));
        // Album 3's favour count goes from the 990 shown earlier to 991, while album 1 ends back
        // at 830 since its favour was removed.
        waitFor("favour counts reported", () -> post("/album/detail", "{aid:3}").contains("\"favor\":991,"));
        assertTrue(post("/album/detail", "{aid:1}").contains("\"favor\":830,"));
    }

    @Test
    public void albumIsSharedFromTheMoreMenu() {
        ActivityDiscovery discovery = startTab(ActivityDiscovery.class);
        waitShown(discovery, "格林童话");
        clickRow(page(discovery, 0), "格林童话");
        ActivityAlbumDescri album = startNext(discovery, ActivityAlbumDescri.class);
        album.findViewById(R.id.vgNavbarRight).performClick();
        album.findViewById(R.id.tvMoreShare).performClick();
        layout(album);
        // The share sheet lists its title and four platforms as the last texts in the window.
        assertTrue(texts(decor(album)).endsWith("分享给好友|微信|微信朋友圈|新浪微博|QQ空间|"));
        find(decor(album), "新浪微博").performClick();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(decor(album)).contains("分享给好友"));
        // The share helper records the chosen platform and the album name as the shared text.
        assertEquals("SINA 格林童话", Services.getShareHelper().socialService.sharedPlatform + " "
                + Services.getShareHelper().socialService.sharedText);
    }

    /**
     * A ranking list that fails to load shows a load-fail view, and tapping it loads again once
     * the server is back.
     */
    @Test
    public void failedListShowsLoadFailAndRetriesOnTap() throws Exception {
        ActivityDiscovery discovery = startTab(ActivityDiscovery.class);
        discovery.findViewById(R.id.rela_navigation2).performClick();
        // The port is kept so the server can come back at the address the app uses.
        int port = server.port();
        server.stop();
        layout(discovery);
        discovery.findViewById(R.id.tvHotAlbum).performClick();
        ActivityAlbumRankList list = startNext(discovery, ActivityAlbumRankList.class);
        waitShown(list, "加载失败");
        server = StubServer.start(port);
        list.findViewById(R.id.viewLoadFail).performClick();
        waitShown(list, "鬼吹灯");
        assertFalse(texts(decor(list)).contains("加载失败"));
    }

    // ---- rules the jobs rest on

    @Test
    public void recommendedFirstPageIsReusedForFiveMinutes() throws Exception {
        // The first recommended page is cached and reused for five minutes; an older cache is
        // fetched again.
        startTab(ActivityDiscovery.class);
        waitFor("first page", () -> Services.getRecommendAlbums().getCount() == 6);
        // Adds 100 plays to album 1 on the server after the first page was cached.
        post("/stat/report", "{list:[{type:'play',otype:'album',id:1,n:100}]}");
        RecommendAlbums cached = new RecommendAlbums();   // as after a restart
        // A new instance starts from the cached page, so it still shows 5200 plays.
        assertEquals(5200, ((Album) cached.getItem(0)).playCount);
        cached.requestPage();

        File file = new File(Services.getStorageDirs().getDataDir() + "album_recommend_list.dat");
        JSONObject cache = JsonFileUtil.readJson(file, "GBK");
        // Moving the saved request time back 301000 ms, just over five minutes, makes the cache
        // stale for the next instance.
        JsonFileUtil.writeJson(cache.put("lqst", System.currentTimeMillis() - 301000), file, "GBK");
        RecommendAlbums expired = new RecommendAlbums();
        expired.requestPage();
        // The fresh request shows 5200 + 100 = 5300 plays.
        waitFor("refetched", () -> ((Album) expired.getItem(0)).playCount == 5300);
        // The first request made within five minutes used the cache and changed nothing.
        assertEquals(5200, ((Album) cached.getItem(0)).playCount);
    }

    @Test
    public void scrollingLoadsPagesUntilTotalAndKeepsRowsWhenLoadMoreFails() throws Exception {
        ActivityDiscovery discovery = startTab(ActivityDiscovery.class);
        ActivityAudioList.start(discovery, RankList.RankType.kHot);
        ActivityAudioList ranking = startNext(discovery, ActivityAudioList.class);
        ListView list = (ListView) ranking.findViewById(R.id.viewList);
        // The first page gives 10 tracks plus two further adapter entries.
        waitFor("first page", () -> list.getAdapter().getCount() == 10 + 2);
        int port = server.port();
        server.stop();
        // Scrolls until a load-more fails with a network-error toast; String.valueOf covers there
        // being no toast yet.
        waitFor("failed load-more", () -> { scrollToEnd(ranking, list); return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络异常"); });
        // The failed load-more keeps the rows already loaded and shows no load-fail view.
        assertEquals(10 + 2, list.getAdapter().getCount());
        assertFalse(texts(decor(ranking)).contains("加载失败"));

        server = StubServer.start(port);
        waitFor("all 40", () -> { scrollToEnd(ranking, list); return list.getAdapter().getCount() == 40 + 2; });
        // Adapter positions 1 to 40 hold tracks, and 40 distinct ids mean no page was loaded
        // twice.
        assertEquals(40, IntStream.rangeClosed(1, 40).mapToObj(i -> ((Track) list.getAdapter().getItem(i)).id).distinct().count());
        assertFalse(texts(decor(ranking)).contains("正在加载..."));
    }

    /**
     * Stored categories and tags are used until the server answers, only the changed list is
     * replaced, and a failed request keeps what is held.
     */
    @Test
    public void categoriesKeepTheirVersionsAndSurviveAFailedLoad() throws Exception {
        startTab(ActivityDiscovery.class);
        SharedPreferences prefs = AppController.getInstance().getPrefs();
        // Stores category version 1 with one old category and tag version 2 with one old tag.
        prefs.edit().putInt(CategoryManager.TYPE_VERSION_KEY, 1).putString(CategoryManager.TYPE_CATEGORY_KEY, "[{id:9,cate:'旧'}]")
                .putInt(CategoryManager.TAG_VERSION_KEY, 2).putString(CategoryManager.TAG_CATEGORY_KEY, "['旧标签']").commit();
        CategoryManager categories = new CategoryManager();
        // The all entry comes first, ahead of the stored categories.
        assertEquals("全部 旧", categories.getCategories().get(0).getCate() + " " + categories.getCategories().get(1).getCate());
        List<String> results = new ArrayList<>();
        categories.setListener((ok, err) -> results.add(ok + " " + err));
        categories.requestCategories();
        waitFor("new categories", () -> results.size() == 1);
        assertEquals("true null", results.get(0));
        // Five entries: all plus the four categories the server sent.
        assertEquals(5, categories.getCategories().size());
        assertEquals(asList("旧标签"), categories.getTags());   // same tag version: the server sent none
        // The category version from the server, 3, replaces the stored 1.
        assertEquals(3, prefs.getInt(CategoryManager.TYPE_VERSION_KEY, 0));

        server.stop();
        categories.requestCategories();
        waitFor("failure", () -> results.size() == 2);
        assertTrue(results.get(1).startsWith("false "));
        // After the failure the categories from the server remain in place.
        assertEquals("有声小说", categories.getCategories().get(1).getCate());
    }

    // ---- host helpers

    /** The launcher, ActivityMain after it, then one tab screen launched directly. */
    private <T extends Activity> T startTab(Class<T> tab) {
        // Focus is given to the launcher window before its start-up work is waited for.
        ActivityController<ActivityRoot> root = Robolectric.buildActivity(ActivityRoot.class).setup();
        root.windowFocusChanged(true);
        waitFor("guest", () -> Services.getAccount().getUid() > 0);
        // Moving the clock 1200 ms lets the launcher start ActivityMain, whose intent is read
        // next.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
        main = Robolectric.buildActivity(ActivityMain.class, shadowOf(root.get()).getNextStartedActivity()).setup();
        // The tab screen is built as its own activity, not inside ActivityMain.
        return Robolectric.buildActivity(tab).setup().get();
    }

    /** Back twice on ActivityMain, then the host destroys it. */
    private void exit() {
        main.get().onBackPressed();
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
        // Drives ActivityMain through the rest of its lifecycle once it is finishing.
        main.pause().stop().destroy();
    }

    private String post(String path, String json) {
        try {
            // Any failure becomes a RuntimeException, so the method can be called inside waitFor
            // lambdas.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
            c.setDoOutput(true);
            // JSONObject accepts the relaxed single-quoted form and rewrites it as standard JSON;
            // writing a body turns the request into a POST.
            c.getOutputStream().write(new JSONObject(json).toString().getBytes(StandardCharsets.UTF_8));
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lays the window out tall enough for every row, as a user scrolling through it sees them. Idles
     * first, so that a frame laid out at the screen's own height comes before this, not after it.
     */
    private static void layout(Activity a) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        View d = decor(a);
        // 480 by 8000 pixels is tall enough for every row of the lists used here to be laid out.
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 8000);
    }

    private static void scrollToEnd(Activity a, ListView list) {
        // Selecting the second-to-last entry scrolls the list to its end, where the next page is
        // requested.
        list.setSelection(list.getCount() - 2);
        layout(a);
    }

    private static void waitShown(Activity a, String text) {
        // The window is laid out again on each try, so rows bound since the last try are read.
        waitFor(text, () -> { layout(a); return texts(decor(a)).contains(text); });
    }

    private static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The view of a pager page (FragmentPagerAdapter's tag for it). */
    private static View page(Activity a, int index) {
        layout(a);
        // FragmentPagerAdapter tags each page with the pager id and index; an unmade page gives
        // null, so getView throws NullPointerException.
        return ((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index).getView();
    }

    /** The texts of the visible TextViews under v, in order, only those with the given id unless it is 0. */
    private static List<String> names(View v, int id) {
        List<String> out = new ArrayList<>();
        // A hidden view hides its whole subtree, and empty texts are skipped.
        if (v == null || v.getVisibility() != View.VISIBLE)
            return out;
        if (v instanceof TextView && ((TextView) v).length() > 0 && (id == 0 || v.getId() == id))
            out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            out.addAll(names(((ViewGroup) v).getChildAt(i), id));
        return out;
    }

    private static String texts(View v) {
        // The trailing bar makes startsWith checks match whole texts, such as a title followed by
        // a bar.
        return String.join("|", names(v, 0)) + "|";
    }

    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the string, ignoring case, and
        // the first match is used.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, found.isEmpty());
        return found.get(0);
    }

    /** The list row showing text. */
    private static View row(View root, String text) {
        View row = find(root, text);
        // Climbs from the text to the direct child of a ListView, so the text must sit inside a
        // ListView row.
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        return row;
    }

    private static void clickRow(View root, String text) {
        View row = row(root, text);
        ListView list = (ListView) row.getParent();
        // performItemClick returns true only when the list has an item click listener, so the
        // assertion requires one.
        assertTrue(list.performItemClick(row, list.getPositionForView(row), 0));
    }
}
