/*
 * Redraws the suggestion list of ActivitySearch each time its suggestion source reports new data.
 */
package cn.galbelor.ting.ui.search;

import cn.galbelor.ting.background.model.DataSource;

class SuggestListener implements DataSource.DataListener {

    final ActivitySearch search;

    SuggestListener(ActivitySearch search) {
        this.search = search;
    }

    @Override
    public void onDataChanged() {
        search.suggestAdapter.notifyDataSetChanged();
    }
}
