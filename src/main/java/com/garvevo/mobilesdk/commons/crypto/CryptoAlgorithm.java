/*
 * Declares byte-array encrypt and decrypt operations that report failure as CryptoException.
 */
package com.garvevo.mobilesdk.commons.crypto;

public interface CryptoAlgorithm {
	public byte[] encrypt(byte[] cleartext) throws CryptoException;
	public byte[] decrypt(byte[] input) throws CryptoException;
}
