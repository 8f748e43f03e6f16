// Stand-in for Facebook Conceal's com.facebook.crypto.Entity
// (Conceal's native library cannot load on the JVM): the name data is bound to; decryption
// must give the same name that encryption was given.
package com.facebook.crypto;

import java.nio.charset.StandardCharsets;

public class Entity {

	private final byte[] bytes;

	public Entity(String name) {
		bytes = name.getBytes(StandardCharsets.UTF_8);
	}

	byte[] getBytes() {
		return bytes.clone();
	}
}
