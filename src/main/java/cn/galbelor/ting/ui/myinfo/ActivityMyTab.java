/*
 * Drives the personal tab, which has a guest layout and a signed-in layout and switches between
 * them on login state. onCreate must fetch the account, request hub and attention manager before
 * finding views and rendering, since rendering reads them. Listeners are bound last and each is
 * released in onDestroy. A signed-in user's member info is requested at start, and a successful
 * reply re-renders name, avatar and the album, attention and fan counts. Clicks open the list,
 * history, profile, login and settings screens, and results from login, profile and settings
 * refresh only what they can change.
 */
package cn.galbelor.ting.ui.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.account.Account;
import cn.galbelor.ting.background.account.AttentionManager;
import cn.galbelor.ting.background.account.MemberInfoRequest;
import cn.galbelor.ting.background.account.RequestHub;
import cn.galbelor.ting.background.image.ImageSource;
import cn.galbelor.ting.background.model.DataSource;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.myinfo.account.ActivityAvatarAndNickName;
import cn.galbelor.ting.ui.myinfo.account.ActivityLogin;
import cn.galbelor.ting.ui.myinfo.album_favorite.MyAlbumFavoritesView;
import cn.galbelor.ting.ui.myinfo.play_history.ActivityPlayHistory;
import cn.galbelor.ting.ui.widget.NavigationBar;

