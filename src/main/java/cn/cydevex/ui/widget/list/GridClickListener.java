/*
 * Forwards each cell click to the adapter's current item click listener, read at click time, and
 * does nothing while none is set.
 */
package cn.cydevex.ui.widget.list;

import android.view.View;

class GridClickListener implements View.OnClickListener {
    final GridAdapter adapter;

    GridClickListener(GridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.clickListener != null) {
            adapter.clickListener.onItemClick(v);
        }
    }
}
