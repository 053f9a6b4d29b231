/*
 * Shows one album: a header with cover, name, category, favor and play counts, plus a three-page
 * pager (intro, programs, related) driven by tab buttons and swipes. start() hands the album over
 * through a static field and finishes the instance opened before it. onCreate consumes that album,
 * starts the detail request, then finds views, fills them and binds listeners, in that order.
 * Detail results refresh the header and intro page, and play-state callbacks redraw the cover. A
 * "more" overlay leads to a WiFi-only batch download or to a share sheet whose picks post through
 * the shared social service.
 */
package cn.galbelor.ting.ui.discovery.albumdescri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.net.NetworkUtils;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.album.AlbumDetail;
import cn.galbelor.ting.background.api.ActionReporter;
import cn.galbelor.ting.background.api.ShareHelper;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.User;
import cn.galbelor.ting.background.player.PlaybackController;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.discovery.AlbumDescriFragment;
import cn.galbelor.ting.ui.discovery.FragmentListPagerAdapter;
import cn.galbelor.ting.ui.discovery.announcer.ActivityAnnouncer;
import cn.galbelor.ting.ui.view.AlbumCoverView;
import cn.galbelor.ting.ui.widget.NavigationBar;
import cn.galbelor.ting.ui.widget.SheetDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Album detail screen with three pager pages: intro (0), program list (1) and related albums (2).
 * It also listens for detail loading, play-state changes and share sheet picks.
 */
