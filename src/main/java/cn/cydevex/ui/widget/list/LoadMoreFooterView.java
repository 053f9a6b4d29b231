package cn.cydevex.ui.widget.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.cydevex.res.ResourceIds;

/**
 * Default load-more footer; RefreshList shows or hides it as more data is available.
 */
public class LoadMoreFooterView extends LinearLayout {

    public LoadMoreFooterView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ResourceIds.Layout.view_load_more, this, true);
    }
}
