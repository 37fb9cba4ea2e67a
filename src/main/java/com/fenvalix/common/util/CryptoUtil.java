/*
 * Returns the lowercase hex MD5 digest of a string.
 */
package com.fenvalix.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtil {
	public static String md5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII input hashes differently
			// under different defaults.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder(messageDigest.length << 1);
			for (byte digestByte : messageDigest) {
				// Masking removes sign extension, so byte -1 becomes 255 and prints as "ff".
				hexString.append(String.format("%02x", 0xFF & digestByte));
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			com.fenvalix.common.logging.Logger.logWarning("Failed to create MD5.", e);

			// Callers get an empty string, not an exception, when MD5 is unavailable.
			return "";
		}
	}
}
