package com.selvania.mph;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;
import com.selvania.mph.util.FileUtils;
import com.selvania.mph.util.MimeTypes;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.openintents.distribution.DistributionLibraryListActivity;

public class FileManagerActivity extends DistributionLibraryListActivity {
	private ArrayList<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
	List<IconifiedText> mListDir = new ArrayList<IconifiedText>();
	List<IconifiedText> mListFile = new ArrayList<IconifiedText>();
	List<IconifiedText> mListSdCard = new ArrayList<IconifiedText>();

	private MimeTypes mMimeTypes;

	private int mState;

	private File currentDirectory = new File("");
	private boolean mWritableOnly;
	private Handler currentHandler;
	private String mSdCardPath = "";
	private DirectoryScanner mDirectoryScanner;
	private LinearLayout mDirectoryButtons;
	private int mStepsBack;
	private File mContextFile = new File("");
	private ThumbnailLoader mThumbnailLoader;

	private String mIPofPC = null;
	private String mFileType = "";
	private String mImageFileName;
	private String mPCselectedFileName;
	private String mPCselectedPrinterName;
	private String mPCfileUploadResult;
	private String[] mPrinterListFromPC;
	private String mConvertPDFselectedFileType;
	private String mPCfileUploadResultFileName;
	private String mPCfileUploadResultPrinterName;
	private ProgressBar mProgressBar;

	/**
	 * mFileType is overwritten on every call, whatever the result. "DOCX" is tried after "DOC",
	 * but a name ending in "DOCX" does not end in "DOC", so both are reached.
	 */
	private boolean isDOCorDOCX(final File aFile) {
		boolean isDOCorDOCX = true;
		mFileType = "WORD";
		String fileTypeUpper=aFile.getName().toUpperCase();
		if (fileTypeUpper.endsWith("DOC"))
			mConvertPDFselectedFileType = "application/msword";
		else if (fileTypeUpper.endsWith("DOCX"))
			mConvertPDFselectedFileType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		else
			isDOCorDOCX = false;
		return (isDOCorDOCX);
	}
	private boolean isXLSorXLSX(final File aFile) {
		boolean isXLSorXLSX = true;
		mFileType = "EXCEL";
		String fileTypeUpper=aFile.getName().toUpperCase();
		if (fileTypeUpper.endsWith("XLS"))
			mConvertPDFselectedFileType = "application/vnd.ms-excel";
		else if (fileTypeUpper.endsWith("XLSX"))
			mConvertPDFselectedFileType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		else
			isXLSorXLSX = false;
		return (isXLSorXLSX);
	}
	private boolean isPPTorPPTX(final File aFile) {
		boolean isPPTorPPTX = true;
		mFileType = "POWERPOINT";
		String fileTypeUpper=aFile.getName().toUpperCase();
		if (fileTypeUpper.endsWith("PPT"))
			mConvertPDFselectedFileType = "application/vnd.ms-powerpoint";
		else if (fileTypeUpper.endsWith("PPTX"))
			mConvertPDFselectedFileType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		else
			isPPTorPPTX = false;
		return (isPPTorPPTX);
	}
	private boolean isTXT(final File aFile) {
		boolean isTXT = true;
		mFileType = "TXT";
		if (aFile.getName().toUpperCase().endsWith("TXT"))
			mConvertPDFselectedFileType = "text/plain";
		else
			isTXT = false;
		return (isTXT);
	}
	/**
	 * Unlike the other checks, this one leaves mFileType unchanged and matches only the exact
	 * name, ignoring case.
	 */
	private boolean isNoteText(final File aFile) {
		boolean isNoteText = true;
		if (aFile.getName().equalsIgnoreCase("savedTXT.txt"))
			mConvertPDFselectedFileType = "text/plain";
		else
			isNoteText = false;
		return (isNoteText);
	}
		private void refreshList() {
		// state 3 means folder selection mode
		boolean selMode = mState == 3;

		// handles spinning
		if (mDirectoryScanner != null)
			mDirectoryScanner.cancel = true;
		if (mThumbnailLoader != null) {
			mThumbnailLoader.cancel = true;
			mThumbnailLoader = null;
		}

		directoryEntries.clear();
		mListDir.clear();
		mListFile.clear();
		mListSdCard.clear();

		setProgressBarIndeterminateVisibility(true);
		mProgressBar.setVisibility(Button.GONE);
		// The adapter stays null until the new scan reports back, and onListItemClick ignores
		// clicks while it is null.
		setListAdapter(null);
		mDirectoryScanner = new DirectoryScanner(currentDirectory,
				FileManagerActivity.this, currentHandler, mMimeTypes,
				mSdCardPath, mWritableOnly, selMode);
		mDirectoryScanner.start();
	}

