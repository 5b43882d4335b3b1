/*
 * Checked exception for failed cryptographic operations and malformed data, built from a message,
 * a cause, or both.
 */
package com.selnelix.device.crypto;

/**
 * 密码运算异常
 */
public class CryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CryptoException(String message) {
		super(message);
	}

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}

	public CryptoException(Throwable cause) {
		super(cause);
	}
}
