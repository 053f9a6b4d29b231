package cn.cydevex.util.image;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Base of a media item: its id, its content uri (the container uri plus the id) and decoding.
 */
public abstract class BaseImage {
	protected final ContentResolver mContentResolver;
	protected final long mId;
	private final Uri mUri;

	protected BaseImage(IImageList parent, ContentResolver cr, long id, int index, Uri dataUri, String type, String path, long offset, String date) {
		mContentResolver = cr;
		mId = id;
		mUri = ContentUris.withAppendedId(dataUri, id);
	}

	public Uri getUri() {
		return mUri;
	}

	/**
	 * Decodes the item's content, sampled down while the shorter side stays at least
	 * minSideLength and the pixel count above maxNumberOfPixels. Null if it cannot be decoded.
	 */
	protected Bitmap createBitmap(int minSideLength, int maxNumberOfPixels) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(options);
			int sample = 1;
			while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= minSideLength
					&& (long) options.outWidth * options.outHeight / ((long) sample * sample) > maxNumberOfPixels) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return decode(options);
		} catch (Throwable e) {
			return null;
		}
	}

	private Bitmap decode(BitmapFactory.Options options) throws Exception {
		InputStream is = mContentResolver.openInputStream(mUri);
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			if (is != null)
				is.close();
		}
	}
}
