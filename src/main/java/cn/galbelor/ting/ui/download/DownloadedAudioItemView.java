/*
 * Shows one downloaded track as a row and handles the row's play/pause and remove buttons. bind
 * must run before either button is used, because the click handlers use the activity, album and
 * track it stores. Row state is read from the track at bind time: the play indicator, the file
 * size on disk, and a highlighted background for the album's last-played track. Removal is only
 * requested here; the activity shows the dialog and performs the delete.
 */
package cn.galbelor.ting.ui.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.DisplayFormat;
import cn.galbelor.ting.background.download.DownloadAlbum;
import cn.galbelor.ting.background.model.Track;

import java.io.File;

public class DownloadedAudioItemView extends LinearLayout implements View.OnClickListener {
    private View removeButton, playStateView, playIndicator;
    private TextView titleView, creatorView, durationView, sizeView;
    private LinearLayout itemLayout;

    private ActivityDownloadedAlbumAudios activity;
    private DownloadAlbum album;
    private Track audio;

    public DownloadedAudioItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_downloaded_audio_list_item, this);
        removeButton = findViewById(R.id.imgRemove);
        playStateView = findViewById(R.id.llPlayState);
        playIndicator = findViewById(R.id.viewPlayState);
        titleView = (TextView) findViewById(R.id.textAudioName);
        creatorView = (TextView) findViewById(R.id.textCreatorName);
        durationView = (TextView) findViewById(R.id.textAudioDuration);
        sizeView = (TextView) findViewById(R.id.textAudioSize);

        removeButton.setOnClickListener(this);
        playStateView.setOnClickListener(this);

        itemLayout = (LinearLayout) findViewById(R.id.linearItem);
    }

    public void bind(ActivityDownloadedAlbumAudios activity, DownloadAlbum album, Track audio) {
        this.activity = activity;
        this.album = album;
        this.audio = audio;

        // Kept current because the activity redraws every row on each play-state change, which
        // calls bind again.
        playIndicator.setSelected(audio.isCurrentTrack());
        titleView.setText(audio.name);
        creatorView.setText(album.getAlbum().categoryName);
        durationView.setText(DisplayFormat.formatDuration(audio.duration));

        // File.length() returns 0 for a missing file, so a file deleted from disk shows the
        // fallback label instead of a size.
        int len = (int) new File(audio.getLocalPath()).length();
        if (len > 0) {
            sizeView.setText(DisplayFormat.formatSize(len));
        } else {
            sizeView.setText("文件已被删除");
        }

        // The album's last-played track gets the highlighted selector, and every other row gets
        // the plain one. Setting both cases matters because recycled rows keep their old
        // background.
        if (audio.isLastPlayedInAlbum())
            itemLayout.setBackgroundResource(R.drawable.item_click_selector_playing);
        else
            itemLayout.setBackgroundResource(R.drawable.item_click_selector);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llPlayState:
                togglePlay();
                break;
            case R.id.imgRemove:
                deleteAudio();
                break;
        }
    }

    private void deleteAudio() {
        activity.confirmDeleteAudio(audio);
    }

    private void togglePlay() {
        // The current track is paused, and any other track is started. The row's indicator then
        // follows through the activity's play-state refresh.
        if (audio.isCurrentTrack()) {
            // The audio is playing, so pause it only.
            Services.getPlaybackController().pause();
        } else {
            // Play this audio, and make it the active audio.
            Services.getPlaybackController().onPlayInfoChanged(album.getAlbum(), audio, true);
        }
    }

    @Override
    public Object getTag() {
        return audio;
    }
}