public class ActivityAlbumDescri extends BaseActivity implements
		View.OnClickListener, AlbumDetail.LoadCallback,
		PlaybackController.PlayStateListener, SheetDialog.OnItemSelectedListener {

	// 上一个启动的activity，用于自动关闭
	private static Activity sActivity;
	// 即将显示的album
	private static Album pendingAlbum;
	/**
	 * Created in loadAlbumData from pendingAlbum; stays null only if the screen finished because
	 * no album was pending. Package-visible so DownloadConfirmListener can read it.
	 */
	AlbumDetail albumData;
	/**
	 * Filled in findViews in page order, so index i is the tab of pager page i; selectTab relies
	 * on this.
	 */
	private List<RelativeLayout> navLayouts = new ArrayList<>();
	private FragmentListPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * List order is pager order: 0 intro, 1 programs, 2 related. programPage, relatedPage and
	 * loadIntoFragment's getItem(0) all depend on it.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	private NavigationBar navBar;
	private AlbumCoverView albumCover;
	private TextView albumNameView;
	private TextView authorView;
	private TextView collectCountView;
	private TextView playCountView;
	private TextView orderTabView;
	private View favorView;
	TextView downloadView;
	FrameLayout moreFrame;
	private TextView shareView;
	private SheetDialog shareDialog;
	private ShareHelper shareController;
	private SocializeListeners.SnsPostListener shareListener;
	/**
	 * Given bounds in loadDrawables because setCompoundDrawables draws with a drawable's existing
	 * bounds; setOrderText picks one per sort order, and onDestroy drops both.
	 */
	private Drawable reverseOrderDrawable;
	private Drawable positiveOrderDrawable;
	private final int programPage = 1;
	private final int relatedPage = 2;

	/**
	 * Finishes the album screen registered last, if any, then parks the album in pendingAlbum for
	 * the new instance's onCreate to take, so the object itself is handed over instead of going
	 * through intent extras.
	 */
	public static void start(Context cx, Album album) {
		if (sActivity != null) {
			sActivity.finish();
			sActivity = null;
		}
		Intent intent = new Intent(cx, ActivityAlbumDescri.class);
		pendingAlbum = album;
		// NEW_TASK lets cx be a non-Activity context, such as the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_descri);
		// Registers this instance so the next start() can finish it.
		sActivity = this;
		// With no pending album there is nothing to show, so the screen closes before any view
		// lookup. loadAlbumData must run first: it builds the pager adapter and the order
		// drawables that setupViews and setOrderText use.
		if (!loadAlbumData()) {
			finish();
			return;
		}
		findViews();
		setupViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checked so that an older screen destroyed after a newer one registered does not clear
		// the newer registration.
		if (sActivity == this) {
			sActivity = null;
		}
		// albumData is null when onCreate finished early, so there is no listener to remove.
		if (albumData != null) {
			albumData.removeListener(this);
		}
		// Undoes the registration made in bindListeners.
		Services.getPlaybackController().removePlayStateListener(this);
		reverseOrderDrawable = null;
		positiveOrderDrawable = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A recreated screen, after a rotation say, takes the album again as from start().
		pendingAlbum = albumData;
	}

	public AlbumDetail getAlbumData() {
		return albumData;
	}

	/**
	 * Takes pendingAlbum and clears it, so each pending album feeds one screen only; returns false
	 * if none was waiting. On success the three pages, the detail request and the share setup are
	 * all in place before any view is touched.
	 */
	private boolean loadAlbumData() {
		if (pendingAlbum == null)
			return false;
		albumData = new AlbumDetail(pendingAlbum);
		pendingAlbum = null;

		Services.getActionReporter().report(albumData.id, ActionReporter.ReportAction.kPlay,
				albumData.source, null);
		Services.getFavorManager().markRead(albumData.id);

		fragments.add(new AlbumIntroFragment());
		fragments.add(new AlbumDescriFragment());
		fragments.add(new RelativeAlbumFragment());
		pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
		loadDrawables();

		bindAlbumData();

		shareController = Services.getShareHelper();
		shareController.socialService.getConfig().o();
		shareListener = new ShareListener(this);
		return true;
	}

	private void loadDrawables() {
		reverseOrderDrawable = getResources().getDrawable(
				R.drawable.reverse_order);
		reverseOrderDrawable.setBounds(0, 0,
				reverseOrderDrawable.getMinimumWidth(),
				reverseOrderDrawable.getMinimumHeight());

		positiveOrderDrawable = getResources().getDrawable(
				R.drawable.positive_order);
		positiveOrderDrawable.setBounds(0, 0,
				positiveOrderDrawable.getMinimumWidth(),
				positiveOrderDrawable.getMinimumHeight());
	}

	/**
	 * The listener is added before the request so the result reaches onDetailLoaded; onDestroy
	 * removes it again.
	 */
	private void bindAlbumData() {
		albumData.addListener(this);
		albumData.requestDetail();
	}

	private void findViews() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		RelativeLayout navLayout = (RelativeLayout) findViewById(R.id.rela_navigation0);
		navLayout.setOnClickListener(this);
		navLayouts.add(navLayout);
		navLayout = (RelativeLayout) findViewById(R.id.rela_navigation1);
		navLayout.setOnClickListener(this);
		navLayouts.add(navLayout);
		navLayout = (RelativeLayout) findViewById(R.id.rela_navigation2);
		navLayout.setOnClickListener(this);
		navLayouts.add(navLayout);

		navBar = (NavigationBar) findViewById(R.id.navBar);
		albumCover = (AlbumCoverView) findViewById(R.id.viewAlbumCover);
		albumNameView = (TextView) findViewById(R.id.tvAudioName);
		authorView = (TextView) findViewById(R.id.tvAudioAuthor);
		collectCountView = (TextView) findViewById(R.id.tvCollectCount);
		playCountView = (TextView) findViewById(R.id.tvPlayCount);
		orderTabView = (TextView) findViewById(R.id.tvAudioTab);
		favorView = findViewById(R.id.viewFavorState);

		moreFrame = (FrameLayout) findViewById(R.id.frameMore);
		downloadView = (TextView) findViewById(R.id.tvMoreDownload);
		shareView = (TextView) findViewById(R.id.tvMoreShare);

		shareDialog = new SheetDialog(this, this, "分享给好友");
	}

	/**
	 * Needs both loadAlbumData and findViews done, since it uses the adapter, views and drawables
	 * they create.
	 */
	private void setupViews() {
		viewPager.setAdapter(pagerAdapter);

		albumCover.setAlbum(albumData, false);

		initTabs();
		refreshInfo();
		refreshFavorState();

		// The ids 1 to 4 given here are the ones onItemSelected switches on, so changing one means
		// changing both.
		shareDialog.addItemWithIcon("微信", R.drawable.wx_logo, 1, false);
		shareDialog.addItemWithIcon("微信朋友圈", R.drawable.wx_circle_logo, 2, false);
		shareDialog.addItemWithIcon("新浪微博", R.drawable.sina_logo, 3, false);
		shareDialog.addItemWithIcon("QQ空间", R.drawable.qzone_logo, 4, true);
	}

	private void initTabs() {
		selectTab(programPage);
		viewPager.setCurrentItem(programPage);
	}

	private void refreshInfo() {
		albumNameView.setText(albumData.name);
		authorView.setText(albumData.categoryName);
		collectCountView.setText("" + albumData.favorCount);
		playCountView.setText("" + albumData.playCount);
	}

	private void refreshFavorState() {
		favorView.setSelected(albumData.isFavorite());
	}

	private void bindListeners() {
		navBar.getLeftView().setOnClickListener(this);
		navBar.getRightView().setOnClickListener(this);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		favorView.setOnClickListener(this);
		authorView.setOnClickListener(this);
		downloadView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		moreFrame.setOnTouchListener(new MoreMenuTouchListener(this));
		Services.getPlaybackController().addPlayStateListener(this);
	}

	/**
	 * Flips by the state read first, toasts the outcome, then refreshFavorState re-reads
	 * isFavorite for the favor view instead of assuming the flip took.
	 */
	private void toggleFavor() {
		if (albumData.isFavorite()) {
			Services.getFavorManager().remove(albumData.id);
			AppController.getInstance().showToast("已取消收藏", Toast.LENGTH_SHORT);
		} else {
			Services.getFavorManager().add(albumData);
			AppController.getInstance().showToast("已加入我的收藏",
					Toast.LENGTH_SHORT);
		}
		refreshFavorState();
	}

	/**
	 * Download is offered only on WiFi: otherwise the dialog's relabelled positive button opens
	 * wireless settings through WifiSwitchListener. On WiFi the prompt names the program count,
	 * e.g. albumNum 12 gives "(12个)", and DownloadConfirmListener acts on the answer.
	 */
	private void confirmDownload() {
		if (!NetworkUtils.isWifiConnected(this)) {
			SDAlertDlg.showDefaultDialog("温馨提示",
					"亲，我们仅支持WIFI环境下载专辑，请先切换网络哦", this,
					new WifiSwitchListener(this)).setPositiveBnText("切换网络");
		} else {
			SDAlertDlg.showDefaultDialog("提示", "确定下载该专辑全部节目("
					+ albumData.albumNum + "个)？", this,
					new DownloadConfirmListener(this));
		}
	}

	// 切换节目部分的正反序
	private void toggleOrder() {
		// The program tab works in two steps: from another page a tap only moves to the program
		// page, where onPageSelected sets the label; a tap while already there flips the order.
		if (viewPager.getCurrentItem() == programPage) {
			// The next order is read from the label text, so the label and the fragment's sort
			// state must stay in step; each tap flips both, e.g. label 正序 becomes 反序 and the list
			// reverses.
			if (orderTabView.getText().equals("正序")) {
				setOrderText("反序");
			} else {
				setOrderText("正序");
			}
			((AlbumDescriFragment) pagerAdapter.getItem(programPage)).toggleSortOrder();
		} else {
			if (viewPager.getCurrentItem() == programPage) {
				return;
			}
			viewPager.setCurrentItem(programPage);
		}
	}

	// 专辑数据加载完毕
	@Override
	public void onDetailLoaded(boolean success, String error) {
		// On success the header, cover and intro page are refilled from the loaded fields; on
		// failure only the error text is shown and the earlier values stay.
		if (success) {
			refreshInfo();
			albumCover.setAlbum(albumData, false);
			loadIntoFragment(albumData);
		} else {
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Re-binds the same album to the cover on each play-state change so the cover view can redraw
	 * for the new state.
	 */
	@Override
	public void onPlayStateChanged() {
		// Runs on every play-state change until onDestroy unregisters it.
		albumCover.setAlbum(albumData, false);
	}

	/**
	 * Keeps the tab highlight and order label matched to the page reached by swiping or by
	 * setCurrentItem.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			selectTab(index);
			// The program page's label is read back from the fragment's isReverseOrder, so it is
			// right again after leaving and returning; other pages show the plain 节目 label with no
			// icon.
			if (index == programPage) {
				if (((AlbumDescriFragment) pagerAdapter.getItem(programPage)).isReverseOrder()) {
					setOrderText("反序");
				} else {
					setOrderText("正序");
				}
			} else {
				setOrderText("节目");
			}
		}

	}

	/**
	 * Sets the first two children of every tab layout, selected for the matching index and cleared
	 * for all others; an index outside 0..2 clears every tab.
	 */
	private void selectTab(int index) {
		for (int i = 0; i < navLayouts.size(); i++) {
			if (i == index) {
				navLayouts.get(i).getChildAt(0).setSelected(true);
				navLayouts.get(i).getChildAt(1).setSelected(true);
			} else {
				navLayouts.get(i).getChildAt(0).setSelected(false);
				navLayouts.get(i).getChildAt(1).setSelected(false);
			}
		}
	}

	/**
	 * Accepts only these three labels; any other text leaves the view unchanged. The order icon
	 * sits on the right.
	 */
	private void setOrderText(String text) {
		if (text.equals("节目")) {
			orderTabView.setText("节目");
			orderTabView.setCompoundDrawables(null, null, null, null);
		} else if (text.equals("正序")) {
			orderTabView.setText("正序");
			orderTabView.setCompoundDrawables(null, null,
					positiveOrderDrawable, null);
		} else if (text.equals("反序")) {
			orderTabView.setText("反序");
			orderTabView.setCompoundDrawables(null, null,
					reverseOrderDrawable, null);
		}
	}

	/**
	 * The intro fragment keeps the album even before its view exists and fills the view in
	 * onCreateView, so an early call is not lost.
	 */
	private void loadIntoFragment(AlbumDetail album) {
		((AlbumIntroFragment) pagerAdapter.getItem(0)).setAlbum(album);
	}

	/**
	 * 0 stands for no album; RelativeAlbumFragment treats 0 as not yet set.
	 */
	long getAlbumId() {
		return albumData == null ? 0 : albumData.id;
	}

	@Override
	public void onBackPressed() {
		// A first back press only closes an open share sheet; the next one leaves the screen.
		if (shareDialog.hideIfShowing()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the SSO handler registered for this request code, completing a login
		// the share service started; codes with no handler are ignored.
		UMSsoHandler ssoHandler = Services.getShareHelper().socialService.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vgNavbarLeft:
			finish();
			break;
		// Opens the more overlay; MoreMenuTouchListener hides it on a touch outside the download
		// button, and the download and share items hide it themselves.
		case R.id.vgNavbarRight:
			moreFrame.setVisibility(View.VISIBLE);
			break;
		case R.id.rela_navigation0:
			// Tabs 0 and 2 return early when their page is already showing, so a repeat tap does
			// nothing.
			if (viewPager.getCurrentItem() == 0) {
				return;
			}
			viewPager.setCurrentItem(0);
			break;
		case R.id.rela_navigation1:
			toggleOrder();
			break;
		case R.id.rela_navigation2:
			if (viewPager.getCurrentItem() == relatedPage) {
				return;
			}
			viewPager.setCurrentItem(relatedPage);
			break;
		case R.id.viewFavorState:
			toggleFavor();
			break;
		case R.id.tvMoreDownload:
			moreFrame.setVisibility(View.GONE);
			confirmDownload();
			break;
		case R.id.tvMoreShare:
			moreFrame.setVisibility(View.GONE);
			// Sets up the share content (name, cover URL, id) before showing the sheet; the
			// channel the user picks is posted in onItemSelected.
			shareController.shareAlbum(this, albumData.name, albumData
					.getCoverImage().getUrl(), albumData.id);
			shareDialog.show();
			break;
		case R.id.tvAudioAuthor:
			// The category line doubles as a link to the announcer page, built from
			// categoryTypeId.
			ActivityAnnouncer.start(this, new User(albumData.categoryTypeId));
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(int itemId) {
		// Item ids come from setupViews; each posts the prepared share to one platform and reports
		// back through shareListener. Unknown ids do nothing.
		switch (itemId) {
		case 1:
			shareController.socialService.postShare(this,
					SHARE_MEDIA.WEIXIN, shareListener);
			break;
		case 2:
			shareController.socialService.postShare(this,
					SHARE_MEDIA.WEIXIN_CIRCLE, shareListener);
			break;
		case 3:
			shareController.socialService.postShare(this, SHARE_MEDIA.SINA,
					shareListener);
			break;
		case 4:
			shareController.socialService.postShare(this,
					SHARE_MEDIA.QZONE, shareListener);
			break;
		default:
			break;
		}
	}

}
