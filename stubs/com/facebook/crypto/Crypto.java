// Stand-in for Facebook Conceal's com.facebook.crypto.Crypto (Conceal's native library cannot load
// on the JVM). Only what the app calls: streams that encrypt and decrypt with the key chain's key,
// bound to an Entity. Real authenticated encryption with javax.crypto: the data is cut into chunks
// of CHUNK_SIZE bytes, each sealed with AES-GCM under its own nonce (random prefix + chunk number)
// and with the entity, the chunk number and a last-chunk flag as associated data, so a wrong key,
// another entity, altered, reordered or cut-off data all fail to decrypt (IOException on read).
// Stream layout: version byte, cipher id byte, 8-byte nonce prefix, then the sealed chunks.
package com.facebook.crypto;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

	static final int CHUNK_SIZE = 64 * 1024;
	private static final byte VERSION = 1;
	private static final byte CIPHER_AES_GCM = 1;
	private static final int PREFIX_LENGTH = 8;
	private static final int TAG_LENGTH = 16;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final KeyChain keyChain;

	public Crypto(KeyChain keyChain) {
		this.keyChain = keyChain;
	}

	/** Writes the header at once; the data written is sealed chunk by chunk, the last on close. */
	public OutputStream getCipherOutputStream(OutputStream out, Entity entity)
			throws IOException, CryptoInitializationException, KeyChainException {
		Sealer sealer = new Sealer(keyChain, entity, null);
		out.write(new byte[] { VERSION, CIPHER_AES_GCM });
		out.write(sealer.prefix);
		return new EncryptingStream(out, sealer);
	}

	/** Reads the header at once (IOException when the data is not of this format). */
	public InputStream getCipherInputStream(InputStream in, Entity entity)
			throws IOException, CryptoInitializationException, KeyChainException {
		byte[] header = new byte[2 + PREFIX_LENGTH];
		readFully(in, header, header.length);
		if (header[0] != VERSION || header[1] != CIPHER_AES_GCM) {
			throw new IOException("Not an encrypted stream");
		}
		byte[] prefix = new byte[PREFIX_LENGTH];
		System.arraycopy(header, 2, prefix, 0, PREFIX_LENGTH);
		return new DecryptingStream(in, new Sealer(keyChain, entity, prefix));
	}

	private static void readFully(InputStream in, byte[] b, int length) throws IOException {
		int n = 0;
		while (n < length) {
			int r = in.read(b, n, length - n);
			if (r < 0) {
				throw new EOFException("Encrypted stream is too short");
			}
			n += r;
		}
	}

	/** Seals and opens one chunk at a time under the key, the entity and the nonce prefix. */
	private static class Sealer {
		final byte[] prefix;
		private final SecretKeySpec key;
		private final byte[] entity;
		private final Cipher cipher;

		Sealer(KeyChain keyChain, Entity entity, byte[] prefix)
				throws CryptoInitializationException, KeyChainException {
			byte[] keyBytes = keyChain.getCipherKey();
			if (keyBytes == null) {
				throw new KeyChainException("No cipher key");
			}
			if (prefix == null) {
				prefix = new byte[PREFIX_LENGTH];
				RANDOM.nextBytes(prefix);
			}
			this.prefix = prefix;
			this.entity = entity.getBytes();
			this.key = new SecretKeySpec(keyBytes, "AES");
			try {
				cipher = Cipher.getInstance("AES/GCM/NoPadding");
				cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH * 8, nonce(0)));
			} catch (GeneralSecurityException e) {
				throw new CryptoInitializationException("AES-GCM cannot be set up", e);
			}
		}

		private byte[] nonce(int index) {
			return ByteBuffer.allocate(PREFIX_LENGTH + 4).put(prefix).putInt(index).array();
		}

		byte[] run(int mode, int index, boolean last, byte[] data, int length) throws IOException {
			try {
				cipher.init(mode, key, new GCMParameterSpec(TAG_LENGTH * 8, nonce(index)));
				cipher.updateAAD(entity);
				cipher.updateAAD(ByteBuffer.allocate(5).putInt(index).put((byte) (last ? 1 : 0)).array());
				return cipher.doFinal(data, 0, length);
			} catch (GeneralSecurityException e) {
				throw new IOException("Decryption failed: wrong key or damaged data", e);
			}
		}
	}

	private static class EncryptingStream extends OutputStream {
		private final OutputStream out;
		private final Sealer sealer;
		private final byte[] buffer = new byte[CHUNK_SIZE];
		private int count;
		private int index;
		private boolean closed;

		EncryptingStream(OutputStream out, Sealer sealer) {
			this.out = out;
			this.sealer = sealer;
		}

		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (closed) {
				throw new IOException("Stream closed");
			}
			while (len > 0) {
				// a full chunk is sealed only once more data follows, so the last one is known
				if (count == CHUNK_SIZE) {
					seal(false);
				}
				int n = Math.min(len, CHUNK_SIZE - count);
				System.arraycopy(b, off, buffer, count, n);
				count += n;
				off += n;
				len -= n;
			}
		}

		private void seal(boolean last) throws IOException {
			out.write(sealer.run(Cipher.ENCRYPT_MODE, index++, last, buffer, count));
			count = 0;
		}

		@Override
		public void flush() throws IOException {
			out.flush();
		}

		@Override
		public void close() throws IOException {
			if (!closed) {
				closed = true;
				try {
					seal(true);
				} finally {
					out.close();
				}
			}
		}
	}

	private static class DecryptingStream extends InputStream {
		private final InputStream in;
		private final Sealer sealer;
		// one sealed chunk plus one byte, to see whether more follows
		private final byte[] sealed = new byte[CHUNK_SIZE + TAG_LENGTH + 1];
		private int sealedCount;
		private byte[] plain = new byte[0];
		private int position;
		private int index;
		private boolean last;

		DecryptingStream(InputStream in, Sealer sealer) {
			this.in = in;
			this.sealer = sealer;
		}

		/** Opens the next chunk; false at the end of the data. */
		private boolean fill() throws IOException {
			while (position == plain.length) {
				if (last) {
					return false;
				}
				int r;
				while (sealedCount < sealed.length
						&& (r = in.read(sealed, sealedCount, sealed.length - sealedCount)) >= 0) {
					sealedCount += r;
				}
				last = sealedCount < sealed.length;
				int length = last ? sealedCount : sealed.length - 1;
				if (length < TAG_LENGTH) {
					throw new IOException("Encrypted stream is cut off");
				}
				plain = sealer.run(Cipher.DECRYPT_MODE, index++, last, sealed, length);
				position = 0;
				if (!last) {
					sealed[0] = sealed[sealed.length - 1];
					sealedCount = 1;
				}
			}
			return true;
		}

		@Override
		public int read() throws IOException {
			return fill() ? plain[position++] & 0xFF : -1;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (len == 0) {
				return 0;
			}
			if (!fill()) {
				return -1;
			}
			int n = Math.min(len, plain.length - position);
			System.arraycopy(plain, position, b, off, n);
			position += n;
			return n;
		}

		@Override
		public int available() throws IOException {
			return fill() ? plain.length - position : 0;
		}

		@Override
		public void close() throws IOException {
			in.close();
		}
	}
}
