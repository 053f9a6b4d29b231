/*
 * Shows one play-history record as a list row: the album cover, the album name, the album's
 * category name and a line giving the last played audio and its position. setInfo first calls
 * call() to unbind the previous cover image, then fills the views from the record. getTag returns
 * the bound record, which the history screen uses to open the album on click.
 */
package cn.galbelor.ting.ui.myinfo.play_history;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.Callback;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.api.DisplayFormat;
import cn.galbelor.ting.background.history.PlayHistory;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.ui.view.AlbumCoverView;

public class PlayHistoryItemView extends LinearLayout implements Callback {

    private PlayHistory.PlayRecord info;

    private AlbumCoverView cover;
    private TextView nameView;
    private TextView stateView;
    private TextView creatorView;

    public PlayHistoryItemView(Context context) {
        super(context);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_play_history_album_list_item,this);

        cover = (AlbumCoverView)findViewById(R.id.viewAlbumCover);
        nameView = (TextView)findViewById(R.id.textAlbumName);
        stateView = (TextView)findViewById(R.id.textPlayState);
        creatorView = (TextView)findViewById(R.id.textCreatorName);
    }

    /**
     * The record, its album and its audio are read without null checks, so each must be set.
     */
    public void setInfo(PlayHistory.PlayRecord info) {
        call();

        this.info = info;

        Album album = info.album;

        cover.setAlbum(album,false);

        nameView.setText(album.name);
        // The creator field shows the album's categoryName, as the code assigns it.
        creatorView.setText(album.categoryName);

        // Reads as the last played audio's name plus its position, with info.position formatted as
        // a duration.
        String state = "上次播放: " + info.audio.name
                + " 到 "
                + DisplayFormat.formatDurationCn(info.position);
        stateView.setText(state);
    }

    @Override
    public void call() {
        cover.unbindImage();
    }

    /**
     * Returns the bound record instead of any setTag value, and null before setInfo runs.
     */
    @Override
    public Object getTag() {
        return info;
    }
}
