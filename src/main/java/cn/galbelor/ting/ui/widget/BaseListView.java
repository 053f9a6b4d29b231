/*
 * Frame that wraps a pull-to-refresh, load-more list with a load-failure view and a no-content
 * hint, and drives paging through a PagedList. bind() sets the adapter and registers this view as
 * the source's listener. Pulls, load-more scrolls and taps on the failure view call refresh or
 * loadMore on the source. The source reports back through onDataChanged and onPageLoaded, which
 * end the loading state, update the has-more state and show the empty or failure views. call()
 * cancels any request and detaches the source, after which refresh and load-more do nothing.
 */
package cn.galbelor.ting.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.cydevex.ui.Callback;
import cn.cydevex.ui.widget.LoadFailView;
import cn.cydevex.ui.widget.list.LoadMoreFooterView;
import cn.cydevex.ui.widget.list.LoadMoreListener;
import cn.cydevex.ui.widget.list.RefreshHeaderView;
import cn.cydevex.ui.widget.list.RefreshList;
import cn.cydevex.ui.widget.list.RefreshListener;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.model.DataSource;
import cn.galbelor.ting.background.model.PagedList;

/**
 * 分页列表
 */
public class BaseListView extends FrameLayout implements Callback,
        LoadMoreListener,RefreshListener, DataSource.DataListener,PagedList.PagedListener {

    /**
     * Package-private so LoadFailClickListener can start the refreshing state.
     */
    RefreshList refreshList;
    private LoadFailView loadFailView;
    private LinearLayout noContentLayout;
    protected BaseAdapter adapter;
    private boolean loadMoreEnabled;
    /**
     * Null before bind() and after call(); onRefresh, hasMore and loadMore check for that.
     */
    private PagedList dataSource;
    /**
     * Off by default, so the no-content layout stays as inflated unless a caller opts in.
     */
    private boolean emptyHintEnabled=false;

    public BaseListView(Context context){
        super(context);
        init(context);
    }

    public BaseListView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_query_list, this);
        refreshList = (RefreshList) findViewById(R.id.viewList);
        loadFailView = (LoadFailView) findViewById(R.id.viewLoadFail);
        noContentLayout = (LinearLayout)findViewById(R.id.linearNoContent);

        RefreshHeaderView headerView=new RefreshHeaderView(context);
        refreshList.setRefreshHeader(headerView, this);

        LoadMoreFooterView footerView=new LoadMoreFooterView(context);
        refreshList.setLoadMoreFooter(footerView, this);

        // A tap on the failure view reruns the refresh, as a pull would.
        loadFailView.setOnClickListener(new LoadFailClickListener(this));
    }

    /**
     * 绑定数据源
     * @param loadMoreEnabled 为true时支持加载更多
     * @param dataSource  数据源
     * @param adapter  item绑定器
     */
    public void bind(boolean loadMoreEnabled, PagedList dataSource, BaseAdapter adapter){
        this.loadMoreEnabled=loadMoreEnabled;
        this.dataSource=dataSource;
        this.adapter=adapter;
        refreshList.setAdapter(adapter);
        // The has-more state is seeded from the source at bind time and updated again on every
        // onDataChanged.
        refreshList.setHasMoreState(dataSource.hasMore());
        // Registers for both data and page events; call() removes this registration.
        dataSource.addListener(this);

    }

    public void refresh(){
        refreshList.startRefreshing();
        // Starts the list's refreshing state and then requests the data, the same two steps
        // LoadFailClickListener takes.
        onRefresh();
    }

    /**
     * 开始空数据提醒
     */
    public void enableEmptyHint(){
        this.emptyHintEnabled=true;
    }

    public void stopRefreshing(){
        // Refresh and load-more both end with the same onLoadComplete call.
        refreshList.onLoadComplete();
    }

    public void stopLoadMore(){
        refreshList.onLoadComplete();
    }

    public void showLoadFail(){
        loadFailView.setVisibility(View.VISIBLE);
    }

    public ListView getListView(){
        return refreshList;
    }

    @Override
    public boolean canRefresh() {
        // Pull-to-refresh is allowed only when load-more was enabled in bind, so lists bound
        // without load-more cannot be pulled to refresh.
        return  loadMoreEnabled;
    }

    @Override
    public void onRefresh(){
        // Hides any earlier failure view before the new request, so it does not stay over the new
        // results.
        loadFailView.setVisibility(View.INVISIBLE);
        if (dataSource!=null) {
            dataSource.refresh(this);
        }
    }

    @Override
    public boolean hasMore(){
        return dataSource!=null ? dataSource.hasMore() : false;
    }

    @Override
    public void loadMore(){
        if (dataSource!=null) {
            dataSource.loadMore(this);
        }
    }

    @Override
    public void call() {
        // Cancels any running request, then unregisters, so the source no longer calls back here,
        // and finally drops it.
        if (dataSource!=null)
        {
            dataSource.cancelRequest();
            dataSource.removeListener(BaseListView.this);
            dataSource=null;
        }
        // Only adapters that implement Callback are released and cleared; any other adapter stays
        // set.
        if(adapter instanceof Callback){
            ((Callback)adapter).call();
            adapter=null;
        }
    }

    @Override
    public void onDataChanged() {
        // Runs on every data change, so the list's has-more state follows the source.
        refreshList.setHasMoreState(hasMore());
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageLoaded(boolean succeeded,boolean isLoadMore, String status) {
        // A load-more result passes success and has-more to the list; a refresh result only ends
        // the loading state.
        if (isLoadMore) {
            refreshList.setLoadMoreResult(succeeded, hasMore());
        } else {
            refreshList.onLoadComplete();
        }

        if (succeeded) {
            // The empty hint changes only after a successful load and only when enabled: zero
            // items shows it, and any items hide it.
            if (emptyHintEnabled){
                if (0==dataSource.getCount()) {
                    noContentLayout.setVisibility(View.VISIBLE);
                } else {
                    noContentLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // On failure the status text is shown as a toast. The failure view appears only when
            // the list holds no items, so a failed load-more keeps the existing rows on screen.
            AppController.getInstance().showToast(status, Toast.LENGTH_SHORT);
            if (0==dataSource.getCount()){
                loadFailView.showFailMessage();
            }
        }
    }
}
