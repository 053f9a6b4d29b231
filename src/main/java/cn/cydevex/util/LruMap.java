/*
 * A LinkedHashMap that drops its eldest entry once a put leaves it above maxSize; WeakCache builds
 * it in access order for least-recently-used eviction.
 */
package cn.cydevex.util;

import java.util.LinkedHashMap;
import java.util.Map;

class LruMap<K, V> extends LinkedHashMap<K, V> {
	final WeakCache<K, V> owner;
	final int maxSize;

	LruMap(WeakCache<K, V> owner, int initialCapacity, float loadFactor,
			boolean accessOrder, int maxSize) {
		super(initialCapacity, loadFactor, accessOrder);

		this.owner = owner;
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return this.size() > maxSize;
	}
}
