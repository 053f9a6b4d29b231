/*
 * Drives the download feature end to end under Robolectric: programme rows and the album page's
 * more menu start downloads, the downloading and downloaded screens control and show them, and
 * direct calls on the shared DownloadTaskQueue check its ordering, resume, retry and persistence
 * rules. Every test reads and changes the one queue and album list reached through Services, and
 * real transfers go to the StubServer held in the inherited server field, so most steps wait with
 * waitFor until the queue empties. Network state is faked either by net, which only rewrites the
 * shadow ConnectivityManager, or by networkChange, which also broadcasts the change to the app.
 * Helpers turn views and tasks into short strings, so each assertion compares one line of text.
 */
package cn.galbelor.ting.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.cydevex.net.NetworkStateReceiver;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.JobTest;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;
import cn.galbelor.ting.background.download.AudioDownloadTask;
import cn.galbelor.ting.background.download.DownloadAlbum;
import cn.galbelor.ting.background.download.DownloadManager;
import cn.galbelor.ting.background.download.DownloadQueue;
import cn.galbelor.ting.background.download.DownloadTask;
import cn.galbelor.ting.background.download.DownloadTaskQueue;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.Track;
import cn.galbelor.ting.service.PlayService;
import cn.galbelor.ting.ui.ActivityMain;
import cn.galbelor.ting.ui.discovery.albumdescri.ActivityAlbumDescri;
import cn.galbelor.ting.ui.download.ActivityDownload;
import cn.galbelor.ting.ui.download.ActivityDownloadedAlbumAudios;
import cn.galbelor.ting.ui.download.DownloadedAlbumItemView;
import cn.galbelor.ting.ui.download.DownloadedAudioItemView;
import cn.galbelor.ting.ui.download.DownloadingAudioItemView;
import cn.galbelor.ting.ui.play.ActivityPlay;
import cn.galbelor.ting.ui.view.AudioListItemView;
import cn.galbelor.ting.ui.view.AudioListView;
import stub.server.StubServer;

/** Downloads: from a programme row or a whole album, the two download lists, and the queue's rules. */
public class DownloadJobsTest extends JobTest {

    /**
     * Starts one download from a programme row, then checks that with no network the row only
     * shows a toast and queues nothing, and that on WIFI it queues without asking.
     */
    @Test
    public void downloadOneProgrammeFromItsRow() {
        ActivityAlbumDescri page = albumPage(1);
        // More than one row is needed because the second row is clicked later in this test.
        waitFor("programme rows", () -> views(page, AudioListItemView.class).size() > 1);
        AudioListItemView row = views(page, AudioListItemView.class).get(0);
        row.findViewById(R.id.viewDownload).performClick();
        // Off WIFI the row first shows the mobile-data warning; confirm returns that message, and
        // the state check below relies on the download having started after it.
        assertEquals("当前未连接WIFI网络，下载将消耗您的网络流量！", confirm(page));
        assertEquals("下载中", text(row, R.id.textDownloadState));
        waitFor("download", () -> Services.getDownloadTaskQueue().getCount() == 0);
        views(page, AudioListView.class).get(0).onPlayStateChanged();   // rows are bound again on a play-state change or a scroll
        // Runs the main looper's pending work so anything queued by the rebind has run before the
        // row's state text is read.
        idle();
        assertEquals("已下载", text(row, R.id.textDownloadState));
        // The row's tag holds its Track, and a non-empty file at its local path shows that bytes
        // were actually written.
        assertTrue(new File(((Track) row.getTag()).getLocalPath()).length() > 0);

        // With -1 both mobile and WIFI are marked disconnected and there is no active network.
        net(-1);
        views(page, AudioListItemView.class).get(1).findViewById(R.id.viewDownload).performClick();
        assertEquals("网络未连接，请检查后重试！", ShadowToast.getTextOfLatestToast());
        // No network means a toast only: no warning dialog and no task added to the queue.
        assertNull(SDAlertDlg.findDialog(page));
        assertEquals(0, Services.getDownloadTaskQueue().getCount());
        net(ConnectivityManager.TYPE_WIFI);
        // On WIFI the same click skips the mobile-data warning and the row goes straight to the
        // downloading state.
        views(page, AudioListItemView.class).get(1).findViewById(R.id.viewDownload).performClick();
        assertNull(SDAlertDlg.findDialog(page));
        assertEquals("下载中", text(views(page, AudioListItemView.class).get(1), R.id.textDownloadState));
    }

