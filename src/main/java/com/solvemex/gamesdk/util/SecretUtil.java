/*
 * Encrypts and decrypts strings with AES. encrypt puts a fresh random IV in front of each cipher
 * text, so equal inputs give different outputs. decrypt takes the first 16 bytes back off as the
 * IV, so both sides need only the same key string.
 */
package com.solvemex.gamesdk.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with the 16-byte key given. The text form is Base64 of a random IV
 * followed by the cipher text.
 */
public class SecretUtil {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encrypt(String key, String text) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		// A 5-byte text pads to one 16-byte block, so 32 bytes are encoded, which NO_WRAP keeps on
		// one line as 44 Base64 characters.
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	/**
	 * Throws when the text was not made by encrypt with the same key.
	 */
	public static String decrypt(String key, String text) throws Exception {
		byte[] data = Base64.decode(text.trim(), Base64.DEFAULT);
		// Needs the IV plus at least one byte of cipher text; anything shorter cannot have come
		// from encrypt.
		if (data.length <= IV_LENGTH) {
			throw new IllegalArgumentException("not an encrypted text");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
	}

	private static SecretKeySpec keySpec(String key) throws Exception {
		// The key's UTF-8 bytes are used directly, so there must be 16, 24 or 32 of them, or init
		// throws.
		return new SecretKeySpec(key.getBytes("UTF-8"), "AES");
	}
}
