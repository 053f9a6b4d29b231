/*
 * Shows the player screen for the track held by the shared PlaybackController. From this screen
 * the user can play, pause, skip and seek, download the track, share it, set a sleep timer and
 * make the track the phone ringtone. Startup runs initPlayer, bindViews, setupViews and
 * bindListeners in that order, and initPlayer must succeed first because every later step reads
 * currentAudio and albumInfo. After that, callbacks drive the screen. Player listeners refresh
 * time, buffer and track. The album detail and cover loaders fill in the author and cover. The
 * timer updates its label. The share sheet reports through onItemSelected, and the ringtone
 * download reports through onProgress and onResponse. onDestroy detaches the cover, album, player
 * and timer listeners.
 */
package cn.galbelor.ting.ui.play;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.DownloadTask;
import cn.cydevex.net.NetworkClient;
import cn.cydevex.net.NetworkUtils;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.album.AlbumDetail;
import cn.galbelor.ting.background.api.ApiUrls;
import cn.galbelor.ting.background.api.DisplayFormat;
import cn.galbelor.ting.background.api.ShareHelper;
import cn.galbelor.ting.background.image.ImageSource;
import cn.galbelor.ting.background.model.Track;
import cn.galbelor.ting.background.model.User;
import cn.galbelor.ting.background.player.PlayTimer;
import cn.galbelor.ting.background.player.PlaybackController;
import cn.galbelor.ting.background.toast.ToastUtils;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.discovery.albumdescri.ActivityAlbumDescri;
import cn.galbelor.ting.ui.discovery.announcer.ActivityAnnouncer;
import cn.galbelor.ting.ui.view.RingtoneDownloadView;
import cn.galbelor.ting.ui.widget.SheetDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;

import org.json.JSONObject;

/**
 * 播放器界面
 *
 */
public class ActivityPlay extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DownloadTask.ProgressListener, BaseRequest.Callback, AlbumDetail.LoadCallback, ImageSource.Listener, PlaybackController.PlaybackListener, PlaybackController.PlayStateListener, PlayTimer.TimingListener, SheetDialog.OnItemSelectedListener {

    /**
     * These four values serve as item ids in shareDialog and as the case labels in onItemSelected,
     * so they must stay distinct.
     */
    private final int shareWeixin = 1;
    private final int shareWeixinCircle = 2;
    private final int shareSina = 3;
    private final int shareQzone = 4;

    private static final int MAX_MODE = 3;
    private LinearLayout navbarLeft;
    private LinearLayout navbarRight;
    private SeekBar seekBar;
    private CheckBox playCheckBox;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView albumCover;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private TextView authorText;
    private TextView downloadText;
    private TextView timerText;
    private TextView shareText;
    private TextView openAlbumText;
    private TextView audioNameText;// 碎片标题
    private TextView setRingtoneText;
    private SheetDialog shareDialog;// 选择分享平台

    /**
     * These three fields are package-private because SeekBarListener and DownloadConfirmListener
     * read them directly from the activity.
     */
    PlaybackController player;
    AlbumDetail albumInfo;
    Track currentAudio;


    /**
     * Holds the live instance so start() can finish it before opening a new one; onDestroy clears
     * it only while it still points at that same instance.
     */
    private static Activity currentActivity;
    private PlayTimer playTimer;

    private ImageSource coverLoader;
    private ShareHelper shareHelper;
    private SocializeListeners.SnsPostListener shareResultListener;// 分享回掉
    private RingtoneDownloadView loadingDialog;

    /**
     * 跳转到播放界面
     *
     * @param ctx
     */
    public static void start(Context ctx) {
        // Finishing the previous screen first keeps a single player screen on top instead of
        // stacking copies.
        if (currentActivity != null) {
            currentActivity.finish();
        }

        Intent intent = new Intent(ctx, ActivityPlay.class);
        // NEW_TASK allows ctx to be a non-Activity context, such as a service or the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play);
        // With no album or track loaded there is nothing to show, and the later steps would
        // dereference a null currentAudio, so the screen closes before any view is bound.
        if (!initPlayer()) {
            finish();
            return;
        }

        bindViews();
        setupViews();
        bindListeners();
    }

