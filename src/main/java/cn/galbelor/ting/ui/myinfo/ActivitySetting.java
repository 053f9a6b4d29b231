/*
 * Settings screen with logout, account entry, sleep-timer display, feedback, store rating, sharing
 * and an update check. onCreate fetches the account and play timer before finding views and
 * filling them, then binds clicks and the timer listener. The update path shares state across
 * steps. checkUpdate shows a progress HUD, and onVersionChecked keeps the new package URL and
 * shows a dialog answered in onResult. onResult builds and starts the download, and onResponse
 * clears apkDownloader and opens the installer. A non-null apkDownloader marks a download in
 * progress.
 */
package cn.galbelor.ting.ui.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.DownloadTask;
import cn.cydevex.net.NetworkClient;
import cn.cydevex.ui.widget.ProgressHud;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.util.CommonUtils;
import cn.cydevex.version.MarketUtils;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.account.Account;
import cn.galbelor.ting.background.account.AppUpdateChecker;
import cn.galbelor.ting.background.api.DisplayFormat;
import cn.galbelor.ting.background.model.LinkInfo;
import cn.galbelor.ting.background.player.PlayTimer;
import cn.galbelor.ting.background.toast.ToastUtils;
import cn.galbelor.ting.ui.ActivityMain;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.myinfo.account.ActivityLogin;
import cn.galbelor.ting.ui.myinfo.account.ActivityMyAccount;
import cn.galbelor.ting.ui.play.ActivityTiming;
import cn.galbelor.ting.ui.widget.NavigationBar;

import java.io.File;

