/*
 * Shows one announcer's header above a list of their albums, fed by an AnnouncerProfile loader.
 * onCreate takes the announcer from the static handoff and then builds the views, binds the
 * listeners and asks the loader for the first page. onPageLoaded rebinds the header from the
 * loader and redraws the list. Favor and playback changes also redraw it. onDestroy cancels the
 * request and drops the listeners, but only when the loader was created.
 */
package cn.galbelor.ting.ui.discovery.announcer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.cydevex.ui.Callback;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.album.AnnouncerProfile;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.DataSource;
import cn.galbelor.ting.background.model.PagedList;
import cn.galbelor.ting.background.model.User;
import cn.galbelor.ting.background.player.PlaybackController;
import cn.galbelor.ting.background.toast.ToastUtils;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.adapter.AlbumAdapter;
import cn.galbelor.ting.ui.discovery.albumdescri.ActivityAlbumDescri;
import cn.galbelor.ting.ui.view.AlbumListItem;
import cn.galbelor.ting.ui.widget.NavigationBar;

/**
 * Shows one announcer's header and album list. The announcer arrives only through start(), never
 * through the Intent.
 */
public class ActivityAnnouncer extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, Callback, DataSource.DataListener, PagedList.PagedListener, PlaybackController.PlayStateListener {
    private NavigationBar navBar;
    private ListView listView;
    private AnnouncerHeaderView headerView;
    private AnnouncerProfile announcerLoader;
    private AlbumAdapter adapter;
    /**
     * Starts as the announcer from start() and is replaced by the loader's announcer after each
     * successful page.
     */
    private User announcer;

    // Handed over by start() and taken once in initData()
    private static User pendingAnnouncer;

    /**
     * The static is set before the launch because onCreate reads it. Two calls before the first
     * onCreate leave only the second announcer.
     */
    public static void start(Context context, User announcer) {
        ActivityAnnouncer.pendingAnnouncer = announcer;
        context.startActivity(new Intent(context, ActivityAnnouncer.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcer);

        // initData must succeed first, because the header, adapter and loader all need the
        // announcer.
        if (!initData()) {
            finish();
        } else {
            // initViews creates headerView, which setupList attaches and bindAnnouncer fills, so
            // this order must hold.
            initViews();
            setupList();
            bindListeners();
            loadData();
        }
    }

    /**
     * Returns false when start() left nothing. The static is cleared so a later launch that skips
     * start() finds nothing.
     */
    private boolean initData() {
        boolean result = true;
        if (ActivityAnnouncer.pendingAnnouncer == null) {
            result = false;
        } else {
            announcer = ActivityAnnouncer.pendingAnnouncer;
            ActivityAnnouncer.pendingAnnouncer = null;
            announcerLoader = new AnnouncerProfile(announcer);
            adapter = new AlbumAdapter(this,announcerLoader);
        }
        return result;
    }

    private void initViews() {
        navBar = (NavigationBar) findViewById(R.id.navBar);
        listView = (ListView) findViewById(R.id.lvAlbumList);
        headerView = new AnnouncerHeaderView(this, announcer);
    }

    private void setupList() {
        // On older Android a ListView accepts headers only before setAdapter. The header also
        // takes position 0, which is why onItemClick checks the row type, not the position.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        headerView.bindAnnouncer(announcer);
    }

    private void bindListeners() {
        navBar.getLeftView().setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // The FavorManager registration is removed in call(). The playback registration is removed
        // in onDestroy.
        Services.getFavorManager().addListener(this);
        Services.getPlaybackController().addPlayStateListener(this);
    }

    private void loadData() {
        // Starts the first page; the result arrives in onPageLoaded.
        announcerLoader.refresh(this);
    }

    @Override
    public void onClick(View v) {
        // Only the nav bar's left view has this listener, so back works only while that view's id
        // is vgNavbarLeft.
        switch (v.getId()) {
            case R.id.vgNavbarLeft:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageLoaded(boolean succeeded, boolean more, String error) {
        if (succeeded) {
            // The header is rebound from the loader's announcer, so the counts it shows follow the
            // loaded data.
            announcer = announcerLoader.announcer;
            headerView.bindAnnouncer(announcer);
            adapter.notifyDataSetChanged();
        } else {
            // On failure the list keeps its current rows and only the error is toasted.
            ToastUtils.showShort(error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // announcerLoader is still null when initData() failed, since onDestroy runs after that
        // finish() too; nothing was registered then.
        if(announcerLoader != null){
            announcerLoader.cancelRequest();
            // call() releases the adapter and the FavorManager listener.
            call();
            Services.getPlaybackController().removePlayStateListener(this);
            // The header registered itself with AttentionManager in its constructor. It lives only
            // as long as this screen, so it is removed here.
            Services.getAttentionManager().removeListener(headerView);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A recreated screen, after a rotation say, takes the announcer again as from start().
        pendingAnnouncer = announcer;
    }

    @Override
    public void call() {
        // This is the Callback entry, which onDestroy also uses. The null check covers a call
        // before initData has built the adapter.
        if (adapter != null) {
            adapter.call();
        }
        Services.getFavorManager().removeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row is not an AlbumListItem, so taps on it are ignored. A row's album is read
        // from its view tag.
        if (view instanceof AlbumListItem) {
            ActivityAlbumDescri.start(this, (Album) view.getTag());
        }
    }

    @Override
    public void onPlayStateChanged() {
        // Redraws the rows when the player's state changes.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataChanged() {
        // Redraws the rows when the favorites change.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
