/*
 * Shows the track list of one album inside the album-detail activity. onCreate takes the album
 * from the hosting activity and wraps it in an AlbumItemList loader. onCreateView builds an
 * AudioListView over that loader and asks it to load only when an album exists and nothing is
 * loaded yet. toggleSortOrder flips the loader's order and reloads the list, so onCreateView must
 * have run first, because audioView is only set there.
 */
package cn.galbelor.ting.ui.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.ting.background.album.AlbumItemList;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.adapter.AudioAdapter;
import cn.galbelor.ting.ui.discovery.albumdescri.ActivityAlbumDescri;
import cn.galbelor.ting.ui.view.AudioListView;

/**
 * Album Fragment 点击进入某个专辑后所在的页面
 */
public class AlbumDescriFragment extends Fragment {

    private ActivityAlbumDescri activity;
    private AudioListView audioView;
    private Album albumInfo;
    private AlbumItemList loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an ActivityAlbumDescri, or this cast throws ClassCastException.
        activity = (ActivityAlbumDescri) getActivity();
        albumInfo = activity.getAlbumData();
        loader = new AlbumItemList(albumInfo);
    }

    /**
     * This flips the loader's sort order and then refreshes the list view.
     */
    public void toggleSortOrder() {
        loader.toggleSortOrder();
        audioView.refresh();
    }

    public boolean isReverseOrder() {
        // A sortOrder of -1 is the reverse order.
        return loader.sortOrder == -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        audioView = new AudioListView(getActivity(), AudioAdapter.ListPlace.kInAlbumDetail);
        audioView.loadData(getActivity(), true, loader);
        // A view rebuilt after onDestroyView keeps the loader's items instead of loading them
        // again.
        if (albumInfo != null && loader.getCount() == 0) {
            audioView.refresh();
        }
        return audioView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseActivity.cleanView(audioView);
    }

}
