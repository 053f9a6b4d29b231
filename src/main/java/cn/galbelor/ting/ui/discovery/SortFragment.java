/*
 * Shows four ranking entries and, on a tap, opens ActivityAlbumRankList with the AlbumListType
 * that matches the tapped view's id. onViewCreated first collects the four TextViews into
 * sortViews and then sets this fragment as the click listener of each one.
 */
package cn.galbelor.ting.ui.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.ting.R;
import cn.galbelor.ting.background.model.AlbumList;

import java.util.ArrayList;

public class SortFragment extends Fragment implements View.OnClickListener {

    /**
     * Lives as long as the fragment, so it outlasts each view whose TextViews it holds.
     */
    private ArrayList<TextView> sortViews = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's XML layout parameters are not
        // resolved against the container.
        return inflater.inflate(R.layout.fragment_discovery_sort, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindViews must run first, since bindClickListeners only walks what sortViews already
        // contains.
        bindViews(view);
        bindClickListeners();
    }

    private void bindViews(View view) {
        // The order of these adds does not affect clicks, because onClick dispatches by view id.
        // A recreated view replaces the old views.
        sortViews.clear();
        sortViews.add((TextView) view.findViewById(R.id.tvHotAlbum));
        sortViews.add((TextView) view.findViewById(R.id.tvNewAlbum));
        sortViews.add((TextView) view.findViewById(R.id.tvPlayCountAlbum));
        sortViews.add((TextView) view.findViewById(R.id.tvFavorCountAlbum));
    }

    // 设置监听器
    private void bindClickListeners() {
        for (TextView tvView :sortViews) {
            tvView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view){
        // Ids other than the four known ones fall through to default and do nothing.
        switch (view.getId()) {
            case R.id.tvHotAlbum:
                ActivityAlbumRankList.start(getActivity(), AlbumList.AlbumListType.kRankHot);
                break;

            case R.id.tvNewAlbum:
                ActivityAlbumRankList.start(getActivity(), AlbumList.AlbumListType.kRankNew);
                break;
            case R.id.tvPlayCountAlbum:
                ActivityAlbumRankList.start(getActivity(), AlbumList.AlbumListType.kRankPlayCount);
                break;
            case R.id.tvFavorCountAlbum:
                ActivityAlbumRankList.start(getActivity(), AlbumList.AlbumListType.kRankFavorCount);
                break;
            default:
                break;
        }
    }

}
