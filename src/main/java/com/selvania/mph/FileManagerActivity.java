package com.selvania.mph;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.Tag;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.selvania.mph.util.MimeTypes;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import org.openintents.distribution.DistributionLibraryListActivity;

/**
 * File browser list screen that also keeps the state of print jobs, including page-by-page PDF
 * printing over Wi-Fi and a USB accessory link.
 */
public class FileManagerActivity extends DistributionLibraryListActivity {

    // native PDF rendering and CUPS libraries
    static {
        // Both libraries load once, when the class is first initialised; if either is missing, an
        // UnsatisfiedLinkError is thrown there and the activity cannot be created.
        System.loadLibrary("jni_mupdf");
        System.loadLibrary("jni_cups");
    }

    public static final String CONVERT_METHOD_FILE = "CM.xml";

    private static final String TAG = "FileManagerActivity";

    private static final String BUNDLE_CURRENT_DIRECTORY = "current_directory";
    private static final String BUNDLE_STEPS_BACK = "steps_back";
    private static final String BUNDLE_CONTEXT_TEXT = "context_text";
    private static final String BUNDLE_CONTEXT_FILE = "context_file";
    private static final String BUNDLE_SHOW_DIRECTORY_INPUT = "show_directory_input";
    private static final String NOMEDIA_FILE = ".nomedia";
    /**
     * 32 * 1024 = 32768 bytes.
     */
    private static final int COPY_BUFFER_SIZE = 32 * 1024;
    private static final Character FILE_EXTENSION_SEPARATOR = '.';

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
     * Dialog ids from the distribution library start at 100, so this class's own dialog ids are
     * kept below it.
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
    /**
     * Menu ids from the distribution library start at 101, so this class's own menu ids, MENU_TEST
     * at 91 included, are kept below it.
     */
    private static final int MENU_DISTRIBUTION_START = 101;
    
    private static final String ACTION_USB_PERMISSION = "com.selvania.MPD.USB_PERMISSION";
    
    public static final int MESSAGE_SHOW_DIRECTORY_CONTENTS = 500;
    public static final int MESSAGE_SET_PROGRESS = 501;
    public static final int MESSAGE_ICON_CHANGED = 502;

    public static final int IMAGE_PRINT_COST_POINTS = 5;

    private static final int STATE_BROWSE = 1;
    private static final int STATE_PICK_FILE = 2;
    private static final int STATE_PICK_DIRECTORY = 3;
    private static final int STATE_MULTI_SELECT = 4;

    private static final int ORIENTATION_AUTO = 0;
    private static final int ORIENTATION_PORTRAIT = 1;
    private static final int ORIENTATION_LANDSCAPE = 2;

    private static final int PRINT_TO_711 = 0;
    private static final int PRINT_VIA_WIFI = 1;
    private static final int PRINT_VIA_USB = 2;

    private static final int WIFI = 100;
    private static final int USB = 101;

    private static final int SERVERPORT = 2000;

    /**
     * Vendor ids are held as four-digit uppercase hex strings, not as numbers.
     */
    private static final String VID_HP = "03F0";
    private static final String VID_EPSON = "04B8";
    private static final String VID_SAMSUNG = "04E8";
    private static final String VID_UNKNOWN = "unknown";
    /**
     * These fixed texts go where a BSSID or IP address would otherwise be held, so they can never
     * equal a real address.
     */
    private static final String mUSB_BSSID = "THIS IS A USB PRINTER";
    private static final String mUSBPrinter_IPaddr = "THIS IS A USB PRINTER";
    private static final String mPrinterOnPC = "THIS IS A PRINTER ON PC";

    private static final int COLORSPACE_COLOR = 0;
    private static final int COLORSPACE_GRAY = 1;

    private static final int PAPER_A4 = 0;
    private static final int PAPER_LETTER = 1;
    private static final int PAPER_B5 = 2;

