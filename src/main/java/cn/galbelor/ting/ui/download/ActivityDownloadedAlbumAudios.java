/*
 * Lists the tracks of one downloaded album and lets the user play, delete, reorder or clear them.
 * The album is handed over through the static pendingAlbum field, not the Intent. start() sets it,
 * loadAlbum takes and clears it, and onSaveInstanceState puts it back. Once loaded, the screen
 * listens to both the album and the playback controller, refreshes the list when either reports a
 * change, and removes both listeners in onDestroy. Delete and clear go through confirmation
 * dialogs whose callbacks reach back into the package-visible fields album, audioList and
 * batchOperateView.
 */
package cn.galbelor.ting.ui.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.download.DownloadAlbum;
import cn.galbelor.ting.background.model.DataSource;
import cn.galbelor.ting.background.model.Track;
import cn.galbelor.ting.background.player.PlaybackController;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.play.ActivityPlay;
import cn.galbelor.ting.ui.widget.NavigationBar;

public class ActivityDownloadedAlbumAudios extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, DataSource.DataListener,
        PlaybackController.PlayStateListener {
    /**
     * Holds one album at a time, so a second start() before the first screen reads it replaces the
     * first.
     */
    private static DownloadAlbum pendingAlbum;

    private NavigationBar navBar;
    /**
     * Left package-visible, like album and batchOperateView, so the dialog callbacks in this
     * package can reach them.
     */
    ListView audioList;

    DownloadAlbum album;

    private AudioAdapter adapter;

    View batchOperateView;

    public static void start(Activity activity, DownloadAlbum album) {
        pendingAlbum = album;

        Intent intent = new Intent(activity, ActivityDownloadedAlbumAudios.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_album_audios);

        // With no album handed over there is nothing to show, so the screen closes before binding
        // views or registering any listener.
        if (!loadAlbum()) {
            finish();
        } else {
            bindViews();
            setupList();
            registerListeners();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // album is null when loadAlbum found nothing, and in that case no album listener was
        // added.
        if (album != null) {
            album.removeListener(this);
        }
        Services.getPlaybackController().removePlayStateListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A recreated screen, after a rotation say, takes the album again as from start().
        pendingAlbum = album;
    }

    private boolean loadAlbum() {
        // Taking the value and clearing it makes the hand-over one-shot, so a later screen cannot
        // pick up an album meant for an earlier one.
        album = pendingAlbum;
        pendingAlbum = null;

        return album != null;
    }

    private void bindViews() {
        navBar = (NavigationBar) findViewById(R.id.navBar);
        audioList = (ListView) findViewById(R.id.listDownloadedAudios);
    }

    private void setupList() {
        navBar.setLeftTextView(album.getAlbum().name);

        // Loads before the adapter is created, because the adapter reads album.getCount and
        // album.getItem directly on every redraw.
        album.load();

        addBatchHeader();

        adapter = new AudioAdapter(this);
        audioList.setAdapter(adapter);
    }

    private void addBatchHeader() {
        batchOperateView = LayoutInflater.from(this)
                .inflate(R.layout.view_downloaded_batch_operate, null);
        // The header is added before setAdapter in setupList, which older Android ListView
        // versions require.
        audioList.addHeaderView(batchOperateView);

        Button button = (Button) batchOperateView.findViewById(R.id.bnSort);
        button.setOnClickListener(this);
        // Label and selected state start from the album's order: ascending shows the first label
        // unselected, descending shows the second label selected.
        if (album.isAscending()) {
            button.setText("正序");
            button.setSelected(false);
        } else {
            button.setText("反序");
            button.setSelected(true);
        }
    }

    private void registerListeners() {
        navBar.getLeftView().setOnClickListener(this);
        navBar.getRightView().setOnClickListener(this);
        audioList.setOnItemClickListener(this);
        Services.getPlaybackController().addPlayStateListener(this);
        album.addListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vgNavbarRight:
                confirmClearAlbum();
                break;
            case R.id.vgNavbarLeft:
                finish();
                break;
            case R.id.bnSort:
                // The button's own selected flag tracks the order and flips together with
                // album.toggleOrder, so label and data stay matched.
                if (v.isSelected()) {
                    v.setSelected(false);
                    ((Button) v).setText("正序");
                } else {
                    v.setSelected(true);
                    ((Button) v).setText("反序");
                }
                album.toggleOrder();
                break;
        }
    }

    private void confirmClearAlbum() {
        // With zero tracks no dialog is shown at all.
        if (album.getCount() != 0) {
            SDAlertDlg.showDefaultDialog(
                    "提示", "确定要清空该专辑的" + album.getCount() + "个节目？",
                    this, new ClearAlbumCallback(this)
            );
        }
    }

    @Override
    public void onDataChanged() {
        // adapter is null until setupList has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the header in the list, onItemClick positions are shifted by one, so the track is
        // read from the row's tag instead. Taps on the header are not a DownloadedAudioItemView
        // and are ignored.
        if (view instanceof DownloadedAudioItemView) {
            Track audio = (Track) view.getTag();
            // Starts the tapped track within this album, then opens the player screen.
            Services.getPlaybackController().onPlayInfoChanged(album.getAlbum(), audio, true);
            ActivityPlay.start(this);
        }
    }

    /**
     * Called by a row's remove button. The track is removed only if the user confirms, in
     * DeleteAudioCallback.
     */
    public void confirmDeleteAudio(Track audio) {
        SDAlertDlg.showDefaultDialog(
                "提示", "确定删除节目: " + audio.name + "？",
                this, new DeleteAudioCallback(this, audio)
        );
    }

    @Override
    public void onPlayStateChanged() {
        // Refreshes rows on each play-state change so the play indicator follows the player. It is
        // registered only after setupList has created the adapter.
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the album live on every call, so notifyDataSetChanged is all that is needed after the
     * album or the play state changes.
     */
    private class AudioAdapter extends BaseAdapter {
        private Context context;

        public AudioAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return album.getCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DownloadedAudioItemView view;
            // Only this method creates rows, so a recycled view is always a
            // DownloadedAudioItemView, and bind overwrites everything it shows.
            if (convertView != null) {
                view = (DownloadedAudioItemView) convertView;
            } else {
                view = new DownloadedAudioItemView(context);
            }
            view.bind(ActivityDownloadedAlbumAudios.this, album, album.getItem(position));

            return view;
        }
    }
}
