/*
 * Builds the header row of an announcer screen: avatar, name, follow and fan counts, album count
 * and a follow toggle. The constructor registers the header with AttentionManager, so that
 * onDataChanged keeps the toggle's selected state in step with the account's follow list. The
 * owner must unregister it. bindAnnouncer fills the views and may fetch the avatar, which then
 * arrives through onLoaded. Taps open the follows or fans list, or follow or unfollow.
 */
package cn.galbelor.ting.ui.discovery.announcer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.ui.widget.ProgressHud;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.account.AttentionManager;
import cn.galbelor.ting.background.image.ImageSource;
import cn.galbelor.ting.background.model.DataSource;
import cn.galbelor.ting.background.model.User;
import cn.galbelor.ting.background.toast.ToastUtils;

public class AnnouncerHeaderView extends LinearLayout
        implements View.OnClickListener, DataSource.DataListener, ImageSource.Listener {
    /**
     * This is package-visible because LoginPromptCallback reads it. Both that class and onClick
     * cast it to Activity, so the header must be built with an Activity.
     */
    Context context;
    private ImageView avatarView;
    private TextView nameView;
    private TextView fansCountView;
    private TextView followCountView;
    private TextView albumCountView;
    private View followButton;
    private User announcer;
    private RelativeLayout myAttsLayout;
    private RelativeLayout myFansLayout;
    private AttentionManager followManager;

    /**
     * initView must run first: it inflates the layout that getViews searches and sets
     * followManager, which bindListeners uses. No data is shown until bindAnnouncer runs.
     */
    public AnnouncerHeaderView(Context context, User announcer) {
        super(context);
        this.context = context;
        this.announcer = announcer;
        initView();
        getViews();
        bindListeners();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_announcer_activity_header, this);
        followManager = Services.getAttentionManager();
    }

    private void getViews() {
        avatarView = (ImageView) findViewById(R.id.ivAvatar);
        nameView = (TextView) findViewById(R.id.tvName);
        fansCountView = (TextView) findViewById(R.id.tvFansCount);
        followCountView = (TextView) findViewById(R.id.tvAttrs);
        followButton = findViewById(R.id.viewFocus);
        myAttsLayout = (RelativeLayout) findViewById(R.id.relaMyAtts);
        myFansLayout = (RelativeLayout) findViewById(R.id.relaMyFans);
        albumCountView = (TextView) findViewById(R.id.tvAnnouncerAlbumNumber);
    }

    private void bindListeners() {
        followManager.addListener(this);
        myFansLayout.setOnClickListener(this);
        myAttsLayout.setOnClickListener(this);
        followButton.setOnClickListener(this);
    }

    /**
     * May run more than once. While the avatar bitmap is missing it registers for the load, and
     * starts it; onLoaded() unregisters.
     */
    public void bindAnnouncer(User announcer) {
        this.announcer = announcer;
        ImageSource image = announcer.getAvatarImage();
        // A bitmap that is already loaded is shown at once. Otherwise the view waits for onLoaded.
        if (image.getBitmap() != null) {
            avatarView.setImageBitmap(image.getBitmap());
        } else {
            image.addListener(this);
            image.load();
        }
        nameView.setText(announcer.nickname);
        followCountView.setText(String.valueOf(announcer.followCount));
        fansCountView.setText(String.valueOf(announcer.fanCount));
        // The selected state marks an announcer who is already followed. onClick reads it to
        // choose between unfollowing and following.
        followButton.setSelected(followManager.isAttention(announcer.id));
        // The count goes inside the label's brackets, so an albumCount of 12 shows as "(12)".
        albumCountView.setText("他发布的专辑 (" + announcer.albumCount + ")");
    }

    @Override
    public void onDataChanged() {
        // This reads the current announcer, so after a rebind it checks the new id.
        followButton.setSelected(followManager.isAttention(announcer.id));
    }

    @Override
    public void onLoaded(ImageSource image, boolean ok, String error) {
        image.removeListener(this);
        if (ok) {
            avatarView.setImageBitmap(image.getBitmap());
        } else {
            // On failure the avatar keeps its previous image.
            ToastUtils.showShort(error);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relaMyAtts:
                ActivityAnnouncerAttsList.start(context, announcer.id);
                break;
            case R.id.relaMyFans:
                ActivityAnnouncerFansList.start(context, announcer.id);
                break;
            case R.id.viewFocus:
                // A guest gets a dialog instead, and its confirm button leads to login through
                // LoginPromptCallback.
                if (Services.getAccount().isGuest()) {
                    SDAlertDlg alertDlg = SDAlertDlg.showDefaultDialog("提示", "登录后才能关注他哦!", (Activity) context,
                            new LoginPromptCallback(this));
                    alertDlg.setPositiveBnText("立即登录");
                } else {
                    // A request to follow one's own id is refused locally and nothing is sent.
                    if (announcer.id == Services.getAccount().getUid()) {
                        ToastUtils.showShort("您不能关注自己");
                    } else {
                        ProgressHud.show((Activity) context);
                        // The toggle does not flip here. It changes only when the manager's update
                        // reaches onDataChanged.
                        if (followButton.isSelected()) {
                            followManager.removeAttention(announcer.id, (Activity) context);
                        } else {
                            followManager.addAttention(announcer.id, (Activity) context);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