    private static final int SCALING_FIT = 0;
    private static final int SCALING_ACTUAL = 1;
    private static final int SCALING_3X5 = 2;
    private static final int SCALING_4X6 = 3;
    private static final int SCALING_5X7 = 4;
    private static final int SCALING_CUSTOM = 5;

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
    protected static final int REQUEST_CODE_MOVE = 1;
    protected static final int REQUEST_CODE_COPY = 2;
    private static final int REQUEST_CODE_MULTI_SELECT = 3;
    protected static final int REQUEST_CALC_FIT_RATIO = 5;
    private boolean recursive_test= true;        //test if allow to search subdirectory recursivly

    private ArrayList<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
    List<IconifiedText> mListDir = new ArrayList<IconifiedText>();
    List<IconifiedText> mListFile = new ArrayList<IconifiedText>();
    List<IconifiedText> mListSdCard = new ArrayList<IconifiedText>();
    private IconifiedText[] mDirectoryEntries;

    private File currentDirectory = new File("");
    private File mPreviousDirectory;
    private String mSdCardPath = "";
    private String cachePath;

    private int mStepsBack;
    private File mContextFile = new File("");
    private File mPRNFile = new File("");

    private int mState;
    private ThumbnailLoader mThumbnailLoader;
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
     * Built once, when the class loads, from the storage directory at that moment; the trailing
     * slash lets a file name be appended directly.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ExportedPDF/" ;


    private DirectoryScanner mDirectoryScanner;
    private MimeTypes mMimeTypes;
    private PowerManager.WakeLock mWakeLock;
    private boolean mNoMedia;
    private boolean isPause;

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
    
    public byte[] usbdata;

    public handler_thread handlerThread;

    private DataOutputStream outputStream_PrintData;

    private Socket job_socket;

    private boolean mIsPrintingImage = false;
    private boolean mIsPrintingPdf = false;
    private boolean mIsSendingWifi = false;
    private boolean mIsSendingTo711 = false;
    private boolean mPrintingFlag = false;
    private boolean flag_dataTransmitError = false;

    private int mScalingSize;

    private WifiManager.MulticastLock mMultiCastLock;

    // These hold the print option settings
    private int mPrintViaWIFIorUSB;
    private int mCopies;
    private int mOrientation;
    private int mPaperSize;
    private float mScalingValue;
    private int mColorSpace;

    private String mImageFileName;
    private String mPdfFileName;
    private String mPdfPassword;
    private int mPdfTotalPageCount;
    private int mNumberOfPdfPages;
    private int mBeginPdfPageNumber;
    private int mCurrentPdfPageNumber;
    private int mEndPdfPageNumber;
    private String mConvertPDFselectedFileName;
    private String mConvertPDFselectedFileType;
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

    public static String mServerAddress=null;
    private String TISServerAddress;

    private int dictoryBtnHeight = 80;

    private int nfcDone=0;
    private Model_NFCQRcodeDetect nfcQrcodeManager;

    private String mMsgString;

    private String[] wifis;
    private String SERVER_IP = null;
    private String SERVER_BSSID = null;
    private String mSelectedPrinterName;
    private String mSelectedPrinterIP;
    private String mWiFi_BSSID;

    private Tag mTag;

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
    private String mCupsOptions;

    private String mISO3CountryCode = "";

    private String mPrinterType = "";

    private String mFileType = "";

    private String mPages = "";

    // This state is active when we're on top of a FileManagerActivity
    // started via another application using
    // startActivityForResult
    private boolean activeFromOtherApp;
    private int counter = 0;

    private Handler currentHandler;
    private int intentFlag =0;
    private Thread dismissTransmitDialogthread;
    private Toast toast = null;
    private Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder transmit_message_builder;
    private Activity_CustomDialog_TwoBtn transmit_message_dialog;
    private final int  FILE_OPENED = 1001;

    private WifiInfo currWifiInfo;
    private NotificationManager mNotificationManager;