    /**
     * A whole-album download is refused off WIFI and sends the user to the wireless settings, then
     * succeeds on WIFI once the count dialog is accepted.
     */
    @Test
    public void downloadWholeAlbumFromMoreMenu() {
        ActivityAlbumDescri page = albumPage(2);
        // The right side of the nav bar opens the more menu, whose download entry is clicked next.
        page.findViewById(R.id.vgNavbarRight).performClick();
        page.findViewById(R.id.tvMoreDownload).performClick();
        assertEquals("亲，我们仅支持WIFI环境下载专辑，请先切换网络哦", confirm(page));
        // Accepting the refusal dialog starts the system's wireless settings screen, and nothing
        // is queued.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
        assertEquals(0, Services.getDownloadTaskQueue().getCount());

        net(ConnectivityManager.TYPE_WIFI);
        page.findViewById(R.id.vgNavbarRight).performClick();
        page.findViewById(R.id.tvMoreDownload).performClick();
        // Only the start of the message is compared, since the programme count follows inside the
        // parentheses.
        assertTrue(confirm(page).startsWith("确定下载该专辑全部节目("));
        // The wait ends when the album list holds one album with all five of album 2's programmes
        // recorded.
        waitFor("album downloaded", () -> Services.getDownloadAlbumList().getCount() == 1
                && Services.getDownloadAlbumList().getItem(0).getCount() == 5);
        assertEquals("加入下载队列成功", ShadowToast.getTextOfLatestToast());
        DownloadAlbum done = (DownloadAlbum) Services.getDownloadAlbumList().getItem(0);
        // Index 4 is the last of the five programmes, so its file existing means the whole album
        // reached disk.
        assertTrue(new File(done.getItem(4).getLocalPath()).exists());
    }

