/*
 * Runs the main screen: a TabHost of five intent-backed tabs with a placeholder in the middle, and
 * a central play button showing the current or most recent album cover. onCreate wires managers,
 * views, tabs and listeners. After that, play-state callbacks and onResume drive refreshPlayState,
 * which picks an album, loads its cover through ImageSource and starts or stops the spin. The spin
 * uses a 20 ms Handler loop with RotateRunnable on Honeycomb and later, and a repeating
 * RotateAnimation on older releases. A static reference to the live instance lets bringToFront and
 * syncFeedback act from outside; onDestroy clears it and detaches the listeners.
 */
package cn.galbelor.ting.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.util.image.ImageUtils;
import cn.cydevex.version.SdkVersion;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.NotifyFlagManager;
import cn.galbelor.ting.background.image.ImageSource;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.player.PlaybackController;
import cn.galbelor.ting.background.history.HistoryBase;
import cn.galbelor.ting.background.toast.ToastUtils;
import cn.galbelor.ting.ui.discovery.ActivityDiscovery;
import cn.galbelor.ting.ui.download.ActivityDownload;
import cn.galbelor.ting.ui.myinfo.ActivityMyTab;
import cn.galbelor.ting.ui.myinfo.ActivitySetting;
import cn.galbelor.ting.ui.play.ActivityPlay;
import cn.galbelor.ting.ui.search.ActivitySearch;
import cn.galbelor.ting.ui.widget.SpecialTabWidget;

import com.umeng.fb.FeedbackAgent;

import java.util.HashMap;

/**
 * Hosts the tab activities and the central play button, whose album cover spins while playback
 * runs. It is redrawn on every play-state change and on notify flag changes.
 */
