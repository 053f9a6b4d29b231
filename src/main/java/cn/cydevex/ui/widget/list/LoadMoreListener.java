/*
 * Callback pair that RefreshList uses to ask whether more data exists and to request it.
 */
package cn.cydevex.ui.widget.list;

public interface LoadMoreListener {
    boolean hasMore();

    void loadMore();
}
