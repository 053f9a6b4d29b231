/*
 * Binds a paged album source to a BaseListView with an AlbumAdapter and ties the list to app-wide
 * services. bindData registers this view with the playback controller and the favor manager, and
 * call() unregisters both after BaseListView's own cleanup, so a bound view must later receive
 * call() to stop getting updates. Item taps start the album detail activity for the album carried
 * in the row's tag.
 */
package cn.galbelor.ting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import cn.cydevex.ui.Callback;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.model.PagedList;
import cn.galbelor.ting.background.player.PlaybackController;
import cn.galbelor.ting.ui.adapter.AlbumAdapter;
import cn.galbelor.ting.ui.discovery.albumdescri.ActivityAlbumDescri;
import cn.galbelor.ting.ui.widget.BaseListView;

/**
 * Album result list. It opens the album detail page on item tap and redraws on every play-state
 * change.
 */
public class AlbumListView extends BaseListView
        implements AdapterView.OnItemClickListener, Callback, PlaybackController.PlayStateListener {

    /**
     * Kept for starting the detail activity; the adapter gets the AppController instance instead.
     */
    private Context context;

    public AlbumListView(Context context) {
        super(context);
        this.context = context;
    }

    public AlbumListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void bindData(boolean loadMoreEnabled, PagedList<? extends Album> source) {
        super.bind(loadMoreEnabled, source, new AlbumAdapter(AppController.getInstance(), source));
        getListView().setOnItemClickListener(this);

        Services.getPlaybackController().addPlayStateListener(this);

        Services.getFavorManager().addListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Only AlbumListItem rows open details, since only they return an Album from getTag.
        if (view instanceof AlbumListItem) {
            Album album = (Album) view.getTag();
            ActivityAlbumDescri.start(context,album);
        }
    }

    @Override
    public void call() {
        super.call();
        Services.getPlaybackController().removePlayStateListener(this);
        Services.getFavorManager().removeListener(this);
    }

    @Override
    public void onPlayStateChanged() {
        // adapter may still be null before bind. Each play-state change redraws the whole list.
        if(adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }
}
