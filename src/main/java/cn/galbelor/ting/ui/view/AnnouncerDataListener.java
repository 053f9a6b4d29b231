/*
 * Redraws the announcer list when the follow manager reports a change; it needs
 * owner.announcerAdapter set, which bindData does before registering it.
 */
package cn.galbelor.ting.ui.view;

import cn.galbelor.ting.background.model.DataSource;

class AnnouncerDataListener implements DataSource.DataListener {

    final AnnouncerListView owner;

    AnnouncerDataListener(AnnouncerListView owner) {
        this.owner = owner;
    }

    @Override
    public void onDataChanged() {
        owner.announcerAdapter.notifyDataSetChanged();
    }
}
