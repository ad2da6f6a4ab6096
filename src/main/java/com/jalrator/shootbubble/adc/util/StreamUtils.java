/*
 * Copies an input stream to an output stream in 4096-byte chunks until end of stream and returns
 * the number of bytes copied, closing neither stream.
 */
package com.jalrator.shootbubble.adc.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	public static int copy(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[4096];
		int count = 0;
		int n;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}
}
