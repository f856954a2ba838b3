/*
 * Browses device storage in a list, hands a chosen file to a handler picked by its extension, and
 * runs network print jobs for images and PDF pages. Each directory change starts a
 * DirectoryScanner whose results come back through currentHandler. Opening a PDF renders its pages
 * to JPEG files with native code, and office or text files are first uploaded for conversion to
 * PDF. A print job takes a PPD and CUPS options from the "MPD" SharedPreferences, calls the native
 * imagetoprnapi on a worker thread, then streams printer.prn to port 9100; handler1 chains one
 * page after another on the UI thread. Threads share state through fields of this activity, the
 * object returned by Model_GlobatVariable.g() and the "MPD" preferences, so the steps must run in
 * the order handler1 and processPrintJob set.
 */
package com.selvania.mph;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.selvania.mph.util.FileUtils;
import com.selvania.mph.util.MimeTypeParser;
import com.selvania.mph.util.MimeTypes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.openintents.distribution.DistributionLibraryListActivity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * File browser list screen that also keeps the state of print jobs, including page-by-page PDF
 * printing over Wi-Fi and a USB accessory link.
 *
 * Picks a PPD from the stored printer type, builds CUPS options, and prints image or PDF-page
 * files through imagetoprnapi on a background thread. It can also hand a file to the cloud print
 * dialog.
 *
 * File browser activity that also sends a prepared print file to a network printer over Wi-Fi and
 * reports the result in a custom dialog.
 */
public class FileManagerActivity extends DistributionLibraryListActivity {

    // native PDF rendering and CUPS libraries
    static {
        // Binds the native methods declared near the end of the class (IsNeedsPassword,
        // OpenFilegetPageCount, render, imagetoprnapi, jniSNMP, jniSLP) when the class loads. If
        // either library is absent, loading the class throws UnsatisfiedLinkError before any
        // activity method runs.
        System.loadLibrary("jni_mupdf");
        System.loadLibrary("jni_cups");
    }

    /**
     * Names the same file that parseCMXml opens in the app's files directory. parseCMXml spells
     * the name out instead of using this constant, so the two must change together.
     */
    public static final String CONVERT_METHOD_FILE = "CM.xml";

    private static final String TAG = "FileManagerActivity";

    /**
     * Keys for the saved instance state. onSaveInstanceState and onCreate use identical string
     * literals instead of these constants, so a rename has to keep them equal.
     */
    private static final String BUNDLE_CURRENT_DIRECTORY = "current_directory";
    private static final String BUNDLE_STEPS_BACK = "steps_back";
    private static final String BUNDLE_CONTEXT_TEXT = "context_text";
    private static final String BUNDLE_CONTEXT_FILE = "context_file";
    private static final String BUNDLE_SHOW_DIRECTORY_INPUT = "show_directory_input";
    private static final String NOMEDIA_FILE = ".nomedia";
    /**
     * Read size in bytes (32 * 1024 = 32768) for copy and copy_res_to_sdcard. Each writes every
     * chunk before it reads the next.
     */
    private static final int COPY_BUFFER_SIZE = 32 * 1024;
    /**
     * Used by createUniqueCopyName to split a name at its last dot. The Character is unboxed to a
     * char for lastIndexOf.
     */
    private static final Character FILE_EXTENSION_SEPARATOR = '.';

    /**
     * MIME types sent with an office or text upload. The isDOCorDOCX, isXLSorXLSX, isPPTorPPTX and
     * isTXT probes assign the same strings as literals into mConvertPDFselectedFileType.
     */
    private static final String OFFICE_DOC = "application/msword";
    private static final String OFFICE_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    private static final String OFFICE_PPT = "application/vnd.ms-powerpoint";
    private static final String OFFICE_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    private static final String OFFICE_XLS = "application/vnd.ms-excel";
    private static final String OFFICE_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    private static final String TXT = "text/plain";
    
    private static final int DIALOG_NEW_FOLDER = 1;
    private static final int DIALOG_DELETE = 2;
    private static final int DIALOG_RENAME = 3;
    private static final int DIALOG_MULTI_DELETE = 4;
    /**
     * First dialog id for mDistribution. It goes to setFirst in onCreate together with
     * MENU_DISTRIBUTION_START.
     */
    private static final int DIALOG_DISTRIBUTION_START = 100;

    private static final int MENU_PREFERENCES = 4;
    private static final int MENU_NEW_FOLDER = 5;
    private static final int MENU_DELETE = 6;
    private static final int MENU_RENAME = 7;
    private static final int MENU_SEND = 8;
    private static final int MENU_OPEN = 9;
    private static final int MENU_MOVE = 10;
    private static final int MENU_COPY = 11;
    private static final int MENU_INCLUDE_IN_MEDIA_SCAN = 12;
    private static final int MENU_EXCLUDE_FROM_MEDIA_SCAN = 13;
    private static final int MENU_SETTINGS = 14;
    private static final int MENU_MULTI_SELECT = 15;
    private static final int MENU_711 = 16;
    private static final int MENU_INSTALL_PRINTER = 19;
    private static final int MENU_PURCHASE_POINTS = 20;
    private static final int MENU_WATCH_CYBERBOUNTY = 21;
    private static final int MENU_HELP = 22;
    private static final int MENU_UPLOAD_TO_DROPBOX = 23;
    private static final int MENU_TEST = 91;
    private static final int MENU_DISTRIBUTION_START = 101;
    
    private static final String ACTION_USB_PERMISSION = "com.selvania.MPD.USB_PERMISSION";
    
    /**
     * Message codes posted to currentHandler. onCreate builds that handler and passes it to the
     * DirectoryScanner and ThumbnailLoader. handleMessage(Message) turns the codes into list,
     * progress and icon updates on the UI thread.
     */
    public static final int MESSAGE_SHOW_DIRECTORY_CONTENTS = 500;
    public static final int MESSAGE_SET_PROGRESS = 501;
    public static final int MESSAGE_ICON_CHANGED = 502;

    public static final int IMAGE_PRINT_COST_POINTS = 5;

    /**
     * Mode of the screen, chosen in onCreate from the launching intent's action. The four modes
     * are plain browsing, returning a picked file, returning a picked directory, and toggling
     * entries for a multiple selection.
     */
    private static final int STATE_BROWSE = 1;
    private static final int STATE_PICK_FILE = 2;
    private static final int STATE_PICK_DIRECTORY = 3;
    private static final int STATE_MULTI_SELECT = 4;

    /**
     * Values stored under "SetOrientation". showPdfPage resolves AUTO to one of the other two from
     * the page image's shape. prepareCupsOptions adds a Landscape option only for the two resolved
     * values.
     */
    private static final int ORIENTATION_AUTO = 0;
    private static final int ORIENTATION_PORTRAIT = 1;
    private static final int ORIENTATION_LANDSCAPE = 2;

    /**
     * PRINT_VIA_WIFI is also a handler1 message code. printImage posts it when the native
     * conversion ends, and handler1 answers by calling wifi_print.
     */
    private static final int PRINT_TO_711 = 0;
    private static final int PRINT_VIA_WIFI = 1;
    private static final int PRINT_VIA_USB = 2;

    /**
     * Values for mPrintViaWIFIorUSB, kept apart from the PRINT_VIA_* codes. printImage compares
     * the field with these two to choose the message it posts.
     */
    private static final int WIFI = 100;
    private static final int USB = 101;

    /**
     * Port that checkWiFiStatus connects to at SERVER_IP for the one-line printer name exchange.
     * Print data itself goes to port 9100 in wifi_print.
     */
    private static final int SERVERPORT = 2000;

    private static final String VID_HP = "03F0";
    private static final String VID_EPSON = "04B8";
    private static final String VID_SAMSUNG = "04E8";
    private static final String VID_UNKNOWN = "unknown";
    private static final String mUSB_BSSID = "THIS IS A USB PRINTER";
    private static final String mUSBPrinter_IPaddr = "THIS IS A USB PRINTER";
    private static final String mPrinterOnPC = "THIS IS A PRINTER ON PC";

    /**
     * Values stored under "SetColorSpace". prepareCupsOptions adds saturation=0 for GRAY.
     */
    private static final int COLORSPACE_COLOR = 0;
    private static final int COLORSPACE_GRAY = 1;

    /**
     * Values stored under "SavedPaperSize". get_PaperSize_index picks LETTER for US and CA locales
     * and A4 elsewhere. prepareCupsOptions and showPdfPage each map every value to a size.
     */
    private static final int PAPER_A4 = 0;
    private static final int PAPER_LETTER = 1;
    private static final int PAPER_B5 = 2;

    /**
     * Values stored under "SetScalingSize". showPdfPage turns each into a scaling ratio: CUSTOM
     * takes the stored "ScalingValue", and the others give a box the page image must fit.
     */
    private static final int SCALING_FIT = 0;
    private static final int SCALING_ACTUAL = 1;
    private static final int SCALING_3X5 = 2;
    private static final int SCALING_4X6 = 3;
    private static final int SCALING_5X7 = 4;
    private static final int SCALING_CUSTOM = 5;

    /**
     * Message codes for handler1. A code its switch does not list, such as USB_PRINT_FINISHED,
     * reaches the default branch and only closes the progress dialog.
     */
    private static final int GET_MODEL_NAME_FINISHED = 3;
    private static final int USB_PRINT_FINISHED = 12;
    private static final int WIFI_PRINT_FINISHED = 11;
    private static final int SEVEN11_PRINT_FINISHED = 10;
    private static final int DISCOVERY_PC_IS_DONE = 15;
    private static final int PC_PRINT_FINISHED = 14;
    private static final int GOTO_VIEW_PDF_PAGE = 13;		// goto view pdf page activity
    private static final int CONVERT_TO_PDF_FINISHED = 16;   //convert doc/docx/xls file to PDF
    private static final int CONVERT_TO_PDF_FAILED = 17;
    private static final int UPLOAD_FINISHED = 18;
    private static final int GET_OFFICE_SERVER_FINISHED = 20;

    private static final int MENU_PRINT = 21;
    private static final int MENU_WIFI = 17;
    private static final int MENU_USB = 18;
    /**
     * Request codes that onActivityResult switches on. MOVE and COPY come back from the directory
     * picker launched by promptDestinationAndMoveFile and promptDestinationAndCopyFile.
     */
    protected static final int REQUEST_CODE_MOVE = 1;
    protected static final int REQUEST_CODE_COPY = 2;
    private static final int REQUEST_CODE_MULTI_SELECT = 3;
    protected static final int REQUEST_CALC_FIT_RATIO = 5;
    /**
     * Starts true. Only the confirm button in prnFilestop sets it to false.
     */
    private boolean recursive_test= true;        //test if allow to search subdirectory recursivly

    /**
     * Flat list of the current directory's entries in display order: storage root entries, then
     * folders, then files. refreshList clears it and showDirectoryContents refills it from the
     * scan result.
     */
    private ArrayList<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
    /**
     * Lists taken from the last scan result. refreshList clears them in place before the next
     * scan.
     */
    List<IconifiedText> mListDir = new ArrayList<IconifiedText>();
    List<IconifiedText> mListFile = new ArrayList<IconifiedText>();
    List<IconifiedText> mListSdCard = new ArrayList<IconifiedText>();
    /**
     * Array snapshot of directoryEntries, taken in showDirectoryContents. checkSelection,
     * deleteMultiFile and the multi-select branches of onActivityResult read the selected flags
     * from it, so it stays null until the first scan finishes.
     */
    private IconifiedText[] mDirectoryEntries;

    /**
     * Starts as an empty path, so the first browseTo always sees a different directory and starts
     * a scan.
     */
    private File currentDirectory = new File("");
    /**
     * Directory shown before the last browseTo change. showDirectoryContents selects it in the new
     * list, so going up highlights the folder just left.
     */
    private File mPreviousDirectory;
    /**
     * External storage root from getSdCardPath. The MPD work folder, the PDF page images and the
     * printer job files are all built from this path.
     */
    private String mSdCardPath = "";
    /**
     * App cache directory. It is handed to imagetoprnapi as its last argument.
     */
    private String cachePath;

    /**
     * Number of directories entered by tapping list items. While it is above zero, the Back key
     * moves up one level instead of leaving, and jumpTo resets it to zero.
     */
    private int mStepsBack;
    /**
     * File that the latest open, move, copy, conversion or print acts on.
     * viewFileInViewImageActivity sets it, and onCreate restores it from the saved state.
     */
    private File mContextFile = new File("");
    /**
     * Job file streamed by wifi_print. wifi_print sets it to printer.prn under the storage root,
     * and show_resultWifiPrint deletes it.
     */
    private File mPRNFile = new File("");//wifi print file

    /**
     * One of the STATE_* values. It decides what a tap on a file does in browseTo and
     * onListItemClick, and how onActivityResult treats move and copy results.
     */
    private int mState;
    private ThumbnailLoader mThumbnailLoader;
    /**
     * Taken from the WRITEABLE_ONLY extra of a directory pick and passed to every
     * DirectoryScanner.
     */
    private boolean mWritableOnly;

    // Dialog elements
    private AlertDialog mLoadOfficeDialog;

    private EditText mEditFilename;
    private EditText mEditDirectory;

    private boolean mAdCanBeReload = false;
    private LinearLayout mAdLinearLayout;

    // File ops
    private Drawable mContextIcon;
    private String mContextText;

    // UI elements
    private ListView list;
    private TextView mTitle_BarTV;
    private Button mTitle_Barbtn_L;
    private Button mTitle_Barbtn_R;
    private ImageButton mBtn_Back;
    private ImageButton mBtn_Home;
    private ImageButton mBtn_Refresh;
    private Button mBtn_SimpleAPSetting;
    private ProgressBar mProgressBar;
    private ProgressDialog mProgressdialog;
    private LinearLayout mActionNormal;
    private LinearLayout mActionMultiselect;
    // Directory input controls.
    private LinearLayout mDirectoryButtons;
    private LinearLayout mDirectoryInput;
    private ImageButton mButtonDirectoryPick;
    private Button mButtonPick;
    private Button mButtonCopy;
    private Button mButtonMove;
    private Button mButtonDelete;
    private MenuItem mIncludeMediaScanMenuItem;
    private MenuItem mExcludeMediaScanMenuItem;

    public PendingIntent mPermissionIntent;
    private PendingIntent mPendingIntent;
    /**
     * Folder path for exported PDFs under external storage, fixed when the class loads.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ExportedPDF/" ;


    private DirectoryScanner mDirectoryScanner;
    private MimeTypes mMimeTypes;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Set from each scan result, and by the two media scan methods after they create or delete
     * .nomedia.
     */
    private boolean mNoMedia; // Current dir has no media flag?
    private boolean isPause;

    // to check whether the device supports usb accessory mode;
    private PackageManager mPackageManager;

    protected static AlertDialog mErrorAndClosePopup = null;

    private UsbManager mUsbmanager;
    
    private UsbAccessory mUsbaccessory;

    private boolean mIsThisDeviceSupportUSBAccessory;

    public boolean mPermissionRequestPending = true;

    public boolean mUsbReceiverIsRegistered = false;

    public ParcelFileDescriptor mParcelFiledescriptor;

    public int readcount;

    private String readstr;

    public FileInputStream mUsbInputstream;

    public FileOutputStream mUsbOutputstream;
    
    /**
     * Buffer the USB reader thread fills with up to 4 bytes per read. It must hold at least 4
     * bytes before the thread starts.
     */
    public byte[] usbdata;

    public handler_thread handlerThread;

    /**
     * Stream over the socket kept in Model_GlobatVariable.g().socket_PrintData. wifi_print opens
     * both only while both are null, so all pages of one job share one connection.
     * show_resultWifiPrint closes and clears both when the job ends.
     */
    private DataOutputStream outputStream_PrintData;

    /**
     * Socket of the name exchange in checkWiFiStatus. A new one is made on each exchange.
     */
    private Socket job_socket;

    /**
     * These flags choose the source that processPrintJob and processCloudPrintJob use: the context
     * image, the rendered PDF pages or a web page image. onResume sets exactly one of them before
     * it starts a job.
     */
    private boolean mIsPrintingImage = false;
    /*converted pdf*/
    private boolean mIsPrintingPdf = false;
    private boolean mIsSendingWifi = false;
    private boolean mIsSendingTo711 = false;
    private boolean mPrintingFlag = false;
    //Set when sending the print data fails
    private boolean flag_dataTransmitError = false;

    /**
     * Loaded from "SetScalingSize" by loadPrintSettings and read by showPdfPage.
     */
    private int mScalingSize;

    private WifiManager.MulticastLock mMultiCastLock;

    // These hold the print option settings
    private int mPrintViaWIFIorUSB;
    /**
     * Copy count from "SetCopies". processPrintJob reads it and passes it to imagetoprnapi, and it
     * multiplies the page count stored in mPages.
     */
    private int mCopies;
    //settings
    private int mOrientation;
    /**
     * Print settings loaded by loadPrintSettings. showPdfPage reads them, and it overwrites
     * mOrientation and mScalingValue when it resolves AUTO or raises a too-small manual ratio.
     */
    private int mPaperSize;
    private float mScalingValue;
    private int mColorSpace;

    /**
     * Image the native conversion reads: the context file for an image job, or pdf_page<N>.jpg in
     * the MPD folder for page N of a PDF job.
     */
    private String mImageFileName;
    private String mPdfFileName;
    private String mPdfPassword;
    /**
     * Page count from OpenFilegetPageCount. processPrintJob also uses it as the end page when
     * "EndPageNumber" is not stored.
     */
    private int mPdfTotalPageCount;
    private int mNumberOfPdfPages;
    /**
     * Page range of the running PDF job. processPrintJob starts mCurrentPdfPageNumber at the begin
     * page, and each WIFI_PRINT_FINISHED moves it up by one until it reaches mEndPdfPageNumber.
     */
    private int mBeginPdfPageNumber;
    private int mCurrentPdfPageNumber;
    private int mEndPdfPageNumber;
    private String mConvertPDFselectedFileName;
    private String mConvertPDFselectedFileType;
    /**
     * Set by convertDocXlsToPDF to <MPD folder>/<original name>.pdf. processPdfFile opens it once
     * the download holds bytes.
     */
    private String mConvertedPDFfileName;
    private String mConvertedPDFfilePath;
    private String mConvertPDFResult;

    private String mEventvalidation;
    private String mViewstate;
    private String viewState = "";
    private String mPrinterPID;
    private String mPrinterVID;
    private String PrinterHWID;
    private String mPPDfileName;