public class ActivitySetting extends BaseActivity implements View.OnClickListener,
        DownloadTask.ProgressListener, BaseRequest.Callback, SDAlertDlg.ResultListener,
        AppUpdateChecker.UpdateCallback, PlayTimer.TimingListener {

    private NavigationBar navBar;
    private Button logoutButton;

    private TextView myAccountText, likeText, recommendText, timeText, versionText;

    Account userAccount;
    private PlayTimer sleepTimer;

    private RelativeLayout timerLayout, checkUpdateLayout;
    /**
     * Non-null from the start of an update download until onResponse.
     */
    private DownloadTask apkDownloader;
    /**
     * URL from the last check that found a newer version; read when the update dialog is
     * confirmed.
     */
    private String pendingApkUrl = null;

    /**
     * Login request code; onActivityResult re-runs initData only for this code with RESULT_OK.
     */
    private final int REQ_LOGIN = 24;

    public ActivitySetting() {
    }

    public static void start(Activity fromActivity, int requestCode) {
        // Started for a result so the caller, ActivityMyTab for one, can re-read the login state
        // afterwards.
        fromActivity.startActivityForResult(new Intent(fromActivity, ActivitySetting.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initManagers();
        findViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the timer's listener so it stops calling back into this finished activity.
        sleepTimer.setListener(null);
    }

    private void initManagers() {
        userAccount = Services.getAccount();
        sleepTimer = Services.getPlayTimer();
    }

    private void findViews() {
        navBar = (NavigationBar) findViewById(R.id.navBar);
        logoutButton = (Button) findViewById(R.id.bnLogout);
        myAccountText = (TextView) findViewById(R.id.tvMyCount);
        timerLayout = (RelativeLayout) findViewById(R.id.relaTimer);
        likeText = (TextView) findViewById(R.id.tvGiveALike);
        recommendText = (TextView) findViewById(R.id.tvRecommend);
        timeText = (TextView) findViewById(R.id.tvTime);

        checkUpdateLayout = (RelativeLayout) findViewById(R.id.relaCheckUpdate);
        versionText = (TextView) findViewById(R.id.tvVersion);
    }

    /**
     * Refreshes what can change while the screen is open: logout button visibility, the version
     * label, and the timer text. The timer text is drawn once by calling onRemainingChanged with
     * the current remaining time. Logout is offered only to signed-in users.
     */
    void initData() {
        if (userAccount.isGuest()) {
            logoutButton.setVisibility(View.GONE);
        } else {
            logoutButton.setVisibility(View.VISIBLE);
        }

        // 版本号
        versionText.setText("V" + CommonUtils.getVersionName(AppController.getInstance()));
        // 定时退出
        onRemainingChanged(Services.getPlayTimer().getRemainingMillis());
    }

    private void bindListeners() {
        navBar.getLeftView().setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        myAccountText.setOnClickListener(this);
        likeText.setOnClickListener(this);
        timerLayout.setOnClickListener(this);
        sleepTimer.setListener(this);
        findViewById(R.id.tvFeedback).setOnClickListener(this);
        recommendText.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vgNavbarLeft:
                finish();
                break;
            case R.id.tvMyCount:
                if (!userAccount.isGuest()) {
                    ActivityMyAccount.start(this);
                } else {
                    ActivityLogin.start(this, REQ_LOGIN);
                }
                break;
            case R.id.relaTimer:
                ActivityTiming.start(this);
                break;
            case R.id.tvFeedback:
                ActivityMain.syncFeedback();
                break;
            case R.id.tvGiveALike:
                MarketUtils.openAppPage(this, getPackageName());
                break;
            case R.id.tvRecommend:
                shareApp();
                break;
            case R.id.relaCheckUpdate:
                // An existing apkDownloader means a download is still running, so another check is
                // refused with a toast and no request goes out.
                if (null != apkDownloader) {
                    ToastUtils.showShort("正在下载");
                    return;
                }
                // The HUD is dismissed in onVersionChecked on success and failure alike.
                Services.getRequestHub().checkUpdate(this);
                ProgressHud.show(this);
                break;
            case R.id.bnLogout:
                confirmLogout();
                break;
        }
    }

    private void shareApp() {
        // Share text comes from a remote config parameter of the analytics SDK. TextUtils.isEmpty
        // catches both null and empty values, which fall back to the built-in text.
        String shareText = com.umeng.analytics.MobclickAgent.getConfigParams(this, "recommend_to_friend_text");
        if (TextUtils.isEmpty(shareText)) {
            shareText = "嗨，我正在使用快听，好听有趣，你也试试吧。下载地址: http://audioapp.example";
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "好友推荐");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getTitle()));
    }

    private void confirmLogout() {
        SDAlertDlg.showDefaultDialog("提示", "确认退出快听?", this, new LogoutConfirmListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed login refreshes; cancelling leaves the screen as it was.
        if (REQ_LOGIN == requestCode && RESULT_OK == resultCode) {
            initData();
        }
    }

    @Override
    public void onRemainingChanged(long millisLeft) {
        // Zero remaining means no timer is set and shows the never text. Otherwise milliseconds
        // become whole seconds for formatDuration, e.g. 90500 ms gives 90 s, with the fraction
        // dropped by integer division.
        if (millisLeft == 0) {
            timeText.setText("从不");
        } else {
            timeText.setText(DisplayFormat.formatDuration((int) (millisLeft / 1000)));
        }
    }

    @Override
    public void onVersionChecked(boolean success, boolean newVersion, LinkInfo linkInfo, String errorDesc) {
        ProgressHud.dismiss(this);
        if (success) {
            if (newVersion) {
                // This activity is the dialog's result listener, so the answer arrives in
                // onResult(boolean).
                SDAlertDlg.showDialog("快听新版" + linkInfo.title,
                        linkInfo.description, this, this, true);
                pendingApkUrl = linkInfo.url;
            } else {
                ToastUtils.showShort("当前已经是最新版本!");
            }
        } else {
            ToastUtils.showShort(errorDesc);
        }
    }

    @Override
    public void onResult(boolean yesOrNo) {
        if (yesOrNo) {
            // downloadApk creates apkDownloader and it starts at once; from here until onResponse
            // a new update check is refused.
            downloadApk(pendingApkUrl);
            apkDownloader.start();
            ToastUtils.showShort("开始下载...");
        }
    }

    /**
     * 下载文件
     *
     * @param url 下载地址
     */
    private void downloadApk(String url) {
        // Fixed file name in the download directory; onResponse rebuilds the same path to open the
        // finished file.
        String savePath = Services.getStorageDirs().getDownloadDir() + "kuaiting.apk";
        NetworkClient client = Services.getNetworkClient();
        // This activity is also handed to the constructor; completion is handled in onResponse and
        // progress in onProgress.
        apkDownloader = new DownloadTask(url, client, savePath, null,
                false, false, this);
        apkDownloader.setProgressListener(this);
    }

    @Override
    public void onResponse(BaseRequest request) {
        // Cleared first, on success or failure, so updates can be checked again.
        apkDownloader = null;
        if (request.result.success) {
            ToastUtils.showShort("下载完成请安装");
            // Opens the saved file with the APK MIME type so the system installer handles it.
            String savePath = Services.getStorageDirs().getDownloadDir() + "kuaiting.apk";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(savePath)),
                    "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            ToastUtils.showShort(request.result.getErrorMsg());
        }
    }

    // 下载进度
    @Override
    public void onProgress(int total, int downloaded) {
    }

    @Override
    public void onBackPressed() {
        // Back closes a dialog opened via SDAlertDlg first. Normal back handling runs only when
        // dismissCurrent returns false.
        if (!SDAlertDlg.dismissCurrent(this)) {
            super.onBackPressed();
        }
    }
}
