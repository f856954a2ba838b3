package com.selvania.mph;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.selvania.mph.util.MimeTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists one directory off the UI thread. Posts MESSAGE_SET_PROGRESS (arg1 = entries scanned,
 * arg2 = all entries) while it works and MESSAGE_SHOW_DIRECTORY_CONTENTS with the
 * DirectoryContents when done; nothing once cancel is set.
 */
public class DirectoryScanner extends Thread {
	/**
	 * Progress is posted every 50 entries, so a folder of 120 entries sends two updates, at 50 and
	 * 100.
	 */
	private static final int PROGRESS_STEP = 50;

	private File mDirectory;
	private Context mContext;
	private Handler mHandler;
	private MimeTypes mMimeTypes;
	private String mSdCardPath;
	private boolean mWriteableOnly;
	private boolean mDirectoriesOnly;

	/**
	 * Set from another thread and read both in the loop and in posted runnables; volatile makes
	 * each read see the latest write.
	 */
	volatile boolean cancel;

	DirectoryScanner(File directory, Context context, Handler handler, MimeTypes mimeTypes,
			String sdCardPath, boolean writeableOnly, boolean directoriesOnly) {
		super("DirectoryScanner");
		mDirectory = directory;
		mContext = context;
		mHandler = handler;
		mMimeTypes = mimeTypes;
		mSdCardPath = sdCardPath;
		mWriteableOnly = writeableOnly;
		mDirectoriesOnly = directoriesOnly;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		DirectoryContents contents = new DirectoryContents();
		contents.listSdCard = new ArrayList<IconifiedText>();
		contents.listDir = new ArrayList<IconifiedText>();
		contents.listFile = new ArrayList<IconifiedText>();

		Resources res = mContext.getResources();
		File[] files = mDirectory.listFiles();
		// listFiles returns null for a path that is not a readable directory; the empty array then
		// yields an empty result that is still posted.
		if (files == null) {
			files = new File[0];
		}
		for (int i = 0; i < files.length; i++) {
			if (cancel) {
				return;
			}
			if (i > 0 && i % PROGRESS_STEP == 0) {
				send(FileManagerActivity.MESSAGE_SET_PROGRESS, i, files.length, null);
			}
			File file = files[i];
			String name = file.getName();
			// The .nomedia marker is noted before the writeable filter, so it counts even when the
			// file itself is left out of the list.
			if (file.isFile() && name.equalsIgnoreCase(".nomedia")) {
				contents.noMedia = true;
			}
			if (mWriteableOnly && !file.canWrite()) {
				continue;
			}
			if (file.isDirectory()) {
				if (file.getAbsolutePath().equals(mSdCardPath)) {
					contents.listSdCard.add(new IconifiedText(name,
							res.getDrawable(R.drawable.icon_sdcard_small)));
				} else {
					contents.listDir.add(new IconifiedText(name,
							res.getDrawable(R.drawable.icon_folder)));
				}
			} else if (!mDirectoriesOnly) {
				// Only files of a known type are listed.
				String mimeType = mMimeTypes.getMimeType(name);
				if (!mimeType.equals("*/*")) {
					contents.listFile.add(new IconifiedText(name,
							res.getDrawable(getIcon(mimeType))));
				}
			}
		}
		// Names compare ignoring case, so "b.txt" sorts before "C.txt"; the SD card list keeps
		// listing order.
		Collections.sort(contents.listDir, BY_NAME);
		Collections.sort(contents.listFile, BY_NAME);

		send(FileManagerActivity.MESSAGE_SHOW_DIRECTORY_CONTENTS, 0, 0, contents);
	}

	private static int getIcon(String mimeType) {
		// Checked in order: any image type, then PDF, then vnd. types, Word and plain text share
		// the office icon; "text/html" falls through to the generic icon.
		if (mimeType.startsWith("image/")) {
			return R.drawable.icon_image;
		} else if (mimeType.equals("application/pdf")) {
			return R.drawable.icon_pdf;
		} else if (mimeType.startsWith("application/vnd.") || mimeType.equals("application/msword")
				|| mimeType.equals("text/plain")) {
			return R.drawable.icon_office;
		}
		return R.drawable.icon_file;
	}

	/**
	 * cancel is set on the handler's thread, so it is checked there too: a result that was
	 * already posted when a new scan started is dropped.
	 */
	private void send(int what, int arg1, int arg2, Object obj) {
		// dispatchMessage hands the message to the handler at once inside the posted runnable, so
		// the cancel check and the handling happen in one step with nothing queued between them.
		final Message msg = Message.obtain(mHandler, what, arg1, arg2, obj);
		mHandler.post(new Runnable() {
			public void run() {
				if (!cancel) {
					mHandler.dispatchMessage(msg);
				}
			}
		});
	}

	private static final Comparator<IconifiedText> BY_NAME = new Comparator<IconifiedText>() {
		public int compare(IconifiedText a, IconifiedText b) {
			return a.getText().compareToIgnoreCase(b.getText());
		}
	};
}
