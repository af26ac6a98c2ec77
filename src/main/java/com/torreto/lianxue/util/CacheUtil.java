/*
 * Walks both cache directories recursively, either to total their file sizes or to delete what
 * they contain. Either directory may be null or missing, and then counts as empty.
 */
package com.torreto.lianxue.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache folders (internal and external cache dir).
 */
public class CacheUtil {

	/** Total size of both cache folders, e.g. "0 K", "512 K", "1.2MB". */
	public static String getCacheSize(Context context) {
		long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
		return formatSize(size);
	}

	/** Deletes everything inside both cache folders; the folders themselves stay. */
	public static void clearCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static long folderSize(File file) {
		// getExternalCacheDir returns null when shared storage is unavailable, so that case gives
		// 0 here.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null on an I/O error; such a directory adds nothing.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += folderSize(child);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		if (dir == null) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// A directory is emptied first because File.delete removes a directory only when
				// it is empty. A failed delete is ignored.
				deleteContents(child);
			}
			child.delete();
		}
	}

	private static String formatSize(long size) {
		// Integer division: 1,500,000 bytes gives 1464 K, which is not under 1024, so it becomes
		// "1.4MB"; anything under 1024 bytes shows as "0 K". Locale.US keeps "." as the decimal
		// point.
		long kb = size / 1024;
		if (kb < 1024) {
			return kb + " K";
		}
		double mb = kb / 1024.0;
		if (mb < 1024) {
			return String.format(Locale.US, "%.1fMB", mb);
		}
		return String.format(Locale.US, "%.1fGB", mb / 1024);
	}
}
