/*
 * Shows information about the device reached through Module_Socket_Client_Cmd, and lets the user
 * choose a printer driver directly or find one by printing test pages. onResume registers handler1
 * with the socket client singleton and requests general info. The cCMDGET_0x1 reply fills the name
 * and firmware fields and derives CmdLang, ColorMode and PaperSize from the stored printer type.
 * Those values are then turned into the driver index cur_driver_selceted, which sets the driver
 * button label. The test-page sequence sends a page for the current driver, asks after the ack
 * whether it printed correctly, and on each rejection offers the next driver in a six-entry
 * rotation. cur_driver_selceted, CmdLang, ColorMode and PaperSize are shared by all these steps,
 * so each step relies on the one before it having set them.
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;

public class Activity_SettingStatus_DeviceInfo extends Activity{

	private static final String TAG = Activity_SettingStatus_DeviceInfo.class.getSimpleName();
	
	/**
	 * Set to this in init_screen and passed to every Model_PrinterParameters.pp call and Toast, so
	 * init_screen must run before any of those calls.
	 */
	Activity DeviceInfo ;
	//************************************************************************************************
	
	private static final int SERVERPORT =		2000;	//TCP port
	
	
	private WifiInfo 		currWifiInfo;

	private WifiManager mainWifiObj;
	private WifiManager mainWifiObj2;

	private String[] 		wifis;
	private String[] 		typeArray;
	private ListView 		list;

	private Activity_CustomDialog_APList.CustomDialog_APList_Builder 	apList_builder;
	private Activity_CustomDialog_APList 								apList_dialog;

	private String[] list_prn_driver; 
	private String[] list_prn_driver_ask; 
	private String[] list_support_papersize; 
	private int cur_driver_selceted = 0; 
	private int cur_arrange_driver_selceted = 0;
	private int tmp_cur_driver_selceted = 0;
	private String cur_driver_selceted_string = null; 

	private Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder 	msg_builder;
	private Activity_CustomDialog_TwoBtn 								msg_dialog;

	// printing values
	private String CmdLang = "PCL6";
	/**
	 * Printing values kept in memory: CmdLang, PaperSize and ColorMode are overwritten by the
	 * printer-type lookup, by a driver choice or by a cCMDGET_0xc reply, and are written to
	 * storage only by Save_Printing_value.
	 */
	private String PaperSize = "A4";
	private String ColorMode = "RGB";
	
	/**
	 * Filled only in the cCMDGET_0x1 case of handler1; renew_Screen reads it, so it stays null
	 * until the first general-info reply.
	 */
	public Module_SDC_Object.GeneralInfo_class inclass;
	
	private String SERVER_BSSID;
	private String SERVER_IP;
	private ProgressDialog mProgressdialog;
	private File mPRNFile = new File("");

	private ArrayList<String> mPrinterTypeArray;
	private String mSelectedPrinterType;

	private final static int COPY_BUFFER_SIZE        	= 1024 * 32;
	private String mWifiPrint_IPaddr;

    private String mSdCardPath;
    private String mImageFileName;
	private String mPPDfileName;
    
    private Socket       		job_socket;
	
    /** For NFC function **/
    private NfcAdapter mNfcAdapter;
    private Tag mTag;
    private String[][] mTechLists;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    
    /** LAUNCH Activity ID **/
    private static final int LAUNCH_CaptureActivity = 0;

    
	private int counter = 0 ;
	private int intentFlag = 0; 
	private int nfcDone = 0; 
	private int qrcodeDone = 0;
	private int testPageProgress = 0; 	
	
	private int testtimescount;
	private int tmp_CurentDRIVER = 0;
		
	/**
	 * Printer driver indexes
	 */
	static private final int _DEF_INDEX_UNKNOW			= 0;
	/**
	 * Each driver index is both a position in list_prn_driver and the argument passed to
	 * IndexToString, IndexToLang and IndexToMode; the test-page rotation cycles only through 1..6.
	 */
	static private final int _DEF_INDEX_PCL6_MONO		= 1;
	static private final int _DEF_INDEX_PCL6_COLOR		= 2;
	static private final int _DEF_INDEX_PCL5_MONO		= 3;
	static private final int _DEF_INDEX_PCL5_COLOR		= 4;
	static private final int _DEF_INDEX_PCL3GUI_MONO	= 5;
	static private final int _DEF_INDEX_PCL3GUI_COLOR	= 6;
	static private final int _DEF_INDEX_EPSON_COLOR     = 7;
	static private final int _DEF_INDEX_SAMSUNG_MONO    = 8;
	static private final int _DEF_INDEX_GDI				= 9;


	// header
    private TextView mTitle_BarTV;
    private Button mTitle_Barbtn_L;
    private Button mTitle_Barbtn_R;
    private ImageButton mBtn_Back;
    private ImageButton mBtn_Home;
    private ImageButton mBtn_Refresh;
    
	private TextView mTextViewPrinterName;
	private TextView mTextViewFWVer;
	private TextView mTextViewPrinterListVer;
	private Button mBtn_PCLVer;
	private Button mBtn_PaperSize;
	private Button mBtn_TestPage;
	
    /**
     * Only the back and refresh buttons stay visible in the custom title bar.
     */
    private void setAppCustomTitle() {
    	mTitle_BarTV.setText(R.string.Printer_Detail_StatusSetting_DeviceInformation);	
		mTitle_Barbtn_L.setVisibility(View.INVISIBLE);  
	    mTitle_Barbtn_R.setVisibility(View.INVISIBLE);  
	    mBtn_Home.setVisibility(View.INVISIBLE); 
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and setFeatureInt
		// can set the title layout only after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.status_setting_device_information);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);

		findViews();
		setAppCustomTitle();
		
		init_screen();
		
		// for connection
		Module_Socket_Client_Cmd.getInstance().setCommandHandle( this , handler1, false ) ;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Re-registers the same handler with the flag set to true while the screen is paused;
		// onResume registers it again with false.
		Module_Socket_Client_Cmd.getInstance().setCommandHandle( this , handler1, true ) ;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Module_Socket_Client_Cmd.getInstance().setCommandHandle( this , handler1, false ) ;
		// Every resume asks for fresh general info, and the reply in handler1 refreshes all the
		// fields, so values changed on another screen show up here.
		Module_Socket_Client_Cmd.getInstance().mphAPI_Get_Generalinfo();
		Module_Socket_Client_Cmd.getInstance().displaySettingDialog( true );
	}
	
	private View.OnClickListener listener= new View.OnClickListener(){
	    @Override
	    public void onClick(View v) {
			// The cast to ImageButton holds because this listener is attached only to mBtn_Back
			// and mBtn_Refresh.
			ImageButton btnObj = (ImageButton)v;                                            
	        switch(btnObj.getId()) {      
	        case R.id.btn_back:
			    finish();
	        	break;
	        	
	        case R.id.btn_refresh:
	            Module_Socket_Client_Cmd.getInstance().mphAPI_Get_Generalinfo();
	        	break;
	        	
	        default:
	            break;
	        }
	    }
	};
	
	private void findViews() {

		mTitle_BarTV  = (TextView)findViewById(R.id.custom_titlebar);
		mTitle_Barbtn_L = (Button)findViewById(R.id.header_left_btn);
		mTitle_Barbtn_R  = (Button)findViewById(R.id.header_right_btn);
		mBtn_Back = (ImageButton)findViewById(R.id.btn_back);
		mBtn_Back.setOnClickListener(listener);
		mBtn_Home  = (ImageButton)findViewById(R.id.btn_home);
		mBtn_Refresh = (ImageButton)findViewById(R.id.btn_refresh);
		mBtn_Refresh.setOnClickListener(listener);
		
		mTextViewPrinterName = (TextView)findViewById(R.id.textViewPrinterName);
		mBtn_PCLVer = (Button)findViewById(R.id.button_PCLVer);
		mBtn_PaperSize = (Button)findViewById(R.id.button_PaperSize);
		// The paper size button and the printer list version text are hidden, so the paper size
		// dialog can't be reached from the layout as shown.
		findViewById(R.id.button_PaperSize).setVisibility(View.GONE);
		mBtn_TestPage = (Button)findViewById(R.id.buttonTestPage);
		mBtn_PCLVer.setOnClickListener( listenerControl );
		mBtn_PaperSize.setOnClickListener( listenerControl );
		mBtn_TestPage.setOnClickListener( listenerControl );
		mTextViewFWVer = (TextView)findViewById(R.id.textViewFWver);
		mTextViewPrinterListVer = (TextView)findViewById(R.id.textViewPrinterListver);
		this.mTextViewPrinterListVer.setVisibility(View.GONE);
        
        findViewById(R.id.textView5).setVisibility(View.GONE);
        findViewById(R.id.buttonHasNewList).setVisibility(View.GONE);
	}

	private void init_screen()
	{
		// Must come first, since the driver list below is built through pp(DeviceInfo).
		DeviceInfo = this;
		
		cur_driver_selceted = 0;
		cur_arrange_driver_selceted = 0;
		// Start values until a general-info reply arrives: driver index 0 and the fields cleared,
		// so check_printer_connected fails until the printer name is filled.
		cur_driver_selceted_string = "PCL6g";
		
		this.mTextViewPrinterName.setText( "" );
		this.mBtn_PCLVer.setText(  "" );
		this.mBtn_PaperSize.setText( "" );
		mTextViewFWVer.setText( "" );
		mTextViewPrinterListVer.setText( "" );
		
		//driver count
		
		if(Model_GlobatVariable.g().MPH_Version == 0){
			// MPH_Version 0 gives a seven-entry list (indexes 0..6); any other version adds Epson,
			// Samsung and GDI for ten entries. Code that indexes this array must respect its
			// length, which is why the test-page steps reset indexes above length-1 to 1.
			list_prn_driver   = new String[] 	{
					Model_PrinterParameters.pp(DeviceInfo).IndexToString(0) /* Unknow */,
								Model_PrinterParameters.pp(DeviceInfo).IndexToString(1) /* LaserJet PCL6 */,
								Model_PrinterParameters.pp(DeviceInfo).IndexToString(2) /* Color LaserJet PCL6 */,
								Model_PrinterParameters.pp(DeviceInfo).IndexToString(3) /* LaserJet */,
								Model_PrinterParameters.pp(DeviceInfo).IndexToString(4) /* Color LaserJet */,
								Model_PrinterParameters.pp(DeviceInfo).IndexToString(5) /* InkJet */,
					            Model_PrinterParameters.pp(DeviceInfo).IndexToString(6) /* Color InkJet */	
								};
		}else{
			list_prn_driver   = new String[] 	{
					Model_PrinterParameters.pp(DeviceInfo).IndexToString(0) /* Unknow */,
								Model_PrinterParameters.pp(DeviceInfo).IndexToString(1) /* LaserJet PCL6 */,
								Model_PrinterParameters.pp(DeviceInfo).IndexToString(2) /* Color LaserJet PCL6 */,
								Model_PrinterParameters.pp(DeviceInfo).IndexToString(3) /* LaserJet */,
								Model_PrinterParameters.pp(DeviceInfo).IndexToString(4) /* Color LaserJet */,
								Model_PrinterParameters.pp(DeviceInfo).IndexToString(5) /* InkJet */,
					            Model_PrinterParameters.pp(DeviceInfo).IndexToString(6) /* Color InkJet */,
								Model_PrinterParameters.pp(DeviceInfo).IndexToString(7) /* Epson ESC/P-r */,
								Model_PrinterParameters.pp(DeviceInfo).IndexToString(8) /* Samsung SPL */,
								Model_PrinterParameters.pp(DeviceInfo).IndexToString(9) /* Supported GDI */
								};
		}
		
		// The test rotation covers six drivers, one for each of indexes 1..6, so
		// list_prn_driver_ask holds six labels.
		testtimescount = 6;
		list_support_papersize   = Model_PrinterParameters.pp(DeviceInfo).list_papersize;
		list_prn_driver_ask	= new String[testtimescount];
	}
	

		/**
		 * Reads inclass, so it must run only after a cCMDGET_0x1 reply has set it; the driver
		 * label comes from cur_driver_selceted, not directly from CmdLang.
		 */
		private void renew_Screen()
	{
		this.mTextViewPrinterName.setText( inclass.mpfproduct_name );
		
		this.mTextViewFWVer.setText( inclass.fw_vesion );
		this.mTextViewPrinterListVer.setText( inclass.PrinterList_version );
		
		this.mBtn_PCLVer.setText( pclver_string_maker() );
		this.mBtn_PaperSize.setText( papersize_string_maker() );
	}

		private View.OnClickListener listenerControl = new View.OnClickListener(){ 
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			Button btnObj = (Button)v;
			switch(btnObj.getId()) {
			case R.id.button_PCLVer:
				// With auto-detect status 2, the driver shown before the dialog opens is
				// remembered, so record_user_change can tell whether the user actually picked a
				// different one.
				if( chk_auto_detect() )
				{
					tmp_CurentDRIVER = cur_driver_selceted;
				}
				display_choose_type( 0 );
				break;
			case R.id.button_PaperSize:
				display_choose_type( 1 );
				break;
			case R.id.buttonTestPage:
				
				// The tests run in order: no printer name, GDI driver, and then Epson or Samsung
				// driver each stop the test with a toast before any command is sent.
				if( check_printer_connected() == false )
				{
					Toast.makeText(DeviceInfo, R.string.DeviceInfo_Unconnected ,Toast.LENGTH_SHORT).show();
					break;
				}
				if( check_GDI_testpage() == false )
				{
					Toast.makeText(DeviceInfo, R.string.DeviceInfo_GDIisNOTSupport ,Toast.LENGTH_SHORT).show();
					break;
				}
				if( check_NOTSUPPORT_testpage() == false )
				{
					String printer_t = Model_PrinterParameters.pp(DeviceInfo).IndexToString( cur_driver_selceted);
					Toast.makeText(DeviceInfo, printer_t + " " + getString(R.string.DeviceInfo_PrinterisNOTSupportTest) ,Toast.LENGTH_SHORT).show();
					break;
				}
				// Starts a test sequence: the rotation is built from the current driver, its
				// position resets to 0, and the starting driver is saved so cancelling can restore
				// it.
				arrange_array_process_driver();
				cur_arrange_driver_selceted = 0;
				testPageProgress = 1;
				tmp_cur_driver_selceted = cur_driver_selceted;
				display_test_process();
				break;
			}
		}
	};	
	
	private void display_choose_type( int type )
	{
		// Type 0 lists the printer drivers and any other value lists the paper sizes; both reuse
		// apList_builder and apList_dialog, so only one list dialog is tracked at a time.
		if( type == 0 )
		{
			int list_count = list_prn_driver.length;
			
			apList_builder = new Activity_CustomDialog_APList.CustomDialog_APList_Builder(this);
			apList_builder.setExitClass(this, Main.class);
			
			apList_builder.setListAdapterArray(list_prn_driver , list_count);
			apList_builder.setTitle(R.string.Dialog_SelectPrinterLang_Title);
			apList_builder.setNegativeButton(R.string.GeneralUI_Cancel, noResultDialogButtonListener);
			apList_builder.setListItemClickListener(apListItwmClick_prn_driver);
			apList_dialog = apList_builder.create();
			apList_dialog.show();
		}
		else
		{
			int list_count = list_support_papersize.length;
			
			apList_builder = new Activity_CustomDialog_APList.CustomDialog_APList_Builder(this);
			apList_builder.setExitClass(this, Main.class);
			
			apList_builder.setListAdapterArray(list_support_papersize , list_count);
			apList_builder.setTitle(R.string.Dialog_SelectPAPERSIZE_Title);
			apList_builder.setNegativeButton(R.string.GeneralUI_Cancel, noResultDialogButtonListener);
			apList_builder.setListItemClickListener(apListItwmClick_PaperSize);
			apList_dialog = apList_builder.create();
			apList_dialog.show();
		}
	}
	

	private boolean chk_auto_detect()
	{
		// The stored status defaults to 1 when absent; only the value 2 counts as auto-detected.
		int status = TIS_SharedPreferences.getInt(TIS_SharedPreferences.DB_key_list.Key_MPHLog_DetectResult.toString(), 1, this);
		if( status == 2 )
		{
			return true;
		}
		return false;
	}
	
	private void record_user_change()
	{
		if( chk_auto_detect() )
		{
			// Changes status 2 to 3, so after the user overrides an auto-detected driver,
			// chk_auto_detect returns false.
			TIS_SharedPreferences.putInt(TIS_SharedPreferences.DB_key_list.Key_MPHLog_DetectResult.toString(), 3, this);
		}
	}
	
  
	//-------------------------------------------------------------------------------------   

	void displayTestPageConfirm()
	{
		// The label is read from the driver button before the index is reset below, so the message
		// names the driver that was actually tested.
		String msg = getString(R.string.test_page_result_title) + "\n(" + this.mBtn_PCLVer.getText().toString() + ")";
		
		// Index 0 (unknown) and 9 (GDI) have no test page and fall back to 1, as does any index
		// past the end of a seven-entry list.
		if( cur_driver_selceted == _DEF_INDEX_UNKNOW || cur_driver_selceted == _DEF_INDEX_GDI)
			cur_driver_selceted = 1; 
		if( cur_driver_selceted > list_prn_driver.length-1 )
			cur_driver_selceted = 1; 
		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
		msg_builder.setMessage(msg);
		msg_builder.setHideWaitingIcon();
		msg_builder.setPositiveButton(R.string.GeneralUI_Correct, noResultDialogButtonListener_test_page);
		msg_builder.setNegativeButton(R.string.GeneralUI_Incorrect, noResultDialogButtonListener_test_page);
		msg_dialog = msg_builder.create();
		msg_dialog.show();
	}

	/**
	 * Shown once all six drivers in the rotation have been rejected; its only button restores the
	 * driver from before the test.
	 */
	private void display_test_process_not_supported()
	{
		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
		msg_builder.setMessage(R.string.test_page_notsupport_msg);
		msg_builder.setHideWaitingIcon();
		msg_builder.setPositiveButton(R.string.DeviceInfo_dialog_confirm, noResultDialogButtonListener_test_page_not_support);
		msg_dialog = msg_builder.create();
		msg_dialog.show();
	}
	
	private void display_test_process()
	{
		// Same reset as displayTestPageConfirm, so the test page is never sent for index 0, 9 or
		// an index beyond the list.
		if( cur_driver_selceted == _DEF_INDEX_UNKNOW || cur_driver_selceted == _DEF_INDEX_GDI)
			cur_driver_selceted = 1; 
		if( cur_driver_selceted > list_prn_driver.length-1 )
			cur_driver_selceted = 1; 
		sendCmd_Set_Printing_test_page();
	}


	private void display_test_process_again()
	{
		// After the sixth rejection (position 5), no more drivers are offered.
		if( cur_arrange_driver_selceted == (testtimescount-1) )
		{
			display_test_process_not_supported();
			return;
		}
		// The position moves ahead in step with cur_driver_selceted, which the OK button
		// increments. For example, starting at 3, position 4 shows list_prn_driver[1] while the
		// index wraps from 7 to 1.
		cur_arrange_driver_selceted++;
		String tmp_str = list_prn_driver_ask[cur_arrange_driver_selceted];
		this.mBtn_PCLVer.setText( tmp_str );
		
		String msg = getString(R.string.test_page_result_again_title) + "\n" + "(" + tmp_str + ")";
		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
		msg_builder.setMessage(msg);
		msg_builder.setHideWaitingIcon();
		msg_builder.setPositiveButton(R.string.GeneralUI_OK, noResultDialogButtonListener_test_page_again);
		msg_builder.setNegativeButton(R.string.GeneralUI_Cancel, noResultDialogButtonListener_test_page_again);
		msg_dialog = msg_builder.create();
		msg_dialog.show();
	}

	/**
	 * ColorMode is translated before sending: "Color" becomes "RGB", "gray" and "auto" pass
	 * through, and anything else, including the default "RGB", is sent as "auto".
	 */
	void sendCmd_Set_Printing_value(){
		 	/* Send command through the socket client */
		
		 	Module_SDC_Object outclass = new Module_SDC_Object();
		 	Module_SDC_Object.Printing_value_setting_class inclass_PV_S = outclass.new Printing_value_setting_class();
			inclass_PV_S.CmdLang = CmdLang;
			inclass_PV_S.PaperSize = PaperSize;
			if( ColorMode.equals( "Color" ) ){
				inclass_PV_S.ColorMode = "RGB";
			}else if( ColorMode.equals( "gray" ) ){
				inclass_PV_S.ColorMode = "gray";
			}else if( ColorMode.equals( "auto" ) ){
				inclass_PV_S.ColorMode = "auto";
			}else{
				inclass_PV_S.ColorMode = "auto";
			}
			
			Module_Socket_Client_Cmd.getInstance().mphAPI_Set_Printing_value( inclass_PV_S ); 
			// Waits for the cCMDSET_0xc ack in handler1, which closes the settings dialog.
			Module_Socket_Client_Cmd.getInstance().displaySettingDialog( false );
	}

	void sendCmd_Set_Printing_test_page(){
	 	/* Send command through the socket client */
	 	Module_SDC_Object outclass = new Module_SDC_Object();
	 	Module_SDC_Object.TestPage_setting_class inclass_PTP_S = outclass.new TestPage_setting_class();
		// set_test_page_driver also resets CmdLang, ColorMode and PaperSize for the driver and
		// redraws the screen before the command goes out.
		inclass_PTP_S.driver_str = set_test_page_driver( cur_driver_selceted );
		
		Module_Socket_Client_Cmd.getInstance().mphAPI_Set_Printing_test_page( inclass_PTP_S ); 
		// The reply arrives as cCMDSET_0xd; only a positive ack moves on to the correct/incorrect
		// question.
		Module_Socket_Client_Cmd.getInstance().displaySettingDialog( false );
	}

	//************************************************************************************************
	// for display pop up dialog
	//************************************************************************************************
	// list item click: printer driver
	private AdapterView.OnItemClickListener apListItwmClick_prn_driver = new AdapterView.OnItemClickListener() {   
		// The item id is used as the driver index. Choosing a driver resets CmdLang, ColorMode and
		// PaperSize to that driver's defaults and saves them right away, with no command sent.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){        
			
			Log.i(TAG,"Click list item" + String.valueOf(id));
			mBtn_PCLVer.setText( list_prn_driver[(int)id] );
			cur_driver_selceted = (int)id;
			
			Update_Printing_value_by_index( cur_driver_selceted );
			// The auto-detect flag is changed only when the picked index differs from the one
			// remembered when the list opened.
			if( tmp_CurentDRIVER != cur_driver_selceted )
			{
				record_user_change();
			}
			Save_Printing_value();
			apList_dialog.dismiss();
		}
	};

	
	// list item click: paper size
	private AdapterView.OnItemClickListener apListItwmClick_PaperSize = new AdapterView.OnItemClickListener() {   
		// Ids 0, 1 and 2 map to A4, Letter and B5, and any other id maps to A4; the choice only
		// changes the label and the PaperSize field and isn't saved here.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){        
			
			Log.i(TAG,"Click list item" + String.valueOf(id));
			switch ((int)id) {
				case 0:
					PaperSize = "A4";
					break;
				case 1:
					PaperSize = "Letter";
					break;
				case 2:
					PaperSize = "B5";
					break;
				default:
					PaperSize = "A4";
					break;
			}
			mBtn_PaperSize.setText( PaperSize );
			apList_dialog.dismiss();
		}
	};
	
	// for cancel dialog
	private DialogInterface.OnClickListener noResultDialogButtonListener = new DialogInterface.OnClickListener(){
		// Both buttons only close the dialog, leaving all values unchanged.
		public void onClick(DialogInterface dialog, int which){        
			switch (which) {                    
			case DialogInterface.BUTTON_NEGATIVE:                  
				dialog.dismiss();
				break;
				
			case DialogInterface.BUTTON_POSITIVE:                  
				dialog.dismiss();
				break;
			}
		}
	};
	
	/**
	 * Correct saves the driver just tested. Incorrect moves the rotation to the next driver, or
	 * ends it with the not-supported dialog.
	 */
	private DialogInterface.OnClickListener noResultDialogButtonListener_test_page = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which){        
			switch (which) {                    
			case DialogInterface.BUTTON_NEGATIVE:                  	
				dialog.dismiss();
				// for user does not correct.
				testPageProgress = 2;
				display_test_process_again();
				break;				
			case DialogInterface.BUTTON_POSITIVE:                  
				// for user correct.
				dialog.dismiss();
				Save_Printing_value();
				break;
			}
		}
	};

	/**
	 * The negative button returns to the driver in use before the test sequence and saves it; the
	 * positive button tests the next driver.
	 */
	private DialogInterface.OnClickListener noResultDialogButtonListener_test_page_again = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which){        
			switch (which) {                    
			case DialogInterface.BUTTON_NEGATIVE:     // cancel
				// back to the old driver
				cur_driver_selceted = tmp_cur_driver_selceted;
				// Reapplies the restored driver's default values and redraws the label, so the
				// saved values match that driver and not the last one tested.
				set_test_page_driver( cur_driver_selceted );
				
				Save_Printing_value();
				dialog.dismiss();
				break;
				
			case DialogInterface.BUTTON_POSITIVE:      // OK        
				dialog.dismiss();
				
				// Indexes wrap from 6 back to 1, staying inside the testable range; for example, 6
				// becomes 1.
				cur_driver_selceted++;
				if( cur_driver_selceted > 6 )
					cur_driver_selceted = 1;
				
				display_test_process();
				break;
			}
		}
	};
	
	private DialogInterface.OnClickListener noResultDialogButtonListener_test_page_not_support = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which){        
			switch (which) {                    
			case DialogInterface.BUTTON_NEGATIVE:                  	
				dialog.dismiss();
				break;				
			case DialogInterface.BUTTON_POSITIVE:                  
				// back to the old driver
				cur_driver_selceted = tmp_cur_driver_selceted;
				set_test_page_driver( cur_driver_selceted );
				
				Save_Printing_value();
				dialog.dismiss();
				break;
			}
		}
	};
		
	// receive return parameters by handler
	private Handler handler1 = new Handler(){
		// Each reply from the socket client arrives here by msg.what. Both GET replies rebuild
		// cur_driver_selceted from CmdLang and ColorMode before redrawing, so the driver label
		// always follows the latest values.
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage("+String.valueOf(msg.what)+")");
			switch(msg.what)
			{
				case Module_Socket_Client_Cmd.cCMDGET_0x1: // general info
					Module_SDC_Object outclass = new Module_SDC_Object();
					// A new GeneralInfo_class is made for each reply and filled by the static
					// parser from the data the client last received.
					inclass = outclass.new GeneralInfo_class();
					Module_Socket_Client_Cmd.mphAPI_Parser_Generalinfo(inclass);
					mWifiPrint_IPaddr = Module_Socket_Client_Cmd.SERVER_IP;
					
					mTextViewPrinterName.setText( inclass.mpfproduct_name );
					mTextViewFWVer.setText( inclass.fw_vesion );
					mTextViewPrinterListVer.setText( inclass.PrinterList_version );
					
					Log.i(TAG,inclass.mpfproduct_name);
					Log.i(TAG,inclass.fw_vesion);
					Log.i(TAG,inclass.PrinterList_version);	
					Log.i(TAG,inclass.Hardware_ID);
					
					// Order matters: the printer type sets CmdLang and ColorMode, those values set
					// the driver index, and renew_Screen then shows its label.
					get_printer_parameters( inclass.Hardware_ID, inclass.mpfproduct_name );
					set_test_page_driver_num();
					
					renew_Screen();
					
					// close the settings dialog
					Module_Socket_Client_Cmd.getInstance().dismissSettingDialog() ;
					break;
					
				case Module_Socket_Client_Cmd.cCMDGET_0xc: // printing values
					Module_SDC_Object outclass_G_PVS = new Module_SDC_Object();
					Module_SDC_Object.Printing_value_setting_class inclass_G_PVS = outclass_G_PVS.new Printing_value_setting_class();
					Module_Socket_Client_Cmd.mphAPI_Parser_Get_Printing_value(inclass_G_PVS);
					
					// Values reported by the device replace the local ones, but they aren't saved
					// until Save_Printing_value runs.
					CmdLang = inclass_G_PVS.CmdLang;
					PaperSize = inclass_G_PVS.PaperSize;
					ColorMode = inclass_G_PVS.ColorMode;
					
					set_test_page_driver_num();
					
					renew_Screen();
					
					// close the settings dialog
					Module_Socket_Client_Cmd.getInstance().dismissSettingDialog() ;
					break;
					
				case Module_Socket_Client_Cmd.cCMDSET_0xc: // set printing values ack
					
					if( Module_Socket_Client_Cmd.mphAPI_Parser_ACK() )
					{
						// close the settings dialog
						Module_Socket_Client_Cmd.getInstance().dismissSettingDialog() ;
	
					}
					break;
					
				case Module_Socket_Client_Cmd.cCMDSET_0xd: // test page ack
					
					if( Module_Socket_Client_Cmd.mphAPI_Parser_ACK() )
					{
					
						// close the settings dialog
						Module_Socket_Client_Cmd.getInstance().dismissSettingDialog() ;
						
						// Asks the user about the printed page only once the device has
						// acknowledged the test-page command.
						displayTestPageConfirm();
					}
					break;
				default:
					break;
			}
		}
	};
		
		
		/**
		 * Returns the label of the driver at the current rotation position.
		 */
		String cur_process_driver()
		{
			return list_prn_driver_ask[cur_arrange_driver_selceted];
		}
		
		void arrange_array_process_driver()
		{
			// Builds six labels starting at the current driver and wrapping past 6 back to 1, and
			// starts at 1 for unknown or GDI. For example, a start of 3 gives drivers 3,4,5,6,1,2,
			// because 3+4=7 maps to 7-6=1.
			int max_index = 6;
			int start_index = cur_driver_selceted;
			if( cur_driver_selceted == _DEF_INDEX_UNKNOW )
			{
				start_index = 1;
			}
			if( cur_driver_selceted == _DEF_INDEX_GDI )
				start_index = 1;
			for( int i= 0;i<testtimescount;i++ )
			{
				if( start_index+i <= max_index )
					list_prn_driver_ask[i] = list_prn_driver[start_index+i].toString();
				else
					list_prn_driver_ask[i] = list_prn_driver[(start_index+i)-max_index].toString();
			}
		}
		
		private String pclver_string_maker()
		{
			// Label text for the current driver index, taken from the same table as the driver
			// list.
			return Model_PrinterParameters.pp(DeviceInfo).IndexToString( cur_driver_selceted );
		}
		
		private String papersize_string_maker()
		{
			// Only A4, Letter and B5 are shown; any other value is shown as A4.
			String tmp_str = "A4";
			if( PaperSize.equals( "A4" ) )
				tmp_str = "A4";
			else if( PaperSize.equals( "Letter" ) )
				tmp_str = "Letter";
			else if( PaperSize.equals( "B5" ) )
				tmp_str = "B5";
			else
				tmp_str = "A4";
			
			return tmp_str;
		}
		
		void Save_Printing_value(){
			Model_PrinterParameters.pp(DeviceInfo).set_db_CmdLang( CmdLang , this );
			Model_PrinterParameters.pp(DeviceInfo).set_db_ColorMode( ColorMode , this );
			Model_PrinterParameters.pp(DeviceInfo).set_db_PaperSize( PaperSize , this );
			// The printer type is stored as text through get_printerType_by_index, so the next
			// general-info reply reads it back through set_printertype_to_parameters.
			Model_PrinterParameters.pp(DeviceInfo).set_db_PrinterType( get_printerType_by_index(cur_driver_selceted) , this );
			Log.i(TAG, "Save Printer parameters:");
			Log.i(TAG, "Printer Language = " + CmdLang + ", ColorMode = " + ColorMode + ", PaperSize = " + PaperSize);
		}
		
		/* 
		 * String PrinterType;
		 * Unknow, LaserJet PCL6, Color LaserJet PCL6, LaserJet, Color LaserJet, InkJet, Epson ESC/P-r, Samsung SPL, Supported GDI
		 * 
		 */
		private String get_printerType_by_index( int index )
		{
			// Indexes 5 and 6 both give "InkJet", which set_printertype_to_parameters maps back to
			// 6, so a saved index 5 comes back as 6. An index outside 0..9 gives "Unknow".
			String PrinterType = "Unknow";
			
			switch( index )
			{
			case 0:
				PrinterType = "Unknow";
				break;
			case 1:
				PrinterType = "LaserJet PCL6";
				break;
			case 2:
				PrinterType = "Color LaserJet PCL6";
				break;
			case 3:
				PrinterType = "LaserJet";
				break;
			case 4:
				PrinterType = "Color LaserJet";
				break;
			case 5:
			case 6:
				PrinterType = "InkJet";
				break;
			case 7:
				PrinterType = "Epson ESC/P-r";
				break;
			case 8:
				PrinterType = "Samsung SPL";
				break;
			case 9:
				PrinterType = "Supported GDI";
				break;
				
			}
			
			return PrinterType;
		}
		
		private void Update_Printing_value_by_index( int index )
		{
			// Each case passes its own index to the lookup, and an index outside 0..9 uses the
			// unknown entry.
			switch( index )
			{
			case 0:
				CmdLang = Model_PrinterParameters.pp(DeviceInfo).IndexToLang( 0/* Unknow */ );
				ColorMode = Model_PrinterParameters.pp(DeviceInfo).IndexToMode( 0/* Unknow */ );
				break;
			case 1:
				CmdLang = Model_PrinterParameters.pp(DeviceInfo).IndexToLang( 1/* LaserJet PCL6 */ );
				ColorMode = Model_PrinterParameters.pp(DeviceInfo).IndexToMode( 1/* LaserJet PCL6 */ );
				break;
			case 2:
				CmdLang = Model_PrinterParameters.pp(DeviceInfo).IndexToLang( 2/* Color LaserJet PCL6 */ );
				ColorMode = Model_PrinterParameters.pp(DeviceInfo).IndexToMode( 2/* Color LaserJet PCL6 */ );
				break;
			case 3:
				CmdLang = Model_PrinterParameters.pp(DeviceInfo).IndexToLang( 3/* LaserJet */ );
				ColorMode = Model_PrinterParameters.pp(DeviceInfo).IndexToMode( 3/* LaserJet */ );
				break;
			case 4:
				CmdLang = Model_PrinterParameters.pp(DeviceInfo).IndexToLang( 4/* Color LaserJet */ );
				ColorMode = Model_PrinterParameters.pp(DeviceInfo).IndexToMode( 4/* Color LaserJet */ );
				break;
			case 5:
				CmdLang = Model_PrinterParameters.pp(DeviceInfo).IndexToLang( 5/* InkJet */ );
				ColorMode = Model_PrinterParameters.pp(DeviceInfo).IndexToMode( 5/* InkJet */ );
				break;
			case 6:
				CmdLang = Model_PrinterParameters.pp(DeviceInfo).IndexToLang( 6/* Color InkJet */ );
				ColorMode = Model_PrinterParameters.pp(DeviceInfo).IndexToMode( 6/* Color InkJet */ );
				break;
			case 7:
				CmdLang = Model_PrinterParameters.pp(DeviceInfo).IndexToLang( 7/* Epson ESC/P-r */ );
				ColorMode = Model_PrinterParameters.pp(DeviceInfo).IndexToMode( 7/* Epson ESC/P-r */ );
				break;
			case 8:
				CmdLang = Model_PrinterParameters.pp(DeviceInfo).IndexToLang( 8/* Samsung SPL */ );
				ColorMode = Model_PrinterParameters.pp(DeviceInfo).IndexToMode( 8/* Samsung SPL */ );
				break;
			case 9:
				CmdLang = Model_PrinterParameters.pp(DeviceInfo).IndexToLang( 9/* Supported GDI */ );
				ColorMode = Model_PrinterParameters.pp(DeviceInfo).IndexToMode( 9/* Supported GDI */ );
				break;
				
			default:
				CmdLang = Model_PrinterParameters.pp(DeviceInfo).IndexToLang( 0/* Unknow */ );
				ColorMode = Model_PrinterParameters.pp(DeviceInfo).IndexToMode( 0/* Unknow */ );
				break;
			}
			// Every driver change resets the paper size to the default, replacing any earlier
			// paper size choice.
			PaperSize = Model_PrinterParameters.pp(DeviceInfo).defaultSize();

		}
		
		private void set_printertype_to_parameters( String PrinterType )
		{
			// Stays at the unknown index when no name below matches.
			int driver_index = _DEF_INDEX_UNKNOW;

			// Matching ignores case, except for "Unknow", which needs an exact match; an unmatched
			// name still falls back to index 0.
			if( PrinterType.equalsIgnoreCase( "LaserJet PCL6" ) )
			{
				driver_index = _DEF_INDEX_PCL6_MONO;
			}
			else if( PrinterType.equalsIgnoreCase( "Color LaserJet PCL6") )
			{
				driver_index = _DEF_INDEX_PCL6_COLOR;
			}
			else if( PrinterType.equalsIgnoreCase( "LaserJet" ) )
			{
				driver_index = _DEF_INDEX_PCL5_MONO;
			}
			else if( PrinterType.equalsIgnoreCase( "Color LaserJet" ) )
			{
				driver_index = _DEF_INDEX_PCL5_COLOR;
			}
			else if( PrinterType.equalsIgnoreCase( "InkJet" ))
			{
				driver_index = _DEF_INDEX_PCL3GUI_COLOR;
			}
			else if( PrinterType.equalsIgnoreCase( "Epson ESC/P-r" ) )
			{
				driver_index = _DEF_INDEX_EPSON_COLOR;
			}
			else if( PrinterType.equalsIgnoreCase( "Samsung" ) || PrinterType.equalsIgnoreCase( "Samsung SPL" ) || PrinterType.equalsIgnoreCase( "Samsung SPL-C" ) )
			{
				// Three Samsung spellings map to one index.
				driver_index = _DEF_INDEX_SAMSUNG_MONO;
			}
			else if( PrinterType.equals( "Unknow" )){
				driver_index = _DEF_INDEX_UNKNOW;
			}
			else if( PrinterType.equalsIgnoreCase( "Supported GDI" ) ||
					 PrinterType.equalsIgnoreCase( "Jbig" ) ||
					 PrinterType.equalsIgnoreCase( "OrienJbig" ) || 
					 PrinterType.equalsIgnoreCase( "GBL Jbig" ) || 
					 PrinterType.equalsIgnoreCase( "COPA JBIG" ) || 
					 PrinterType.equalsIgnoreCase( "LavaFlowJbig" ) || 
					 PrinterType.equalsIgnoreCase( "Canon URFII_JBIG" ) ||
					 PrinterType.equalsIgnoreCase( "Canon URFII_MMR" ) )
			{
				driver_index = _DEF_INDEX_GDI;
			}
			
			CmdLang	 	= Model_PrinterParameters.pp(DeviceInfo).IndexToLang( driver_index );
			ColorMode 	= Model_PrinterParameters.pp(DeviceInfo).IndexToMode( driver_index );
			PaperSize 	= Model_PrinterParameters.pp(DeviceInfo).defaultSize( );
		}
		
		private void set_test_page_driver_num()
		{
			// Matches are exact and case-sensitive. ColorMode "gray" picks the mono index of a
			// family and anything else picks color; for example, "PCL5" with "RGB" gives 4. EPSON
			// and Samsung get one index whatever the mode.
			if( CmdLang.equals("auto") || CmdLang.equals("Unknow") )
			{
				cur_driver_selceted = _DEF_INDEX_UNKNOW;
			}
			else if( CmdLang.equals("Supported GDI") )
			{
				cur_driver_selceted = _DEF_INDEX_GDI;
			}
			else if( CmdLang.equals("PCL6") )
			{
				if( ColorMode.equals("gray") )
					cur_driver_selceted = _DEF_INDEX_PCL6_MONO;
				else
					cur_driver_selceted = _DEF_INDEX_PCL6_COLOR;
			}
			else if( CmdLang.equals("PCL5") )
			{
				if( ColorMode.equals("gray") )
					cur_driver_selceted = _DEF_INDEX_PCL5_MONO;
				else
					cur_driver_selceted = _DEF_INDEX_PCL5_COLOR;
			}
			else if( CmdLang.equals("PCL3g") )
			{
				if( ColorMode.equals("gray") )
					cur_driver_selceted = _DEF_INDEX_PCL3GUI_MONO;
				else
					cur_driver_selceted = _DEF_INDEX_PCL3GUI_COLOR;
			}
			else if( CmdLang.equals("EPSON") )
			{
				if( ColorMode.equals("gray") )
					cur_driver_selceted = _DEF_INDEX_EPSON_COLOR;
				else
					cur_driver_selceted = _DEF_INDEX_EPSON_COLOR;
			}
			else if( CmdLang.equals("Samsung") )
			{
				if( ColorMode.equals("gray") )
					cur_driver_selceted = _DEF_INDEX_SAMSUNG_MONO;
				else
					cur_driver_selceted = _DEF_INDEX_SAMSUNG_MONO;
			}
			else
			{
				cur_driver_selceted = _DEF_INDEX_UNKNOW;
			}
		}
		
		private String set_test_page_driver( int driver_num ){
			
			// The test-page string is read at cur_driver_selceted, not at driver_num; every shown
			// caller passes cur_driver_selceted, so the two match.
			ArrayList<String> tmp_cmd = new ArrayList<String>();
			
			tmp_cmd = Model_PrinterParameters.pp(DeviceInfo).getPaperSizeCMDArray(DeviceInfo);
			cur_driver_selceted_string = tmp_cmd.get( cur_driver_selceted );
			Log.i(TAG, "Set test page string(" + String.valueOf(cur_driver_selceted) + "): " + cur_driver_selceted_string );
			
			// Switching to the tested driver's values and label before the command is sent keeps
			// the screen in step with the page being printed.
			Update_Printing_value_by_index( cur_driver_selceted );
			renew_Screen();
			
			return cur_driver_selceted_string;
		}
		
		private boolean get_printer_parameters( String hw_id , String printer_name )
		{
			// The stored printer type is read after check_and_update_printer_parameters has been
			// given the hardware id and name, so it reflects this device.
			Model_PrinterParameters.pp(DeviceInfo).check_and_update_printer_parameters( hw_id, printer_name, this );
			
			String PrinterType = Model_PrinterParameters.pp(DeviceInfo).get_db_PrinterType( this );
			
			// An empty printer name forces the unknown driver, whatever type is stored.
			if( printer_name.equals("") )
			{
				set_printertype_to_parameters( "Unknow" );
			}
			else
			{
				set_printertype_to_parameters( PrinterType );
			}
			
			return true;
		}
		
		private boolean check_printer_connected()
		{
			// The printer name text is used as the connection flag; it is filled only by a
			// general-info reply.
			if( this.mTextViewPrinterName.getText().toString().equals( "" ) )
				return false;
			return true;
		}

		private boolean check_GDI_testpage()
		{
			if( cur_driver_selceted == _DEF_INDEX_GDI )
				return false;
			return true;
		}
		
		private boolean check_NOTSUPPORT_testpage()
		{
			// The Epson and Samsung indexes have no test page, and they also lie outside the 1..6
			// rotation.
			if( cur_driver_selceted == _DEF_INDEX_EPSON_COLOR || cur_driver_selceted == _DEF_INDEX_SAMSUNG_MONO )
				return false;
			return true;
		}

		
}
