/*
 * Shows the kMyAlbum album list inside the ListContainerActivity frame by filling its hooks.
 * initData makes the AlbumList, createContentView supplies the AlbumListView, onContentReady binds
 * that view to the source, and initAfterViews starts a refresh. onContentReady reads both fields,
 * so initData and createContentView must have run before it.
 */
package cn.galbelor.ting.ui.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.galbelor.ting.background.model.AlbumList;
import cn.galbelor.ting.ui.ListContainerActivity;
import cn.galbelor.ting.ui.view.AlbumListView;
import cn.galbelor.ting.ui.widget.BaseListView;

public class ActivityMyAlbumList extends ListContainerActivity implements View.OnClickListener {
    private AlbumListView albumView;
    private AlbumList albumSource;

    public static void start(Activity fromActivity) {
        fromActivity.startActivity(new Intent(fromActivity, ActivityMyAlbumList.class));
    }

    @Override
    protected void initData() {
        albumSource = new AlbumList(AlbumList.AlbumListType.kMyAlbum);
    }

    @Override
    protected BaseListView createContentView() {
        albumView = new AlbumListView(this);
        return albumView;
    }

    @Override
    protected String getTitleText() {
        return "我的专辑";
    }

    @Override
    protected void onContentReady() {
        albumView.bindData(true, albumSource);
    }

    @Override
    protected void initAfterViews() {
        albumView.refresh();
    }
}
