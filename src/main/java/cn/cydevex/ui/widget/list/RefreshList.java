/*
 * ListView with a pull-to-refresh header and an automatic load-more footer. Touch moves go to
 * handleDrag, which, once the list is at its top, sets the header's top padding to follow a third
 * of the finger travel and switches between the drag and release states. Touch end either hides
 * the header or pins it open and calls onRefresh. Scroll callbacks track the top and bottom
 * positions and call loadMore when the list is idle at the bottom, more data exists and no refresh
 * is running.
 */
package cn.cydevex.ui.widget.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import cn.cydevex.ui.Callback;
import cn.cydevex.ui.widget.ListViewFixed;
import cn.cydevex.util.Logger;

public class RefreshList extends ListViewFixed implements AbsListView.OnScrollListener, Callback {

    private static final String TAG = "refresh list";

    /**
     * Measures a view before layout so its height is known as soon as it is added. Width comes
     * from the layout params with no parent limit. Height is exact when the params give a positive
     * size; otherwise it is unconstrained, so wrap_content yields the content height.
     */
    public static void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    public RefreshList(Context context) {
        super(context);

        initView(context);
    }

    public RefreshList(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public RefreshList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    private View headerView;
    private RefreshHeader header;
    private View footerView;

    private AbsListView.OnScrollListener scrollListener;

    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;

    private Context context;
    private boolean atTop = false;
    private boolean atBottom = false;

    private boolean dragging = false;
    float downY;
    float moveY;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public void setRefreshOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    private void initView(Context context) {
        this.context = context;
        // The list listens to its own scroll events. Other code should use
        // setRefreshOnScrollListener, which receives every event forwarded, because calling
        // setOnScrollListener again would replace this listener.
        setOnScrollListener(this);
    }

    /**
     * Finger travel is divided by this value, so the header moves a third as far as the finger.
     */
    private static final int DRAG_RATIO = 3;
    private int headerHeight;

    /**
     * The view is cast to RefreshHeader, so it must implement it. Its height is measured once and
     * used both as the release threshold and as the negative top padding that hides the header.
     */
    public void setRefreshHeader(View headerView, RefreshListener listener) {
        this.refreshListener = listener;
        this.headerView = headerView;
        this.header = (RefreshHeader) headerView;
        addHeaderView(headerView, null, false);
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        setHeaderViewState(RefreshState.kStateHide);
    }

    private int footerHeight;

    public void setLoadMoreFooter(View footerView, LoadMoreListener listener) {
        loadMoreListener = listener;
        this.footerView = footerView;
        // Wrapping the footer lets setHasMoreState hide only the inner view while the wrapper
        // stays the list's footer item.
        FrameLayout footerLayout = new FrameLayout(context);
        footerLayout.addView(footerView);
        addFooterView(footerLayout, null, false);
        measureView(footerView);
        footerHeight = footerView.getMeasuredHeight();

        setHasMoreState(loadMoreListener.hasMore());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;

        // Events for any pointer other than the first go straight to ListView. For the first
        // pointer, up and cancel end a drag and moves update it, and each event still reaches
        // ListView's own scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && event.getActionIndex() != 0) {
            result = super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    result = true;
                    handleTouchEnd(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleDrag(event);
                    break;
                default:
                    result = true;
            }
            result = super.onTouchEvent(event);
        }

        return result;
    }

