/*
 * Lists AlbumItem entries from a PagedList as AudioListItemView rows, reusing any view the list
 * hands back. Each new row is told which screen it sits in through ListPlace. Every row this
 * adapter creates is kept so that call() can pass the call on to all of them and then drop them.
 */
package cn.galbelor.ting.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.cydevex.ui.Callback;
import cn.galbelor.ting.background.album.AlbumItem;
import cn.galbelor.ting.background.model.PagedList;
import cn.galbelor.ting.ui.view.AudioListItemView;

import java.util.ArrayList;

public class AudioAdapter extends BaseAdapter implements Callback {
    private Activity activity;
    private PagedList<AlbumItem> audios;
    /**
     * Given to each AudioListItemView at construction only; rebinding never changes it, so all
     * rows of one adapter share the same place.
     */
    private ListPlace listPlace;
    private ArrayList<AudioListItemView> audioViews = new ArrayList<>();

    public AudioAdapter(Activity activity,
                        PagedList<AlbumItem> audios,
                        ListPlace listPlace) {
        this.activity = activity;
        this.audios = audios;
        this.listPlace = listPlace;
    }

    @Override
    public int getCount() {
        return audios.getCount();
    }

    @Override
    public Object getItem(int position) {
        return audios.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AudioListItemView itemView;
        if (null == convertView) {
            itemView = new AudioListItemView(activity, listPlace);
            audioViews.add(itemView);
        } else {
            itemView = (AudioListItemView) convertView;
        }
        // bind is given the activity along with the item, on both new and recycled views, so the
        // row shows this position's entry.
        itemView.bind(activity, audios.getItem(position));
        return itemView;
    }

    /**
     * Tells an item view which screen it is shown on; ActivityAudioList passes kInRank.
     */
    public enum ListPlace {
        kInAlbumDetail,
        kInSearch,
        kInRank
    }

    @Override
    public void call() {
        // Each view built since the last call() receives call() once; the list is then cleared.
        for (AudioListItemView item : audioViews) {
            item.call();
        }
        audioViews.clear();
    }
}
