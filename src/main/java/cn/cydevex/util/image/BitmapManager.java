/*
 * Shared single instance that fetches the media store's thumbnail for an original image or video
 * id. isVideo picks the video or image thumbnail table, and kind and options pass through
 * unchanged.
 */
package cn.cydevex.util.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

/**
 * Reads the thumbnails the media store keeps for images and videos.
 */
public class BitmapManager {
	private static final BitmapManager sInstance = new BitmapManager();

	public static BitmapManager getInstance() {
		return sInstance;
	}

	public Bitmap getThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options, boolean isVideo) {
		if (isVideo)
			return MediaStore.Video.Thumbnails.getThumbnail(cr, origId, kind, options);
		return MediaStore.Images.Thumbnails.getThumbnail(cr, origId, kind, options);
	}
}
