/*
 * Shows an album's name, introduction and tags on the intro page. The album may arrive through
 * setAlbum before or after the view exists: it is always stored, written at once when views are
 * bound, and otherwise written in onCreateView.
 */
package cn.galbelor.ting.ui.discovery.albumdescri;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.ting.R;
import cn.galbelor.ting.background.album.AlbumDetail;

public class AlbumIntroFragment extends Fragment {

	private AlbumDetail albumData; // 专辑数据(异步加载完毕)
	private TextView tvName;
	private TextView tvIntroduce;
	private TextView tvLabel;

	public AlbumIntroFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_album_desc_intro, null);
		bindViews(view);
		if (albumData != null) {
			fillViews(albumData);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the views makes fillViews a no-op while no view exists, so a setAlbum call
		// between onDestroyView and the next onCreateView only stores the data.
		tvName = null;
		tvIntroduce = null;
		tvLabel = null;
	}

	private void bindViews(View view) {
		tvName = (TextView) view.findViewById(R.id.tvAudioName);
		tvIntroduce = (TextView) view.findViewById(R.id.tvAlbumIntroduce);
		tvLabel = (TextView) view.findViewById(R.id.tvAlbumLabel);
	}

	private void fillViews(AlbumDetail data) {
		// Only tvName is tested, since bindViews and onDestroyView set and clear all three
		// together.
		if (tvName != null) {
			tvName.setText(data.name);
			tvIntroduce.setText(data.brief);
			tvLabel.setText(data.tags);
		}
	}

	void setAlbum(AlbumDetail album) {
		albumData = album;
		fillViews(album);
	}

}
