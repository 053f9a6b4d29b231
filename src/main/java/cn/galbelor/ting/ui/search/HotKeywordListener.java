/*
 * Refreshes the hot-keyword list when its data arrives, but only while the search input is empty,
 * which is when ActivitySearch shows the hot page.
 */
package cn.galbelor.ting.ui.search;

import cn.galbelor.ting.background.model.DataSource;

class HotKeywordListener implements DataSource.DataListener {

    final ActivitySearch search;

    HotKeywordListener(ActivitySearch search) {
        this.search = search;
    }

    @Override
    public void onDataChanged() {
        String keyword = search.getKeyword();
        if (keyword == null || keyword.equals("")) {
            search.hotAdapter.notifyDataSetChanged();
        }
    }
}
