/*
 * Describes an avatar or album-cover image that can be read from disk or loaded remotely, with
 * listeners told when a load finishes.
 */
package cn.galbelor.ting.background.image;

import android.graphics.Bitmap;

public interface ImageSource {
	public enum ImageType {
		kAvatar,
		kAlbumCover,
	}

	public interface Listener {
		void onLoaded(ImageSource image, boolean ok, String error);
	}

	void addListener(Listener listener);

	void removeListener(Listener listener);

	String getFilePath();

	String getUrl();

	Bitmap getBitmap();

	Bitmap getCachedBitmap();

	void load();
}
