/*
 * Round-trips a password with non-ASCII characters through UtilDes, decrypting with a fresh
 * instance rather than the one that encrypted.
 */
package com.evderia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class UtilDesTest {
	@Test
	public void encryptedPasswordDecryptsToItself() throws Exception {
		String encrypted = new UtilDes().encrypt("pässword123");

		assertNotEquals("pässword123", encrypted);
		assertEquals("pässword123", new UtilDes().decrypt(encrypted));
	}
}
