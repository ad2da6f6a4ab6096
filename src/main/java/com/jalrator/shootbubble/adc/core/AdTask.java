package com.jalrator.shootbubble.adc.core;

/**
 * A unit of work for FunctionService, queued through MessageAdScheduler.
 */
public class AdTask {
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_DOWNLOAD_JSON = 1;
	public static final int TYPE_DOWNLOAD_IMAGE = 2;
	public static final int TYPE_READY_MESSAGE = 3;
	public static final int TYPE_START_MESSAGE = 4;
	public static final int TYPE_START_DATA_MESSAGE = 5;
	public static final int TYPE_LAUNCHER_MESSAGE = 6;
	public static final int TYPE_AD_LOCATION = 7;
	public static final int TYPE_AD_CACHE = 8;

	public int type = TYPE_UNKNOWN;
	public Object[] args;
	/** When the task may run, in milliseconds; 0 runs it at once. */
	public long startTime = 0;
}
