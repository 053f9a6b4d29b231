package cn.cydevex.util.image;

import android.graphics.Bitmap;

/**
 * Bitmap transforms for CacheBitmap. No effect or filter codes are defined in this code base, so
 * an effect or filter gives an unchanged copy; effect 0 means none.
 */
public class BitmapUtils {

	/**
	 * Returns src itself when there is nothing to do (scale 1, effect 0).
	 */
	public static Bitmap scale(Bitmap src, int effect, float scale, boolean filter) {
		Bitmap out = src;
		if (scale != 1f) {
			out = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
					Math.max(1, Math.round(src.getHeight() * scale)), filter);
		}
		return effect == 0 ? out : applyEffect(out, effect);
	}

	public static Bitmap applyEffect(Bitmap src, int effect) {
		return copy(src, false);
	}

	public static Bitmap applyFilter(Bitmap src, int filter, boolean mutable) {
		return copy(src, mutable);
	}

	public static Bitmap copy(Bitmap src, boolean mutable) {
		return src.copy(src.getConfig(), mutable);
	}
}
