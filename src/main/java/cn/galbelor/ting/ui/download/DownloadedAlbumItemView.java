/*
 * Shows one downloaded album as a list row with its cover, name and downloaded-track count. It
 * keeps the count current by listening to the album. setAlbum first detaches from any earlier
 * album through call(), so a recycled row listens to at most one album. call() is also how an
 * owner releases the row.
 */
package cn.galbelor.ting.ui.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.ui.Callback;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.download.DownloadAlbum;
import cn.galbelor.ting.background.model.DataSource;
import cn.galbelor.ting.ui.view.AlbumCoverView;

public class DownloadedAlbumItemView extends RelativeLayout
        implements Callback, DataSource.DataListener {
    private DownloadAlbum album;

    private AlbumCoverView coverView;
    private TextView nameView, countView;

    public DownloadedAlbumItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_downloaded_album_list_item, this);

        coverView = (AlbumCoverView) findViewById(R.id.viewAlbumCover);
        nameView = (TextView) findViewById(R.id.textAlbumName);
        countView = (TextView) findViewById(R.id.textDownloadedAudioCount);
    }

    public void setAlbum(DownloadAlbum album) {
        call();
        this.album = album;

        coverView.setAlbum(album.getAlbum(), true);
        nameView.setText(this.album.getAlbum().name);
        updateCount();

        album.addListener(this);
    }

    private void updateCount() {
        // Rerun from onDataChanged, so the count follows every change the album reports.
        countView.setText("已下载" + album.getCount() + "个节目");
    }

    @Override
    public void call() {
        coverView.call();
        if (album != null) {
            album.removeListener(this);
            album = null;
        }
    }

    @Override
    public void onDataChanged() {
        updateCount();
    }

    @Override
    public Object getTag() {
        return album;
    }
}
