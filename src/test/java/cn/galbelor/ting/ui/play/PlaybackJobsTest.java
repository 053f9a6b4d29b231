/*
 * Drives playback from the screens a user starts it on, with PlayService bound and the controller
 * taken from Services. Setup installs a MediaPlayer info provider, which runs on each data source
 * set. It records the source in sources and reports mediaMillis as the length, then at 500 ms
 * either reports 50 percent buffered or raises an I/O error, depending on streamFails. Playback
 * advances only as the main looper's clock moves, so the waits move it on through idle and
 * waitIdling. views walks the decor view tree so tests can find rows, dialogs and views by text.
 * mediaMillis and streamFails are read when a programme loads, so a test changes them before the
 * load it should affect.
 */
package cn.galbelor.ting.ui.play;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import java.io.File;
import java.io.InputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.JobTest;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;
import cn.galbelor.ting.background.history.AlbumPlayHistory;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.player.*;
import cn.galbelor.ting.service.PlayService;
import cn.galbelor.ting.ui.ActivityMain;
import cn.galbelor.ting.ui.discovery.albumdescri.ActivityAlbumDescri;
import cn.galbelor.ting.ui.launcher.ActivityLauncher;
import cn.galbelor.ting.ui.myinfo.*;
import cn.galbelor.ting.ui.myinfo.play_history.ActivityPlayHistory;
import cn.galbelor.ting.ui.view.*;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Playback jobs from the screens a user starts them on, against the stand-in server, with
 * ActivityMain up and PlayService bound through the host. A programme plays on Robolectric's
 * MediaPlayer for mediaMillis and is half buffered after half a second, or its stream fails then.
 */
public class PlaybackJobsTest extends JobTest {
    /**
     * Every data source handed to a MediaPlayer, in the order given, so a test can check which URL
     * was loaded and how many times.
     */
    private final List<DataSource> sources = new ArrayList<>();
    /**
     * 1800000 ms is 30 minutes.
     */
    private int mediaMillis = 1800000;
    private boolean streamFails;
    private PlayService service;
    private PlaybackController player;
    private ActivityController<ActivityMain> mainScreen;
    private ActivityMain main;

