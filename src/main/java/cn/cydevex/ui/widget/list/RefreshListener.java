/*
 * RefreshList asks canRefresh before tracking a drag, and calls onRefresh on a release past the
 * threshold.
 */
package cn.cydevex.ui.widget.list;

public interface RefreshListener {
    boolean canRefresh();

    void onRefresh();
}
