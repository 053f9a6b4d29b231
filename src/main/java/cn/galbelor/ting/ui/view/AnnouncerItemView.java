/*
 * One announcer row: avatar, nickname, album and fan counts, and a follow button. setAnnouncer
 * detaches from the previous avatar loader, shows the ready avatar or the cached one while
 * loading, and sets the button from the follow manager. A follow tap passes checks in order: a
 * guest gets a login dialog, a tap on one's own entry gets a toast, and only then does a progress
 * indicator appear while the follow manager adds or removes the follow. The view's context must be
 * an Activity, as the follow and login paths cast it.
 */
package cn.galbelor.ting.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.Callback;
import cn.cydevex.ui.widget.ProgressHud;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.account.AttentionManager;
import cn.galbelor.ting.background.image.ImageSource;
import cn.galbelor.ting.background.model.User;
import cn.galbelor.ting.background.toast.ToastUtils;
import cn.galbelor.ting.ui.ActivityMain;
import cn.galbelor.ting.ui.discovery.ActivityDiscovery;

public class AnnouncerItemView extends LinearLayout implements View.OnClickListener,
        Callback, ImageSource.Listener {

    private ImageView avatarView;
    private TextView nameText;
    private TextView albumCountText;
    private TextView fansCountText;
    private View followButton;

    private User announcer;
    private AttentionManager followManager;
    private ImageSource avatarLoader;
    /**
     * Package-private so AnnouncerLoginListener can start the login screen from it.
     */
    Context context;

    public AnnouncerItemView(Context context) {
        super(context);
        this.context = context;

        // The follow manager is fetched first because setAnnouncer reads it, and views are
        // inflated before bindListeners attaches to them.
        initFollowManager();
        initViews();
        bindListeners();
    }

    private void initFollowManager() {
        followManager = Services.getAttentionManager();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_announcer_item, this);

        avatarView = (ImageView) findViewById(R.id.ivAvatar);
        followButton = findViewById(R.id.viewFocus);
        nameText = (TextView) findViewById(R.id.tvName);
        albumCountText = (TextView) findViewById(R.id.tvAlbumCount);
        fansCountText = (TextView) findViewById(R.id.tvFansCount);

    }

    private void bindListeners() {
        followButton.setOnClickListener(this);
    }

    public void setAnnouncer(User newAnnouncer) {
        // Stop listening to the previous avatar
        call();

        announcer = newAnnouncer;

        avatarLoader = announcer.getAvatarImage();
        if (avatarLoader.getBitmap() != null) {
            avatarView.setImageBitmap(avatarLoader.getBitmap());
        } else {
            avatarView.setImageBitmap(avatarLoader.getCachedBitmap());
            avatarLoader.addListener(this);
            avatarLoader.load();
        }

        nameText.setText(announcer.nickname);
        // Counts are shown as plain decimal strings.
        albumCountText.setText(String.valueOf(announcer.albumCount));
        fansCountText.setText(String.valueOf(announcer.fanCount));

        // The button reflects the follow state at bind time, and onFollowClick reads it back to
        // choose the action.
        followButton.setSelected(followManager.isAttention(announcer.id));
    }


    @Override
    public Object getTag() {
        return announcer;
    }

    @Override
    public void onLoaded(ImageSource source, boolean success, String message) {
        // Detaches from the loader that reported, on success or failure, so each load notifies
        // this view once.
        source.removeListener(this);
        if (success) {
            // Reads the bitmap from the current announcer's avatar, not from source.
            avatarView.setImageBitmap(announcer.getAvatarImage().getBitmap());
        } else {
            // On failure the loader's message is shown as a toast.
            ToastUtils.showShort(message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewFocus:
                onFollowClick();
                break;
        }
    }

    private void onFollowClick() {

        if (Services.getAccount().isGuest()) {

            // The context is cast to Activity, so a row built with a non-Activity context would
            // fail here.
            Activity ac = (Activity) context;

            SDAlertDlg.ResultListener listener = new AnnouncerLoginListener(this);
            // From the discovery activity the dialog goes on the main activity instead; any other
            // activity shows it itself.
            Activity activity = ac instanceof ActivityDiscovery ? ActivityMain.activity : ac;
            SDAlertDlg dlg = SDAlertDlg.showDefaultDialog("提示", "登录后才能关注他哦!", activity, listener);
            // The positive button gets a login label in place of the default text.
            dlg.setPositiveBnText("立即登录");

            return;
        }

        // Compares the announcer id with the signed-in user's uid; the guest check runs first, so
        // this applies only to signed-in users.
        if (announcer.id == Services.getAccount().getUid()) {
            ToastUtils.showShort("您不能关注自己");
            return;
        }


        Activity activity = (Activity) context;
        // The progress indicator is shown before the request; this view does not hide it.
        ProgressHud.show(activity);

        // The button's selected state sets the direction: selected means followed, so a tap
        // unfollows. setAnnouncer sets it from isAttention.
        if (followButton.isSelected()) {
            followManager.removeAttention(announcer.id, activity);
        } else {
            followManager.addAttention(announcer.id, activity);
        }
    }

    @Override
    public void call() {
        // Does nothing when no loader is attached, so setAnnouncer can call it before its first
        // avatar.
        if (avatarLoader != null) {
            avatarLoader.removeListener(this);
            avatarLoader = null;
        }
    }
}
