/*
 * Static helpers for fixed-width text fields and for lowercase hex rendering of bytes.
 */
package com.cyvolio.server.common.util;

public class CommonUtil {

	// fixed-width field: cut when longer, else filled; fillAfter keeps the text left
	public static String formatString(String str, int length, char fill, boolean fillAfter) {
		if (str.length() >= length) {
			return str.substring(0, length);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = str.length(); i < length; i++) {
			sb.append(fill);
		}
		return fillAfter ? str + sb : sb + str;
	}

	public static String byteArrayToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff keeps negative bytes at two digits, so -1 gives "ff" and the
			// result is always twice the array length.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
