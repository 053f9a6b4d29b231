/*
 * Lists albums that carry one label. start() puts the label into the intent, and initData reads it
 * back and builds a search-by-label AlbumList. That list is bound to an AlbumListView, and the
 * label also serves as the screen title.
 */
package cn.galbelor.ting.ui.discovery;

import android.content.Context;
import android.content.Intent;

import cn.galbelor.ting.background.model.AlbumList;
import cn.galbelor.ting.ui.ListContainerActivity;
import cn.galbelor.ting.ui.view.AlbumListView;
import cn.galbelor.ting.ui.widget.BaseListView;

public class ActivityLabelAlbum extends ListContainerActivity {
    private String label;
    private AlbumList albumSearch;
    private AlbumListView listView;

    public static void start(Context context, String label) {
        Intent intent = new Intent(context, ActivityLabelAlbum.class);
        // This key must match the one initData reads. Unlike the rank screens, the value travels
        // in the intent.
        intent.putExtra("KEY_CATEGORY_LABEL", label);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        this.label = getIntent().getExtras().getString("KEY_CATEGORY_LABEL");
        // The label both selects the search and titles the screen.
        albumSearch = new AlbumList(AlbumList.AlbumListType.kSearchByLabel, label);
    }

    @Override
    protected BaseListView createContentView() {
        listView = new AlbumListView(this);
        return listView;
    }

    @Override
    protected String getTitleText() {
        return this.label;
    }

    @Override
    protected void onContentReady() {
        listView.bindData(true, albumSearch);
    }

    @Override
    protected void initAfterViews() {
        // A fetch happens only while the search list holds no albums.
        if (albumSearch.getCount() == 0) {
            listView.refresh();
        }
    }

}
