/*
 * Shows users from a DataSource as announcer rows. It creates an AnnouncerItemView only when no
 * view is offered for reuse and otherwise rebinds the recycled one. Views it creates are kept so
 * that call() can pass the call on to each of them and then forget them.
 */
package cn.galbelor.ting.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.cydevex.ui.Callback;
import cn.galbelor.ting.background.model.DataSource;
import cn.galbelor.ting.background.model.User;
import cn.galbelor.ting.ui.view.AnnouncerItemView;

import java.util.ArrayList;

public class AnnouncerAdapter extends BaseAdapter implements Callback{
    private Activity activity;
    private DataSource<User> announcers;
    private ArrayList<AnnouncerItemView> announcerViews = new ArrayList<>();

    public AnnouncerAdapter(Activity activity, DataSource<User> announcers) {
        this.activity = activity;
        this.announcers = announcers;
    }

    @Override
    public int getCount() {
        return announcers.getCount();
    }

    @Override
    public Object getItem(int position) {
        return getAnnouncer(position);
    }

    /**
     * Typed form of getItem that lets callers get a User without a cast; getItem delegates here.
     */
    public User getAnnouncer(int position) {
        return announcers.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnnouncerItemView itemView;
        if (convertView != null) {
            itemView = (AnnouncerItemView) convertView;
        } else {
            itemView = new AnnouncerItemView(activity);
            // Only freshly built views are tracked; a recycled view entered the list when it was
            // first created.
            announcerViews.add(itemView);
        }
        // The announcer is set on every call, so a recycled view shows this position's user rather
        // than its earlier one.
        itemView.setAnnouncer(announcers.getItem(position));
        return itemView;
    }

    @Override
    public void call() {
        // Passes call() to each view built so far, then clears the list so each of those views
        // gets it at most once.
        for (AnnouncerItemView v : announcerViews) {
            v.call();
        }
        announcerViews.clear();
    }
}
