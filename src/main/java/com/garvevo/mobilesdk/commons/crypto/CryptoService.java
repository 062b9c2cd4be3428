/*
 * Encrypts and decrypts bytes with AES through one shared instance. setKey turns a key string into
 * the AES key. encrypt and decrypt both go through run, which builds a new cipher for each call.
 * setKey must run before any encrypt or decrypt.
 */
package com.garvevo.mobilesdk.commons.crypto;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared AES service. The AES key is the SHA-256 hash of the key string set through setKey.
 */
public class CryptoService implements CryptoAlgorithm {

	private static final CryptoService INSTANCE = new CryptoService();

	private SecretKeySpec key;

	public static CryptoService getInstance() {
		return INSTANCE;
	}

	public synchronized void setKey(String keyString) {
		try {
			// The 32-byte SHA-256 digest gives a 256-bit AES key whatever the string's length, and
			// the same string always yields the same key.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(keyString.getBytes("UTF-8"));
			key = new SecretKeySpec(hash, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] encrypt(String cleartext) throws CryptoException {
		try {
			// The text is encoded as UTF-8 first, so the result of decrypt must be decoded as
			// UTF-8 to get the text back.
			return encrypt(cleartext.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new CryptoException(e);
		}
	}

	@Override
	public byte[] encrypt(byte[] cleartext) throws CryptoException {
		return run(Cipher.ENCRYPT_MODE, cleartext);
	}

	@Override
	public byte[] decrypt(byte[] input) throws CryptoException {
		return run(Cipher.DECRYPT_MODE, input);
	}

	/**
	 * With PKCS5 padding, output grows to the next multiple of 16 bytes. For example, 20 bytes
	 * become 32, and 16 bytes also become 32.
	 */
	private synchronized byte[] run(int mode, byte[] input) throws CryptoException {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, key);
			return cipher.doFinal(input);
		} catch (Exception e) {
			throw new CryptoException(e);
		}
	}
}
