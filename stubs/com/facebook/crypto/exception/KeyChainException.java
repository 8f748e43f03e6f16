// Stand-in for Facebook Conceal's com.facebook.crypto.exception.KeyChainException
// (Conceal's native library cannot load on the JVM): the key chain has no usable key.
package com.facebook.crypto.exception;

public class KeyChainException extends Exception {

	public KeyChainException(String message) {
		super(message);
	}
}
