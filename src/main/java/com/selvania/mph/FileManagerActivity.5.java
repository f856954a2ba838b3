package com.selvania.mph;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.selvania.mph.util.FileUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.openintents.distribution.DistributionLibraryListActivity;

public class FileManagerActivity extends DistributionLibraryListActivity {
	public static String mServerAddress;

	private static final Character FILE_EXTENSION_SEPARATOR = '.';

	private File currentDirectory = new File("");
	private String mSdCardPath 	  = "";
	private String mPrinterType	  = "";
	private String mFileType	  = "";
	private String mPages		  = "";
	private String mWiFi_BSSID;
	private String mPPDfileName;

	private boolean activeFromOtherApp;
	private boolean mNoMedia;

	private IconifiedText[] mDirectoryEntries;

	private Model_NFCQRcodeDetect nfcQrcodeManager;

	private void copy_res_to_sdcard() {
		try {
			
			byte[] buf;
			int size;
			/* paper_list.csv */
			File paper_list_file = new File(mSdCardPath + "/paper_list.csv");
			
			
			FileOutputStream output_file = new FileOutputStream(paper_list_file);
			InputStream input_file = getResources().openRawResource(R.raw.paper_list);
			
			buf = new byte[32768];
			while (true) {
				
				size = input_file.read(buf);
				if (size <= 0)
					break;
				output_file.write(buf, 0, size);
			}
			output_file.flush();
			output_file.close();
			input_file.close();

			// ppd.ppd
			File ppd_file = new File(mSdCardPath + "/ppd.ppd");
			output_file = new FileOutputStream(ppd_file);
			input_file = null;

			if (mPPDfileName.equalsIgnoreCase("pxlcolor.ppd"))
				input_file = getResources().openRawResource(R.raw.pxlcolor);
			else if (mPPDfileName.equalsIgnoreCase("pxlmono.ppd"))
				input_file = getResources().openRawResource(R.raw.pxlmono);
			else if (mPPDfileName.equalsIgnoreCase("hpcolorlaserjet.ppd"))
				input_file = getResources().openRawResource(R.raw.hpcolorlaserjet);
			else if (mPPDfileName.equalsIgnoreCase("hpLaserJet.ppd"))
				input_file = getResources().openRawResource(R.raw.hplaserjet);
			else if (mPPDfileName.equalsIgnoreCase("hpOfficeJet.ppd"))
				input_file = getResources().openRawResource(R.raw.hpofficejet);
			else if (mPPDfileName.equalsIgnoreCase("hpofficejet_mono.ppd"))
				input_file = getResources().openRawResource(R.raw.hpofficejet_mono);
			else if (mPPDfileName.equalsIgnoreCase("epson_stylus_office_tx510fn_epson_escpr_en.ppd"))
				input_file = getResources().openRawResource(R.raw.epson_stylus_office_tx510fn_epson_escpr_en);
			else if (mPPDfileName.equalsIgnoreCase("epson_stylus_office_tx510fn_epson_escpr_en_mono.ppd"))
				input_file = getResources().openRawResource(R.raw.epson_stylus_office_tx510fn_epson_escpr_en_mono);
			else if (mPPDfileName.equalsIgnoreCase("scx4500.ppd"))
				input_file = getResources().openRawResource(R.raw.scx4500);
			else if (mPPDfileName.equalsIgnoreCase("scx4500_mono.ppd"))
				input_file = getResources().openRawResource(R.raw.scx4500_mono);
			else if (mPPDfileName.equalsIgnoreCase("LavaFlowCMYK.ppd"))
				input_file = getResources().openRawResource(R.raw.lavaflowcmyk);
			else if (mPPDfileName.equalsIgnoreCase("LavaFlowCMYK_mono.ppd"))
				input_file = getResources().openRawResource(R.raw.lavaflowcmyk_mono);
			else if (mPPDfileName.equalsIgnoreCase("cncupsmf4390zk.ppd"))
				input_file = getResources().openRawResource(R.raw.cncupsmf4390zk);
			else if (mPPDfileName.equalsIgnoreCase("cncupsmf4390zk_mono.ppd"))
				input_file = getResources().openRawResource(R.raw.cncupsmf4390zk_mono);

			while (true) {
				size = input_file.read(buf);
				if (size <= 0)
					break;
				output_file.write(buf, 0, size);
			}
			output_file.flush();
			output_file.close();
			input_file.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}

	private void includeInMediaScan() {
		File noMediaFile = FileUtils.getFile(currentDirectory, ".nomedia");
		if (noMediaFile.delete()) {
			Toast.makeText(this, getString(R.string.media_scan_included),
					Toast.LENGTH_LONG).show();
			mNoMedia = false;
		} else {
			Toast.makeText(this, getString(R.string.error_generic),
					Toast.LENGTH_LONG).show();
		}
	}

	private void excludeFromMediaScan() {
		File noMediaFile = FileUtils.getFile(currentDirectory, ".nomedia");
		try {
			if (noMediaFile.createNewFile()) {
				mNoMedia = true;
				Toast.makeText(this, getString(R.string.media_scan_excluded),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, getString(R.string.error_media_scan),
						Toast.LENGTH_LONG).show();
			}
		} catch (IOException e) {
			Toast.makeText(
					this,
					getString(R.string.error_generic) + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	private boolean checkSelection() {
		for (IconifiedText dir : mDirectoryEntries) {
			if (dir.isSelected()) {
				// Stop on first selected file.
				return true;
			}
		}
		Toast.makeText(this, R.string.error_selection, Toast.LENGTH_SHORT)
				.show();
		return false;
	}

	/**
	 * Show a dialog and let user select a directory.
	 */
	private void promptDestinationAndMoveFile() {
		Intent intent = new Intent(
				"org.openintents.action.PICK_DIRECTORY");
		intent.setData(FileUtils.getUri(currentDirectory));
		intent.putExtra("org.openintents.extra.TITLE",
				getString(R.string.move_title));
		intent.putExtra("org.openintents.extra.BUTTON_TEXT",
				getString(R.string.move_button));
		intent.putExtra("org.openintents.extra.WRITEABLE_ONLY", true);

		startActivityForResult(intent, 1);
	}

	/**
	 * Show a dialog and let user select a directory.
	 */
	private void promptDestinationAndCopyFile() {
		Intent intent = new Intent(
				"org.openintents.action.PICK_DIRECTORY");
		intent.setData(FileUtils.getUri(currentDirectory));
		intent.putExtra("org.openintents.extra.TITLE",
				getString(R.string.copy_title));
		intent.putExtra("org.openintents.extra.BUTTON_TEXT",
				getString(R.string.copy_button));
		intent.putExtra("org.openintents.extra.WRITEABLE_ONLY", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * Let user select files to perform an action on.
	 */
	private void promptMultiSelect() {
		Intent intent = new Intent(
				"org.openintents.action.MULTI_SELECT");
		intent.setData(FileUtils.getUri(currentDirectory));
		intent.putExtra("org.openintents.extra.TITLE",
				getString(R.string.multiselect_title));
		startActivityForResult(intent, 3);
	}

	private void createNewFolder(String folderName) {
		if (!TextUtils.isEmpty(folderName)) {
			final File file = FileUtils.getFile(currentDirectory, folderName);
			if (file.mkdirs()) {
				browseTo(file);
			} else {
				Toast.makeText(this, R.string.error_creating_new_folder,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void deleteFileOrFolder(File fileOrDirectory) {
		new RecursiveDeleteTask().execute(fileOrDirectory);
	}

	private void deleteMultiFile() {
		// collect a list of files to be deleted.
		LinkedList<File> files = new LinkedList<File>();
		for (IconifiedText dir : mDirectoryEntries) {
			if (dir.isSelected()) {
				File f = FileUtils.getFile(currentDirectory, dir.getText());
				files.add(f);
			}
		}

		// and then queue them at once.
		new RecursiveDeleteTask().execute(files);
	}

	private void renameFileOrFolder(File fileOrDirectory, String newFileName) {
		if (newFileName != null && newFileName.length() > 0
				&& newFileName.lastIndexOf('.') < 0) {
			// If the new filename has no extension, it is common to use the
			// original file extension.
			newFileName += FileUtils.getExtension(fileOrDirectory
					.getName());
		}
		File destinationFile = FileUtils.getFile(currentDirectory,
				newFileName);
		rename(fileOrDirectory, destinationFile);
	}

	private void rename(File source, File destination) {
		int resId;
		if (source.renameTo(destination)) {
			refreshList();

			if (destination.isDirectory()) {
				resId = R.string.folder_renamed;
			} else {
				resId = R.string.file_renamed;
			}
		} else {
			if (destination.isDirectory()) {
				resId = R.string.error_renaming_folder;
			} else {
				resId = R.string.error_renaming_file;
			}
		}

		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	private File createUniqueCopyName(Context context, File destDir,
			String sourceName) {
		File f = FileUtils.getFile(destDir, sourceName);
		if (f.exists()) {
			String extension = "";
			int dotPosition = sourceName.lastIndexOf(FILE_EXTENSION_SEPARATOR);
			if (dotPosition > 0) {
				extension = sourceName.substring(dotPosition);
				sourceName = sourceName.substring(0, dotPosition);
			}

			f = FileUtils.getFile(destDir, context.getString(
					R.string.copied_file_name, sourceName).concat(extension));
			if (f.exists()) {
				for (int i = 2; i < 500; i++) {
					f = FileUtils.getFile(
							destDir,
							context.getString(R.string.copied_file_name_2, i,
									sourceName).concat(extension));
					if (!f.exists()) {
						return f;
					}
				}
				return null;
			}
		}
		return f;
	}

	private boolean copy(File oldFile, File newFile) {
		try {
			FileInputStream in = new FileInputStream(oldFile);
			FileOutputStream out = new FileOutputStream(newFile);

			byte[] buf = new byte[32768];
			int size;
			while (true) {
				size = in.read(buf);
				if (size <= 0)
					break;

				out.write(buf, 0, size);
			}
			out.close();
			in.close();

			return true;
		} catch (Exception e) {
		}
		return false;
	}

	private boolean wrongFileTypeForWifiPrint(String filePath) {
		String tmpPath = filePath.toUpperCase();
		if ((!tmpPath.endsWith("PNG")) && (!tmpPath.endsWith("JPG"))
				&& (!tmpPath.endsWith("JPEG")) && (!tmpPath.endsWith("BMP"))
				&& (!tmpPath.endsWith("GIF")) && (!tmpPath.endsWith("PDF"))) {
			return true;
		}
		return false;
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return false;
		}
		return true;
	}

	private boolean getWiFiBSSID() {
		try {
			WifiManager wmgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if (wmgr.isWifiEnabled()) {
				WifiInfo wifi_info = wmgr.getConnectionInfo();
				if (wifi_info == null) {
					Log.e("FileManagerActivity", "cannot get WiFi BSSID: WifiInfo is null");
					return false;
				} else {
					mWiFi_BSSID = wifi_info.getBSSID();
					if (mWiFi_BSSID != null) {
						Log.d("FileManagerActivity", "BSSID:" + mWiFi_BSSID);
						return true;
					} else {
						return false;
					}
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.e("FileManagerActivity", "getBSSID error: wifi_BSSID=" + mWiFi_BSSID);
			return false;
		}
	}

	private void decreasePrintingPointBy(int point) {
	}

	private int getPrintingPoint() {
		return 10;
	}

	private void ask_user_rate_5_stars() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// set up title
		builder.setTitle(R.string.info);
		// set up icon
		builder.setIcon(R.drawable.ic_increase);
		// set up message
		builder.setMessage(R.string.rate_msg);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences sharepre = getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor spEditor = sharepre.edit();
				spEditor.putInt("rated", 1);
				spEditor.commit();

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.selvania.ezprint"));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (activeFromOtherApp == true) {
					activeFromOtherApp = false;
					finish();
				}
			}
		});

		// create dialog and show it
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showPrintingPoint() {
		setAppTitle();
		String msg = "";
		msg = getString(R.string.available_printingpoint_msg)
				+ String.valueOf(getPrintingPoint());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// set up title
		builder.setTitle(R.string.info);
		// set up icon
		builder.setIcon(R.drawable.ic_coin);
		// set up message
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (isNetworkAvailable()) {
					SharedPreferences sharepre = getSharedPreferences("MPD", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
					String user_id = sharepre.getString(
							"device Android ID", "unknow");
					Log.i("FileManagerActivity", "UserId:" + user_id
							+ ", PrinterType:" + mPrinterType
							+ ", FileType:" + mFileType);
					
					uploadLogToServer("MPD"+user_id, "unknown", mPrinterType, mFileType, mPages);
					uploadLogToRBAServer();
				}

				int rate = getPreferences(Context.MODE_PRIVATE).getInt("rated", 0);
				if (rate == 0) {
					ask_user_rate_5_stars();
				}else if (activeFromOtherApp == true) {
					activeFromOtherApp = false;
					finish();
				}

				dialog.dismiss();
			}
		});

		// create dialog and show it
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void uploadLogToServer(
			String username, 
			String password, 
			String printer_type, 
			String file_type, 
			String pages
			) {
		Log.d("FileManagerActivity", "upload log ( " + username + ", " + password + ", " + printer_type + ", " + file_type + ", " + pages + " )");
		try {
			String url = "http://www.printlog.example/androidPrint/api_usage_add.php?username=" + username + "&password=" + password + "&printer_type=" + printer_type + "&file_type=" + file_type + "&pages=" + pages;
			HttpGet httpget = new HttpGet(url);
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpget);
			
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String response = EntityUtils.toString(httpResponse.getEntity());
				if (response.contains("Successfully")) {
					Log.d("FileManagerActivity", "upload log to server successfully.");
				} else {
					Log.d("FileManagerActivity", "upload log to server failed.");
				}
			} else {
				Log.d("FileManagerActivity", "response status code = " + String.valueOf(httpResponse.getStatusLine().getStatusCode() ) );
				Log.d("FileManagerActivity", "upload log to server failed.");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void uploadLogToRBAServer() {
		SharedPreferences sharepre = this.getSharedPreferences("MPD", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
		String UserName    	= sharepre.getString("user info email",    	"NONE");
		UserName = makeStringForHTTP(UserName);
		String UserOS 	  	= "Android";
		String UserDevice	= getDeviceName();
		UserDevice	= makeStringForHTTP(UserDevice);
		String PrintPoint   = String.valueOf(getPrintingPoint());
		String PrinterModel	= sharepre.getString("selectedPrinterName", "unknow");
		PrinterModel = makeStringForHTTP(PrinterModel);
		String PrinterType	= sharepre.getString("selectedPrinterType", "unknow");
		PrinterType = makeStringForHTTP(PrinterType);
		Log.d("FileManagerActivity", "upload log ( " + UserDevice + ", " + PrinterModel + ", " + PrinterType + ", " + mFileType + ", " + mPages + " )");
		try {
			if (mServerAddress == null){
				mServerAddress = parseCMXml()[1];
				Log.d("FileManagerActivity", "RBA log server: " + mServerAddress);
			}
			if (mServerAddress != null){
				String url = mServerAddress + "upload_log.php"
						+ "?un=" + UserName 
						+ "&uo=" + UserOS 
						+ "&ud=" + UserDevice 
						+ "&pp=" + PrintPoint 
						+ "&pm=" + PrinterModel 
						+ "&pt=" + PrinterType 
						+ "&ft=" + mFileType 
						+ "&fp=" + mPages;
				HttpGet httpget = new HttpGet(url);
				HttpClient httpclient = new DefaultHttpClient();
				httpclient.execute(httpget);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}		
	}
	
	private String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (manufacturer == null && model == null) {
			return "unknown";
		}
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + "_" + model;
		}
	}

	private String makeStringForHTTP(String original) {
		String s = original;
	    String pattern = "[^\\+\\!\\*\\'\\(\\)\\,0-9a-zA-Z$._-]";
	    Pattern sPattern = Pattern.compile(pattern);
		Matcher matcher = sPattern.matcher(original);
	    while (matcher.find()) {
	      String substring = matcher.group();
	      s = s.replace(substring, "_");
	    }
		return s;
	}


	private boolean hasPurchasedBefore() {
		boolean answer = getPreferences(Context.MODE_PRIVATE).getBoolean(
				"has purcahsed before", false);
		return answer;
	}

	private void cloudPrintErrorMsg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// set up title
		builder.setTitle(R.string.error);
		// set up icon
		builder.setIcon(R.drawable.ic_warning);
		// set up message
		builder.setMessage(R.string.cloudprint_mimetype_error);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// create dialog and show it
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	private void reConnection_Orig_Wifi() {
		nfcQrcodeManager.reConnectToWiFi(this);
	}
}
