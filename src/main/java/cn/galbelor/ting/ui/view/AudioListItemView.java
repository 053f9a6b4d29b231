/*
 * Renders one audio track row in a list and handles its play and download buttons. The constructor
 * inflates the layout, looks up child views, hides columns by list place (album detail, rank or
 * search) and wires click listeners, so the place fixed at construction decides which fields and
 * buttons appear. bind() fills texts and play and download state from an AlbumItem and stores the
 * activity. Clicks later use that item and activity, so bind must run before any click. On a
 * non-WiFi connection a download click defers the enqueue to a WifiWarningListener, which calls
 * back into updateDownloadState.
 */
package cn.galbelor.ting.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.net.NetworkUtils;
import cn.cydevex.ui.Callback;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.album.AlbumItem;
import cn.galbelor.ting.background.api.DisplayFormat;
import cn.galbelor.ting.background.history.PlayHistory;
import cn.galbelor.ting.background.player.PlaybackController;
import cn.galbelor.ting.ui.adapter.AudioAdapter;

/**
 * 音频列表 item
 */
public class AudioListItemView extends LinearLayout implements View.OnClickListener, Callback{

    private View playStateView;
    private PlayHistory playHistory;
    private Activity activity;
    private TextView audioNameView; // 名称
    private TextView playCountView; // 播放量
    private TextView totalTimeView; // 时长
    private TextView updateTimeView; // 更新时间
    private TextView authorView; // 作者
    private TextView downloadStateView;
    private View downloadView;
    private LinearLayout itemLayout;
    /**
     * Package-private so WifiWarningListener can read the bound item when the user confirms the
     * download; null until bind() runs.
     */
    AlbumItem audio;
    /**
     * Set once in the constructor; setVisible, addListener and bind all branch on it, so a row
     * cannot be switched to another list place later.
     */
    private AudioAdapter.ListPlace listMode;

    public AudioListItemView(Context context, AudioAdapter.ListPlace listMode){
        super(context);
        this.listMode=listMode;
        init(context);
    }

    /**
     * 初始化视图实例和播放记录
     * @param context
     */
    private void init(Context context){
        // Inflates into this LinearLayout itself, so the later findViewById calls search the row's
        // own children; it must run before getViews.
        LayoutInflater.from(context).inflate(R.layout.view_audio_list_item, this);
        initPlayHistory();
        getViews();
        // setVisible and addListener read the fields that getViews fills, so they must come after
        // it.
        setVisible();
        addListener();
    }

    /**
     * 取得播放记录
     */
    private void initPlayHistory(){
        playHistory= Services.getPlayHistory();
    }

    /**
     * 获取视图实例
     * @return void
     */
    private void getViews(){
        playStateView=findViewById(R.id.viewPlayState);
        audioNameView=(TextView) findViewById(R.id.tvAudioName);
        playCountView=(TextView) findViewById(R.id.tvPlayCount);
        totalTimeView =(TextView) findViewById(R.id.tvTotalTime);
        updateTimeView=(TextView) findViewById(R.id.tvUpdateTime);
        authorView =(TextView) findViewById(R.id.tvAudioAuthor);
        downloadStateView=(TextView) findViewById(R.id.textDownloadState);
        downloadView=findViewById(R.id.viewDownload);
        itemLayout=(LinearLayout)findViewById(R.id.linearItem);
    }

    private void addListener(){
        findViewById(R.id.llPlayState).setOnClickListener(this);
        // The download button gets a listener only in album detail and rank lists; in search lists
        // it is hidden and its clicks never reach onClick.
        if (AudioAdapter.ListPlace.kInAlbumDetail==listMode || AudioAdapter.ListPlace.kInRank==listMode){
            downloadView.setOnClickListener(this);
        }
    }