    @Before
    public void bindPlayServiceAndOpenMain() {
        // Runs once for each data source set on a MediaPlayer; the values it reads are those
        // current at that moment.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            // A length of mediaMillis with no preparation delay.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(mediaMillis, 0);
            // MEDIA_ERROR_UNKNOWN is 1 and MEDIA_ERROR_IO is -1004, the pair the error toast in
            // programmeThatFailsToLoadShowsItsError expects; otherwise the buffering listener is
            // read from MediaPlayer's private field and given 50 percent.
            if (streamFails)
                info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            else
                info.scheduleEventAtOffset(500, (mp, shadow) -> ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(
                        mp, "mOnBufferingUpdateListener").onBufferingUpdate(mp, 50));
            return info;
        });
        // The app's bindService then gets this service's binder, so the app and the test share one
        // PlayService.
        service = Robolectric.setupService(PlayService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class), service.onBind(null));
        player = Services.getPlaybackController();
        // The controller is kept so the exit test can pause, stop and destroy the main screen.
        mainScreen = Robolectric.buildActivity(ActivityMain.class).setup();
        main = mainScreen.get();
    }

    private static void idle(int ms) {
        // Runs every main-looper task due within ms and moves the looper's clock on by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The shown views of a type, dialogs and sheets included. */
    private static <T extends View> List<T> views(Activity a, Class<T> type) {
        return views(a.getWindow().getDecorView(), type);
    }

    /**
     * Depth first with each parent before its children, so get(0) is the first match in tree
     * order; isShown also needs every ancestor visible, so views inside hidden groups are left
     * out.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && root.isShown())
            found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    private static void clickText(Activity a, String text) {
        // contentEquals compares against any CharSequence, styled text included; the first shown
        // match is clicked, and none at all fails the test.
        views(a, TextView.class).stream().filter(v -> text.contentEquals(v.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no shown view with text " + text)).performClick();
    }

    private static void send(PendingIntent pi) throws PendingIntent.CanceledException {
        pi.send();
        // Gives the work the intent posted 10 ms of looper time to run.
        idle(10);
    }

    /** Plays an album as its cover does. */
    private void playAlbum(long id) {
        player.onPlayInfoChanged(new Album(id), null, false);
        waitPlayed();
    }

    /** Waits until the programme's position moves on. */
    private void waitPlayed() {
        int from = player.getPosition();
        // Needs both playing and a position strictly past the start, so a paused player or one
        // stuck at its first position keeps the wait going.
        waitIdling("playback to advance", () -> player.isPlaying() && player.getPosition() > from);
    }

    /** Waits for cond, moving the main looper's clock on by half a second between looks. */
    private static void waitIdling(String what, BooleanSupplier cond) {
        waitFor(what, () -> {
            // Each look first moves the clock on by 500 ms; without it the position would never
            // change and the wait could not succeed.
            idle(500);
            return cond.getAsBoolean();
        });
    }

    private ActivityPlay openPlayer() {
        ActivityPlay.start(main);
        return startNext(main, ActivityPlay.class);
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void playFromAnAlbumsProgrammeRow() {
        ActivityAlbumDescri.start(main, new Album(1));
        ActivityAlbumDescri page = startNext(main, ActivityAlbumDescri.class);
        waitFor("programme rows", () -> !views(page, AudioListItemView.class).isEmpty());
        AudioListItemView row = views(page, AudioListItemView.class).get(0);
        ListView list = (ListView) row.getParent();
        // Passing the row's own list position makes the item listener see the programme that row
        // shows.
        list.performItemClick(row, list.getPositionForView(row), 0);
        ActivityPlay play = startNext(page, ActivityPlay.class);
        waitPlayed();
        waitFor("the author", () -> text(play, R.id.tvAuthor).equals("张明"));
        // Exactly one load, of programme 1001's mp3 URL.
        assertEquals(Arrays.asList(DataSource.toDataSource(ApiUrls.playMp3Url("1001"))), sources);
        assertEquals("第1回 宴桃园豪杰三结义", text(play, R.id.tvAudioName));
        assertEquals("10:12", text(play, R.id.tvTotalTime));
        // The shown time is mm:ss, so substring(3) keeps the seconds: "00:07" gives 7, which is
        // compared with the player's position and holds only within the first minute.
        assertEquals(player.getPosition(), Integer.parseInt(text(play, R.id.tvCurrentTime).substring(3)));
        SeekBar bar = (SeekBar) play.findViewById(R.id.seekbar);
        // Half buffered, and 10:12 is 612 s, so the secondary progress maps back to 306 s.
        assertEquals(306, play.toPosition(bar.getSecondaryProgress()));

        // Each click on the play box toggles between paused and playing.
        play.findViewById(R.id.cbPlay).performClick();
        assertFalse(player.isPlaying());
        play.findViewById(R.id.cbPlay).performClick();
        waitPlayed();

        // setProgress does not end a touch, so the listener's onStopTrackingTouch is called by
        // hand to make the seek; half of 612 s is 306 s (05:06), and 2 s of play keeps it on 05:0.
        bar.setProgress(bar.getMax() / 2);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(2000);
        assertEquals("05:0", text(play, R.id.tvCurrentTime).substring(0, 4));

        play.findViewById(R.id.ivNext).performClick();
        waitPlayed();
        assertEquals("第2回 张翼德怒鞭督邮", text(play, R.id.tvAudioName));
        play.findViewById(R.id.ivPrevious).performClick();
        waitPlayed();
        assertEquals("1001", player.getCurrentAudio().id);
    }

    @Test
    public void historyKeepsEachAlbumsPlaceListsOpensResumesAndClears() {
        // Seeking album 1 to 100 s and then switching albums must store 100 as album 1's place,
        // shown later as 01分40秒.
        playAlbum(1);
        player.seekTo(100);
        playAlbum(2);
        player.pause();
        assertEquals(100, new AlbumPlayHistory().getRecord(1).position);

        ActivityMyTab my = Robolectric.buildActivity(ActivityMyTab.class).setup().get();
        my.findViewById(R.id.flPlayHistory).performClick();
        ActivityPlayHistory history = startNext(my, ActivityPlayHistory.class);
        idle(10);
        List<String> shown = new ArrayList<>();
        for (TextView v : views(history, TextView.class))
            shown.add(v.getText().toString());
        // The album played last (2) is listed above album 1.
        assertTrue(shown.toString(), shown.indexOf("射雕英雄传") < shown.indexOf("三国演义"));
        assertTrue(shown.toString(), shown.contains("上次播放: 第1回 宴桃园豪杰三结义 到 01分40秒"));

        ListView list = (ListView) history.findViewById(R.id.listPlayHistoryAlbums);
        // Row 1 is album 1, the second entry.
        list.performItemClick(list.getChildAt(1), 1, 0);
        ActivityAlbumDescri page = startNext(history, ActivityAlbumDescri.class);
        page.findViewById(R.id.viewAlbumCover).performClick();
        waitPlayed();
        assertEquals(1, player.getCurrentAlbum().id);
        // Playing resumes from the stored 100 s, so after the short wait the position lies just
        // above it.
        assertTrue("at " + player.getPosition(), player.getPosition() > 100 && player.getPosition() < 110);

        player.pause();
        // The main screen's play button opens the player and resumes the current album.
        main.findViewById(R.id.ivPlayClick).performClick();
        startNext(main, ActivityPlay.class);
        waitPlayed();
        assertEquals(1, player.getCurrentAlbum().id);

        // Clearing asks for confirmation first; the list's adapter is empty once it is given.
        history.findViewById(R.id.vgNavbarRight).performClick();
        clickText(history, "确定");
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void notificationShowsTheProgrammeAndItsButtonsAndTapsWork() throws Exception {
        playAlbum(1);
        Notification n = shadowOf(service).getLastForegroundNotification();
        // Inflates the notification's RemoteViews so its text can be read as views.
        View shown = n.contentView.apply(app, null);
        assertEquals("第1回 宴桃园豪杰三结义", ((TextView) shown.findViewById(R.id.textAudioName)).getText());
        // The number of RemoteViews actions, to compare with the refreshed notification below.
        int actions = ReflectionHelpers.<List<?>>getField(n.contentView, "mActions").size();

        // As the assertions show, action 3 pauses and action 2 moves on to programme 1002.
        send(PlaybackNotification.buildActionIntent(3));
        assertFalse(player.isPlaying());
        send(PlaybackNotification.buildActionIntent(2));
        waitPlayed();
        assertEquals("1002", player.getCurrentAudio().id);
        Notification later = shadowOf(service).getLastForegroundNotification();   // refilled, not added to
        // An equal count shows the views were rebuilt; actions piling up would make the list grow
        // with every update.
        assertEquals(actions, ReflectionHelpers.<List<?>>getField(later.contentView, "mActions").size());

        // The notification's tap opens the player; the album intent opens that album's page when
        // given to ActivityAlbumDescri.
        send(n.contentIntent);
        assertEquals(ActivityPlay.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        send(ActivityLauncher.buildAlbumPendingIntent(new Album(6)));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(6, Robolectric.buildActivity(ActivityAlbumDescri.class, next).setup().get().getAlbumData().id);
    }

    @Test
    public void phoneCallPausesPlaybackUntilItEnds() {
        playAlbum(1);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting the call state tells the listeners at once, so the checks need no wait.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.isPlaying());

        // Playback the user paused stays paused after a call.
        player.pause();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(player.isPlaying());
    }

    @Test
    public void sleepTimerFromSettingsCountsDownAndPausesAtTheEnd() {
        playAlbum(1);
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        setting.findViewById(R.id.relaTimer).performClick();
        ActivityTiming timing = startNext(setting, ActivityTiming.class);
        // textView1 picks five minutes, so a second later the setting shows 04:5x.
        timing.findViewById(R.id.textView1).performClick();
        assertTrue(timing.isFinishing());
        idle(1000);
        assertTrue(text(setting, R.id.tvTime), text(setting, R.id.tvTime).matches("04:5\\d"));

        // The countdown reads the wall clock, which the host does not move on: the end comes by the alarm.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm end = alarms.peekNextScheduledAlarm();
        long left = end.triggerAtTime - System.currentTimeMillis();
        // Five minutes is 300000 ms; the lower bound of 290000 leaves room for time spent since
        // the alarm was set.
        assertTrue("alarm in " + left, left > 290000 && left <= 300000);
        assertTrue(player.isPlaying());
        alarms.fireAlarm(end);
        idle(10);
        assertFalse(player.isPlaying());
        // Once the timer fires, playback pauses and the setting shows the option for no timer.
        assertEquals("从不", text(setting, R.id.tvTime));
    }

    /** The device's media store for the ringtone job (Robolectric's own refuses rows given by file path). */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Rows in insert order; a row's id is its 1-based index.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The first insert gets id 1, which the ringtone test expects in the default ringtone
            // URI.
            return ContentUris.withAppendedId(uri, rows.size());
        }
        @Override public int delete(Uri uri, String where, String[] args) {
            // The file path is taken from the first selection argument and compared with each
            // row's DATA value; any removal answers 1, otherwise 0.
            return rows.removeIf(v -> args[0].equals(v.getAsString(MediaStore.MediaColumns.DATA))) ? 1 : 0;
        }
        @Override public String getType(Uri uri) { return "audio/mpeg"; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void ringtoneDownloadsOnFromAPartialFileAndIsSet() throws Exception {
        // Registered under MediaStore's authority so the app's media-store calls reach this
        // provider.
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        playAlbum(1);
        ActivityPlay play = openPlayer();
        byte[] whole;
        // The whole ringtone straight from the server, for comparison after the download.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/file/ringtones/1001").openStream()) {
            whole = in.readAllBytes();
        }
        File file = new File(Services.getStorageDirs().getRingtoneDir() + "1001.ringtone");
        // Half the file is left from an earlier try, its first byte marked: it is continued, not fetched again.
        whole[0] ^= 1;
        // If the download started over, the first byte would come back unflipped and the
        // comparison below would fail.
        Files.write(new File(file.getPath() + ".tmp").toPath(), Arrays.copyOf(whole, whole.length / 2));

        play.findViewById(R.id.tvSetRingtone).performClick();
        // A single download view shows while it runs, and it is gone after success.
        assertEquals(1, views(play, RingtoneDownloadView.class).size());
        waitFor("the ringtone", () -> "铃声设置成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(views(play, RingtoneDownloadView.class).isEmpty());
        assertTrue(Arrays.equals(whole, Files.readAllBytes(file.toPath())));
        assertEquals(file.getPath(), media.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
        // The default ringtone points at row 1, the one inserted above.
        assertEquals(1, ContentUris.parseId(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)));
    }

    @Test
    public void shareAProgrammeThroughTheShareSdk() {
        playAlbum(1);
        ActivityPlay play = openPlayer();
        play.findViewById(R.id.tvShare).performClick();
        clickText(play, "微信朋友圈");
        UMSocialService social = Services.getShareHelper().socialService;
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, social.sharedPlatform);
        assertEquals("第1回 宴桃园豪杰三结义", social.sharedText);
        assertEquals(ApiUrls.playMp3Url("1001"), social.sharedTargetUrl);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitStopsAnIdlePlayerAndSendsPlaysAndActions() {
        // Playing starts only once the guest account has a uid.
        waitFor("the guest account", () -> Services.getAccount().getUid() > 0);
        ActivityAlbumDescri.start(main, new Album(1));
        ActivityAlbumDescri page = startNext(main, ActivityAlbumDescri.class);
        page.findViewById(R.id.viewAlbumCover).performClick();
        waitPlayed();
        player.pause();
        // Count taken before exit, so only the reports sent on exit are measured.
        int plays = albumPlays(1);

        // Taking the main screen through pause, stop and destroy is the exit being checked.
        mainScreen.pause().stop().destroy();
        // One play counted for the programme and one "play" action for the album page.
        waitFor("the reports", () -> albumPlays(1) == plays + 2);
        // Android keeps one binding per connection however often it is bound; Robolectric lists each bind.
        List<ServiceConnection> unbound = shadowOf(app).getUnboundServiceConnections();
        // Every connection that was bound must also be unbound, and at least one unbind must have
        // happened.
        assertTrue(!unbound.isEmpty() && unbound.containsAll(shadowOf(app).getBoundServiceConnections()));
    }

    /** The album's play count on the server. */
    private int albumPlays(long id) {
        try {
            URLConnection c = new URL("http://127.0.0.1:" + server.port() + "/album/detail").openConnection();
            c.setDoOutput(true);
            // setDoOutput makes the request a POST whose body is the JSON {"aid":id}; the count is
            // read at data.ainfo.play.
            c.getOutputStream().write(("{\"aid\":" + id + "}").getBytes(StandardCharsets.UTF_8));
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data").getJSONObject("ainfo").getInt("play");
        } catch (Exception e) {
            // Wrapped so the method can be called inside the waitFor lambda.
            throw new RuntimeException(e);
        }
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void programmeThatFailsToLoadShowsItsError() {
        // Album 99 has no programme list on the server, so loading fails with a toast and nothing
        // plays.
        player.onPlayInfoChanged(new Album(99), null, false);
        waitFor("no directory", () -> "获取专辑节目列表失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(player.isPlaying());

        // Read on the next load only, so album 1's stream fails 500 ms in; waitIdling moves the
        // clock on far enough to reach it.
        streamFails = true;
        player.onPlayInfoChanged(new Album(1), null, false);
        waitIdling("the stream error", () -> "播放错误（1,-1004）".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(player.isPlaying());
    }

    @Test
    public void programmesFollowListOrderAndPlaybackStopsAfterTheLast() {
        playAlbum(1);
        ActivityPlay play = openPlayer();
        // On the first programme the previous button is hidden.
        assertEquals(View.INVISIBLE, play.findViewById(R.id.ivPrevious).getVisibility());
        // Later programmes last 2 s; three playNext calls from 1001 reach 1004, whose end moves on
        // to 1005, the last, which ends and stops playback.
        mediaMillis = 2000;
        for (int i = 0; i < 3; i++)
            player.playNext();
        assertEquals("1004", player.getCurrentAudio().id);
        waitIdling("the last programme to end", () -> !player.isPlaying());
        assertEquals("1005", player.getCurrentAudio().id);
        assertEquals("10:21", text(play, R.id.tvCurrentTime));
        // On the last programme the next button is hidden.
        assertEquals(View.INVISIBLE, play.findViewById(R.id.ivNext).getVisibility());
    }

    @Test
    public void historyNeedsAnAlbumToResumeAndRestartsAFinishedProgramme() {
        // With nothing ever played, the play button only shows a toast and opens no screen.
        main.findViewById(R.id.ivPlayClick).performClick();
        assertEquals("没有播放内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        ActivityPlayHistory history = Robolectric.buildActivity(ActivityPlayHistory.class).setup().get();
        history.findViewById(R.id.vgNavbarRight).performClick();
        // Clearing an empty history opens no confirmation dialog.
        assertTrue(views(history, SDAlertDlg.class).isEmpty());

        playAlbum(1);
        // 612 s is programme 1001's full length (10:12), so coming back to album 1 starts it again
        // near 0 instead of at its end.
        player.seekTo(612);
        playAlbum(2);
        playAlbum(1);
        assertEquals("1001", player.getCurrentAudio().id);
        assertTrue("at " + player.getPosition(), player.getPosition() < 5);
    }

    @Test
    public void sleepTimerEndsOnItsCountdownAndCanBeCancelled() {
        playAlbum(1);
        ActivityPlay play = openPlayer();
        play.findViewById(R.id.vgNavbarRight).performClick();
        // textView2 picks ten minutes, so a second later the player shows 09:5x.
        startNext(play, ActivityTiming.class).findViewById(R.id.textView2).performClick();
        idle(1000);
        assertTrue(text(play, R.id.tvTime), text(play, R.id.tvTime).matches("09:5\\d"));

        play.findViewById(R.id.vgNavbarRight).performClick();
        ActivityTiming timing = startNext(play, ActivityTiming.class);
        // The timing screen marks the option that is running.
        assertTrue(timing.findViewById(R.id.textView2).isSelected());
        // textView0 cancels the timer: the label goes back and no alarm stays scheduled.
        timing.findViewById(R.id.textView0).performClick();
        assertEquals("定时", text(play, R.id.tvTime));
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        idle(1000);
        assertTrue(player.isPlaying());

        // A timer started directly from the service also pauses playback at its end and sets the
        // label back.
        Services.getPlayTimer().start(300);
        waitIdling("the countdown to end", () -> !player.isPlaying());
        assertEquals("定时", text(play, R.id.tvTime));
    }
}
