/*
 * An Android screen for testing printer languages. On resume it registers handler1 with the
 * Module_Socket_Client_Cmd singleton, asks for general info and shows that module's setting
 * dialog. The handler then fills in the printer name, records the server IP and dismisses the
 * dialog. The user picks a driver in the spinner and either sends a test-page command, which is
 * also confirmed through handler1 by an ACK, or appends a printer/model/language line to a log
 * file on external storage. Dialogs from this class go through the shared msg_dialog field, so
 * only one of them is open at a time.
 */
package com.selvania.mph;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;

public class Activity_SettingStatus_PrinterLanguageTest extends Activity {

	private static final String TAG = Activity_SettingStatus_DeviceInfo.class.getSimpleName();
	
	private static final int LAUNCH_CaptureActivity = 0;
	private static final int COPY_BUFFER_SIZE = 0x8000;
	
	private TextView mTitle_BarTV;
	private Button mTitle_Barbtn_L;
	private Button mTitle_Barbtn_R;
	private ImageButton mBtn_Back;
	private ImageButton mBtn_Home;
	private ImageButton mBtn_Refresh;
	private Button mBtn_TestPage;
	private Button mBtn_SaveLog;
	
	private ArrayAdapter<String> listAdapter;
	
	private ArrayList<String> mPrinterTypeArray;
	private String mSelectedPrinterType;
	
	private ListView list;
	private String[] typeArray;
	
	private ProgressDialog mProgressdialog;
	
	private WifiManager mainWifiObj;  
	private WifiManager mainWifiObj2;
	private WifiInfo currWifiInfo;  
	private String[] wifis;
	
	private NfcAdapter mNfcAdapter;
	private Tag mTag;
	private IntentFilter[] mFilters;
	private PendingIntent mPendingIntent;
	private String[][] mTechLists;
	private Socket job_socket;
	
	private TextView mTextViewPrinterName;
	private String	 mWifiPrint_IPaddr;
	
	private EditText mInputModel;
	private Spinner mSpinnerPrinterLanguage;
	
	/**
	 * Spinner labels. Position p maps to case p+1 of set_test_page_driver, so position 0 "PCL6
	 * (Mono Printer)" becomes "PCL6_MONOCHROME.urf A4 PCL6g". saveToLog also indexes this array by
	 * spinner position, so reordering it changes both the command and the logged text.
	 */
	private String[] list_prn_driver = {"PCL6 (Mono Printer)", "PCL6 (Color Printer)", 
			 "PCL5 (Mono Printer)", "PCL5 (Color Printer)",
 			 "PCL3 GUI (Mono Printer)", "PCL3 GUI (Color Printer)"};
	
	private int		 testtimescount=0;
	private int  	 cur_driver_selceted=0;
	private int	 cur_arrange_driver_selceted=0;
	private int 	 tmp_cur_driver_selceted=0;
	private String   cur_driver_selceted_string=null;
	private File     mPRNFile=new File("");
	private String	 CmdLang="PCL6";
	private String PaperSize="A4";
	private String ColorMode="RGB";
	private int counter=0;
	private int intentFlag=0;
	private int nfcDone=0;
	private int qrcodeDone=0;
	private int testPageProgress=0;
// *** Always Declaration ***
	private Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder msg_builder;
	private Activity_CustomDialog_TwoBtn msg_dialog;
	/**
	 * Both buttons only dismiss the dialog; it has no other effect.
	 */
	private DialogInterface.OnClickListener dialogButtonListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which) {		
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					break;
					
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
			}
		}
	};
