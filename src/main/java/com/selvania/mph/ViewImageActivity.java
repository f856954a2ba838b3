/*
 * Shows a print preview of the image whose path an earlier screen stored under "pickedFile" in the
 * "MPD" preferences, and hands a print request back through those preferences. showImagePreview
 * draws the image onto a white page bitmap, using the paper size, orientation, colour mode and
 * scaling that loadPrintSettings reads. The print button asks the Module_Socket_Client_Cmd
 * singleton for the connection state. Replies come to handler1, which requests general info, then
 * printing values, and then calls printImageView, which writes the request flags and finishes.
 * When no device is reachable, an NFC/QR dialog offers tagging, scanning or a network search, and
 * a background thread polls that search for handler_bonjour. The flags pressPrintBtn,
 * checkingStatus, isGOSystemWifiSetting and activityIsForeground, plus the single msg_dialog slot,
 * carry state between these asynchronous steps.
 */
package com.selvania.mph;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ortiz.touch.TouchImageView;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A view that shows selected image.
 * From this view, you can do print setting and start the print job.
 */
public class ViewImageActivity extends Activity
        implements Activity_CustomDialog_NFCQRcode.CustomDialog_NFCQRcode_Builder.NFCQrcodeButtonHandle,
        Model_NFCQRcodeDetect.Model_NFCQRcodeDetectProtocol {

    /**
     * Set by openSystemWifiSetting. When the activity comes back, onResume shows a connecting
     * dialog, and the next status reply on handler1 requests general info or starts a device
     * search instead of following the print-button path. It is cleared by showNFCQRcodeDialog,
     * DISPLAY_WIFI_FAIL, the reply handling and an empty search result.
     */
    private boolean isGOSystemWifiSetting = false;
    /**
     * True while a checkMPHConnectAndNotify thread is polling. linkBonjourResult reads it so that
     * it starts a second poller only when none is running. The background thread writes it and the
     * UI thread reads it.
     */
    private boolean isConnecting = false;

    /**
     * Arguments for loadPrintSettings. True overwrites the stored orientation, colour, scaling
     * mode and scaling value with defaults before reading them. False reads whatever is currently
     * stored.
     */
    private static final Boolean FORM_FILEMANAGERACTIVITY = true;
    private static final Boolean FORM_PRINTSETTINGACTIVITY = false;


    private static final String TAG = "ViewImageActivity";

    /**
     * Returned by getFilePathFromURI when the media query has no data column for the URI.
     */
    private static final String invalid = "NA";
    /**
     * Paper indexes stored under "SavedPaperSize". showImagePreview maps each one to a page size
     * in pixels, and any other value is treated as A4.
     */
    private static final int PAPER_A4 = 0;
    private static final int PAPER_LETTER = 1;
    private static final int PAPER_B5 = 2;


    /**
     * A4 page in preview pixels. 826 x 1169 px over 8.3 x 11.7 in works out to about 100 pixels
     * per inch, the same scale as the Letter (850 x 1100) and B5 sizes in showImagePreview.
     */
    public final static int A4_PAPER_SIZE_PIXEL_HEIGHT = 1169;
    public final static int A4_PAPER_SIZE_PIXEL_WIDTH = 826;
    public final static int A4_PAPER_TOP_AND_BOTTOM_OFFSET = 10;
    public final static int A4_PAPER_LEFT_AND_RIGHT_OFFSET = 13;
    public final static int A4_PAPER_LEFT_OFFSET = 5;
    public final static int A4_PAPER_TOP_OFFSET = 5;
    public final static double A4_PAPER_SIZE_WIDTH_INCH = 8.3; /*inch*/
    public final static double A4_PAPER_SIZE_HEIGHT_INCH = 11.7; /*inch*/

    /**
     * Values stored under "SetOrientation". showImagePreview turns AUTO into PORTRAIT or LANDSCAPE
     * from the image's own width and height, and stores the resolved value.
     */
    private static final int ORIENTATION_AUTO = 0;
    private static final int ORIENTATION_PORTRAIT = 1;
    private static final int ORIENTATION_LANDSCAPE = 2;

    /**
     * Values stored under "SetColorSpace". GRAY makes the preview draw through a zero-saturation
     * colour filter.
     */
    private static final int COLORSPACE_COLOR = 0;
    private static final int COLORSPACE_GRAY = 1;

    /**
     * Values stored under "SetScalingSize". FIT fits the page inside its margins, ACTUAL uses
     * ratio 1, the three photo sizes fit boxes of 350x500, 400x600 and 500x700 px, and CUSTOM (or
     * any unknown value) uses "ScalingValue". Every ratio is then capped at the fit ratio.
     */
    private static final int SCALING_FIT = 0;
    private static final int SCALING_ACTUAL = 1;
    private static final int SCALING_3X5 = 2;
    private static final int SCALING_4X6 = 3;
    private static final int SCALING_5X7 = 4;
    private static final int SCALING_CUSTOM = 5;
    /**
     * Request code for the QR scanner. onActivityResult only handles results that carry this code.
     */
    private static final int LAUNCH_CaptureActivity = 0;
    private static final int PIXEL_COLOR_WHITE = Color.WHITE;
    /**
     * Written to the global originalWiFiState before each general-info request made from the print
     * button, onNewIntent or a connect reply.
     */
    private static final int MPH_NOT_CONNECT_MFP = 3;
    /**
     * NFC_QRCODE_COMFIRM2PRINT is selectType 1 in returnFromNFCQRcodeDialog, where it opens the
     * "tag NFC" prompt. That method compares the scan (2) and search (3) choices as plain
     * literals.
     */
    private static final int NFC_QRCODE_COMFIRM2PRINT = 1;
    private static final int DIRECT_COMFIRM2PRINT = 2;
    /**
     * Message codes for handler_bonjour: 1 starts the waitSearch thread, 2 reports a timeout, and
     * 3 reports that the search job has ended.
     */
    private static final int BONJOUR_STATE_1 = 1;
    private static final int BONJOUR_STATE_2 = 2;
    private static final int BONJOUR_STATE_3 = 3;
    /**
     * Codes handled by handler1 next to the socket module's codes. waitNoConnect posts
     * DISPLAY_WIFI_SYSTEM_SETTING and checkMPHConnectAndNotify posts DISPLAY_WIFI_FAIL.
     */
    private static final int DISPLAY_WIFI_SYSTEM_SETTING = 0xB1; // 177
    private static final int DISPLAY_NFC_DIALOG = 0xA1; // 161
    private static final int DISPLAY_WIFI_FAIL = 0xC1; // 193
    /**
     * handler1 treats this code as the general-info reply. Handling it parses the info, stores it
     * and asks for printing values.
     */
    private static final int GET_GENERAL_INFO = 1;
    private static final int SENDCMD_2_SERVER_FINISH = 0;

    /**
     * Obtained in onCreate with this activity as delegate. Pause and resume, new NFC intents and
     * QR scan results are forwarded to it.
     */
    private Model_NFCQRcodeDetect nfcQrcodeManager;
    /**
     * Replaced by every startBonjour call. waitSearch polls its state, and handler_bonjour reads
     * its result lists.
     */
    private Model_BonjourSearch mBonjourSearch;

    /**
     * One slot shared by the connecting, searching, message and NFC-prompt dialogs. Most helpers
     * dismiss the previous dialog before storing a new one, so at most one of them is referenced
     * at a time. The polling threads dismiss it once a connection is seen.
     */
    private Activity_CustomDialog_TwoBtn msg_dialog;
    private Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder msg_builder;
    /**
     * nfc_builder is kept so that dialog_listener can rebuild the NFC/QR dialog after the NFC
     * prompt is cancelled.
     */
    private Activity_CustomDialog_NFCQRcode nfc_dialog;
    private Activity_CustomDialog_NFCQRcode.CustomDialog_NFCQRcode_Builder nfc_builder;
    private Activity_CustomDialog_APList apList_dialog;
    private Activity_CustomDialog_APList.CustomDialog_APList_Builder apList_builder;

    private TouchImageView mImageView;
    private LinearLayout mAdLinearLayout;
    private TextView mTitle_BarTV;
    private Button mTitle_Barbtn_L;
    private Button mTitle_Barbtn_R;
    private ImageButton mBtn_Back;
    private ImageButton mBtn_Home;
    private ImageButton mBtn_Refresh;
    private ImageButton mPrintButton;
    private ImageButton mPrintSettingButton;

    /**
     * Canvas over the white page bitmap of the most recent preview.
     */
    private Canvas mCanvas;
    private String imageFilePath;
    private Uri mURI;
    /**
     * Print settings filled by loadPrintSettings. showImagePreview may change mOrientation from
     * AUTO to a concrete value and raise mScalingValue to its 0.01 floor.
     */
    private int mOrientation;
    private int mColorSpace;
    private int mPaperSize;
    private int mScalingSize;
    private float mScalingValue;
    private Module_SDC_Object.GeneralInfo_class img_inclass;
    private String mISO3CountryCode = "";
    private boolean nfc_qrcode_comfirm2print = false;

    private boolean isConnectToDongle = false;
    /**
     * IP of the device picked from the search list, passed to set_LinkToBonjour_Result by
     * linkBonjourResult.
     */
    private String mBonjourIPAddr;

    /**
     * Model names and IPs from the last search, in the same order. The list click uses the item id
     * as the index into both lists.
     */
    private ArrayList<String> mArrayList_Model;
    private ArrayList<String> mArrayList_IP;

    /**
     * True only between onResume and onPause. While it is false, handler1 drops every message and
     * notifyConnectDone and notifyConnectFail do nothing, so replies that arrive in the background
     * open no dialogs and are not replayed later.
     */
    private boolean activityIsForeground = false;
    /**
     * Reset to 0 on every resume and after any activity result. Only the status replies on
     * handler1 set it to 1 or 2.
     */
    private int checkingStatus = 0; /*0: idle, 1: enable, 2:enable but not MPH*/
    /**
     * Set when the print button is pressed without a connection. The next status reply clears it
     * and continues the print flow. It is also cleared on resume and after an activity result.
     */
    private boolean pressPrintBtn = false;

    /**Get the URI and show in the activity's title bar*/
    private void setAppTitle() {
        // mURI must be non-null, because getFilePathFromURI calls toString on it.
        this.setTitle(getFilePathFromURI(mURI));
    }


    private void setAppCustomTitle() {
        // Fixed title text. The side buttons and the home button are hidden, but the back button
        // stays usable.
        mTitle_BarTV.setText(getString(R.string.Print_View_Title));
        mTitle_Barbtn_L.setVisibility(View.INVISIBLE);
        mTitle_Barbtn_R.setVisibility(View.INVISIBLE);
        mBtn_Home.setVisibility(View.INVISIBLE);
    }

    /*UI*/
    private void findViews() {
        // Only the back button gets the shared listener here. Refresh uses GONE, so it also takes
        // no layout space.
        mPrintButton = (ImageButton) findViewById(R.id.imagePrintButton);
        mPrintSettingButton = (ImageButton) findViewById(R.id.imagePrintSettingImageButton);
        mImageView = (TouchImageView) findViewById(R.id.imageViewViewImage);

        mTitle_BarTV = (TextView) findViewById(R.id.custom_titlebar);
        mTitle_Barbtn_L = (Button) findViewById(R.id.header_left_btn);
        mTitle_Barbtn_R = (Button) findViewById(R.id.header_right_btn);
        mBtn_Back = (ImageButton) findViewById(R.id.btn_back);
        mBtn_Back.setOnClickListener(listener);
        mBtn_Home = (ImageButton) findViewById(R.id.btn_home);
        mBtn_Refresh = (ImageButton) findViewById(R.id.btn_refresh);
        mBtn_Refresh.setVisibility(View.GONE);

    }

    /*UI*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and its layout set
        // with setFeatureInt after, for the title bar views to exist when findViews looks them up.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.view_image);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);

        findViews();

        // Check file path from MPD SharePreferences
        SharedPreferences settings = getSharedPreferences("MPD", MODE_PRIVATE);
        // When no path has been stored, imageFilePath is empty, and showImagePreview then shows
        // cannotGetImagePathMsg instead of a preview.
        imageFilePath = settings.getString("pickedFile", "");

        // The global colour mode for printing starts at colour each time this screen is created.
        Model_GlobatVariable.g().PrintingSetting_ColorMode = COLORSPACE_COLOR;

        // Set the preview image
        setAppCustomTitle();

        // True resets orientation, colour and scaling, so an image opened here always starts from
        // defaults. The paper size is kept from "SavedPaperSize".
        loadPrintSettings(FORM_FILEMANAGERACTIVITY);
        showImagePreview();

        mPrintSettingButton.setOnClickListener(printSetting);
        mPrintButton.setOnClickListener(printImg);

        // The delegate must be set for notifyConnectDone and notifyConnectFail to reach this
        // activity. Registering handler1 routes socket command replies here.
        nfcQrcodeManager = Model_NFCQRcodeDetect.getNFCQRCodeModule(this);
        nfcQrcodeManager.delegate = this;
        Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, false);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The foreground flag is cleared first, so any reply that arrives from now on is ignored
        // by handler1.
        activityIsForeground = false;
        nfcQrcodeManager.onPause();
        Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Print state and check status are reset on every resume, and a new connection check is
        // started. Its reply comes back to handler1 as cCMDSET_CheckConnect or
        // WIFI_ON_BUT_SOKECT_FAIL.
        pressPrintBtn = false;
        checkingStatus = 0;
        activityIsForeground = true;
        Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, false);
        Module_Socket_Client_Cmd.getInstance().mphAPI_CheckConnect();

        // After returning from the system Wi-Fi settings, a connecting dialog covers the wait for
        // the status reply requested just above.
        if (isGOSystemWifiSetting) {
            connectingDialog();
        }
        nfcQrcodeManager.onResume();

        SharedPreferences settings = getSharedPreferences("MPD", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // The flag is cleared as soon as it is seen, so a later resume does not reload again.
        // Settings are reread without reset (false) and the preview is redrawn with them.
        boolean isResumeByPrintSetting = settings.getBoolean("resumeByPrintSetting", false);
        if (isResumeByPrintSetting) {
            editor.putBoolean("resumeByPrintSetting", false);
            editor.commit();
            loadPrintSettings(FORM_PRINTSETTINGACTIVITY);
            showImagePreview();

            boolean goingToPrint = settings.getBoolean("goingToPrint", false);
            // When "goingToPrint" is also set, showImagePreview has already stored the scaling
            // values and skipped drawing. This screen then marks "resumeByViewImageActivity" and
            // finishes.
            if (goingToPrint) {
                editor.putBoolean("resumeByViewImageActivity", true);
                editor.putBoolean("resumeByPrintSetting", false);
                editor.commit();
                finish();
            }
        }
    }

    /*UI*/
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The cast assumes the listener is attached only to ImageButtons. findViews attaches
            // it only to the back button.
            ImageButton btn = (ImageButton) v;
            switch (btn.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
            }
        }
    };

    /*UI*/
    private View.OnClickListener printSetting = new View.OnClickListener() {
        public void onClick(View v) {
            // Started with startActivity, not for a result. onResume picks up changes from the MPD
            // preferences when this screen comes back.
            Intent intent = new Intent(ViewImageActivity.this, Activity_PrintJob_PrintSetting.class);
            intent.putExtra("FromView", 0);  /***** 0: fromFM , 1: fromView ****/
            startActivity(intent);  /******  go to print setting page   *****/
        }
    };

    /*UI*/
    private View.OnClickListener printImg = new View.OnClickListener() {
        public void onClick(View v) {
           // While not connected, the press is remembered in pressPrintBtn so that the status
           // reply (cCMDSET_CheckConnect/WIFI_ON_BUT_SOKECT_FAIL) can continue the flow. Before any status reply, only a connecting
           // dialog is shown.
           if (!Module_Socket_Client_Cmd.getInstance().checkConnectStatus()) {
                pressPrintBtn = true;
                Log.i(TAG, "checkingStatus = " + checkingStatus);
                if (checkingStatus == 0) {
                    connectingDialog();
                } else {
                    showNFCQRcodeDialog();
                }
            } else {
                // Already connected: general info is requested at once. Its GET_GENERAL_INFO reply
                // on handler1 leads to the printing-values request and then to printImageView.
                Model_GlobatVariable.g().originalWiFiState = MPH_NOT_CONNECT_MFP;
                Module_Socket_Client_Cmd.getInstance().mphAPI_Get_Generalinfo();
            }
        }
    };

    /**
     * Receives the QR code scan result and passes it to the NFC/QR code manager.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from a launched activity clears pending print state, so the next status reply
        // does not continue an earlier print press.
        pressPrintBtn = false;
        checkingStatus = 0;
        Log.d(TAG, "onActivityResult");
        // Only RESULT_OK from the scanner is handled, and a cancelled scan does nothing. For
        // RESULT_OK, data and its extras are used without a null check, and the "KEY_COUNT_SET"
        // text goes to the NFC/QR manager.
        if (requestCode == LAUNCH_CaptureActivity) {
            switch (resultCode) {
                case android.app.Activity.RESULT_OK:
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("KEY_COUNT_SET");
                    nfcQrcodeManager.onActivityResult(scanResult);
                    break;
            }
        }
    }

    /**
     * Handles a new intent (e.g. from NFC) and reconnects if the target MPH differs
     * from the current one; otherwise requests the general info.
     */
    @Override
    public void onNewIntent(Intent intent) {
        // Two-element arrays that getNFCSSIDInfo fills as out-parameters. Only index 0 of each is
        // read.
        String[] ssidStr = new String[2];
        String[] P2PMacStr = new String[2];
        boolean needToReconnect = false;

        // Points the socket module back at the default server IP before deciding anything (see
        // set_Link_Default).
        set_Link_Default();
        nfcQrcodeManager.getNFCSSIDInfo(intent, ssidStr, P2PMacStr);

        // Reconnect when not connected at all. When connected, compare the tag's SSID, or failing
        // that its P2P MAC, with the current device. With neither value, or with a null current
        // SSID, no reconnect happens and general info is requested directly.
        if (!Module_Socket_Client_Cmd.getInstance().checkConnectStatus()) {
            needToReconnect = true;
        } else if (ssidStr[0] != null) {
            String currentSSID = Module_WiFi_Connect.getCurrentSsid(this);
            if(null != currentSSID) {
                // The first and last characters are dropped, so a current SSID held as "ABC" in
                // quotes becomes ABC before it is compared.
                currentSSID = currentSSID.substring(1, currentSSID.length() - 1); /* remove '"'' */
                if (!currentSSID.equals(ssidStr[0])) {
                    Log.i(TAG, "Change MPH from " + currentSSID + " to " + ssidStr[0]);
                    needToReconnect = true;
                }
            }
        } else if (P2PMacStr[0] != null) {
            if (!Module_Socket_Client_Cmd.getInstance().mMPH_CurrentMacAddress.equals(P2PMacStr[0])) {
                Log.i(TAG, "Change MPH from " + Module_Socket_Client_Cmd.getInstance().mMPH_CurrentMacAddress + " to " + P2PMacStr[0]);
                needToReconnect = true;
            }
        }
        if (needToReconnect) {
            connectingDialog();
            // The polling thread dismisses the connecting dialog once a connection is seen. The
            // intent is kept with setIntent, and NFC discovery intents are passed to the manager.
            Thread welcomeThread = new Thread(new checkMPHConnect());
            welcomeThread.start();

            Log.e(this.getPackageName(), "onNewIntent" + intent);
            setIntent(intent);
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                Log.i("processWifiNfc", "ACTION_NDEF_DISCOVERED");
                nfcQrcodeManager.onNewIntent(intent);
            } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
                Log.i("processWifiNfc", "ACTION_TECH_DISCOVERED");
                nfcQrcodeManager.onNewIntent(intent);
            } else {
                Log.i("processWifiNfc", "none");
            }
        } else { /*do get general info*/
            Model_GlobatVariable.g().originalWiFiState = MPH_NOT_CONNECT_MFP;
            Module_Socket_Client_Cmd.getInstance().mphAPI_Get_Generalinfo();
        }
    }

    /**
     * Polls the connection once a second: each round sends a check request and sleeps 1 s.
     * retryNum reaches 6 after six failed rounds, and the thread then returns without telling the
     * UI. Only a seen connection dismisses msg_dialog.
     */
    class checkMPHConnect implements Runnable {
        public void run() {
            int retryNum = 0;
            while (Module_Socket_Client_Cmd.getInstance().checkConnectStatus() == false) {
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
            if (msg_dialog != null) {
                msg_dialog.dismiss();
            }
        }
    }

    /**
     * Same polling loop as checkMPHConnect, but it marks isConnecting while running. After six
     * failed rounds it posts DISPLAY_WIFI_FAIL to handler1, so the UI thread replaces the dialog
     * with a failure message.
     */
    class checkMPHConnectAndNotify implements Runnable {
        public void run() {
            int retryNum = 0;
            isConnecting = true;
            while (Module_Socket_Client_Cmd.getInstance().checkConnectStatus() == false) {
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
            isConnecting = false;
        }
    }

    /**
     * Replaces msg_dialog with a message-only connecting dialog. The old one is dismissed first,
     * so dialogs do not stack.
     */
    void connectingDialog() {
        if (msg_dialog != null) {
            msg_dialog.dismiss();
        }
        msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
        msg_builder.setMessage(R.string.Dialog_Connecting);
        msg_dialog = msg_builder.create();
        msg_dialog.show();
    }

    /**
     * Builds a connecting dialog without keeping a reference, so neither msg_dialog handling nor
     * the polling threads can dismiss it.
     */
    void showConnectingDialog() {
        msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
        msg_builder.setMessage(R.string.Dialog_Connecting);
        msg_builder.create().show();
    }

    /**
     * Resets the link to the default IP and clears the Wi-Fi-settings flag. It then builds the
     * NFC/QR dialog with this activity as delegate, so choices come back through
     * returnFromNFCQRcodeDialog and dismissParentDialog. The NFC button is hidden when NFC is not
     * enabled.
     */
    void showNFCQRcodeDialog() {
        set_Link_Default();
        isGOSystemWifiSetting = false;
        nfc_builder = new Activity_CustomDialog_NFCQRcode.CustomDialog_NFCQRcode_Builder(this);
        nfc_builder.setTitle(R.string.WiFi_Status_SimpleAPInformationTitle);
        nfc_builder.setExitClass(this, FileManagerActivity.class);
        nfc_builder.setDelegate(this);

        nfc_dialog = nfc_builder.create();
        if (nfcQrcodeManager.checkNFCEnable() == false) {
            nfc_dialog.hideNFCButton();
        }
        nfc_dialog.show();
    }

    /**
     * Message with no buttons. For the no-Wi-Fi case, handler1's DISPLAY_WIFI_SYSTEM_SETTING
     * handling removes it three seconds later when it opens the Wi-Fi settings.
     */
    private void displayMessageWithoutButton(String message) {
        if (msg_dialog != null) {
            msg_dialog.dismiss();
            msg_dialog = null;
        }
        msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
        msg_builder.setMessage(message);
        msg_dialog = msg_builder.create();
        msg_dialog.show();
    }

    /**
     * Used as the Cancel button of notifyConnectFail's dialog. It closes the dialog and finishes
     * the activity.
     */
    private DialogInterface.OnClickListener connectFail_Btn_listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    };

    /**
     * The OK button is wired to bonjourNoResultdialogButtonListener, so pressing it finishes the
     * activity. The waiting icon is turned off because this is a final message, used for connect
     * failure and for an empty search.
     */
    private void displayMessageWithButton(String message) {
        if (msg_dialog != null) {
            msg_dialog.dismiss();
            msg_dialog = null;
        }
        msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
        msg_builder.setMessage(message);
        msg_builder.setPositiveButton(R.string.GeneralUI_OK, bonjourNoResultdialogButtonListener);
        msg_dialog = msg_builder.create();
        msg_dialog.setDisplayWaitingIcon(false);
        msg_dialog.show();
    }



    private void dismissSearchDialog() {
        dismissDialog();
    }

    private void dismissDialog() {
        if (msg_dialog != null) {
            msg_dialog.dismiss();
            msg_dialog = null;
        }
    }

    /**
     * Shown while the network search runs. dismissSearchDialog closes it on timeout or when the
     * search ends.
     */
    void searchDialog() {
        if (msg_dialog != null) {
            msg_dialog.dismiss();
            msg_dialog = null;
        }
        msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
        msg_builder.setMessage(R.string.Dialog_Searching_Bonjour);
        msg_dialog = msg_builder.create();
        msg_dialog.show();
    }

    /**
     * msg_dialog must be non-null here because it is dismissed without a check.
     */
    void nfcDetectedDialog() {
        msg_dialog.dismiss();
        msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
        msg_builder.setTitle(R.string.Dialog_Connecting);
        msg_dialog = msg_builder.create();
        msg_dialog.show();
    }

    @Override
    public void returnFromNFCQRcodeDialog(int selectType) {
        set_Link_Default();
        // Choice 1 shows the NFC tag prompt. Its single button, labelled Cancel, is the positive
        // button and goes to dialog_listener, which reopens the NFC/QR dialog.
        if (selectType == NFC_QRCODE_COMFIRM2PRINT) {
            msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
            msg_builder.setMessage(R.string.Dialog_TagNFC);
            msg_builder.setPositiveButton(R.string.GeneralUI_Cancel,
                    dialog_listener);
            msg_dialog = msg_builder.create();
            msg_dialog.show();
        } else if (selectType == 2) {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, LAUNCH_CaptureActivity);
        } else if (selectType == 3) {
            Log.i(TAG, "Press: Search Device");
            if (checkInternetConnection() == true) {
                DoSearchDevice();
            } else {
                displayMessageWithoutButton(getString(R.string.Dialog_SearchDevice_NO_WiFi));
                Thread waitNoConnectThread = new Thread(new waitNoConnect());
                waitNoConnectThread.start();
            }
        }
        Log.i(TAG, Integer.toString(selectType));
    }

    /**
     * Closes both the message dialog and the NFC/QR dialog and drops their references. handler1
     * calls it before continuing a print press, and notifyConnectFail calls it before showing
     * failure.
     */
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

    @Override
    public void notifyConnectDone() {
        // Only in the foreground. handler1 is registered again before the request, so the
        // general-info reply lands here and not with whichever screen registered last.
        if (activityIsForeground) {
            Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, false);
            Module_Socket_Client_Cmd.getInstance().mphAPI_Get_Generalinfo();
        }
    }

    @Override
    public void notifyConnectFail() {
        // Replaces every open dialog with a failure message whose Cancel button finishes the
        // activity.
        if (activityIsForeground) {
            dismissParentDialog();
            msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
            msg_builder.setMessage(R.string.Dialog_ConnectingFail);
            msg_builder.setPositiveButton(R.string.GeneralUI_Cancel, connectFail_Btn_listener);
            msg_dialog = msg_builder.create();
            msg_dialog.setDisplayWaitingIcon(false);
            msg_dialog.show();
        }
    }

    /**
     * The positive button closes the NFC prompt and builds a fresh NFC/QR dialog from nfc_builder,
     * so showNFCQRcodeDialog must have run before.
     */
    private DialogInterface.OnClickListener dialog_listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    dialog.dismiss();
                    nfc_dialog = nfc_builder.create();
                    nfc_dialog.show();
                    break;
            }
        }
    };

    private void openSystemWifiSetting() {
        // This flag makes onResume show a connecting dialog, and it changes how the status replies
        // cCMDSET_CheckConnect and WIFI_ON_BUT_SOKECT_FAIL are handled.
        isGOSystemWifiSetting = true;
        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Created on the UI thread, so messages are handled there, including those posted by the
     * polling threads. Messages that arrive while the activity is not in the foreground are
     * dropped, not queued.
     */
    private Handler handler1 = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage(" + String.valueOf(msg.what) + ")");

            if (!activityIsForeground) /*activity not in foreground*/ {
                return;
            }

            switch (msg.what) {
                case GET_GENERAL_INFO:
                    Module_SDC_Object outclass = new Module_SDC_Object();
                    Module_SDC_Object.GeneralInfo_class img_inclass = outclass.new GeneralInfo_class();
                    Module_Socket_Client_Cmd.mphAPI_Parser_Generalinfo(img_inclass);

                    SharedPreferences settings = getSharedPreferences("MPD", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();

                    // Only slot 1 is used. The product name goes under three printer keys, and the
                    // hardware ID and the manager's SERVER_BSSID are stored next to it.
                    int slot = 1;
                    editor.putString("bonjourPrinterName" + String.valueOf(slot), img_inclass.mpfproduct_name); /*set bonjour printer name*/
                    editor.putString("bonjourPrinterHWID" + String.valueOf(slot), img_inclass.Hardware_ID);
                    editor.putString("bonjourPrinterModel" + String.valueOf(slot), img_inclass.mpfproduct_name);
                    editor.putString("currentPrinterName" + String.valueOf(slot), img_inclass.mpfproduct_name); /*set selected printer*/
                    editor.putString("bonjourPrinterAP" + String.valueOf(slot), nfcQrcodeManager.SERVER_BSSID);
                    editor.commit();

                    Log.i(TAG, img_inclass.mpfproduct_name);
                    Log.i(TAG, img_inclass.fw_vesion);
                    Log.i(TAG, img_inclass.PrinterList_version);
                    // A missing or empty product name means no printer answered. The print flags
                    // are cleared and printing stops. Otherwise the flow continues with the
                    // cCMDGET_0xc handling.
                    if ((img_inclass.mpfproduct_name != null)
                            && (!img_inclass.mpfproduct_name.isEmpty())) {
                        Module_Socket_Client_Cmd.getInstance().mphAPI_Get_Printing_value();
                    } else {
                        editor.putBoolean("resumeByViewImageActivity", false);
                        editor.putBoolean("comfirm2print", false);
                        editor.commit();
                        Toast.makeText(ViewImageActivity.this,
                                getString(R.string.PrintMsg_CanNotFindPrinter),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Copies the device's language and colour mode into the global settings, then
                // printImageView leaves the print request in the preferences.
                case Module_Socket_Client_Cmd.cCMDGET_0xc: /*printing values received*/
                    Module_SDC_Object outclass_G_PVS = new Module_SDC_Object();
                    Module_SDC_Object.Printing_value_setting_class inclass_G_PVS = outclass_G_PVS.new Printing_value_setting_class();
                    Module_Socket_Client_Cmd.mphAPI_Parser_Get_Printing_value(inclass_G_PVS);
                    Model_GlobatVariable.g().CurSetting_Lang = inclass_G_PVS.CmdLang;
                    Model_GlobatVariable.g().CurSetting_ColorMode = inclass_G_PVS.ColorMode;
                    printImageView();
                    break;

                // Posted by waitNoConnect. The no-Wi-Fi message is closed before the system Wi-Fi
                // settings open.
                case DISPLAY_WIFI_SYSTEM_SETTING:
                    dismissDialog();
                    openSystemWifiSetting();
                    break;

                // Code 161 reopens the NFC/QR dialog.
                case DISPLAY_NFC_DIALOG:
                    showNFCQRcodeDialog();
                    break;

                // Posted by checkMPHConnectAndNotify after six failed polls. The Wi-Fi-settings
                // path ends here with a failure message whose OK button finishes the activity.
                case DISPLAY_WIFI_FAIL:
                    isGOSystemWifiSetting = false;
                    dismissDialog();
                    displayMessageWithButton(getString(R.string.Dialog_ConnectingFail));
                    break;

                case Module_Socket_Client_Cmd.cCMDSET_CheckConnect: /*connected to the MPH*/
                    // With checkingStatus at 1, a later print press without a connection opens the
                    // NFC/QR dialog directly instead of only a connecting dialog. If neither flag
                    // is set, the reply only updates this state.
                    checkingStatus = 1;
                    if (isGOSystemWifiSetting) {
                        Log.d(TAG, "User link to MPH simple AP !");
                        isGOSystemWifiSetting = false;
                        Module_Socket_Client_Cmd.getInstance().mphAPI_Get_Generalinfo();
                    } else if (pressPrintBtn) {
                        pressPrintBtn = false;
                        dismissParentDialog();
                        Model_GlobatVariable.g().originalWiFiState = MPH_NOT_CONNECT_MFP;
                        Module_Socket_Client_Cmd.getInstance().mphAPI_Get_Generalinfo();
                    }
                    break;

                case Module_Socket_Client_Cmd.WIFI_ON_BUT_SOKECT_FAIL: /*connected, but not to an MPH*/
                    // After the Wi-Fi settings, the user is on a network without a device at the
                    // default address, so a network search starts. After a print press, the NFC/QR
                    // dialog is offered instead.
                    checkingStatus = 2;
                    if (isGOSystemWifiSetting) {
                        Log.d(TAG, "User link to non-MPH AP !");
                        DoSearchDevice();
                    } else if (pressPrintBtn) {
						pressPrintBtn = false;
                        dismissParentDialog();
                        showNFCQRcodeDialog();
                    }
                    break;

            }
        }
    };

    /**
     * Points the socket module at the chosen IP, reinitialises the connection, and stores that IP
     * as current, selected and search result for slot 1.
     */
    private void set_LinkToBonjour_Result(String ip) {
        SharedPreferences settings = getSharedPreferences(
                "MPD", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        /*simple ap*/
        int slot = 1;
        Module_Socket_Client_Cmd.getInstance().set_Bonnjour_IP(ip);
        Module_Socket_Client_Cmd.getInstance().InitConnect();

        editor.putString("currentPrinterIP" + String.valueOf(slot), ip); /*set current printer ip*/
        editor.putString("selectedPrinterIP" + String.valueOf(slot), ip);  /*set selected printer ip*/
        editor.putString("bonjourPrinterIP" + String.valueOf(slot), ip);  /*set bonjour printer ip*/


        editor.commit();
    }

    /**
     * Same as set_LinkToBonjour_Result, but with the module's default SERVER_IP, undoing any
     * address chosen from a search.
     */
    private void set_Link_Default() {
        SharedPreferences settings = getSharedPreferences(
                "MPD", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        /*simple ap*/
        int slot = 1;
        String ip = Module_Socket_Client_Cmd.SERVER_IP;
        Module_Socket_Client_Cmd.getInstance().set_Bonnjour_IP(ip);
        Module_Socket_Client_Cmd.getInstance().InitConnect();

        editor.putString("currentPrinterIP" + String.valueOf(slot), ip); /*set current printer ip*/
        editor.putString("selectedPrinterIP" + String.valueOf(slot), ip);  /*set selected printer ip*/
        editor.putString("bonjourPrinterIP" + String.valueOf(slot), ip);  /*set bonjour printer ip*/


        editor.commit();
    }

    /**
     * If discovery cannot start, the searching dialog is swapped for the NFC/QR dialog. Otherwise
     * BONJOUR_STATE_1 starts the waitSearch thread on handler_bonjour.
     */
    private void DoSearchDevice() {
        searchDialog();
        if (startBonjour() == false) {
            dismissSearchDialog();
            showNFCQRcodeDialog();
        } else {
            handler_bonjour.sendEmptyMessage(BONJOUR_STATE_1); /*wait for the bonjour search*/
        }
    }

    private Handler handler_bonjour = new Handler() {

        public void handleMessage(Message msg) {
            Log.i(TAG, "handler_bonjour(" + String.valueOf(msg.what) + ")");
            // Results that arrive after finish() are ignored, so no dialog is shown on a closing
            // activity.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case BONJOUR_STATE_1:
                    Thread WaitSearch = new Thread(new waitSearch());
                    WaitSearch.start();
                    break;
                case BONJOUR_STATE_2:
                    Log.i(TAG, "bonjour search timeout !");
                    dismissSearchDialog();
                    showNFCQRcodeDialog();
                    break;
                case BONJOUR_STATE_3:
                    Log.i(TAG, "display search result");
                    dismissSearchDialog();
                    // An empty search shows a message whose OK button finishes the activity. Any
                    // result opens the device list.
                    if (mBonjourSearch.Get_List_length() == 0) {
                        Log.i(TAG, "There is no search result !!");
                        isGOSystemWifiSetting = false; // the search after Wi-Fi settings ends here
                        displayMessageWithButton(getString(R.string.Dialog_SearchDevice_NO_Result));
                    } else {
                        displayBonjourResult();
                    }
                    break;
            }
        }
    };

    private boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // True only when there is an active network that reports itself both available and
        // connected. The network info is looked up again for each test.
        if (cm.getActiveNetworkInfo() == null || cm.getActiveNetworkInfo().isAvailable() == false
                || cm.getActiveNetworkInfo().isConnected() == false)
            return false;
        return true;
    }

    /**
     * Positive closes the dialog and finishes the activity, and negative only closes it.
     * displayMessageWithButton sets only the positive button.
     */
    private DialogInterface.OnClickListener bonjourNoResultdialogButtonListener
            = new DialogInterface.OnClickListener() {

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
                case DialogInterface.BUTTON_NEUTRAL:
                    break;
            }
        }
    };

    /**
     * Cancel handler of the device list. Negative closes the list and falls back to the NFC/QR
     * dialog, and positive only closes it.
     */
    private DialogInterface.OnClickListener noResultDialogButtonListener
            = new DialogInterface.OnClickListener() {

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
                case DialogInterface.BUTTON_NEUTRAL:
                    break;
            }
        }
    };

    /**
     * The state is checked before each one-second sleep, and WaitingSec counts the sleeps, so a
     * search that never ends is declared timed out after about 20 s and 21 checks. The outcome
     * reaches handler_bonjour as state 2 (timeout) or 3 (ended).
     */
    class waitSearch implements Runnable {

        public void run() {
            boolean isTimeout = false;
            int WaitingSec = 0;
            while (checkBonjourResult() != true) {
                if (WaitingSec == 20) { /*20 sec timeout*/
                    isTimeout = true;
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                WaitingSec++;
            }
            if (isTimeout) {
                handler_bonjour.sendEmptyMessage(BONJOUR_STATE_2);
            } else {
                handler_bonjour.sendEmptyMessage(BONJOUR_STATE_3);
            }
        }
    }

    /**
     * Waits three seconds so the no-Wi-Fi message can be read, then asks handler1 to open the
     * system Wi-Fi settings.
     */
    class waitNoConnect implements Runnable {
        public void run() {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler1.sendEmptyMessage(DISPLAY_WIFI_SYSTEM_SETTING);
        }
    }

    /**
     * Retargets the socket module to the chosen IP, closes the NFC/QR dialog, shows a connecting
     * dialog and sends an immediate check. A background poller starts only if none is already
     * running, and it either dismisses the dialog or posts DISPLAY_WIFI_FAIL.
     */
    private void linkBonjourResult() {
        set_LinkToBonjour_Result(mBonjourIPAddr);
        if (nfc_dialog != null) {
            nfc_dialog.dismiss();
            nfc_dialog = null;
        }
        connectingDialog();
        Module_Socket_Client_Cmd.getInstance().mphAPI_CheckConnect();
        if (!isConnecting) {
            Thread welcomeThread = new Thread(new checkMPHConnectAndNotify());
            welcomeThread.start();
        }
    }

    private AdapterView.OnItemClickListener bonjourListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The item id is used as the index into both parallel lists, so it has to match the
            // position in the name array given to the list dialog.
            String sel_name = mArrayList_Model.get((int) id);
            String sel_ip = mArrayList_IP.get((int) id);
            mBonjourIPAddr = sel_ip;
            Log.i(TAG, "Click list item(" + String.valueOf(id) + "): "
                    + sel_name + "(" + sel_ip + ")");
            apList_dialog.dismiss();
            linkBonjourResult();
        }
    };

    private void displayBonjourResult()
    {
        // The names become the list entries. The IP list is kept alongside so that
        // bonjourListClick can map a chosen row to its address.
        mArrayList_Model = mBonjourSearch.Get_Model_List();
        mArrayList_IP = mBonjourSearch.Get_IP_List();
        String[] BonjourResult = mArrayList_Model
                .toArray(new String[0]); /*change type and memory for String[]*/
        int BonjourResult_count = BonjourResult.length;
        apList_builder = new Activity_CustomDialog_APList.CustomDialog_APList_Builder(this);
        apList_builder.setExitClass(this, Main.class);
        apList_builder.setListAdapterArray(BonjourResult, BonjourResult_count);
        apList_builder.setTitle(R.string.Dialog_SelectDevice);
        apList_builder.setNegativeButton(R.string.GeneralUI_Cancel,
                noResultDialogButtonListener);
        apList_builder.setListItemClickListener(bonjourListClick);
        apList_dialog = apList_builder.create();
        apList_dialog.show();
    }

    public boolean checkBonjourResult()
    {
        int Bonjour_State_BonjourJobEnd = 2;
        int state;
        state = mBonjourSearch.Get_Bonjour_State();
        // State 2 is the value this check treats as the end of the search job. Any other state
        // counts as still running. startBonjour must have created mBonjourSearch first.
        if (state == Bonjour_State_BonjourJobEnd) {
            return true;
        } else {
            return false;
        }
    }

    public boolean startBonjour()
    {
        // Each call starts a new search object. It returns whether automatic discovery could be
        // started, and DoSearchDevice uses false to fall back to the NFC/QR dialog.
        mBonjourSearch = new Model_BonjourSearch();
        mBonjourSearch.bonjour_init(this);
        return mBonjourSearch.autodiscovery();
    }

    private int get_PaperSize_index() {
        String str_Country = Locale.getDefault().getCountry();

        int index_default = PAPER_A4;

        // Letter for the US and Canada locales, A4 for every other country, including an empty
        // country code. It is used only when "SavedPaperSize" has never been stored.
        if (str_Country.equalsIgnoreCase("US") || str_Country.equalsIgnoreCase("CA"))
            index_default = PAPER_LETTER;
        return index_default;
    }

    private void loadPrintSettings(boolean isFromFileManager) {
        SharedPreferences settings = getSharedPreferences("MPD", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if(isFromFileManager){
            editor.putInt("SetOrientation", ORIENTATION_AUTO);
            editor.putInt("SetColorSpace", COLORSPACE_COLOR);
            editor.putInt("SetScalingSize", SCALING_FIT);
            editor.putFloat("ScalingValue", 1);
            editor.commit();
        }
        mOrientation = settings.getInt("SetOrientation", ORIENTATION_AUTO);
        mColorSpace = settings.getInt("SetColorSpace", COLORSPACE_COLOR);
        // Paper size is never reset by isFromFileManager, so the last saved choice carries over
        // between images.
        mPaperSize = settings.getInt("SavedPaperSize", get_PaperSize_index());
        mScalingSize = settings.getInt("SetScalingSize", SCALING_FIT);
        mScalingValue = settings.getFloat("ScalingValue", 1);
    }

    private void showImagePreview() {
        File imgFile = new File(imageFilePath);

        if (!imgFile.exists()) {
            cannotGetImagePathMsg();
        } else {
            // Get the preference
            SharedPreferences settings = getSharedPreferences("MPD", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            // Get the image from path
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the bounds, so the original size is known without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFilePath, options);

            // original image measurements
            int oriWidth = options.outWidth;
            int oriHeight = options.outHeight;

            /*****Start to resize the input image*****/
            final int VIEW_WIDTH = 850;
            final int VIEW_HEIGHT = 1150;
            // set the inSampleSize
            double widthCeil = Math.ceil((double) oriWidth / (double) VIEW_WIDTH);
            double heightCeil = Math.ceil((double) oriHeight / (double) VIEW_HEIGHT);
            if (widthCeil > heightCeil) {
                options.inSampleSize = (int) widthCeil;
            } else {
                options.inSampleSize = (int) heightCeil;
            }
            Log.i(TAG, "Bitmap inSampleSize = " + options.inSampleSize);
            options.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel and has no alpha, which suits a preview drawn on
            // white.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmapImage = BitmapFactory.decodeFile(imageFilePath, options);
            /*****Finished the resize process*****/

            if (bitmapImage == null) {
                cannotGetImagePathMsg();
            } else {
                Log.d(TAG, "original image Width = " + String.valueOf(oriWidth));
                Log.d(TAG, "original image Height = " + String.valueOf(oriHeight));
                Log.d(TAG, "Loaded Bitmap Width = " + String.valueOf(bitmapImage.getWidth()));
                Log.d(TAG, "Loaded Bitmap Height = " + String.valueOf(bitmapImage.getHeight()));

                Log.i(TAG, "PaperSize = " + mPaperSize);

                /*****Paper Size Number Selection*****/
                // paperWidth & paperHeight are the pixels of paper size
                int paperWidth;
                int paperHeight;
                if (mPaperSize == this.PAPER_A4) {    /*A4_PAPER*/
                    paperWidth = A4_PAPER_SIZE_PIXEL_WIDTH;
                    paperHeight = A4_PAPER_SIZE_PIXEL_HEIGHT;
                } else if (mPaperSize == this.PAPER_B5) {  /*B5 paper*/
                    paperWidth = 693;
                    paperHeight = 984;
                } else if (mPaperSize == this.PAPER_LETTER) { /*Letter paper*/
                    paperWidth = 850;
                    paperHeight = 1100;
                } else {

                    paperWidth = A4_PAPER_SIZE_PIXEL_WIDTH;
                    paperHeight = A4_PAPER_SIZE_PIXEL_HEIGHT;
                }
                /*****Finished the Paper Size process(paperWidth & paperHeight)*****/

                Log.i(TAG, "paperWidth = " + paperWidth);
                Log.i(TAG, "paperWidth = " + paperWidth);

                /*****Orientation Selection*****/
                Log.i(TAG, "Orientation before = " + mOrientation);
                // Auto picks landscape only when the image is strictly wider than tall, so a
                // square image counts as portrait.
                if (mOrientation == ORIENTATION_AUTO) { /*Auto mode*/
                    if (oriWidth > oriHeight) { /* 1. oriWidth > oriHeight, auto Landscape*/
                        mOrientation = ORIENTATION_LANDSCAPE;
                    } else {                      /* 2. oriWidth <= oriHeight, auto Portrait*/
                        mOrientation = ORIENTATION_PORTRAIT;
                    }
                }

                // For landscape, the original width and height are swapped, so every ratio below
                // is computed for the image turned 90 degrees. The resolved orientation is stored,
                // replacing AUTO.
                if (mOrientation == ORIENTATION_LANDSCAPE) {
                    int tmp = oriWidth;
                    oriWidth = oriHeight;
                    oriHeight = tmp;
                    editor.putInt("SetOrientation", ORIENTATION_LANDSCAPE);
                } else if (mOrientation == ORIENTATION_PORTRAIT) {
                    editor.putInt("SetOrientation", ORIENTATION_PORTRAIT);
                }
                editor.commit();
                Log.i(TAG, "Orientation after = " + settings.getInt("SetOrientation", ORIENTATION_AUTO));

                /*****Resolution Selection*****/
                float scalingRatio;
                Log.i(TAG, "ScalingSize = " + mScalingSize);
                Log.i(TAG, "ScalingValue = " + mScalingValue);
                // The fit area is the page less 50 px in width and 70 px in height, matching the
                // 25/35 px inset of the destination rectangle. On A4 that is 776 x 1099. A 3000 x
                // 2000 landscape image is swapped to 2000 x 3000, giving min(0.388, 0.366) =
                // 0.366.
                float fitRatio = getFitRatio(oriWidth, oriHeight, paperWidth - 50, paperHeight - 70);
                if (mScalingSize == SCALING_FIT) {
                    scalingRatio = fitRatio;
                } else if (mScalingSize == SCALING_ACTUAL) {
                    scalingRatio = 1;
                } else if (mScalingSize == SCALING_3X5) {
                    // The photo sizes replace fitRatio with the ratio for their own box, so the
                    // cap below uses that box, not the page.
                    fitRatio = getFitRatio(oriWidth, oriHeight, 350, 500);
                    scalingRatio = fitRatio;
                } else if (mScalingSize == SCALING_4X6) {
                    fitRatio = getFitRatio(oriWidth, oriHeight, 400, 600);
                    scalingRatio = fitRatio;
                } else if (mScalingSize == SCALING_5X7) {
                    fitRatio = getFitRatio(oriWidth, oriHeight, 500, 700);
                    scalingRatio = fitRatio;
                } else {                                     /*Custom Zoom, at least 0.01*/
                    // A custom ratio below 0.01 is raised to 0.01 so the scaled size stays
                    // positive for ordinary images.
                    if (mScalingValue < 0.01f)
                        mScalingValue = 0.01f;
                    scalingRatio = mScalingValue;
                }
                Log.i(TAG, "scalingRatio = " + scalingRatio);
                Log.i(TAG, "fitRatio = " + fitRatio);
                // if the selected scaling is bigger then fit ratio, it should be resized
                if (scalingRatio >= fitRatio) {
                    scalingRatio = fitRatio;
                    editor.putBoolean("FitToPage", true);
                } else {
                    editor.putBoolean("FitToPage", false);
                }
                editor.putFloat("ScalingValue", scalingRatio);
                editor.commit();
                Log.i(TAG, "scalingRatio_after= " + scalingRatio);
                /*****We have all the parameters for the preview image*****/

                // If "Print Button" is pressed, stop and return
                if (settings.getBoolean("goingToPrint", false)) {
                    return;
                }
                /*****Processing the preview image: do the calculation major size of the image(situation: orientation + scaling ratio)*****/
                // Scale the scaled image
                int scaledWidth = (int) (oriWidth * scalingRatio);
                int scaledHeight = (int) (oriHeight * scalingRatio);
                Log.i(TAG, "scaled image Width = " + String.valueOf(scaledWidth));
                Log.i(TAG, "scaled image Height = " + String.valueOf(scaledHeight));

                Log.i(TAG, "ColorSpace = " + mColorSpace);


                Paint mPaint = new Paint();

                // Change the image into gray scale mode
                if (mColorSpace == COLORSPACE_GRAY) {
                    ColorMatrix cm = new ColorMatrix();
                    cm.setSaturation(0);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                    mPaint.setColorFilter(filter);
                } else {
                    mPaint = null;
                }

                Bitmap scaledBitmap;
                // The bitmap is first scaled in its own landscape shape (height and width swapped
                // back), then rotated -90 degrees. A 3000 x 2000 image at 0.366 becomes 1098 x
                // 732, then 732 x 1098 upright.
                if (mOrientation == ORIENTATION_LANDSCAPE) {
                    scaledBitmap = Bitmap.createScaledBitmap(bitmapImage, scaledHeight, scaledWidth, true);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-90);
                    scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledHeight, scaledWidth, matrix, true);
                } else {
                    scaledBitmap = Bitmap.createScaledBitmap(bitmapImage, scaledWidth, scaledHeight, true);
                }
                /*****End Processing of the image*****/

                /*****Draw the preview image on the touchimageview*****/
                Bitmap blankBitmap = Bitmap.createBitmap(paperWidth, paperHeight, Bitmap.Config.RGB_565);
                blankBitmap.eraseColor(PIXEL_COLOR_WHITE);
                mCanvas = new Canvas(blankBitmap);

                Rect src_rect = new Rect(0, 0, 0, 0);
                RectF dst_rectf = new RectF(0, 0, 0, 0);
                // Source and destination are the same size, so nothing is stretched. The image's
                // top-left corner sits at (25, 35), and any part beyond the fit area is left out.
                src_rect = new Rect(0, 0, paperWidth - 50, paperHeight - 70);
                dst_rectf = new RectF(25, 35, paperWidth - 25, paperHeight - 35);
                mCanvas.drawBitmap(scaledBitmap, src_rect, dst_rectf, mPaint);

                // Draw the final image;
                blankBitmap.setDensity(120);
                mImageView.setImageBitmap(blankBitmap);

                // Recycle the memory
                if ((bitmapImage != null) && (!bitmapImage.isRecycled())) {
                    bitmapImage.recycle();

                }

                System.gc();

                /*****End Draw the preview image on the touchimageview*****/
            }
        }
    }

    /*** Go to print the image view ***/
    private void printImageView() {
        // Nothing is sent to the printer here. The request, its flags and the image path are left
        // in the MPD preferences, and the activity finishes.
        File imgFile = new File(imageFilePath);
        if (!imgFile.exists()) {
            cannotGetImagePathMsg();
        } else {
            Log.d(TAG, "image file path = " + imageFilePath);
            // Get the preference
            SharedPreferences settings = getSharedPreferences("MPD", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            // Set the preference for printing
            editor.putBoolean("resumeByViewImageActivity", true);
            editor.putBoolean("comfirm2print", true);
            editor.putString("imagePathFromViewImageActivity", imageFilePath);
            editor.commit();

            // Finish this activity
            finish();
        }
    }


    /*** Get the ratio to fit image into paper size ***/
    private float getFitRatio(int oriWidth, int oriHeight, int paperWidth, int paperHeight) {
        // Returns the smaller of the width and height ratios, so both sides fit. For 2000 x 3000
        // into 776 x 1099, 0.388 and 0.366 give 0.366.
        float fitWidth = (float) paperWidth / (float) oriWidth;
        float fitHeight = (float) paperHeight / (float) oriHeight;
        Log.i(TAG, "fitWidthRatio = " + fitWidth);
        Log.i(TAG, "fitHeightRatio = " + fitHeight);
        if (fitWidth > fitHeight) {
            return fitHeight;
        } else {
            return fitWidth;
        }
    }

    /*** Get absolute image path from uri ***/
    public String getFilePathFromURI(Uri contentUri) {
        String filePath;
        String sURI = contentUri.toString();
        Log.i(TAG, "URI = " + sURI);
        // case "file:///mnt/....."  <- can get path directly
        int uriLength = sURI.length();
        filePath = sURI.substring(7, uriLength);
        File imgFile = new File(filePath);
        if (imgFile.isFile()) {
            Log.i(TAG, "filePath = " + filePath);
            return filePath;
        }
        // case "not file Uri"
        String[] proj = {MediaStore.Images.Media.DATA};
        // For any other URI, the media store is asked for the image's data column. invalid is
        // returned when that column is absent, otherwise the first row's value.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        // Get column index
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index == -1) { // It can't get the absolute file path
            Log.e(TAG, "cannot get image path: column_index = -1");
            return invalid;
        }
        cursor.moveToFirst();
        filePath = cursor.getString(column_index);
        return filePath;
    }

    public void cannotGetImagePathMsg() {
        // Plain alert whose OK button only closes it. The activity stays open, showing no preview.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle(R.string.cannot_find_image);
        dialog.setMessage(R.string.save_image_before_print_it);
        dialog.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }

}
