/*
 * Keeps one process-wide, reference-counted cache of bitmaps decoded from resources, keyed by
 * resource id. loadBitmap decodes a bitmap on first use, registers the cache as the entry's owner
 * and retains it. Each later CacheBitmap.release calls onRelease, which recycles the bitmap and
 * drops the entry once its count reaches zero. getInstance creates the singleton lazily;
 * peekInstance never creates it.
 */
package cn.cydevex.ui.cache;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

public class BitmapCache implements CacheBitmap.ReleaseListener {
	public static BitmapCache instance;
	private static String cacheName = "bmpCache";

	public static BitmapCache getInstance() {
		if (BitmapCache.instance == null) {
			BitmapCache.instance = new BitmapCache();
		}

		return BitmapCache.instance;
	}

	public static BitmapCache peekInstance() {
		return BitmapCache.instance;
	}

	/**
	 * Only clears the static reference; entries still cached are not recycled here.
	 */
	public static void releaseInstance() {
		if (BitmapCache.instance != null) {
			BitmapCache.instance = null;
		}
	}

	private HashMap<Integer, CacheBitmap> bitmaps;

	private BitmapCache() {
		bitmaps = new HashMap<Integer, CacheBitmap>();
	}

	public void trimMemory() {

	}

	public CacheBitmap loadBitmap(Resources res, Integer key) {
		CacheBitmap ret = bitmaps.get(key);
		if (ret == null) {
			// The new entry starts at a count of zero; the retain below gives the first caller a
			// count of 1, and each repeat load adds one.
			ret = new CacheBitmap(CacheBitmap.Source.kRes);
			ret.bitmap = BitmapFactory.decodeResource(res, key);
			ret.resourceId = key;
			ret.setOwner(this);

			bitmaps.put(key, ret);
		}

		return ret.retain();
	}

	public Drawable loadDrawable(Resources res, Integer key) {
		return res.getDrawable(key);
	}
	
	@Override
	public void onRelease(CacheBitmap bitmap) {
		// release has already decremented the count before calling here, so two loads followed by
		// two releases reach zero on the second release.
		if(bitmap.refCount <= 0) {
			//回收Bitmap
			bitmap.bitmap.recycle();
			
			//从bitmap集合中去除
			bitmaps.remove(bitmap.resourceId);
		}
	}
}
