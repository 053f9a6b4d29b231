/*
 * State contract that RefreshList drives on its pull-to-refresh header view.
 */
package cn.cydevex.ui.widget.list;

public interface RefreshHeader {
    RefreshState getState();

    void setState(RefreshState state);
}
