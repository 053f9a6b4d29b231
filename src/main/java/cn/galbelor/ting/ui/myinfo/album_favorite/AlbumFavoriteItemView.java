/*
 * Shows one favorited album as a list row: the constructor inflates the row layout and caches its
 * child views, and setAlbum fills them from a FavorAlbum. Before each rebind, setAlbum calls
 * call() to unbind the cover image of the previously shown album, so a recycled row does not keep
 * the old image bound. getTag is overridden to return the bound album, which is how click handlers
 * find the row's data.
 */
package cn.galbelor.ting.ui.myinfo.album_favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.ui.Callback;
import cn.galbelor.ting.R;
import cn.galbelor.ting.background.album2.FavorAlbum;
import cn.galbelor.ting.ui.view.AlbumCoverView;

public class AlbumFavoriteItemView extends RelativeLayout implements Callback {

    private FavorAlbum album;

    private AlbumCoverView cover;
    private TextView nameView;
    private TextView episodeCountView;
    private TextView updateTimeView;
    private TextView newCountView;

    public AlbumFavoriteItemView(Context context) {
        super(context);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_favor_album_list_item,this);

        cover = (AlbumCoverView)findViewById(R.id.viewAlbumCover);
        nameView = (TextView)findViewById(R.id.textAlbumName);
        episodeCountView = (TextView)findViewById(R.id.textAudioCount);
        updateTimeView = (TextView)findViewById(R.id.textUpdateTime);
        newCountView = (TextView)findViewById(R.id.textNewAudioCount);
    }

    /**
     * The album and its fields are read with no null check. Unbinding before the field is
     * reassigned lets the cover drop the old album's image first.
     */
    public void setAlbum(FavorAlbum album) {
        call();

        this.album = album;

        cover.setAlbum(album,false);
        nameView.setText(album.name);
        episodeCountView.setText("节目 " + album.albumNum);
        updateTimeView.setText(album.getUpdateTimeText());

        updateNewCount();
    }

    private void updateNewCount() {
        // A positive count shows the badge, for example 3 shows "3"; zero or a negative count
        // hides it. INVISIBLE rather than GONE keeps the badge's space, so the row's layout does
        // not shift.
        if (album.getNewCount() > 0) {
            newCountView.setVisibility(View.VISIBLE);
            newCountView.setText(Integer.toString(album.getNewCount()));
        } else {
            newCountView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void call() {
        cover.unbindImage();
    }

    /**
     * Returns the bound album instead of any value stored with setTag, and null until setAlbum has
     * run.
     */
    @Override
    public Object getTag() {
        return album;
    }
}
