/*
 * Declares how callers obtain a shared image source by type and id, and a cached bitmap per type.
 */
package cn.galbelor.ting.background.image;

import android.graphics.Bitmap;

public interface ImageFactory {
	ImageSource getImage(ImageSource.ImageType type, long id);

	Bitmap getCachedBitmap(ImageSource.ImageType type);
}
