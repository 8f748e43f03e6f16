// Stand-in for Facebook Conceal's com.facebook.crypto.exception.CryptoInitializationException
// (Conceal's native library cannot load on the JVM): the cipher could not be set up.
package com.facebook.crypto.exception;

public class CryptoInitializationException extends Exception {

	public CryptoInitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
