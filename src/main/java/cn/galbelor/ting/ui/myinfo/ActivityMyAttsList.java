/*
 * Shows the KMyAtts announcer list inside the ListContainerActivity frame through its hooks.
 * initData makes the AnnouncerList, createContentView supplies an AnnouncerListView,
 * onContentReady binds the view to that source with this activity passed along, and initAfterViews
 * starts a refresh. onContentReady reads both fields, so initData and createContentView must have
 * run first.
 */
package cn.galbelor.ting.ui.myinfo;

import android.app.Activity;
import android.content.Intent;

import cn.galbelor.ting.background.album.AnnouncerList;
import cn.galbelor.ting.ui.ListContainerActivity;
import cn.galbelor.ting.ui.view.AnnouncerListView;
import cn.galbelor.ting.ui.widget.BaseListView;

public class ActivityMyAttsList extends ListContainerActivity {
    private AnnouncerListView attsView;
    private AnnouncerList attsSource;

    public static void start(Activity fromActivity) {
        fromActivity.startActivity(new Intent(fromActivity, ActivityMyAttsList.class));
    }

    @Override
    protected void initData() {
        attsSource = new AnnouncerList(AnnouncerList.AnnouncerListType.KMyAtts);
    }

    @Override
    protected BaseListView createContentView() {
        attsView = new AnnouncerListView(this);
        return attsView;
    }

    @Override
    protected String getTitleText() {
        return "我的关注";
    }

    @Override
    protected void onContentReady() {
        attsView.bindData(this, true, attsSource);
    }

    @Override
    protected void initAfterViews() {
        attsView.refresh();
    }
}