    /**
     * Base address of the conversion and log server; it is static, so every instance shares it.
     * uploadLogToRBAServer fills it from the address element of CM.xml, and convertDocXlsToPDF
     * uses a built-in address while it is still null.
     */
    public static String mServerAddress=null;
    private String TISServerAddress;

    private int dictoryBtnHeight = 80;

    /**
     * Trigger for checkWiFiStatus. Any non-zero value starts one name exchange, after which the
     * thread sets it back to 0.
     */
    private int nfcDone=0;
    private Model_NFCQRcodeDetect nfcQrcodeManager;

    private String mMsgString;

    private String[] wifis;
    /**
     * Address and BSSID that checkWiFiStatus connects to and stores under the slot-1
     * bonjourPrinter keys.
     */
    private String SERVER_IP = null;
    private String SERVER_BSSID = null;
    private String mSelectedPrinterName;
    private String mSelectedPrinterIP;
    private String mWiFi_BSSID;

    private Tag mTag;

    // -------------- wifi print ----------------
    private String mWifiPrint_IPaddr;
    private String mSelectedPrinterModel;


    private String mAgreement;
    private String userEmail;
    private int mTotalWebImageNumber;
    private int mCurrentWebImageNumber;
    private String FilesnmpPrinterModelName;
    private String mImagePathFromWebPrint;
    private boolean mIsPrintingWebPage;

    private String[] mPrinterListFromPC;
    private String mSelectedPrinterType;
    private String mFileSelectedPrinterType;
    private ArrayList<String> mFilePrinterTypeArray;

    private String mPCfileUploadResultPrinterName;
    private String mPCfileUploadResultFileName;
    private String mPCfileUploadResult;
    private String mPCselectedPrinterName;
    private String mPCselectedFileName;
    /**
     * Option string built by prepareCupsOptions and handed to imagetoprnapi. printImage may append
     * a brightness option, and prepareCupsOptions rebuilds the string before each later page, so
     * the option is added once per page.
     */
    private String mCupsOptions;

    private String mISO3CountryCode = "";

    /**
     * Copy of mSelectedPrinterType taken by processPrintJob. showPrintingPoint sends it with the
     * usage log.
     */
    private String mPrinterType = "";

    // ----------- Printer log ----------
    private String mFileType = "";

    /**
     * Printed page total as text. processPrintJob sets it to the pages in the range times the
     * copies; savePrinterLog and both log uploads send it.
     */
    private String mPages = "";

    // This state is active when we're on top of a FileManagerActivity
    // started via another application using
    // startActivityForResult
    private boolean activeFromOtherApp;
    private int counter = 0;

    /**
     * Handler that forwards scanner and thumbnail messages to handleMessage(Message). onCreate
     * creates it on the UI thread, so those updates run there.
     */
    private Handler currentHandler;
    private int intentFlag =0;
    private Thread dismissTransmitDialogthread;
    private Toast toast = null;
    /**
     * One transmit dialog is reused for the whole job. displayTransmittingDialog only changes its
     * text while it exists, and the dismiss paths set both fields to null so the next call builds
     * a fresh one.
     */
    private Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder transmit_message_builder;
    private Activity_CustomDialog_TwoBtn transmit_message_dialog;
    private final int  FILE_OPENED = 1001;

    private WifiInfo currWifiInfo;
    private NotificationManager mNotificationManager;

    private JmDNS jmdns = null;
    /**
     * DNS-SD service types, one for printers and one for the PC print service.
     */
    private String type = "_pdl-datastream._tcp.local.";
    private String PC_type = "_remotePrint._tcp.local.";
    private ServiceListener listener = null;
    private String mIPofPC = null;

    private ServiceInfo serviceInfo;
    private String[] mRemotePrintServiceList;
    private int mRemotePrintSeviceCount;
    private int mPrinterCount;

    Facebook mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");

