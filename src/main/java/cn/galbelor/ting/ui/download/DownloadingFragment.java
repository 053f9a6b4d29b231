/*
 * Lists the download task queue with a header of start-all, pause-all and clear buttons, and a
 * placeholder when the queue is empty. The fragment listens to the queue between onCreateView and
 * onDestroyView. Each change recomputes list visibility, header buttons and placeholder, then
 * redraws the adapter, which reads count and rows straight from the queue. Tapping a row toggles
 * its task between running and paused.
 */
package cn.galbelor.ting.ui.download;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.download.DownloadTask;
import cn.galbelor.ting.background.download.DownloadTaskQueue;
import cn.galbelor.ting.background.model.DataSource;
import cn.galbelor.ting.ui.BaseActivity;

import java.util.ArrayList;

public class DownloadingFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, DataSource.DataListener {
    /**
     * Package-private so ClearConfirmListener can reach it.
     */
    DownloadTaskQueue downloadManager = Services.getDownloadTaskQueue();

    private View rootView, startAllButton, pauseAllButton;
    private ListView listView;
    private LinearLayout emptyView;

    private DownloadingAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloading, null);
        listView = (ListView) rootView.findViewById(R.id.listDownloadingAudios);
        emptyView = (LinearLayout) rootView.findViewById(R.id.linearNoContent);
        // Must run before refreshState, which reads the header buttons found here, and before
        // setAdapter, since older ListView versions reject headers added after an adapter.
        addBatchHeader(inflater);
        refreshState();

        adapter = new DownloadingAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Registered once the adapter exists so onDataChanged can redraw it; removed in
        // onDestroyView.
        downloadManager.addListener(this);
        if (downloadManager.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        return rootView;
    }

    private void addBatchHeader(LayoutInflater inflater) {
        View header = inflater.inflate(R.layout.view_downloading_batch_operate, null);

        listView.addHeaderView(header);
        startAllButton = header.findViewById(R.id.bnStartAll);
        pauseAllButton = header.findViewById(R.id.bnPauseAll);
        startAllButton.setOnClickListener(this);
        pauseAllButton.setOnClickListener(this);
        header.findViewById(R.id.bnRemoveAll).setOnClickListener(this);
    }

    /**
     * With no tasks the whole list, header included, is hidden and the buttons are left as they
     * were. Otherwise only one of start-all or pause-all shows, chosen by isRunning, and INVISIBLE
     * keeps the hidden button's space.
     */
    private void refreshState() {
        if (downloadManager.getCount() == 0) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            if (downloadManager.isRunning()) {
                startAllButton.setVisibility(View.INVISIBLE);
                pauseAllButton.setVisibility(View.VISIBLE);
            } else {
                startAllButton.setVisibility(View.VISIBLE);
                pauseAllButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    // 视图销毁时释放监听和条目视图
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        BaseActivity.cleanView(rootView);
        rootView = null;

        downloadManager.removeListener(this);
        // adapter is set only in onCreateView; recycleViews releases each row view it created.
        if (null != adapter) {
            adapter.recycleViews();
            adapter = null;
        }
    }

    /**
     * Header and list state come first, then a redraw that is skipped once onDestroyView has
     * nulled the adapter, then the placeholder.
     */
    @Override
    public void onDataChanged() {
        refreshState();
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        if (downloadManager.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header taps are ignored because the header is not a DownloadingAudioItemView. Each row
        // carries its DownloadTask as tag, so the header-shifted position is never mapped. A
        // running task is paused; any other is started.
        if (view instanceof DownloadingAudioItemView) {
            DownloadTask task = (DownloadTask) view.getTag();
            if (DownloadTask.DownloadState.kDownloadRunning == task.getState()) {
                downloadManager.pauseTask(task);
            } else {
                downloadManager.startTask(task);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnStartAll:
                downloadManager.startAll();
                break;
            case R.id.bnPauseAll:
                downloadManager.pauseAll();
                break;
            case R.id.bnRemoveAll:
                showClearConfirm();
                break;
        }
    }

    private void showClearConfirm() {
        SDAlertDlg.showDefaultDialog("提示", "确定清空全部下载任务？", getActivity(),
                new ClearConfirmListener(this));
    }

    /**
     * Keeps no list of its own: count and rows come from the queue on every call, so
     * notifyDataSetChanged is enough after a change.
     */
    private class DownloadingAdapter extends BaseAdapter {
        /**
         * Row views this adapter created, kept for recycleViews; reused convertViews are not added
         * again.
         */
        private ArrayList<DownloadingAudioItemView> items = new ArrayList<DownloadingAudioItemView>();
        private Context context;

        public DownloadingAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return downloadManager.getCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DownloadingAudioItemView itemView;

            if (convertView != null) {
                itemView = (DownloadingAudioItemView) convertView;
            } else {
                itemView = new DownloadingAudioItemView(context);
                items.add(itemView);
            }

            // Rebinds on reuse too, so a recycled row never shows the previous task.
            itemView.setAudio((DownloadTask) downloadManager.getItem(position));
            return itemView;
        }

        /**
         * 回收VIew等到Activity退出时
         */
        public void recycleViews() {
            // Calls call() on each tracked view, then forgets them; later getView calls create
            // fresh views.
            for (DownloadingAudioItemView item : items) {
                item.call();
            }
            items.clear();
        }
    }
}
