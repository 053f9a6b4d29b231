/*
 * Lists albums related to the host screen's album and loads them lazily: the refresh runs once per
 * fragment, the first time it is both visible and has a view. Either event can come first, so
 * setUserVisibleHint and onCreateView both try loadIfReady.
 */
package cn.galbelor.ting.ui.discovery.albumdescri;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.ting.background.model.AlbumList;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.view.AlbumListView;

public class RelativeAlbumFragment extends Fragment {

    private AlbumListView listView;
    private boolean loaded;
    private boolean visibleToUser;
    private AlbumList albumList; // listView的绑定数据
    private long albumId;
    private ActivityAlbumDescri activity;

    public RelativeAlbumFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArgs();
    }

    /**
     * The host must be ActivityAlbumDescri; the album id is taken from it at onCreate, and the
     * list is built only while unset. An id of 0 means the host had no album.
     */
    private void initArgs() {
        activity = (ActivityAlbumDescri) getActivity();
        if (albumId == 0) {
            albumId = activity.getAlbumId();
        }
        if (albumList == null) {
            albumList = new AlbumList(
                    AlbumList.AlbumListType.kRelativeAlbum, albumId);
        }
    }

    private void loadIfReady() {
        // loaded is set before refreshing, so later visibility changes or a recreated view do not
        // reload; a recreated view is bound to the same albumList instead.
        if (visibleToUser && listView != null && !loaded) {
            loaded = true;
            listView.refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        listView = new AlbumListView(getActivity());
        listView.bindData(true, albumList);
        loadIfReady();
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseActivity.cleanView(listView);
        listView = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        loadIfReady();
    }

}