    /**
     * Returns false, with nothing registered, when the controller has no current album or track.
     * Otherwise it hooks the timer, records this instance, wraps the album and caches the cover
     * loader and track. It also requests album detail when the author is empty and prepares
     * sharing.
     */
    private boolean initPlayer() {
        player = Services.getPlaybackController();
        if (player.getCurrentAlbum() == null || player.getCurrentAudio() == null) {
            return false;
        }

        playTimer = Services.getPlayTimer();
        playTimer.setListener(this);

        // This is set only after the null checks, so a screen that fails to start never replaces
        // the tracked instance.
        currentActivity = this;
        albumInfo = new AlbumDetail(player.getCurrentAlbum());
        coverLoader = albumInfo.getCoverImage();
        currentAudio = player.getCurrentAudio();

        // The author name may be missing from the album the player holds; onDetailLoaded calls
        // refreshAuthor once the detail request returns.
        if (TextUtils.isEmpty(albumInfo.author)) {
            loadAlbumInfo();
        }
        shareHelper = Services.getShareHelper();
        shareHelper.socialService.getConfig().o();
        shareResultListener = new ShareListener(ActivityPlay.this);//分享回调
        return true;
    }


    private void loadAlbumInfo() {
        // The listener is added before the request starts, so even a fast reply reaches
        // onDetailLoaded.
        albumInfo.addListener(this);
        albumInfo.requestDetail();
    }


    private void bindViews() {

        navbarLeft = (LinearLayout) findViewById(R.id.vgNavbarLeft);
        navbarRight = (LinearLayout) findViewById(R.id.vgNavbarRight);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        playCheckBox = (CheckBox) findViewById(R.id.cbPlay);
        previousButton = (ImageView) findViewById(R.id.ivPrevious);
        nextButton = (ImageView) findViewById(R.id.ivNext);
        albumCover = (ImageView) findViewById(R.id.ivAlbumCover);
        totalTimeText = (TextView) findViewById(R.id.tvTotalTime);
        currentTimeText = (TextView) findViewById(R.id.tvCurrentTime);
        authorText = (TextView) findViewById(R.id.tvAuthor);
        downloadText = (TextView) findViewById(R.id.tvDownload);
        shareText = (TextView) findViewById(R.id.tvShare);
        openAlbumText = (TextView) findViewById(R.id.tvOpenALbum);
        audioNameText = (TextView) findViewById(R.id.tvAudioName);
        timerText = (TextView) findViewById(R.id.tvTime);
        // The sheet is only created here; its platform items are added in setupViews.
        shareDialog = new SheetDialog(this, this, "分享给好友");
		//铃声
        setRingtoneText = (TextView) findViewById(R.id.tvSetRingtone);
        loadingDialog = new RingtoneDownloadView(this);
    }

    private void setupViews() {
        loadBackground();
        refreshAuthor();
        refreshUi();
        // Reads the timer once so the label is correct before the first timer callback arrives.
        onRemainingChanged(Services.getPlayTimer().getRemainingMillis());

        // These ids are what onItemSelected receives.
        shareDialog.addItemWithIcon("微信", R.drawable.wx_logo, shareWeixin, false);
        shareDialog.addItemWithIcon("微信朋友圈", R.drawable.wx_circle_logo, shareWeixinCircle, false);
        shareDialog.addItemWithIcon("新浪微博", R.drawable.sina_logo, shareSina, false);
        shareDialog.addItemWithIcon("QQ空间", R.drawable.qzone_logo, shareQzone, true);

    }

    /**
     * 设置播放背景图
     */
    private void loadBackground() {
        ImageView playerBg = (ImageView) findViewById(R.id.imgPlayerBg);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four and drops alpha, which halves the
        // memory used by this full-screen background.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bg = BitmapFactory.decodeResource(AppController.getInstance().getResources(), R.drawable.player_bg, opts);
        playerBg.setImageBitmap(bg);
    }


