package net.dravafen.papertrell.baselibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;

import net.dravafen.papertrell.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts downloaded book files in place with this install's key, so they are never plain on
 * disk. The readers open them through MediaEncryptionUtility(this).initDecryptionInputStream.
 * The key is made once per install and kept in private preferences (readToSharedPreferences);
 * setUpConceal builds the crypto object on it.
 */
public class EncryptDecryptUtils {

	private static final String TAG = "EncryptDecryptUtils";
	private static final String KEY_PREFERENCES = "papyrus_encryption";
	private static final String KEY_PREFERENCE_NAME = "encryption_key";
	private static final String[] IMAGE_EXTENSIONS = { ".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp" };

	/** this install's AES key; null until readToSharedPreferences has run */
	public static SecretKey encriptedKey;

	public Crypto crypto;

	/** The instance is ready to use: the key is read (or made) and the crypto object set up. */
	public EncryptDecryptUtils(Context context) {
		if (encriptedKey == null) {
			readToSharedPreferences(context);
		}
		setUpConceal();
	}

	/**
	 * Reads this install's key from the private preferences into encriptedKey. On the first run
	 * there is none: a new random 256-bit AES key is made and stored.
	 */
	public void readToSharedPreferences(Context context) {
		synchronized (EncryptDecryptUtils.class) {
			SharedPreferences preferences = context.getSharedPreferences(KEY_PREFERENCES, Context.MODE_PRIVATE);
			String stored = preferences.getString(KEY_PREFERENCE_NAME, null);
			if (stored != null) {
				encriptedKey = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
				return;
			}
			try {
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(256);
				SecretKey key = generator.generateKey();
				preferences.edit().putString(KEY_PREFERENCE_NAME,
						Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
				encriptedKey = key;
			} catch (NoSuchAlgorithmException e) {
				Utils.Loge(TAG, "No AES key generator: " + e);
			}
		}
	}

	/** Builds the crypto object on the key encriptedKey holds when a stream is made. */
	public void setUpConceal() {
		crypto = new Crypto(new KeyChain() {
			@Override
			public byte[] getCipherKey() throws KeyChainException {
				if (encriptedKey == null) {
					throw new KeyChainException("The encryption key is not read");
				}
				return encriptedKey.getEncoded();
			}
		});
	}

	/**
	 * Brings the book's extracted EPUB files (every file under a content/<instance>/ebook folder
	 * of the given folder) into its own folder encrypted, or plain again when decrypt is set.
	 */
	public void syncFilesToOldFolder(File folder, String bookId, boolean decrypt) {
		List<File> ebookFiles = new ArrayList<>();
		for (File ebookDir : listFiles(folder, null, true)) {
			if (ebookDir.getName().equals("ebook")) {
				ebookFiles.addAll(listFiles(ebookDir, null, false));
			}
		}
		Utils.Logd(TAG, "syncFilesToOldFolder " + bookId + ": " + ebookFiles.size() + " files");
		transform(ebookFiles, decrypt);
	}

	/** Encrypts every PDF file under the folder in place, or makes them plain when decrypt is set. */
	public void encryptPdfFiles(File folder, boolean decrypt) {
		transform(listFiles(folder, new String[] { ".pdf" }, false), decrypt);
	}

	/**
	 * Returns the image files under the media folder; when encryption is on they are encrypted
	 * in place first.
	 */
	public List<File> getImageFiles(Context context, File mediaFolder, String bookId) {
		List<File> images = listFiles(mediaFolder, IMAGE_EXTENSIONS, false);
		Utils.Logd(TAG, "getImageFiles " + bookId + ": " + images.size() + " images");
		if (BookShelfTheme.ENABLE_ENCRYPTION) {
			transform(images, false);
		}
		return images;
	}

	/**
	 * The files under the folder (any depth) whose names end with one of the extensions (all
	 * files when null), or, with directories set, the folders under it.
	 */
	private static List<File> listFiles(File folder, String[] extensions, boolean directories) {
		List<File> found = new ArrayList<>();
		File[] children = folder.listFiles();
		if (children == null) {
			return found;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				if (directories) {
					found.add(child);
				}
				found.addAll(listFiles(child, extensions, directories));
			} else if (!directories && hasExtension(child, extensions)) {
				found.add(child);
			}
		}
		return found;
	}

	private static boolean hasExtension(File file, String[] extensions) {
		if (extensions == null) {
			return true;
		}
		String name = file.getName().toLowerCase(Locale.US);
		for (String extension : extensions) {
			if (name.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rewrites each file encrypted (or decrypted) through a temporary file beside it, which then
	 * takes the file's place; a file that fails keeps its old content.
	 */
	private void transform(List<File> files, boolean decrypt) {
		byte[] buffer = new byte[16 * 1024];
		for (File file : files) {
			File temp = new File(file.getPath() + ".tmp");
			MediaEncryptionUtility utility = new MediaEncryptionUtility(this);
			try {
				try (FileInputStream source = new FileInputStream(file);
						FileOutputStream target = new FileOutputStream(temp)) {
					InputStream in = source;
					OutputStream out = target;
					if (decrypt) {
						utility.initDecryptionInputStream(source);
						in = utility.getDecryptedStream();
					} else {
						utility.initEncryptionOutputStream(target);
						out = utility.getEncryptionOutputStream();
					}
					if (in == null || out == null) {
						throw new IOException("No cipher stream");
					}
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
					out.close();
				}
				if (!temp.renameTo(file)) {
					throw new IOException("Cannot replace the file");
				}
			} catch (IOException e) {
				Utils.Loge(TAG, "Cannot " + (decrypt ? "decrypt " : "encrypt ") + file + ": " + e);
				temp.delete();
			}
		}
	}
}