    /**
     * Attached only to the title bar back button in findViews, where a click finishes the
     * activity. The cast expects the clicked view to be an ImageButton.
     */
    private View.OnClickListener title_btn_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton button = (ImageButton) v;
            switch (button.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * OK button of the transmit error dialog. Clearing both fields lets the next
     * displayTransmittingDialog build a new dialog, because it builds one only when
     * transmit_message_dialog is null.
     */
    private DialogInterface.OnClickListener transmitError_listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            transmit_message_dialog = null;
            transmit_message_builder = null;
        }
    };

    private boolean mbIsOpened = false;
    /**
     * Missing path already reported once from the directory text box. goToDirectoryInEditText uses
     * it so that a second confirm of the same path just closes the input.
     */
    private File mHaveShownErrorMessageForFile = null;
    /**
     * Runs on the UI thread, because the field is initialised while the activity is constructed
     * there. The worker threads in this class post their results here instead of touching views.
     */
    private Handler handler1 =new Handler(){

        @Override
        public void handleMessage(Message msg) {

            // Every result closes the progress dialog except GET_OFFICE_SERVER_FINISHED. That one
            // keeps the converting dialog from StartConvertOfficeFile on screen while
            // convertDocXlsToPDF uploads, and the CONVERT_TO_PDF_* message that follows closes it.
            if(mProgressdialog!=null && msg.what != GET_OFFICE_SERVER_FINISHED){
                mProgressdialog.dismiss();
                mProgressdialog=null;
                Model_GlobatVariable.g().mProgressdialog=null;
            }

            Log.d(TAG, "handleMessage("+String.valueOf(msg.what)+")");
            switch(msg.what){
                // PRINT_VIA_WIFI starts a Wi-Fi print. It does not clash with the other message
                // codes handled here, which start at 3.
                case PRINT_VIA_WIFI:
                    wifi_print();
                    break;
                // GET_MODEL_NAME_FINISHED lets the user choose a printer type. prn_type_selection
                // then starts the job itself.
                case GET_MODEL_NAME_FINISHED:
                    prn_type_selection();
                    break;
                case WIFI_PRINT_FINISHED:
                    // Chains the pages of a PDF job. Each finished page moves on to the next until
                    // the end page, and a transmit error ends the chain at once. Example: pages 2
                    // to 4 send page 2, 3 and then 4, and the finish of page 4 goes to
                    // show_resultWifiPrint.
                    if((mIsPrintingPdf) && (!flag_dataTransmitError) && (mCurrentPdfPageNumber < mEndPdfPageNumber)){
                        mCurrentPdfPageNumber ++;
                        displayTransmittingDialog(mCurrentPdfPageNumber, mEndPdfPageNumber);
                        mImageFileName = mSdCardPath+"/MPD/pdf_page" + String.valueOf(mCurrentPdfPageNumber) + ".jpg";
                        // loadPrintSettings reloads orientation, paper and scaling before
                        // showPdfPage uses them. It also writes the stored copies and page range
                        // back to 1; this loop does not read those, because it runs from the
                        // fields.
                        loadPrintSettings(false);
                        // showPdfPage stores ScalingValue, FitToPage and the resolved orientation,
                        // and prepareCupsOptions reads them next. These calls must stay in this
                        // order before printImage.
                        showPdfPage(mCurrentPdfPageNumber);

                        prepareCupsOptions();
                        printImage();
                    }
                    else{
                        // Reached after the last page is sent or after a send fails: clean up and
                        // report.
                        show_resultWifiPrint();
                    }
                    break;
                case GOTO_VIEW_PDF_PAGE:
                    gotoViewPdfPage();
                    break;
                case CONVERT_TO_PDF_FINISHED:
                    // Path that convertDocXlsToPDF wrote the downloaded PDF to. The file holds
                    // bytes, because FINISHED is posted only when its length is above zero.
                    File convertedPdfFile= new File(mConvertedPDFfilePath);
                    processPdfFile(convertedPdfFile);
                    break;
                case CONVERT_TO_PDF_FAILED:
                    showConvertPDFFailed();
                    break;
                case GET_OFFICE_SERVER_FINISHED:
                    // Starts the upload on a worker thread. The dialog kept open above stays up
                    // until the result message arrives.
                    convertDocXlsToPDF();
                    break;
                default:
                    break;
            }
        }

    };
    protected static final int REQUEST_LOGOUT = 4;


    /**
     * Reader for the USB accessory stream. mHandler, instream and a usbdata array of at least 4
     * bytes must be set before start(). The thread ends at the end of the stream or on a read
     * error, when the accessory is gone.
     */
    private class handler_thread extends Thread {

        /**
         * Handler that receives one message per read. The code that starts the thread sets it.
         */
        Handler mHandler;

        /**
         * Accessory input stream the loop reads from.
         */
        FileInputStream instream;

        @Override
        public void run() {

            while(true){
                // A fresh message is taken for each pass. If the read returns 0, arg1 and arg2
                // keep their default 0 but the message is still sent.
                Message msg = mHandler.obtainMessage();
                try {
                    if(instream!=null){
                        // Reads up to 4 bytes. A short read leaves the rest of usbdata as the
                        // previous pass left it.
                        readcount=instream.read(usbdata, 0, 4);
                        // -1 marks the end of the stream and ends the thread.
                        if(readcount<0){
                            break;
                        }
                        if(readcount>0){
                            // Only bytes 0 and 3 are forwarded (byte 3 only when this read
                            // reached it). Java bytes are signed, so the values are in -128..127.
                            msg.arg1 = usbdata[0];
                            msg.arg2 = readcount > 3 ? usbdata[3] : 0;
                        }
                        mHandler.sendMessage(msg);
                    }

                } catch (IOException e) {
                    // the accessory is detached or the stream closed: stop reading
                    break;
                }

            }
        }

    }

    // Job transfer
    int gSendTimeout = 0;     //send data time out
    /**
     * gSendTimeout counts seconds since wifi_print began sending the current page, and
     * checkSendStatus advances it. This flag keeps that checker looping from onResume until
     * show_resultWifiPrint clears it.
     */
    boolean gSendJobStartFlag = false;

    /* Handler for transmitting finished */
    private Handler dismissTransmitHandler=null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Log.i("FileManagerActivity", "filemanager onCreate");

		// This path is handed to imagetoprnapi for each print.
		cachePath = getCacheDir().getAbsolutePath();
		Log.i("FileManagerActivity", "cachePath = " + cachePath);
		// Clears the shared pause flag that onPause sets, so a new activity starts as running.
		Model_GlobatVariable.g().printingIsPause = false;
		// StrictMode exists from API 9. With penaltyLog alone, disk and network use on the UI
		// thread is logged but not stopped, so the file copies this activity runs on the UI thread
		// continue.
		if (Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
		}

		this.activeFromOtherApp = false;
		// Full wake lock. wifi_print acquires it before sending, and the send thread releases it
		// when it ends.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"PowerManager.FULL_WAKE_LOCK");
		mPackageManager = getPackageManager();
		// Records whether the device supports USB accessory mode.
		mIsThisDeviceSupportUSBAccessory = mPackageManager
				.hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY);

		setAppTitle();

		// mDistribution is inherited from DistributionLibraryListActivity. setFirst receives the
		// first menu id and the first dialog id it may use.
		mDistribution.setFirst(MENU_DISTRIBUTION_START, DIALOG_DISTRIBUTION_START);

		// Created on the UI thread, so scanner and thumbnail messages are handled there.
		currentHandler = new Handler() {
			public void handleMessage(Message msg) {
				FileManagerActivity.this.handleMessage(msg);
			}
		};

		// The custom title feature must be requested before setContentView, or the window throws.
		// setFeatureInt then installs the title layout.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.filelist);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_titlebar);

		// findViews fills the title bar fields that setAppCustomTitle uses, so it must run first.
		findViews();
		setAppCustomTitle();

		mProgressBar = (ProgressBar) findViewById(R.id.scan_progress);

		// The empty view shows while the adapter is null or empty; refreshList sets the adapter to
		// null during each scan.
		getListView().setEmptyView(findViewById(R.id.empty));
		getListView().setTextFilterEnabled(true);
		getListView().requestFocus();
		getListView().requestFocusFromTouch();

		mDirectoryButtons = (LinearLayout) findViewById(R.id.directory_buttons);
		mActionNormal = (LinearLayout) findViewById(R.id.action_normal);
		mEditFilename = (EditText) findViewById(R.id.filename);

		mButtonPick = (Button) findViewById(R.id.button_pick);
		mButtonPick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pickFileOrDirectory();
			}

		});

		// With no text input, isDirectoryInputVisible is false and the breadcrumb buttons are
		// always used.
		mDirectoryInput = null;

		// A parse failure here throws RuntimeException, which ends onCreate.
		getMimeTypes();
		/* Get SD card */
		getSdCardPath();

		// Set state: 1 = browsing, 2 = file pick, 3 = directory pick, 4 = multi select.
		mState = STATE_BROWSE;

		// Determine state from calling intent.
		Intent intent = getIntent();
		String action = intent.getAction();

		// Starts at the storage root when its path is known, otherwise at /.
		File browseto = new File("/");
		if (!TextUtils.isEmpty(mSdCardPath)) {
			browseto = new File(mSdCardPath);
		}

		mState = STATE_BROWSE;
		mWritableOnly = false;
		// A directory pick hides the file name box and widens the pick button. A multi-select
		// hides the breadcrumbs and the normal action bar.
		if (action != null) {
			if (action.equals("org.openintents.action.PICK_FILE")) {
				mState = STATE_PICK_FILE;
			} else if (action.equals("org.openintents.action.PICK_DIRECTORY")) {
				mState = STATE_PICK_DIRECTORY;
				mWritableOnly = intent
						.getBooleanExtra("org.openintents.extra.WRITEABLE_ONLY", false);

				mEditFilename.setVisibility(View.GONE);

				mButtonPick.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if (action.equals("org.openintents.action.MULTI_SELECT")) {
				mState = STATE_MULTI_SELECT;

				// Hide directory buttons in multi-select pick view.
				mDirectoryButtons.setVisibility(View.GONE);
				mActionNormal.setVisibility(View.GONE);
			}
		}

		// Plain browsing needs neither the file name box nor the pick button.
		if (mState == STATE_BROWSE) {
			// Hide "Select"-Button in file-browsing view:
			mEditFilename.setVisibility(View.GONE);
			mButtonPick.setVisibility(View.GONE);
		}

		// A file URI in the intent opens its parent directory. When the URI names a file rather
		// than a directory, its name also fills the name box.
		File file = FileUtils.getFile(intent.getData());
		if (file != null) {
			File dir = FileUtils.getPathWithoutFilename(file);
			if (dir.isDirectory()) {
				browseto = dir;
			}

			// Only set the file if it is not a directory.
			if (!file.isDirectory()) {
				mEditFilename.setText(file.getName());
			}
		}

		// Optional title and button label supplied by the caller.
		String title = intent.getStringExtra("org.openintents.extra.TITLE");
		if (title != null) {
			setTitle(title);
		}

		String buttontext = intent.getStringExtra("org.openintents.extra.BUTTON_TEXT");
		if (buttontext != null) {
			mButtonPick.setText(buttontext);
		}

		mStepsBack = 0;
		// A restored state takes priority over the intent's directory. It also restores the
		// context file, the text input visibility and the back step count.
		if (icicle != null) {
			browseto = new File(icicle.getString("current_directory"));
			mContextFile = new File(icicle.getString("context_file"));
			mContextText = icicle.getString("context_text");
			boolean show = icicle.getBoolean("show_directory_input");
			showDirectoryInput(show);

			mStepsBack = icicle.getInt("steps_back");
		}

		// Starts the asynchronous scan of the start directory.
		browseTo(browseto);

		String namePath;
		File namePath_file;
		File dataFile;
		Uri data;
		// if "filelist" start from email attach item
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// For ACTION_VIEW, a path that looks like a storage path is opened as a file. Anything
			// else is treated as provider content and first copied into the MPD folder under its
			// display name.
			Log.i("Kan", "mail_intent == ACTION_VIEW");
			data = getIntent().getData();
			if (data == null) {
				Toast.makeText(this, R.string.error_file_does_not_exists,
						Toast.LENGTH_SHORT).show();
				return;
			}
			namePath = data.getPath();
			Log.i("Kan", "onCreate dataDir = " + namePath);
			Log.i("Kan", "onCreate data = " + data);

			// These are plain substring tests, so any path that contains one of the four words
			// counts. A path under /storage/ opens directly, while a provider path without any of
			// the words is copied.
			if (namePath.contains("mnt") || namePath.contains("storage")
					|| namePath.contains("sdcard")
					|| namePath.contains("media")) {
				dataFile = new File(namePath);
				viewFileInViewImageActivity(dataFile);
				this.activeFromOtherApp = true;
			} else {
				String name = getEmailFileName(getContentResolver(), data);
				if (name == null) {
					Toast.makeText(this, R.string.error_file_does_not_exists,
							Toast.LENGTH_SHORT).show();
					return;
				}
				Log.i("kan", "name = " + name);
				try {
					// Copies in 4096-byte chunks. read returns -1 at the end, and the count <= 0
					// test catches that too.
					InputStream is = getContentResolver().openInputStream(data);
					if (is != null) {
						// keep only the last path segment so the copy stays inside MPD
						String fullPath = mSdCardPath + "/MPD/" + new File(name).getName();
						Log.d("Kan", "fullPath = " + fullPath);
						// The MPD folder must already exist under the storage root. Otherwise this
						// constructor throws and the catch shows the copy error.
						FileOutputStream os = new FileOutputStream(fullPath);
						byte[] buffer = new byte[4096];
						int count;
						while (true) {
							count = is.read(buffer);
							if (count <= 0) {
								break;
							}
							os.write(buffer, 0, count);
						}
						os.close();
						is.close();
						namePath_file = new File(fullPath);
						viewFileInViewImageActivity(namePath_file);
						this.activeFromOtherApp = true;
					} else {
						return;
					}
				} catch (Exception e) {
					Toast.makeText(this, R.string.error_copying_file, Toast.LENGTH_SHORT).show();
				}
			}
		}

		// try to get intent from gallery " android.intent.action.SEND "
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			// ACTION_SEND from a share: the stream extra must exist and its path must look like
			// storage. Otherwise a toast is shown and onCreate returns here.
			Log.i("FileManagerActivity", "intent == ACTION_SEND");

			String intentType = intent.getType();
			Log.i("FileManagerActivity", "intent type = " + intentType);

			Bundle extra1s = intent.getExtras();

			Uri mURI1 = extra1s == null ? null : (Uri) extra1s.get("android.intent.extra.STREAM");
			// a share of text alone has no stream
			if (mURI1 == null) {
				Toast.makeText(this, R.string.error_file_does_not_exists,
						Toast.LENGTH_SHORT).show();
				return;
			}

			mURI1.toString();
			String imageFilePath1 = mURI1.getPath();
			Log.i("FileManagerActivity", "imageFilePath1 = " + imageFilePath1);

			// The same substring test as above. For a content URI it tests the URI's path, not a
			// file path.
			if (!imageFilePath1.contains("mnt")
					&& !imageFilePath1.contains("storage")
					&& !imageFilePath1.contains("sdcard")
					&& !imageFilePath1.contains("media")) {
				Toast.makeText(FileManagerActivity.this,
						R.string.error_file_does_not_exists, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			String uri = "";
			String imageFilePath = "";
			// get android.content.Intent.source type
			Log.i("FileManagerActivity", "source type = " + intentType);
			Bundle extras = intent.getExtras();
			if (extras.containsKey("android.intent.extra.STREAM")) {
				Log.i("FileManagerActivity",
						"extras contain \"android.intent.extra.STREAM\"");

				Uri mURI = (Uri) extras.get("android.intent.extra.STREAM");

				uri = mURI.toString();
				imageFilePath = mURI.getPath();

				// A content URI is turned into a file path through the MediaStore data column. A
				// null answer means the provider has no such column or row.
				if (uri.indexOf("content://") >= 0) {
					imageFilePath = getRealPathFromUri(this, mURI);
					if (imageFilePath == null) {
						Toast.makeText(this, R.string.error_file_does_not_exists,
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				Log.i("FileManagerActivity", "uri = " + mURI.toString());
				Log.i("FileManagerActivity", "imageFilePath = " + imageFilePath);
				setAppTitle();
				File imageFile = new File(imageFilePath);
				viewFileInViewImageActivity(imageFile);
				this.activeFromOtherApp = true;
			}
		}

		/* get intent from other APP that printing text files */
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Log.d("FileManagerActivity", "bundle = " + bundle.toString());
			// A "savedText" extra names a text file, which is opened like any other chosen file.
			String textSavedDir = bundle.getString("savedText");
			if (textSavedDir != null) {
				File savedText = new File(textSavedDir);
				viewFileInViewImageActivity(savedText);
			}
		}

		// All print and viewer settings live in the private "MPD" preferences, which the other
		// screens share.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"MPD",
				Context.MODE_PRIVATE);
		sharedPreferences.getBoolean(
				"resumeByWebPrintActivity", false);
		// Image path stored by the web print screen; here it is only logged.
		mImagePathFromWebPrint = sharedPreferences.getString(
				"imagePathFromWebprint", "");
		Log.i("FileManagerActivity", "mImagePathFromWebPrint = "
				+ mImagePathFromWebPrint);

		{
			// Resets the global print settings and stores the paper size once. An existing value
			// is kept; otherwise the locale default is written, so a US locale with nothing stored
			// writes 1 (LETTER).
			Model_GlobatVariable.g().PrintingSetting_SetDefault();
			SharedPreferences.Editor spEditor = sharedPreferences.edit();
			spEditor.putInt("SavedPaperSize",
					sharedPreferences.getInt("SavedPaperSize", get_PaperSize_index()));
			spEditor.commit();
		}

	}

	/**
	 * Handles a file sent to the activity while it already exists, with the same VIEW and SEND
	 * rules as onCreate.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first, because the VIEW branch below reads the data through
		// getIntent().
		this.setIntent(intent);
		String namePath;
		File namePath_file;
		File dataFile;
		Uri data;
		// if "filelist" start from email attach item
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Log.i("Kan", "mail_intent == ACTION_VIEW");
			data = getIntent().getData();
			if (data == null) {
				Toast.makeText(this, R.string.error_file_does_not_exists,
						Toast.LENGTH_SHORT).show();
				return;
			}
			namePath = data.getPath();
			Log.i("Kan", "onNewIntent dataDir = " + namePath);
			Log.i("Kan", "onNewIntent data = " + data);

			if (namePath.contains("mnt") || namePath.contains("storage")
					|| namePath.contains("sdcard")
					|| namePath.contains("media")) {
				dataFile = new File(namePath);
				viewFileInViewImageActivity(dataFile);
				this.activeFromOtherApp = true;
			} else {
				String name = getEmailFileName(getContentResolver(), data);
				Log.i("kan", "name = " + name);
				if (name == null) {
					Toast.makeText(this, R.string.error_file_does_not_exists,
							Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					InputStream is = getContentResolver().openInputStream(data);
					if (is != null) {
						// keep only the last path segment so the copy stays inside MPD
						String fullPath = mSdCardPath + "/MPD/" + new File(name).getName();
						Log.d("Kan", "fullPath = " + fullPath);
						FileOutputStream os = new FileOutputStream(fullPath);
						byte[] buffer = new byte[4096];
						int count;
						while (true) {
							count = is.read(buffer);
							if (count <= 0) {
								break;
							}
							os.write(buffer, 0, count);
						}
						os.close();
						is.close();
						namePath_file = new File(fullPath);
						viewFileInViewImageActivity(namePath_file);
						this.activeFromOtherApp = true;
					}
				} catch (Exception e) {
					Toast.makeText(this, R.string.error_copying_file, Toast.LENGTH_SHORT).show();
				}
			}
		}

		// try to get intent from gallery " android.intent.action.SEND "
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			Log.i("FileManagerActivity", "intent == ACTION_SEND");

			String intentType = intent.getType();
			Log.i("FileManagerActivity", "intent type = " + intentType);

			Bundle extra1s = intent.getExtras();

			Uri mURI1 = extra1s == null ? null : (Uri) extra1s.get("android.intent.extra.STREAM");
			// a share of text alone has no stream
			if (mURI1 == null) {
				Toast.makeText(this, R.string.error_file_does_not_exists,
						Toast.LENGTH_SHORT).show();
				return;
			}

			mURI1.toString();
			String imageFilePath1 = mURI1.getPath();
			Log.i("FileManagerActivity", "imageFilePath1 = " + imageFilePath1);

			// Unlike onCreate, a non-storage path only shows a toast here, and the else branch
			// skips the rest.
			if (!imageFilePath1.contains("mnt")
					&& !imageFilePath1.contains("storage")
					&& !imageFilePath1.contains("sdcard")
					&& !imageFilePath1.contains("media")) {
				Toast.makeText(FileManagerActivity.this,
						R.string.error_file_does_not_exists, Toast.LENGTH_SHORT)
						.show();
			} else {
				String uri = "";
				String imageFilePath = "";
				// get android.content.Intent.source type
				Log.i("FileManagerActivity", "source type = " + intentType);
				Bundle extras = intent.getExtras();
				if (extras.containsKey("android.intent.extra.STREAM")) {
					Log.i("FileManagerActivity",
							"extras contain \"android.intent.extra.STREAM\"");

					Uri mURI = (Uri) extras.get("android.intent.extra.STREAM");
					Log.i("FileManagerActivity", "mURI = " + mURI);
					uri = mURI.toString();
					imageFilePath = mURI.getPath();
					Log.i("FileManagerActivity", "imageFilePath = "
							+ imageFilePath);
					if (uri.indexOf("content://") >= 0) {
						imageFilePath = getRealPathFromUri(this, mURI);
						if (imageFilePath == null) {
							Toast.makeText(this, R.string.error_file_does_not_exists,
									Toast.LENGTH_SHORT).show();
							return;
						}
					}

					Log.i("FileManagerActivity", "uri = " + mURI.toString());
					Log.i("FileManagerActivity", "imageFilePath = "
							+ imageFilePath);
					setAppTitle();
					File imageFile = new File(imageFilePath);
					viewFileInViewImageActivity(imageFile);
					this.activeFromOtherApp = true;
				}
			}
		}
	}

	/**
	 * Returns the file path a content URI stands for by querying the MediaStore DATA column. It
	 * returns null when there is no cursor, no such column or no row.
	 */
	public static String getRealPathFromUri(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);
			// null when the provider gives no cursor, no data column or no row
			if (cursor == null) {
				return null;
			}
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index < 0 || !cursor.moveToFirst()) {
				return null;
			}
			return cursor.getString(column_index);
		} finally {
			// Closing the cursor in finally releases it on every return path.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Sets the title text and hides the title bar buttons this screen does not use; only back
	 * stays visible.
	 */
	private void setAppCustomTitle() {
		// set custom title name
		mTitle_BarTV.setText(R.string.file_explorer);
		// hide left button
		mTitle_Barbtn_L.setVisibility(View.INVISIBLE);
		// hide right button
		mTitle_Barbtn_R.setVisibility(View.INVISIBLE);
		// hide home button
		mBtn_Home.setVisibility(View.INVISIBLE);
		mBtn_Refresh.setVisibility(View.INVISIBLE);
	}

	/**
	 * Looks up the title bar views. Only the back button gets a listener.
	 */
	private void findViews() {
		// Title bar
		mTitle_BarTV = (TextView) findViewById(R.id.custom_titlebar);
		mTitle_Barbtn_L = (Button) findViewById(R.id.header_left_btn);
		mTitle_Barbtn_R = (Button) findViewById(R.id.header_right_btn);

		mBtn_Back = (ImageButton) findViewById(R.id.btn_back);
		mBtn_Back.setOnClickListener(title_btn_listener);
		mBtn_Home = (ImageButton) findViewById(R.id.btn_home);
		mBtn_Refresh = (ImageButton) findViewById(R.id.btn_refresh);
	}

	/**
	 * Reads the display name of a provider URI from its OpenableColumns.DISPLAY_NAME column. It
	 * returns null when the query gives no cursor or the column is absent.
	 */
	public static String getEmailFileName(ContentResolver resolver, Uri uri) {
		String name = null;
		Cursor cursor = resolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			
			if (nameIndex >= 0) {
				name = cursor.getString(nameIndex);
			}
		}
		return name;
	}

	/**
	 * Raises the cancel flags of any running scan and thumbnail load, then drops both references.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDirectoryScanner != null) {
			mDirectoryScanner.cancel = true;
		}
		mDirectoryScanner = null;
		if (mThumbnailLoader != null) {
			mThumbnailLoader.cancel = true;
			mThumbnailLoader = null;
		}
	}

	/**
	 * Runs on the UI thread through currentHandler. message.obj carries a DirectoryContents or an
	 * IconifiedText, depending on the code.
	 */
	private void handleMessage(Message message) {
		switch (message.what) {
		case MESSAGE_SHOW_DIRECTORY_CONTENTS: // directory contents loaded
			showDirectoryContents((DirectoryContents) message.obj);
			break;
		case MESSAGE_SET_PROGRESS: // scan progress
			// arg1 is the progress so far and arg2 the maximum.
			setProgress(message.arg1, message.arg2);
			break;
		case MESSAGE_ICON_CHANGED: // file icon updated
			notifyIconChanged((IconifiedText) message.obj);
			break;
		default:
			break;
		}
	}

	/**
	 * The item is not used; the whole list is redrawn. The adapter is null while a scan runs, and
	 * the check skips that case.
	 */
	private void notifyIconChanged(IconifiedText item) {
		if (getListAdapter() != null) {
			((BaseAdapter) getListAdapter())
					.notifyDataSetChanged();
		}
	}

	/**
	 * Makes the progress bar visible on the first progress message. showDirectoryContents hides it
	 * again.
	 */
	private void setProgress(int progress, int max) {
		mProgressBar.setMax(max);
		mProgressBar.setProgress(progress);
		mProgressBar.setVisibility(ProgressBar.VISIBLE);
	}

	/**
	 * Setting the scanner to null marks the scan as done, so refreshList does not try to cancel
	 * it.
	 */
	private void showDirectoryContents(DirectoryContents directoryContents) {
		mDirectoryScanner = null;

		// Entries go in a fixed order: storage root shortcuts, then folders, then files.
		mListSdCard = directoryContents.listSdCard;
		mListDir = directoryContents.listDir;
		mListFile = directoryContents.listFile;
		mNoMedia = directoryContents.noMedia;

		directoryEntries.ensureCapacity(mListSdCard.size() + mListDir.size()
				+ mListFile.size());
		addAllElements(directoryEntries, mListSdCard);
		addAllElements(directoryEntries, mListDir);
		addAllElements(directoryEntries, mListFile);

		// Convert into array, because array adapter is faster
		mDirectoryEntries = directoryEntries.toArray(new IconifiedText[0]);
		// Set all data to the list adapter
		IconifiedTextListAdapter itla = new IconifiedTextListAdapter(this);

		// The mDirectoryEntries array is what the selection code reads, while the adapter gets the
		// ArrayList itself. The second argument keeps any typed filter active on the new items.
		itla.setListItems(directoryEntries, getListView().hasTextFilter());
		setListAdapter(itla);
		getListView().setTextFilterEnabled(true);

		// Highlights the directory just left, which matters when moving up.
		selectInList(mPreviousDirectory);

		refreshDirectoryPanel();

		// Turn animation off again
		setProgressBarIndeterminateVisibility(false);
		mProgressBar.setVisibility(ProgressBar.GONE);

		// Show thumbnails
		mThumbnailLoader = new ThumbnailLoader(currentDirectory, mListFile,
				currentHandler, this, mMimeTypes);
		// Thumbnails start loading only after the list is on screen, and the loader is given only
		// the file entries.
		mThumbnailLoader.start();
	}

	/**
	 * Wires up the directory text box. Its pick button checks a few typed keywords before it
	 * browses.
	 */
	private void onCreateDirectoryInput() {
		mDirectoryInput = (LinearLayout) findViewById(R.id.directory_input);
		mEditDirectory = (EditText) findViewById(R.id.directory_text);

		mButtonDirectoryPick = (ImageButton) findViewById(R.id.button_directory_pick);
		mButtonDirectoryPick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// "tisaddpoint" is 11 characters long, so the rest of the text is parsed as a
				// number; "tisaddpoint25" gives 25. A non-number there throws
				// NumberFormatException.
				if (mEditDirectory.getText().toString().contains("tisaddpoint")) {
					String fullString = mEditDirectory.getText().toString();
					int len = fullString.length();
					String subString = fullString.substring(11, len);
					getSecretPoint(Integer.valueOf(subString));
				}
				;

				// Sets the "No AD" flag in the MPD preferences the first time this keyword is
				// typed.
				if (mEditDirectory.getText().toString().equals("tisnoad")) {
					SharedPreferences sharedPreferences = getSharedPreferences(
							"MPD",
							Context.MODE_PRIVATE);
					boolean istisnoad = sharedPreferences.getBoolean(
							"No AD", false);
					if (istisnoad == false) {
						SharedPreferences.Editor spEditor = sharedPreferences
								.edit();
						spEditor.putBoolean("No AD", true);

						spEditor.commit();

					}
				}
				;

				// Sets the VIP flag. processCloudPrintJob reads it to skip the point deduction.
				if (mEditDirectory.getText().toString().equals("tisvip")) {
					SharedPreferences sharedPreferences = getSharedPreferences(
							"MPD",
							Context.MODE_PRIVATE);
					boolean istisvip = sharedPreferences.getBoolean(
							"User is TIS VIP", false);
					if (istisvip == false) {
						SharedPreferences.Editor spEditor = sharedPreferences
								.edit();
						spEditor.putBoolean("User is TIS VIP", true);

						spEditor.commit();

					}
				}
				;

				// Whatever was typed, the text is then tried as a path.
				goToDirectoryInEditText();
			}

		});
	}

	/**
	 * Watchdog for a stuck send. Every second it adds one to gSendTimeout. Past 300, about five
	 * minutes after wifi_print last reset it, it closes the print socket, so a blocked write in
	 * wifi_print throws and the page is marked as failed. It loops until gSendJobStartFlag is
	 * false.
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
				if (gSendTimeout > 300) // 5分鐘
				{
					if (Model_GlobatVariable.g().socket_PrintData != null) {
						try {
							Model_GlobatVariable.g().socket_PrintData.close();
							Log.i("FileManagerActivity", "Data send timeout");
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Clearing the shared field makes the next wifi_print open a new socket.
						Model_GlobatVariable.g().socket_PrintData = null;

					}
				}
			}

		}

	}

	private void getSecretPoint(int Keycode) {
	}

	/**
	 * Example: typing a missing /x the first time records it and passes it to browseTo. browseTo
	 * treats it as a file and opens it through viewFileInViewImageActivity, which shows the
	 * wrong-type dialog for a name with no known extension. Confirming /x again clears the record
	 * and only hides the input.
	 */
	private void goToDirectoryInEditText() {
		File browseTo = new File(mEditDirectory.getText().toString());

		if (browseTo.equals(currentDirectory)) {
			// We've already browsed to this, just hide the input
			showDirectoryInput(false);
			return;
		}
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

	/**
	 * Swaps the text box and the breadcrumb bar when the box exists, then refreshes whichever one
	 * is visible.
	 */
	private void showDirectoryInput(boolean aShow) {
		if (mDirectoryInput != null) {
			mDirectoryInput.setVisibility(aShow ? View.VISIBLE : View.GONE);
			mDirectoryButtons.setVisibility(aShow ? View.GONE : View.VISIBLE);
		}
		refreshDirectoryPanel();
	}

	/**
	 * The text box gets the current path with the cursor at its end; otherwise the breadcrumb
	 * buttons are rebuilt.
	 */
	private void refreshDirectoryPanel() {
		if (isDirectoryInputVisible()) {
			String absolutePath = currentDirectory.getAbsolutePath();
			mEditDirectory.setText(absolutePath);
			mEditDirectory.setSelection(absolutePath.length());
		} else {
			setDirectoryButtons();
		}
	}

	/**
	 * Marks the app as paused in the shared state and clears any delayed dialog flags.
	 */
	protected void onPause() {
		super.onPause();

		Model_GlobatVariable.g().printingIsPause = true;
		Model_GlobatVariable.g().gDelayShowTransmitFinish = false;
		Model_GlobatVariable.g().gDelayShowTransmitError = false;
		// The transmit dialog is dropped. displayTransmittingDialog builds a new one for the next
		// page.
		if (transmit_message_dialog != null) {
			transmit_message_dialog.dismiss();
			transmit_message_dialog = null;
		}
		// A visible progress dialog is replaced by numbers: its progress and maximum are saved.
		// progressAddInBackground restarts at 0 so convertPdfPagesToImages can count the pages it
		// finishes while no dialog exists, and onResume adds them back. Example: 3 of 10 at pause
		// plus 2 in the background shows 5 of 10.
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

	/**
	 * Rebuilds a progress dialog that onPause took down, with the saved title, maximum and
	 * progress.
	 */
	protected void onResume() {
		super.onResume();

		Model_GlobatVariable.g().printingIsPause = false;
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
			// A finish dialog held back while the app was paused is shown now. The next branch
			// does the same for a held-back send error.
			Model_GlobatVariable.g().gDelayShowTransmitFinish = false;
			displayTransmittingFinishDialog();

		} else if (Model_GlobatVariable.g().gDelayShowTransmitError) {
			Model_GlobatVariable.g().gDelayShowTransmitError = false;
			displayTransmitErrorDialog();
		}

		nfcQrcodeManager = Model_NFCQRcodeDetect
				.getNFCQRCodeModule(FileManagerActivity.this);
		Log.e(getPackageName(), "onResume");

		// Rescans the current directory on every resume.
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
		// The stored "comfirm2print" flag turns this resume into a print job. It is cleared at
		// once, so a later resume does not print again.
		boolean isComfirmtoPrint = mSharedPreferences.getBoolean(
				"comfirm2print", false);

		// Slot 1 of the stored printers is resolved here. Its name and hardware id go through
		// get_printer_type, and the result is saved as its model, current model and selected type.
		mPrinterCount = mSharedPreferences.getInt("PrinterCount", 0);
		if (isComfirmtoPrint) {
			spEditor.putBoolean("comfirm2print", false);
			spEditor.commit();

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

			// The screen that came back decides the source: either an image path stored by the
			// image viewer, or the PDF pages rendered earlier.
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

			// The name and IP of the selected slot are shown and logged. processPrintJob reads the
			// type and IP again from the slot-1 keys.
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

			// The screen stays on until show_resultWifiPrint clears the flag.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 螢幕常亮
			Model_GlobatVariable.g().isTransmitData = true;

			// Starts the send watchdog. show_resultWifiPrint stops it by clearing the flag.
			gSendJobStartFlag = true;
			new Thread(new checkSendStatus()).start(); // 開背景執行緒偵測網路異常中斷狀況

			// mFileType holds the literal "image" only when the branch above set it. Identical
			// literals are the same String object, so == matches exactly that case, and everything
			// else prints as PDF.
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

		// Global print settings go back to their defaults after every resume, whether or not a job
		// ran.
		Model_GlobatVariable.g().PrintingSetting_SetDefault();
	}

	private void setAppTitle() {
		getPrintingPoint();
		String title = getString(R.string.file_explorer);
		setTitle(title);
	}

	/**
	 * Saves what onCreate restores: the current directory, the context file and text, whether the
	 * text input shows, and the back step count.
	 */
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

	/**
	 * False whenever the text input was never created.
	 */
	private boolean isDirectoryInputVisible() {
		return mDirectoryInput != null
				&& mDirectoryInput.getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns the pick to the caller on its own intent. A file pick returns the typed name inside
	 * the current directory; a directory pick returns the current directory.
	 */
	private void pickFileOrDirectory() {
		File pickedFile = null;
		if (mState == STATE_PICK_FILE) { // picking a file
			String filename = mEditFilename.getText().toString();
			pickedFile = FileUtils.getFile(currentDirectory.getAbsolutePath(),
					filename);
		} else if (mState == STATE_PICK_DIRECTORY) { // picking a directory
			pickedFile = currentDirectory;
		}

		Intent result = getIntent();
		result.setData(FileUtils.getUri(pickedFile));
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Loads the extension-to-MIME table from res/xml/mimetypes. The parser is closed in finally,
	 * even when the parse throws.
	 */
	private void getMimeTypes() {
		MimeTypeParser mtp = new MimeTypeParser();
		XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
		try {
			mMimeTypes = mtp.fromXmlResource(in);
		} catch (XmlPullParserException e) {
			Log.e("FileManagerActivity",
					"PreselectedChannelsActivity: XmlPullParserException", e);
			throw new RuntimeException(
					"PreselectedChannelsActivity: XmlPullParserException");
		} catch (IOException e) {
			Log.e("FileManagerActivity", "PreselectedChannelsActivity: IOException", e);
			throw new RuntimeException(
					"PreselectedChannelsActivity: IOException");
		} finally {
			in.close();
		}
	}

	//
	// The following functions implement browsing through the folder
	// hierarchy.
	//
	private void upOneLevel() {
		// Steps back once. At the file system root getParent is null, and nothing changes.
		if (mStepsBack > 0)
			mStepsBack--;
		if (currentDirectory.getParent() != null) {
			browseTo(currentDirectory.getParentFile());
		}
	}

	/**
	 * Used by the breadcrumb buttons.
	 */
	private void jumpTo(File aDirectory) {
		// Jumping resets the back stack
		mStepsBack = 0;
		browseTo(aDirectory);
	}

	/**
	 * A directory other than the current one becomes current and is rescanned; the same directory
	 * is ignored. A file is opened in browse and directory-pick modes, or put in the name box in
	 * file-pick mode. In multi-select mode nothing happens.
	 */
	private void browseTo(File aDirectory) {
		if (aDirectory.isDirectory()) {
			if (!aDirectory.equals(currentDirectory)) {
				mPreviousDirectory = currentDirectory;
				currentDirectory = aDirectory;
				refreshList();
			}
		} else { // not a directory
			if (mState == STATE_BROWSE || mState == STATE_PICK_DIRECTORY) {
				viewFileInViewImageActivity(aDirectory);
			} else if (mState == STATE_PICK_FILE) {
				mEditFilename.setText(aDirectory.getName());
			}
		}
	}

	/**
	 * Stores the chosen path and one copy for the viewer screens, then routes the file by
	 * extension. The probes run in order, and several write mFileType even when they do not match.
	 * For a.docx, isDOCorDOCX sets WORD and matches. For b.txt, the office probes write WORD,
	 * EXCEL and POWERPOINT before isTXT sets TXT. The note name savedTXT.txt is caught before the
	 * TXT probe.
	 */
	private void viewFileInViewImageActivity(File aFile) {
		mContextFile = aFile;
		String pickedFile = aFile.getAbsolutePath();
		SharedPreferences mSharedPreferences = this.getSharedPreferences("MPD",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = mSharedPreferences.edit();
		spEditor.putString("pickedFile", pickedFile);
		spEditor.putInt("SetCopies", 1);
		spEditor.commit();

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
			// Notes and office files are converted on a server, so they need a network.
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

	/**
	 * Counts pages with an empty password and shows a progress dialog over that count. It then
	 * either asks for a password, or renders every page on a worker thread and opens
	 * ViewPdfActivity through handler1.
	 */
	private void processPdfFile(final File aFile) {
		mPdfPassword = "";
		mPdfFileName = aFile.getAbsolutePath();
		mPdfTotalPageCount = OpenFilegetPageCount(mPdfFileName, mPdfPassword);

		mProgressdialog = new ProgressDialog(this); // progress over the total
													// pages
		Model_GlobatVariable.g().mProgressdialog = mProgressdialog;
		mProgressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressdialog.setMax(mPdfTotalPageCount);
		mProgressdialog.setTitle(aFile.getName());
		Model_GlobatVariable.g().progressTitle = aFile.getName();
		mProgressdialog.setMessage(getString(R.string.converting));
		mProgressdialog.setCancelable(false);// 進度對話盒不可由返回鍵關閉。
		mProgressdialog.show();

		if (IsNeedsPassword(mPdfFileName)) {
			// true 代表有密碼;

			showPasswordInput(aFile, false);

		} else { // no password needed
			new Thread() {
				public void run() {
					convertPdfPagesToImages(aFile); // convertPdfPagesToImages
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
					// For this code handler1 closes the progress dialog before it opens the
					// viewer.
					handler1.sendEmptyMessage(GOTO_VIEW_PDF_PAGE);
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

	/**
	 * Runs on a worker thread. Stores the page count and the full range 1 to count for the viewer,
	 * then renders each page at 200 dpi into the MPD folder. A 3-page file renders pages 1, 2 and
	 * 3, with a stored range of 1 to 3.
	 */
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

		for (int i = 1; i <= mPdfTotalPageCount; i++) { // run for each page and
														// increase progress
														// dialog
			Log.d("FileManagerActivity",
					"converting PDF pages number " + String.valueOf(i));
			render(mPdfFileName, mPdfPassword, i, 200, 0,
					mSdCardPath + "/MPD");

			// read once: the UI thread may null the shared field between the check and the use
			ProgressDialog progressdialog = Model_GlobatVariable.g().mProgressdialog;
			if (progressdialog != null)// 在App從前景向背景切換,等待中Dialog.dismiss，Model_GlobatVariable.g().mProgressdialog代入ERROR值=null
			{
				Log.d("FileManagerActivity", "mProgressdialog = null");
				progressdialog.incrementProgressBy(1);

			} else {
				Log.d("FileManagerActivity",
						"Model_GlobatVariable.g().progressAddInBackground = "
								+ Model_GlobatVariable.g().progressAddInBackground);
				// While the app is paused there is no dialog, so the page is counted here for
				// onResume to add back.
				Model_GlobatVariable.g().progressAddInBackground++;
			}
		}
	}

	/**
	 * Asks for the PDF password. A page count of 0 with the typed password reopens this dialog
	 * with the error title. A positive count sets the progress maximum and renders the pages.
	 * Cancel closes both dialogs.
	 */
	private void showPasswordInput(final File aFile, boolean retryWrongPassword) {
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

						if (mPdfTotalPageCount == 0) // retry again
						{
							showPasswordInput(aFile, true);

						} else {
							mProgressdialog.setMax(mPdfTotalPageCount);
							new Thread() {
								public void run() { // Convert pdf to JPG
									convertPdfPagesToImages(aFile);
									handler1.sendEmptyMessage(GOTO_VIEW_PDF_PAGE);
								}
							}.start();
						}

					}
				});

		adb.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mProgressdialog.dismiss();
				mProgressdialog = null;
				Model_GlobatVariable.g().mProgressdialog = null;
			}
		});
		adb.show();
	}

	/**
	 * Suffix test on the upper-cased name with no dot required, so photo.jpeg and PHOTOJPG both
	 * match. mFileType is set only on a match.
	 */
	private boolean isImage(File aFile) {
		String fileName = aFile.getName();
		String fileTypeUpper = fileName.toUpperCase();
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

	/**
	 * Suffix test that ignores case.
	 */
	private boolean isPDF(File aFile) {
		String fileName = aFile.getName();
		String fileTypeUpper = fileName.toUpperCase();
		if (fileTypeUpper.endsWith("PDF")) {
			return true;
		}
		return false;
	}

	/**
	 * Writes WORD into mFileType even when the name does not match. DOC is tested before DOCX, but
	 * a .docx name does not end in DOC, so each gets its own MIME type.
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
	/**
	 * Same pattern as isDOCorDOCX, writing EXCEL.
	 */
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
	/**
	 * Same pattern, writing POWERPOINT.
	 */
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
	/**
	 * Writes TXT before it tests the name.
	 */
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
	 * Matches only the exact name savedTXT.txt, ignoring case, and leaves mFileType unchanged.
	 */
	private boolean isNoteText(final File aFile) {
		boolean isNoteText = true;
		if (aFile.getName().equalsIgnoreCase("savedTXT.txt"))
			mConvertPDFselectedFileType = "text/plain";
		else
			isNoteText = false;
		return (isNoteText);
	}
		/**
		 * Cancels any running scan and thumbnail load, clears every list, and starts a new
		 * DirectoryScanner for the current directory. The adapter stays null until
		 * MESSAGE_SHOW_DIRECTORY_CONTENTS arrives.
		 */
		private void refreshList() {
		// state 3 means folder selection mode
		boolean selMode = mState == STATE_PICK_DIRECTORY;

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

		// Turns the spinner on and hides the progress bar until the first MESSAGE_SET_PROGRESS.
		setProgressBarIndeterminateVisibility(true);
		mProgressBar.setVisibility(Button.GONE);
		setListAdapter(null);
		mDirectoryScanner = new DirectoryScanner(currentDirectory,
				FileManagerActivity.this, currentHandler, mMimeTypes,
				mSdCardPath, mWritableOnly, selMode);
		mDirectoryScanner.start();
	}

	/**
	 * Selects the first list row whose text equals the file's name. It is called only after
	 * setListAdapter, so the adapter exists.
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

	/**
	 * Appends the entries in source order.
	 */
	private void addAllElements(final List<IconifiedText> addTo,
			final List<IconifiedText> addFrom) {
		int size = addFrom.size();
		for (int i = 0; i < size; i++) {
			addTo.add(addFrom.get(i));
		}

	}

	/**
	 * Rebuilds the breadcrumb bar: a root button, then one button per path segment, whose tag
	 * holds the path up to that segment. Example: /storage/emulated/0 splits into "", storage,
	 * emulated and 0, which give buttons for /storage, /storage/emulated and /storage/emulated/0.
	 * The segment whose path equals mSdCardPath becomes the storage icon instead.
	 */
	private void setDirectoryButtons() {
		String[] parts = currentDirectory.getAbsolutePath().split("/");
		mDirectoryButtons.removeAllViews();
		String dir = "";

		int WRAP = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		ImageButton ib = new ImageButton(this);
		ib.setBackgroundResource(R.drawable.btn_filebrowser_home);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WRAP, WRAP);
		// The negative right margin makes neighbouring buttons overlap by 30 pixels. Every button
		// shares this one layout params object.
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
			dir += "/" + parts[i];

			// button for SdCard
			if (dir.equals(mSdCardPath)) {
				ImageButton sdCardButton = new ImageButton(this);
				sdCardButton.setImageResource(R.drawable.icon_sdcard_small);
				sdCardButton.setBackgroundResource(R.color.transparent);
				sdCardButton.setLayoutParams(lp);
				sdCardButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
						jumpTo(new File(mSdCardPath));
					}
				});

				mDirectoryButtons.addView(sdCardButton);
			} else {
				Button button = new Button(this);
				button.setBackgroundResource(R.drawable.btn_filebrowser);
				button.setLayoutParams(lp);
				button.setText(" " + parts[i]);
				button.setTextColor(getResources().getColor(R.color.mph_color_white));
				button.setTag(dir);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View view) {
						String dir = (String) view.getTag();
						jumpTo(new File(dir));
					}
				});
				mDirectoryButtons.addView(button);
			}
		}
		// Trims the bar when it is wider than the screen.
		checkButtonLayout();
	}

	/**
	 * Measures the bar with no width limit. If it is wider than the display, a one-level-up button
	 * goes in front, and children at index 1 are removed until the bar fits or two children
	 * remain; the root button goes first, then the leftmost segments. Example: a 480 display, a
	 * 700 bar and a 60 up button give 760, and children are dropped until the sum is at most 480.
	 */
	private void checkButtonLayout() {
		final int spec = View.MeasureSpec.UNSPECIFIED;
		mDirectoryButtons.measure(spec, spec);
		int requiredwidth = mDirectoryButtons.getMeasuredWidth();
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

	/**
	 * In multi-select mode a tap toggles the row. Otherwise a tap on a folder adds one back step,
	 * and the entry is opened through browseTo.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		IconifiedTextListAdapter adapter = (IconifiedTextListAdapter) getListAdapter();
		if(adapter == null) {
			return;
		}
		IconifiedText text = (IconifiedText) adapter.getItem(position);

		// state 4 means multiple selection mode
		if (mState == STATE_MULTI_SELECT) {
			text.setSelected(!text.isSelected());
			adapter.notifyDataSetChanged();
		} else {
			String file = text.getText();
			String curdir = currentDirectory.getAbsolutePath();

			File clickedFile = FileUtils.getFile(curdir, file);
			if (clickedFile != null) {
				if (clickedFile.isDirectory()) {
					mStepsBack++;
				}
				browseTo(clickedFile);
			}
		}
	}

	private void getSdCardPath() {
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

	/**
	 * Reads the reply to a PC print. An empty reply is only logged, and an off-line marker shows a
	 * dialog. Otherwise the file and printer names are taken from their markers, and success is
	 * shown only when the reported printer equals the chosen one, ignoring case.
	 */
	private void analyzePCfileUploadResult()
	{
		// mPCfileUploadResult must be set before this is called.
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
			//check file name and printer name; a begin below the offset added means the marker is missing
			int indexBegin = mPCfileUploadResult.indexOf("<br>FileName =") + 15;
			int indexEnd = mPCfileUploadResult.indexOf("<br>", indexBegin);
			if (indexBegin >= 15 && indexEnd > indexBegin) {
				mPCfileUploadResultFileName = mPCfileUploadResult.substring(indexBegin, indexEnd);
				Log.d("FileManagerActivity", "FileName = " + mPCfileUploadResultFileName);
			}

			// "<br>PrinterName =" is 17 characters plus the space after it. The value ends at the
			// next "<br>". A reply without the marker leaves no name, not one from an earlier reply.
			mPCfileUploadResultPrinterName = null;
			indexBegin = mPCfileUploadResult.indexOf("<br>PrinterName =") + 18;
			indexEnd = mPCfileUploadResult.indexOf("<br>", indexBegin);
			if (indexBegin >= 18 && indexEnd > indexBegin) {
				mPCfileUploadResultPrinterName = mPCfileUploadResult.substring(indexBegin, indexEnd);
				Log.d("FileManagerActivity", "PrinterName = " + mPCfileUploadResultPrinterName);
			}
			// Example: a reply containing <br>FileName = a.jpg<br>PrinterName = P1<br> gives a.jpg
			// and P1.
			String msg = "FileName = " +  mPCfileUploadResultFileName + "\r\n" + "PrinterName = " + mPCfileUploadResultPrinterName;
			Log.d("FileManagerActivity", msg);
			if (mPCfileUploadResultPrinterName != null && mPCfileUploadResultPrinterName.equalsIgnoreCase(mPCselectedPrinterName)) {
				// show the finish dialog
				decreasePrintingPointBy(5);
				showResultPCPrint();
			}
		}
	}

	/**
	 * A PC print success reuses the finish dialog of the Wi-Fi path.
	 */
	private void showResultPCPrint() 
	{
		displayTransmittingFinishDialog();
	}
			
	/**
	 * Returns true when the PC's printer list cannot be read: no reply, an empty reply, or no
	 * <br><br> separator counted. The request is a POST through HttpClient, with 3 s to connect
	 * and 5 s to read. The HttpURLConnection configured here is never connected, because
	 * openConnection alone does not connect.
	 */
	private boolean cannotGetPrinterListFromPC()
	{
		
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

			HttpResponse res = httpclient.execute(httppost);
			content = EntityUtils.toString(res.getEntity());
			Log.d("FileManagerActivity", "response content = " + content);
		}
		catch (MalformedURLException e) {
			Log.e("FileManagerActivity", "MalformedURLException");
			e.printStackTrace();
		} catch (IOException e) {
			// A toast needs a Looper thread, so this method must be called from the UI thread.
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

			// Counts occurrences of <br><br> up to and including the last one, searching from one
			// character past each hit. Example: <br>P1<br><br>P2<br><br>P3<br> has hits at 6 and
			// 16, giving 2. A single hit at index 0 leaves the loop unrun and the count at 0.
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
	
	/**
	 * Fetches the PC's printer list the same way and offers it in a single-choice dialog. The
	 * choice records the printer and the file name from mImageFileName, which the upload result
	 * check compares against.
	 */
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
			
			// Entries are separated by <br><br>, so there is one more printer than there are
			// separators.
			int printerCount = brbrCount + 1;
			Log.d("FileManagerActivity", "printerCount=" + String.valueOf(printerCount));

			mPrinterListFromPC = new String[printerCount];

			int position = 0;
			String br = "<br>";

			// Each entry is the text between a <br> and the next <br>. In
			// <br>P1<br><br>P2<br><br>P3<br>, starts 4, 14 and 24 and ends 6, 16 and 26 give P1,
			// P2 and P3.
			for (int i = 0; i < printerCount; i++) {
				int indexStart = content.indexOf(br, position) + 4;
				position = indexStart;
				int indexEnd = content.indexOf(br, position);
				// an entry without its closing "<br>": the reply is cut short
				if (indexEnd < 0) {
					Toast.makeText(this, getString(R.string.no_pc_connected),
							Toast.LENGTH_LONG).show();
					return;
				}
				position = indexEnd + 4;
				mPrinterListFromPC[i] = content.substring(indexStart, indexEnd);
				Log.d("FileManagerActivity", "printer[" + String.valueOf(i) + "]="
						+ mPrinterListFromPC[i]);
			}

			AlertDialog.Builder selectiondialogbuilder = new AlertDialog.Builder(FileManagerActivity.this);
			selectiondialogbuilder.setSingleChoiceItems(mPrinterListFromPC, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int which) {
							   // remember the selected printer and the image file
							   File imageFile = new File(mImageFileName);
							   mContextFile = imageFile;
							   // The file name is everything after the last slash:
							   // .../MPD/pdf_page1.jpg gives pdf_page1.jpg.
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

    /**
     * Returns the MD5 digest of the bytes as 32 lower-case hex characters. If the algorithm is not
     * available, the error is rethrown as a RuntimeException.
     */
    private static String toMd5(final byte[] bytes) {
        try {
            final MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(bytes);
            return toHexString(algorithm.digest(), "");
        } catch (final NoSuchAlgorithmException e) {
            Log.v("md--------------------------------log", "toMd5(): " + e);

            throw new RuntimeException(e);
        }
    }

    /**
     * The separator follows every byte, including the last: bytes 0xAB, 0x01 with ":" give
     * "ab:01:".
     */
    private static String toHexString(final byte[] bytes,
            final String separator) {
        final StringBuilder hexString = new StringBuilder();
        for (final byte b : bytes) {
            // Masking with 0xFF stops sign extension: byte -1 gives "ff", not "ffffffff"; byte 5 gives "05".
            hexString.append(String.format("%02x", 0xFF & b)).append(separator);
        }

        return hexString.toString();
    }

	/**
	 * Tells the user that no Wi-Fi BSSID could be read.
	 */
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

	/**
	 * Writes paper_list.csv and the chosen PPD, as ppd.ppd, into the storage root before a print.
	 * show_resultWifiPrint deletes both only when the job ends, so the pages after the first reuse
	 * these copies.
	 */
	private void copy_res_to_sdcard() {
		try {
			
			byte[] buf;
			int size;
			/* paper_list.csv */
			File paper_list_file = new File(mSdCardPath + "/paper_list.csv");
			
			
			FileOutputStream output_file = new FileOutputStream(paper_list_file);
			InputStream input_file = getResources().openRawResource(R.raw.paper_list);
			
			buf = new byte[COPY_BUFFER_SIZE];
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

			// mPPDfileName is compared ignoring case, so names that differ only in case load the
			// same raw file. processPrintJob always sets a name before it calls this method.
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

	/**
	 * Deleting .nomedia lets the media scanner index this directory again. A failed delete,
	 * including one with no such file, shows the generic error.
	 */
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

	/**
	 * createNewFile returns false when .nomedia already exists, which shows the media scan error.
	 */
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

	/**
	 * Returns true at the first selected entry. With none selected, it shows a toast and returns
	 * false.
	 */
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
		// This extra limits the pick to writable directories; onCreate reads it into mWritableOnly
		// for the scanner.
		intent.putExtra("org.openintents.extra.WRITEABLE_ONLY", true);

		// The picked directory comes back in onActivityResult under REQUEST_CODE_MOVE.
		startActivityForResult(intent, REQUEST_CODE_MOVE);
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
		// The picked directory comes back in onActivityResult under REQUEST_CODE_COPY.
		startActivityForResult(intent, REQUEST_CODE_COPY);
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
		// The result, REQUEST_CODE_MULTI_SELECT, only triggers a rescan.
		startActivityForResult(intent, REQUEST_CODE_MULTI_SELECT);
	}

	/**
	 * An empty name does nothing. mkdirs also creates missing parents and returns false when the
	 * folder already exists. On success the new folder is opened.
	 */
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

	/**
	 * Deletes one file or tree on a background task.
	 */
	private void deleteFileOrFolder(File fileOrDirectory) {
		new RecursiveDeleteTask().execute(fileOrDirectory);
	}

	/**
	 * Passes all selected entries as one list, so the task deletes them in order and stops at the
	 * first failure.
	 */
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

	/**
	 * A new name with no dot gets the old name's extension from FileUtils.getExtension; a name
	 * with a dot is used as typed. The target stays in the current directory.
	 */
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

	/**
	 * The toast text depends on whether the destination is a directory after the attempt. Only a
	 * success rescans.
	 */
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

	/**
	 * Returns a destination that does not exist yet. It tries the plain name, then the
	 * copied_file_name form, then copied_file_name_2 with numbers 2 to 499, and returns null when
	 * all are taken. The extension is split at the last dot only when that dot is not the first
	 * character, so a.jpg splits into a and .jpg while .nomedia stays whole.
	 */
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

	/**
	 * Copies in 32 KiB chunks. Any exception, including one from a null destination, returns
	 * false.
	 */
	private boolean copy(File oldFile, File newFile) {
		try {
			FileInputStream in = new FileInputStream(oldFile);
			FileOutputStream out = new FileOutputStream(newFile);

			byte[] buf = new byte[COPY_BUFFER_SIZE];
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

	/**
	 * True unless the path ends with one of the image suffixes or PDF, ignoring case.
	 */
	private boolean wrongFileTypeForWifiPrint(String filePath) {
		String tmpPath = filePath.toUpperCase();
		if ((!tmpPath.endsWith("PNG")) && (!tmpPath.endsWith("JPG"))
				&& (!tmpPath.endsWith("JPEG")) && (!tmpPath.endsWith("BMP"))
				&& (!tmpPath.endsWith("GIF")) && (!tmpPath.endsWith("PDF"))) {
			return true;
		}
		return false;
	}

	/**
	 * True whenever the system reports an active network.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return false;
		}
		return true;
	}

	/**
	 * Stores the BSSID of the current Wi-Fi connection. Returns true only when Wi-Fi is on and a
	 * BSSID is known.
	 */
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

	/**
	 * Always 10. The title, the points dialog and the log upload use this value.
	 */
	private int getPrintingPoint() {
		return 10;
	}

	/**
	 * Yes stores rated=1 in this activity's own preferences, which showPrintingPoint checks, and
	 * opens the store page. Later closes the dialog, and also finishes the activity when another
	 * app started it.
	 */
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

	/**
	 * Shows the point balance. OK uploads both usage logs on a worker thread when a network
	 * exists. It then asks for a rating if none was given, or finishes the activity when another
	 * app started it.
	 */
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
					SharedPreferences sharepre = getSharedPreferences("MPD", Context.MODE_PRIVATE);
					final String user_id = sharepre.getString(
							"device Android ID", "unknow");
					Log.i("FileManagerActivity", "UserId:" + user_id
							+ ", PrinterType:" + mPrinterType
							+ ", FileType:" + mFileType);
					
					// The uploads block on the network, so they run off the UI thread.
					new Thread() {
						@Override
						public void run() {
							uploadLogToServer("MPD"+user_id, "unknown", mPrinterType, mFileType, mPages);
							uploadLogToRBAServer();
						}
					}.start();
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

	/**
	 * Sends one usage record as a GET query built by plain concatenation. The record counts as
	 * stored when the reply is 200 and contains "Successfully". The call blocks on the network, so
	 * it runs on the thread started in showPrintingPoint.
	 */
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
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a second usage record to the server named in CM.xml. Text values go through
	 * makeStringForHTTP first.
	 */
	public void uploadLogToRBAServer() {
		SharedPreferences sharepre = this.getSharedPreferences("MPD", Context.MODE_PRIVATE);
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
			// The address is loaded once and kept in the static field. parseCMXml posts
			// CONVERT_TO_PDF_FAILED to handler1 when CM.xml is absent or unreadable. It leaves the
			// address null when the element is absent, and then nothing is sent.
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
	
	/**
	 * Returns the model alone when it already starts with the manufacturer, otherwise
	 * manufacturer_model. Maker with Maker Tab gives Maker Tab; Maker with Tab gives Maker_Tab.
	 */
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

	/**
	 * Replaces every character other than letters, digits and + ! * ' ( ) , $ . _ - with an
	 * underscore, so My Phone/2 becomes My_Phone_2.
	 */
	private String makeStringForHTTP(String original) {
		String result = original;
	    String pattern = "[^\\+\\!\\*\\'\\(\\)\\,0-9a-zA-Z$._-]";
	    Pattern sPattern = Pattern.compile(pattern);
		Matcher matcher = sPattern.matcher(original);
	    while (matcher.find()) {
	      String substring = matcher.group();
	      // String.replace swaps every equal character at once, so a later match of the same
	      // character finds nothing left to change.
	      result = result.replace(substring, "_");
	    }
		return result;
	}


	/**
	 * Reads the key from this activity's own preferences, not from MPD.
	 */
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
		
	/**
	 * Shows the model name read from the first line of snmp.txt, which is then deleted, or Unknow
	 * when there is no file, and lets the user pick a printer type. The choice is stored for the
	 * next free slot and as selectedPrinterType1, which processPrintJob reads, and then the job
	 * starts. Any exception skips the dialog without a message.
	 */
	private void prn_type_selection() {
		Log.i("FileManagerActivity", "prn_type_selection: ");
		
		//get printer model from snmp.txt in SDCARD mainfolder
		try{
		 File file = new File(mSdCardPath + "/MPD/snmp.txt"); 	 
         final String snmpPrinterModelName;
		 if(file.exists()){
            BufferedReader bufferReader = new BufferedReader(new FileReader(file));
            snmpPrinterModelName = bufferReader.readLine();
            bufferReader.close();
            if (file.delete()) {
            	Log.d("FileManagerActivity", "snmp.txt deleted");
            }
   	     }else{
   	    	 snmpPrinterModelName = "Unknow";
   	     }
			       
		// Example: choosing JBig matches the Jbig branch of processPrintJob, which ignores case,
		// and selects that branch's PPD.
		final String items[] = {"HP InkJet", "HP LaserJet", "Epson",	"Samsung", "JBig"};
	
		AlertDialog.Builder selectiondialogbuilder = new AlertDialog.Builder(this);
		selectiondialogbuilder.setTitle(getString(R.string.prn_select_title)+"\n( Printer Model: "+snmpPrinterModelName+" )");
		selectiondialogbuilder.setIcon(R.drawable.ic_check);
		
	    selectiondialogbuilder.setItems(items,
	    		new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    				// The 'which' argument contains the index position
	    				// of the selected item
	    				mSelectedPrinterType = items[which];	    				
	    				//insert to sharedpreference
	    				SharedPreferences sharedPreferences = getSharedPreferences("MPD", MODE_PRIVATE);			
	    				SharedPreferences.Editor spEditor = sharedPreferences.edit();	    					
	    				spEditor.putString("PrinterName" + String.valueOf(mPrinterCount + 1), snmpPrinterModelName);	    				
	    				spEditor.putString("PrinterModel" + String.valueOf(mPrinterCount + 1), mSelectedPrinterType);
	    				// processPrintJob takes the type from this key
	    				spEditor.putString("selectedPrinterType" + String.valueOf(1), mSelectedPrinterType);
	    				spEditor.commit();	    				
		    		    processPrintJob();
	    				
	    			}
	    		});
	    		
	    selectiondialogbuilder.create().show();
	    	
		}catch(Exception e){}
	}

 
	/**
	 * Hands the current file to CloudPrintDialogActivity with a MIME type guessed from its
	 * extension. Five points are taken unless the VIP flag is set.
	 */
	private void processCloudPrintJob() throws MalformedURLException {
		Log.d("FileManagerActivity", "process Cloud Print");
		SharedPreferences sharedPreferences = getSharedPreferences("MPD", MODE_PRIVATE);		
		boolean istisvip = sharedPreferences.getBoolean("User is TIS VIP", false);
		
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		Uri docUri;
		String docMimeType;
		String docTitle;
		
		if(mIsPrintingImage){
			mImageFileName = mContextFile.getAbsolutePath();
			File file = new File(mImageFileName);
			docTitle = file.getName();
			docUri = Uri.fromFile(file);
			// The extension is everything after the first dot: scan.PDF gives pdf and the MIME
			// type application/pdf. A name with no dot passes the whole name as the extension.
			int indexOfDot = docTitle.indexOf(".");
			String docFileExtName = docTitle.substring(indexOfDot+1, docTitle.length());
			Log.d("FileManagerActivity", "docFileExtName = " + docFileExtName);
			docMimeType = mimeTypeMap.getMimeTypeFromExtension(docFileExtName.toLowerCase());	
			
		}
		else	if(mIsPrintingWebPage){
			
			mImageFileName = mSdCardPath + "/MPD/webimage"+String.valueOf(mCurrentWebImageNumber)+".png";
			File file = new File(mImageFileName);
			docTitle = file.getName();
			docUri = Uri.fromFile(file);
			int indexOfDot = docTitle.indexOf(".");
			String docFileExtName = docTitle.substring(indexOfDot+1, docTitle.length());
			Log.d("FileManagerActivity", "docFileExtName = " + docFileExtName);
			docMimeType = mimeTypeMap.getMimeTypeFromExtension(docFileExtName.toLowerCase());
				
		}
		else	if(mIsPrintingPdf){
			
			mPdfFileName = mContextFile.getAbsolutePath();
			File file = mContextFile;
			docTitle = file.getName();
			docUri = Uri.fromFile(file);
			int indexOfDot = docTitle.indexOf(".");
			String docFileExtName = docTitle.substring(indexOfDot+1, docTitle.length());
			Log.d("FileManagerActivity", "docFileExtName = " + docFileExtName);
			docMimeType = mimeTypeMap.getMimeTypeFromExtension(docFileExtName.toLowerCase());
		}
		else{
			docUri = Uri.fromFile(mContextFile);
			docTitle= mContextFile.getName();
			docUri = Uri.fromFile(mContextFile);
			int indexOfDot = docTitle.indexOf(".");
			String docFileExtName = docTitle.substring(indexOfDot+1, docTitle.length());
			Log.d("FileManagerActivity", "docFileExtName = " + docFileExtName);
			docMimeType = mimeTypeMap.getMimeTypeFromExtension(docFileExtName.toLowerCase());
		}
		
		Log.d("FileManagerActivity", "CloudPrint docUri = " + docUri.toString());
		Log.d("FileManagerActivity", "CloudPrint docMimeType = " + docMimeType);
		Log.d("FileManagerActivity", "CloudPrint docTitle = " + docTitle);
		
		// An unknown extension shows the MIME error instead of launching the print screen.
		if (docMimeType == null){
			
			cloudPrintErrorMsg();
			
		}else{
			// launch cloud print dialog
			Intent printIntent = new Intent(this,CloudPrintDialogActivity.class);
			printIntent.setDataAndType(docUri, docMimeType);
			printIntent.putExtra("title", docTitle);   
			startActivity(printIntent);
			
			//decrease point
			if(!istisvip){
				decreasePrintingPointBy(5);
			}

		}
	}
	
	/**
	 * Sets up and starts a print job. It reads the printer IP and type from slot 1, maps the type
	 * and colour mode to a PPD, builds the CUPS options, copies the support files, sets the page
	 * range and copies, logs the job, and starts the conversion. The result comes back through
	 * handler1.
	 */
	private void processPrintJob() {
		
		SharedPreferences sharedPreferences = getSharedPreferences("MPD", MODE_PRIVATE);	

			// The IP falls back to Module_Socket_Client_Cmd.SERVER_IP when slot 1 has none.
			mWifiPrint_IPaddr= sharedPreferences.getString("selectedPrinterIP" + String.valueOf(1) , Module_Socket_Client_Cmd.SERVER_IP);
			// The stored "selectedPrinterType1" decides the PPD; the selection dialog stores the
			// user's choice there first. Only slot 1 is read. "noData" matches no branch, which
			// leaves mPPDfileName as it was before (the default type's on the first job).
			mSelectedPrinterType = sharedPreferences.getString("selectedPrinterType" + String.valueOf(1), "noData");

			mPrinterType = mSelectedPrinterType;
			// Every job from here goes out over Wi-Fi, and the error flag starts clear.
			mPrintViaWIFIorUSB = WIFI;
			flag_dataTransmitError = false;
		
		// A non-zero colour mode picks the mono PPD for every type that has one.
		int ColorMode = Model_GlobatVariable.g().PrintingSetting_ColorMode;
		
		if (ColorMode != 0){
			Log.d("FileManagerActivity", "Using Mono ppd !");
		}
		
		if (mSelectedPrinterType.equalsIgnoreCase("Color LaserJet PCL6")) {
			
				if(ColorMode != 0){
					mPPDfileName = "pxlmono.ppd";
				}
				else{
					mPPDfileName = "pxlcolor.ppd";
				}
			
		} else if (mSelectedPrinterType.equalsIgnoreCase("LaserJet PCL6")) {
	      	mPPDfileName = "pxlmono.ppd";
	  
		} else if (mSelectedPrinterType.equalsIgnoreCase("Color LaserJet")) {
				if(ColorMode != 0){
				mPPDfileName = "hplaserjet.ppd";
				}
				else{
				mPPDfileName = "hpcolorlaserjet.ppd";
				}
			
		} else if (mSelectedPrinterType.equalsIgnoreCase("LaserJet")) {
			mPPDfileName = "hplaserjet.ppd";

		} else if (mSelectedPrinterType.equalsIgnoreCase("InkJet")
				|| mSelectedPrinterType.equalsIgnoreCase("OfficeJet")) {
			
			if(ColorMode != 0){
				mPPDfileName = "hpofficejet_mono.ppd";
			}
			else{
				mPPDfileName = "hpofficejet.ppd";
			}

		} else if (mSelectedPrinterType.equalsIgnoreCase("Epson ESC/P-r")) {
			if(ColorMode != 0){
				mPPDfileName = "epson_stylus_office_tx510fn_epson_escpr_en_mono.ppd";
			}
			else{
				mPPDfileName = "epson_stylus_office_tx510fn_epson_escpr_en.ppd";
			}
		} else if (mSelectedPrinterType.equalsIgnoreCase("Samsung")
				|| mSelectedPrinterType.equalsIgnoreCase("Samsung SPL") 
				|| mSelectedPrinterType.equalsIgnoreCase("Samsung SPL-C") ) {
			if(ColorMode != 0){
				mPPDfileName = "scx4500_mono.ppd";
			}
			else{
				mPPDfileName = "scx4500.ppd";
			}
		
		}  else if (mSelectedPrinterType.equalsIgnoreCase("LavaFlowJbig")) {
			
			mPPDfileName = "lavaflowcmyk.ppd";

		}
		else if (mSelectedPrinterType.equalsIgnoreCase("Jbig")) {
			mPPDfileName = "hpLaserJet.ppd";

		}
		else if (mSelectedPrinterType.equalsIgnoreCase("OrienJbig")) {
		
			mPPDfileName = "hplaserjet.ppd";
			
		}
		else if (mSelectedPrinterType.equalsIgnoreCase("GBL Jbig")) {
		
			mPPDfileName = "hplaserjet.ppd";

		}else if (mSelectedPrinterType.equalsIgnoreCase("COPA JBIG")) {
		
			mPPDfileName = "hplaserjet.ppd";

		}else if (mSelectedPrinterType.equalsIgnoreCase("Canon URFII_JBIG")
				|| mSelectedPrinterType.equalsIgnoreCase("Canon URFII_MMR")) {
			
			if(ColorMode != 0){
				mPPDfileName = "cncupsmf4390zk_mono.ppd";
			}
			else{
				mPPDfileName = "cncupsmf4390zk.ppd";
			}
		} else if (mPPDfileName == null) { // no branch names the type and no job set one: the default type's (Color LaserJet PCL6)
			mPPDfileName = ColorMode != 0 ? "pxlmono.ppd" : "pxlcolor.ppd";
		}
		
		Log.d("FileManagerActivity", "Using ppd : " +  mPPDfileName );
		
		prepareCupsOptions();
		
		
		copy_res_to_sdcard();

		// start printing	
			
		if (mIsPrintingImage) {
			
			// An image job is a single page.
			mBeginPdfPageNumber = 1;
			mEndPdfPageNumber = 1;
			mCurrentPdfPageNumber = 1;
			
			mImageFileName = mContextFile.getAbsolutePath();
		} 
		else if (mIsPrintingPdf){
			
			// A PDF job uses the stored range, which defaults to the whole document.
			mBeginPdfPageNumber = sharedPreferences.getInt("BeginPageNumber", 1);
			mEndPdfPageNumber = sharedPreferences.getInt("EndPageNumber",
					mPdfTotalPageCount);
			mCurrentPdfPageNumber = mBeginPdfPageNumber;
			mImageFileName = mSdCardPath + "/MPD/pdf_page" + String.valueOf(mCurrentPdfPageNumber) + ".jpg";
		}
		
			
		mCopies = sharedPreferences.getInt("SetCopies", 1);
		// Example: pages 2 to 5 with 2 copies give 4 pages and mPages 8.
		mNumberOfPdfPages = mEndPdfPageNumber - mBeginPdfPageNumber + 1;
		mPages = String.valueOf(mNumberOfPdfPages * mCopies);
		
		Log.d("FileManagerActivity", "mBeginPdfPageNumber = " + String.valueOf(mBeginPdfPageNumber));
		Log.d("FileManagerActivity", "mEndPdfPageNumber = " + String.valueOf(mEndPdfPageNumber));
		Log.d("FileManagerActivity", "mCurrentPdfPageNumber = " + String.valueOf(mCurrentPdfPageNumber));
		Log.d("FileManagerActivity", "mCopies = " + String.valueOf(mCopies));
		
		// Order matters here. The dialog shows page N of M, the log line records mPages, and
		// printImage reads mImageFileName, mCupsOptions and mPPDfileName, all set above.
		displayTransmittingDialog(mCurrentPdfPageNumber, mEndPdfPageNumber);
		savePrinterLog(mSelectedPrinterType);
		printImage();
	}

	/**
	 * Builds mCupsOptions from the stored settings. Landscape, A4, gray, no fit and scaling 0.8
	 * give position=center ppi=100x100 natural-scaling=0.8 Landscape=true  PaperSize=A4
	 * PageSize=A4  saturation=0, double spaces included. AUTO orientation and an unknown paper
	 * index add nothing.
	 */
	private void prepareCupsOptions() {
		SharedPreferences sharedPreferences = getSharedPreferences("MPD", MODE_PRIVATE);	
		
		int orientation = sharedPreferences.getInt("SetOrientation", ORIENTATION_AUTO);
		// The paper default follows the locale, as in get_PaperSize_index.
		int papersize = sharedPreferences.getInt("SavedPaperSize", get_PaperSize_index() ) ;
		
		boolean fit = sharedPreferences.getBoolean("FitToPage", false);
		int colorSpace = sharedPreferences.getInt("SetColorSpace", COLORSPACE_COLOR); 	
		float ScalingValue = sharedPreferences.getFloat("ScalingValue", (float) 1.0); 	
		String scalingOption = "natural-scaling="+ String.valueOf(ScalingValue);	
		
		Log.i("FileManagerActivity", "orientation = " + orientation);
		Log.i("FileManagerActivity", "papersize = " + papersize);
		Log.i("FileManagerActivity", "scalingOption = " + scalingOption);
		
		mCupsOptions = "position=center ";
		mCupsOptions += "ppi=100x100 ";
		mCupsOptions += scalingOption;
		
		if (orientation == ORIENTATION_PORTRAIT){
			mCupsOptions += " Landscape=false ";
		}
		
		else if (orientation == ORIENTATION_LANDSCAPE){
			mCupsOptions += " Landscape=true ";
		}

		if (fit){
		mCupsOptions += " fit-to-page=true ";
		}
		

		if (papersize == PAPER_A4){
		mCupsOptions += " PaperSize=A4 PageSize=A4 ";
		}
	
		else if (papersize == PAPER_B5){
		mCupsOptions += " PaperSize=B5 PageSize=B5 ";
		}
		
		else if (papersize == PAPER_LETTER){
			mCupsOptions += " PaperSize=Letter PageSize=Letter ";
		}

		if(colorSpace == COLORSPACE_GRAY){
			mCupsOptions += " saturation=0 ";
		}
		
		Log.i("FileManagerActivity", "CUPS options = " + mCupsOptions);
	}

	/**
	 * Runs the native conversion on a worker thread, then posts the send step to handler1.
	 */
	private void printImage() {
		Log.i("FileManagerActivity", "mImageFileName = " + mImageFileName);


		Log.i("FileManagerActivity", "printImage()");
		                                                                                                     
		Log.d("FileManagerActivity", "break point");
		Thread myThread = new Thread() {
			@Override
			public void run() {
				Log.d("FileManagerActivity", "imagetoprn start: " + mImageFileName);
				Log.d("FileManagerActivity", "length of image path: " + mImageFileName.length());
				
				// give the pdf page conversion a moment if the image is not there yet
				File img = new File(mImageFileName);
				// If the image is not there yet, waits 500 ms once and goes on either way.
				if(!img.exists()){
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.d("FileManagerActivity", "pdf_wait_convert_to_img");
				}
				
				// Related type names containing this word are reduced to the base name before they
				// are passed on.
				if(mSelectedPrinterType.contains("Samsung")){
					mSelectedPrinterType = "Samsung";
				}
				
				// JBIG types get a brightness option appended. prepareCupsOptions rebuilds the
				// string before each later page, so the option appears once per page.
				if(mSelectedPrinterType.equalsIgnoreCase("COPA JBIG") || mSelectedPrinterType.equalsIgnoreCase("OrienJbig")
						|| mSelectedPrinterType.equalsIgnoreCase("GBL Jbig") || mSelectedPrinterType.equalsIgnoreCase("LavaFlowJbig")
						|| mSelectedPrinterType.equalsIgnoreCase("Jbig")){
					mCupsOptions += " brightness=170 ";
				}
				
				String mPrinterDefaultString;
				
				// One saved printer name selects a different default string; every other printer
				// uses PCL3GUI.
				if (mSelectedPrinterType.equals("InkJet") && getCurrentSavedPrinterName().equals("HP Officejet 100 Mobile L411")){
					mPrinterDefaultString = "HP OFFICEJET 100";
					Log.d("FileManagerActivity", "using 0A for <EOL> of PJL");
				}
				else{
						mPrinterDefaultString = "PCL3GUI";
				} 
				// Blocks this worker thread until the native call returns. wifi_print then expects
				// the job file at printer.prn under the storage root.
				imagetoprnapi(mImageFileName, mPrinterDefaultString, mSelectedPrinterType,
						mPPDfileName, "paper_list.csv", mCupsOptions,
						mCopies, cachePath);

				Log.d("FileManagerActivity", "imagetoprn end: " + mImageFileName);

				// This thread cannot touch the UI, so the result goes to handler1 as PRINT_VIA_WIFI
				// for WIFI or PRINT_VIA_USB for USB. Any other value sends nothing. processPrintJob
				// always sets WIFI.
				if (mPrintViaWIFIorUSB == WIFI) { // Use WIFI
					handler1.sendEmptyMessage(PRINT_VIA_WIFI);
				} 
				else if (mPrintViaWIFIorUSB == USB) { // Use USB
					handler1.sendEmptyMessage(PRINT_VIA_USB);
				}
		
			}
		};
		myThread.start();// thread start running
	}
 
	/**
	 * Error dialog for an absent printer.prn.
	 */
	private void prnFileIsNotExist() {
		
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle(R.string.error); // Set Title
		builer.setIcon(android.R.drawable.ic_dialog_alert);
		builer.setMessage(R.string.prn_not_exist);

		builer.setPositiveButton(R.string.abort,// Use string resource
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();// Nothing to do
					}
				});

		AlertDialog dialog = builer.create();
		dialog.show();

	}
	
	/**
	 * Confirm dialog that cannot be cancelled and sets recursive_test to false.
	 */
	private void prnFilestop() {
		
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("STOP_Sending"); // Set Title
		builer.setIcon(android.R.drawable.ic_dialog_alert);
		builer.setMessage("STOP TEST NOW?");
		builer.setCancelable(false);
		builer.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
											
						recursive_test = false;
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builer.create();
		dialog.show();

	}
	

	/**
	 * Sends printer.prn for the current page on a worker thread. The wake lock is held until that
	 * thread ends.
	 */
	private void wifi_print(){

		mWakeLock.acquire();
	    
	    mPRNFile = new File(mSdCardPath+"/printer.prn");
	    if(!mPRNFile.exists()){
	    	/*file is not exist*/
	    	prnFileIsNotExist();
			
		}else{
			String filename = mPRNFile.getName();
			Log.i("FileManagerActivity","wifi_print: "+filename);
			
			/* Create a thread to open file and send */
			displayTransmittingDialog(mCurrentPdfPageNumber,mEndPdfPageNumber);
			Thread thread = new Thread(){
				@Override
				public void run(){	
					try{
						
					    FileInputStream fis = new FileInputStream(mPRNFile);
					
						// Get server ip address and connect
				    	InetAddress serverIp = InetAddress.getByName(mWifiPrint_IPaddr);
				    	
				    	// A socket to port 9100 is opened only when none is open, so later pages
				    	// of the job reuse the first page's connection.
				    	if(Model_GlobatVariable.g().socket_PrintData == null && outputStream_PrintData == null)
					    {
					    	Model_GlobatVariable.g().socket_PrintData = new Socket(serverIp,9100);
					    										
							outputStream_PrintData = new DataOutputStream(Model_GlobatVariable.g().socket_PrintData.getOutputStream());
					    }
						
	                    // Reads in chunks sized by available(), at most 1 MiB. Example: a 2.5 MiB
	                    // file goes out as 1 MiB, 1 MiB and 0.5 MiB. When available() reports 0,
	                    // the read asks for 0 bytes, returns 0 and ends the loop.
	                    int bytesAvailable = fis.available();
	                    final int maxBufferSize = 1 * 1024 * 1024;
	                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
	                    byte[] buffer = new byte[bufferSize];

	                    int len = fis.read(buffer, 0, bufferSize);
	                    
	                    Log.i("FileManagerActivity","Send printer data start");
	                    
	                    // Restarts the watchdog count for this page.
	                    gSendTimeout = 0; //Set timeout retry to 0
	                    
	                    while(len>0){
	                    	outputStream_PrintData.write(buffer,0,bufferSize);	                    						                       

	                        bytesAvailable = fis.available();
	                        bufferSize = Math.min(bytesAvailable,maxBufferSize);
	                        len = fis.read(buffer,0,bufferSize);
	                    }
	                    fis.close();
	                    Log.i("FileManagerActivity","Send printer data end");
					}
					catch(Exception e){
						//Set data transfer fail flag
						Log.i("FileManagerActivity","Send file to MPH error");
						// Any failure (file, name lookup, socket or write) marks the page as
						// failed, which ends the page chain in handler1.
						flag_dataTransmitError = true;
						e.printStackTrace();
					}
					
					// The 2 s pause comes after the send and before the finish is posted.
					try {
						/* Wait before reporting the end of the transmission */
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					
					// Released on every path through the thread.
					mWakeLock.release();
					handler1.sendEmptyMessage(WIFI_PRINT_FINISHED);
				}
			};
			thread.start();
		}
	}
    
   /**
    * Ends a Wi-Fi job after the last page or a failure. It deletes the job and support files,
    * shows the error or finish dialog, and turns off keep-screen-on. It then stops the watchdog
    * and closes and clears the stream and socket, so the next job connects again.
    */
   @SuppressWarnings("static-access")
	private void show_resultWifiPrint(){
	   
        /* Delete PRN file */
	    if(mPRNFile.delete()){
			Log.d("FileManagerActivity", "PRN file deleted");
		}
	    
	    File tmpFile;    
		    //ppd.ppd
		    tmpFile = new File(mSdCardPath+"/ppd.ppd");
		    if(tmpFile.delete()){
				Log.d("FileManagerActivity", "ppd.ppd deleted");
			}
		    
		    //raster.ras
		    tmpFile = new File(mSdCardPath+"/raster.ras");
		    if(tmpFile.delete()){
				Log.d("FileManagerActivity", "raster.ras deleted");
			}
		    
		    //paper_list.csv
		    tmpFile = new File(mSdCardPath+"/paper_list.csv");
		    if(tmpFile.delete()){
				Log.d("FileManagerActivity", "paper_list.csv deleted");
			}
		    
		    //image.raw
		    tmpFile = new File(mSdCardPath+"/image.raw");
		    if(tmpFile.delete()){
				Log.d("FileManagerActivity", "image.raw deleted");
			}		    
	    
        if(flag_dataTransmitError)
        {
        	//Show transmit error message
            displayTransmitErrorDialog();
        }
        else
        {
        	//Show transmit is finish message
            displayTransmittingFinishDialog();
        }
        
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Model_GlobatVariable.g().isTransmitData = false;
        gSendJobStartFlag = false;
    	if (null != outputStream_PrintData)
    	{
    		try 
    		{
    			outputStream_PrintData.flush();
    			outputStream_PrintData.close();
    			
			} 
    		catch (IOException e) 
			{
				e.printStackTrace();
			}    		
    	}
    	outputStream_PrintData = null;

    	
    	if (null != Model_GlobatVariable.g().socket_PrintData)
    	{
    		try 
    		{
    			Model_GlobatVariable.g().socket_PrintData.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
    		Model_GlobatVariable.g().socket_PrintData = null;
    	}
	
    }
	
	/**
	 * Hex of the bytes in reverse order, in upper case: 0x01, 0xAB gives AB01.
	 */
	public static String bytesToHex(byte[] b) 
    {
        StringBuffer buf = new StringBuffer();
        for (int j = b.length-1; j >-1; j--)
        {
            buf.append(byteToHex(b[j]).toUpperCase());
        }
        return buf.toString();
    }     
    
    /**
     * The byte is sign-extended to int before the shift, but masking with 0x0F keeps only the
     * wanted nibble: 0xAB gives a and b.
     */
    public static String byteToHex(byte b) 
    {
        StringBuffer buf = new StringBuffer();
        buf.append(toHexChar((b >>> 4) & 0x0F));
        buf.append(toHexChar(b & 0x0F));
        return buf.toString();
    }    
     
    /**
     * Expects 0 to 15: 0 to 9 become digits and 10 to 15 become a to f.
     */
    public static char toHexChar(int i) 
    {
        if ((0 <= i) && (i <= 9))
            return (char) ('0' + i);
        else
            return (char) ('a' + (i-10));
    }    
    
    /**
     * Back moves up one level while mStepsBack is above zero and consumes the key. Otherwise the
     * key goes to the default handling, which ends in onBackPressed. When another app started the
     * activity, finish is requested first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activeFromOtherApp) {
                activeFromOtherApp = false;
                finish();
            }
            if (mStepsBack > 0) {
                upOneLevel();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
   
    /**
     * Applies the directory picker's answer for move and copy, rescans after a multi-select pick,
     * and restarts printing after the printer settings screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch(requestCode) {
    	// for Move to
        case REQUEST_CODE_MOVE: {
            if (resultCode == RESULT_OK && data != null) {
            	File fileToMove = mContextFile;
                File newDirectory = FileUtils.getFile(data.getData());
                if (newDirectory == null)
                	break;
                // mState 4 marks a multiple selection; otherwise only
                // the context file is moved.
                if (mState != STATE_MULTI_SELECT) {
                    // Single move: the context file is renamed into the new directory, and the
                    // toast reports the outcome.
                    File dest = FileUtils.getFile(newDirectory, fileToMove.getName());
                    int id;
                    if (fileToMove.renameTo(dest)) {
                        refreshList();
                        id = (dest.isDirectory()) ? R.string.folder_moved
                                : R.string.file_moved;
                    } else {
                    	id = (dest.isDirectory()) ? R.string.error_moving_folder
                                : R.string.error_moving_file;
                    }
                    Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Multi move: each selected entry is renamed in turn. The first failure rescans,
                // picks the error text and stops; with no failure the result is the moved text.
                // This instance then returns RESULT_OK and finishes, since it was opened as the
                // multi-select screen.
                int id = 0;
                for (IconifiedText item : mDirectoryEntries) {
                    if (!item.isSelected()) {
                    	continue;
                    }
                    fileToMove = FileUtils.getFile(currentDirectory, item.getText());
                    File destFile = FileUtils.getFile(newDirectory, fileToMove.getName());

                    if (!fileToMove.renameTo(destFile)) {
                    	refreshList();
                    	id = (newDirectory.isDirectory()) ? R.string.error_moving_folder
                    	        : R.string.error_moving_file;
                    	break;
                    }
                }
                if (id == 0) {
                    refreshList();
                	id = R.string.file_moved;
                }
                Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
        }
        // for Copy to
        case REQUEST_CODE_COPY: {
            if (resultCode == RESULT_OK && data != null) {
                File fileToCopy = mContextFile;
                File newDirectory = FileUtils.getFile(data.getData());
                if (newDirectory == null)
                	break;
                // mState 4 marks a multiple selection; otherwise only
                // the context file is copied.
                if (mState != STATE_MULTI_SELECT) {
                    // A null unique name, meaning every candidate is taken, skips the copy without
                    // a toast.
                    File destFile = createUniqueCopyName(this, newDirectory, fileToCopy.getName());
                    if (destFile != null) {
                        boolean copied = copy(fileToCopy, destFile);
                        int id = (copied) ? R.string.file_copied : R.string.error_copying_file;
                        if (copied)
                        	refreshList();
                        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            	// id stays 0 only when every selected file was copied. The first failure stops the
            	// loop and selects the error text.
            	int id = 0;
            	//Try for multiple files
                for (IconifiedText item : mDirectoryEntries) {
                    if (item.isSelected()) {
                        fileToCopy = FileUtils.getFile(currentDirectory, item.getText());
                        File newFile = createUniqueCopyName(this, newDirectory, fileToCopy.getName());
                        // A null name from createUniqueCopyName makes copy fail inside its catch,
                        // which counts as a copy error.
                        if (newDirectory != null && !copy(fileToCopy, newFile)) {
                        	id = R.string.error_copying_file;
                            break;
                        }
                    }
                }
                //If result = 0 means all files were copied successfully, we can
                //now refresh and tell the user as well
                if (id == 0) {
                	id = R.string.file_copied;
                    refreshList();
                }
                Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
        }
        // for GET_CONTENT
        case REQUEST_CODE_MULTI_SELECT: {
            if (resultCode == RESULT_OK && data != null) {
                refreshList();
            }
            break;
        }
    	//back from the printer settings
    	case REQUEST_CALC_FIT_RATIO: {
    		// Runs whatever the result code is. It rebuilds the options from the settings just
    		// saved, then converts again.
    		prepareCupsOptions();    		
    		printImage();    		
    		break;
    	}
    	default:
    		break;
        }
    }

	
	/**
	 * Shows page progress in the shared transmit dialog, building it on first use and only
	 * changing its text after that. Nothing is shown while the app is paused. The template's
	 * {curpage} and {totalpage} are replaced, for example by 2 and 5.
	 */
	void displayTransmittingDialog(int CurPage,int TotalPage)
    {
            if(Model_GlobatVariable.g().appPause==true)
            {
            	Log.i("FileManagerActivity","displayTransmittingDialog return due to appPause");
            	return;
            }
            
            Log.i("FileManagerActivity","displayTransmittingDialog"+String.valueOf(CurPage)+"/"+String.valueOf(TotalPage));
            String title = (String) getResources().getText(R.string.Dialog_TransmittingData);
            
            String transmittingString = (String) getResources().getText(R.string.Dialog_TransmittingData_Page);
            transmittingString = transmittingString.replace("{curpage}",String.valueOf(CurPage));
            transmittingString = transmittingString.replace("{totalpage}",String.valueOf(TotalPage));
            
            if(transmit_message_dialog == null)
            {
            	transmit_message_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
            	transmit_message_builder.setTitle(title);
            	transmit_message_dialog = transmit_message_builder.create();
            	
            	transmit_message_dialog.setDisplayMessage(transmittingString);
                transmit_message_dialog.show();
            }
            else
            {
            	transmit_message_dialog.setDisplayMessage(transmittingString);
            	
            }    
            
    }
	
	/**
	 * While paused, only the delayed flag is set for onResume. Otherwise any open transmit dialog
	 * is replaced by an error dialog whose OK clears the fields.
	 */
	void displayTransmitErrorDialog(){
		if(Model_GlobatVariable.g().appPause==true)
        {
        	Model_GlobatVariable.g().gDelayShowTransmitError=true;
        }
		else
		{
			if(transmit_message_dialog != null){
				transmit_message_dialog.dismiss();
				transmit_message_dialog = null;
			}
			    	
	    	transmit_message_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);	    	
			transmit_message_builder.setMessage(R.string.Dialog_TransmittingError);
			transmit_message_builder.setPositiveButton(R.string.GeneralUI_OK, transmitError_listener);
			transmit_message_dialog = transmit_message_builder.create();
			transmit_message_dialog.setDisplayWaitingIcon(false); 
			transmit_message_dialog.show();
	    }
		
		
	}
	
	/**
	 * While paused, sets the delayed flag for onResume. Otherwise shows the finish text in the
	 * shared dialog, and a thread waits 3 s, then asks dismissTransmitHandler to close it.
	 */
	void displayTransmittingFinishDialog()
	{
		 if(Model_GlobatVariable.g().appPause==true)
		 {		
			 Log.i("FileManagerActivity","displayTransmittingFinishDialog, appPause!!");
			 Model_GlobatVariable.g().gDelayShowTransmitFinish=true;
		 }
		 else
		 {			 
            String transmittingString = (String) getResources().getText(R.string.Dialog_TransmittingFinish);
            Log.i("FileManagerActivity","displayTransmittingFinishDialog");
            
            if(transmit_message_dialog == null)
            {
            	transmit_message_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
            	transmit_message_builder.setTitle(transmittingString);
            	transmit_message_builder.setHideWaitingIcon();   
            	transmit_message_dialog = transmit_message_builder.create();            	
	
            	transmit_message_dialog.setDisplayWaitingIcon(false); 
                transmit_message_dialog.setDisplayMessage(transmittingString);
                transmit_message_dialog.show();
            }
            else
            {
            	transmit_message_dialog.setDisplayWaitingIcon(false); 
            	transmit_message_dialog.setDisplayMessage(transmittingString);
                
            }    
            
            /* Dismiss the finish message after 3 seconds */
            dismissTransmitDialogthread = new Thread(){
            	@Override
            	public void run(){
            		try {
            			synchronized (this) {
            				wait(3000);
            			}
            		} catch (InterruptedException e) {
            		}
            		dismissTransmitHandler.sendEmptyMessage(0);
            	}
            };
            
            // The handler is assigned before the thread starts, so it exists when the thread
            // posts. It is created here on the UI thread.
            dismissTransmitHandler = new Handler(){
            	@Override
            	public void handleMessage(Message msg){
            		super.handleMessage(msg);
            		// The catch covers a dialog that its OK button or onPause already cleared,
            		// leaving the field null.
            		try {
            			transmit_message_dialog.dismiss();
            			transmit_message_dialog = null;
            			transmit_message_builder = null;
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            	}
            };
            
            dismissTransmitDialogthread.start();
		 }
         
	}

	
	
	/**
	 * Appends one comma-separated line to printer_log in the app's files directory. The fields are
	 * the time (yyyy_MM_dd_HH_mm_ss), the Wi-Fi MAC without colons, OS, model, manufacturer,
	 * display country, detected model name, printer type, detection method, document type and
	 * pages, and the line ends in CRLF.
	 */
	void savePrinterLog(String printerType)
	{		
			File f = new File(getFilesDir(), "printer_log");
				
			if(!f.exists()){
				try {
					f.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
					return;
				}
			}
			
			WifiManager wifimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
			WifiInfo wifiInfo = wifimanager.getConnectionInfo();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String str_CurrentDateandTime = sdf.format(new Date()) +",";

            String str_MacAddress = wifiInfo.getMacAddress() +",";
            str_MacAddress = str_MacAddress.replace(":", "");

            String str_OS = "Android,";
            String str_Model = Build.MODEL+",";
            String str_Manufacturer = Build.MANUFACTURER+",";
            String str_Country = getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry() +",";
            String str_PnpName = FilesnmpPrinterModelName+",";
            String str_Language = printerType+",";
            
            String str_DetectedMethod;
            
            int printer_detect_result = Model_GlobatVariable.g().printerDetectResult;
           
            // Detect results 1, 2 and 3 name a method; any other value is logged as UserSetting.
            switch(printer_detect_result)
            {            
	            case 1:
	            {
	                str_DetectedMethod = "UserSetting,";
	            	break;
	            }
	            case 2:
	            {
	            	str_DetectedMethod = "ByPrinterList,";
	            	break;
	            }
	            case 3:
	            {
		            str_DetectedMethod = "ByRule,";
	            	break;	
	            }
	            default:
	            {
		            str_DetectedMethod = "UserSetting,";
	            	break;
	            }	            
            }
            
            String str_DocumentType;
            // Only the exact literal "image" set in onResume logs Image; every other type logs
            // PDF.
            if(mFileType == "image")
            {
            	str_DocumentType = "Image,";
            }
            else
            {
            	str_DocumentType = "PDF,";
            }
            
            String str_Pages = mPages +"\r\n";

            String log_str = str_CurrentDateandTime +str_MacAddress +str_OS +str_Model + str_Manufacturer +  str_Country + str_PnpName + str_Language + str_DetectedMethod + str_DocumentType + str_Pages;            
			
			// append the log line to the file
			try {
				byte bytes[] = log_str.getBytes("UTF-8");

				// Opened in append mode, so earlier lines stay.
				FileOutputStream fout = new FileOutputStream(f,true);
				fout.write(bytes, 0, bytes.length);
				fout.flush();
				fout.close();			

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}        
	}	

	/**
	 * Finds the printer type from the printer's hardware id and name. "Unknow" falls back to the
	 * default type and stores detect result 4. "Supported GDI" is looked up again by model and
	 * region, with the same fallback.
	 */
	private String get_printer_type(String hw_id, String printer_name)
	{
		// Updates the stored parameters for this hardware id and name, then reads the type back.
		Model_PrinterParameters.pp(this).check_and_update_printer_parameters(hw_id, printer_name, this);
			
		String PrinterType = Model_PrinterParameters.pp(this).get_db_PrinterType(this);
		Log.i("FileManagerActivity", "Printer(" + printer_name + ") type : " + PrinterType);
		
		if (PrinterType.equals("Unknow"))
		{
			PrinterType = Model_PrinterParameters.pp(this).defaultType();
			// 4: unknown printer, the default type is used
			TIS_SharedPreferences.putInt(TIS_SharedPreferences.DB_key_list.Key_MPHLog_DetectResult.toString(), 4, this);
			Log.i("FileManagerActivity", "\"Unknow\" needs transfer default: " + PrinterType);
		}
		else if(PrinterType.equals("Supported GDI"))
		 {
			Log.i("FileManagerActivity", "\"Supported GDI\" needs re-update");
			MapModel modelType = new MapModel();
			PrinterType = modelType.query_model_region(this, hw_id, printer_name);
			Log.i("FileManagerActivity", "Get GDI result = " + PrinterType);
			
			if (PrinterType.equals("Unknow"))
			{
				PrinterType = Model_PrinterParameters.pp(this).defaultType();
				TIS_SharedPreferences.putInt(TIS_SharedPreferences.DB_key_list.Key_MPHLog_DetectResult.toString(), 4, this);
				Log.i("FileManagerActivity", "\"Unknow\" needs transfer default: " + PrinterType);
			}		
		 }
		
		// Copies the stored detect result, or 1 when none is stored, into the shared state that
		// savePrinterLog reads.
		Model_GlobatVariable.g().printerDetect_Set(TIS_SharedPreferences.getInt(TIS_SharedPreferences.DB_key_list.Key_MPHLog_DetectResult.toString(), 1, this));
		
		return PrinterType;
	}
	
	/**
	 * Letter for US and Canada locales, A4 for every other country, including an empty country
	 * code.
	 */
	private int get_PaperSize_index()	
	{
		int index_default = PAPER_A4;
		
		String str_Country = Locale.getDefault().getCountry();
		
		if((str_Country.equalsIgnoreCase("US")) || (str_Country.equalsIgnoreCase("CA")))
		{
			index_default = PAPER_LETTER;
		}

		return index_default;
	}
	
	/**
	 * With isFirst, resets orientation, colour, scaling mode and ratio first. It then loads the
	 * print fields and always writes copies and the page range back to 1 in storage.
	 */
	private void loadPrintSettings(boolean isFirst)
	{		
		SharedPreferences sp;
		SharedPreferences.Editor spEditor;

		/*load default setting*/
		sp = getSharedPreferences("MPD", MODE_PRIVATE);
		spEditor = sp.edit();

		if(isFirst)
		{
			spEditor.putInt("SetOrientation", ORIENTATION_AUTO);
			spEditor.putInt("SetColorSpace", COLORSPACE_COLOR);	
			spEditor.putInt("SetScalingSize", SCALING_FIT);
			spEditor.putFloat("ScalingValue", 1.00F);
			spEditor.commit();
		}

		// Get System settings
		
		mOrientation = sp.getInt("SetOrientation", ORIENTATION_AUTO);
		
		mColorSpace = sp.getInt("SetColorSpace", COLORSPACE_COLOR);

		mPaperSize = sp.getInt("SavedPaperSize", get_PaperSize_index());
		mScalingSize = sp.getInt("SetScalingSize", SCALING_FIT);
		mScalingValue = sp.getFloat("ScalingValue", 1.00F);
		
		// Get user settings
		spEditor.putInt("SetCopies", 1);
		spEditor.putInt("BeginPageNumber", 1);
		spEditor.putInt("EndPageNumber", 1);
		spEditor.commit();
	}
	
	/**
	 * Largest scale that fits the image in the box: the smaller of the width and height ratios.
	 * Example: 1000 x 2000 into 776 x 1099 gives 0.776 and 0.5495, so 0.5495.
	 */
	private float getFitRatio(int width, int height, int paperWidth, int paperHeight)
	{		
		float fitWidthRatio = (float)paperWidth / (float)width;
		float fitHeightRatio = (float)paperHeight / (float)height;
		
		Log.i("FileManagerActivity", "fitWidthRatio = " + fitWidthRatio);
		Log.i("FileManagerActivity", "fitHeightRatio = " + fitHeightRatio);
		
		if(fitWidthRatio > fitHeightRatio)
		{
			return fitHeightRatio;
		}
		else
		{
			return fitWidthRatio;
		}
	}
	
	
	
	/**
	 * Works out orientation and scaling for one rendered page and stores them for
	 * prepareCupsOptions. A page image that cannot be decoded leaves the settings as they were.
	 */
	private void showPdfPage(int renderPageIndex) {		
		SharedPreferences pageSetting = getSharedPreferences("MPD", MODE_PRIVATE);
		SharedPreferences.Editor pageEditor = pageSetting.edit();
		String pageImagePath;
		pageImagePath = mSdCardPath + "/MPD/pdf_page" + String.valueOf(renderPageIndex) + ".jpg";
	 			
		//Render JPEG picture
	    BitmapFactory.Options jpegOptions = new BitmapFactory.Options();
	    // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, which is enough to read the size.
	    jpegOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	    Bitmap ImageData = BitmapFactory.decodeFile(pageImagePath, jpegOptions);
	    if (ImageData != null) {
	    	// calculate scaling ratio
	    	int OriWidth = ImageData.getWidth();
	    	int OriHeight = ImageData.getHeight();
	    	// ------------calculate scaling ratio start -----------------
	    	Log.d("FileManagerActivity", "original image Width = " + String.valueOf(OriWidth));
	    	Log.d("FileManagerActivity", "original image Height = " + String.valueOf(OriHeight));
	    	
	    	//	+++++++	set up paper width and height	+++++++++													    	
	    	int paperWidth = 0;
	    	int paperHeight = 0;
	    	float scalingValue = 0;
	    	float scale_ratiofit = 0;
	    	
			// PaperSize
	    	Log.i("FileManagerActivity", "PaperSize = " + mPaperSize);
	    	// Paper sizes are in 1/100 inch, matching the ppi=100x100 option: A4 826 x 1169, B5
	    	// 693 x 984, Letter 850 x 1100. Any other index uses A4.
	    	if (mPaperSize == PAPER_A4) { // A4
	    		paperWidth = 826;
				paperHeight = 1169;
	    	}
	    	else if (mPaperSize == PAPER_B5) {
	    		paperWidth = 693;
				paperHeight = 984;
	    	}
	    	else if (mPaperSize == PAPER_LETTER) { // Letter
	    		paperWidth = 850;
				paperHeight = 1100;		
	    	}
	    	else { // default to A4
	    		paperWidth = 826;
				paperHeight = 1169;
	    	}	    	
	    	
	    	Log.i("FileManagerActivity", "paperWidth = " + paperWidth);
		    Log.i("FileManagerActivity", "paperHeight = " + paperHeight);
	    	
	    	Log.i("FileManagerActivity", "Orientation = " + mOrientation);
	    	// AUTO resolves from the page shape: wider than tall means landscape. The result is
	    	// written back to SetOrientation, so later pages reload it and keep it.
	    	if (mOrientation == ORIENTATION_AUTO) { // Auto
	    		if (OriWidth > OriHeight) { 
	    			mOrientation = ORIENTATION_LANDSCAPE;	    		
	    		} else {
	    			mOrientation = ORIENTATION_PORTRAIT;	    			
	    		}
	    	} 
	    	
	    	// Landscape swaps width and height, so the fit is computed against the rotated page.
	    	if (mOrientation == ORIENTATION_LANDSCAPE) {	    		
	    		int tmp = OriWidth;
		    	OriWidth = OriHeight;
		    	OriHeight = tmp;
	    		pageEditor.putInt("SetOrientation", ORIENTATION_LANDSCAPE); // Landscape
	    	}
	    	else if (mOrientation == ORIENTATION_PORTRAIT) { // Portrait
	    		pageEditor.putInt("SetOrientation", ORIENTATION_PORTRAIT); // Portrait
	    	}
	    	
	    	pageEditor.commit();
			Log.i("FileManagerActivity", "Orientation after = " + pageSetting.getInt("SetOrientation", ORIENTATION_AUTO));			
 			//	------- end --------
		    		    	
	    	Log.i("FileManagerActivity", "ScalingSize = " + mScalingSize);
	    	// The fit box below leaves 50 across and 70 down of the paper free.
	    	Log.i("FileManagerActivity", "ScalingValue = " + mScalingValue);
	    	// calculate the ratio of the image and printer paper for printing
	    	scale_ratiofit = getFitRatio(OriWidth, OriHeight, paperWidth-50, paperHeight-70);
	    	// scalingSize
	    	if (mScalingSize == SCALING_FIT) { // Fit to page
	    		scalingValue = scale_ratiofit;
	    	} 
	    	else if (mScalingSize == SCALING_ACTUAL) { // Actual Size
	    		scalingValue = 1;	    		
	    	} 
	    	else if (mScalingSize == SCALING_3X5) {
	    		// Photo sizes fit the image into fixed boxes of 350 x 500, 400 x 600 and 500 x 700
	    		// instead of the paper.
	    		scale_ratiofit = getFitRatio(OriWidth, OriHeight, 350, 500);
	    		scalingValue = scale_ratiofit;
	    	}
	    	else if (mScalingSize == SCALING_4X6) {
	    		scale_ratiofit = getFitRatio(OriWidth, OriHeight, 400, 600);
	    		scalingValue = scale_ratiofit;
	    	}
	    	else if (mScalingSize == SCALING_5X7) {
	    		scale_ratiofit = getFitRatio(OriWidth, OriHeight, 500, 700);
	    		scalingValue = scale_ratiofit;
	    	}
	    	else { // Zoom: Manual mode
	    		// A manual ratio below 0.01 is raised to 0.01.
	    		if (mScalingValue < 0.01F) {
		    		mScalingValue = (float)0.01;
		    	}
	    		scalingValue = mScalingValue;
	    	}	    		    	
	    		    		    		    			
			// Fit (Fit to Page)
			if (scalingValue >= scale_ratiofit) {
				// The ratio never goes above the fit ratio, and reaching it sets FitToPage.
				// Example: actual size (1) against a fit of 0.5495 prints at 0.5495 with FitToPage
				// true, while manual 0.3 stays 0.3 with FitToPage false.
				scalingValue = scale_ratiofit;
				pageEditor.putBoolean("FitToPage", true);				
			} else {
				pageEditor.putBoolean("FitToPage", false);				
			}
	    		    		    	
	    	pageEditor.putFloat("ScalingValue", scalingValue);
			pageEditor.commit();			
	    	
			Log.i("FileManagerActivity", "scalingRatio = " + scalingValue);	    	
	    	// ------------calculate scaling ratio end -------------
	    }
	}

	/**
	 * Finishes directly. The level-by-level back happens in onKeyDown.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
	}

	// Returns the part of the path after the last '/'
	public static String getFileName(String fullPath) {
		// Example: /a/b/c.pdf gives c.pdf. A name without a slash comes back unchanged, and null
		// or blank input is returned as it is.
		if (fullPath != null && fullPath.trim().length() != 0) {
			int nIndex = fullPath.lastIndexOf('/');
			if (nIndex >= 0) {
				fullPath = fullPath.substring(nIndex + 1);
			}
		}
		return fullPath;
	}

	
	/**
	 * Uploads the context file and saves the reply as a PDF among the MPD work files, then posts
	 * FINISHED or FAILED to handler1.
	 */
	private void convertDocXlsToPDF() {
		// ++++++++++ convert to PDF start ++++++++++		
		String filename = mContextFile.getName();
		this.mConvertPDFselectedFileName = mContextFile.getName();
		String selectedFilePath = mContextFile.getAbsolutePath();
		Log.d("FileManagerActivity", "slected file path = " + selectedFilePath);
		// get coverted PDF file path and name
		mConvertedPDFfilePath = mSdCardPath + "/MPD/" + filename + ".pdf";
		// report.docx becomes report.docx.pdf in the MPD folder. The folder is created and any old
		// result deleted, so a failed download leaves length 0 and counts as FAILED.
		new File(mConvertedPDFfilePath).getParentFile().mkdirs();
		new File(mConvertedPDFfilePath).delete();
		Log.d("FileManagerActivity", "coverted PDF file path = " + mConvertedPDFfilePath);

		// A built-in address is used while none has been loaded from CM.xml.
		if (mServerAddress == null) {
			mServerAddress = "http://203.0.113.10/";
		}
		if (mServerAddress != null) {
			String DeviceModel = Build.MODEL;			
			DeviceModel = makeStringForHTTP(DeviceModel);

			final String url = mServerAddress + "upload_file.php?pf=" + DeviceModel;
					
			Thread thread = new Thread() {	
				@Override
				public void run () {				
					HttpClient httpclient = new DefaultHttpClient();
					httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
					HttpPost httppost = new HttpPost(url);
					MultipartEntity mpEntity = new MultipartEntity();
					// The part is sent with the MIME type that the extension probes stored.
					ContentBody cbFile = new FileBody(mContextFile, mConvertPDFselectedFileType);
					mpEntity.addPart("file", cbFile);
					
					httppost.setEntity(mpEntity);
					try {
						Log.d("FileManagerActivity", "[OfficeFile] start httpclient.execute");
						HttpResponse response = httpclient.execute(httppost);
						Log.d("FileManagerActivity", "[OfficeFile] end httpclient.execute");
						HttpEntity resEntity = response.getEntity();
				        		
						if (resEntity != null) {          
							InputStream is = resEntity.getContent();          
				            FileOutputStream outputStream = new FileOutputStream(new File(mConvertedPDFfilePath)); 
				            byte buffer[] = new byte[1024];
							int len;
					
							Log.d("FileManagerActivity", "[OfficeFile] start FileOutputStream");
							while ((len = is.read(buffer)) > 0) {
								outputStream.write(buffer, 0, len);
							}
							
					        outputStream.close();
					        Log.d("FileManagerActivity", "[OfficeFile] end FileOutputStream");
				        }
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Releases the client's connections before the result check.
					httpclient.getConnectionManager().shutdown(); 

					
					File PDFfile = new File(mConvertedPDFfilePath);
					// Only a non-empty file counts as converted; an empty one is deleted.
					if (PDFfile.length() > 0) {
						mConvertedPDFfileName = PDFfile.getName();				
						handler1.sendEmptyMessage(CONVERT_TO_PDF_FINISHED);		
						
					} else {
						// delete the convert file which have zero size.
						if (PDFfile.exists()) {
							PDFfile.delete();
						}
						handler1.sendEmptyMessage(CONVERT_TO_PDF_FAILED);
					}									
				}
				};	
			thread.start();
		}
		else {
			handler1.sendEmptyMessage(CONVERT_TO_PDF_FAILED);
		}
	}
	

	/**
	 * Returns { method, address } from CM.xml in the files directory. Each is the text right after
	 * its start tag, or null when that element is absent.
	 */
	private String[] parseCMXml() {
		
		String sServerAddr[] = new String[2];
		File file= new File(getFilesDir(), "CM.xml");
		try {
			if (file.exists()) {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				FileReader f = new FileReader(file);
				xpp.setInput(f);				
	 			
				int eventType = xpp.getEventType();
				 
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// Tag names are compared ignoring case.
					if(eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("method")) {
						xpp.next();
						sServerAddr[0] = xpp.getText();				      
					}
					else if(eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("address")) {					
						xpp.next();
						sServerAddr[1] = xpp.getText();		      
					}
					eventType = xpp.next();
				}
				
			} else {
				Log.i("FileManagerActivity", "cm.xml dose not exist.");
				// An absent or unreadable file also reports a conversion failure through handler1.
				handler1.sendEmptyMessage(CONVERT_TO_PDF_FAILED);
			}
		} catch (Exception e){
			Log.e("FileManagerActivity", "Exception");
			handler1.sendEmptyMessage(CONVERT_TO_PDF_FAILED);
		}
		Log.d("FileManagerActivity", "Convert method = " + sServerAddr[0]);
		Log.d("FileManagerActivity", "Convert address = " + sServerAddr[1]);
		return sServerAddr;
	}
	
	
	/**
	 * OK rescans the directory so the new PDF appears.
	 */
	private void showConvertPDFResult () {	
		
		AlertDialog.Builder builder = new AlertDialog.Builder(FileManagerActivity.this);
		//set title of dialog box
		builder.setTitle(mConvertedPDFfileName);        
    	//set message of dialog box
		builder.setIcon(R.drawable.ic_docxls_to_pdf);
    	String message = getString(R.string.convert_to_pdf_done) + mConvertedPDFfilePath;
    	builder.setMessage(message);
    	builder.setPositiveButton(android.R.string.ok, 
    		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			refreshList();
        			dialog.dismiss();
        		}
        	});
        // Create and show the dialog
    	builder.create().show();	
	}	


	/**
	 * OK rescans the directory.
	 */
	private void showConvertPDFFailed () {
		AlertDialog.Builder builder = new AlertDialog.Builder(FileManagerActivity.this);
		//set title of dialog box
		builder.setTitle(R.string.error);   
		builder.setIcon(R.drawable.ic_warning);
    	//set message of dialog box
    	builder.setMessage(R.string.convert_to_pdf_failed);
    	builder.setPositiveButton(android.R.string.ok, 
    		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			refreshList();
        			dialog.dismiss();
        		}
        	});
    	// Create and show the dialog
    	builder.create().show();		
	}


	
	/**
	 * Shows an indeterminate converting dialog and posts GET_OFFICE_SERVER_FINISHED from a thread.
	 * handler1 keeps this dialog open for that code and starts convertDocXlsToPDF on the UI
	 * thread.
	 */
	private void StartConvertOfficeFile() {
		String filename = mContextFile.getName();
		Log.i("FileManagerActivity", "convertDocXlsToPDF: " + filename);
				
		mProgressdialog = new ProgressDialog(FileManagerActivity.this);
		// ProgressDialog.show builds and shows its own dialog, which replaces the one constructed
		// on the line above.
		mProgressdialog = ProgressDialog.show(FileManagerActivity.this, filename, getString(R.string.converting));
		mProgressdialog.setIcon(R.drawable.ic_wait);
		
		Thread thread = new Thread() {
		    @Override
		    public void run() {
		    	handler1.sendEmptyMessage(GET_OFFICE_SERVER_FINISHED); 
	        }
		};	
		thread.start();			
	}

	
	/**
	 * Name of the selected printer slot, which defaults to 1, or an empty string when none is
	 * stored.
	 */
	private String getCurrentSavedPrinterName() {
		SharedPreferences pageSetting = getSharedPreferences("MPD", MODE_PRIVATE);
		
		int selectedPrnNumber = pageSetting.getInt("selectedPrinter", 1); // selected the default printer, 1: the first printer in the list.
		String SelectedPrinterName = pageSetting.getString("currentPrinterName" + String.valueOf(selectedPrnNumber), "");
		Log.d("FileManagerActivity", "getCurrentSavedPrinterName() = " + SelectedPrinterName);
		
		return SelectedPrinterName;
	}
    
    
	/**
	 * processPdfFile checks this before rendering; true opens the password dialog.
	 */
	private native boolean IsNeedsPassword(String pdfPath);

	/**
	 * processPdfFile and showPasswordInput use the result as the page total. 0 after a typed
	 * password makes showPasswordInput ask again.
	 */
	private native int OpenFilegetPageCount(String pdfPath, String password);

	/**
	 * Called with a 1-based page number, 200 dpi and the MPD folder.
	 */
	private native String render(String pdfPath, String password, int page, int dpi, int unused, String outDir);
	public native void jniSNMP(String ipaddress);
	public native void jniSLP();
	/**
	 * Called on the printImage worker thread with the image, default string, type, PPD name, paper
	 * list name, options, copies and cache path.
	 */
	public native void imagetoprnapi(String image, String printerDefault, String printerType, String ppdFileName, String paperListFileName
			, String options, int copies, String cachePath);


	// Deletes a file, a folder with its contents, or a list of them
	private class RecursiveDeleteTask extends AsyncTask<Object, Void, Integer> {
		/**
		 * Result codes. Every failure code is above 0, which the recursive check depends on.
		 */
		private static final int err_deleting_child_file = 2;
		private static final int err_deleting_file = 3;
		private static final int err_deleting_folder = 1;
		private static final int success = 0;
		private File errorFile;
		private FileManagerActivity activity = FileManagerActivity.this;

		/**
		 * Depth first: the files in a folder are deleted and subfolders recursed, then the folder
		 * itself is deleted. The first failure returns its code and leaves errorFile set; a folder
		 * holding one undeletable file returns 2, and the folder stays.
		 */
		private int recursiveDelete(File file) {
			int recursiveDelete;
			// listFiles gives null for an unreadable directory, which skips straight to deleting
			// the directory.
			if (file.isDirectory() && file.listFiles() != null) {
				for (File childFile : file.listFiles()) {
					if (childFile.isDirectory()) {
						recursiveDelete = recursiveDelete(childFile);
						if (recursiveDelete > 0) {
							return recursiveDelete;
						}
					} else if (!childFile.delete()) {
						errorFile = childFile;
						return err_deleting_child_file;
					}
				}
			}
			if (!file.delete()) {
				errorFile = file;
				// A failed delete of a plain file reports 3; for anything else it reports 1.
				recursiveDelete = file.isFile() ? err_deleting_file : err_deleting_folder;
			} else {
				recursiveDelete = success;
			}
			return recursiveDelete;
		}

		@Override
		protected void onPreExecute() {
			Toast.makeText(activity, R.string.deleting_files, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Accepts a List of files from deleteMultiFile or a single File from
			// deleteFileOrFolder.
			Object files = params[0];
			if (files instanceof List) {
				// stop at the first entry that fails
				for (Object item : (List) files) {
					int result = recursiveDelete((File) item);
					if (result != success) {
						return result;
					}
				}
				return success;
			}
			return recursiveDelete((File) files);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only success rescans; each error names errorFile.
			switch (result) {
				case success:
					activity.refreshList();
					Toast.makeText(activity, R.string.folder_deleted, Toast.LENGTH_SHORT).show();
					break;
				case err_deleting_folder:
					Toast.makeText(activity,
							getString(R.string.error_deleting_folder, errorFile.getAbsolutePath()),
							Toast.LENGTH_LONG).show();
					break;
				case err_deleting_child_file:
					Toast.makeText(activity,
							getString(R.string.error_deleting_child_file, errorFile.getAbsolutePath()),
							Toast.LENGTH_SHORT).show();
					break;
				case err_deleting_file:
					Toast.makeText(activity,
							getString(R.string.error_deleting_file, errorFile.getAbsolutePath()),
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		}
	}
	
	
	/**
	 * Polls every second. Once nfcDone is non-zero and Wi-Fi is connected, it connects to
	 * SERVER_IP on SERVERPORT, sends Hello and reads one line as the printer name and model. It
	 * stores those, with SERVER_IP and SERVER_BSSID, under the slot-1 bonjourPrinter keys and
	 * resets nfcDone. Exceptions are logged, and the loop continues.
	 */
	class checkWiFiStatus implements Runnable {  
		public void run()  
		  {  
		    while(true){  
		      try {  
		        Thread.sleep(1000);   
		        Log.i("FileManagerActivity", "checkWiFiStatus_run");
		      if (nfcDone == 0)
		      {
		    	  try { 
		    		  Thread.sleep(10);   
		    		  } catch (InterruptedException e) {  		      
		        	Log.i("FileManagerActivity", "checkWiFiStatus_printStackTrace");	
		        	e.printStackTrace(); 
		      }   
		      } else {	        	
		        	Log.i("FileManagerActivity", "nfcDone");		        	
		        	
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					
					// Without a Wi-Fi connection, it waits for the next pass.
					if (!mWifi.isConnected())		
					{
						try {  
							Thread.sleep(10);  
						} catch (InterruptedException e) {  
							e.printStackTrace();  
						}  	
					}
		        	 else {
		        	 Log.i("FileManagerActivity", "fileman_mWifi.isConnected");		        		
		        		
		    		final int printer_num = 1; 	
			        	InetAddress serverAddr = InetAddress.getByName(SERVER_IP);			        	
			        	job_socket = new Socket(serverAddr, SERVERPORT); 
			        	String str = "Hello";
		                PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(job_socket.getOutputStream())), true);
		                out.println(str);
		               	BufferedReader br = new BufferedReader(new InputStreamReader(job_socket.getInputStream()));

		                readstr =br.readLine();
		                Log.d("TTT", readstr) ;  		                

		        			SharedPreferences pageSetting = getSharedPreferences("MPD", MODE_PRIVATE);		
						SharedPreferences.Editor mSettingsEditor = pageSetting.edit();
						
			            mSettingsEditor.putString("bonjourPrinterName"+ String.valueOf(printer_num), readstr);	    	
		                mSettingsEditor.putString("bonjourPrinterModel"+ String.valueOf(printer_num), readstr);
		                mSettingsEditor.putString("bonjourPrinterIP"+ String.valueOf(printer_num), SERVER_IP); 
		                mSettingsEditor.putString("bonjourPrinterAP"+ String.valueOf(printer_num), SERVER_BSSID);		                
			    		
						mSettingsEditor.commit();
		        	    
		        		nfcDone = 0;		        		

						
		        	} 			 
		       		       	
			} 
	     }
	       catch (InterruptedException e) {  
	        e.printStackTrace();  
	      } catch (UnknownHostException e) {  
	          e.printStackTrace();  
	      } catch (IOException e) {  
	        e.printStackTrace();  
	     } 
	  }
	}

    }
}
