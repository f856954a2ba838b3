/*
 * Replaces the icons of image rows with small decoded previews on a worker thread, working through
 * a copy of the listing. Each image is first measured and then decoded at a power-of-two
 * reduction. The row's icon is set here before the handler is told, so the receiver only has to
 * redraw.
 */
package com.selvania.mph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.selvania.mph.compatibility.BitmapDrawable_Compatible;
import com.selvania.mph.util.MimeTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the icons of image files by thumbnails, one after another, posting
 * MESSAGE_ICON_CHANGED with the IconifiedText after each; stops once cancel is set.
 */
public class ThumbnailLoader extends Thread {
	private static final int THUMBNAIL_DIP = 40;

	private File mDirectory;
	private List<IconifiedText> mFiles;
	private Handler mHandler;
	private Context mContext;
	private MimeTypes mMimeTypes;

	volatile boolean cancel;

	ThumbnailLoader(File directory, List<IconifiedText> files, Handler handler, Context context,
			MimeTypes mimeTypes) {
		super("ThumbnailLoader");
		mDirectory = directory;
		// A copy: the activity clears its list when it starts the next scan.
		mFiles = new ArrayList<IconifiedText>(files);
		mHandler = handler;
		mContext = context;
		mMimeTypes = mimeTypes;
	}

	@Override
	public void run() {
		// At density 2.0 this is 80 px.
		int size = (int) (THUMBNAIL_DIP * mContext.getResources().getDisplayMetrics().density);
		for (IconifiedText item : mFiles) {
			if (cancel) {
				return;
			}
			if (!mMimeTypes.getMimeType(item.getText()).startsWith("image/")) {
				continue;
			}
			String path = new File(mDirectory, item.getText()).getAbsolutePath();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sampleSize = 1;
			// Doubles while both sides still reach size; 1000 x 600 with size 80 stops at 4 (250 x
			// 150), since 8 would give a 75 px height.
			while (options.outWidth / (sampleSize * 2) >= size
					&& options.outHeight / (sampleSize * 2) >= size) {
				sampleSize *= 2;
			}
			// New options, so inJustDecodeBounds is off and the pixels are decoded.
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			// An undecodable file keeps its type icon, and a cancel during decoding leaves the
			// icon unchanged.
			if (bitmap == null || cancel) {
				continue;
			}
			item.setIcon(BitmapDrawable_Compatible.getNewBitmapDrawable(mContext.getResources(), bitmap));
			mHandler.sendMessage(Message.obtain(mHandler, FileManagerActivity.MESSAGE_ICON_CHANGED, item));
		}
	}
}
