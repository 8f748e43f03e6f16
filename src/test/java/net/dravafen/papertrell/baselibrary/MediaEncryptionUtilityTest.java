/*
 * Encrypts a block of seeded random bytes to a file through MediaEncryptionUtility in setUp, then
 * checks reading it back: a full read, a read after a skip, and a read after the stored key is
 * cleared. The plain size is not a round number, so the stream's last partial block and reads
 * across 8192-byte buffers are covered.
 */
package net.dravafen.papertrell.baselibrary;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MediaEncryptionUtilityTest {

	private Context context;
	private byte[] plain;
	private File file;

	@Before
	public void setUp() throws IOException {
		context = RuntimeEnvironment.getApplication();
		EncryptDecryptUtils.encriptedKey = null;
		// 200 * 1024 + 17 = 204817 bytes; seed 5 gives the same bytes on each run.
		plain = new byte[200 * 1024 + 17];
		new Random(5).nextBytes(plain);
		file = new File(context.getFilesDir(), "media.bin");
		MediaEncryptionUtility utility = new MediaEncryptionUtility(new EncryptDecryptUtils(context));
		utility.initEncryptionOutputStream(new FileOutputStream(file));
		OutputStream out = utility.getEncryptionOutputStream();
		out.write(plain);
		// Closed before any test reads the file, so the encrypted stream's last bytes are written.
		out.close();
	}

	private MediaEncryptionUtility openForReading() throws IOException {
		MediaEncryptionUtility utility = new MediaEncryptionUtility(new EncryptDecryptUtils(context));
		utility.initDecryptionInputStream(new FileInputStream(file));
		return utility;
	}

	private static byte[] readAll(MediaEncryptionUtility utility) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		// Appends only the count each call returns, since a read may fill less than the buffer,
		// and stops at -1.
		while ((read = utility.readDecryptedStream(buffer, 0, buffer.length)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	@Test
	public void roundTripReadsBackThePlainBytesThatAreNotOnDisk() throws IOException {
		byte[] onDisk = Files.readAllBytes(file.toPath());
		// The first plain.length bytes on disk must differ from the plain bytes, and the first 64
		// plain bytes must appear nowhere in the file, so the plain data is not stored at any
		// offset.
		assertFalse(Arrays.equals(plain, Arrays.copyOf(onDisk, plain.length)));
		assertFalse(new String(onDisk, "ISO-8859-1").contains(new String(plain, 0, 64, "ISO-8859-1")));

		// the key is read back from this install's preferences, as after a restart
		EncryptDecryptUtils.encriptedKey = null;
		assertArrayEquals(plain, readAll(openForReading()));
	}

	@Test
	public void skipWorksOnTheDecryptedStream() throws IOException {
		MediaEncryptionUtility utility = openForReading();
		// 100 * 1024 + 3 = 102403 bytes are skipped, so the skip ends inside a buffer and the rest
		// read is 204817 - 102403 = 102414 bytes.
		utility.skipDecryptedStream(100 * 1024 + 3);
		byte[] rest = readAll(utility);
		assertArrayEquals(Arrays.copyOfRange(plain, 100 * 1024 + 3, plain.length), rest);
	}

	@Test
	public void anotherInstallsKeyFailsToDecrypt() throws IOException {
		// Clearing these preferences and the static cache leaves the reader without the key the
		// file was written with; the read must end in an IOException, not return bytes.
		context.getSharedPreferences("papyrus_encryption", Context.MODE_PRIVATE).edit().clear().commit();
		EncryptDecryptUtils.encriptedKey = null;
		try {
			readAll(openForReading());
			fail("decrypted with another key");
		} catch (IOException expected) {
		}
	}
}
