package com.selvania.mph.util;

import android.net.Uri;

import java.io.File;

public class FileUtils {

	/**
	 * The file of a file URI (or of a bare path); null for no URI or another scheme.
	 */
	public static File getFile(Uri uri) {
		if (uri == null || uri.getPath() == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A URI with no scheme is taken as a bare path.
		if (scheme != null && !scheme.equals("file")) {
			return null;
		}
		return new File(uri.getPath());
	}

	public static File getFile(String curdir, String file) {
		return new File(curdir, file);
	}

	public static File getFile(File curdir, String file) {
		return new File(curdir, file);
	}

	/**
	 * A directory stays itself; a file gives its folder.
	 */
	public static File getPathWithoutFilename(File file) {
		// A path that does not exist is not a directory, so its parent is returned. A bare name
		// has no parent and gives null.
		if (file.isDirectory()) {
			return file;
		}
		return file.getParentFile();
	}

	public static Uri getUri(File file) {
		return Uri.fromFile(file);
	}

	/**
	 * The extension of a file name with its dot (".pdf"), or "" when the name has none.
	 */
	public static String getExtension(String name) {
		int dot = name.lastIndexOf('.');
		// Examples: "a.tar.gz" gives ".gz" and "name." gives ".". "dir.d/file" gives "" because
		// its only dot is in a folder name.
		if (dot < 0 || dot < name.lastIndexOf('/')) {
			return "";
		}
		return name.substring(dot);
	}
}