public class ActivityMyTab extends BaseActivity implements View.OnClickListener, Account.AccountListener,
        MemberInfoRequest.MemberCallback, DataSource.DataListener, ImageSource.Listener {
    /**
     * Request codes given to the screens started for a result and matched in onActivityResult.
     */
    private static final int REQ_LOGIN = 101;
    /**
     * 帐号信息
     */
    private static final int REQ_ACCOUNT = 102;
    /**
     * 设置
     */
    private static final int REQ_SETTING = 103;

    private NavigationBar navBar;
    private MyAlbumFavoritesView albumFavoritesView;

    private LinearLayout loginedLayout, avatarNickLayout;
    private RelativeLayout unloginedLayout, myAlbumLayout, myAttsLayout, myFansLayout;
    private ImageView unloginAvatarView, avatarView;
    private TextView nameText, albumCountText, attsCountText, fansCountText;
    private Button uploadLoginedButton, uploadUnloginedButton;

    /**
     * Services set in initAccount; every later method assumes they are non-null.
     */
    private Account userAccount;
    private RequestHub userInfoLoader;
    private AttentionManager attentionManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_info);
        initAccount();
        findViews();
        refreshAll();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initAccount() {
        userAccount = Services.getAccount();
        userInfoLoader = Services.getRequestHub();
        attentionManager = Services.getAttentionManager();

        // 游客则不用获取信息了
        if (!userAccount.isGuest()) {
            fetchUserInfo();
        }
    }

    private void fetchUserInfo() {
        // The reply comes back to onResult(boolean, String), which re-renders the signed-in layout
        // on success or toasts errorDesc on failure.
        userInfoLoader.loadMemberInfo(userAccount.getToken(), this);
    }

    private void findViews() {
        navBar = (NavigationBar) findViewById(R.id.navBar);
        albumFavoritesView = (MyAlbumFavoritesView) findViewById(R.id.viewMyAlbumFavorites);

        // Views of both layouts are looked up whatever the login state, since callbacks can switch
        // layouts later.
        findLoginedViews();
        findUnloginedViews();
    }

    private void findLoginedViews() {
        loginedLayout = (LinearLayout) findViewById(R.id.linearLogined);
        avatarView = (ImageView) findViewById(R.id.ivAvatar);
        nameText = (TextView) findViewById(R.id.tvName);
        uploadLoginedButton = (Button) findViewById(R.id.bnUploadLogined);
        avatarNickLayout = (LinearLayout) findViewById(R.id.linearAvatarAndNickName);

        albumCountText = (TextView) findViewById(R.id.tvAlbumCount);
        attsCountText = (TextView) findViewById(R.id.tvAttsCount);
        fansCountText = (TextView) findViewById(R.id.tvFansCount);

        myAlbumLayout = (RelativeLayout) findViewById(R.id.relaMyAlbum);
        myAttsLayout = (RelativeLayout) findViewById(R.id.relaMyAtts);
        myFansLayout = (RelativeLayout) findViewById(R.id.relaMyFans);
    }

    private void findUnloginedViews() {
        unloginedLayout = (RelativeLayout) findViewById(R.id.relaUnLogined);
        uploadUnloginedButton = (Button) findViewById(R.id.bnUploadUnLogined);
        unloginAvatarView = (ImageView) findViewById(R.id.ivAvatarWhenUnLogined);
    }

    private void refreshAll() {
        albumFavoritesView.start();
        updateLoginState(userAccount.isGuest());
    }

    /**
     * 更新登陆状态
     * <p>
     * 分为登陆状态和未登陆状态2个视图
     *
     * @param isGuest true为未登陆
     */
    private void updateLoginState(boolean isGuest) {
        if (isGuest) {
            showLoggedOutInfo();
        } else {
            showLoggedInInfo();
        }
    }

    /**
     * Shows the signed-in layout and fills it from values already held by the account and
     * attention manager, without any request. It runs at create, after member info arrives and on
     * guest changes, each call overwriting the same views.
     */
    private void showLoggedInInfo() {
        loginedLayout.setVisibility(View.VISIBLE);
        unloginedLayout.setVisibility(View.GONE);
        // 用户名
        String name = userAccount.getName();
        nameText.setText(name);
        // 头像
        loadAvatar();
        // 专辑数目
        int albumCount = userAccount.getAlbumCount();
        // Counts become text by string concatenation, e.g. 12 becomes "12".
        albumCountText.setText(albumCount + "");
        // 关注
        int attsCount = attentionManager.getCount();
        attsCountText.setText(attsCount + "");
        // 粉丝
        int fansCount = userAccount.getFansCount();
        fansCountText.setText(fansCount + "");
    }

    /**
     * Only swaps visibility; the signed-in views keep their old text until showLoggedInInfo runs
     * again.
     */
    private void showLoggedOutInfo() {
        unloginedLayout.setVisibility(View.VISIBLE);
        loginedLayout.setVisibility(View.GONE);
    }

    /**
     * Uses the cached bitmap when there is one. Otherwise it subscribes this activity and starts a
     * load, whose result onLoaded applies. onDestroy removes the subscription.
     */
    private void loadAvatar() {
        ImageSource avatarSource = userAccount.getAvatar();
        Bitmap bitmap = avatarSource.getBitmap();
        if (null != bitmap) {
            avatarView.setImageBitmap(bitmap);
        } else {
            avatarSource.addListener(this);
            avatarSource.load();
        }
    }

    private void bindListeners() {
        navBar.getRightView().setOnClickListener(this);
        unloginAvatarView.setOnClickListener(this);
        avatarNickLayout.setOnClickListener(this);
        uploadLoginedButton.setOnClickListener(this);
        uploadUnloginedButton.setOnClickListener(this);

        myAlbumLayout.setOnClickListener(this);
        myAttsLayout.setOnClickListener(this);
        myFansLayout.setOnClickListener(this);

        findViewById(R.id.flPlayHistory).setOnClickListener(this);
        // Attention changes arrive in onDataChanged and guest changes in onGuestChanged; onDestroy
        // detaches both.
        attentionManager.addListener(this);
        userAccount.setListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearAvatarAndNickName:
                // 登陆之后点击头像
                ActivityAvatarAndNickName.start(this, REQ_ACCOUNT);
                break;
            case R.id.bnUploadLogined:
            case R.id.bnUploadUnLogined:
                // 上传节目
                Activity parentActivity = getParent();
                if (null != parentActivity) {
                    SDAlertDlg.showDialogWithoutCancel("提示", "在电脑浏览器中打开网址 http://my.audioapp.example 就可以上传节目哦。",
                            parentActivity, null, true);
                }
                break;
            case R.id.relaMyAlbum:
                // 我的专辑
                ActivityMyAlbumList.start(this);
                break;
            case R.id.relaMyAtts:
                ActivityMyAttsList.start(this);
                break;
            case R.id.relaMyFans:
                ActivityMyFansList.start(this);
                break;
            case R.id.ivAvatarWhenUnLogined:
                // 未登陆点击头像
                ActivityLogin.start(this, REQ_LOGIN);
                break;
            case R.id.flPlayHistory:
                ActivityPlayHistory.start(this);
                break;
            // Reached through the navigation bar's right view bound in bindListeners, whose id
            // must be vgNavbarRight for this case to match.
            case R.id.vgNavbarRight:
                ActivitySetting.start(this, REQ_SETTING);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked. After login only the avatar is reloaded. After settings the
        // whole login state is re-read, since the user may have logged out there. After profile
        // editing the name and avatar are re-read.
        if (REQ_LOGIN == requestCode) {
            loadAvatar();
        } else if (REQ_SETTING == requestCode) {
            updateLoginState(userAccount.isGuest());
        } else if (REQ_ACCOUNT == requestCode) {
            String name = userAccount.getName();
            nameText.setText(name);
            loadAvatar();
        }
    }

    /**
     * Member info reply: success re-renders the signed-in layout from the account; failure shows
     * errorDesc as a short toast and leaves the layout as it was.
     */
    @Override
    public void onResult(boolean success, String errorDesc) {
        if (success) {
            showLoggedInInfo();
        } else {
            Toast.makeText(this, errorDesc, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoaded(ImageSource imageSource, boolean success, String errorDesc) {
        // A failed load keeps whatever image the avatar view already had.
        if (success) {
            avatarView.setImageBitmap(imageSource.getBitmap());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userAccount.getAvatar().removeListener(this);
        attentionManager.removeListener(this);
        userAccount.setListener(null);
    }

    @Override
    public void onDataChanged() { // 我的关注的数据发生变化
        // Only the attention count depends on the attention manager, so only it is redrawn.
        int attsCount = attentionManager.getCount();
        attsCountText.setText(attsCount + "");
    }

    /**
     * Same branch as updateLoginState. On becoming signed in, the views are filled from the
     * account's current values with no new member info request.
     */
    @Override
    public void onGuestChanged(boolean isGuest) {
        if (isGuest) {
            showLoggedOutInfo();
        } else {
            showLoggedInInfo();
        }
    }
}