    /**
     * Controls tasks one by one and all together on the downloading tab, deletes one, then clears
     * the rest.
     */
    @Test
    public void downloadingListControlsEachAndAllTasks() {
        Robolectric.buildActivity(ActivityMain.class).setup();
        DownloadTaskQueue queue = Services.getDownloadTaskQueue();
        Album a = album(3);
        for (int i = 1; i <= 3; i++)
            queue.addTask(a, track(a, 3000 + i));
        // Pausing before the screen opens keeps the three tasks (3001 to 3003) from running, so
        // every row starts in the paused state.
        queue.pauseAll();
        ActivityDownload screen = Robolectric.buildActivity(ActivityDownload.class).setup().get();
        // The first navigation tab holds the list of tasks still downloading.
        screen.findViewById(R.id.navigation1).performClick();
        idle();
        ListView list = (ListView) screen.findViewById(R.id.listDownloadingAudios);
        List<DownloadingAudioItemView> rows = views(screen, DownloadingAudioItemView.class);
        assertEquals("track 3001 暂停下载,track 3002 暂停下载,track 3003 暂停下载", texts(rows, R.id.textDownloadStatus));
        // With every task paused the start-all button is the one shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bnStartAll).getVisibility());

        // the library's progress callback (the stand-in's files end before its messages are handled)
        ((AudioDownloadTask) rows.get(0).getTag()).onProgress(4 << 20, 1 << 20);
        // The progress call gets 4 << 20 (4,194,304 bytes) and 1 << 20 (1,048,576 bytes), and the
        // row shows the second value first, as 1.0M/4.0M.
        assertEquals("1.0M/4.0M", text(rows.get(0), R.id.textDownloadProgress));

        // Position 1 addresses the first task row; a click on a paused row starts it, and the
        // bottom button swaps to pause-all.
        list.performItemClick(rows.get(0), 1, 0);
        assertEquals("正在下载", text(rows.get(0), R.id.textDownloadStatus));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bnPauseAll).getVisibility());
        list.performItemClick(rows.get(0), 1, 0);
        assertEquals("暂停下载", text(rows.get(0), R.id.textDownloadStatus));

        screen.findViewById(R.id.bnStartAll).performClick();
        // Starting all runs one task at a time: the first runs and the other two wait.
        assertEquals("track 3001 正在下载,track 3002 等待下载,track 3003 等待下载", texts(rows, R.id.textDownloadStatus));
        screen.findViewById(R.id.bnPauseAll).performClick();
        assertEquals("track 3001 暂停下载,track 3002 暂停下载,track 3003 暂停下载", texts(rows, R.id.textDownloadStatus));

        rows.get(1).findViewById(R.id.viewDelete).performClick();
        // The views are collected again after idling, because the deleted task's row is gone from
        // the redrawn list.
        idle();
        assertEquals("track 3001 暂停下载,track 3003 暂停下载", texts(views(screen, DownloadingAudioItemView.class), R.id.textDownloadStatus));

        screen.findViewById(R.id.bnRemoveAll).performClick();
        // Clearing asks for confirmation first; once it is accepted the queue is empty.
        assertEquals("确定清空全部下载任务？", confirm(screen));
        assertEquals(0, queue.getCount());
        // The empty-content view sits beside the list, so it is looked up through the list's
        // parent.
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.linearNoContent).getVisibility());
    }

    /**
     * Downloads three programmes, then checks the downloaded album and programme screens: sizes,
     * sorting with a missing file, deleting one, playing one offline and clearing the album.
     */
    @Test
    public void downloadedListShowsSortsDeletesAndPlaysOffline() {
        PlayService svc = Robolectric.setupService(PlayService.class);
        // Binding to PlayService from the app returns this service's binder, so playback runs in
        // the instance set up above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), svc.onBind(null));
        List<DataSource> played = new ArrayList<>();
        // Every data source the media player opens is recorded, and each is reported as 60000 ms
        // long.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> { played.add(ds); return new ShadowMediaPlayer.MediaInfo(60000, 0); });
        Robolectric.buildActivity(ActivityMain.class).setup();
        Album a = album(4);
        for (int i = 1; i <= 3; i++)
            Services.getDownloadTaskQueue().addTask(a, track(a, 4000 + i));
        waitFor("downloads", () -> Services.getDownloadTaskQueue().getCount() == 0);

        ActivityDownload screen = Robolectric.buildActivity(ActivityDownload.class).setup().get();
        idle();
        DownloadedAlbumItemView albumRow = views(screen, DownloadedAlbumItemView.class).get(0);
        // The album row joins its name and downloaded count, giving album 4 with three programmes.
        assertEquals("album 4 已下载3个节目", text(albumRow, R.id.textAlbumName) + " " + text(albumRow, R.id.textDownloadedAudioCount));
        ((ListView) screen.findViewById(R.id.listDownloadedAlbums)).performItemClick(albumRow, 0, 0);
        ActivityDownloadedAlbumAudios audios = startNext(screen, ActivityDownloadedAlbumAudios.class);
        idle();
        List<DownloadedAudioItemView> rows = views(audios, DownloadedAudioItemView.class);
        // Each downloaded file is shown at about 0.01M.
        assertEquals("track 4001 0.01M,track 4002 0.01M,track 4003 0.01M", texts(rows, R.id.textAudioSize));

        // Track 4003's file is removed from disk behind the app's back before the list is sorted.
        new File(((Track) rows.get(2).getTag()).getLocalPath()).delete();
        audios.findViewById(R.id.bnSort).performClick();
        idle();
        assertEquals("反序", text(audios.getWindow().getDecorView(), R.id.bnSort));
        // The same row views are rebound in reversed order, and the row whose file is gone shows a
        // deleted-file note instead of a size.
        assertEquals("track 4003 文件已被删除,track 4002 0.01M,track 4001 0.01M", texts(rows, R.id.textAudioSize));

        // After the reversal the second row is track 4002, whose removal asks for confirmation.
        rows.get(1).findViewById(R.id.imgRemove).performClick();
        assertEquals("确定删除节目: track 4002？", confirm(audios));
        idle();
        assertEquals("track 4003 文件已被删除,track 4001 0.01M", texts(views(audios, DownloadedAudioItemView.class), R.id.textAudioSize));
        // The album row on the first screen is updated too, from three programmes to two.
        assertEquals("已下载2个节目", text(albumRow, R.id.textDownloadedAudioCount));

        // After the removal the reused second row holds track 4001, whose file still exists;
        // position 2 in the click below addresses that row.
        Track kept = (Track) rows.get(1).getTag();
        ((ListView) audios.findViewById(R.id.listDownloadedAudios)).performItemClick(rows.get(1), 2, 0);
        waitFor("offline playback", () -> Services.getPlaybackController().isPlaying());
        // Playback opened exactly one source, the kept programme's local file.
        assertEquals(Arrays.asList(DataSource.toDataSource(kept.getLocalPath())), played);
        assertEquals(ActivityPlay.class.getName(), shadowOf(audios).getNextStartedActivity().getComponent().getClassName());

        audios.findViewById(R.id.vgNavbarRight).performClick();
        // Clearing the album asks with its remaining count (2), then removes the album entry and
        // deletes the files.
        assertEquals("确定要清空该专辑的2个节目？", confirm(audios));
        assertEquals(0, Services.getDownloadAlbumList().getCount());
        assertFalse(new File(kept.getLocalPath()).exists());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearNoContent).getVisibility());
    }

    /**
     * Downloads that fail while the server is down are retried when a network change arrives,
     * while a paused task stays paused.
     */
    @Test
    public void failedDownloadsGoOnWhenTheNetworkComesBack() throws Exception {
        DownloadTaskQueue queue = Services.getDownloadTaskQueue();
        // The app is told there is no network before the tasks are added.
        networkChange(-1);
        int port = server.port();
        // The port is kept so the server can later be started again at the address the app already
        // uses.
        server.stop();
        Album a = album(5);
        queue.addTask(a, track(a, 5001));
        queue.addTask(a, track(a, 5002));
        queue.addTask(a, track(a, 5003));
        // Pausing the third task (index 2) keeps it out of the failures, so the wait ends at fail,
        // fail, paused.
        queue.pauseTask(task(queue, 2));
        waitFor("failures", () -> states(queue).equals("FFP"));

        server = StubServer.start(port);
        // A broadcast change to mobile data restarts the failed tasks; the two finish, leaving
        // only the paused one, and both are recorded for the album.
        networkChange(ConnectivityManager.TYPE_MOBILE);
        waitFor("downloads", () -> queue.getCount() == 1);
        assertEquals("P", states(queue));
        assertEquals(2, Services.getDownloadAlbumList().loadTracks(a).size());
    }

    // ---- the queue's rules

    @Test
    public void queueRunsOneDownloadAtATime() throws Exception {
        // Checks that only one task runs, that re-adding a queued programme is refused, that pause
        // and start move tasks through the order, and that a file already on disk is recorded at
        // once.
        DownloadTaskQueue queue = Services.getDownloadTaskQueue();
        // The network work waits until the rules are checked: a pause that aborts a request mid-connect can
        // break the connection the next download takes (a race inside the HTTP client, not a queue rule).
        List<Runnable> held = new ArrayList<>();
        // Every task handed to the AsyncTask executor is kept in held instead of run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Album a = album(1);
        for (int i = 1; i <= 3; i++)
            queue.addTask(a, track(a, 1000 + i));
        assertEquals("加入下载队列成功", ShadowToast.getTextOfLatestToast());
        // The first added task runs and the other two wait.
        assertEquals("RWW", states(queue));
        queue.addTask(a, track(a, 1002));
        // Adding track 1002 again gives an already-downloading toast and adds no task.
        assertEquals("正在下载中", ShadowToast.getTextOfLatestToast());
        queue.pauseTask(task(queue, 0));
        // Pausing the running task starts the next waiting one: PRW.
        assertEquals("PRW", states(queue));
        queue.startTask(task(queue, 0));
        // Starting the paused task puts it back as waiting, not running, since another task runs.
        assertEquals("WRW", states(queue));
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The executor is restored first, so the held work and any work it schedules run on the
        // thread pool.
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        waitFor("downloads", () -> queue.getCount() == 0);
        // Tracks are recorded in the order they finished: 1002 ran first, then 1001 after being
        // restarted, then 1003.
        assertEquals("1002 1001 1003", ids(Services.getDownloadAlbumList().loadTracks(a)));

        Track onDisk = track(a, 1004);   // a file already there is recorded without a download
        Files.write(new File(onDisk.getLocalPath()).toPath(), new byte[] {1, 2, 3});
        // The three-byte file already at the local path lets the add finish with a success toast
        // and no queued task.
        queue.addTask(a, onDisk);
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        // Adding the same finished programme again gives an already-downloaded toast and leaves
        // the queue empty.
        queue.addTask(a, onDisk);
        assertEquals("已下载成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, queue.getCount());
        assertEquals("1002 1001 1003 1004", ids(Services.getDownloadAlbumList().loadTracks(a)));
    }

    @Test
    public void pausedDownloadResumesFromItsPartialFile() throws Exception {
        Album a = album(1);
        Track t = track(a, 1005);
        byte[] whole;
        // Fetches the whole file straight from the server for comparison; it must be at least 100
        // bytes for the copy below.
        try (InputStream in = new URL(ApiUrls.downloadAacUrl(t.id)).openStream()) {
            whole = in.readAllBytes();
        }
        File tmp = new File(t.getLocalPath() + ".tmp");
        tmp.getParentFile().mkdirs();
        // Writes 100 bytes of x as the partial file, bytes the server would not send.
        byte[] part = new byte[100];
        Arrays.fill(part, (byte) 'x');
        Files.write(tmp.toPath(), part);

        Services.getDownloadTaskQueue().addTask(a, t);
        waitFor("download", () -> Services.getDownloadTaskQueue().getCount() == 0);
        byte[] got = Files.readAllBytes(new File(t.getLocalPath()).toPath());
        // Overwriting the first 100 bytes of the whole file with x gives the expected result: the
        // partial bytes are kept and only the rest is appended.
        System.arraycopy(part, 0, whole, 0, part.length);
        assertArrayEquals(whole, got);
        // Once the download is complete the partial file is gone.
        assertFalse(tmp.exists());
    }

    @Test
    public void restartKeepsQueuedAndDownloadedProgrammes() {
        DownloadTaskQueue queue = Services.getDownloadTaskQueue();
        Album a = album(2);
        queue.addTask(a, track(a, 2001));
        waitFor("download", () -> queue.getCount() == 0);
        // Queues 2002 to 2004, pauses them, then removes the one at index 1 (track 2003).
        for (int i = 2; i <= 4; i++)
            queue.addTask(a, track(a, 2000 + i));
        queue.pauseAll();
        queue.removeTask(task(queue, 1));

        DownloadQueue restarted = new DownloadQueue();
        // The two remaining tasks come back as waiting, although both were paused before.
        assertEquals("WW", states(restarted));
        assertEquals("track 2002 track 2004", task(restarted, 0).getTitle() + " " + task(restarted, 1).getTitle());
        DownloadManager downloaded = new DownloadManager();
        assertEquals(1, downloaded.getCount());
        assertEquals("2001", ids(downloaded.loadTracks(a)));
        // The saved download list keeps the album's name as well as its one track, 2001.
        assertEquals("album 2", downloaded.getItem(0).getAlbum().name);
    }

    // ---- helpers

    private ActivityAlbumDescri albumPage(long id) {
        // ActivityAlbumDescri.start only leaves an intent on the app; building the activity from
        // that intent gives it the album.
        ActivityAlbumDescri.start(app, album(id));
        return Robolectric.buildActivity(ActivityAlbumDescri.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static Album album(long id) {
        Album a = new Album(id);
        a.name = "album " + id;
        return a;
    }

    /**
     * The track is tied to the album through the album id, with its id as a string and a name
     * built from that id.
     */
    private static Track track(Album a, int id) {
        Track t = new Track(a.id);
        t.id = "" + id;
        t.name = "track " + id;
        return t;
    }

    private static DownloadTask task(DownloadTaskQueue queue, int i) {
        return (DownloadTask) queue.getItem(i);
    }

    /** The tasks' states as letters: W(aiting), R(unning), P(aused), F(ail). */
    private static String states(DownloadTaskQueue queue) {
        // Takes the character at index 9 of each state's enum name, one letter per task in queue
        // order; a name shorter than ten characters would throw StringIndexOutOfBoundsException.
        return IntStream.range(0, queue.getCount()).mapToObj(i -> task(queue, i).getState().name().substring(9, 10))
                .collect(Collectors.joining());
    }

    private static String ids(List<Track> tracks) {
        // Joins the track ids with spaces, for example 1002 1001 1003.
        return tracks.stream().map(t -> t.id).collect(Collectors.joining(" "));
    }

    /** Makes the given network type the connected one (-1: none). */
    private void net(int type) {
        ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
        NetworkInfo active = null;
        // Both types get an entry; only the chosen one is connected, and for -1 or any other type
        // the active network stays null.
        for (int t : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(t == type ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, t == type);
            cm.setNetworkInfo(t, info);
            active = t == type ? info : active;
        }
        cm.setActiveNetworkInfo(active);
    }

    /**
     * Changes the network and tells the app as the system would: Android tells the receivers registered at run time
     * before the manifest's (Robolectric the other way round), so the library's network flag is set first.
     */
    private void networkChange(int type) {
        net(type);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The library's receiver is called directly before the broadcast to keep that order.
        new NetworkStateReceiver().onReceive(app, change);
        app.sendBroadcast(change);
        // Runs the broadcast's delivery and anything it posts before the test goes on.
        idle();
    }

    private static void idle() {
        // Runs every task already due on the main looper, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each row as its programme name and the text of the given view. */
    private static String texts(List<? extends View> rows, int id) {
        // Pairs each row's programme name with the given view's text, for example track 3001
        // followed by its status, joined by commas.
        return rows.stream().map(r -> text(r, R.id.textAudioName) + " " + text(r, id)).collect(Collectors.joining(","));
    }

    /**
     * Walks the window's whole view tree depth first, so views come out in layout order with a
     * parent before its children.
     */
    private static <T> List<T> views(Activity a, Class<T> c) {
        List<T> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), c, out);
        return out;
    }

    private static <T> void collect(View v, Class<T> c, List<T> out) {
        // A view is added before its children are searched, so a match nested inside another match
        // also appears.
        if (c.isInstance(v))
            out.add(c.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), c, out);
    }
}
