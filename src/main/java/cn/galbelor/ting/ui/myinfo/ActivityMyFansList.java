/*
 * Shows the KMyFans announcer list inside the ListContainerActivity frame via its hooks. initData
 * builds the AnnouncerList, createContentView supplies an AnnouncerListView, onContentReady binds
 * that view to the source along with this activity, and initAfterViews triggers a refresh. Because
 * onContentReady uses both fields, initData and createContentView have to run before it.
 */
package cn.galbelor.ting.ui.myinfo;

import android.app.Activity;
import android.content.Intent;

import cn.galbelor.ting.background.album.AnnouncerList;
import cn.galbelor.ting.ui.ListContainerActivity;
import cn.galbelor.ting.ui.view.AnnouncerListView;
import cn.galbelor.ting.ui.widget.BaseListView;

/**
 * 粉丝列表
 */
public class ActivityMyFansList extends ListContainerActivity {
    private AnnouncerList fansSource;
    private AnnouncerListView fansView;

    public static void start(Activity fromActivity) {
        fromActivity.startActivity(new Intent(fromActivity, ActivityMyFansList.class));
    }

    @Override
    protected void initData() {
        fansSource = new AnnouncerList(AnnouncerList.AnnouncerListType.KMyFans);
    }

    @Override
    protected BaseListView createContentView() {
        fansView = new AnnouncerListView(this);
        return fansView;
    }

    @Override
    protected String getTitleText() {
        return "我的粉丝";
    }

    @Override
    protected void onContentReady() {
        fansView.bindData(this, true, fansSource);
    }

    @Override
    protected void initAfterViews() {
        fansView.refresh();
    }
}
