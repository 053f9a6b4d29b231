/*
 * Screen that lists the user's play history and lets them clear it. onCreate fetches the history
 * manager, finds the views, attaches an adapter that reads count and records live from that
 * manager, then binds click handlers and registers for history data and play-state changes. Any
 * such change makes the adapter rebind its rows; onDestroy unregisters both listeners. Tapping a
 * row opens the detail screen of that record's album, and the right navigation button asks for
 * confirmation before clearing everything.
 */
package cn.galbelor.ting.ui.myinfo.play_history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.history.HistoryBase;
import cn.galbelor.ting.background.history.PlayHistory;
import cn.galbelor.ting.background.model.DataSource;
import cn.galbelor.ting.background.player.PlaybackController;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.discovery.albumdescri.ActivityAlbumDescri;
import cn.galbelor.ting.ui.widget.NavigationBar;

public class ActivityPlayHistory extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DataSource.DataListener, PlaybackController.PlayStateListener{

    /**
     * Convenience launcher; it needs no extras because the screen reads everything from the shared
     * services.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context,ActivityPlayHistory.class);
        context.startActivity(intent);
    }

    private NavigationBar navBar;
    private ListView historyList;
    private HistoryAdapter adapter;

    /**
     * Package-private so ClearHistoryListener can call clear() on it.
     */
    HistoryBase historyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play_history);

        // The manager is set before the adapter because the adapter's getCount reads it, and the
        // views before the adapter because it is attached to historyList; listeners come last,
        // once everything they touch exists.
        initManager();

        initViews();

        initAdapter();

        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters both listeners added in bindListeners, so the history and playback services
        // stop calling into this destroyed screen.
        Services.getHistoryBase().removeListener(this);
        Services.getPlaybackController().removePlayStateListener(this);
    }

    private void initManager() {
        historyManager = Services.getHistoryBase();
    }

    private void initViews() {
        navBar = (NavigationBar)findViewById(R.id.navBar);
        historyList = (ListView)findViewById(R.id.listPlayHistoryAlbums);
    }

    private void initAdapter() {
        adapter = new HistoryAdapter(this);

        historyList.setAdapter(adapter);
    }

    private void bindListeners() {
        navBar.getLeftView().setOnClickListener(this);
        navBar.getRightView().setOnClickListener(this);

        historyList.setOnItemClickListener(this);

        Services.getHistoryBase().addListener(this);
        Services.getPlaybackController().addPlayStateListener(this);
    }

    @Override
    public void onClick(View v) {
        // The left button closes the screen, the right one starts the clear flow; clicks from any
        // other id are ignored.
        switch (v.getId()) {
            case R.id.vgNavbarLeft:
                finish();
                break;
            case R.id.vgNavbarRight:
                confirmClear();
                break;
        }
    }

    private void confirmClear() {
        // With nothing recorded, no confirmation dialog is shown.
        if (historyManager.getCount() == 0) {
            return;
        }

        // The user's answer goes to ClearHistoryListener, which clears the history only on
        // confirmation.
        SDAlertDlg.showDefaultDialog("提示"
                ,"确定要清空全部播放记录？"
                ,this
                ,new ClearHistoryListener(this));
    }

    @Override
    public void onDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The record is read from the row's getTag, since the adapter's getItem returns null.
        if (view instanceof PlayHistoryItemView) {
            PlayHistory.PlayRecord record = (PlayHistory.PlayRecord)view.getTag();

            ActivityAlbumDescri.start(this,record.album);
        }
    }

    @Override
    public void onPlayStateChanged() {
        adapter.notifyDataSetChanged();
    }

    private class HistoryAdapter extends BaseAdapter {

        /**
         * Used only to construct new row views.
         */
        private Context context;

        public HistoryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return historyManager.getCount();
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
            PlayHistoryItemView itemView = null;

            // A recycled row is rebound with setInfo, which unbinds its old cover before showing
            // the new record.
            if (convertView != null) {
                itemView = (PlayHistoryItemView)convertView;
            } else {
                itemView = new PlayHistoryItemView(context);
            }

            itemView.setInfo(historyManager.getItem(position));

            return itemView;
        }
    }
}
