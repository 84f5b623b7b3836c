/*
 * Drains an InputStream into memory in 4 KB reads and always closes it, even when a read throws;
 * read then decodes the bytes as UTF-8.
 */
package com.solvemex.gamesdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
	/**
	 * Reads the stream to its end as UTF-8 text and closes it. A null stream gives null, an empty
	 * one "".
	 */
	public static String read(InputStream is) throws IOException {
		byte[] data = readToByte(is);
		return data == null ? null : new String(data, "UTF-8");
	}

	/**
	 * Reads the stream to its end and closes it. A null stream gives null.
	 */
	public static byte[] readToByte(InputStream is) throws IOException {
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// A 10,000-byte stream needs at least three reads, for example 4096, 4096 and 1808,
			// before read returns -1.
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			return baos.toByteArray();
		} finally {
			is.close();
		}
	}
}
