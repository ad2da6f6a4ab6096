/*
 * Map of objects in access order for least-recently-used use, guarded by locking on the map. The
 * recycled list is built only for a positive recycle limit, which is zero here.
 */
package com.jalrator.shootbubble.adc.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class LruObjectCache {
	int maxSize;
	private final int recycleLimit = 0;
	private LinkedHashMap map;
	List recycled;

	public LruObjectCache(int maxSize) {
		init(maxSize, getRecycleLimit());
	}

	private void init(int maxSize, int recycleLimit) {
		this.maxSize = maxSize;
		if (recycleLimit > 0) {
			this.recycled = new ArrayList(recycleLimit);
		}
		// Sized so maxSize entries stay under the 0.75 load factor: 60 gives ceil(80) + 1 = 81.
		int initialCapacity = (int) Math
				.ceil(maxSize / 0.75F) + 1;
		// The true argument orders entries by access, so each get moves its key to the most recent
		// end.
		this.map = new RecyclingLinkedMap(this, initialCapacity, 0.75F,
				true);
	}

	public int getRecycleLimit() {
		return this.recycleLimit;
	}

	public Object get(Object key) {
		synchronized (this.map) {
			return this.map.get(key);
		}
	}

	public void put(Object key, Object value) {
		synchronized (this.map) {
			this.map.put(key, value);
		}
	}
}
