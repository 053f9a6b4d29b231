/*
 * Shows one album ranking as a list inside the ListContainerActivity frame. The rank type travels
 * from start() to the new instance through a static field, not through the intent. initData picks
 * up the type, clears the field and builds an AlbumList loader for it. The loader is bound to an
 * AlbumListView, and a fetch is triggered only when the loader holds no rows yet.
 */
package cn.galbelor.ting.ui.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.galbelor.ting.background.model.AlbumList;
import cn.galbelor.ting.ui.ListContainerActivity;
import cn.galbelor.ting.ui.view.AlbumListView;
import cn.galbelor.ting.ui.widget.BaseListView;

public class ActivityAlbumRankList extends ListContainerActivity
    implements View.OnClickListener {
    // handed over from start() to the new activity instance
    private static AlbumList.AlbumListType pendingRankType;

    private AlbumList.AlbumListType rankType;
    private AlbumList rankLoader;
    private AlbumListView rankView;

    /**
     * Stores the type before launching, because the new instance reads it from the static field
     * rather than from the intent.
     */
    public static void start(
            Context context,
            AlbumList.AlbumListType rankType) {
        pendingRankType = rankType;
        context.startActivity(new Intent(context, ActivityAlbumRankList.class));
    }

    @Override
    protected void initData() {
        // The field is read and cleared at once, so a later instance that was not started through
        // start() does not reuse this type by accident.
        rankType = pendingRankType;
        pendingRankType = null;
        rankLoader = new AlbumList(rankType);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A recreated screen, after a rotation say, takes the type again as from start().
        pendingRankType = rankType;
    }

    @Override
    protected BaseListView createContentView() {
        rankView = new AlbumListView(this);
        return rankView;
    }

    @Override
    protected String getTitleText() {
        String title = null;
        // Each of the four album rank types maps to its own title. Any other type, or null, leaves
        // the title null.
        if (rankType == AlbumList.AlbumListType.kRankFavorCount) {
            title = "专辑收藏榜";
        } else if (rankType == AlbumList.AlbumListType.kRankHot) {
            title = "热门专辑榜";
        } else if (rankType == AlbumList.AlbumListType.kRankPlayCount) {
            title = "专辑播放榜";
        } else if (rankType == AlbumList.AlbumListType.kRankNew) {
            title = "新秀专辑榜";
        }

        return title;
    }

    @Override
    protected void onContentReady() {
        rankView.bindData(true, rankLoader);
    }

    @Override
    protected void initAfterViews() {
        // A loader that already holds rows is not fetched again. Only an empty one triggers
        // refresh().
        if (rankLoader.getCount() == 0) {
            rankView.refresh();
        }
    }
}
