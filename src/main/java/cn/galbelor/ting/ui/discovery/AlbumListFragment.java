/*
 * Shows one album list, chosen by an int type and an AlbumListType passed as arguments, and loads
 * it lazily. The first load happens only once the fragment is visible and its view exists.
 * newInstance packs the arguments and onCreate turns them into an AlbumList query. Both
 * onCreateView and setUserVisibleHint call loadIfNeeded, and whichever of them comes last triggers
 * the load.
 */
package cn.galbelor.ting.ui.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.ting.background.model.AlbumList;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.view.AlbumListView;

public class AlbumListFragment extends Fragment {
    private static final String KEY_TYPE = "type";
    private static final String KEY_REQUEST_TYPE = "request_type";

    private AlbumList query;
    private AlbumListView albumView;
    private boolean visibleToUser;

    public static AlbumListFragment newInstance(int type, AlbumList.AlbumListType requestType) {
        AlbumListFragment mFragment = new AlbumListFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        // The enum is stored by its code and rebuilt with fromCode in initQuery.
        bundle.putInt(KEY_REQUEST_TYPE, requestType.getCode());
        mFragment.setArguments(bundle);

        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initQuery();
    }

    private void initQuery() {

        // Without arguments the query falls back to type 0 and kTypeDefault.
        int type = 0;
        AlbumList.AlbumListType requestType = AlbumList.AlbumListType.kTypeDefault;

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt(KEY_TYPE);
            int requestTypeCode = bundle.getInt(KEY_REQUEST_TYPE);
            requestType = AlbumList.AlbumListType.fromCode(requestTypeCode);
        }

        query = new AlbumList(requestType, type);
    }

    private void loadIfNeeded() {
        // 只有在可见、视图已创建且还没有数据时才加载
        if (visibleToUser && albumView != null && query.getCount() == 0) {
            // albumView is only set in onCreateView, which runs after onCreate, so testing it
            // before query keeps query.getCount() from running while query is still null.
            albumView.refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        albumView = new AlbumListView(getActivity());
        albumView.bindData(true, query);
        loadIfNeeded();
        return albumView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseActivity.cleanView(albumView);
        albumView = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        loadIfNeeded();
    }
}
