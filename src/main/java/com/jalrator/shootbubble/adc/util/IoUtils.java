/*
 * Stream helpers that copy through a 4096-byte buffer, read a stream fully into memory, open
 * assets and close resources while ignoring errors. Both copyStream and readAllBytes go through
 * copyStreamLong to copyStreamBuffered.
 */
package com.jalrator.shootbubble.adc.util;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {
	public static int copyStream(InputStream is, OutputStream os)
			throws IOException {

		final long count = copyStreamLong(is, os);
		// A count past Integer.MAX_VALUE is reported as -1, although every byte has still been
		// copied.
		return count > Integer.MAX_VALUE ? -1 : (int) count;
	}

	public static long copyStreamBuffered(InputStream is, OutputStream os,
			byte[] buffer) throws IOException {
		long total = 0;
		int bytesCopied;
		while (true) {
			// Reads until end of stream, reusing the caller's buffer for each chunk, and closes
			// neither stream.
			bytesCopied = is.read(buffer);
			if (-1 == bytesCopied) {
				return total;
			}
			os.write(buffer, 0, bytesCopied);
			total += bytesCopied;
		}
	}

	public static InputStream openAsset(AssetManager manager, String fileName) {
		InputStream is = null;
		// On IOException the trace is printed and null is returned.
		try {
			is = manager.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * Ignores null and discards any IOException thrown by close.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ioe) {
		}
	}

	public static void closeOutput(OutputStream output) {
		closeQuietly(output);
	}

	public static byte[] readAllBytes(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		IoUtils.copyStream(is, baos);
		return baos.toByteArray();
	}

	public static long copyStreamLong(InputStream is, OutputStream os)
			throws IOException {
		final byte[] bytes = new byte[4096];
		return copyStreamBuffered(is, os, bytes);
	}
}