// *************************
	private View.OnClickListener listener = new View.OnClickListener() {
		// Both handled ids are ImageButtons, which makes the cast hold. Refresh asks for general
		// info again, and the reply reaches handler1 as cCMDGET_0x1.
		public void onClick(View v) {
			ImageButton btn = (ImageButton)v;
			switch (btn.getId()) {
				case R.id.btn_refresh:
					Module_Socket_Client_Cmd.getInstance().mphAPI_Get_Generalinfo();
					break;
				case R.id.btn_back:
					finish();
					break;
			}
		}
	};
	
	private View.OnClickListener listenerControl = new View.OnClickListener() { 
		public void onClick(View v) {
			Button btn = (Button)v;
			switch (btn.getId()) {
				case R.id.buttonTestPage:
					sendCmd_Set_Printing_test_page();
					break;
				case R.id.buttonSaveLog:
					// The waiting dialog shown here is replaced by saveToLog's result dialog,
					// because displayMessageWithButton dismisses msg_dialog first.
					displayMessageWithoutButton(getString(R.string.Dialog_Saving));
					saveToLog();
			}
		}
	};
	    
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.status_setting_printer_language_test);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
        
        findViews();
        setAppCustomTitle();
        
        init_screen();
    	// Registers handler1 so replies from the socket module are delivered to this screen;
    	// onPause and onResume call it again with the last argument flipped.
    	Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, false);
        
    }
	
    private Handler handler1 = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			Log.d(TAG, "handleMessage("+String.valueOf(msg.what)+")");
			switch(msg.what)
			{
				// The parser fills a fresh GeneralInfo_class instance, which then stays in the
				// public inclass field. Each refresh also clears the typed model and resets the
				// spinner to its first entry, so user input is lost on every info reply.
				case Module_Socket_Client_Cmd.cCMDGET_0x1: // update General Info
					Module_SDC_Object outclass = new Module_SDC_Object();
					inclass = outclass.new GeneralInfo_class();
					Module_Socket_Client_Cmd.mphAPI_Parser_Generalinfo(inclass);
					mWifiPrint_IPaddr=Module_Socket_Client_Cmd.SERVER_IP;
					mTextViewPrinterName.setText(inclass.mpfproduct_name);
					mInputModel.setText("");
					mSpinnerPrinterLanguage.setSelection(0, false);
					Log.i(TAG, inclass.mpfproduct_name );
					Log.i(TAG, inclass.fw_vesion );
					Log.i(TAG, inclass.PrinterList_version );
					Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
					break;
				case Module_Socket_Client_Cmd.cCMDSET_0xd: // ACK received
					// The setting dialog shown by sendCmd_Set_Printing_test_page is dismissed only
					// when the ACK parser returns true; otherwise it stays up.
					if(Module_Socket_Client_Cmd.mphAPI_Parser_ACK()){
						Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
					}
					break;
			}
		}
	};
	
	
	
	protected void onPause() 
	{
		super.onPause();		
		Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, true);
	}

	protected void onResume() 
	{
		super.onResume();
		Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, false);
		// Requesting general info fills in the printer name and server IP through handler1 (cCMDGET_0x1).
		// That case also dismisses the dialog shown on the next line.
		Module_Socket_Client_Cmd.getInstance().mphAPI_Get_Generalinfo();
		// Shown with true here, while the test-page path passes false.
		Module_Socket_Client_Cmd.getInstance().displaySettingDialog(true);
	}
	
    
	private void setAppCustomTitle() {
    	mTitle_BarTV.setText(R.string.printer_language_test_title);
    	mTitle_Barbtn_L.setVisibility(View.INVISIBLE); 
        mTitle_Barbtn_R.setVisibility(View.INVISIBLE);
        
        mBtn_Home.setVisibility(View.INVISIBLE);
	}
    
    private void findViews(){
    	mTitle_BarTV = (TextView)findViewById(R.id.custom_titlebar);
    	mTitle_Barbtn_L = (Button)findViewById(R.id.header_left_btn); 
		mTitle_Barbtn_R = (Button)findViewById(R.id.header_right_btn);
		mBtn_Back = (ImageButton)findViewById(R.id.btn_back);	
        mBtn_Back.setOnClickListener(listener);
        mBtn_Home = (ImageButton)findViewById(R.id.btn_home);
        mBtn_Refresh = (ImageButton)findViewById(R.id.btn_refresh);
        mBtn_Refresh.setOnClickListener(listener);
        mTextViewPrinterName = (TextView)findViewById(R.id.textViewPrinterName);
        mSpinnerPrinterLanguage = (Spinner)findViewById(R.id.spinnerPaperSize);
        listAdapter = new ArrayAdapter<String>(this, R.layout.spinner_security, list_prn_driver);
        mSpinnerPrinterLanguage.setAdapter(listAdapter);
        
        mBtn_TestPage = (Button)findViewById(R.id.buttonTestPage);
        mBtn_TestPage.setOnClickListener(listenerControl);
        
        mBtn_SaveLog = (Button)findViewById(R.id.buttonSaveLog);
        mBtn_SaveLog.setOnClickListener(listenerControl);
        
        mInputModel = (EditText)findViewById(R.id.editText1);
    }

    /**
     * Resets selection state; cur_driver_selceted_string is overwritten by set_test_page_driver on
     * the first test-page send.
     */
    private void init_screen(){
    	cur_driver_selceted=0;
    	cur_arrange_driver_selceted=0;
    	cur_driver_selceted_string= "PCL6_MONOCHROME.urf A4 PCL6c";
    	mTextViewPrinterName.setText("");
    }

	void displayMessageWithoutButton(String message) {	
		
		// Dismissing and clearing the previous dialog keeps a single message dialog on screen.
		if(msg_dialog != null) {
			msg_dialog.dismiss();	
			msg_dialog = null; 
		}
		
		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);		  
		msg_builder.setMessage(message);		
		msg_dialog = msg_builder.create(); 
		msg_dialog.show();		
	}
	
	void displayMessageWithButton(String message) { 
		
		// Any previous dialog, including the "saving" one, is closed before the OK dialog replaces
		// it in msg_dialog.
		if(msg_dialog != null) {	
			msg_dialog.dismiss();
		}
				
		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);   
		msg_builder.setMessage(message); 	
		msg_builder.setPositiveButton(R.string.GeneralUI_OK, dialogButtonListener);
		msg_dialog = msg_builder.create(); 
		// Result messages have no waiting icon, unlike the plain message dialog.
		msg_dialog.setDisplayWaitingIcon(false);
		msg_dialog.show();;
	}
    
    void sendCmd_Set_Printing_test_page(){
    	// The settings object is an inner class, so it needs the Module_SDC_Object instance to
    	// build it.
    	Module_SDC_Object outclass_PTP_S = new Module_SDC_Object();
		Module_SDC_Object.TestPage_setting_class inclass_PTP_S=outclass_PTP_S.new TestPage_setting_class();
		// spinner entries start at driver 1; driver 0 is "auto"
		inclass_PTP_S.driver_str=set_test_page_driver(mSpinnerPrinterLanguage.getSelectedItemPosition()+1);
		Module_Socket_Client_Cmd.getInstance().mphAPI_Set_Printing_test_page(inclass_PTP_S);
		// The setting dialog stays visible until handler1 gets a successful ACK (cCMDSET_0xd).
		Module_Socket_Client_Cmd.getInstance().displaySettingDialog(false);
    }
    
	/**
	 * Returns the driver string for a driver number and also updates CmdLang, PaperSize, ColorMode
	 * and cur_driver_selceted_string as side effects. A number outside 0–6 changes none of these
	 * fields and returns the previous cur_driver_selceted_string.
	 */
	private String set_test_page_driver(int driver_num){
		String rtn="";
		switch(driver_num){
		case 0:
			rtn="";
			cur_driver_selceted_string=rtn;
			CmdLang="auto";
			PaperSize="A4";
			ColorMode="auto";
			break;
		case 1:
			rtn="PCL6_MONOCHROME.urf A4 PCL6g";
			cur_driver_selceted_string=rtn;
			CmdLang="PCL6";
			PaperSize="A4";
			ColorMode="gray";
			break;
		case 2:
			rtn="PCL6_COLOR.urf A4 PCL6c";
			cur_driver_selceted_string=rtn;
			CmdLang="PCL6";
			PaperSize="A4";
			ColorMode="RGB";
			break;
		case 3:
			rtn="PCL5_MONOCHROME.urf A4 PCL5g";
			cur_driver_selceted_string=rtn;
			CmdLang="PCL5";
			PaperSize="A4";
			ColorMode="gray";
			break;
		case 4:
			rtn="PCL5_COLOR.urf A4 PCL5c";
			cur_driver_selceted_string=rtn;
			CmdLang="PCL5";
			PaperSize="A4";
			ColorMode="RGB";
			break;
		case 5:
			rtn="PCL3GUI_MONO.urf A4 PCL3g";
			cur_driver_selceted_string=rtn;
			CmdLang="PCL3g";
			PaperSize="A4";
			ColorMode="gray";
			break;
		case 6:
			rtn="PCL3GUI_COLOR.urf A4 PCL3g";
			cur_driver_selceted_string=rtn;
			CmdLang="PCL3g";
			PaperSize="A4";
			ColorMode="RGB";
			break;
		}
		// Returns the field rather than rtn, which is the same value for cases 0–6.
		return cur_driver_selceted_string;
	}

	// *** Always Declaration ***
	public Module_SDC_Object.GeneralInfo_class inclass;

	private String SERVER_IP = null;
	private String SERVER_BSSID = null;
	private static final int SERVERPORT = 2000;
	private String mPPDfileName;

	private String mSdCardPath;
	private String mImageFileName;
	
	/**
	 * Must run before saveToLog builds the File, since mSdCardPath is set only here.
	 */
	private void getSdCardPath(){
		mSdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		Log.i(TAG, "mSdCardPath = "+ mSdCardPath);
	}
	
	void saveToLog(){
		getSdCardPath();
		// The file sits directly in the external storage root; the leading slash in the child name
		// is joined onto the parent path.
		File file = new File(mSdCardPath, "/MPH_Log.txt");
		boolean exist = file.exists();
		
		// If creation fails, the user sees a file-error dialog and nothing is written.
		if(!exist){
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				displayMessageWithButton(getString(R.string.Dialog_FileError));
				return;
			}
		}
		
		// With no printer name and no model typed, the first spinner entry gives "<key>null</key>
		// <model>null</model> <string>PCL6 (Mono Printer)</string>" followed by CRLF.
		String printerlanguage = list_prn_driver[mSpinnerPrinterLanguage.getSelectedItemPosition()];
		String printername = "null";
		String modelname = "null";
		// An empty field is logged as the literal "null", so every line keeps all three tags
		// filled.
		if(mTextViewPrinterName.getText() != null ){
			if(mTextViewPrinterName.getText().length() != 0)
				printername = mTextViewPrinterName.getText().toString();
		}
		if(mInputModel.getText() != null){
			if(mInputModel.getText().length()!=0)
				modelname = mInputModel.getText().toString();
		}
		
		String string = "<key>" + printername + "</key> <model>" + modelname + "</model> <string>" + printerlanguage + "</string>\r\n";
		try {
			byte[] data;
			data = string.getBytes("UTF-8");
			// Append mode adds one line per save instead of overwriting earlier entries.
			FileOutputStream fos = new FileOutputStream(file, true);// true to append
			try {
				fos.write(data, 0, data.length);
				fos.flush();
			} finally {
				fos.close();
			}
			// Reached only after the close succeeds, so "saved" is shown only when the whole write
			// finished.
			displayMessageWithButton(getString(R.string.Dialog_LogFileSaved));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			displayMessageWithButton(getString(R.string.Dialog_FileError));
		} catch (IOException e) {
			e.printStackTrace();
			displayMessageWithButton(getString(R.string.Dialog_FileError));
		}
	}
	
}
