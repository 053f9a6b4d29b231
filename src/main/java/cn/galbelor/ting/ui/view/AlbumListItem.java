/*
 * One row of an album list: a cover, name, favor count, play count, update time and a favorite
 * toggle. setAlbum fills every field from the album and hands it to the cover view with autoPlay
 * off. getTag returns the album, which is how AlbumListView's item click learns which album was
 * tapped, and call() forwards to the cover view so its image listener is removed.
 */
package cn.galbelor.ting.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.ui.Callback;
import cn.cydevex.util.Logger;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.model.Album;

public class AlbumListItem extends LinearLayout implements View.OnClickListener,
        Callback {

    private AlbumCoverView coverView;
    private TextView nameText;
    private TextView favorCountText;
    private TextView playCountText;
    private TextView updateTimeText;
    private View favorView;

    private Album album;

    public AlbumListItem(Context context) {
        super(context);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_album_list_item, this);

        coverView = (AlbumCoverView) findViewById(R.id.viewAlbumCover);
        nameText = (TextView) findViewById(R.id.textAlbumName);
        favorCountText = (TextView) findViewById(R.id.textFavorCount);
        playCountText = (TextView) findViewById(R.id.textPlayCount);
        updateTimeText = (TextView) findViewById(R.id.textUpdateTime);
        favorView = findViewById(R.id.viewFavorState);

        favorView.setOnClickListener(this);
    }

    public void setAlbum(Album newAlbum) {
        album = newAlbum;

        coverView.setAlbum(album, false);

        nameText.setText(album.name);
        favorCountText.setText(album.getFavorCountText());
        playCountText.setText(album.getPlayCountText());
        updateTimeText.setText(album.getUpdateTimeText());
        // The favorite marker shows the state at bind time; onFavorClick does not flip it.
        favorView.setSelected(album.isFavorite());
    }

    /**
     * Returns the bound album in place of the view's own tag, so a value given to setTag is not
     * what this returns.
     */
    @Override
    public Object getTag() {
        return album;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewFavorState:
                onFavorClick();
                break;
        }
    }

    /**
     * Removes by album id or adds the whole album through the shared favor manager; only removal
     * shows a toast in this view.
     */
    private void onFavorClick() {
        Logger.info("isFavored: " + album.isFavorite());

        if (album.isFavorite()) {
            Services.getFavorManager().remove(album.id);
            AppController.getInstance().showToast("已取消收藏", Toast.LENGTH_SHORT);
        } else {
            Services.getFavorManager().add(album);
        }
    }

    @Override
    public void call() {
        coverView.call();
    }
}
