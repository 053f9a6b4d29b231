/*
 * Shows an album's cover image and a play-state marker, and toggles playback when tapped. setAlbum
 * either draws the ready bitmap or shows the cached one while it registers for onLoaded and starts
 * loading. call() and unbindImage detach from the loader, so a reused view stops hearing about an
 * album it no longer shows. A tap pauses the controller when this album is the current one, and
 * otherwise hands the album to the playback controller with the autoPlay flag given to setAlbum.
 */
package cn.galbelor.ting.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.cydevex.ui.Callback;
import cn.cydevex.util.Logger;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.image.ImageSource;
import cn.galbelor.ting.background.model.Album;
import cn.galbelor.ting.background.player.PlaybackController;

public class AlbumCoverView extends FrameLayout
        implements View.OnClickListener, Callback, ImageSource.Listener {

    private ImageView coverImage;
    private ImageSource imageLoader;
    private View playStateView;
    private Album album;
    private boolean autoPlay;

    public AlbumCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_album_cover, this);

        coverImage = (ImageView) findViewById(R.id.imgAlbumCover);
        playStateView = findViewById(R.id.viewPlayState);
        setOnClickListener(this);
    }

    public void setAlbum(Album newAlbum, boolean autoPlay) {
        // Detaches from the previous album's loader first, so its late onLoaded cannot overwrite
        // this album's cover.
        call();

        album = newAlbum;

        imageLoader = album.getCoverImage();

        this.autoPlay = autoPlay;

        Bitmap bitmap = imageLoader.getBitmap();
        if (bitmap == null) {
            // The cached bitmap stands in until load finishes and onLoaded draws the full one.
            coverImage.setImageBitmap(imageLoader.getCachedBitmap());
            imageLoader.addListener(this);
            imageLoader.load();
        } else {
            coverImage.setImageBitmap(bitmap);
        }

        // The marker is set only here, from the album's state at the time setAlbum runs.
        playStateView.setSelected(album.isCurrentAlbum());
    }

    @Override
    public void call() {
        unbindImage();
    }

    public void unbindImage() {
        if (imageLoader != null) {
            imageLoader.removeListener(this);
            imageLoader = null;
        }
    }

    @Override
    public void onLoaded(ImageSource source, boolean success, String message) {
        if (success) {
            // Reads from imageLoader, which after the unbind in setAlbum belongs to the current
            // album. On failure the listener stays attached until the next setAlbum or call().
            coverImage.setImageBitmap(imageLoader.getBitmap());
            unbindImage();
        }
    }

    @Override
    public void onClick(View view) {

        Logger.info("isPlaying: " + album.isCurrentAlbum());

        PlaybackController controller = Services.getPlaybackController();
        if (album.isCurrentAlbum()) {
            controller.pause();
        } else {
            controller.onPlayInfoChanged(album, null, autoPlay);
        }
    }
}