    /**
     * Maps a position onto the seek bar scale as position*100 + duration*3. For example, with
     * duration 200 a position of 50 gives 5000 + 600 = 5600, while the bar maximum is 21200.
     */
    private int toProgress(int position) {
        // The exact end jumps straight to maxProgress so a finished track shows a full bar.
        if (position == currentAudio.duration) return maxProgress();
        return position * 100 + currentAudio.duration * 3;
    }

    /**
     * Inverts toProgress and clamps the result to 0..duration. With duration 200, a progress of
     * 5600 gives (5600 - 600) / 100 = 50, and any progress below 600 clamps to 0.
     */
    int toPosition(int progress) {
        int position = (progress - currentAudio.duration * 3) / 100;
        return Math.min(Math.max(position, 0), currentAudio.duration);
    }

    private int maxProgress() {
        // This is duration*106, the value toProgress returns for position == duration.
        return currentAudio.duration * 106;
    }

    private void refreshUi() {
        refreshTitle();
        refreshTotalTime();
        refreshCurrentTime();
        refreshBuffer();
        // Once bindListeners has run, a change made here also fires onCheckedChanged, which calls
        // play() or pause() to match what the player already reports.
        playCheckBox.setChecked(player.isPlaying());
        // INVISIBLE rather than GONE keeps the controls' layout fixed while a button is hidden.
        previousButton.setVisibility(player.hasPrevious() ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(player.hasNext() ? View.VISIBLE : View.INVISIBLE);
    }

    private void refreshTitle() {
        audioNameText.setText(currentAudio.name);
    }


    private void refreshCurrentTime() {
        currentTimeText.setText(DisplayFormat.formatDuration(player.getPosition()));
        seekBar.setProgress(toProgress(player.getPosition()));
    }

    private void refreshTotalTime() {
        totalTimeText.setText(DisplayFormat.formatDuration(currentAudio.duration));
        seekBar.setMax(maxProgress());
    }

    private void refreshBuffer() {
        // Secondary progress takes player.getBufferedPosition() through the same scale as the main
        // progress.
        seekBar.setSecondaryProgress(toProgress(player.getBufferedPosition()));
    }

    /**
     * Besides the author, this refreshes the title from the player. The cover uses the already
     * decoded bitmap when there is one; otherwise it starts a load whose result arrives in
     * onLoaded.
     */
    private void refreshAuthor() {
        authorText.setText(albumInfo.author);
        audioNameText.setText(player.getCurrentAudio().name);
        if (coverLoader.getBitmap() != null) {
            albumCover.setImageBitmap(coverLoader.getBitmap());
        } else {
            coverLoader.addListener(this);
            coverLoader.load();
        }
    }

    /**
     * Runs last, so the initial setChecked and setProgress calls in setupViews do not reach these
     * listeners.
     */
    private void bindListeners() {
        player.addPlaybackListener(this);
        player.addPlayStateListener(this);

        navbarLeft.setOnClickListener(this);
        navbarRight.setOnClickListener(this);
        playCheckBox.setOnCheckedChangeListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        openAlbumText.setOnClickListener(this);
        authorText.setOnClickListener(this);
        setRingtoneText.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBarListener(ActivityPlay.this));
    }

