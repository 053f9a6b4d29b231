/*
 * Caches bitmaps under caller keys and recycles the entries that went idle earliest. put hands
 * ownership of an entry to the cache. get retains an entry and takes it out of the idle queue.
 * Each release reports back through onRelease, which queues the entry once its count is zero and
 * then evicts from the queue head. Eviction runs while the queue holds at least maxSize entries:
 * with maxSize 3, the third idle entry evicts the oldest, so at most two stay idle.
 */
package cn.cydevex.ui.cache;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;

public class LruBitmapCache<T> implements CacheBitmap.ReleaseListener {
	private static String cacheName = "bmpCache";
	private LinkedList<CacheBitmap> idleEntries;
	private HashMap<T, CacheBitmap> entries;
	private int maxSize;

	public LruBitmapCache(int maxSize) {
		this.maxSize = maxSize;
		idleEntries = new LinkedList<CacheBitmap>();
		entries = new HashMap<T, CacheBitmap>();
	}

	/**
	 * Sets this cache as owner so releases come back here. It leaves the count unchanged, so the
	 * caller keeps the reference it already holds, for example 1 from new CacheBitmap(Bitmap).
	 */
	public void put(T key, CacheBitmap bmp) {
		entries.put(key, bmp);
		bmp.key = key;
		bmp.setOwner(this);

		Log.d(cacheName, "put count:" + bmp.refCount);
	}
	
	public boolean remove(T key) {
		boolean ret = false;
		CacheBitmap bmp = this.entries.remove(key);
		if (bmp != null) {
			// An idle entry leaves the eviction queue too, so eviction never meets it again.
			idleEntries.remove(bmp);
			bmp.getBitmap().recycle();
			ret = true;
		}
		
		
		return ret;
	}

	public CacheBitmap get(T key) {
		CacheBitmap ret = entries.get(key);
		if (ret == null) {
			return null;
		}

		// A count of 0 means the entry sits in the idle queue; taking it out first keeps eviction
		// from recycling a bitmap that is back in use.
		if (ret.refCount == 0) {
			idleEntries.remove(ret);
		}

		return ret.retain();
	}

	public void notifyChanged() {

	}

	@Override
	public void onRelease(CacheBitmap bmp) {
		// Entries that were already evicted or removed are no longer in the map, so their releases
		// are ignored here.
		if (entries.containsKey(bmp.key)) {
			// Unreferenced bitmaps become eviction candidates
			if (bmp.refCount == 0) {
				idleEntries.add(bmp);
			}

			trimToSize();

			notifyChanged();
		}
	}

	private void trimToSize() {
		while (idleEntries.size() >= maxSize) {
			CacheBitmap bmp = idleEntries.removeFirst();

			entries.remove(bmp.key);
			bmp.getBitmap().recycle();
		}
	}

	/**
	 * Recycles every tracked bitmap, whether it is still in use or idle.
	 */
	public void clear() {
		for (CacheBitmap bmp : entries.values()) {
			bmp.getBitmap().recycle();
		}

		entries.clear();
		idleEntries.clear();
	}
}
