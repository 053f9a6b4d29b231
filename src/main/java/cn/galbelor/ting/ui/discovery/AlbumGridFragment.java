/*
 * Shows the recommended albums held by the shared RecommendAlbums from Services in an
 * AlbumListView, and releases the view when it is destroyed.
 */
package cn.galbelor.ting.ui.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.album.RecommendAlbums;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.view.AlbumListView;

/**
 * 此Fragment 用于展示推荐专辑
 */
public class AlbumGridFragment extends Fragment {

    private AlbumListView albumView;
    private RecommendAlbums recommendAlbums = Services.getRecommendAlbums();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        albumView = new AlbumListView(getActivity());
        albumView.bindData(true, recommendAlbums);

        // An empty list gets a full refresh through the view; otherwise requestPage is called on
        // the existing data rather than refreshing it.
        if (recommendAlbums.getCount() == 0) {
            albumView.refresh();
        } else {
            recommendAlbums.requestPage();
        }

        return albumView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseActivity.cleanView(albumView);
        // Nulling the field lets the view be collected while the fragment instance lives on.
        albumView = null;
    }

}
