package net.dravafen.papertrell;

import android.os.AsyncTask;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.binary.Hex;

import net.dravafen.papertrell.baselibrary.LayoutHeights;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.homescreen.HSBaseActivity;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * The start of a single-book app, whose book comes in its assets (Books/Book.zip): installs the
 * book once (again only when the zip changes: its MD5 names the folder) and opens it.
 */
public class StandaloneApp extends PapyrusBaseLibraryActivity {

	private static final String TAG = "StandaloneApp";
	/** the book id of the bundled book */
	private static final String BUNDLED_BOOK_ID = "0";
	private static final String BUNDLED_BOOK_ZIP = "Books/Book.zip";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setConfigProperties(this, getClass().getName());
		setScreenDimensions();
		createBaseDirectory(this);
		if (PapyrusConst.layoutHeights == null) {
			PapyrusConst.layoutHeights = new LayoutHeights();
		}
		new InstallBookAsynch().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class InstallBookAsynch extends AsyncTask<Void, Void, String> {

		/** @return the checksum (folder) of the installed book, or null when it cannot be */
		@Override
		protected String doInBackground(Void... params) {
			String bookDir = PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + BUNDLED_BOOK_ID;
			String zipPath = bookDir + File.separator + "Book.zip";
			try {
				if (!FileUtils.writeToSDCard(getAssets().open(BUNDLED_BOOK_ZIP), zipPath)) {
					return null;
				}
				byte[] md5 = Utils.getMD5Hash(zipPath);
				if (md5 == null) {
					return null;
				}
				String checksum = new String(Hex.encodeHex(md5));
				String checksumDir = bookDir + File.separator + checksum;
				if (!FileUtils.fileExists(checksumDir + File.separator + "app.xml")) {
					unzip(zipPath, checksumDir);
				}
				return checksum;
			} catch (IOException e) {
				Utils.Loge(TAG, "cannot install the bundled book: " + e);
				return null;
			} finally {
				new File(zipPath).delete();
			}
		}

		@Override
		protected void onPostExecute(String checksum) {
			if (checksum == null || !HSBaseActivity.openBook(StandaloneApp.this, BUNDLED_BOOK_ID, checksum)) {
				Utils.Loge(TAG, "the bundled book cannot be opened");
			}
			finish();
		}
	}

	private static void unzip(String zipPath, String destination) throws IOException {
		ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(destination, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else if (!FileUtils.writeToSDCard(new FilterInputStream(zip) {
					@Override
					public void close() {
						// writeToSDCard closes its stream: the zip goes on to its next entry
					}
				}, file.getPath())) {
					throw new IOException("cannot write " + file);
				}
			}
		} finally {
			zip.close();
		}
	}
}
