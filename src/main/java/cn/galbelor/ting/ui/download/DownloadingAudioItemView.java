/*
 * Shows one queued download as a row with title, creator, state and byte progress, and lets the
 * user drop it from the download queue. setAudio binds a task in order: it detaches from any
 * earlier task through call(), registers as the new task's listener, and then draws the state and
 * progress. After that, the task's state and progress callbacks redraw each part on its own.
 * call() is the release point an owner uses to stop listening.
 */
package cn.galbelor.ting.ui.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.cydevex.ui.Callback;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.DisplayFormat;
import cn.galbelor.ting.background.download.DownloadTask;

public class DownloadingAudioItemView extends LinearLayout
        implements View.OnClickListener, Callback, DownloadTask.DownloadListener {
    private View deleteView;
    private TextView nameView, creatorView;
    private ImageView statusIcon;
    private TextView statusView;
    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * Null before setAudio and after call(). deleteTask and both update methods expect it to be
     * set.
     */
    private DownloadTask downloadTask;

    public DownloadingAudioItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_downloading_audio_list_item, this);

        deleteView = findViewById(R.id.viewDelete);
        nameView = (TextView) findViewById(R.id.textAudioName);
        creatorView = (TextView) findViewById(R.id.textCreatorName);
        statusIcon = (ImageView) findViewById(R.id.imgDownloadStatus);
        statusView = (TextView) findViewById(R.id.textDownloadStatus);
        progressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
        progressText = (TextView) findViewById(R.id.textDownloadProgress);

        deleteView.setOnClickListener(this);
    }

    @Override
    public void call() {
        if (downloadTask != null) {
            downloadTask.removeListener(this);
            downloadTask = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewDelete:
                deleteTask();
                break;
        }
    }

    private void deleteTask() {
        // Asks the shared download queue to drop the bound task. The row itself is not changed
        // here.
        Services.getDownloadTaskQueue().removeTask(downloadTask);
    }

    public void setAudio(DownloadTask task) {
        // Detaching first keeps a recycled row from listening to two tasks and drawing the old
        // task's updates.
        call();

        this.downloadTask = task;
        downloadTask.addListener(this);

        nameView.setText(task.getTitle());
        creatorView.setText(task.getCreatorName());

        updateStatus();
        updateProgress();
    }

    private void updateStatus() {
        // Each state sets an icon and a label. Paused and failed share the paused icon and differ
        // only in the label.
        switch(downloadTask.getState()) {
            case kDownloadPaused:
                statusIcon.setImageResource(R.drawable.audio_download_paused);
                statusView.setText("暂停下载");
                break;
            case kDownloadWaiting:
                statusIcon.setImageResource(R.drawable.audio_download);
                statusView.setText("等待下载");
                break;
            case kDownloadRunning:
                statusIcon.setImageResource(R.drawable.audio_download_pressed);
                statusView.setText("正在下载");
                break;
            case kDownloadFail:
                statusIcon.setImageResource(R.drawable.audio_download_paused);
                statusView.setText("下载失败");
                break;
        }
    }

    private void updateProgress() {
        // A total of zero or less means the size is not known yet, so the bar is emptied and the
        // text cleared. For example, a total of 2048 with progress 512 sets max 2048, fills a
        // quarter of the bar, and shows formatSize(512) + "/" + formatSize(2048).
        if (downloadTask.getTotal() > 0) {
            progressBar.setMax(downloadTask.getTotal());
            progressBar.setProgress(downloadTask.getProgress());

            String progress = DisplayFormat.formatSize(downloadTask.getProgress());
            String total = DisplayFormat.formatSize(downloadTask.getTotal());
            progressText.setText(progress + "/" + total);
        } else {
            progressBar.setProgress(0);
            progressText.setText("");
        }
    }

    @Override
    public void onStateChanged() {
        // Redraws only the icon and label; progress has its own callback below.
        updateStatus();
    }

    @Override
    public void onProgressChanged() {
        updateProgress();
    }

    @Override
    public Object getTag() {
        return downloadTask;
    }
}
