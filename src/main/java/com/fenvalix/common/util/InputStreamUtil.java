/*
 * Stream helpers that drain an InputStream, either into an OutputStream or into a UTF-8 decoded
 * string, and rethrow IOException unchecked.
 */
package com.fenvalix.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class InputStreamUtil {
	public static void copy(InputStream is, OutputStream os) {
		try {
			byte[] buffer = new byte[1024];
			int read;
			do {
				read = is.read(buffer, 0, buffer.length);
				// A zero-length read writes nothing, and the loop keeps going until read returns
				// -1.
				if (read > 0) {
					os.write(buffer, 0, read);
				}
			} while (read >= 0);
		} catch (IOException e) {
			// Neither stream is closed on success or failure; the caller owns both.
			throw new RuntimeException(e);
		}

	}

	public static String read(InputStream is) {
		try {
			char[] buffer = new char[1024];
			StringBuilder sb = new StringBuilder();
			// Decodes as UTF-8 whatever the platform default is.
			Reader reader = new InputStreamReader(is, "UTF-8");
			int read;
			do {
				read = reader.read(buffer, 0, buffer.length);
				if (read > 0) {
					sb.append(buffer, 0, read);
				}
			} while (read >= 0);
			return sb.toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}
}