	/**
	 * Needs a populated adapter, so it can only run after a scan has finished. Only the first
	 * entry with a matching name is selected.
	 */
	private void selectInList(final File selectFile) {
		String filename = selectFile.getName();
		IconifiedTextListAdapter la = (IconifiedTextListAdapter) getListAdapter();
		int count = la.getCount();
		for (int i = 0; i < count; i++) {
			IconifiedText it = (IconifiedText) la.getItem(i);
			if (it.getText().equals(filename)) {
				this.getListView().setSelection(i);
				break;
			}
		}
	}

	private void addAllElements(final List<IconifiedText> addTo,
			final List<IconifiedText> addFrom) {
		int size = addFrom.size();
		for (int i = 0; i < size; i++) {
			addTo.add(addFrom.get(i));
		}

	}

	private void setDirectoryButtons() {
		// Splitting an absolute path gives an empty first element ("/mnt/sdcard" gives "", "mnt",
		// "sdcard"), so the loop starts at 1 and the root gets the home button instead.
		String[] parts = currentDirectory.getAbsolutePath().split("/");
		mDirectoryButtons.removeAllViews();
		String dir = "";

		int WRAP = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		ImageButton ib = new ImageButton(this);
		ib.setBackgroundResource(R.drawable.btn_filebrowser_home);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WRAP, WRAP);
		// The negative right margin makes neighbouring buttons overlap. One LayoutParams object is
		// shared by every button in the bar.
		lp.setMargins(0, 0, -30, 0);
		lp.gravity = Gravity.CENTER_VERTICAL;
		ib.setLayoutParams(lp);
		ib.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View view) {
				jumpTo(new File("/"));
			}
		});

		mDirectoryButtons.addView(ib);

		for (int i = 1; i < parts.length; i++) {
			// dir builds the cumulative path, so each button's tag is the full path up to and
			// including its segment.
			dir += "/" + parts[i];

			// button for SdCard
			if (dir.equals(mSdCardPath)) {
				ImageButton ib1 = new ImageButton(this);
				ib1.setImageResource(R.drawable.icon_sdcard_small);
				ib1.setBackgroundResource(R.color.transparent);
				ib1.setLayoutParams(lp);
				ib1.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
						jumpTo(new File(mSdCardPath));
					}
				});

				mDirectoryButtons.addView(ib1);
			} else {
				Button b = new Button(this);
				b.setBackgroundResource(R.drawable.btn_filebrowser);
				b.setLayoutParams(lp);
				b.setText(" " + parts[i]);
				b.setTextColor(getResources().getColor(R.color.mph_color_white));
				b.setTag(dir);
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
						String dir = (String) view.getTag();
						jumpTo(new File(dir));
					}
				});
				mDirectoryButtons.addView(b);
			}
		}
		checkButtonLayout();
	}

	private void checkButtonLayout() {
		final int spec = View.MeasureSpec.UNSPECIFIED;
		// With UNSPECIFIED the bar reports its full natural width. That also measures each child,
		// so getMeasuredWidth is valid in the loop below.
		mDirectoryButtons.measure(spec, spec);
		int requiredwidth = mDirectoryButtons.getMeasuredWidth();
		// The bar is compared with the whole display width, not the width of its own container.
		int width = getWindowManager().getDefaultDisplay().getWidth();

		// check if all buttons are visible
		if (requiredwidth > width) {

			// add "one step back" button
			int WRAP = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			ImageButton ib = new ImageButton(this);
			ib.setBackgroundResource(R.drawable.btn_filebrowser_back);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WRAP, WRAP);
			lp.setMargins(0, 0, -30, 0);
			lp.gravity = Gravity.CENTER_VERTICAL;
			ib.setLayoutParams(lp);
			ib.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					upOneLevel();
				}
			});
			mDirectoryButtons.addView(ib, 0);
			ib.measure(spec, spec);
			requiredwidth += ib.getMeasuredWidth();

			// remove until the buttons fits into the layout, keep at least
			// two elements
			while (requiredwidth > width && mDirectoryButtons.getChildCount() > 2) {
				View view = mDirectoryButtons.getChildAt(1);
				requiredwidth = requiredwidth - view.getMeasuredWidth();
				mDirectoryButtons.removeViewAt(1);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) getListAdapter();
		if(adapter == null) {
			return;
		}
		IconifiedText text = (IconifiedText) adapter.getItem(position);

		// state 4 means multiple selection mode
		if (mState == 4) {
			text.setSelected(!text.isSelected());
			adapter.notifyDataSetChanged();
		} else {
			String file = text.getText();
			String curdir = currentDirectory.getAbsolutePath();

			File clickedFile = FileUtils.getFile(curdir, file);
			if (clickedFile != null) {
				// mStepsBack counts only descents into directories, not file opens.
				if (clickedFile.isDirectory()) {
					mStepsBack++;
				}
				browseTo(clickedFile);
			}
		}
	}

	private void getSdCardPath() {
		// Kept as an absolute path so setDirectoryButtons can compare it with the rebuilt path
		// string.
		mSdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		Log.i("FileManagerActivity", "mSdCardPath = " + mSdCardPath);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return false;		//does nothing because of no options menu
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return false;		//does nothing because of no options menu
	}

	private void watchCyberBounty() 
	{
		// do nothing
	}

	private void analyzePCfileUploadResult()
	{
		// An empty reply is only logged; no dialog is shown.
		if (mPCfileUploadResult.length() == 0) {
			Log.e("FileManagerActivity", "upload result is NULL");
		}
		else if (mPCfileUploadResult.contains("Printer Off-Line!")) {
			AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(FileManagerActivity.this);
			dialogbuilder.setTitle(R.string.error);
			dialogbuilder.setIcon(R.drawable.ic_warning);
			dialogbuilder.setMessage(R.string.printer_offline_msg);
			dialogbuilder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int which) {
							dialog.dismiss();
						}
					});
			dialogbuilder.create().show();
		}
		else {
			//check file name and printer name
			int indexBegin = mPCfileUploadResult.indexOf("<br>FileName =") + 15;
			int indexEnd = mPCfileUploadResult.indexOf("<br>", indexBegin);
			if (indexBegin > 0 && indexEnd > indexBegin) {
				mPCfileUploadResultFileName = mPCfileUploadResult.substring(indexBegin, indexEnd);
				Log.d("FileManagerActivity", "FileName = " + mPCfileUploadResultFileName);
			}

			// "<br>PrinterName =" is 17 characters plus the space after it. The value ends at the
			// next "<br>".
			indexBegin = mPCfileUploadResult.indexOf("<br>PrinterName =") + 18;
			indexEnd = mPCfileUploadResult.indexOf("<br>", indexBegin);
			if (indexBegin > 0 && indexEnd > indexBegin) {
				mPCfileUploadResultPrinterName = mPCfileUploadResult.substring(indexBegin, indexEnd);
				Log.d("FileManagerActivity", "PrinterName = " + mPCfileUploadResultPrinterName);
			}
			String msg = "FileName = " +  mPCfileUploadResultFileName + "\r\n" + "PrinterName = " + mPCfileUploadResultPrinterName;
			Log.d("FileManagerActivity", msg);
			// Only a result naming the printer chosen in the selection dialog deducts points and
			// shows the finish dialog. Any other printer name shows nothing.
			if (mPCfileUploadResultPrinterName.equalsIgnoreCase(mPCselectedPrinterName)) {
				// show the finish dialog
				decreasePrintingPointBy(5);
				showResultPCPrint();
			}
		}
	}

	private void showResultPCPrint() 
	{
		displayTransmittingFinishDialog();
	}
			
	/**
	 * Returns true on failure: no reply, an empty reply, or no "<br><br>" separator. It uses the
	 * same request and parsing as getPrinterListFromPC but builds no list.
	 */
	private boolean cannotGetPrinterListFromPC()
	{
		
		String PCprinterList_URL = "http://" + mIPofPC + ":8080/printerList";
		HttpParams httpParameters = new BasicHttpParams();

		// Connection timeout 3 s and read timeout 5 s, so an unreachable PC blocks the calling
		// thread for at most about 8 s per request.
		int timeoutConnection = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(PCprinterList_URL);

		String content = null;
		String brbr = "<br><br>";
		boolean error=true;

		try
		{
			URL url = new URL(PCprinterList_URL);
			HttpURLConnection httpconn = null;

			httpconn = (HttpURLConnection) url.openConnection();
			httpconn.setDoInput(true);
			httpconn.setDoOutput(true);
			httpconn.setUseCaches(false);
			httpconn.setAllowUserInteraction(true);
			httpconn.setInstanceFollowRedirects(true);

			// The request goes out through HttpClient as a POST; the server reply is read as a
			// single string.
			HttpResponse res = httpclient.execute(httppost);
			content = EntityUtils.toString(res.getEntity());
			Log.d("FileManagerActivity", "response content = " + content);
		}
		catch (MalformedURLException e) {
			Log.e("FileManagerActivity", "MalformedURLException");
			e.printStackTrace();
		} catch (IOException e) {
			// Toast needs a thread with a Looper, so this method must be called from one.
			Toast.makeText(this, getString(R.string.no_pc_connected),
					Toast.LENGTH_LONG).show();
			Log.e("FileManagerActivity", "IOException");
			e.printStackTrace();
		}

		if (content == null)
			error = true;
		else if (content.length() == 0) {
			error = true;
		} else if (!content.contains(brbr)) {
			Toast.makeText(this, getString(R.string.no_pc_connected),
							Toast.LENGTH_LONG).show();
			error = true;
		} else {
			int brbrPosition = 0;
			int brbrFindAgain = 0;
			int brbrCount = 0;
			int lastbrbrPosition = content.lastIndexOf(brbr);
			int currentPosition = 0;	//increased every time

			// Counts "<br><br>" by searching again from one past each hit until the last one is
			// reached. brbrCount stays 0 only when the last (and so only) "<br><br>" is at index
			// 0, because the loop then never runs.
			while (brbrPosition < lastbrbrPosition) {
				brbrPosition = content.indexOf(brbr, currentPosition);
				if (brbrPosition >= lastbrbrPosition) {
					Log.d("FileManagerActivity", "no more <br><br>");
					brbrCount++;	//counting the last <br><br>
					break;
				}
				Log.d("FileManagerActivity", "found <br><br>");
				brbrFindAgain = brbrPosition + 1;
				brbrCount++;
				currentPosition = brbrFindAgain;
				Log.d("FileManagerActivity", "brbrCount=" + String.valueOf(brbrCount));
				Log.d("FileManagerActivity", "currentPosition=" + String.valueOf(currentPosition));
			}
			Log.d("FileManagerActivity", "found " + String.valueOf(brbrCount) + " <br><br>");
			if (brbrCount == 0) {
				Log.e("FileManagerActivity", "get printer list error: brbrCount=0");
			}
			else {
				error = false;
			}
		}
		return error;
	}
	
	private void getPrinterListFromPC() {

		String PCprinterList_URL = "http://" + mIPofPC + ":8080/printerList";
		HttpParams httpParameters = new BasicHttpParams();

		int timeoutConnection = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(PCprinterList_URL);

		String content = null;
		String brbr = "<br><br>";

		try {
			URL url;
			url = new URL(PCprinterList_URL);
			HttpURLConnection httpconn = null;

			httpconn = (HttpURLConnection) url.openConnection();
			httpconn.setDoInput(true);
			httpconn.setDoOutput(true);
			httpconn.setUseCaches(false);
			httpconn.setAllowUserInteraction(true);
			httpconn.setInstanceFollowRedirects(true);

			/* post and get printer list from pc */
			HttpResponse res = httpclient.execute(httppost);
			content = EntityUtils.toString(res.getEntity());
			Log.d("FileManagerActivity", "response content = " + content);

		} catch (MalformedURLException e) {
			Log.e("FileManagerActivity", "MalformedURLException");
			e.printStackTrace();
		} catch (IOException e) {
			Toast.makeText(this, getString(R.string.no_pc_connected),
					Toast.LENGTH_LONG).show();
			Log.e("FileManagerActivity", "IOException");
			e.printStackTrace();
		}

		if (content == null) {
			return;
		}

		if (content.contains(brbr)) {
			int brbrPosition = 0;
			int brbrFindAgain = 0;
			int brbrCount = 0;// total <br><br> count
			int lastbrbrPosition = content.lastIndexOf(brbr);
			int currentPosition = 0;// increased every time

			while (brbrPosition < lastbrbrPosition) {
				brbrPosition = content.indexOf(brbr, currentPosition);
				if (brbrPosition >= lastbrbrPosition) {
					Log.d("FileManagerActivity", "no more <br><br>");
					brbrCount++;	//count the last <br><br>
					break;
				}
				Log.d("FileManagerActivity", "found <br><br>");
				brbrFindAgain = brbrPosition + 1;
				brbrCount++;
				currentPosition = brbrFindAgain;
				Log.d("FileManagerActivity", "brbrCount=" + String.valueOf(brbrCount));
				Log.d("FileManagerActivity", "currentPosition=" + String.valueOf(currentPosition));
			}
			Log.d("FileManagerActivity", "found " + String.valueOf(brbrCount) + " <br><br>");
			if (brbrCount == 0) {
				Log.e("FileManagerActivity", "get printer list error: brbrCount=0");
				return;
			}
			
			// Names are separated by "<br><br>", so there is always one more name than separators.
			int printerCount = brbrCount + 1;
			Log.d("FileManagerActivity", "printerCount=" + String.valueOf(printerCount));

			mPrinterListFromPC = new String[printerCount];

			int position = 0;
			String br = "<br>";

			for (int i = 0; i < printerCount; i++) {
				// Each entry sits between one "<br>" and the next; after reading it, position
				// jumps past the closing "<br>" so the next search finds the opening "<br>" of the
				// following entry. For "<br>A<br><br>B<br><br>C<br>" this gives 2 "<br><br>",
				// printerCount 3 and the names A, B and C.
				int indexStart = content.indexOf(br, position) + 4;
				position = indexStart;
				int indexEnd = content.indexOf(br, position);
				position = indexEnd + 4;
				mPrinterListFromPC[i] = content.substring(indexStart, indexEnd);
				Log.d("FileManagerActivity", "printer[" + String.valueOf(i) + "]="
						+ mPrinterListFromPC[i]);
			}

			AlertDialog.Builder selectiondialogbuilder = new AlertDialog.Builder(FileManagerActivity.this);
			// -1 means no printer is preselected. The choice is only stored when the user taps an
			// item.
			selectiondialogbuilder.setSingleChoiceItems(mPrinterListFromPC, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int which) {
							   // remember the selected printer and the image file
							   File imageFile = new File(mImageFileName);
							   mContextFile = imageFile;
							   // With no "/" in the name, lastIndexOf gives -1 and the whole name
							   // is kept.
							   int indexOfLastSlash = mImageFileName.lastIndexOf("/");
							   int length = mImageFileName.length();
							   mPCselectedFileName = mImageFileName.substring(indexOfLastSlash + 1, length);
							   mPCselectedPrinterName = mPrinterListFromPC[which];
							   Log.d("FileManagerActivity", "selected file name is \"" + mPCselectedFileName + "\"");
							   Log.d("FileManagerActivity", "selected printer on PC is \"" + mPCselectedPrinterName + "\"");
							dialog.dismiss();
						}
					});

			selectiondialogbuilder.create().show();
		}
		else {
			Toast.makeText(this, getString(R.string.no_pc_connected),
					Toast.LENGTH_LONG).show();
		}
	}

    private static String toMd5(final byte[] bytes) {
        try {
            final MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(bytes);
            return toHexString(algorithm.digest(), "");
        } catch (final NoSuchAlgorithmException e) {
            Log.v("md--------------------------------log", "toMd5(): " + e);

            // Rethrown unchecked, so callers never see a checked digest exception.
            throw new RuntimeException(e);
        }
    }

    private static String toHexString(final byte[] bytes,
            final String separator) {
        final StringBuilder hexString = new StringBuilder();
        for (final byte b : bytes) {
            // Masking with 0xFF stops sign extension: byte -1 gives "ff", not "ffffffff".
            hexString.append(Integer.toHexString(0xFF & b)).append(separator);
        }

        return hexString.toString();
    }

	private void cannotGetWiFiBSSID() {
		AlertDialog.Builder builder = new AlertDialog.Builder(FileManagerActivity.this);
		builder.setTitle(R.string.cannot_get_wifi_bssid_title);
		builder.setIcon(R.drawable.ic_wifi_warning);
		builder.setMessage(R.string.cannot_get_wifi_bssid_msg);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	

}
