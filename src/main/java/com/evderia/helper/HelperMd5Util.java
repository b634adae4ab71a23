/*
 * Computes the MD5 hex digest of a string; on any failure it prints the stack trace and returns an
 * empty string.
 */
package com.evderia.helper;

import java.math.BigInteger;
import java.security.MessageDigest;

public class HelperMd5Util {
	/// 32 lower-case hex digits of the UTF-8 text's MD5
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// Signum 1 keeps the number positive, and the width of 032 restores leading zeros, so
			// a digest starting with byte 0x0a still gives 32 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
