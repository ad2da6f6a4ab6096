/*
 * Orders ad tasks by start time, earliest first.
 */
package com.jalrator.shootbubble.adc.core;

import java.util.Comparator;

class DelayComparator implements Comparator<AdTask> {
	final FunctionService service;
	
	DelayComparator(FunctionService service) {
		this.service = service;
	}
	
	public int compareTime(AdTask a, AdTask b) {
		long c = a.startTime - b.startTime;
		// Signum reduces the long gap to -1, 0 or 1, so the int cast keeps its sign.
		return (int)Math.signum(c);
	}
	
	@Override
	public int compare(AdTask a, AdTask b) {
		return compareTime(a, b);
	}
	
};
