package cn.cydevex.util.image;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * One media item (image or video) read through a ContentResolver.
 */
public interface IImage {
	InputStream openStream();

	int getHeight();

	int getWidth();

	boolean isAnimated();

	boolean isLocal();

	boolean isCached(int size);

	Bitmap getThumbnail(boolean fullScreen);

	Bitmap getMiniThumbBitmap();
}
