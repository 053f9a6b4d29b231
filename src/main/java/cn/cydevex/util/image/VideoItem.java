/*
 * Wraps one video entry of an image list: it opens the content by URI through the inherited
 * ContentResolver and fetches a micro thumbnail through BitmapManager, while the size, animation,
 * locality and cache queries answer with fixed values.
 */
package cn.cydevex.util.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class VideoItem extends BaseImage implements IImage {
	private static final String TAG = "VideoObject";

	protected VideoItem(IImageList parent, ContentResolver cr, long id, int index, Uri dataUri, String type, String path, long offset, String date) {
		super(parent, cr, id, index, dataUri, type, path, offset, date);
	}

	/**
	 * Two items are equal when their URIs are equal, and hashCode hashes the URI's string form to
	 * match.
	 */
	public boolean equals(Object other)
	{
		if(other != null && other instanceof VideoItem)
			return getUri().equals(
					((VideoItem)other).getUri());
		else
			return false;
	}

	public int hashCode() {
		return getUri().toString().hashCode();
	}

	@Override
	public InputStream openStream() {
		// Stays null, and null is returned, when openInputStream throws IOException, so callers
		// must check the result.
		InputStream iStream = null;
		try {
			iStream = mContentResolver.openInputStream(getUri());
		}catch (IOException e){
		}
		return iStream;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public boolean isAnimated() {
		return false;
	}

	@Override
	public boolean isLocal() {
		return false;
	}

	@Override
	public boolean isCached(int size) {
		return false;
	}

	@Override
	public Bitmap getThumbnail(boolean fullScreen) {
		return createBitmap(
			320, 196608);
	}

	@Override
	public Bitmap getMiniThumbBitmap() {
		Bitmap b = null;
		// Any Throwable from the thumbnail fetch is logged with the stack trace, and null is
		// returned.
		try{
			b = BitmapManager.getInstance().getThumbnail(
					mContentResolver, mId, MediaStore.Video.Thumbnails.MICRO_KIND, null,
					true);
		}catch (Throwable t){
			Log.e(TAG, "miniThumbBitmap got exception", t);
		}
		return b;
	}

	public String toString() {
		return TAG + mId;
	}
}
