/*
 * Returns the 16-byte MD5 digest of the bytes, rethrowing a missing algorithm as
 * IllegalStateException.
 */
package com.cyvolio.server.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	public static byte[] MD5Encode(byte[] bytes) {
		try {
			return MessageDigest.getInstance("MD5").digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
