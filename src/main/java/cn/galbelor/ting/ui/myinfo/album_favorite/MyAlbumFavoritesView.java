/*
 * Lists the user's favorite albums under a title that shows their count, and opens an album's
 * detail screen when its row is tapped. start() wires the list to the favorites manager and
 * registers this view for favorites data changes and play-state changes; each event refreshes the
 * title or rebinds the rows. call() is the teardown: it unbinds the cover of every row the adapter
 * created and unregisters both listeners. The adapter reads count and items live from the manager,
 * so the list always mirrors the manager's current contents.
 */
package cn.galbelor.ting.ui.myinfo.album_favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.ui.Callback;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.album2.FavorAlbum;
import cn.galbelor.ting.background.album2.FavorManager;
import cn.galbelor.ting.background.model.DataSource;
import cn.galbelor.ting.background.player.PlaybackController;
import cn.galbelor.ting.ui.discovery.albumdescri.ActivityAlbumDescri;

import java.util.ArrayList;

public class MyAlbumFavoritesView extends LinearLayout implements AdapterView.OnItemClickListener, Callback, DataSource.DataListener, PlaybackController.PlayStateListener{

    /**
     * Kept for building rows in the adapter and for starting the detail activity on click.
     */
    private Context context;

    /**
     * The favorites source; it stays null until start() runs.
     */
    private FavorManager albumList;

    private ListView listView;
    private FavoritesAdapter adapter;

    //====================================title
    private TextView countText;

    public MyAlbumFavoritesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_my_album_favorites,this);

        countText = (TextView)findViewById(R.id.textMyFavorAlbumCount);
        listView = (ListView)findViewById(R.id.listFavorAlbum);
    }

    /**
     * The adapter is built before the data and play-state listeners are added, because
     * onDataChanged and onPlayStateChanged use it without a null check.
     */
    public void start() {
        albumList = Services.getFavorManager();

        adapter = new FavoritesAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        updateTitle();

        albumList.addListener(this);

        Services.getPlaybackController().addPlayStateListener(this);
    }

    private void updateTitle() {
        StringBuilder builder = new StringBuilder();
        // With 5 favorites, the title is the label followed by " (5)"; the count is read from the
        // same manager the adapter uses, so title and list agree.
        builder.append("我收藏的专辑")
                .append(" (")
                .append(albumList.getCount())
                .append(")");

        countText.setText(builder.toString());
    }

    @Override
    public void call() {
        // The adapter exists only after start(), so this guard lets teardown run even if no rows
        // were ever made.
        if (adapter != null) {
            adapter.releaseViews();
        }

        albumList.removeListener(this);

        Services.getPlaybackController().removePlayStateListener(this);
    }

    @Override
    public void onDataChanged() {
        updateTitle();

        adapter.notifyDataSetChanged();
    }

    /**
     * Every play-state change rebinds all visible rows, so row content follows playback without a
     * data change.
     */
    @Override
    public void onPlayStateChanged() {
        adapter.notifyDataSetChanged();
    }

    //===============================on item click
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only album rows are handled, and the album comes from the row's getTag because the
        // adapter's getItem returns null.
        if (view instanceof AlbumFavoriteItemView) {
            FavorAlbum item = (FavorAlbum)view.getTag();

            ActivityAlbumDescri.start(context,item);
        }
    }

    private class FavoritesAdapter extends BaseAdapter {

        /**
         * Every row this adapter creates, added once when it is built; recycled rows are already
         * in the list, so none appears twice.
         */
        private ArrayList<AlbumFavoriteItemView> itemViews = new ArrayList<AlbumFavoriteItemView>();

        @Override
        public int getCount() {
            // The count is read from the manager on each call rather than cached, so a notify
            // after any change picks up the new size.
            return MyAlbumFavoritesView.this.albumList.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Rows carry their album through getTag, so item and id lookups are not used here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumFavoriteItemView vItem = null;
            // The cast relies on every recycled view coming from this adapter, which only creates
            // AlbumFavoriteItemView rows.
            if (null != convertView) {
                vItem = (AlbumFavoriteItemView)convertView;
            } else {
                vItem = new AlbumFavoriteItemView(MyAlbumFavoritesView.this.context);
                itemViews.add(vItem);
            }


            FavorAlbum album = MyAlbumFavoritesView.this.albumList.getItem(position);

            vItem.setAlbum(album);

            return vItem;
        }

        public void releaseViews() {
            // Unbinds each tracked row's cover, then empties the list; any rows built afterwards
            // are tracked again from scratch.
            for (AlbumFavoriteItemView itemView : itemViews) {
                itemView.call();
            }

            itemViews.clear();
        }
    }
}
