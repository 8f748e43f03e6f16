// Stand-in for Facebook Conceal's com.facebook.crypto.keychain.KeyChain
// (Conceal's native library cannot load on the JVM): where Crypto takes its key from.
package com.facebook.crypto.keychain;

import com.facebook.crypto.exception.KeyChainException;

public interface KeyChain {

	/** the AES key (16, 24 or 32 bytes) */
	byte[] getCipherKey() throws KeyChainException;
}
