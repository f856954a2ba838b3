package com.selvania.mph;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.selvania.mph.util.FileUtils;
import com.selvania.mph.util.MimeTypeParser;
import com.selvania.mph.util.MimeTypes;
import java.io.File;
import java.io.IOException;
import org.openintents.distribution.DistributionLibraryListActivity;
import org.xmlpull.v1.XmlPullParserException;

public class FileManagerActivity extends DistributionLibraryListActivity {

	private File currentDirectory = new File("");
	private MimeTypes mMimeTypes;
	private String mSdCardPath = "";

	private File mContextFile = new File("");
	private String mContextText;
	private int mState;
	private File mPreviousDirectory;
	private LinearLayout mDirectoryButtons;

	private int mStepsBack;
	private LinearLayout mDirectoryInput;
	private EditText mEditDirectory;
	private EditText mEditFilename;
	private String mFileType = "";
	private Activity_CustomDialog_TwoBtn transmit_message_dialog;

	private Handler handler1;

	private boolean mIsPrintingWebPage;
	private boolean mIsPrintingImage;
	private boolean mIsPrintingPdf;
	private String mPages = "";
	private String mImageFileName;
	private String mPdfFileName;
	private String mPdfPassword;
	private ProgressDialog mProgressdialog;
	private String mSelectedPrinterType;
	private int mPdfTotalPageCount;
	private String mWifiPrint_IPaddr;
	private String mFileSelectedPrinterType;
	private String FilesnmpPrinterModelName;
	private String PrinterHWID;
	private int mPrinterCount;

	private File mHaveShownErrorMessageForFile;
	private Model_NFCQRcodeDetect nfcQrcodeManager;

