/*
 * Reads a stream to its end in 4096-byte chunks, either into a UTF-8 string or into another
 * stream. It also closes streams without reporting errors.
 */
package com.garvevo.mobilesdk.commons.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class IOUtils {

	public static String toString(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		copyLarge(input, output);
		return output.toString("UTF-8");
	}

	/**
	 * Neither stream is closed; the caller owns both. The count is a long, so copies over 2 GB are
	 * still counted.
	 */
	public static long copyLarge(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[4096];
		long count = 0;
		int n;
		while ((n = input.read(buffer)) != -1) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				// An IOException from close is swallowed.
				closeable.close();
			}
		} catch (IOException e) {
			// ignored
		}
	}
}
