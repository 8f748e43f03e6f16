// Stand-in for Facebook Conceal's com.facebook.crypto.Crypto (Conceal's native library cannot load
// on the JVM). Only what the app calls: streams that encrypt and decrypt with the key chain's key,
// bound to an Entity, by javax.crypto's AES/GCM. A random nonce heads the stream and the entity is
// the associated data, so a wrong key, another entity or damaged data fail on read (IOException).
package com.facebook.crypto;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

	private static final int NONCE_LENGTH = 12;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final KeyChain keyChain;

	public Crypto(KeyChain keyChain) {
		this.keyChain = keyChain;
	}

	public OutputStream getCipherOutputStream(OutputStream out, Entity entity)
			throws IOException, CryptoInitializationException, KeyChainException {
		byte[] nonce = new byte[NONCE_LENGTH];
		RANDOM.nextBytes(nonce);
		out.write(nonce);
		return new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, nonce, entity));
	}

	public InputStream getCipherInputStream(InputStream in, Entity entity)
			throws IOException, CryptoInitializationException, KeyChainException {
		byte[] nonce = new byte[NONCE_LENGTH];
		new DataInputStream(in).readFully(nonce);
		return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, nonce, entity)) {
			// CipherInputStream skips only what it has decrypted already: read past the bytes instead
			@Override
			public long skip(long n) throws IOException {
				long skipped = 0;
				while (skipped < n && read() != -1) {
					skipped++;
				}
				return skipped;
			}
		};
	}

	private Cipher cipher(int mode, byte[] nonce, Entity entity)
			throws CryptoInitializationException, KeyChainException {
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(mode, new SecretKeySpec(keyChain.getCipherKey(), "AES"), new GCMParameterSpec(128, nonce));
			cipher.updateAAD(entity.getBytes());
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new CryptoInitializationException("AES-GCM cannot be set up", e);
		}
	}
}