public class ActivityMain extends ActivityGroup
        implements View.OnClickListener, ImageSource.Listener, PlaybackController.PlayStateListener, NotifyFlagManager.NotifyListener {
    /**
     * Set in initManagers and cleared in onDestroy. It is null while no main screen exists, which
     * makes bringToFront start a new one.
     */
    public static Activity activity;

    /**
     * Package-private so RotateRunnable can rotate it.
     */
    ImageView albumCoverView;
    private TabHost tabHost;
    private static final String TAB_MAIN_TAG = "tab_main";
    private static final String TAB_ANNOUNCER_TAG = "tab_announcer";
    private static final String TAB_CREATE_ROOM_TAG = "tab_create_room";
    private static final String TAB_MESSAGE_TAG = "tab_message";
    private static final String TAB_MY_TAG = "tab_my";

    private ImageView playIconView;

    private ImageView playClickView;

    private ImageSource coverLoader;

    private PlaybackController playerController;
    private HistoryBase playHistory;

    /**
     * Static so syncFeedback can reach it. It is valid only between onCreate and onDestroy, which
     * create it and set it to null.
     */
    private static FeedbackAgent feedbackAgent;

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long lastBackPressTime = 0;

    /**
     * Maps each regular tab's tag to its notify dot. The placeholder tab has no entry, so
     * setTabFlagVisible ignores its tag.
     */
    private final HashMap<String, View> tabFlagViews = new HashMap<String, View>();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void bringToFront() {
        // moveTaskToFront needs API 11, so older releases and the case with no live instance fall
        // back to start.
        if (activity != null && SdkVersion.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(activity.getTaskId(), 0);
        } else {
            start(AppController.getInstance());
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityMain.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance, which receives
        // onNewIntent, instead of creating a second one. NEW_TASK lets bringToFront start it from
        // the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void syncFeedback() {
        feedbackAgent.sync();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Order matters: setupUi reads the controller and history set in initManagers, and the
        // views found in initViews.
        initManagers();
        initViews();
        setupUi();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
        feedbackAgent = null;
        // Detaches from the cover loader, the controller and the flag manager, so their callbacks
        // no longer reach a destroyed activity.
        releaseCover();
        playerController.removePlayStateListener(this);
        Services.getNotifyFlagManager().setListener(null);
        AppController.getInstance().onExit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While playing, the cover is already shown and only the spin stopped in onPause needs
        // restarting. Otherwise refreshPlayState rebuilds the button from the latest history
        // album.
        if (playerController.isPlaying()) {
            startRotation();
        } else {
            refreshPlayState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // handler exists only on Honeycomb and later. On older releases the view animation is not
        // touched here and keeps running.
        if (handler != null) {
            handler.removeCallbacks(rotateRunnable);
        }
    }

    private void initManagers() {
        activity = this;
        feedbackAgent = new FeedbackAgent(this);
        com.umeng.update.UmengUpdateAgent.update(this);

        playerController = Services.getPlaybackController();
        playHistory = Services.getHistoryBase();

        AppController.getInstance().ensureServicesStarted();
    }

    private void initViews() {
        tabHost = (TabHost) findViewById(R.id.tabhost);
        // The first setup lays out the tab widget and content area. The second gives the host the
        // group's LocalActivityManager, which tabs whose content is an Intent require.
        tabHost.setup();
        tabHost.setup(getLocalActivityManager());
        albumCoverView = (ImageView) findViewById(R.id.ivAlbumCover);
        playIconView = (ImageView) findViewById(R.id.ivPlay);
        playClickView = (ImageView) findViewById(R.id.ivPlayClick);
    }

    private void setupUi() {
        setupTabs();
        initTabFlag();
        initRotation();
        refreshPlayState();
    }

    private Handler handler;
    private Runnable rotateRunnable;
    private RotateAnimation rotateAnimation;
    int rotateAngle;

    private void initRotation() {
        // Honeycomb and later turn the view itself by setting its rotation angle step by step.
        // Older releases lack View.setRotation and use a view animation instead.
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            handler = new Handler();
            rotateRunnable = new RotateRunnable(this);
        } else {
            // A pivot at 0.5 of width and height turns the cover about its centre. 7200 ms per
            // full turn with a linear interpolator and infinite repeats gives an even 0.05 degrees
            // per ms.
            rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(7200);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
        }
    }

    final void startRotation() {
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            // Removing first leaves at most one pending callback, so frequent calls from
            // onPlayStateChanged do not speed up the spin.
            handler.removeCallbacks(rotateRunnable);
            // Each run advances one degree, so at 20 ms per step a full turn takes about 360 × 20
            // = 7200 ms, matching the animation on older releases.
            handler.postDelayed(rotateRunnable, 20);
        } else {
            // Keeps each play-state change from restarting the animation at 0 degrees.
            if (albumCoverView.getAnimation() == null) {
                albumCoverView.startAnimation(rotateAnimation);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void stopRotation() {
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            handler.removeCallbacks(rotateRunnable);
            // Resetting both the view and the counter makes the next start begin upright at 0
            // degrees.
            albumCoverView.setRotation(0);
            rotateAngle = 0;
        } else {
            // Clearing the animation also lets startRotation's null check start it again later.
            albumCoverView.clearAnimation();
        }
    }

    private void refreshPlayState() {
        // When playing, the controller's album is used; otherwise the most recent history album,
        // so the button shows the last album listened to.
        Album album = null;
        if (playerController.isPlaying()) {
            album = playerController.getCurrentAlbum();
        } else {
            album = playHistory.getLatestAlbum();
        }
        // With no album at all, the button shows the no-album artwork and the no-play icon.
        if (album == null) {
            albumCoverView.setImageResource(R.drawable.main_play_no_album);
            playIconView.setVisibility(View.VISIBLE);
            playIconView.setImageResource(R.drawable.main_no_play_icon);
        } else {
            playIconView.setImageResource(R.drawable.main_play_icon);
            showCover(album);
            // The play icon is hidden while the cover spins and shown while paused.
            if (playerController.isPlaying()) {
                playIconView.setVisibility(View.GONE);
                startRotation();
            } else {
                playIconView.setVisibility(View.VISIBLE);
                stopRotation();
            }
        }
    }

    private void showCover(Album album) {
        // Detaching the previous loader first keeps a late onLoaded for an earlier album from
        // replacing this cover.
        releaseCover();
        // Albums with coverId ≤ 0 get the bundled default cover and load no image.
        if (album.coverId <= 0) {
            albumCoverView.setImageResource(R.drawable.main_play_default_cover);
        } else {
            coverLoader = album.getCoverImage();
            // A bitmap that is already available is cropped to a circle at once. Otherwise
            // onLoaded does the cropping when loading finishes.
            Bitmap bmp = coverLoader.getBitmap();
            if (bmp != null) {
                Bitmap circleBmp = ImageUtils.toCircleBitmap(bmp, false);
                albumCoverView.setImageBitmap(circleBmp);
            } else {
                coverLoader.addListener(this);
            }
        }

    }

    private void bindListeners() {
        playIconView.setOnClickListener(this);
        playClickView.setOnClickListener(this);

        playerController.addPlayStateListener(this);
    }

    private void setupTabs() {
        // Tabs are added in display order: discovery, search, placeholder, download, my. Tab
        // indexes follow the same order.
        addTab(R.drawable.icon_tab_bar_discovery_item_selector, TAB_MAIN_TAG, ActivityDiscovery.class, "发现");
        addTab(R.drawable.icon_tab_bar_search_item_selector, TAB_ANNOUNCER_TAG, ActivitySearch.class, "搜索");
        addPlaceholderTab();
        addTab(R.drawable.icon_tab_bar_download_item_selector, TAB_MESSAGE_TAG, ActivityDownload.class, "下载");
        addTab(R.drawable.icon_tab_bar_my_item_selector, TAB_MY_TAG, ActivityMyTab.class, "我的");
    }

    private void addTab(int iconId, String tag, Class activityClass, String title) {
        View view = View.inflate(this, R.layout.view_main_tab_item, null);
        ImageView iconView = (ImageView) view.findViewById(R.id.iconTabItem);
        iconView.setImageResource(iconId);
        TextView textView = (TextView) view.findViewById(R.id.textTabItem);
        textView.setText(title);
        // Only tabs added through this method register a notify dot.
        tabFlagViews.put(tag, view.findViewById(R.id.flagNotify));
        Intent intent = new Intent(this, activityClass);
        // The tag identifies the tab and is the key in tabFlagViews. The group runs the Intent's
        // activity as the tab's content.
        TabSpec spec = tabHost.newTabSpec(tag).setIndicator(view).setContent(intent);
        tabHost.addTab(spec);
    }

    private void addPlaceholderTab() {
        View view = View.inflate(this, R.layout.view_main_zhanwei_tab, null);
        // The indicator view carries SpecialTabWidget.PLACEHOLDER_TAG as its tag. Unlike addTab,
        // it uses a different layout and registers no notify dot.
        view.setTag(SpecialTabWidget.PLACEHOLDER_TAG);
        Intent intent = new Intent(this, ActivitySetting.class);
        TabSpec spec = tabHost.newTabSpec(TAB_CREATE_ROOM_TAG).setIndicator(view).setContent(intent);
        tabHost.addTab(spec);
    }

    private void setTabFlagVisible(String tag, boolean visible) {
        // Unknown tags, such as the placeholder's, find no view and are ignored.
        View flagView = tabFlagViews.get(tag);
        if (flagView != null) {
            if (visible) {
                flagView.setVisibility(View.VISIBLE);
            } else {
                flagView.setVisibility(View.GONE);
            }
        }
    }

    private void initTabFlag() {
        // Shows the dot from the manager's current state, then listens so onChanged keeps it in
        // step; onDestroy removes the listener.
        setTabFlagVisible(TAB_MY_TAG, Services.getNotifyFlagManager().isEnabled());
        Services.getNotifyFlagManager().setListener(this);
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Two presses within 3000 ms exit. A press at 10 000 ms shows the toast and records the
        // time. One at 12 500 ms finishes, since 2 500 < 3 000. One at 13 500 ms would instead
        // show the toast again.
        if (currentTime - lastBackPressTime < 3000) {
            finish();
        } else {
            Toast.makeText(this, "再按一次返回键，退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        }
    }

    @Override
    public void onChanged() {
        setTabFlagVisible(TAB_MY_TAG, Services.getNotifyFlagManager().isEnabled());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPlayClick:
                // When nothing plays, the latest history album is handed to the controller before
                // the player opens. With no history, a toast appears and the player is not opened.
                if (!playerController.isPlaying()) {
                    Album album = playHistory.getLatestAlbum();
                    if (album == null) {
                        ToastUtils.showShort("没有播放内容");
                        break;
                    } else {
                        playerController.onPlayInfoChanged(album, null, false);
                    }
                }
                // While playing, the player screen opens directly.
                ActivityPlay.start(this);
                break;
        }
    }

    @Override
    public void onPlayStateChanged() {
        refreshPlayState();
    }

    @Override
    public void onLoaded(ImageSource imageSource, boolean isOK, String errorMsg) {
        // The load is done, so the listener is dropped; the bitmap stays on the view.
        releaseCover();
        if (isOK) {
            Bitmap bmp = imageSource.getBitmap();
            Bitmap circleBmp = ImageUtils.toCircleBitmap(bmp, false);
            albumCoverView.setImageBitmap(circleBmp);
        } else {
            // On failure the current image stays and the error message is shown as a toast.
            ToastUtils.showShort(errorMsg);
        }
    }

    private void releaseCover() {
        // Does nothing when no loader is held, so it can run before any cover loads and again from
        // onDestroy.
        if (coverLoader != null) {
            coverLoader.removeListener(this);
            coverLoader = null;
        }
    }
}