    private JmDNS jmdns = null;
    /**
     * JmDNS service types use the full "_service._tcp.local." form with the trailing dot; one type
     * is for network printers, the other for the PC print service.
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

    private View.OnClickListener title_btn_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast assumes the listener is attached only to ImageButtons; any other view
            // throws ClassCastException.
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

    private DialogInterface.OnClickListener transmitError_listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Both references are cleared so that the next transmit message builds a new dialog
            // rather than reusing a dismissed one.
            transmit_message_dialog = null;
            transmit_message_builder = null;
        }
    };

    private boolean mbIsOpened = false;
    private File mHaveShownErrorMessageForFile = null;
    private Handler handler1 =new Handler(){

        @Override
        public void handleMessage(Message msg) {

            // The progress dialog is closed for every message except GET_OFFICE_SERVER_FINISHED,
            // so it stays up while the office-to-PDF conversion that message starts runs. The
            // shared copy in Model_GlobatVariable is cleared as well, so neither reference points
            // at a dismissed dialog.
            if(mProgressdialog!=null && msg.what != GET_OFFICE_SERVER_FINISHED){
                mProgressdialog.dismiss();
                mProgressdialog=null;
                Model_GlobatVariable.g().mProgressdialog=null;
            }

            Log.d(TAG, "handleMessage("+String.valueOf(msg.what)+")");
            switch(msg.what){
                // The literal 1 starts a Wi-Fi print. It does not clash with the named message
                // codes handled here, which start at 3.
                case 1:
                    wifi_print();
                    break;
                case GET_MODEL_NAME_FINISHED:
                    prn_type_selection();
                    break;
                case WIFI_PRINT_FINISHED:
                    // Multi-page PDF jobs loop here: a page's finish message starts the next page
                    // until the last page is sent. A transmit error, a non-PDF job, or reaching
                    // mEndPdfPageNumber ends the loop and shows the result.
                    if((mIsPrintingPdf) && (!flag_dataTransmitError) && (mCurrentPdfPageNumber < mEndPdfPageNumber)){
                        mCurrentPdfPageNumber ++;
                        displayTransmittingDialog(mCurrentPdfPageNumber, mEndPdfPageNumber);
                        // The name uses the already incremented page number, so when page 3 of
                        // 3..5 finishes, the next image is <sdcard>/MPD/pdf_page4.jpg.
                        mImageFileName = mSdCardPath+"/MPD/pdf_page" + String.valueOf(mCurrentPdfPageNumber) + ".jpg";
                        // Settings and CUPS options are rebuilt for every page before printImage,
                        // in this order, so each page goes out with the current options.
                        loadPrintSettings(false);
                        showPdfPage(mCurrentPdfPageNumber);

                        prepareCupsOptions();
                        printImage();
                    }
                    else{
                        show_resultWifiPrint();
                    }
                    break;
                case GOTO_VIEW_PDF_PAGE:
                    gotoViewPdfPage();
                    break;
                case CONVERT_TO_PDF_FINISHED:
                    // mConvertedPDFfilePath must be set before this message is posted; a null path
                    // makes the File constructor throw.
                    File convertedPdfFile= new File(mConvertedPDFfilePath);
                    processPdfFile(convertedPdfFile);
                    break;
                case CONVERT_TO_PDF_FAILED:
                    showConvertPDFFailed();
                    break;
                case GET_OFFICE_SERVER_FINISHED:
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
     * bytes must be set before start(). The loop has no exit, so the thread runs for the life of
     * the process.
     */
    private class handler_thread extends Thread {

        Handler mHandler;

        FileInputStream instream;

        @Override
        public void run() {

            while(true){
                // A fresh message is taken for each pass. If the read returns 0 or -1, arg1 and
                // arg2 keep their default 0 but the message is still sent.
                Message msg = mHandler.obtainMessage();
                try {
                    // Nothing is read or sent while instream is null.
                    if(instream!=null){
                        // Reads up to 4 bytes per pass; readcount is a public field written from
                        // this thread.
                        readcount=instream.read(usbdata, 0, 4);
                        if(readcount>0){
                            // Only bytes 0 and 3 are forwarded. Java bytes are signed, so the
                            // values are in -128..127.
                            msg.arg1 = usbdata[0];
                            msg.arg2 = usbdata[3];
                        }
                        mHandler.sendMessage(msg);
                    }

                } catch (IOException e) {
                    // read errors are ignored; keep polling
                }

            }
        }

    }

    int gSendTimeout = 0;     //send data time out
    boolean gSendJobStartFlag = false;

    private Handler dismissTransmitHandler=null;
}
