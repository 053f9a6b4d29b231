/*
 * Shows the downloaded albums as a list, with a placeholder view when there are none, and opens an
 * album's track screen on tap. The adapter reads the shared DownloadAlbumList directly, so any
 * reported change needs only notifyDataSetChanged. Each row is a DownloadedAlbumItemView that
 * listens to its own album. The adapter keeps every row it creates, so onDestroyView can detach
 * them all along with the fragment's own listeners.
 */
package cn.galbelor.ting.ui.download;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.download.DownloadAlbum;
import cn.galbelor.ting.background.download.DownloadAlbumList;
import cn.galbelor.ting.background.model.DataSource;
import cn.galbelor.ting.background.player.PlaybackController;
import cn.galbelor.ting.ui.BaseActivity;

import java.util.ArrayList;

/**
 * List of downloaded albums. Between onCreateView and onDestroyView it listens to the album list
 * and to play-state changes.
 */
public class DownloadedFragment extends Fragment
        implements AdapterView.OnItemClickListener, DataSource.DataListener,
        PlaybackController.PlayStateListener {
    private View rootView;
    private ListView listView;
    private LinearLayout emptyView;

    /**
     * Fetched once when the fragment is constructed, then shared by the adapter, the listeners and
     * the placeholder checks.
     */
    private DownloadAlbumList albumManager = Services.getDownloadAlbumList();

    private AlbumAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloaded, null);
        listView = (ListView) rootView.findViewById(R.id.listDownloadedAlbums);
        emptyView = (LinearLayout) rootView.findViewById(R.id.linearNoContent);

        adapter = new AlbumAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Registered only after the adapter exists, so a callback arriving right away finds it
        // set.
        albumManager.addListener(this);
        Services.getPlaybackController().addPlayStateListener(this);

        // The same check as in onDataChanged, so the placeholder is correct from the first draw
        // and not only after a change.
        if (albumManager.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseActivity.cleanView(rootView);
        rootView = null;

        // Removing exactly what onCreateView added means a recreated view registers each listener
        // once.
        albumManager.removeListener(this);
        Services.getPlaybackController().removePlayStateListener(this);
        if (adapter != null) {
            // Detaches every row from its album, since each row would otherwise keep listening
            // after the list is gone.
            adapter.releaseItems();
            adapter = null;
        }
    }

    @Override
    public void onDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // The placeholder follows the album count after every change; for example, removing the
        // last album shows it.
        if (albumManager.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view instanceof DownloadedAlbumItemView) {
            // The row's getTag returns the album bound to it, so no position lookup is needed.
            DownloadAlbum album = (DownloadAlbum) view.getTag();
            ActivityDownloadedAlbumAudios.start(getActivity(), album);
        }
    }

    @Override
    public void onPlayStateChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class AlbumAdapter extends BaseAdapter {
        /**
         * Holds every row this adapter ever created. Recycled views are not added again, so each
         * row appears once.
         */
        private ArrayList<DownloadedAlbumItemView> items = new ArrayList<>();
        private Context context;

        public AlbumAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return albumManager.getCount();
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
            DownloadedAlbumItemView view;
            if (convertView != null) {
                // Rows are only created below, so a recycled view is always a
                // DownloadedAlbumItemView, and setAlbum detaches it from its old album before
                // rebinding.
                view = (DownloadedAlbumItemView) convertView;
            } else {
                view = new DownloadedAlbumItemView(context);
                items.add(view);
            }

            view.setAlbum(albumManager.getItem(position));

            return view;
        }

        public void releaseItems() {
            // call() on each row removes it as its album's listener.
            for (DownloadedAlbumItemView item : items) {
                item.call();
            }
            items.clear();
        }
    }
}
