/*
 * Wraps a Bitmap with a reference count. A bitmap owned by a cache reports every release to that
 * owner, which decides when to recycle it. A bitmap made with the public constructor has no owner,
 * starts at one reference, and recycles itself when releases bring the count to zero. The
 * transform methods return a new wrapper around a fresh bitmap, or retain and return this wrapper
 * when nothing changed.
 */
package cn.cydevex.ui.cache;

import android.graphics.Bitmap;

import cn.cydevex.util.image.BitmapUtils;

public class CacheBitmap {
	public enum Source {
		kRes, kThumbnail, kCommon
	}

	interface ReleaseListener {
		void onRelease(CacheBitmap bmp);
	}

	private ReleaseListener owner;
	Bitmap bitmap;
	Object key;
	Integer resourceId;
	Source source;
	int refCount;

	/**
	 * Cache entries start at zero and are counted up by retain each time they are handed out.
	 */
	CacheBitmap(Source source) {
		refCount = 0;
		this.source = source;
	}

	public CacheBitmap(Bitmap bmp) {
		refCount = 1;
		source = Source.kCommon;
		bitmap = bmp;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isUnused() {
		return refCount <= 0;
	}

	public CacheBitmap retain() {
		++refCount;
		return this;
	}

	/**
	 * A wrapper with no owner and a source other than kCommon leaves its count unchanged on
	 * release.
	 */
	public void release() {
		if (owner != null) {
			--refCount;
			owner.onRelease(this);
		}
		else if (source == Source.kCommon) {
			--refCount;
			if (refCount == 0) {
				bitmap.recycle();
			}
		}
	}

	void setOwner(ReleaseListener owner) {
		this.owner = owner;
	}

	public CacheBitmap resize(int effect, float scale) {
		Bitmap scaledBmp = BitmapUtils.scale(bitmap, effect, scale,
				false);
		// When scaling returns the same bitmap, the same wrapper is shared with one more
		// reference, so the caller releases it like any other result.
		if(scaledBmp == bitmap) {
			return retain();
		}
		
		return new CacheBitmap(scaledBmp);
	}

	public CacheBitmap scale(float scale) {
		return resize(0, scale);
	}

	public CacheBitmap applyEffect(int effect) {
		// Effect 0 shares the original wrapper with one more reference instead of making a copy.
		if(effect == 0) {
			return retain();
		}
		
		return new CacheBitmap(BitmapUtils.applyEffect(bitmap, effect));
	}

	public CacheBitmap applyFilter(int filter) {
		return new CacheBitmap(BitmapUtils.applyFilter(bitmap, filter, false));
	}
	
	public CacheBitmap createCopy() {
		return new CacheBitmap(BitmapUtils.copy(bitmap, false));
	}
}
