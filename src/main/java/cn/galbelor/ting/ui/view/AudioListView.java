/*
 * Paged list of audio tracks that opens the player screen when a row is tapped and redraws its
 * rows when playback state changes. loadData binds the page source through BaseListView with a new
 * AudioAdapter and registers for item clicks and play-state events. call() releases the source and
 * adapter through the base class and then unregisters the play-state listener.
 */
package cn.galbelor.ting.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import cn.cydevex.ui.Callback;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.album.AlbumItem;
import cn.galbelor.ting.background.model.PagedList;
import cn.galbelor.ting.background.player.PlaybackController;
import cn.galbelor.ting.ui.adapter.AudioAdapter;
import cn.galbelor.ting.ui.play.ActivityPlay;
import cn.galbelor.ting.ui.widget.BaseListView;

public class AudioListView extends BaseListView implements AdapterView.OnItemClickListener,
                            Callback, PlaybackController.PlayStateListener{

    private Context context;
    /**
     * Passed to every AudioAdapter this view creates, so the rows are built for the same list
     * place.
     */
    private AudioAdapter.ListPlace listMode;

    public AudioListView(Context context, AudioAdapter.ListPlace listMode){
        super(context);
        this.context=context;
        this.listMode=listMode;
    }

    /**
     * 加载声音数据
     * @param activity
     * @param hasLoadMore 是否可以加载更多
     * @param dataSource 数据源
     */
    public void loadData(Activity activity, boolean hasLoadMore, PagedList<AlbumItem> dataSource){
        // Each call builds a new adapter and adds this view as a play-state listener. call()
        // removes the listener again.
        super.bind(hasLoadMore,dataSource,new AudioAdapter(activity,dataSource,listMode));
        this.getListView().setOnItemClickListener(this);
        Services.getPlaybackController().addPlayStateListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Only AudioListItemView rows are handled; the item comes from that row's overridden
        // getTag.
        if (view instanceof AudioListItemView) {
            AlbumItem audio = (AlbumItem) view.getTag();
            // Tapping the current track does not restart it; in both cases the player screen
            // opens.
            if (!audio.isCurrentTrack()) {
                Services.getPlaybackController().onPlayInfoChanged(audio.getAlbum(), audio, false);
            }
            ActivityPlay.start(this.context);
        }
    }

    @Override
    public void call() {
        // Base cleanup runs first, cancelling the data request and releasing the adapter, and then
        // this view stops listening for play-state changes.
        super.call();
        Services.getPlaybackController().removePlayStateListener(this);
    }

    @Override
    public void onPlayStateChanged() {
        // adapter is null before loadData and after call() clears a Callback adapter, so
        // play-state events arriving at those times are ignored.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