    /**
     * With no network it only shows a toast. On Wi-Fi it queues the track at once; on any other
     * connection it asks first, and DownloadConfirmListener queues the track if the user confirms.
     */
    private void downloadAudio() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            AppController.getInstance().showToast("网络未连接，请检查后重试！", Toast.LENGTH_SHORT);
            return;
        }

        if (NetworkUtils.isWifiConnected(this)) {
            Services.getDownloadTaskQueue().addTask(albumInfo, currentAudio);
        } else {
            SDAlertDlg.showDefaultDialog("温馨提示", "当前未连接WIFI网络，下载将消耗您的网络流量！", this, new DownloadConfirmListener(ActivityPlay.this)).setPositiveBnText("继续下载");
        }
    }


    @Override
    public void onPositionChanged() {
        refreshCurrentTime();
    }


    @Override
    public void onBufferChanged() {
        refreshBuffer();
    }

    @Override
    public void onDurationChanged() {
        refreshTotalTime();
    }

    @Override
    public void onPlayStateChanged() {
        // Re-reads the current audio on every play-state change, so switching tracks updates title,
        // total time and seek bar maximum.
        if (player.getCurrentAudio() == null) {
            return;
        }

        // Tracks currentAudio even while the screen is open, so the seek scale and the share and
        // ringtone actions follow the new track.
        currentAudio = player.getCurrentAudio();
        refreshUi();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires for user taps and also when refreshUi syncs the box to the player state.
        if (isChecked) {
            player.play();
        } else {
            player.pause();
        }
    }

    @Override
    public void onLoaded(ImageSource imgSrc, boolean success, String desc) {
        if (success) {
            albumCover.setImageBitmap(imgSrc.getBitmap());
        } else {
            // A failed cover load leaves whatever image albumCover already had and only shows a
            // toast.
            Toast.makeText(this, "图片加载失败...", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onDetailLoaded(boolean success, String desc) {
        if (success) {
            refreshAuthor();
        } else {
            // On failure the author stays as it was and the request's description is shown.
            Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already be registered, so the static reference is cleared only if
        // it is still this one.
        if (currentActivity == this) currentActivity = null;

        if (coverLoader != null) {
            coverLoader.removeListener(this);
            coverLoader = null;
        }

        if (albumInfo != null) {
            albumInfo.removeListener(this);
            albumInfo = null;
        }

        if (player != null) {
            player.removePlaybackListener(this);
            player.removePlayStateListener(this);
        }

        if (playTimer != null) {
            playTimer.setListener(null);
        }

    }

    @Override
    public void onRemainingChanged(long remaining) {
        // Zero means no timer is running and shows the plain label. Otherwise milliseconds become
        // seconds for formatting, so 300000 is shown as 300.
        if (remaining == 0) {
            timerText.setText("定时");
        } else {
            timerText.setText(DisplayFormat.formatDuration((int) (remaining / 1000)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looks up the sharing SDK's sign-in handler for this request code; when none matches, the
        // result is not forwarded.
        UMSsoHandler ssoHandler = Services.getShareHelper().socialService.getConfig().getSsoHandler(requestCode);

        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the share sheet first, then the ringtone progress dialog, and leaves the
        // screen only when neither was showing.
        if (shareDialog.hideIfShowing()) {
            return;
        }
        if (loadingDialog.dismissIfShowing()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vgNavbarRight:// 定时播放
                ActivityTiming.start(ActivityPlay.this);
                break;
            case R.id.vgNavbarLeft:// 关闭当前Activity
                finish();
                break;
            case R.id.ivPrevious:
                if (player.hasPrevious()) {
                    player.playPrevious();
                } else {
                    Toast.makeText(this, "前面没有节目了!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ivNext:
                if (player.hasNext()) {
                    player.playNext();
                } else {
                    Toast.makeText(this, "后面没有节目了!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvAuthor:
                ActivityAnnouncer.start(ActivityPlay.this, new User(albumInfo.announcerId));
                break;
            case R.id.tvDownload:
                downloadAudio();
                break;
            case R.id.tvShare:// 跳转到选择分享平台
                // The share content is set before the sheet opens; the chosen platform then posts
                // it in onItemSelected.
                shareHelper.shareMusic(ActivityPlay.this, currentAudio.name, albumInfo.getCoverImage().getBitmap(), currentAudio.getRemoteUrl(), currentAudio.id);
                shareDialog.show();
                break;
            case R.id.tvOpenALbum:  // 跳转到专辑页面
                ActivityAlbumDescri.start(ActivityPlay.this, albumInfo);
                break;
            case R.id.tvSetRingtone://设置铃声
                // A non-null downloader means a download is under way, so further taps are ignored
                // until onResponse clears it.
                if (ringtoneDownloader == null) {
                    // A cached file is applied at once. Otherwise downloadRingtone has created,
                    // but not started, ringtoneDownloader, which is why it is shown and started
                    // here.
                    if (downloadRingtone(currentAudio.id)) {
                        setRingtone();
                    }
                    else {
                        loadingDialog.show();
                        ringtoneDownloader.start();
                    }
                }
                break;
        }
    }

    // ---------------------------------------设置铃声----------------------------------------
    private DownloadTask ringtoneDownloader;

    /**
     * For example, an id of 42 becomes the ringtone dir string followed by 42.ringtone.
     */
    private String ringtoneFilePath(String id) {
        // The id and ".ringtone" are appended straight to the ringtone dir string, with no
        // separator added.
        return Services.getStorageDirs().getRingtoneDir() + id + ".ringtone";
    }

    /**
     * @return 缓存文件是否存在
     */
    private boolean downloadRingtone(String id) {
        // Returns true when the cached file already exists, and creates nothing in that case.
        // Otherwise it builds a DownloadTask that writes to that same path, with this activity
        // receiving progress and the response, and returns false.
        boolean cached = true;
        String filePath = ringtoneFilePath(id);
        File file = new File(filePath);
        if (!file.isFile()) {
            cached = false;
            NetworkClient network = Services.getNetworkClient();
            JSONObject params = new JSONObject();
            ApiUrls.addCommonParams(params);
            String download = ApiUrls.buildFileUrl("/file/ringtones/") + id;
            // The activity is the request callback, so completion arrives in onResponse.
            ringtoneDownloader = new DownloadTask(download, network, filePath, params, true, false, ActivityPlay.this);
            ringtoneDownloader.setProgressListener(this);
        }
        return cached;
    }

    /**
     * Registers the cached file in MediaStore as a ringtone-only audio entry and makes the new row
     * the default phone ringtone. A toast reports whether the insert succeeded.
     */
    private void setRingtone() {
        String path = ringtoneFilePath(currentAudio.id);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, currentAudio.name);
        // File.length() is 0 for a missing file, so SIZE is 0 if the cache was removed.
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
        //先删除数据库数据
        String queryString = MediaStore.MediaColumns.DATA + "=?";
        // Deleting any row with the same DATA path first keeps repeated taps from adding duplicate
        // entries for one file.
        getContentResolver().delete(uri, queryString, new String[]{path});
        //插入数据到数据库
        Uri newUri = getContentResolver().insert(uri, values);
        if (newUri != null) {
            // Only a successful insert yields a URI that the ringtone setting can point at.
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
            ToastUtils.showShort("铃声设置成功!");
        }
        else {
            ToastUtils.showShort("铃声设置失败!");
        }
    }

    @Override
    public void onItemSelected(int id) {
        switch (id) {
            case shareWeixin:// 微信
                shareHelper.socialService.postShare(ActivityPlay.this, SHARE_MEDIA.WEIXIN, shareResultListener);
                break;
            case shareWeixinCircle:// 微信朋友圈
                shareHelper.socialService.postShare(ActivityPlay.this, SHARE_MEDIA.WEIXIN_CIRCLE, shareResultListener);
                break;
            case shareSina:// 新浪微博
                shareHelper.socialService.postShare(ActivityPlay.this, SHARE_MEDIA.SINA, shareResultListener);
                break;
            case shareQzone:// QQ空间
                shareHelper.socialService.postShare(ActivityPlay.this, SHARE_MEDIA.QZONE, shareResultListener);
                break;
        }
    }


    @Override
    public void onResponse(BaseRequest request) {
        // Cleared before the result is checked, so after a success or a failure the next tap can
        // start a new download.
        ringtoneDownloader = null;
        loadingDialog.hide();
        if (request.result.success) {
            setRingtone();
        }
        else {
            ToastUtils.showShort(request.result.getErrorMsg());
        }
    }

    @Override
    public void onProgress(int total, int downloaded) {
        // The dialog takes downloaded before total, the reverse of this callback's order.
        loadingDialog.updateProgress(downloaded, total);
    }
}