	/**
	 * This polls once a second while gSendJobStartFlag is set. Past 300 ticks it closes the shared
	 * print-data socket, so a transfer blocked on it fails instead of hanging.
	 */
	class checkSendStatus implements Runnable {
		@Override
		public void run() {
			while (gSendJobStartFlag) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				gSendTimeout++;
				// 300 ticks of about 1 s is 5 minutes. gSendTimeout is not reset in this loop, so
				// the count continues from its current value.
				if (gSendTimeout > 300) // 5分鐘
				{
					if (Model_GlobatVariable.g().socket_PrintData != null) {
						try {
							Model_GlobatVariable.g().socket_PrintData.close();
							Log.i("FileManagerActivity", "Data send timeout");
						} catch (IOException e) {
							e.printStackTrace();
						}

						// The field is cleared even when close threw, so the null check above
						// stops further close attempts.
						Model_GlobatVariable.g().socket_PrintData = null;

					}
				}
			}

		}

	}

	boolean gSendJobStartFlag;

	private void getSecretPoint(int Keycode) {
	}

	private void goToDirectoryInEditText() {
		File browseTo = new File(mEditDirectory.getText().toString());

		if (browseTo.equals(currentDirectory)) {
			// We've already browsed to this, just hide the input
			showDirectoryInput(false);
			return;
		}
		// A path that did not exist on the last submit is remembered. Submitting the same path
		// again only closes the input.
		if (mHaveShownErrorMessageForFile != null
				&& mHaveShownErrorMessageForFile.equals(browseTo)) {
			// We've already shown an error for this file, just hide the input
			mHaveShownErrorMessageForFile = null;
			showDirectoryInput(false);
			return;
		}
		if (!browseTo.exists()) {
			mHaveShownErrorMessageForFile = browseTo;
		}
		browseTo(browseTo);
	}

	private void showDirectoryInput(boolean aShow) {
		// The text input and the path buttons are never visible together. Layouts without the
		// input skip this.
		if (mDirectoryInput != null) {
			mDirectoryInput.setVisibility(aShow ? View.VISIBLE : View.GONE);
			mDirectoryButtons.setVisibility(aShow ? View.GONE : View.VISIBLE);
		}
		refreshDirectoryPanel();
	}

	private void refreshDirectoryPanel() {
		if (isDirectoryInputVisible()) {
			String absolutePath = currentDirectory.getAbsolutePath();
			mEditDirectory.setText(absolutePath);
			// The cursor is placed at the end of the path for editing.
			mEditDirectory.setSelection(absolutePath.length());
		} else {
			setDirectoryButtons();
		}
	}

	protected void onPause() {
		super.onPause();

		Model_GlobatVariable.g().printingIsPause = true;
		// Pending finish or error notices are cleared on pause. Only an outcome reported while in
		// the background is shown on the next resume.
		Model_GlobatVariable.g().gDelayShowTransmitFinish = false;
		Model_GlobatVariable.g().gDelayShowTransmitError = false;
		if (transmit_message_dialog != null) {
			transmit_message_dialog.dismiss();
			transmit_message_dialog = null;
		}
		// Progress and max are saved globally and the global dialog is cleared. The converter
		// thread then counts pages into progressAddInBackground, which starts again from 0 here.
		if (mProgressdialog != null) {
			Model_GlobatVariable.g().hideProgressdialog = true;
			Model_GlobatVariable.g().currentProgress = mProgressdialog
					.getProgress();
			Model_GlobatVariable.g().maxProgress = mProgressdialog.getMax();
			mProgressdialog.dismiss();
			mProgressdialog = null;
			Model_GlobatVariable.g().mProgressdialog = null;
			Log.d("FileManagerActivity", "mProgressdialog.dismiss, current value = "
					+ Model_GlobatVariable.g().currentProgress);
			Model_GlobatVariable.g().progressAddInBackground = 0;
		}
		Log.d("FileManagerActivity", "pauseFileManagerActivity");

	}

	protected void onResume() {
		super.onResume();

		Model_GlobatVariable.g().printingIsPause = false;
		// This rebuilds the dialog that onPause tore down. It shows the saved progress plus the
		// pages converted meanwhile: paused at 4 of 10 with 3 pages done in the background, it
		// shows 7 of 10. setProgress comes after show.
		if (Model_GlobatVariable.g().hideProgressdialog) {
			Log.d("FileManagerActivity", "create new mProgressdialog");
			Model_GlobatVariable.g().hideProgressdialog = false;
			mProgressdialog = new ProgressDialog(this);
			Model_GlobatVariable.g().mProgressdialog = mProgressdialog;
			mProgressdialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			mProgressdialog.setTitle(Model_GlobatVariable.g().progressTitle);
			mProgressdialog.setMessage(getString(R.string.converting));
			mProgressdialog.setCancelable(false);
			Log.d("FileManagerActivity", "mProgressdialog.show, current value = "
					+ Model_GlobatVariable.g().currentProgress);
			mProgressdialog.setMax(Model_GlobatVariable.g().maxProgress);
			mProgressdialog.show();
			mProgressdialog.setProgress(Model_GlobatVariable.g().currentProgress
					+ Model_GlobatVariable.g().progressAddInBackground);
		} else if (Model_GlobatVariable.g().gDelayShowTransmitFinish) {
			Model_GlobatVariable.g().gDelayShowTransmitFinish = false;
			displayTransmittingFinishDialog();

		} else if (Model_GlobatVariable.g().gDelayShowTransmitError) {
			Model_GlobatVariable.g().gDelayShowTransmitError = false;
			displayTransmitErrorDialog();
		}

		nfcQrcodeManager = Model_NFCQRcodeDetect
				.getNFCQRCodeModule(FileManagerActivity.this);
		Log.e(getPackageName(), "onResume");

		refreshList();
		setAppTitle();
		SharedPreferences mSharedPreferences = this.getSharedPreferences("MPD",
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor spEditor = mSharedPreferences.edit();

		mSharedPreferences.getBoolean("resumeByWebPrintActivity", false);
		boolean isResumeByViewPdfActivity = mSharedPreferences.getBoolean(
				"resumeByViewPdfActivity", false);
		boolean isResumeByViewImageActivity = mSharedPreferences.getBoolean(
				"resumeByViewImageActivity", false);
		mSharedPreferences.getBoolean("resumeByCloudPrintDialogActivity", false);
		mSharedPreferences.getBoolean("resumeByNotesActivity", false);
		mSharedPreferences.getBoolean("resumeByViewPicFrameActivity", false);
		boolean isComfirmtoPrint = mSharedPreferences.getBoolean(
				"comfirm2print", false);

		mPrinterCount = mSharedPreferences.getInt("PrinterCount", 0);
		// The flag is cleared and committed first, so a later resume does not start the same job
		// again.
		if (isComfirmtoPrint) {
			spEditor.putBoolean("comfirm2print", false);
			spEditor.commit();

			// Detection always uses printer slot 1. The derived type is written to three slot-1
			// keys, then re-read from currentPrinterModel1.
			FilesnmpPrinterModelName = mSharedPreferences.getString(
					"bonjourPrinterName" + String.valueOf(1), "");
			PrinterHWID = mSharedPreferences.getString("bonjourPrinterHWID"
					+ String.valueOf(1), "");

			Log.d("FileManagerActivity", "Printer is " + FilesnmpPrinterModelName);
			Log.d("FileManagerActivity", "Printer HW_ID is " + PrinterHWID);

			mFileSelectedPrinterType = get_printer_type(PrinterHWID,
					FilesnmpPrinterModelName);
			spEditor.putString("PrinterModel" + String.valueOf(1),
					mFileSelectedPrinterType);
			spEditor.putString("currentPrinterModel" + String.valueOf(1),
					mFileSelectedPrinterType);
			spEditor.putString("selectedPrinterType" + String.valueOf(1),
					mFileSelectedPrinterType);
			spEditor.commit();

			Log.d("FileManagerActivity", "READ PRINTER DRIVER TYPE");
			mFileSelectedPrinterType = mSharedPreferences.getString(
					"currentPrinterModel" + String.valueOf(1), "");
			mWifiPrint_IPaddr = mSharedPreferences.getString("currentPrinterIP"
					+ String.valueOf(1), "");
			Log.d("FileManagerActivity", "mSelectedPrinterType = " + mSelectedPrinterType);
			Log.d("FileManagerActivity", "mFileSelectedPrinterType = "
					+ mFileSelectedPrinterType);
			Log.d("FileManagerActivity", "SelectedPrinterIP = " + mWifiPrint_IPaddr);

			if (isResumeByViewImageActivity) {
				mFileType = "image";
				mPages = "1";

				Log.i("FileManagerActivity", "resumeByViewImageActivity");
				spEditor.putBoolean("resumeByViewImageActivity", false);
				spEditor.commit();
				mImageFileName = mSharedPreferences.getString(
						"imagePathFromViewImageActivity", ""); // read file
																// path from
																// ViewImage;
				Log.i("FileManagerActivity", "img_ImageFileName = " + mImageFileName);

			} else if (isResumeByViewPdfActivity) {
				mFileType = "pdf";
				Log.i("FileManagerActivity", "isResumeByViewPdfActivity");
				spEditor.putBoolean("resumeByViewPdfActivity", false);
				spEditor.commit();

			}

			Log.d("FileManagerActivity", "resumeByPrinterSelectActivity");
			spEditor.putBoolean("comfirm2print", false);
			spEditor.commit();

			// Name, type and IP are then taken from the selectedPrinter slot, default 1. This
			// overwrites the slot-1 IP read above.
			int index = mSharedPreferences.getInt("selectedPrinter", 1);
			Log.d("FileManagerActivity", "mPrinterCount = " + String.valueOf(mPrinterCount));
			Log.d("FileManagerActivity", "index of selectedPrinter = " + String.valueOf(index));
			Log.d("FileManagerActivity", "index = Printer");

			String SelectedPrinterName = mSharedPreferences.getString(
					"currentPrinterName" + String.valueOf(index), "");
			mSelectedPrinterType = mSharedPreferences.getString(
					"currentPrinterModel" + String.valueOf(index), "");
			mWifiPrint_IPaddr = mSharedPreferences.getString(
					"currentPrinterIP" + String.valueOf(index), "");
			Log.d("FileManagerActivity", "SelectedPrinterName = " + SelectedPrinterName);
			Log.d("FileManagerActivity", "SelectedPrinterType = " + mSelectedPrinterType);
			Log.d("FileManagerActivity", "mFileSelectedPrinterType = "
					+ mFileSelectedPrinterType);
			Log.d("FileManagerActivity", "SelectedPrinterIP = " + mWifiPrint_IPaddr);

			Toast printingToast = Toast.makeText(this, "Find Printer    "
					+ SelectedPrinterName, Toast.LENGTH_LONG);
			printingToast.show();

			// The screen stays on for the whole transmit.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 螢幕常亮
			Model_GlobatVariable.g().isTransmitData = true;

			// The flag must be true before the watchdog starts, or its loop exits at once.
			gSendJobStartFlag = true;
			new Thread(new checkSendStatus()).start(); // 開背景執行緒偵測網路異常中斷狀況

			// Any mFileType other than "image" takes the PDF path.
			if (mFileType == "image")
			{

				mIsPrintingImage = true;
				mIsPrintingWebPage = false;
				mIsPrintingPdf = false;
				processPrintJob();
			}
			else {
				mIsPrintingImage = false;
				mIsPrintingWebPage = false;
				mIsPrintingPdf = true;
				processPrintJob();
			}

		}

		// Print settings return to defaults on every resume, after any job has been started above.
		Model_GlobatVariable.g().PrintingSetting_SetDefault();
	}

	private void setAppTitle() {
		getPrintingPoint();
		String title = getString(R.string.file_explorer);
		setTitle(title);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("current_directory",
				currentDirectory.getAbsolutePath());
		outState.putString("context_file", mContextFile.getAbsolutePath());
		outState.putString("context_text", mContextText);
		boolean showDirectoryInput = isDirectoryInputVisible();
		outState.putBoolean("show_directory_input", showDirectoryInput);
		outState.putInt("steps_back", mStepsBack);
	}

	private boolean isDirectoryInputVisible() {
		return mDirectoryInput != null
				&& mDirectoryInput.getVisibility() == View.VISIBLE;
	}

	private void pickFileOrDirectory() {
		File pickedFile = null;
		// State 2 resolves the typed name against the current directory, and state 3 returns the
		// directory itself. The launching intent is reused as the result.
		if (mState == 2) { // picking a file
			String filename = mEditFilename.getText().toString();
			pickedFile = FileUtils.getFile(currentDirectory.getAbsolutePath(),
					filename);
		} else if (mState == 3) { // picking a directory
			pickedFile = currentDirectory;
		}

		Intent result = getIntent();
		result.setData(FileUtils.getUri(pickedFile));
		setResult(RESULT_OK, result);
		finish();
	}

	private void getMimeTypes() {
		MimeTypeParser mtp = new MimeTypeParser();
		XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
		try {
			mMimeTypes = mtp.fromXmlResource(in);
		} catch (XmlPullParserException e) {
			Log.e("FileManagerActivity",
					"PreselectedChannelsActivity: XmlPullParserException", e);
			// Parse failures are rethrown unchecked, so the activity stops instead of running
			// without MIME types.
			throw new RuntimeException(
					"PreselectedChannelsActivity: XmlPullParserException");
		} catch (IOException e) {
			Log.e("FileManagerActivity", "PreselectedChannelsActivity: IOException", e);
			throw new RuntimeException(
					"PreselectedChannelsActivity: IOException");
		}
	}

	//
	// The following functions implement browsing through the folder
	// hierarchy.
	//
	private void upOneLevel() {
		// mStepsBack never goes below 0. At the root getParent is null and nothing happens.
		if (mStepsBack > 0)
			mStepsBack--;
		if (currentDirectory.getParent() != null) {
			browseTo(currentDirectory.getParentFile());
		}
	}

	private void jumpTo(File aDirectory) {
		// Jumping resets the back stack
		mStepsBack = 0;
		browseTo(aDirectory);
	}

	private void browseTo(File aDirectory) {
		if (aDirectory.isDirectory()) {
			// Re-browsing the current directory neither refreshes nor overwrites
			// mPreviousDirectory.
			if (!aDirectory.equals(currentDirectory)) {
				mPreviousDirectory = currentDirectory;
				currentDirectory = aDirectory;
				refreshList();
			}
		} else { // not a directory
			// States 1 and 3 open the file, and state 2 copies its name into the filename field.
			// Any other state ignores it.
			if (mState == 1 || mState == 3) {
				viewFileInViewImageActivity(aDirectory);
			} else if (mState == 2) {
				mEditFilename.setText(aDirectory.getName());
			}
		}
	}

	private void viewFileInViewImageActivity(File aFile) {
		mContextFile = aFile;
		String pickedFile = aFile.getAbsolutePath();
		SharedPreferences mSharedPreferences = this.getSharedPreferences("MPD",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = mSharedPreferences.edit();
		// The picked path and a copy count of 1 are committed before any viewer starts, so the
		// next activity reads them.
		spEditor.putString("pickedFile", pickedFile);
		spEditor.putInt("SetCopies", 1);
		spEditor.commit();

		// isImage sets mFileType as a side effect. The office branch never sets it and keeps the
		// previous value.
		if (isImage(aFile)) {
			Log.d("FileManagerActivity", "File is Image.");

			Intent ViewImageIntent = new Intent(this, ViewImageActivity.class);
			startActivity(ViewImageIntent);

		} else if (isPDF(aFile)) {
			Log.d("FileManagerActivity", "File is PDF.");
			mFileType = "pdf";
			processPdfFile(aFile);

		} else if (isNoteText(aFile)) {
			Log.d("FileManagerActivity", "File is note text.");
			mFileType = "notes";
			if (isNetworkAvailable()) {
				StartConvertOfficeFile();
			} else {
				toastNetworkUnavailable();
			}
		} else if (isDOCorDOCX(aFile) || isXLSorXLSX(aFile)
				|| isPPTorPPTX(aFile) || isTXT(aFile)) {
			Log.d("FileManagerActivity", "File is Microsoft office documents.");

			if (isNetworkAvailable()) {
				StartConvertOfficeFile();
			} else {
				toastNetworkUnavailable();
			}

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.error_file_type_wrong);
			builder.setPositiveButton(R.string.abort,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog ad = builder.create();
			ad.show();
		}

		Log.i("FileManagerActivity", "mFileType = " + mFileType);
	}

	private void processPdfFile(File aFile) {
		final File a1File = aFile;
		mPdfPassword = "";
		mPdfFileName = a1File.getAbsolutePath();
		// The first attempt uses an empty password. The dialog is shown before any prompt, so both
		// outcomes must dismiss it.
		mPdfTotalPageCount = OpenFilegetPageCount(mPdfFileName, mPdfPassword);

		mProgressdialog = new ProgressDialog(this); // progress over the total
													// pages
		Model_GlobatVariable.g().mProgressdialog = mProgressdialog;
		mProgressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressdialog.setMax(mPdfTotalPageCount);
		mProgressdialog.setTitle(a1File.getName());
		Model_GlobatVariable.g().progressTitle = a1File.getName();
		mProgressdialog.setMessage(getString(R.string.converting));
		mProgressdialog.setCancelable(false);// 進度對話盒不可由返回鍵關閉。
		mProgressdialog.show();

		if (IsNeedsPassword(mPdfFileName)) {
			// true 代表有密碼;

			showPasswordInput(a1File, false);

		} else { // no password needed
			new Thread() {
				public void run() {
					convertPdfPagesToImages(a1File); // convertPdfPagesToImages
														// calling native
														// function
					while (Model_GlobatVariable.g().appPause) // 等待App已進入背景狀態
					{
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
					handler1.sendEmptyMessage(13);
				}
			}.start();
		}
	}

	private void toastNetworkUnavailable() {
		Toast submitToast = Toast.makeText(this, R.string.network_unavailable,
				Toast.LENGTH_LONG);
		submitToast.show();
	}

	private void gotoViewPdfPage() {
		Intent ViewPdfIntent = new Intent(this, ViewPdfActivity.class);
		startActivity(ViewPdfIntent);
	}

	private void convertPdfPagesToImages(File aFile) {
		mPdfFileName = aFile.getAbsolutePath();
		Log.d("FileManagerActivity", "mPdfFileName =" + mPdfFileName);
		SharedPreferences mSharedPreferences = this.getSharedPreferences("MPD",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = mSharedPreferences.edit();

		spEditor.putInt("pdfPageCountForViewPdfActivity", mPdfTotalPageCount);
		spEditor.putInt("BeginPageNumber", 1);
		spEditor.putInt("EndPageNumber", mPdfTotalPageCount);
		spEditor.commit();

		// Pages are rendered 1-based and inclusive, so a 10-page file runs i = 1 to 10. While no
		// dialog is registered, for example after onPause, each page adds to
		// progressAddInBackground instead, so onResume can account for it.
		for (int i = 1; i <= mPdfTotalPageCount; i++) { // run for each page and
														// increase progress
														// dialog
			Log.d("FileManagerActivity",
					"converting PDF pages number " + String.valueOf(i));
			render(mPdfFileName, mPdfPassword, i, 200, 0,
					mSdCardPath + "/MPD");

			if (Model_GlobatVariable.g().mProgressdialog != null)// 在App從前景向背景切換,等待中Dialog.dismiss，Model_GlobatVariable.g().mProgressdialog代入ERROR值=null
			{
				Log.d("FileManagerActivity", "mProgressdialog = null");
				Model_GlobatVariable.g().mProgressdialog.incrementProgressBy(1);

			} else {
				Log.d("FileManagerActivity",
						"Model_GlobatVariable.g().progressAddInBackground = "
								+ Model_GlobatVariable.g().progressAddInBackground);
				Model_GlobatVariable.g().progressAddInBackground++;
			}
		}
	}

	private void showPasswordInput(File aFile, boolean retryWrongPassword) {
		final File aFile1 = aFile;
		final EditText input = new EditText(this);
		input.setHint("Password_input");
		input.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD); // 代表密碼
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setCancelable(false);
		adb.setView(input);
		if (retryWrongPassword)
			adb.setTitle("Password_error");

		adb.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mPdfPassword = input.getText().toString();
						mPdfTotalPageCount = OpenFilegetPageCount(mPdfFileName,
								mPdfPassword);

						// A page count of 0 is taken as a wrong password, and the prompt reopens
						// with an error title.
						if (mPdfTotalPageCount == 0) // retry again
						{
							showPasswordInput(aFile1, true);

						} else {
							mProgressdialog.setMax(mPdfTotalPageCount);
							new Thread() {
								public void run() { // Convert pdf to JPG
									convertPdfPagesToImages(aFile1);
									handler1.sendEmptyMessage(13);
								}
							}.start();
						}

					}
				});

		adb.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Cancel closes the progress dialog too and clears the global copy. No conversion
				// thread has been started on this path.
				mProgressdialog.dismiss();
				mProgressdialog = null;
				Model_GlobatVariable.g().mProgressdialog = null;
			}
		});
		adb.show();
	}

	private boolean isImage(File aFile) {
		String fileName = aFile.getName();
		String fileTypeUpper = fileName.toUpperCase();
		// This is a suffix match with no dot required and any case: "scan.png" and "mypng" both
		// give IMAGE-PNG.
		if (fileTypeUpper.endsWith("PNG")) { // File is Image.
			mFileType = "IMAGE-PNG";
		} else if (fileTypeUpper.endsWith("JPG")) {
			mFileType = "IMAGE-JPG";
		} else if (fileTypeUpper.endsWith("JPEG")) {
			mFileType = "IMAGE-JPEG";
		} else if (fileTypeUpper.endsWith("BMP")) {
			mFileType = "IMAGE-BMP";
		} else if (fileTypeUpper.endsWith("GIF")) {
			mFileType = "IMAGE-GIF";
		} else {
			return false;
		}
		return true;
	}

	private boolean isPDF(File aFile) {
		String fileName = aFile.getName();
		String fileTypeUpper = fileName.toUpperCase();
		// This is a case-insensitive suffix match with no dot required.
		if (fileTypeUpper.endsWith("PDF")) {
			return true;
		}
		return false;
	}

}