    private void handleDrag(MotionEvent event) {
        if (headerView != null
                && refreshListener.canRefresh()
                && header.getState() != RefreshState.kStateRefreshing) {
            // The first move seen while at the top starts a drag and records its y as the origin.
            // Because downY is set only here, a drag that begins mid-list measures from the point
            // where the top was reached.
            if (false == dragging && atTop) {
                dragging = true;
                downY = event.getY();
                setHeaderViewState(RefreshState.kStateDragToRefresh);
            } else if (dragging) {
                moveY = event.getY();
                if (header.getState() == RefreshState.kStateDragToRefresh) {
                    float dragY = (moveY - downY) / DRAG_RATIO;
                    if (dragY >= headerHeight) {
                        setHeaderViewState(RefreshState.kStateReleaseToRefresh);
                    }
                } else if (header.getState() == RefreshState.kStateReleaseToRefresh) {
                    float dragY = (moveY - downY) / DRAG_RATIO;
                    // Moving back under the threshold returns to the drag state only while the
                    // finger is still below the origin.
                    if (dragY < headerHeight && moveY - downY > 0) {
                        setHeaderViewState(RefreshState.kStateDragToRefresh);
                    }
                }

                // Padding is the scaled travel minus the header height. With headerHeight 60 and
                // 120 px of travel, 120/3 - 60 = -20, so 20 px of the header stay hidden; at 180
                // px the padding is 0 and the release state has begun.
                int drag = (int) ((moveY - downY) / DRAG_RATIO - headerHeight);
                headerView.setPadding(0, drag, 0, 0);
            }
        }
    }

    private void setHeaderViewState(RefreshState state) {
        if (state == RefreshState.kStateHide) {
            // Hiding shifts the header up by its own height, so it takes no visible space.
            headerView.setPadding(0, -headerHeight, 0, 0);
        }
        header.setState(state);
    }

    private void handleTouchEnd(MotionEvent event) {
        dragging = false;
        if (headerView != null) {
            // A cancelled gesture always hides the header, even past the threshold. An up in the
            // release state pins the header fully open, shows refreshing and calls onRefresh once.
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                setHeaderViewState(RefreshState.kStateHide);
            } else {
                switch (header.getState()) {
                    case kStateDragToRefresh:
                        setHeaderViewState(RefreshState.kStateHide);
                        break;
                    case kStateReleaseToRefresh:
                        headerView.setPadding(0, 0, 0, 0);
                        setHeaderViewState(RefreshState.kStateRefreshing);
                        refreshListener.onRefresh();
                        break;
                    default:
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // Position 0 is the header row when a header is set.
        if (firstVisibleItem == 0) {
            atTop = true;
        } else {
            atTop = false;
        }

        // totalItemCount includes the footer, so the bottom is reached only when the footer row is
        // in view.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            atBottom = true;

        } else {
            atBottom = false;
        }

        // While scrolling, load-more is checked only while the footer is visible, that is, while
        // hasMore was last true. Scroll state changes check it regardless.
        if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }

        checkLoadMore();
    }

    /**
     * A missing header counts as not refreshing.
     */
    private void checkLoadMore() {
        if (loadMoreListener != null
                && scrollState == SCROLL_STATE_IDLE
                && atBottom
                && loadMoreListener.hasMore()
                && (header == null || header.getState() != RefreshState.kStateRefreshing)) {
            loadMoreListener.loadMore();
            Logger.info("load more");
        }
    }

    /**
     * Ends a refresh by hiding the header, then updates the footer from hasMore. It works on the
     * header view, so setRefreshHeader must have run first.
     */
    public void onLoadComplete() {
        setHeaderViewState(RefreshState.kStateHide);
        if (loadMoreListener != null) {
            setHasMoreState(loadMoreListener.hasMore());
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setLoadMoreResult(boolean success, boolean hasMore) {
        setHasMoreState(hasMore);
        if (!success && hasMore && (getLastVisiblePosition() + 1 == getCount())) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                setHasMoreState(false);
            } else {
                smoothScrollByOffset(-1);
            }
        }
    }

    /**
     * Shows refreshing without a drag and pins the header open; onRefresh is not called here.
     */
    public void startRefreshing() {
        setHeaderViewState(RefreshState.kStateRefreshing);
        headerView.setPadding(0, 0, 0, 0);
    }

    public void setHasMoreState(boolean hasMore) {
        if (footerView != null) {
            if (false == hasMore) {
                footerView.setVisibility(View.GONE);
            } else {
                footerView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void call() {
        refreshListener = null;
        loadMoreListener = null;
    }
}
