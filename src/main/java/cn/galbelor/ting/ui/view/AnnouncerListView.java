/*
 * List of announcers from a paged source, drawn by an AnnouncerAdapter kept in a package-private
 * field so AnnouncerDataListener can redraw it. bindData builds the adapter, hands it to
 * BaseListView, sets this view as the item click handler and subscribes to follow changes. Tapping
 * a row opens the announcer page for the User in that row's tag. call() cleans up BaseListView,
 * then the adapter, then the follow subscription.
 */
package cn.galbelor.ting.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import cn.cydevex.ui.Callback;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.model.PagedList;
import cn.galbelor.ting.background.model.User;
import cn.galbelor.ting.ui.adapter.AnnouncerAdapter;
import cn.galbelor.ting.ui.discovery.announcer.ActivityAnnouncer;
import cn.galbelor.ting.ui.widget.BaseListView;

public class AnnouncerListView extends BaseListView implements AdapterView.OnItemClickListener, Callback {

    private Context context;
    AnnouncerAdapter announcerAdapter;
    private AnnouncerDataListener followListener;

    public AnnouncerListView(Context context) {
        super(context);
        this.context = context;
    }

    public void bindData(Activity activity, boolean loadMoreEnabled, PagedList<User> source) {
        // The adapter is built with the activity passed in, not this view's context.
        announcerAdapter = new AnnouncerAdapter(activity, source);
        super.bind(loadMoreEnabled, source, announcerAdapter);
        getListView().setOnItemClickListener(this);

        // Follow changes redraw the list so each row's follow button matches. A rebind replaces
        // the earlier listener, and call() removes it.
        Services.getAttentionManager().removeListener(followListener);
        followListener = new AnnouncerDataListener(this);
        Services.getAttentionManager().addListener(followListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view instanceof AnnouncerItemView) {
            User announcer = (User) view.getTag();
            ActivityAnnouncer.start(context, announcer);
        }
    }

    @Override
    public void call() {
        super.call();
        // Needs bindData to have run, since announcerAdapter is only set there.
        announcerAdapter.call();
        Services.getAttentionManager().removeListener(followListener);
    }
}