    /**
     * Only hides views; a list place other than the three named leaves every column as inflated.
     * INVISIBLE keeps the hidden view's space in the row.
     */
    private void setVisible(){
        if (AudioAdapter.ListPlace.kInAlbumDetail==listMode) {
            authorView.setVisibility(View.INVISIBLE);
        }else if (AudioAdapter.ListPlace.kInRank==listMode) {
            authorView.setVisibility(View.INVISIBLE);
            updateTimeView.setVisibility(View.INVISIBLE);
        }
        else if (AudioAdapter.ListPlace.kInSearch==listMode){
            updateTimeView.setVisibility(View.INVISIBLE);
            downloadStateView.setVisibility(View.INVISIBLE);
            downloadView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Object getTag() {
        return audio;
    }

    public void bind(Activity activity,AlbumItem audio){
        this.activity=activity;
        this.audio=audio;
        // Concatenating with an empty string turns the count into text, so setText receives a
        // string.
        playCountView.setText(audio.playCount+"");
        totalTimeView.setText(DisplayFormat.formatDuration(audio.duration));
        audioNameView.setText(audio.name);
        // The play button is selected only while this item is the current track; onPlayClick uses
        // the same test to choose between pause and play.
        playStateView.setSelected(audio.isCurrentTrack());

        // Only album detail rows mark the last-played track, and both branches set the background,
        // so rebinding this view to another item replaces any earlier highlight.
        if (AudioAdapter.ListPlace.kInAlbumDetail==listMode){
            if (audio.isLastPlayedInAlbum()) {
                itemLayout.setBackgroundResource(R.drawable.item_click_selector_playing);
            }else {
                itemLayout.setBackgroundResource(R.drawable.item_click_selector);
            }
        }

        // Update time and download state exist only for album detail and rank rows; search rows
        // show the category name in the author column instead.
        if (AudioAdapter.ListPlace.kInAlbumDetail==listMode || AudioAdapter.ListPlace.kInRank==listMode){
            updateTimeView.setText(audio.getCreateTimeText());
            updateDownloadState();
        }else if(AudioAdapter.ListPlace.kInSearch==listMode){
            authorView.setText(audio.categoryName);
        }
    }

    /**
     * 更新项目下载状态
     * @return void
     */
    final void updateDownloadState(){
        // Three states. An item that is downloaded and cached locally shows the finished label and
        // hides the button. An item being downloaded shows the in-progress label. Otherwise the
        // label is hidden and the button is offered again, including for an item marked downloaded
        // whose local-cache check fails.
        if(audio.isDownloaded() && audio.isCachedLocally()){
            downloadStateView.setText("已下载");
            downloadStateView.setVisibility(View.VISIBLE);
            downloadView.setVisibility(View.INVISIBLE);
        } else if (audio.isDownloading()){
            downloadStateView.setText("下载中");
            downloadStateView.setVisibility(View.VISIBLE);
            downloadView.setVisibility(View.INVISIBLE);
        } else{
            downloadStateView.setVisibility(View.INVISIBLE);
            downloadView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void call() {

    }

    @Override
    public void onClick(View v) {
        // Switches on the clicked view's id; only the play area and the download button are
        // registered with this listener.
        switch (v.getId()){
            case R.id.llPlayState:
                onPlayClick();
                break;
            case R.id.viewDownload :
               onDownloadClick();
        }
    }

    /**
     * 播放音乐
     */
    private void onPlayClick(){
        PlaybackController playbackController= Services.getPlaybackController();
        // Clicking the current track pauses it rather than restarting it; any other track is
        // handed to the controller together with its album.
        if (audio.isCurrentTrack()) {
            playbackController.pause();
        } else {
            playbackController.onPlayInfoChanged(audio.getAlbum(), audio, false);
        }
    }

    /**
     * 下载音乐
     */
    private void onDownloadClick(){
        // With no network, a toast is shown and nothing is queued. A mobile connection asks for
        // confirmation first. Only on WiFi is the task queued at once and the row's state
        // refreshed right away.
        if (!NetworkUtils.isNetworkAvailable(activity)){
            AppController.getInstance().showToast("网络未连接，请检查后重试！", Toast.LENGTH_SHORT);
        }else if (!NetworkUtils.isWifiConnected(activity)){
        // The listener gets this row, so the enqueue and state refresh happen later in
        // WifiWarningListener.onResult if the user confirms; the positive button text is set on
        // the returned dialog.
        SDAlertDlg.showDefaultDialog("温馨提示", "当前未连接WIFI网络，下载将消耗您的网络流量！", activity, new WifiWarningListener(this)).setPositiveBnText("继续下载");
        } else {
            Services.getDownloadTaskQueue().addTask(audio.getAlbum(), audio);
            updateDownloadState();
        }
    }
}
