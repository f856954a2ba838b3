/*
 * Shows a PDF, already rendered to one JPEG per page on external storage, as swipeable pages, and
 * then leads the user to a printer connection. showPdfPage draws each page onto a white
 * paper-sized bitmap using the print settings kept in the "MPD" SharedPreferences. The print
 * button asks Module_Socket_Client_Cmd whether the printer is reachable. If it is not, the user
 * picks NFC, QR code or a Bonjour search to link, with polling threads posting their outcome back
 * to handler1 or handler_bonjour. Once connected, handler1 requests the general info and then the
 * printing values, and receiving those values finishes the activity. The flags checkingStatus,
 * pressPrintBtn and isGOSystemWifiSetting, together with the single msg_dialog slot, carry state
 * between these callbacks.
 */
package com.selvania.mph;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ortiz.touch.ExtendedViewPager;
import com.ortiz.touch.TouchImageView;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.Locale;

public class ViewPdfActivity extends Activity
		implements
		Activity_CustomDialog_NFCQRcode.CustomDialog_NFCQRcode_Builder.NFCQrcodeButtonHandle,
		Model_NFCQRcodeDetect.Model_NFCQRcodeDetectProtocol {

	/**
	 * Constant value
	 */
	private static final int COLORSPACE_COLOR = 0;
	/**
	 * showPdfPage desaturates the preview only when mColorSpace equals this value; any other value
	 * draws in colour.
	 */
	private static final int COLORSPACE_GRAY = 1;
	/**
	 * Paper indices are turned into pixel sizes in showPdfPage, and an index other than these
	 * three falls back to the A4 size.
	 */
	private static final int PAPER_A4 = 0;
	private static final int PAPER_LETTER = 1;
	private static final int PAPER_B5 = 2;
	/**
	 * ORIENTATION_AUTO is resolved to portrait or landscape from the first decoded page's aspect
	 * ratio in showPdfPage.
	 */
	private static final int ORIENTATION_AUTO = 0;
	private static final int ORIENTATION_PORTRAIT = 1;
	private static final int ORIENTATION_LANDSCAPE = 2;
	/**
	 * These scaling modes are chosen in showPdfPage, where every mode except SCALING_ACTUAL and
	 * SCALING_CUSTOM computes its own fit ratio.
	 */
	private static final int SCALING_FIT = 0;
	private static final int SCALING_ACTUAL = 1;
	private static final int SCALING_3X5 = 2;
	private static final int SCALING_4X6 = 3;
	private static final int SCALING_5X7 = 4;
	private static final int SCALING_CUSTOM = 5;
	/**
	 * Passed to loadPrintSettings, where true resets orientation, colour and scaling and false
	 * only reads the stored values.
	 */
	private static final Boolean FORM_FILEMANAGERACTIVITY = true;
	private static final Boolean FORM_PRINTSETTINGACTIVITY = false;
	private static final int PIXEL_COLOR_WHITE = 0xffffffff;
	/**
	 * These private codes are handled in the same handler1 switch as the socket command codes, so
	 * a value equal to one of those would be routed to the wrong case.
	 */
	private static final int DISPLAY_WIFI_SYSTEM_SETTING = 0xb1;
	private static final int DISPLAY_WIFI_FAIL = 0xc1;
	private static final int DISPLAY_NFC_DIALOG = 0xa1;
	private static final String TAG = "ViewPdfActivity";

	/**
	 * Layout Widget
	 */
	private ExtendedViewPager mPdfPageImageView;
	/**
	 * Wired to their click listeners in setListeners.
	 */
	private ImageButton mPrintButton;
	private ImageButton mPrintSettingButton;
	private ImageButton mPreviousPageButton;
	private ImageButton mNextPageButton;
	/**
	 * A new Canvas is assigned on every page draw, so this field only ever wraps the most recently
	 * drawn page.
	 */
	private Canvas mCanvas;

	/**
	 * Activity common variable
	 */
	private int mCurrentViewPageNumber;
	/**
	 * Read from preferences in onCreate and used by showPdfPage as the highest valid document page
	 * number.
	 */
	private int mTotalPdfPageNumber;
	/**
	 * Set by getSdCardPath, and page files are read from this path plus "/MPD/pdf_pageN.jpg".
	 */
	private String mSdCardPath = "";
	/**
	 * While true, loadPrintSettings commits the page and copy defaults and showPdfPage skips
	 * drawing; onCreate sets it only around one loadPrintSettings call.
	 */
	private boolean mNotPreview = false;

	/**
	 * print setting variable
	 */
	private int mOrientation;
	/**
	 * Filled by loadPrintSettings; showPdfPage may overwrite mOrientation when it resolves auto
	 * and mScalingValue when it clamps a tiny custom value.
	 */
	private int mColorSpace;
	private int mPaperSize;
	private int mScalingSize;
	private float mScalingValue;

	/**
	 * NFC Dialog builder and dialog
	 */
	private Activity_CustomDialog_NFCQRcode.CustomDialog_NFCQRcode_Builder nfc_builder;
	/**
	 * Kept so dismissParentDialog and linkBonjourResult can close the connection-choice dialog.
	 */
	private Activity_CustomDialog_NFCQRcode nfc_dialog;

	/**
	 * Custom Message Dialog builder and dialog
	 */
	private Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder msg_builder;
	/**
	 * One slot shared by every message dialog; most helpers dismiss the previous dialog before
	 * replacing it, and the polling threads dismiss whatever it holds once a connection is up.
	 */
	private Activity_CustomDialog_TwoBtn msg_dialog;

	/**
	 * Customer AP item List Dialog builder and dialog
	 */
	private Activity_CustomDialog_APList.CustomDialog_APList_Builder apList_builder;
	/**
	 * Holds the Bonjour result list so bonjourListClick can close it after a selection.
	 */
	private Activity_CustomDialog_APList apList_dialog;

	/**
	 * Boolean to prevent perform some function when Activity ins not foreground
	 */
	private boolean activityIsForeground = false;

	/**
	 * for viewer
	 */
	private int viewPageStart;
	/**
	 * Pager position 0 maps to document page viewPageStart, and viewPageLength is the pager's page
	 * count; with start 3 and length 3, positions 0 to 2 show pages 3 to 5.
	 */
	private int viewPageLength;
	/**
	 * Created in findViews and set on the pager again in onResume to force a redraw after settings
	 * change.
	 */
	private TouchImageAdapter mTouchImageAdapter;

	/**
	 * custom AppTitle
	 */
	private TextView mTitle_BarTV;
	private Button mTitle_Barbtn_L;
	private Button mTitle_Barbtn_R;

	// Header Back button
	private ImageButton mBtn_Back;

	// Header Home button
	private ImageButton mBtn_Home;

	/**
	 * Hidden in findViews; this screen offers no refresh.
	 */
	private ImageButton mBtn_Refresh;

	/**
	 * Obtained in onCreate; its delegate is this activity, so connect results arrive through
	 * notifyConnectDone and notifyConnectFail.
	 */
	private Model_NFCQRcodeDetect nfcQrcodeManager;

	public Module_SDC_Object.GeneralInfo_class inclass;

	// check can or can not send command (0: checking, 1: can connect, 2: can not connect)
	private int checkingStatus = 0;

	// check user press printbutton or not
	private boolean pressPrintBtn = false;

	// check user link to MPH via system wifi setting
	private boolean isGOSystemWifiSetting = false;

	// do bonjour
	private ArrayList<String> mArrayList_Model;
	/**
	 * Parallel lists filled in displayBonjourResult; the same index gives a device's model name
	 * and its IP address.
	 */
	private ArrayList<String> mArrayList_IP;
	private Model_BonjourSearch mBonjourSearch;
	/**
	 * IP picked from the Bonjour list, used by linkBonjourResult.
	 */
	private String mBonjourIPAddr;
	/**
	 * Bonjour states posted to handler_bonjour: 1 starts the waiting thread, 2 reports a timeout,
	 * 3 reports that the search ended.
	 */
	private static final int BONJOUR_STATE_1 = 1;
	private static final int BONJOUR_STATE_2 = 2;
	private static final int BONJOUR_STATE_3 = 3;

	/**
	 * Sets the screen title and hides the two side buttons and the home button, leaving only back
	 * visible.
	 */
	private void setAppCustomTitle() {
		mTitle_BarTV.setText(R.string.Print_View_Title);

		mTitle_Barbtn_L.setVisibility(View.INVISIBLE);
		mTitle_Barbtn_R.setVisibility(View.INVISIBLE);

		mBtn_Home.setVisibility(View.INVISIBLE);
	}

	/**
	 * Initial every view
	 */
	private void findViews() {
		// Setting the adapter makes the pager query getCount, so onCreate must set viewPageLength
		// before calling this method.
		mPdfPageImageView = (ExtendedViewPager) findViewById(R.id.pdfPageImageView);

		mTouchImageAdapter = new TouchImageAdapter();
		mPdfPageImageView.setAdapter(mTouchImageAdapter);

		mPrintButton = (ImageButton) findViewById(R.id.printButton);
		mPrintSettingButton = (ImageButton) findViewById(R.id.printSettingButtonPdf);
		mPreviousPageButton = (ImageButton) findViewById(R.id.previousPageButton);
		mNextPageButton = (ImageButton) findViewById(R.id.nextPageButton);

		// initial custom titlebar
		mTitle_BarTV = (TextView) findViewById(R.id.custom_titlebar);
		mTitle_Barbtn_L = (Button) findViewById(R.id.header_left_btn);
		mTitle_Barbtn_R = (Button) findViewById(R.id.header_right_btn);

		// Back
		mBtn_Back = (ImageButton) findViewById(R.id.btn_back);
		// The back button uses the shared listener, which finishes the activity.
		mBtn_Back.setOnClickListener(listener);
		// home
		mBtn_Home = (ImageButton) findViewById(R.id.btn_home);

		mBtn_Refresh = (ImageButton) findViewById(R.id.btn_refresh);
		mBtn_Refresh.setVisibility(View.GONE);
	}

	/**
	 * show the current page number in the window title
	 */
	private void setAppTitle(int pageNumber) {
		// Builds the title from the 1-based page and the total, e.g. page 2 of 5 gives
		// "<pdf_viewer> page: 2/5".
		String title = getString(R.string.pdf_viewer) + " page: "
				+ String.valueOf(pageNumber) + "/"
				+ String.valueOf(mTotalPdfPageNumber);
		setTitle(title);
	}

	private void setListeners() {
		// Attaches print, print-settings and page-navigation listeners to the buttons found in
		// findViews.
		mPrintButton.setOnClickListener(printPdf);
		mPrintSettingButton.setOnClickListener(printSetting);
		mPreviousPageButton.setOnClickListener(viewPreviousPage);
		mNextPageButton.setOnClickListener(viewNextPage);
	}

	/**
	 * Android life cycle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the global progress-dialog flag before this screen starts its own connection
		// dialogs.
		Model_GlobatVariable.g().hideProgressdialog = false;

		// A custom title must be requested before setContentView, and its layout is set with
		// setFeatureInt only after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.view_pdf);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_titlebar);
		final SharedPreferences sharedPreferences = getSharedPreferences("MPD",
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor spEditor = sharedPreferences.edit();

		// The page count defaults to 1 when no rendered document has stored a count.
		mTotalPdfPageNumber = sharedPreferences.getInt("pdfPageCountForViewPdfActivity",
				1);
		// Viewing starts at page 1 and the pager covers the whole document.
		mCurrentViewPageNumber = 1;
		viewPageStart = mCurrentViewPageNumber;
		viewPageLength = mTotalPdfPageNumber;
		spEditor.putInt("BeginPageNumber", mTotalPdfPageNumber);
		spEditor.putInt("EndPageNumber", mCurrentViewPageNumber);

		// findViews must run after viewPageLength is set, because setting the adapter reads the
		// page count.
		findViews();
		setAppCustomTitle();
		setListeners();
		// Stores the external storage root so showPdfPage can build page file paths.
		getSdCardPath();

		Model_GlobatVariable.g().PrintingSetting_ColorMode = COLORSPACE_COLOR;
		// Resets orientation, colour and scaling to their defaults for a freshly opened document.
		loadPrintSettings(FORM_FILEMANAGERACTIVITY);

		Bundle extras = getIntent().getExtras();
		// check the caller
		if (extras != null) {
			Log.d(TAG, "bundle = " + extras.toString());
			// getInt returns 0 when the key is missing, so only a caller that passes a positive
			// printing page takes this branch.
			int printingPage = extras.getInt("Bundle_PrintingPage");
			if (printingPage > 0) {
				mNotPreview = true;
				// With mNotPreview true, loadPrintSettings also commits one copy and a page range
				// of 1 to 1 before the flag is cleared.
				loadPrintSettings(false);
				mNotPreview = false;

				// Returns RESULT_OK to the caller and finishes before any NFC or socket setup, so
				// this run never shows pages.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				return;
			}
		}

		// The delegate must be set before any NFC or QR connection is attempted, so that its
		// completion callbacks reach this activity.
		nfcQrcodeManager = Model_NFCQRcodeDetect.getNFCQRCodeModule(this);
		nfcQrcodeManager.delegate = this;
		// Registers handler1 for socket replies; onPause calls the same method with true and
		// onResume calls it again with false.
		Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1,
				false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing this flag makes handler1 and the notify callbacks ignore results that arrive
		// while the screen is paused.
		activityIsForeground = false;
		nfcQrcodeManager.onPause();
		Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1,
				true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts a new connection check, so the flags tied to the previous check are
		// reset first.
		pressPrintBtn = false;
		checkingStatus = 0;
		activityIsForeground = true;
		Log.i("TAG", "PDFonResume");
		// check network is readly for print job
		Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1,
				false);
		// The check's result reaches handler1 as cCMDSET_CheckConnect or WIFI_ON_BUT_SOKECT_FAIL
		// and sets checkingStatus.
		Module_Socket_Client_Cmd.getInstance().mphAPI_CheckConnect();

		// When returning from the system Wi-Fi settings, the connecting dialog covers the check,
		// and handler1 then either requests the general info or starts a Bonjour search.
		if (isGOSystemWifiSetting) {
			connectingDialog();
		}

		nfcQrcodeManager.onResume();

		final SharedPreferences sharedPreferences = getSharedPreferences("MPD",
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor spEditor = sharedPreferences.edit();

		// When this flag is set, the print settings stored in preferences are applied to the
		// preview and the page range is taken from them.
		boolean isResumeByPrintSetting = sharedPreferences.getBoolean(
				"resumeByPrintSetting", false);

		if (isResumeByPrintSetting) {
			Log.i(TAG, "SavedPaperSize"
					+ sharedPreferences.getInt("SavedPaperSize",
							get_PaperSize_index()));
			Log.i(TAG,
					"SetCopies" + sharedPreferences.getInt("SetCopies", 999));
			Log.i(TAG, "BeginPageNumber"
					+ sharedPreferences.getInt("BeginPageNumber", 999));
			Log.i(TAG,
					"EndPageNumber"
							+ sharedPreferences.getInt("EndPageNumber", 999));
			// Values are read back and rewritten with the same defaults, and 999 marks a missing
			// copies or page value.
			spEditor.putInt("SavedPaperSize", sharedPreferences.getInt(
					"SavedPaperSize", get_PaperSize_index()));
			spEditor.putInt("SetCopies",
					sharedPreferences.getInt("SetCopies", 999));
			spEditor.putInt("BeginPageNumber",
					sharedPreferences.getInt("BeginPageNumber", 999));
			spEditor.putInt("EndPageNumber",
					sharedPreferences.getInt("EndPageNumber", 999));
			// Clearing the flag stops the next resume from applying the settings again.
			spEditor.putBoolean("resumeByPrintSetting", false);
			spEditor.commit();

			// Reads the new settings without resetting them; mNotPreview is false here, so the
			// page and copy defaults are not committed.
			loadPrintSettings(FORM_PRINTSETTINGACTIVITY);

			// Example: begin 3 and end 5 give viewPageStart 3 and viewPageLength 3, so the pager
			// shows three pages starting with page 3.
			int BeginPage = sharedPreferences.getInt("BeginPageNumber", 1);
			int EndPage = sharedPreferences.getInt("EndPageNumber", 1);
			mCurrentViewPageNumber = BeginPage;
			viewPageStart = BeginPage;
			viewPageLength = EndPage - BeginPage + 1;
			// Setting the adapter again makes the pager drop its existing page views and decode
			// every page anew with the new settings, then position 0 shows BeginPage.
			mTouchImageAdapter.notifyDataSetChanged();
			mPdfPageImageView.setAdapter(mTouchImageAdapter);
			mPdfPageImageView.setCurrentItem(0, false);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Element 0 of each array is filled by getNFCSSIDInfo from the tag, and a null entry means
		// the tag did not carry that field.
		String[] ssidStr = new String[2];
		String[] P2PMacStr = new String[2];
		boolean needToReconnect = false;

		// Points the socket back at the default server IP before deciding whether the tag names a
		// different printer.
		set_Link_Default();
		nfcQrcodeManager.getNFCSSIDInfo(intent, ssidStr, P2PMacStr);
		// A reconnect is needed when there is no connection, when the tag's SSID differs from the
		// current one, or when the tag's MAC differs from the connected printer's MAC.
		if (!Module_Socket_Client_Cmd.getInstance().checkConnectStatus()) {
			needToReconnect = true;
		} else {
			if (ssidStr[0] != null) {
				String currentSSID = Module_WiFi_Connect
						.getCurrentSsid(this);
				if (currentSSID != null) {
					// Strips the first and last characters before comparing, e.g. a value of
					// "\"Office\"" becomes Office.
					currentSSID = currentSSID.substring(1,
							currentSSID.length() - 1);

					if (!currentSSID.equals(ssidStr[0])) {
						Log.i(TAG, "Change MPH from " + currentSSID + " to "
								+ ssidStr[0]);
						needToReconnect = true;
					}
				}
			} else if (P2PMacStr[0] != null) {
				if (!Module_Socket_Client_Cmd.getInstance().mMPH_CurrentMacAddress
						.equals(P2PMacStr[0])) {
					Log.i(TAG,
							"Change MPH from "
									+ Module_Socket_Client_Cmd.getInstance().mMPH_CurrentMacAddress
									+ " to " + P2PMacStr[0]);
					needToReconnect = true;
				}
			}
		}
		if (needToReconnect) {
			// Shows the connecting dialog, starts a polling thread that closes it once connected,
			// then hands the NFC intent to the module for NDEF or TECH tags.
			connectingDialog();
			new Thread(new checkMPHConnect()).start();
			Log.e(getPackageName(), "onNewIntent" + intent);

			// Keeps the new intent as the activity's intent so later getIntent calls see the tag.
			setIntent(intent);

			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
				Log.i("processWifiNfc", "ACTION_NDEF_DISCOVERED");
				nfcQrcodeManager.onNewIntent(intent);
			} else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent
					.getAction())) {
				Log.i("processWifiNfc", "ACTION_TECH_DISCOVERED");
				nfcQrcodeManager.onNewIntent(intent);
			} else {
				Log.i("processWifiNfc", "none");
			}
		} else {
			// The tag names the printer already connected, so this takes the same path as the
			// print button does when connected.
			Model_GlobatVariable.g().originalWiFiState = 3;
			Module_Socket_Client_Cmd.getInstance().mphAPI_Get_Generalinfo();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		String scanResult;
		// Returning from the scanner invalidates the previous connection check and any pending
		// print press.
		pressPrintBtn = false;
		checkingStatus = 0;

		switch (requestCode) {
		// Request code 0 is the QR scanner started in returnFromNFCQRcodeDialog, and a successful
		// scan returns its text under KEY_COUNT_SET.
		case 0: {
			switch (resultCode) {
			case RESULT_OK:
				// open the result
				Bundle extras = data.getExtras();
				scanResult = extras.getString("KEY_COUNT_SET");

				nfcQrcodeManager.onActivityResult(scanResult);
				break;
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
	}

	// custom dialog button listners
	private DialogInterface.OnClickListener connectFail_Btn_listener = new DialogInterface.OnClickListener() {
		// Used on the connection-failure dialog, where the only choice closes both the dialog and
		// this screen.
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			finish();
		}
	};

	private DialogInterface.OnClickListener dialog_listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// The cancel button on the "tag NFC" prompt closes the prompt and reopens the NFC/QR
			// choice dialog.
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				nfc_dialog = nfc_builder.create();
				nfc_dialog.show();
				break;
			}
		}

	};
	/**
	 * Used as the OK button of displayMessageWithButton, whose positive choice leaves this screen.
	 */
	private DialogInterface.OnClickListener bonjourNoResultdialogButtonListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
	};
	/**
	 * The Bonjour list's cancel button uses the negative branch to return to the NFC/QR choice
	 * dialog.
	 */
	private DialogInterface.OnClickListener noResultDialogButtonListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				showNFCQRcodeDialog();
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener bonjourListClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String sel_name, sel_ip;
			// The list item id serves as the index into both parallel lists, giving the model and
			// IP of the chosen device.
			sel_name = mArrayList_Model.get((int) id);
			sel_ip = mArrayList_IP.get((int) id);
			mBonjourIPAddr = sel_ip;
			Log.i(TAG, "Click list item(" + String.valueOf(id) + "): "
					+ sel_name + "(" + sel_ip + ")");
			apList_dialog.dismiss();
			linkBonjourResult();
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			// Only the back button uses this listener, so the cast to ImageButton holds.
			ImageButton button = (ImageButton) v;
			switch (button.getId()) {
			case R.id.btn_back:
				finish();
				break;
			}
		}
	};

	private View.OnClickListener viewPreviousPage = new View.OnClickListener() {
		public void onClick(View v) {
			// ViewPager clamps the requested index to the range 0 to count-1, so pressing previous
			// on the first page or next on the last has no effect.
			mPdfPageImageView.setCurrentItem(
					mPdfPageImageView.getCurrentItem() - 1, false);
		}
	};

	private View.OnClickListener viewNextPage = new View.OnClickListener() {
		public void onClick(View v) {
			mPdfPageImageView.setCurrentItem(
					mPdfPageImageView.getCurrentItem() + 1, false);
		}
	};

	private View.OnClickListener printSetting = new View.OnClickListener() {
		public void onClick(View v) {
			// The extras tell the settings screen that it was opened from this viewer.
			Intent intent = new Intent(ViewPdfActivity.this,
					Activity_PrintJob_PrintSetting.class);
			intent.putExtra("FROM", "VIEW_PDF");
			intent.putExtra("FromView", 1);
			startActivity(intent);
		}
	};

	private View.OnClickListener printPdf = new View.OnClickListener() {
		public void onClick(View v) {
			// check connect Status
			if (!Module_Socket_Client_Cmd.getInstance().checkConnectStatus()) {
				pressPrintBtn = true;
				Log.i(TAG, "checkingStatus = " + checkingStatus);
				if (checkingStatus == 0) {
					connectingDialog();
				} else {
					showNFCQRcodeDialog();
				}
			} else {
				// When connected, requesting the general info starts the handler1 chain of general
				// info, then printing values, then finish.
				Model_GlobatVariable.g().originalWiFiState = 3;
				Module_Socket_Client_Cmd.getInstance().mphAPI_Get_Generalinfo();
			}

		}
	};

	/**
	 * Receives socket replies and the private DISPLAY_ codes; every message is dropped while the
	 * activity is not in the foreground.
	 */
	private Handler handler1 = new Handler() {

		public void handleMessage(Message msg) {

			Log.d(TAG, "handleMessage(" + String.valueOf(msg.what) + ")");

			if (activityIsForeground) {

				switch (msg.what) {
				// General info arrives first; the parser fills img_inclass from the latest reply.
				case Module_Socket_Client_Cmd.cCMDGET_0x1:
					// general info received
					Module_SDC_Object outclass = new Module_SDC_Object();
					Module_SDC_Object.GeneralInfo_class img_inclass = outclass.new GeneralInfo_class();
					Module_Socket_Client_Cmd.mphAPI_Parser_Generalinfo(img_inclass);

					SharedPreferences sharedPreferences = getSharedPreferences(
							"MPD", Context.MODE_PRIVATE);
					SharedPreferences.Editor spEditor = sharedPreferences.edit();
					// Every key ends in "1", so this screen always writes the first printer slot.
					spEditor.putString("bonjourPrinterName"
							+ String.valueOf(1),
							img_inclass.mpfproduct_name);
					spEditor.putString("bonjourPrinterHWID"
							+ String.valueOf(1),
							img_inclass.Hardware_ID);
					spEditor.putString("bonjourPrinterModel"
							+ String.valueOf(1),
							img_inclass.mpfproduct_name);
					spEditor.putString("currentPrinterName"
							+ String.valueOf(1),
							img_inclass.mpfproduct_name);
					spEditor.putString(
							"bonjourPrinterAP"
									+ String.valueOf(1),
							nfcQrcodeManager.SERVER_BSSID);
					spEditor.commit();
					Log.i(TAG, img_inclass.mpfproduct_name);
					Log.i(TAG, img_inclass.fw_vesion);
					Log.i(TAG, img_inclass.PrinterList_version);

					// check printer
					if ((img_inclass.mpfproduct_name == null)
							|| (img_inclass.mpfproduct_name).isEmpty()) {
						spEditor.putBoolean("resumeByViewPdfActivity", false);
						spEditor.putBoolean("comfirm2print", false);
						spEditor.commit();
						Toast.makeText(
								ViewPdfActivity.this,
								getString(R.string.PrintMsg_CanNotFindPrinter),
								Toast.LENGTH_SHORT).show();
						break;
					} else {
						spEditor.putBoolean("resumeByViewPdfActivity", true);
						spEditor.putBoolean("comfirm2print", true);
						spEditor.commit();
					}
					Module_Socket_Client_Cmd.getInstance()
							.mphAPI_Get_Printing_value();
					break;
				// Printing values end the chain: language and colour mode are copied to the
				// globals and the activity finishes.
				case Module_Socket_Client_Cmd.cCMDGET_0xc:
					// printing value settings received
					Module_SDC_Object outclass_G_PVS = new Module_SDC_Object();
					Module_SDC_Object.Printing_value_setting_class inclass_G_PVS = outclass_G_PVS.new Printing_value_setting_class();
					Module_Socket_Client_Cmd
							.mphAPI_Parser_Get_Printing_value(inclass_G_PVS);

					Model_GlobatVariable.g().CurSetting_Lang = inclass_G_PVS.CmdLang;
					Model_GlobatVariable.g().CurSetting_ColorMode = inclass_G_PVS.ColorMode;

					finish();
					break;

				// The DISPLAY_ cases come from this activity's own threads, posted through
				// handler1 so the dialogs are shown on the main thread.
				case DISPLAY_NFC_DIALOG:
					showNFCQRcodeDialog();
					break;
				case DISPLAY_WIFI_FAIL:
					isGOSystemWifiSetting = false;
					dismissDialog();
					displayMessageWithButton(getString(R.string.Dialog_ConnectingFail));
					break;
				case DISPLAY_WIFI_SYSTEM_SETTING:
					dismissDialog();
					openSystemWifiSetting();
					break;
				// cCMDSET_CheckConnect and WIFI_ON_BUT_SOKECT_FAIL are the connect-check results.
				// checkingStatus lets the print button skip a fresh check once a result is known.
				case Module_Socket_Client_Cmd.cCMDSET_CheckConnect:
					// MPH can connect
					checkingStatus = 1;

					// After the Wi-Fi settings, a reachable printer means the user joined its
					// network, so the general info is requested without a print press.
					if (isGOSystemWifiSetting) {
						Log.d(TAG, "User link to MPH simple AP !");
						isGOSystemWifiSetting = false;
						Module_Socket_Client_Cmd.getInstance()
								.mphAPI_Get_Generalinfo();
					} else {
						// A print press made while the check was pending continues here: the
						// connecting dialog closes and the general info is requested.
						if (pressPrintBtn) {
							pressPrintBtn = false;

							dismissParentDialog();

							Model_GlobatVariable.g().originalWiFiState = 3;
							Module_Socket_Client_Cmd.getInstance()
									.mphAPI_Get_Generalinfo();
						}
					}
					break;
				// Both branches below can run: a search starts when returning from settings, and
				// the choice dialog opens when print was pressed.
				case Module_Socket_Client_Cmd.WIFI_ON_BUT_SOKECT_FAIL:
					// MPH can not connect
					checkingStatus = 2;

					if (isGOSystemWifiSetting) {
						Log.d(TAG, "User link to non-MPH AP !");
						DoSearchDevice();
					}
					if (pressPrintBtn) {
						pressPrintBtn = false;
						dismissParentDialog();
						showNFCQRcodeDialog();
					}
					break;

				}
			}
		}
	};

	/**
	 * Drives the Bonjour search; the finishing check stops a late result from opening dialogs on a
	 * closing screen.
	 */
	private Handler handler_bonjour = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "handler_bonjour(" + String.valueOf(msg.what) + ")");
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case BONJOUR_STATE_1:
				// The waiting thread polls the search state and posts state 2 or 3 back here.
				new Thread(new waitSearch()).start();
				break;
			case BONJOUR_STATE_2:
				Log.i(TAG, "bonjour search timeout !");
				dismissSearchDialog();
				showNFCQRcodeDialog();
				break;
			case BONJOUR_STATE_3:
				Log.i(TAG, "display search result");
				dismissSearchDialog();
				// No devices found: the message's OK button leaves the screen via
				// bonjourNoResultdialogButtonListener.
				if (mBonjourSearch.Get_List_length() == 0) {
					Log.i(TAG, "There is no search result !!");
					isGOSystemWifiSetting = false; // the search after Wi-Fi settings ends here
					displayMessageWithButton(getString(R.string.Dialog_SearchDevice_NO_Result));
				} else {
					displayBonjourResult();
				}
				break;
			default:
				break;
			}
		}

	};

	// custom dialog for connecting wifi
	void connectingDialog() {
		// Replaces the msg_dialog reference without dismissing the dialog it held.
		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
		msg_builder.setMessage(R.string.Dialog_Connecting);

		msg_dialog = msg_builder.create();
		msg_dialog.show();
	}

	// custom dialog for connecting wifi
	void showConnectingDialog() {
		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
		msg_builder.setMessage(R.string.Dialog_Connecting);
		Activity_CustomDialog_TwoBtn msg_dialog = msg_builder.create();
		msg_dialog.show();
	}

	// custom dialog for NFC
	void showNFCQRcodeDialog() {
		// Opening the choice dialog resets the socket to the default IP and ends any wait for the
		// system Wi-Fi settings.
		set_Link_Default();
		isGOSystemWifiSetting = false;

		nfc_builder = new Activity_CustomDialog_NFCQRcode.CustomDialog_NFCQRcode_Builder(this);
		nfc_builder.setTitle(R.string.WiFi_Status_SimpleAPInformationTitle);
		nfc_builder.setExitClass(ViewPdfActivity.this, FileManagerActivity.class);
		nfc_builder.setDelegate(this);
		nfc_dialog = nfc_builder.create();

		// Hides the NFC option when NFC is not enabled, leaving only QR code and search.
		if (!nfcQrcodeManager.checkNFCEnable()) {
			nfc_dialog.hideNFCButton();
		}
		nfc_dialog.show();
	}

	// custom dialog msg without button
	private void displayMessageWithoutButton(String message) {
		// Dismisses the current message first so two message dialogs never stack in the shared
		// slot.
		if (msg_dialog != null) {
			msg_dialog.dismiss();
			msg_dialog = null;
		}

		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
		msg_builder.setMessage(message);
		msg_dialog = msg_builder.create();
		msg_dialog.show();
	}

	private void displayMessageWithButton(String message) {
		if (msg_dialog != null) {
			msg_dialog.dismiss();
			msg_dialog = null;
		}

		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(
				this);
		msg_builder.setMessage(message);
		msg_builder.setPositiveButton(R.string.GeneralUI_OK,
				bonjourNoResultdialogButtonListener);
		msg_dialog = msg_builder.create();
		// No waiting icon, since this dialog waits for the user to press OK.
		msg_dialog.setDisplayWaitingIcon(false);
		msg_dialog.show();
	}

	private void dismissSearchDialog() {
		dismissDialog();
	}

	/**
	 * Nulling the field lets later helpers see that no message dialog is open.
	 */
	private void dismissDialog() {
		if (msg_dialog != null) {
			msg_dialog.dismiss();
			msg_dialog = null;
		}
	}

	// custom dialog for searching device
	void searchDialog() {
		// Shown while the Bonjour search runs, and closed by handler_bonjour.
		if (msg_dialog != null) {
			msg_dialog.dismiss();
			msg_dialog = null;
		}

		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
		msg_builder.setMessage(R.string.Dialog_Searching_Bonjour);

		msg_dialog = msg_builder.create();
		msg_dialog.show();
	}

	// custom dialog for qrcode
	void qrCodeDetectedDialog() {
		// Shows the connecting message, replacing the msg_dialog reference.
		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
		msg_builder.setMessage(R.string.Dialog_Connecting);

		msg_dialog = msg_builder.create();
		msg_dialog.show();
	}

	// custom dialog for nfc
	void nfcDetectedDialog() {
		// Dismisses the current message dialog directly, so it expects msg_dialog to be set.
		msg_dialog.dismiss();
		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
		msg_builder.setMessage(R.string.Dialog_Connecting);

		msg_dialog = msg_builder.create();
		msg_dialog.show();
	}

	@Override
	public void returnFromNFCQRcodeDialog(int selectType) {
		set_Link_Default();
		if (selectType == 1) {
			// NFC
			msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(
					this);
			msg_builder.setMessage(R.string.Dialog_TagNFC);
			msg_builder.setPositiveButton(R.string.GeneralUI_Cancel,
					dialog_listener);
			msg_dialog = msg_builder.create();
			msg_dialog.show();
		} else if (selectType == 2) {
			// QR code
			Intent intent = new Intent(ViewPdfActivity.this,
					CaptureActivity.class);
			startActivityForResult(intent, 0);

		} else if (selectType == 3) {
			Log.i(TAG, "Press: Search Device");
			// Without an active network, a message is shown and waitNoConnect opens the system
			// Wi-Fi settings 3 seconds later.
			if (checkInternetConnection() == true) {
				DoSearchDevice();
			} else {
				displayMessageWithoutButton(getString(R.string.Dialog_SearchDevice_NO_WiFi));
				new Thread(new waitNoConnect()).start();
			}
		}
		Log.i(TAG, Integer.toString(selectType));
	}

	@Override
	public void dismissParentDialog() {
		if (msg_dialog != null) {
			msg_dialog.dismiss();
			msg_dialog = null;
		}
		if (nfc_dialog != null) {
			nfc_dialog.dismiss();
			nfc_dialog = null;
		}
	}

	// notify connect done
	@Override
	public void notifyConnectDone() {
		// Registers handler1 again before asking for the general info, so the reply reaches this
		// screen.
		if (activityIsForeground) {
			Module_Socket_Client_Cmd.getInstance().setCommandHandle(this,
					handler1, false);
			Module_Socket_Client_Cmd.getInstance().mphAPI_Get_Generalinfo();
		}
	}

	// notify link fail
	@Override
	public void notifyConnectFail() {
		if (activityIsForeground) {
			// Dismisses any open dialog, then shows a failure message whose button also closes the
			// activity.
			dismissParentDialog();

			msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(
					this);
			msg_builder.setMessage(R.string.Dialog_ConnectingFail);
			msg_builder.setPositiveButton(R.string.GeneralUI_Cancel,
					connectFail_Btn_listener);
			msg_dialog = msg_builder.create();
			msg_dialog.setDisplayWaitingIcon(false);
			msg_dialog.show();
		}
	}

	// open system wifi setting for link MPH
	private void openSystemWifiSetting() {
		// The flag is set before leaving so that onResume and handler1 treat the next connection
		// check as the result of the user's Wi-Fi choice.
		isGOSystemWifiSetting = true;
		startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	/**
	 * Points the socket at the chosen IP, reinitialises it, and stores the IP under three
	 * printer-slot keys so the rest of the app uses it.
	 */
	private void set_LinkToBonjour_Result(String ip) {
		final SharedPreferences sharedPreferences = getSharedPreferences("MPD",
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor spEditor = sharedPreferences.edit();

		Module_Socket_Client_Cmd.getInstance().set_Bonnjour_IP(ip);
		Module_Socket_Client_Cmd.getInstance().InitConnect();

		spEditor.putString(
				"currentPrinterIP"
						+ String.valueOf(1), ip);
		spEditor.putString(
				"selectedPrinterIP" + String.valueOf(1),
				ip);
		spEditor.putString(
				"bonjourPrinterIP" + String.valueOf(1),
				ip);

		spEditor.commit();
	}

	/**
	 * Same as set_LinkToBonjour_Result but with the default SERVER_IP, undoing any earlier Bonjour
	 * selection.
	 */
	private void set_Link_Default() {
		final SharedPreferences sharedPreferences = getSharedPreferences("MPD",
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor spEditor = sharedPreferences.edit();

		String ip = Module_Socket_Client_Cmd.SERVER_IP;
		Module_Socket_Client_Cmd.getInstance().set_Bonnjour_IP(ip);
		Module_Socket_Client_Cmd.getInstance().InitConnect();

		spEditor.putString(
				"currentPrinterIP"
						+ String.valueOf(1), ip);
		spEditor.putString(
				"selectedPrinterIP" + String.valueOf(1),
				ip);
		spEditor.putString(
				"bonjourPrinterIP" + String.valueOf(1),
				ip);

		spEditor.commit();
	}

	private void DoSearchDevice() {
		// If the search cannot start, the search dialog closes and the choice dialog returns;
		// otherwise state 1 starts the waiting thread.
		searchDialog();

		if (startBonjour() == false) {
			dismissSearchDialog();
			showNFCQRcodeDialog();
		} else {
			handler_bonjour.sendEmptyMessage(BONJOUR_STATE_1);
		}
	}

	private boolean checkInternetConnection() {

		// Returns true only when an active network exists and reports itself both available and
		// connected.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() == null
				|| !cm.getActiveNetworkInfo().isAvailable()
				|| !cm.getActiveNetworkInfo().isConnected()) {
			return false;
		} else {
			return true;
		}

	}

	private void linkBonjourResult() {
		// Points the socket at the chosen device, then shows the connecting dialog while a
		// connection check runs.
		set_LinkToBonjour_Result(mBonjourIPAddr);

		if (nfc_dialog != null) {
			nfc_dialog.dismiss();
			nfc_dialog = null;
		}

		connectingDialog();
		Module_Socket_Client_Cmd.getInstance().mphAPI_CheckConnect();

		// isConnecting keeps a second polling thread from starting while one is already running.
		if (isConnecting == false) {
			new Thread(new checkMPHConnectAndNotify()).start();
		}

	}

	private void displayBonjourResult() {
		// Copies the model and IP lists from the finished search; the list dialog shows model
		// names, and bonjourListClick maps the chosen row to its IP.
		mArrayList_Model = mBonjourSearch.Get_Model_List();
		mArrayList_IP = mBonjourSearch.Get_IP_List();

		String[] BonjourResult = mArrayList_Model
				.toArray(new String[0]);
		int BonjourResult_count = BonjourResult.length;

		apList_builder = new Activity_CustomDialog_APList.CustomDialog_APList_Builder(this);
		apList_builder.setExitClass(ViewPdfActivity.this, Main.class);
		apList_builder.setListAdapterArray(BonjourResult, BonjourResult_count);
		apList_builder.setTitle(R.string.Dialog_SelectDevice);
		apList_builder.setNegativeButton(R.string.GeneralUI_Cancel,
				noResultDialogButtonListener);
		apList_builder.setListItemClickListener(bonjourListClick);
		apList_dialog = apList_builder.create();
		apList_dialog.show();
	}

	/**
	 * The search counts as finished only when its state equals 2, the local STATE_END value.
	 */
	public boolean checkBonjourResult() {
		int state;
		int STATE_END = 2;

		state = mBonjourSearch.Get_Bonjour_State();

		if (state == STATE_END) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A new search object is created for every search; a false return from autodiscovery makes
	 * DoSearchDevice fall back to the choice dialog.
	 */
	public boolean startBonjour() {
		mBonjourSearch = new Model_BonjourSearch();
		mBonjourSearch.bonjour_init(this);
		return mBonjourSearch.autodiscovery();
	}

	/**
	 * Locales with country US or CA default to PAPER_LETTER (1); every other country, including an
	 * empty one, defaults to PAPER_A4 (0).
	 */
	private int get_PaperSize_index() {
		String str_Country = Locale.getDefault().getCountry();
		int index_default;

		if (str_Country.equalsIgnoreCase("US")
				|| str_Country.equalsIgnoreCase("CA")) {
			index_default = PAPER_LETTER;
		} else {
			index_default = PAPER_A4;
		}
		return index_default;
	}

	private void loadPrintSettings(boolean isFromFileManager) {
		final SharedPreferences sharedPreferences = getSharedPreferences("MPD",
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor spEditor = sharedPreferences.edit();

		// Only the reset branch commits; otherwise the stored values are read as they are.
		if (isFromFileManager) {
			spEditor.putInt("SetOrientation", ORIENTATION_AUTO);
			spEditor.putInt("SetColorSpace", COLORSPACE_COLOR);
			spEditor.putInt("SetScalingSize", SCALING_FIT);
			spEditor.putFloat("ScalingValue", 1.0F);
			spEditor.commit();
		}

		mOrientation = sharedPreferences.getInt("SetOrientation", ORIENTATION_AUTO);
		mColorSpace = sharedPreferences.getInt("SetColorSpace", COLORSPACE_COLOR);
		// Paper size is never reset here; when no size is stored, it defaults from the device
		// locale.
		mPaperSize = sharedPreferences.getInt("SavedPaperSize",
				get_PaperSize_index());
		mScalingSize = sharedPreferences.getInt("SetScalingSize", SCALING_FIT);
		mScalingValue = sharedPreferences.getFloat("ScalingValue", 1.0F);

		// These page and copy defaults are committed only for a reset without a preview.
		spEditor.putInt("SetCopies", 1);
		spEditor.putInt("BeginPageNumber", 1);
		spEditor.putInt("EndPageNumber", 1);
		if (mNotPreview)
			spEditor.commit();
	}

	/**
	 * Decodes one page file and returns a white paper-sized preview with the page scaled inside
	 * margins, or null when the page is out of range, the file cannot be decoded, or no preview is
	 * wanted.
	 */
	private Bitmap showPdfPage(int pageNumber) {
		Log.i(TAG, "show PDF page number" + String.valueOf(pageNumber));
		Bitmap bitmapImage = null;
		Bitmap blankBitmap = null;
		boolean updateSP = false;
		// Only the page at the pager's current item writes settings back; pages decoded ahead for
		// swiping leave preferences untouched.
		if (mPdfPageImageView.getCurrentItem() == pageNumber) {
			updateSP = true;
		}
		mCurrentViewPageNumber = mPdfPageImageView.getCurrentItem() + 1;
		// Pager positions are 0-based offsets from viewPageStart, e.g. position 1 with start 3
		// loads pdf_page4.jpg.
		int documentPageNumber = pageNumber + viewPageStart;

		if (documentPageNumber < 0) {
			invalidPdfPageNumber();
			return null;
		} else if (documentPageNumber > mTotalPdfPageNumber) {
			invalidPdfPageNumber();
			return null;
		} else {

			final SharedPreferences sharedPreferences = getSharedPreferences(
					"MPD", Context.MODE_PRIVATE);
			final SharedPreferences.Editor spEditor = sharedPreferences.edit();

			String pdfPageImageFileName = mSdCardPath + "/MPD/pdf_page"
					+ String.valueOf(documentPageNumber) + ".jpg";

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4, which halves decode memory for large
			// page images.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmapImage = BitmapFactory.decodeFile(pdfPageImageFileName, opts);
			if (bitmapImage == null) {
				cannotGetImagePathMsg();
				return null;
			} else {
				int oriWidth = bitmapImage.getWidth();
				int oriHeight = bitmapImage.getHeight();
				Log.d(TAG,
						"original image Width = " + String.valueOf(oriWidth));
				Log.d(TAG,
						"original image Height = " + String.valueOf(oriHeight));

				Log.i(TAG, "PaperSize = " + mPaperSize);
				int paperWidth;
				int paperHeight;
				if (mPaperSize == PAPER_A4) {
					paperWidth = 826;
					paperHeight = 1169;
				} else if (mPaperSize == PAPER_B5) {
					paperWidth = 693;
					paperHeight = 984;
				} else if (mPaperSize == PAPER_LETTER) {
					paperWidth = 850;
					paperHeight = 1100;
				} else {
					paperWidth = 826;
					paperHeight = 1169;
				}
				Log.i(TAG, "paperWidth = " + paperWidth);
				Log.i(TAG, "paperWidth = " + paperWidth);

				Log.i(TAG, "Orientation = " + mOrientation);
				// Auto is resolved from the first page decoded and stored in mOrientation, so
				// later pages reuse that result; a 1200x800 page resolves to landscape.
				if (mOrientation == ORIENTATION_AUTO) {
					if (oriWidth > oriHeight) {
						mOrientation = ORIENTATION_LANDSCAPE;
					} else {
						mOrientation = ORIENTATION_PORTRAIT;
					}
				}

				// Swapping width and height makes the fit calculation treat a landscape page as if
				// rotated onto portrait paper.
				if (mOrientation == ORIENTATION_LANDSCAPE) {
					int tempWidth = 0;
					tempWidth = oriWidth;
					oriWidth = oriHeight;
					oriHeight = tempWidth;

					if (updateSP) {
						spEditor.putInt("SetOrientation", ORIENTATION_LANDSCAPE);
					}
				} else if (mOrientation == ORIENTATION_PORTRAIT) {
					if (updateSP) {
						spEditor.putInt("SetOrientation", ORIENTATION_PORTRAIT);
					}
				}

				if (updateSP) {
					spEditor.commit();
				}

				Log.i(TAG,
						"Orientation after = "
								+ sharedPreferences.getInt("SetOrientation", ORIENTATION_AUTO));

				Log.i(TAG, "ScalingSize = " + mScalingSize);
				Log.i(TAG, "ScalingValue = " + mScalingValue);
				// The printable area is the paper minus 50 px in width and 70 px in height; on A4
				// that is 776x1099, so a 1000x1500 page gets min(0.776, 0.733) = 0.733.
				float fitRatio = this.getFitRatio(oriWidth, oriHeight,
						paperWidth - 50, paperHeight - 70);

				float scalingRatio;
				// The fixed photo sizes also replace fitRatio, so the cap below is applied against
				// the photo area rather than the paper.
				if (mScalingSize == SCALING_FIT) {
					scalingRatio = fitRatio;
				} else if (mScalingSize == SCALING_ACTUAL) {
					scalingRatio = 1;
				} else if (mScalingSize == SCALING_3X5) {
					scalingRatio = this.getFitRatio(oriWidth, oriHeight, 350,
							500);
					fitRatio = scalingRatio;
				} else if (mScalingSize == SCALING_4X6) {
					scalingRatio = this.getFitRatio(oriWidth, oriHeight, 400,
							600);
					fitRatio = scalingRatio;
				} else if (mScalingSize == SCALING_5X7) {
					scalingRatio = this.getFitRatio(oriWidth, oriHeight, 500,
							700);
					fitRatio = scalingRatio;
				} else {
					// A custom value below 0.01 is raised to 0.01, which keeps the scaled bitmap
					// from collapsing to zero size.
					if (mScalingValue < 0.01F) {
						mScalingValue = 0.01F;
					}
					scalingRatio = mScalingValue;
				}

				// The ratio is capped at the fit ratio and FitToPage records whether the cap
				// applied; actual size (1.0) against a fit of 0.733 becomes 0.733 with FitToPage
				// true.
				if (scalingRatio >= fitRatio) {
					scalingRatio = fitRatio;
					if (updateSP) {
						spEditor.putBoolean("FitToPage", true);
					}
				} else {
					if (updateSP) {
						spEditor.putBoolean("FitToPage", false);
					}
				}

				if (updateSP) {
					spEditor.putFloat("ScalingValue", scalingRatio);
				}
				// The commit runs on every call, but this editor holds changes only when updateSP
				// is true.
				spEditor.commit();

				Log.i(TAG, "scalingRatio = " + scalingRatio);

				boolean isGoingToPrint = sharedPreferences.getBoolean(
						"goingToPrint", false);
				// When printing is about to happen, or in non-preview mode, no preview is drawn
				// and null is returned.
				if (isGoingToPrint || mNotPreview) {
					blankBitmap = null;
				} else {
					int scaledWidth = (int) (oriWidth * scalingRatio);
					int scaledHeight = (int) (oriHeight * scalingRatio);
					Log.i(TAG, "scaled image Width = "
							+ String.valueOf(scaledWidth));
					Log.i(TAG, "scaled image Height = "
							+ String.valueOf(scaledHeight));

					Log.i(TAG, "ColorSpace = " + mColorSpace);
					Paint paint = new Paint();
					// Saturation 0 turns the drawn page grey; a null paint draws it in colour.
					if (mColorSpace == ViewPdfActivity.COLORSPACE_GRAY) {
						ColorMatrix colorMatrix = new ColorMatrix();
						colorMatrix.setSaturation(0);
						ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(
								colorMatrix);
						paint.setColorFilter(colorMatrixFilter);
					} else {
						paint = null;
					}

					Bitmap scaledBitmap;
					// The scaled size is swapped back to the page's own aspect, and the -90 degree
					// rotation then turns a landscape page upright onto portrait paper.
					if (mOrientation == ORIENTATION_LANDSCAPE) {
						scaledBitmap = Bitmap.createScaledBitmap(bitmapImage,
								scaledHeight, scaledWidth, true);

						Matrix rotateMatrix = new Matrix();
						rotateMatrix.postRotate(-90);

						Bitmap rotatedBitmap = Bitmap.createBitmap(
								scaledBitmap, 0, 0, scaledHeight, scaledWidth,
								rotateMatrix, true);

						scaledBitmap = Bitmap.createBitmap(rotatedBitmap);
					} else {
						scaledBitmap = Bitmap.createScaledBitmap(bitmapImage,
								scaledWidth, scaledHeight, true);
					}

					// The preview is always the full paper size in portrait with a white
					// background, whatever the page orientation.
					blankBitmap = Bitmap.createBitmap(paperWidth, paperHeight,
							Bitmap.Config.RGB_565);
					blankBitmap.eraseColor(PIXEL_COLOR_WHITE);

					mCanvas = new Canvas(blankBitmap);
					// The source and destination rectangles are the same size, so the scaled page
					// is copied 1:1, offset 25 px right and 35 px down, and anything beyond the
					// printable area is not drawn.
					Rect mRect = new Rect(0, 0, paperWidth - 50, paperHeight - 70);
					RectF mRectF = new RectF(25, 35, paperWidth - 25, paperHeight - 35);
					mCanvas.drawBitmap(scaledBitmap, mRect, mRectF, paint);
					blankBitmap.setDensity(120);

					// The decoded source image is no longer needed after drawing and is released
					// before a garbage collection is requested.
					if (bitmapImage != null && !bitmapImage.isRecycled()) {
						bitmapImage.recycle();
					}
					System.gc();
				}
			}
		}
		return blankBitmap;
	}

	/**
	 * Shown when the page JPEG cannot be decoded, for example when the file is missing.
	 */
	private void cannotGetImagePathMsg() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dialogBuilder.setTitle(R.string.cannot_find_image);
		dialogBuilder.setMessage(R.string.save_image_before_print_it);
		dialogBuilder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialogBuilder.create().show();
	}

	private float getFitRatio(int width, int height, int paperWidth,
			int paperHeight) {
		float fitRatio;

		// Returns the smaller of the width and height ratios so the whole page fits; 1000x1500
		// into 350x500 gives min(0.35, 0.333) = 0.333.
		float fitWidthRatio = (float) paperWidth / width;
		float fitHeightRatio = (float) paperHeight / height;

		Log.i(TAG, "fitWidthRatio = " + fitWidthRatio);
		Log.i(TAG, "fitHeightRatio = " + fitHeightRatio);

		if (fitWidthRatio > fitHeightRatio) {
			fitRatio = fitHeightRatio;
		} else {
			fitRatio = fitWidthRatio;
		}

		return fitRatio;
	}
	/**
	 * Shown when a requested document page falls outside 0 to mTotalPdfPageNumber.
	 */
	private void invalidPdfPageNumber() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.error);
		builder.setMessage(R.string.pdf_page_error);
		builder.setPositiveButton(R.string.abort,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void getSdCardPath() {
		// The root of external storage, under which the MPD folder holds the rendered pages.
		mSdCardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		Log.i(TAG, "mSdCardPath = " + mSdCardPath);
	}

	private static int[] images = { R.drawable.app_icon, R.drawable.arrowleft };

	/**
	 * Decodes each page synchronously on the UI thread as the pager asks for it; a null from
	 * showPdfPage leaves that page's view empty.
	 */
	class TouchImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The count follows viewPageLength, so onResume calls notifyDataSetChanged and sets
			// the adapter again after changing the page range.
			return viewPageLength;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			TouchImageView img = new TouchImageView(container.getContext());
			Log.d(TAG, "instantiateItem pos = " + position);
			img.setImageBitmap(showPdfPage(position));

			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own TouchImageView, as returned by instantiateItem.
			return view == object;
		}
	}

	/**
	 * poll the MPH connection up to 5 times; dismiss the connecting dialog
	 * once it is up
	 */
	class checkMPHConnect implements Runnable {
		/**
		 * Runs on a worker thread and checks about once a second; retryNum reaches 6 after six
		 * CheckConnect calls and six one-second sleeps, and the thread then gives up with no
		 * message.
		 */
		@Override
		public void run() {
			int retryNum = 0;
			while (Module_Socket_Client_Cmd.getInstance().checkConnectStatus() != true) {

				Module_Socket_Client_Cmd.getInstance().mphAPI_CheckConnect();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				retryNum++;
				if (retryNum > 5) {
					return;
				}
			}

			// Reached only once the connection is up, and it closes the connecting dialog shown by
			// onNewIntent.
			if (msg_dialog != null) {
				msg_dialog.dismiss();
			}
		}
	}

	/**
	 * Set and cleared by checkMPHConnectAndNotify and read by linkBonjourResult on the main
	 * thread.
	 */
	private boolean isConnecting = false;

	class checkMPHConnectAndNotify implements Runnable {
		@Override
		public void run() {
			// Same polling as checkMPHConnect, but on failure it posts DISPLAY_WIFI_FAIL so
			// handler1 shows the failure message on the main thread.
			isConnecting = true;
			int retryNum = 0;
			while (Module_Socket_Client_Cmd.getInstance().checkConnectStatus() != true) {

				Module_Socket_Client_Cmd.getInstance().mphAPI_CheckConnect();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				retryNum++;
				if (retryNum > 5) {
					isConnecting = false;
					handler1.sendEmptyMessage(DISPLAY_WIFI_FAIL);
					return;
				}
			}

			if (msg_dialog != null) {
				msg_dialog.dismiss();
			}
			// Cleared on both the success and failure paths so a later Bonjour selection can start
			// polling again.
			isConnecting = false;
		}
	}

	/**
	 * open the system wifi setting after 3s
	 */
	class waitNoConnect implements Runnable {
		/**
		 * The 3-second pause leaves the no-Wi-Fi message on screen before handler1 opens the
		 * system Wi-Fi settings.
		 */
		@Override
		public void run() {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler1.sendEmptyMessage(DISPLAY_WIFI_SYSTEM_SETTING);
		}
	}

	class waitSearch implements Runnable {
		@Override
		public void run() {
			// Checks the search state before the timeout test, so the search gets 20 one-second
			// sleeps and a result found on the last check still counts as done.
			int WaitingSec = 0;
			boolean isTimeout = false;
			while (checkBonjourResult() == false) {

				if (WaitingSec == 20) {
					isTimeout = true;
					break;
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				WaitingSec += 1;
			}
			// The outcome is posted to handler_bonjour so its dialogs open on the main thread.
			if (isTimeout) {
				handler_bonjour.sendEmptyMessage(BONJOUR_STATE_2);
			} else {
				handler_bonjour.sendEmptyMessage(BONJOUR_STATE_3);
			}

		}
	}
}
