package net.dravafen.papertrell.utils;

import android.content.Context;

import java.io.File;

import net.dravafen.papertrell.baselibrary.PapyrusConst;

/**
 * Traces of the download and unzip steps, written to the log under the tag "CustomLog".
 */
public class CustomLog {

	private static final String TAG = "CustomLog";

	public static void writeCustomLog(String msg) {
		Utils.Logd(TAG, msg);
	}

	/** Writes the path of every file under PapyrusConst.PAPYRUS_BASE_DIRECTORY to the log. */
	public static void startListingFiles(Context context) {
		listFiles(new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY));
	}

	private static void listFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			writeCustomLog(file.getAbsolutePath());
			if (file.isDirectory()) {
				listFiles(file);
			}
		}
	}
}
