/*
 * A LinkedHashMap that caps its size at the owning cache's maxSize by evicting the eldest entry
 * after an insert. While the cache's recycled collection is below its positive recycle limit,
 * evicted values are saved into it.
 */
package com.jalrator.shootbubble.adc.util;

import java.util.LinkedHashMap;
import java.util.Map;

class RecyclingLinkedMap extends LinkedHashMap {
	final LruObjectCache cache;

	RecyclingLinkedMap(LruObjectCache cache, int initialCapacity,
			float loadFactor, boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
		this.cache = cache;
	}

	protected boolean removeEldestEntry(Map.Entry eldest) {
		boolean remove = false;
		if (size() > this.cache.maxSize) {
			if ((this.cache.getRecycleLimit() > 0)
					&& (this.cache.recycled.size() < this.cache
							.getRecycleLimit())) {
				this.cache.recycled.add(eldest.getValue());
			}
			remove = true;
		}
		return remove;
	}
}
