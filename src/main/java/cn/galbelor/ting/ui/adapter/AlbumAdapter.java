/*
 * Feeds a list view with album rows taken from a DataSource. It builds an AlbumListItem only when
 * the list offers no view to recycle, and otherwise rebinds the view it is handed. Each item view
 * it creates is remembered so that call() can pass the call on to all of them and then drop them.
 */
package cn.galbelor.ting.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.cydevex.ui.Callback;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.DataSource;
import cn.galbelor.ting.ui.view.AlbumListItem;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter implements Callback{
    private Context context;
    /**
     * Holds only the views this adapter built itself; a recycled view was added when it was first
     * made, so none is listed twice.
     */
    private ArrayList<AlbumListItem> albumViews = new ArrayList<AlbumListItem>();
    private DataSource<? extends Album> albums;

    public AlbumAdapter(Context context, DataSource<? extends Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums.getCount();
    }

    @Override
    public Object getItem(int position) {
        return albums.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumListItem itemView;
        if (convertView != null) {
            itemView = (AlbumListItem) convertView;
        } else {
            itemView = new AlbumListItem(context);
            albumViews.add(itemView);
        }
        // Every row, new or recycled, is rebound to the album now at this position, so a reused
        // view never keeps the album it showed before.
        itemView.setAlbum(albums.getItem(position));
        return itemView;
    }

    @Override
    public void call() {
        for (AlbumListItem v : albumViews) {
            v.call();
        }
        albumViews.clear();
    }
}
