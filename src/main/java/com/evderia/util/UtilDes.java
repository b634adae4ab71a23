/*
 * Builds one DES key from KEY and two ECB ciphers with PKCS5 padding once per instance. encrypt
 * turns UTF-8 text into lower-case hex, and decrypt parses that hex back to text. Every call
 * reuses the instance's two Cipher objects.
 */
package com.evderia.util;

import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with the app's own key, for the password kept in the preferences: encrypt gives hex text,
 * decrypt takes it back.
 */
public class UtilDes {
	private static final String KEY = "evderia!";

	private Cipher mEncryptCipher;
	private Cipher mDecryptCipher;

	public UtilDes() throws Exception {
		javax.crypto.SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8")));
		mEncryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		mEncryptCipher.init(Cipher.ENCRYPT_MODE, key);
		mDecryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		mDecryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	public String encrypt(String text) throws Exception {
		byte[] data = mEncryptCipher.doFinal(text.getBytes("UTF-8"));
		// The width is twice the byte count, so leading zero bytes survive: 5 bytes of text pad to
		// 8 bytes and always give 16 digits.
		return String.format("%0" + data.length * 2 + "x", new BigInteger(1, data));
	}

	public String decrypt(String hex) throws Exception {
		// Each pair of hex digits becomes one byte; an odd trailing digit is dropped by the
		// division.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; ++i) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		// Input not produced by encrypt with the same key normally fails the padding check and
		// throws.
		return new String(mDecryptCipher.doFinal(data), "UTF-8");
	}
}
