/*
 * Retry handler for the load-failure view: it puts the list into its refreshing state and then
 * requests fresh data through BaseListView.onRefresh, which also hides the failure view.
 */
package cn.galbelor.ting.ui.widget;

import android.view.View;

/**
 * 加载失败按钮的点击处理类
 */
class LoadFailClickListener implements View.OnClickListener {

    final BaseListView view;
    LoadFailClickListener(BaseListView listView)
    {
        this.view=listView;
    }
    @Override
    public void onClick(View v) {
        view.refreshList.startRefreshing();
        view.onRefresh();
    }
}
