package cn.cydevex.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Bitmap decoding and the round crop used for covers and avatars.
 */
public class ImageUtils {

	/**
	 * Decodes the file, halving the size while both sides stay at least size px. Null on failure.
	 */
	public static Bitmap decodeFile(String path, int size) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, options);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Crops the centre square of src to a circle. With recycleSrc, src is recycled afterwards.
	 */
	public static Bitmap toCircleBitmap(Bitmap src, boolean recycleSrc) {
		int d = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		m.setTranslate(-(src.getWidth() - d) / 2f, -(src.getHeight() - d) / 2f);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		canvas.drawCircle(d / 2f, d / 2f, d / 2f, paint);
		if (recycleSrc) {
			src.recycle();
		}
		return out;
	}

	/**
	 * Avatars are shown round; the decoded source is not kept.
	 */
	public static Bitmap processAvatar(Bitmap src, boolean recycleSrc) {
		return toCircleBitmap(src, recycleSrc);
	}
}
