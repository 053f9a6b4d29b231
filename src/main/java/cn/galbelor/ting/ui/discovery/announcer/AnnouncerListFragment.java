/*
 * Shows the default announcer list and loads it only once it is needed. The model is created in
 * onCreate and outlives each view. The view is rebuilt in every onCreateView, and the first
 * refresh waits until the fragment is visible and has a view. Because the model survives, a
 * rebuilt view with rows already loaded does not reload.
 */
package cn.galbelor.ting.ui.discovery.announcer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.ting.background.album.AnnouncerList;
import cn.galbelor.ting.ui.BaseActivity;
import cn.galbelor.ting.ui.view.AnnouncerListView;

public class AnnouncerListFragment extends Fragment{
    private AnnouncerListView listView;
    private AnnouncerList listModel;
    private boolean visibleToUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initModel();
    }

    private void initModel()
    {
        listModel = new AnnouncerList(AnnouncerList.AnnouncerListType.KDefaultList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new AnnouncerListView(getActivity());
        listView.bindData(getActivity(),true,listModel);
        loadIfNeeded();
        return listView;
    }

    // Loads only while visible, with a view in place and nothing loaded yet
    private void loadIfNeeded() {
        // setUserVisibleHint can come before onCreateView, while listView is still null. A count
        // of 0 means nothing is loaded, or the last load came back empty, and that case reloads on
        // the next trigger.
        if (visibleToUser && listView != null && listModel.getCount() == 0) {
            listView.refresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseActivity.cleanView(listView);
        // This is cleared so that loadIfNeeded skips until a new view exists.
        listView = null;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        visibleToUser = visible;
        loadIfNeeded();
    }
}
