package net.dravafen.papertrell.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.dravafen.papertrell.baselibrary.PapyrusConst;

/**
 * Files of the app: assets, and the open book's files under PapyrusConst.PAPYRUS_BASE_DIRECTORY
 * (BASE/bookId/checksum/...).
 */
public class FileUtils {

	/** true when the assets hold dir/name */
	public static boolean fileExistsInAsset(Context context, String dir, String name) throws IOException {
		String[] files = context.getAssets().list(dir);
		if (files == null) {
			return false;
		}
		for (String file : files) {
			if (file.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** Deletes the file, or the directory with all it holds. */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			return deleteDirectory(file);
		}
		return file.delete();
	}

	/** Deletes the directory with all it holds. */
	public static boolean deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		return dir.delete();
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	/** Writes the stream to path, making its directories, and closes the stream. */
	public static boolean writeToSDCard(InputStream in, String path) {
		OutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** The file:// URL of a path inside the open book. */
	public static String getContentPath(Context context, String path) {
		return "file://" + getSDCardPathOf(path);
	}

	/** The full path of a path inside the open book: BASE/bookId/checksum/path. */
	public static String getSDCardPathOf(String path) {
		return PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + PapyrusConst.CURRENT_BOOK_ID
				+ File.separator + PapyrusConst.CURRENT_OPEN_BOOK_CHECKSUM + File.separator + path;
	}

	/** The full path of a file kept beside the open book's versions: BASE/bookId/path. */
	public static String getSDCardPathWithoutChecksumOf(String path) {
		return PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + PapyrusConst.CURRENT_BOOK_ID
				+ File.separator + path;
	}
}
