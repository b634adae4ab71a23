/*
 * Checks that the MD5 helper's hex string keeps the leading zero digit of a digest that starts
 * with one.
 */
package com.evderia.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelperMd5UtilTest {
	@Test
	public void md5OfKnownTextHasLeadingZeroDigits() {
		assertEquals("0cc175b9c0f1b6a831c399e269772661", HelperMd5Util.MD5("a"));
	}
}
