/*
 * Caches values with two maps. An access-ordered LruMap holds the most recently used values
 * strongly up to lruCapacity, while refMap keeps a weak reference per key, so an evicted value
 * stays reachable through get until the garbage collector clears it. Cleared references queue up
 * and are purged at the start of each put and get.
 */
package cn.cydevex.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class WeakCache<K, V> {

	private static class KeyedWeakReference<K, V> extends WeakReference<V> {
		K key;

		public KeyedWeakReference(K key, V value,
				ReferenceQueue<V> queue) {
			super(value, queue);
			this.key = key;
		}
	}

	private final HashMap<K, KeyedWeakReference<K, V>> refMap = new HashMap<K, KeyedWeakReference<K, V>>();

	private final HashMap<K, V> lruMap;

	private ReferenceQueue<V> queue = new ReferenceQueue<V>();

	public WeakCache(int lruCapacity) {
		// set accessOrder to true for access-order
		lruMap = new LruMap<K, V>(this, 16, 0.75f, true, lruCapacity);
	}

	@SuppressWarnings("unchecked")
	private void expungeStaleEntries() {
		KeyedWeakReference<K, V> ref = null;
		while ((ref = (KeyedWeakReference<K, V>) queue.poll()) != null) {
			// A key put again since holds a newer reference, which stays.
			if (refMap.get(ref.key) == ref)
				refMap.remove(ref.key);
		}
	}

	public synchronized V put(K key, V val) {
		expungeStaleEntries();

		lruMap.put(key, val);
		KeyedWeakReference<K, V> ref = refMap.put(key,
				new KeyedWeakReference<K, V>(key, val, queue));

		// Returns the previous value only if its weak reference has not been cleared.
		return ref == null ? null : ref.get();
	}

	public synchronized V get(K key) {
		expungeStaleEntries();

		V value = lruMap.get(key);
		if (value == null) {
			KeyedWeakReference<K, V> ref = refMap.get(key);
			return ref == null ? null : ref.get();
		} else {
			return value;
		}
	}

	public synchronized void clear() {
		lruMap.clear();
		refMap.clear();
		// A fresh queue, so references from before clear are never polled against the new entries.
		queue = new ReferenceQueue<V>();
	}
}
