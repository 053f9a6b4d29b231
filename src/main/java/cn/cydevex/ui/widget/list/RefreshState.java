/*
 * Pull-to-refresh phases; RefreshList starts a header in kStateHide and returns it there when
 * done.
 */
package cn.cydevex.ui.widget.list;

public enum RefreshState {
    kStateDragToRefresh,
    kStateReleaseToRefresh,
    kStateRefreshing,
    kStateHide,
}
