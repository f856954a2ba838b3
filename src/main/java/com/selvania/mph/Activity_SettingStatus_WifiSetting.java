/*
 * Shows and changes the connected device's Wi-Fi mode, SimpleAP details and infrastructure
 * connection, and prints a QR code carrying the SimpleAP credentials as a test page. Queries go
 * through the Module_Socket_Client_Cmd singleton, and its replies arrive in handler1, keyed by
 * command code. Each reply stores its fields and sends the next query, so general info, SimpleAP,
 * SimpleAP security, printing values and, in infrastructure mode, connection and IP settings load
 * as one chain. A change first fetches the admin password, then opens a password dialog chosen by
 * mBtn_Click; only a matching entry sends a mode change or opens a sub-settings screen. Printing
 * runs in stages: QR image, native conversion on one thread, socket send on another, then cleanup,
 * with handler2 passing control between them.
 */
package com.selvania.mph;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zijunlin.Zxing.Demo.CreateQRImageTest;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Implements the Model_NFCQRcodeDetect delegate, so reconnection results come back through
 * dismissParentDialog, notifyConnectDone and notifyConnectFail.
 */
public class Activity_SettingStatus_WifiSetting extends Activity implements Model_NFCQRcodeDetect.Model_NFCQRcodeDetectProtocol {
    /**
     * Chunk size used by copy_res_to_sdcard when copying raw resources to external storage.
     */
    private static final int COPY_BUFFER_SIZE = 32 * 1024;
    private static final String TAG = Activity_SettingStatus_WifiSetting.class
            .getSimpleName();

    private TextView mTitle_BarTV;
    private Button mTitle_Barbtn_L;
    private Button mTitle_Barbtn_R;
    private ImageButton mBtn_Back;
    private ImageButton mBtn_Home;
    private ImageButton mBtn_Refresh;
    private Spinner mSpinnerWifiMode;
    private Button mBtn_SimpleAPSetting;
    private TextView mSimpleAPInfo;
    private Button mBtn_QRCodePrint;
    private TextView mWifiConnectDetail;
    private Button mBtn_WiFiConnectionSetting;
    private Button mBtn_IPSetting;
    private Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder msg_builder;
    private Activity_CustomDialog_TwoBtn msg_dialog;
    /**
     * pw_dialog holds the password dialog most recently shown, and checkPasswordValid reads the
     * typed text from it, so it must be the dialog whose button fired.
     */
    private Activity_CustomDialog_Password.CustomDialog_Password_Builder pw_builder;
    private Activity_CustomDialog_Password pw_dialog;

    private Model_NFCQRcodeDetect nfcQrcodeManager;
    private EditText curPW;
    private ArrayAdapter<String> listAdapter;
    private String[] listWifiMode;
    /**
     * Records which action is waiting for the admin password reply: 1 mode change, 2 SimpleAP
     * settings, 3 Wi-Fi connection settings, 4 IP settings, 0 none; handler1 acts on it and then
     * resets it to 0.
     */
    private int mBtn_Click = 0;
    private static final int DISPLAY_RESULT = 10;
    private String[] typeArray;
    /**
     * Set only by QR_Code_string; wifiPrint, copy_res_to_sdcard and wifiPrintDone build their file
     * paths from it, so it must have run before them.
     */
    private String mSdCardPath;
    private String QRCode_fileNames;
    private String mImageFileName;
    private String mPPDfileName;
    private String mSelectedPrinterType;
    private String mSelectedPrinterName;
    private String mSelectedPrinterHWID;
    private String mMPH_MacAddress;
    private ProgressDialog mProgressdialog;
    /**
     * Default channel, replaced by channelNum from the SimpleAP reply.
     */
    private String mChannel = "6";
    /**
     * Message codes for handler2: PRINT_VIA_WIFI follows conversion, and WIFI_PRINT_FINISHED
     * follows the socket send.
     */
    private static final int PRINT_VIA_WIFI = 1;
    private static final int WIFI_PRINT_FINISHED = PRINT_VIA_WIFI + 1;
    private int testtimescount = 0;
    /**
     * Placeholder until wifiPrint points it at printer.prn; wifiPrintDone deletes whatever it
     * refers to.
     */
    private File mPRNFile = new File("");
    /**
     * Replaced in wifiPrint by the address stored in preferences before each send.
     */
    private String mWifiPrint_IPaddr = "192.168.49.1";
    /**
     * These defaults fill the display templates only until the device's replies overwrite them.
     */
    private String mSimpleAP_SSID = "SimpleAP_SSID";
    private String mSimpleAP_Security = "SimpleAP_Security";
    private String mSimpleAP_User = "1";
    private String mWiFiConnect_Status = "WiFiConnect_Status";
    private String mWiFiConnect_SSID = "WiFiConnect_SSID";
    private String mWiFiConnect_Security = "WiFiConnect_Security";
    private String mWiFiConnect_IP = "0.0.0.0";
    /**
     * Null until the SimpleAP security reply (cCMDGET_0x5) arrives; QR_Code_string calls length()
     * on it.
     */
    private String mSimpleAP_SEC_pwd;
    private String mSimpleAP_SEC_len;
    private String[] mWiFiMethod_String;
    /**
     * Mode code: "3" is the first spinner entry, "4" the second, "1" the third;
     * reConnectMPHAfterSetting treats "4" and "1" as Wi-Fi Direct and "3" as SimpleAP.
     */
    private String mWifiMode = "3";
    /**
     * Index into mWiFiMethod_String, so it must be 0 or 1.
     */
    private int mWiFiConnect_Method = 0;
    private String mWiFiConnect_Mask = "0.0.0.0";
    private String mWiFiConnect_Gateway = "0.0.0.0";
    public Module_SDC_Object.GeneralInfo_class inclass;
    public Module_SDC_Object.SimpAPsetting_class inclass_SA_S;
    public Module_SDC_Object.SimpAP_Secu_setting_class inclass_SSA_S;
    private Module_SDC_Object.InfrastructureMode_setting_class wifiConnect_inclass;
    private ArrayList<String> mPrinterTypeArray;
    public Module_SDC_Object.InfrastructureMode_setting_class inclass_INF;

    static {
		// Loading at class initialisation makes the library available before any imagetoprnapi
		// call can run.
		System.loadLibrary("jni_printers");
	}
        
    /**
     * Shared by the SimpleAP password dialog and both mismatch dialogs. Those password dialogs
     * label the positive button Cancel and the negative button OK, so BUTTON_NEGATIVE is the
     * confirm path.
     */
    private DialogInterface.OnClickListener SimpleAP_inputPassword_listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // On a mismatch, checkPasswordValid has already cleared the entry field before
                    // the notice is shown.
                    if (checkPasswordValid()) {
                	dialog.dismiss();
                	Intent intent_simpleAPSetting = new Intent(Activity_SettingStatus_WifiSetting.this, Activity_SettingStatus_SimpleAPSetting.class);
                	startActivity(intent_simpleAPSetting);
                    } else {
                	displayPasswordNotMatchDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Confirms a mode change picked in the spinner; the device is contacted only after the admin
     * password matches.
     */
    private DialogInterface.OnClickListener WiFi_Mode_inputPassword_listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();
                    // Cancel re-renders from the stored values, which moves the spinner back to
                    // the position of mWifiMode; onItemSelected then sees no difference and starts
                    // no new password flow.
                    setWiFiSettingDisplay();
                    setIPSettingDisplay();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    if (checkPasswordValid()) {
                	dialog.dismiss();
                	// Positions map to mode codes 0→"3", 1→"4", 2→"1"; for example, choosing the
                	// second entry sets "4". Any other position leaves mWifiMode unchanged.
                	String mselection = String.valueOf(mSpinnerWifiMode.getSelectedItemPosition());
                	if (mselection.equals("0")) {
                	    mWifiMode = "3";
                	} else if (mselection.equals("1")) {
                	    mWifiMode = "4";
                	} else if (mselection.equals("2")) {
                	    mWifiMode = "1";
                	}
                	// The device answers with cCMDSET_0x4, whose positive ACK makes handler1
                	// reconnect using the new mode.
                	sendCmd_Set_SimpleAPsetting();
                    } else {
                	displayWifiModePasswordNotMatchDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private DialogInterface.OnClickListener WiFi_Mode_inputWrongPassword_listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Same Cancel/OK layout as the SimpleAP listener, opening the Wi-Fi connection settings screen
     * after a matching password.
     */
    private DialogInterface.OnClickListener WiFi_Connection_inputPassword_listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    if (checkPasswordValid()) {
                	dialog.dismiss();
                	Intent intent_wifiConnectionSetting = new Intent(Activity_SettingStatus_WifiSetting.this, Activity_SettingStatus_WiFiConnectionSetting.class);
                	startActivity(intent_wifiConnectionSetting);
                    } else {
                	displayPasswordNotMatchDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Same Cancel/OK layout, opening the IP settings screen after a matching password.
     */
    private DialogInterface.OnClickListener WiFi_IPSetting_inputPassword_listener = new DialogInterface.OnClickListener() {

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    switch (which) {
	        case DialogInterface.BUTTON_POSITIVE:
	            dialog.dismiss();
	            break;
	        case DialogInterface.BUTTON_NEGATIVE:
	            if (checkPasswordValid()) {
	        	dialog.dismiss();
	        	Intent intent = new Intent(Activity_SettingStatus_WifiSetting.this, Activity_SettingStatus_WifiIPSetting.class);
	        	startActivity(intent);
	            } else {
	        	displayPasswordNotMatchDialog();
	            }
	            break;
	        default:
	            break;
	    }
	}
    };

    /**
     * Answer to the printed QR result question: Correct only closes the dialog, and Incorrect
     * opens the incorrect-result notice.
     */
    private DialogInterface.OnClickListener QRCodeResult_listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    displayQRCodeResultIncorrectDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private DialogInterface.OnClickListener QRCodeResultIncorrect_listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

	/**
	 * Replies are dispatched on msg.what. Most cases parse into a fresh Module_SDC_Object inner
	 * instance, copy fields into this activity and send the next query. When replies arrive, one
	 * mphAPI_Get_Generalinfo call therefore walks 0x1, 0x4, 0x5, 0xc and, in infrastructure mode,
	 * 0x7 and 0x15, and the setting dialog is dismissed at whichever end the chain takes.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The editor is used only by the admin password case; other cases leave preferences
			// untouched.
			SharedPreferences sharedPreferences = getSharedPreferences("MPD", Context.MODE_PRIVATE);
			SharedPreferences.Editor spEditor = sharedPreferences.edit();
			
			Log.d(TAG, "handleMessage(" + String.valueOf(msg.what) + ")");
			switch(msg.what)
			{
			    case Module_Socket_Client_Cmd.cCMDGET_0x1: // general info
					Module_SDC_Object outclass = new Module_SDC_Object();
					inclass = outclass.new GeneralInfo_class();
					Module_Socket_Client_Cmd.mphAPI_Parser_Generalinfo(inclass);
					mSimpleAP_User 		   		 = inclass.connect_user;
					mSelectedPrinterName         = inclass.mpfproduct_name ;
					mSelectedPrinterHWID         = inclass.Hardware_ID ;	
					mMPH_MacAddress				  = inclass.MAC_Addr;
					// destination must be a decimal integer string, because Integer.parseInt
					// throws NumberFormatException otherwise.
					Model_GlobatVariable.g().wifiDestination = Integer.parseInt(inclass.destination);

					Log.i(TAG,inclass.mpfproduct_name);
					Log.i(TAG,inclass.fw_vesion);
					Log.i(TAG,inclass.PrinterList_version);
					Log.i(TAG,inclass.MAC_Addr);
					// Next link in the chain; its reply arrives here as cCMDGET_0x4.
					Module_Socket_Client_Cmd.getInstance().mphAPI_Get_SimpleAPsetting();
			            break;
			            
			    case Module_Socket_Client_Cmd.cCMDGET_0x4: // SimpleAP setting
					Module_SDC_Object outclass_SA_S = new Module_SDC_Object();
					inclass_SA_S = outclass_SA_S.new SimpAPsetting_class();
					Module_Socket_Client_Cmd.mphAPI_Parser_SimpleAPsetting(inclass_SA_S);
											
					mSimpleAP_SSID = inclass_SA_S.ssid;
					mSimpleAP_Security = inclass_SA_S.securityMode;
					// communicationMode becomes the mode code that drives the spinner position and
					// the reconnect route.
					mWifiMode = inclass_SA_S.communicationMode;
					mChannel = inclass_SA_S.channelNum;
					Log.i(TAG, "Get Wifi Mode = "+mWifiMode );
					Module_Socket_Client_Cmd.getInstance().mphAPI_Get_Security_SimpleAPsetting();
		            break;
                    
			    case Module_Socket_Client_Cmd.cCMDSET_0x4: // ACK after setting
			    	// Only a positive ACK dismisses the dialog and reconnects; a negative one gets
			    	// no further action in this handler.
			    	if(Module_Socket_Client_Cmd.mphAPI_Parser_ACK()) {
				    	Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
							reConnectMPHAfterSetting();
			    	}
			    	break;
			    	
			    case Module_Socket_Client_Cmd.cCMDGET_0x5: // SimpleAP security setting
					Module_SDC_Object outclass_SSA_S = new Module_SDC_Object();
					inclass_SSA_S = outclass_SSA_S.new SimpAP_Secu_setting_class();
					Module_Socket_Client_Cmd.mphAPI_Parser_Get_Security_SimpleAPsetting(inclass_SSA_S);
					
					mSimpleAP_SEC_pwd = inclass_SSA_S.pwd;
					Module_Socket_Client_Cmd.getInstance().mphAPI_Get_Printing_value();
					break;
			    
			   	case Module_Socket_Client_Cmd.cCMDGET_0xb:
			   		Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
			   		break;
			   		
			    case Module_Socket_Client_Cmd.cCMDGET_0xa: // admin password
					Module_SDC_Object outclass_AD_PWD_G = new Module_SDC_Object();
					Module_SDC_Object.amdmin_pwd_setting_class inclass_AD_PWD_G = outclass_AD_PWD_G.new amdmin_pwd_setting_class();
					Module_Socket_Client_Cmd.mphAPI_Parser_ADMIN_PWD(inclass_AD_PWD_G);
					// commit() writes synchronously, so the password is stored before the dialog
					// that checkPasswordValid will read from is opened.
					spEditor.putString("SET_ADMIN_PWD", inclass_AD_PWD_G.admin_pwd);
					spEditor.commit();
					Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
					// Opens the password dialog matching the pending button; with mBtn_Click at 0
					// nothing opens.
					switch(mBtn_Click) {
						case 1:
							chk_WiFi_Switch_PWDialog();
							break;
							
						case 2:
							chk_SimpleAP_PWDialog();
							break;
							
						case 3:
							chk_WiFi_Connection_PWDialog();
							break;
							
						case 4:
							chk_WiFi_IPSetting_PWDialog();
							break;
					}
					mBtn_Click = 0;
					break;
					
				case Module_Socket_Client_Cmd.cCMDGET_0xc: // printing values
					Module_SDC_Object outclass_G_PVS = new Module_SDC_Object();
					Module_SDC_Object.Printing_value_setting_class inclass_G_PVS = outclass_G_PVS.new Printing_value_setting_class();
					Module_Socket_Client_Cmd.mphAPI_Parser_Get_Printing_value(inclass_G_PVS);
										
					//update current Printer setting
					Model_GlobatVariable.g().CurSetting_Lang      = inclass_G_PVS.CmdLang;
					Model_GlobatVariable.g().CurSetting_ColorMode = inclass_G_PVS.ColorMode;
					// Outside infrastructure mode the chain ends here, with no connection or IP
					// query.
					if(Model_GlobatVariable.g().isInfrastructure()){
						Module_Socket_Client_Cmd.getInstance().mphAPI_Get_InfrastructureSetting();					
					}else{
						Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
						setWiFiSettingDisplay();
					}
					break;
					
				case Module_Socket_Client_Cmd.cCMDGET_0x7: // infrastructure setting
					Module_SDC_Object outclass_InfrastructureSetting = new Module_SDC_Object();
					Module_SDC_Object.InfrastructureMode_setting_class inclass_InfrastructureSetting = outclass_InfrastructureSetting.new InfrastructureMode_setting_class();
					Module_Socket_Client_Cmd.mphAPI_Parser_InfrastructureSetting(inclass_InfrastructureSetting);
					
					mWiFiConnect_Status = inclass_InfrastructureSetting.Infrastructure_status;
					mWiFiConnect_SSID = inclass_InfrastructureSetting.ssid;
					mWiFiConnect_Security = inclass_InfrastructureSetting.securityMode;
					mWiFiConnect_IP = inclass_InfrastructureSetting.IP_Addr;
					
					// A connected status with an empty IP shows the localized no-IP text; the
					// later IP reply overwrites mWiFiConnect_IP again.
					if(mWiFiConnect_Status.equalsIgnoreCase("connected")
						&& mWiFiConnect_IP.equals("")){
							mWiFiConnect_IP = getString(R.string.WiFi_Status_No_IP);
					}
					
					// Renders the templates before the IP query, because setIPSettingDisplay later
					// fills the IP placeholders left in this text.
					setWiFiSettingDisplay();
					Module_Socket_Client_Cmd.getInstance().mphAPI_Get_IP_Setting();
					break;
					
			    case Module_Socket_Client_Cmd.cCMDGET_0x15: // IP setting
					Module_SDC_Object outclass_ip = new Module_SDC_Object();
					Module_SDC_Object.InfrastructureMode_ip_setting_class inclass_ip = outclass_ip.new InfrastructureMode_ip_setting_class();
					Module_Socket_Client_Cmd.mphAPI_Parser_Get_IP_Setting(inclass_ip);
										
					// method must parse as a decimal integer that becomes the mWiFiMethod_String
					// index, so 0 shows "Auto (DHCP)" and 1 shows "Manual".
					mWiFiConnect_Method = Integer.valueOf(inclass_ip.method);
					mWiFiConnect_IP = inclass_ip.ip;
					mWiFiConnect_Mask = inclass_ip.mask;
					mWiFiConnect_Gateway = inclass_ip.gateway;
					
					setIPSettingDisplay();
					Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
			    	break;
			    	
			    default:
				    break;
			}
		}
	};

    /**
     * Attached only to the back and refresh image buttons, which is what makes the ImageButton
     * cast hold.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
	    ImageButton btn = (ImageButton) v;

	    switch (btn.getId()) {
	    	case R.id.btn_back:
	    		finish();
	    		break;
	    	case R.id.btn_refresh:
	    		// Refresh restarts the whole query chain from general info.
	    		Module_Socket_Client_Cmd.getInstance().mphAPI_Get_Generalinfo();
		    	Module_Socket_Client_Cmd.getInstance().displaySettingDialog(true);
	    		
	    		break;
	    	default:
	    		break;
	    
	    }
	}
    };
    /**
     * The progress dialog is dismissed for every message before acting, so the converting dialog
     * closes before wifiPrint opens the printing one.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage(" + String.valueOf(msg.what) + ")");
            if (mProgressdialog != null)
                mProgressdialog.dismiss();
	    switch(msg.what)
	    {
	    case PRINT_VIA_WIFI:
	    	wifiPrint();
	        break;
	    case WIFI_PRINT_FINISHED:
	    	wifiPrintDone();
	    	break;
	    default:
		    break;
	    }
        }
    };
    /**
     * Three of the four buttons defer their work: they record the action in mBtn_Click and ask for
     * the admin password, and handler1 continues on the reply.
     */
    private View.OnClickListener listenerControl = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    Button btn = (Button) v;
	
		    switch (btn.getId()) {
			case R.id.buttonSimpleAPSetting:
				mBtn_Click = 2;
				Module_Socket_Client_Cmd.getInstance().displaySettingDialog(true);
				Module_Socket_Client_Cmd.getInstance().mphAPI_Get_MPH_ADMIN_PWD();
			    break;
			    
			case R.id.buttonPrintQRCode:
				// QR_Code_string must run first, because it sets mSdCardPath and QRCode_fileNames,
				// which printTestPage and the later print steps read.
				QR_Code_string();
				printTestPage();
			    break;
			    
			case R.id.buttonWiFiConnect:
				mBtn_Click = 3;
				Module_Socket_Client_Cmd.getInstance().displaySettingDialog(true);
				Module_Socket_Client_Cmd.getInstance().mphAPI_Get_MPH_ADMIN_PWD();
			    break;
			    
			case R.id.buttonIPSetting:
				mBtn_Click = 4;
				Module_Socket_Client_Cmd.getInstance().displaySettingDialog(true);
				Module_Socket_Client_Cmd.getInstance().mphAPI_Get_MPH_ADMIN_PWD();
			    
			    break;

			default:
				break;
		    }
		}
    };

    /**
     * Builds a SimpleAP setting request from the newly chosen mWifiMode and the fields of the last
     * SimpleAP reply. It requires inclass_SA_S, set by the cCMDGET_0x4 reply, to be non-null.
     */
    void sendCmd_Set_SimpleAPsetting() {
    	Module_SDC_Object outclass_SAP_S = new Module_SDC_Object();
    	Module_SDC_Object.SimpAPsetting_class inclass_SAP_S = outclass_SAP_S.new SimpAPsetting_class();
			inclass_SAP_S.communicationMode = mWifiMode;
			Log.i(TAG,"Set Wifi Mode = "+mWifiMode);

			if(inclass_SAP_S.ssid == null)
				inclass_SAP_S.ssid = mSimpleAP_SSID;
			// Maps the displayed security name to a code: "None"→"0", "WPA2"→"2", and any other
			// value is sent unchanged.
			inclass_SAP_S.securityMode = mSimpleAP_Security.equals("None") ? "0" : mSimpleAP_Security.equals("WPA2") ? "2" : mSimpleAP_Security;
			if(inclass_SAP_S.channelNum == null)
				inclass_SAP_S.channelNum = mChannel;
			else
				inclass_SAP_S.channelNum = "6";
    		inclass_SAP_S.wirelessLanSatus = inclass_SA_S.wirelessLanSatus;
    		// Maps the wireless LAN status: null or "OFF"→"0", "ON"→"1", and any other value is
    		// sent unchanged.
    		if((inclass_SAP_S.wirelessLanSatus == null)|| (inclass_SAP_S.wirelessLanSatus.equals("OFF")))
    			inclass_SAP_S.wirelessLanSatus = "0";
    		else if(inclass_SAP_S.wirelessLanSatus.equals("ON"))
    			inclass_SAP_S.wirelessLanSatus = "1";
    		Module_Socket_Client_Cmd.getInstance().mphAPI_Set_SimpleAPsetting(inclass_SAP_S);
		    Module_Socket_Client_Cmd.getInstance().displaySettingDialog(false);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Android requires requestWindowFeature before setContentView. findViews must also run
    	// before setAppCustomTitle, and initialVariables before the adapter, which is built from
    	// listWifiMode.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.status_setting_wifi_status);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
		findViews();
		setAppCustomTitle();
		initialVariables();
    	
		listAdapter = new ArrayAdapter<String>(this,R.layout.spinner_security, listWifiMode);
		mSpinnerWifiMode.setAdapter(listAdapter);
		mSpinnerWifiMode.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// Compares the selected label with listWifiMode entries and flags a change
					// only when the entry's code differs from mWifiMode. The programmatic
					// setSelection in setWiFiSettingDisplay therefore never starts a password
					// flow.
					String mselection =  mSpinnerWifiMode.getSelectedItem().toString();
					boolean do_change = false;
					if(mselection.equals(listWifiMode[0])) {
					    if (!mWifiMode.equals("3")) {
					    	    do_change = true;
					    } 
					} else if(mselection.equals(listWifiMode[1])) {
					    if (!mWifiMode.equals("4")) {
						do_change = true;
					    }
					} else if(mselection.equals(listWifiMode[2])) {
					    if (!mWifiMode.equals("1")) {
						do_change = true;
					    }
					}
					
					if (do_change) {
						mBtn_Click = 1;
						Module_Socket_Client_Cmd.getInstance().displaySettingDialog(true);
				    	Module_Socket_Client_Cmd.getInstance().mphAPI_Get_MPH_ADMIN_PWD();
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
	    
    	// Routes socket replies to handler1 from creation onwards.
    	Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, false);


    }

    @Override
    protected void onPause() {
    	super.onPause();
    	// Passes true here, where onCreate and onResume pass false, for the same handler1.
    	Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, true);
    	if (nfcQrcodeManager != null)
    	    nfcQrcodeManager.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
		// A module instance is fetched on every resume and made to report back to this activity.
		nfcQrcodeManager = Model_NFCQRcodeDetect
			.getNFCQRCodeModule(Activity_SettingStatus_WifiSetting.this);
		nfcQrcodeManager.delegate = Activity_SettingStatus_WifiSetting.this;
		nfcQrcodeManager.onResume();

    	Log.i(TAG,"Activity_SettingStatus_WifiSetting onResume");
    	Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, false);
    	//Check if change  WIFI network  connection  to Printer!
    	Log.i(TAG,"Activity_SettingStatus_WifiSetting reconnectToMPHFlgViaP2P = "+Model_GlobatVariable.g().reconnectToMPHFlgViaP2P);

    	// Wi-Fi Direct reconnection takes priority over SimpleAP reconnection; in both cases,
    	// notifyConnectDone starts the query chain once connected. Otherwise the chain starts at
    	// once.
    	if(Model_GlobatVariable.g().reconnectToMPHFlgViaP2P){
    		//try to  connect to wifi direct
    		nfcQrcodeManager.connectViaWiFiDirect(Model_GlobatVariable.g().wifiDirectMACAddress);
    	}else if(Model_GlobatVariable.g().reconnectToMPHFlg){
			Log.i(TAG,"Activity_SettingStatus_WifiSetting reconnectToMPHFlg");
			
    		//try to  connect to SimpleAP
    		nfcQrcodeManager.connectToSpecifyWiFiAP(Model_GlobatVariable.g().NewSSID,Model_GlobatVariable.g().NewPassword);
    	}else
    	{
    		Log.i(TAG,"Activity_SettingStatus_WifiSetting mphAPI_Get_Generalinfo");
    		Module_Socket_Client_Cmd.getInstance().mphAPI_Get_Generalinfo();
    		Module_Socket_Client_Cmd.getInstance().displaySettingDialog(true);
    	}
    }

    // Set App TitleBar
    private void setAppCustomTitle() {
	mTitle_BarTV.setText(R.string.wifi_setting_title);
	mTitle_Barbtn_L.setVisibility(View.INVISIBLE);
	mTitle_Barbtn_R.setVisibility(View.INVISIBLE);
	mBtn_Home.setVisibility(View.INVISIBLE);
    }
    /**
     * Binds views and listeners; the Wi-Fi connection region is shown or hidden once here,
     * according to the infrastructure flag.
     */
    private void findViews() {
		mTitle_BarTV = (TextView) findViewById(R.id.custom_titlebar);
		mTitle_Barbtn_L = (Button) findViewById(R.id.header_left_btn);
		mTitle_Barbtn_R = (Button) findViewById(R.id.header_right_btn);
		mBtn_Back = (ImageButton) findViewById(R.id.btn_back);
		mBtn_Back.setOnClickListener(listener);
                mBtn_Home = (ImageButton) findViewById(R.id.btn_home);
                mBtn_Refresh = (ImageButton) findViewById(R.id.btn_refresh);
                mBtn_Refresh.setOnClickListener(listener);
		
                
                mSpinnerWifiMode = (Spinner) findViewById(R.id.spinnerWifiMode);
                findViewById(R.id.wifi_itemtitle_region_1).setVisibility(View.VISIBLE);
                mSpinnerWifiMode.setVisibility(View.VISIBLE);
		
		mBtn_SimpleAPSetting = (Button) findViewById(R.id.buttonSimpleAPSetting);
		mBtn_SimpleAPSetting.setOnClickListener(listenerControl);
		
		mSimpleAPInfo = (TextView) findViewById(R.id.textViewSimpleAPInfo);
		findViewById(R.id.wifi_itemtitle_region_2).setVisibility(View.VISIBLE);
		mSimpleAPInfo.setVisibility(View.VISIBLE);
		mBtn_SimpleAPSetting.setVisibility(View.VISIBLE);
		
		mBtn_QRCodePrint = (Button) findViewById(R.id.buttonPrintQRCode);
		mBtn_QRCodePrint.setOnClickListener(listenerControl);
		
		mWifiConnectDetail = (TextView) findViewById(R.id.textViewWifiConnectDetail);
		
		mBtn_WiFiConnectionSetting = (Button) findViewById(R.id.buttonWiFiConnect);
		mBtn_WiFiConnectionSetting.setOnClickListener(listenerControl);

		mBtn_IPSetting = (Button) findViewById(R.id.buttonIPSetting);
		mBtn_IPSetting.setOnClickListener(listenerControl);
		
		if(Model_GlobatVariable.g().isInfrastructure()){
			findViewById(R.id.wifi_connection_region).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.wifi_connection_region).setVisibility(View.GONE);
		}
    }
    
    /**
     * With isSimpleAPSetting the spinner has two entries; otherwise it has three, the third being
     * the combined Wi-Fi Direct and infrastructure mode.
     */
    private void initialVariables() {

	if (Model_GlobatVariable.g().isSimpleAPSetting()) {
	    listWifiMode = new String[]{getString(R.string.WiFi_Status_WifiModeSimpleAP),getString(R.string.WiFi_Status_WifiModeWidiDirect)};
	} else {
		listWifiMode = new String[]{getString(R.string.WiFi_Status_WifiModeSimpleAP),getString(R.string.WiFi_Status_WifiModeWidiDirect),"Wi-Fi Direct & Infrastructure"};
	}

	mWiFiMethod_String = new String[]{"Auto (DHCP)","Manual"};
    }
    
    /**
     * Resets both text views to their templates and fills the SimpleAP and connection
     * placeholders. setIPSettingDisplay must come after it, since that fills the remaining
     * placeholders in mWifiConnectDetail's current text.
     */
    private void setWiFiSettingDisplay() {
	mSimpleAPInfo.setText(getString(R.string.WiFi_Status_SimpleAPInformationDetail));
	mWifiConnectDetail.setText(getString(R.string.WiFi_Status_WiFiConnectionDetail));
	
	String simpleAPInfoString = getString(R.string.WiFi_Status_SimpleAPInformationDetail);
	simpleAPInfoString = simpleAPInfoString.replace("{ssid}", mSimpleAP_SSID);
	simpleAPInfoString = simpleAPInfoString.replace("{method}", mSimpleAP_Security);
	simpleAPInfoString = simpleAPInfoString.replace("{usernumber}", mSimpleAP_User);
	
	// mSimpleAP_User must be a decimal string; for example "2" takes the plural users text, while
	// "1" or "0" takes the singular.
	if(Integer.valueOf(mSimpleAP_User) > 1) {
	    simpleAPInfoString = simpleAPInfoString.replace("{user}", getString(R.string.WiFi_Status_WiFiConnectionUsers));
	} else {
	    simpleAPInfoString = simpleAPInfoString.replace("{user}", getString(R.string.WiFi_Status_WiFiConnectionUser));
	}
	
	// Codes other than "3", "4" and "1" leave the spinner where it is.
	if(mWifiMode.equals("3")){
		mSpinnerWifiMode.setSelection(0); 
	}else if(mWifiMode.equals("4")){
		mSpinnerWifiMode.setSelection(1);
	}else if(mWifiMode.equals("1")){
		mSpinnerWifiMode.setSelection(2);
	}

	// Reads back the template just set above, so the placeholders are present to replace.
	String wifiConnectDetailString = mWifiConnectDetail.getText().toString();
	wifiConnectDetailString = wifiConnectDetailString.replace("{ssid}", mWiFiConnect_SSID);
	wifiConnectDetailString = wifiConnectDetailString.replace("{security}", mWiFiConnect_Security);
	wifiConnectDetailString = wifiConnectDetailString.replace("{status}", mWiFiConnect_Status);
	
	mSimpleAPInfo.setText(simpleAPInfoString);
	mWifiConnectDetail.setText(wifiConnectDetailString);
	
	Log.i(TAG,simpleAPInfoString);
	Log.i(TAG,wifiConnectDetailString);
    }
    
    /**
     * Works on whatever text is currently shown, and the placeholders exist only right after
     * setWiFiSettingDisplay, so calling this twice without it changes nothing the second time.
     */
    private void setIPSettingDisplay() {
	String IPInfoString = mWifiConnectDetail.getText().toString();
	
	IPInfoString = IPInfoString.replace("{method}", mWiFiMethod_String[mWiFiConnect_Method]);
	IPInfoString = IPInfoString.replace("{ip}", mWiFiConnect_IP);
	IPInfoString = IPInfoString.replace("{mask}", mWiFiConnect_Mask);
	IPInfoString = IPInfoString.replace("{gateway}", mWiFiConnect_Gateway);
	
	mWifiConnectDetail.setText(IPInfoString);
	Log.i(TAG,IPInfoString);
    }
    
    /**
     * The password dialogs differ only in their listener; each puts Cancel on the positive button
     * and OK on the negative button, and names this activity as its exit class.
     */
    void chk_SimpleAP_PWDialog()  {
	
	pw_builder = new Activity_CustomDialog_Password.CustomDialog_Password_Builder(this);
	pw_builder.setTitle(R.string.APP_Setting_InputPW);
	pw_builder.setExitClass(Activity_SettingStatus_WifiSetting.this, Activity_SettingStatus_WifiSetting.class);
	pw_builder.setPositiveButton(R.string.GeneralUI_Cancel, SimpleAP_inputPassword_listener);
	pw_builder.setNegativeButton(R.string.GeneralUI_OK, SimpleAP_inputPassword_listener);
	pw_dialog = pw_builder.create();
	pw_dialog.show();
    }
    
    void displayQRCodeResultDialog() {
	msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
	msg_builder.setTitle(R.string.QRCodePage_result_title);
	msg_builder.setMessage(R.string.QRCodePage_result_msg);
	msg_builder.setPositiveButton(R.string.GeneralUI_Correct, QRCodeResult_listener);
	msg_builder.setNegativeButton(R.string.GeneralUI_Incorrect, QRCodeResult_listener);
	msg_dialog = msg_builder.create();
	msg_dialog.setDisplayWaitingIcon(false);
	msg_dialog.show();
    }
    
    void displayQRCodeResultIncorrectDialog() {
	msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
	msg_builder.setTitle(R.string.QRCodePage_incorrect_title);
	msg_builder.setMessage(R.string.QRCodePage_incorrect_msg);
	msg_builder.setPositiveButton(R.string.GeneralUI_OK, QRCodeResultIncorrect_listener);
	msg_dialog = msg_builder.create();
	msg_dialog.setDisplayWaitingIcon(false);
	msg_dialog.show();
    }
    
    /**
     * Reuses SimpleAP_inputPassword_listener, whose positive branch only dismisses.
     */
    void displayPasswordNotMatchDialog() {
	msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
	msg_builder.setMessage(R.string.APP_Setting_NoMatchPW);
	msg_builder.setPositiveButton(R.string.GeneralUI_OK, SimpleAP_inputPassword_listener);
	msg_dialog = msg_builder.create();
	msg_dialog.setDisplayWaitingIcon(false);
	msg_dialog.show();
    }
    
    void chk_WiFi_Connection_PWDialog() {
	pw_builder = new Activity_CustomDialog_Password.CustomDialog_Password_Builder(this);
	pw_builder.setTitle(R.string.APP_Setting_InputPW);
	pw_builder.setExitClass(Activity_SettingStatus_WifiSetting.this, Activity_SettingStatus_WifiSetting.class);
	pw_builder.setPositiveButton(R.string.GeneralUI_Cancel, WiFi_Connection_inputPassword_listener);
	pw_builder.setNegativeButton(R.string.GeneralUI_OK, WiFi_Connection_inputPassword_listener);
	pw_dialog = pw_builder.create();
	pw_dialog.show();
    }
    void chk_WiFi_IPSetting_PWDialog() {
	pw_builder = new Activity_CustomDialog_Password.CustomDialog_Password_Builder(this);
	pw_builder.setTitle(R.string.APP_Setting_InputPW);
	pw_builder.setExitClass(Activity_SettingStatus_WifiSetting.this, Activity_SettingStatus_WifiSetting.class);
	pw_builder.setPositiveButton(R.string.GeneralUI_Cancel, WiFi_IPSetting_inputPassword_listener);
	pw_builder.setNegativeButton(R.string.GeneralUI_OK, WiFi_IPSetting_inputPassword_listener);
	pw_dialog = pw_builder.create();
	pw_dialog.show();
    }

    void chk_WiFi_Switch_PWDialog() {
	pw_builder = new Activity_CustomDialog_Password.CustomDialog_Password_Builder(this);
	pw_builder.setTitle(R.string.APP_Setting_InputPW);
	pw_builder.setExitClass(Activity_SettingStatus_WifiSetting.this, Activity_SettingStatus_WifiSetting.class);
	pw_builder.setPositiveButton(R.string.GeneralUI_Cancel, WiFi_Mode_inputPassword_listener);
	pw_builder.setNegativeButton(R.string.GeneralUI_OK, WiFi_Mode_inputPassword_listener);
	pw_dialog = pw_builder.create();
	pw_dialog.show();
    }
    
    void displayWifiModePasswordNotMatchDialog() {
	msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
	msg_builder.setMessage(R.string.APP_Setting_NoMatchPW);
	msg_builder.setPositiveButton(R.string.GeneralUI_OK, WiFi_Mode_inputWrongPassword_listener);
	msg_dialog = msg_builder.create();
	msg_dialog.setDisplayWaitingIcon(false);
	msg_dialog.show();
    }
    
    /**
     * Compares the typed text exactly, case included, with the admin password stored by handler1,
     * falling back to a fixed default when none has been stored. On a mismatch the field is
     * cleared so the user can retype.
     */
    private boolean checkPasswordValid() {
    	curPW = (EditText) pw_dialog.findViewById(R.id.editTextCurPW);
		SharedPreferences sharedPreferences = getSharedPreferences("MPD", Context.MODE_PRIVATE);
		sharedPreferences.edit();
		String adminPassword = sharedPreferences.getString("SET_ADMIN_PWD", "000000");
		if (curPW.getText().toString().equals(adminPassword)) {
		    return true;
		} else {
		    curPW.setText("");
		    return false;
		}
		
    }

    /**
     * Creates the module if onResume has not done so. Modes "4" and "1" reconnect over Wi-Fi
     * Direct using the MAC address from general info, also storing it with the P2P flag so a later
     * onResume retries the same route. Mode "3" joins the SimpleAP using the SSID and password
     * from the earlier replies; other codes start no reconnect.
     */
    private void reConnectMPHAfterSetting() {

		if(nfcQrcodeManager == null)
		{
			nfcQrcodeManager = Model_NFCQRcodeDetect
			.getNFCQRCodeModule(Activity_SettingStatus_WifiSetting.this);
			nfcQrcodeManager.delegate = Activity_SettingStatus_WifiSetting.this;
			nfcQrcodeManager.onResume();
		}
		Log.i(TAG,"reConnectMPHAfterSetting()");
        if(mWifiMode.equals("4") || mWifiMode.equals("1"))
        {
        	//Wifi Direct
        	Model_GlobatVariable.g().reconnectToMPHFlgViaP2P = true;
        	Model_GlobatVariable.g().wifiDirectMACAddress = mMPH_MacAddress;
        	nfcQrcodeManager.connectViaWiFiDirect(mMPH_MacAddress);
        }else if(mWifiMode.equals("3"))
        {
        	//Wifi SimpleAP
        	nfcQrcodeManager.connectToSpecifyWiFiAP(mSimpleAP_SSID,mSimpleAP_SEC_pwd);
        }
    }


    // Model_NFCQRcodeDetect callbacks
	@Override
	public void dismissParentDialog() {
		// Clearing the reference keeps a later call from dismissing the same dialog twice.
		if(msg_dialog != null){
			msg_dialog.dismiss();
			msg_dialog = null;
		}
		
	}
	
	@Override
	public void notifyConnectDone() {
		Module_Socket_Client_Cmd.getInstance().mphAPI_Get_Generalinfo();
    	Module_Socket_Client_Cmd.getInstance().displaySettingDialog(true);		
	}


	
	/**
	 * CLEAR_TOP with SINGLE_TOP returns to an existing Main instance at the top of the task,
	 * closing the activities above it, and this one finishes too.
	 */
	private DialogInterface.OnClickListener connectFail_Btn_listener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Intent intent = new Intent(Activity_SettingStatus_WifiSetting.this, Main.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    startActivity(intent);
		    finish();		
		}
	};
	
	@Override
	public void notifyConnectFail() {

		Log.d(TAG, "notifyConnectFail start");
		// Closes any open message dialog before showing the failure notice, then sets the global
		// connectFailFlag.
		dismissParentDialog();
		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
		msg_builder.setMessage(R.string.Dialog_ConnectingFail);
		msg_builder.setPositiveButton(R.string.GeneralUI_Cancel, connectFail_Btn_listener);
		msg_dialog = msg_builder.create();
		msg_dialog.setDisplayWaitingIcon(false);
		msg_dialog.show();
		
		Model_GlobatVariable.g().connectFailFlag = true;
		Log.d(TAG, "notifyConnectFail end");
	}

    private void prnFileIsNotExist() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(R.string.error_generic);
	builder.setMessage(R.string.prn_not_exist);
	builder.setPositiveButton(R.string.abort, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	    }
	});
	builder.create().show();
    }

    /**
     * Sends printer.prn from mSdCardPath to the device on a background thread, reading the target
     * address from the "currentPrinterIP1" preference with SERVER_IP as fallback; a missing file
     * shows an error and sends nothing.
     */
    private void wifiPrint() {
		File prnFile = new File(mSdCardPath + "/printer.prn");
		mPRNFile = prnFile;

		if (!mPRNFile.exists()) {
			prnFileIsNotExist();
		} else {
			String filename = mPRNFile.getName();
			Log.i(TAG, "wifi_print: " + filename);
			mProgressdialog = ProgressDialog.show(this, getString(R.string.printing),getString(R.string.printing));
			mProgressdialog.setIcon(R.drawable.ic_wait);
							
			SharedPreferences sharedPreferences = getSharedPreferences("MPD", Context.MODE_PRIVATE);
			mWifiPrint_IPaddr = sharedPreferences.getString("currentPrinterIP"+String.valueOf(1), Module_Socket_Client_Cmd.SERVER_IP);								
			Log.d(TAG, "SelectedPrinterIP = " + mWifiPrint_IPaddr);

			new Thread() {
				@Override
				public void run() {
					// Sends in chunks of at most 1 MiB, sized by available(); for example, a 2.5
					// MiB file goes as 1 MiB, 1 MiB, 0.5 MiB.
					int maxBufferSize = 1 * 1024 * 1024;
					FileInputStream fileInputStream = null;
					Socket client = null;
					try {
						fileInputStream = new FileInputStream(mPRNFile);
						InetAddress serverAddress = InetAddress.getByName(mWifiPrint_IPaddr);
						// Opens a plain TCP connection to port 9100 on the target address.
						client = new Socket(serverAddress, 9100);
						DataOutputStream dos = new DataOutputStream(client.getOutputStream());
						// Read file
						int bytesAvailable = fileInputStream.available();
						int bufferSize = Math.min(bytesAvailable, maxBufferSize);
						byte[] buffer = new byte[bufferSize];
						int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					
						// Once available() reaches 0, the buffer size becomes 0, read returns 0
						// and the loop ends.
						while (bytesRead > 0) {
							dos.write(buffer, 0, bufferSize);
							bufferSize = Math.min(fileInputStream.available(),maxBufferSize);
							bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						}
					
						// Close
						fileInputStream.close();
						dos.flush();
						dos.close();
					} catch (Exception e) {
						e.printStackTrace();
						try { // the error path closes the file and the socket too
							if (fileInputStream != null) fileInputStream.close();
							if (client != null) client.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					// Posted after success or failure alike, so wifiPrintDone runs in both cases.
					handler2.sendEmptyMessage(WIFI_PRINT_FINISHED);
				}
			}.start();
		}
    }
	
    private void unsupport() {
    }
    
	/**
	 * Finds the first typeArray entry not equal to "1", picks the type for its one-based position,
	 * marks it "1" and prints. When all entries are "1" it shows the completion dialog instead.
	 * The log line reads indexes 0 through 9, so typeArray needs at least ten entries.
	 */
	private void proceedTest(){
			if (typeArray != null) {
			for (int i = 1; i <= typeArray.length; i++) {
			    if (!typeArray[i-1].equalsIgnoreCase("1")) {
				switch (i) {
				case 1:
				    mSelectedPrinterType = "LaserJet";
				    break;
				case 2:
				    mSelectedPrinterType = "InkJet";
				    break;
				case 3:
				    mSelectedPrinterType = "Epson ESC/P-r";
				    break;
				case 4:
				    mSelectedPrinterType = "LavaFlowJbig";
				    break;
				case 5:
				    mSelectedPrinterType = "Jbig";
				    break;
				case 6:
				    mSelectedPrinterType = "OrienJbig";
				    break;
				case 7:
				    mSelectedPrinterType = "Samsung";
				    break;
				case 8:
				    mSelectedPrinterType = "COPA JBIG";
				    break;
				case 9:
				    mSelectedPrinterType = "Canon URFII_JBIG";
				    break;
				case 10:
				    mSelectedPrinterType = "Canon URFII_MMR";
				    break;
				case 11:
				    mSelectedPrinterType = "GBL Jbig";
				    break;
				}


				typeArray[i-1] = "1";
				Log.d(TAG,typeArray[0] + typeArray[1] + typeArray[2] + typeArray[3] + typeArray[4] + typeArray[5] + typeArray[6] + typeArray[7] + typeArray[8] + typeArray[9] + mSelectedPrinterType);				
				testtimescount++;
				printTestPage();
				return;
			    }
			    }
		    }
			new AlertDialog.Builder(this)
		    	.setTitle(R.string.test_complete)
		    	.setMessage(R.string.test_complete_msg)
		    	.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
		    	    @Override
		    	    public void onClick(DialogInterface dialog, int which) {
		    	    	unsupport();
		    	    	testtimescount = 0;
		    	    	dialog.dismiss();
		    	    }
		    	}).show();
	}
		
    /**
     * A non-cancelable notice whose OK button moves proceedTest to the next unmarked type.
     */
    private void resetPrinter() {
	new AlertDialog.Builder(this)
    	.setTitle(R.string.reset_printer_title)
    	.setIcon(R.drawable.ic_page_incorrect)
    	.setMessage(R.string.QRCodePage_incorrect_msg)
    	.setCancelable(false)
    	.setPositiveButton(R.string.GeneralUI_OK, new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	    	proceedTest();
    	    	dialog.dismiss();
    	    }
    	}).show();
    }
    
    /**
     * Deletes the print's temporary files; delete() returns false for a missing file, so only
     * files actually removed are logged. It then asks whether the printed QR code was correct.
     */
    private void wifiPrintDone() {
	if (mPRNFile.delete())
	    Log.d(TAG, "PRN file deleted");

	File ppdFile = new File(mSdCardPath + "/ppd.ppd");
	if (ppdFile.delete())
	    Log.d(TAG, "ppd.ppd deleted");

	File test_file = new File(mSdCardPath + "/test.png");
	if (test_file.delete())
	    Log.d(TAG, "test.png deleted");
	File rasterFile = new File(mSdCardPath + "/raster.ras");
	if (rasterFile.delete())
	    Log.d(TAG, "raster.ras delected");

	File paperListFile = new File(mSdCardPath + "/paper_list.csv");
	if (paperListFile.delete())
	    Log.d(TAG, "paper_list.csv delected");
	File QRCodeFile = new File(mSdCardPath + "/MPD/MPH_QRCode.bmp");
	if (QRCodeFile.delete())
	    Log.d(TAG, "MPH_QRCode.bmp delected");
	
	displayQRCodeResultDialog();
    }

    /**
     * Writes paper_list.csv and ppd.ppd into mSdCardPath, copying each raw resource until read
     * returns 0 or -1. An IOException stops the copy and is only logged.
     */
    private void copy_res_to_sdcard() {
	byte[] buffer = new byte[COPY_BUFFER_SIZE];
	try {
	    // pageList
	    File paper_list_file = new File(mSdCardPath + "/paper_list.csv");
	    FileOutputStream fileOutputStream = new FileOutputStream(paper_list_file);
	    InputStream inputStream = getResources().openRawResource(R.raw.paper_list);
	    int bytes;
	    while (true) {
	        bytes = inputStream.read(buffer);
	        if (bytes > 0) {
	        	fileOutputStream.write(buffer, 0, bytes);
	        } else
	        	break;
	    }
	    fileOutputStream.flush();
	    fileOutputStream.close();
	    inputStream.close();
	    // ppd
	    File ppd_file = new File(mSdCardPath + "/ppd.ppd");
	    FileOutputStream fileOS = new FileOutputStream(ppd_file);
	    InputStream is = null;
	    // Matching ignores case, and every name printTestPage assigns matches one branch; for
	    // example "hpofficejet.ppd" selects the hpOfficeJet.ppd entry.
	    if (mPPDfileName.equalsIgnoreCase("cncupsmf4390zk.ppd")) {
			is = getResources().openRawResource(R.raw.cncupsmf4390zk);
	    } else if (mPPDfileName.equalsIgnoreCase("pxlcolor.ppd")) {
			is = getResources().openRawResource(R.raw.pxlcolor);
	    } else if (mPPDfileName.equalsIgnoreCase("hpcolorlaserjet.ppd")) {
			is = getResources().openRawResource(R.raw.hpcolorlaserjet);
	    } else if (mPPDfileName.equalsIgnoreCase("LavaFlowCMYK.ppd")) {
			is = getResources().openRawResource(R.raw.lavaflowcmyk);
	    } else if (mPPDfileName.equalsIgnoreCase("pxlmono.ppd")) {
			is = getResources().openRawResource(R.raw.pxlmono);
	    } else if (mPPDfileName.equalsIgnoreCase("epson_stylus_office_tx510fn_epson_escpr_en.ppd")) {
			is = getResources().openRawResource(R.raw.epson_stylus_office_tx510fn_epson_escpr_en);
	    } else if (mPPDfileName.equalsIgnoreCase("hpLaserJet.ppd")) {
			is = getResources().openRawResource(R.raw.hplaserjet);
	    } else if (mPPDfileName.equalsIgnoreCase("hpOfficeJet.ppd")) {
			is = getResources().openRawResource(R.raw.hpofficejet);
	    } else if (mPPDfileName.equalsIgnoreCase("scx4500.ppd")) {
			is = getResources().openRawResource(R.raw.scx4500);
	    }
	    while (true) {
	        bytes = is.read(buffer);
	        if (bytes > 0)
	            fileOS.write(buffer, 0, bytes);
	        else
	            break;
	    }
	    fileOS.flush();
	    fileOS.close();
	    is.close();	    
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Resolves the printer type, picks a PPD name, copies resources, then converts the QR image on
     * a background thread and hands off to wifiPrint through handler2.
     */
    private void printTestPage() {
	Log.d(TAG, "Printer is " + mSelectedPrinterName);
	Log.d(TAG, "Printer HW_ID is " + mSelectedPrinterHWID);

	mSelectedPrinterType = get_printer_type(mSelectedPrinterHWID, mSelectedPrinterName);
	Log.d(TAG, "PrinterType is " + mSelectedPrinterType);
	if(mSelectedPrinterType.equalsIgnoreCase(""))
		Log.d(TAG, "neven: printertype is null");
	
	if (mSelectedPrinterType.equalsIgnoreCase("InkJet")) {
	    mPPDfileName = "hpofficejet.ppd";
	} else if (mSelectedPrinterType.equalsIgnoreCase("Color LaserJet")) {
	    mPPDfileName = "hpcolorlaserjet.ppd";
	} else if (mSelectedPrinterType.equalsIgnoreCase("Color LaserJet PCL6")) {
	    mPPDfileName = "pxlcolor.ppd";
	} else if (mSelectedPrinterType.equalsIgnoreCase("LaserJet PCL6")) {
	    mPPDfileName = "pxlmono.ppd";
	} else if (mSelectedPrinterType.equalsIgnoreCase("LaserJet")) {
	    mPPDfileName = "hplaserjet.ppd";
	} else if (mSelectedPrinterType.equalsIgnoreCase("Epson ESC/P-r")) {
	    mPPDfileName = "epson_stylus_office_tx510fn_epson_escpr_en.ppd";
	} else if (mSelectedPrinterType.equalsIgnoreCase("OfficeJet")) {
	    mPPDfileName = "hpofficejet.ppd";
	} else if (mSelectedPrinterType.equalsIgnoreCase("LavaFlowJbig")) {
	    mPPDfileName = "lavaflowcmyk.ppd";
	} else if (mSelectedPrinterType.equalsIgnoreCase("Jbig") ) {
	    mPPDfileName = "hpLaserJet.ppd";
	} else if (mSelectedPrinterType.equalsIgnoreCase("OrienJbig") ) {
	    mPPDfileName = "hplaserjet.ppd";
	} else if (mSelectedPrinterType.equalsIgnoreCase("GBL Jbig") ) {
	    mPPDfileName = "hplaserjet.ppd";
	} else if (mSelectedPrinterType.startsWith("Samsung")) {
	    mPPDfileName = "scx4500.ppd";
		} else if (mSelectedPrinterType.equalsIgnoreCase("COPA JBIG") ) {
	    mPPDfileName = "hplaserjet.ppd";
	} else if (mSelectedPrinterType.equalsIgnoreCase("Canon URFII_JBIG") ) {
	    mPPDfileName = "cncupsmf4390zk.ppd";
	} else if (mSelectedPrinterType.equalsIgnoreCase("Canon URFII_MMR") ) {
	    mPPDfileName = "cncupsmf4390zk.ppd";
	} else { // a type not named above: the default type's (Color LaserJet PCL6) PPD
	    mPPDfileName = "pxlcolor.ppd";
	}
	Log.d(TAG, "neven: PPD file = " + mPPDfileName);

	// Runs before the conversion thread, which is handed the PPD and paper list file names.
	copy_res_to_sdcard();
	mImageFileName = QRCode_fileNames;
	mProgressdialog = ProgressDialog.show(this, getString(R.string.testing),getString(R.string.converting));
	mProgressdialog.setIcon(R.drawable.ic_wait);
	new Thread() {
	    @Override
	    public void run() {
		try {
		    String options = "PaperSize=A4 PageSize=A4 landscape=false position=top-left fit-to-page=false";
		    Log.d(TAG, "imagetoprn start: " + mImageFileName);
		    File img = new File(mImageFileName);
		    // A missing image gets a single 500 ms wait, after which conversion proceeds whether
		    // or not the file has appeared.
		    if (!img.exists()) {
		    	try {
		    	    Thread.sleep(500);
		    	} catch (InterruptedException e) {
		    	    e.printStackTrace();
		    	}
		    	Log.d(TAG, "pdf_wait_convert_to_img");
		    }
		    String mPrinterDefaultString;
		    // Only this exact InkJet model gets its own default string; every other printer uses
		    // "PCL3GUI".
		    if (mSelectedPrinterType.equals("InkJet") && mSelectedPrinterName.equals("HP Officejet 100 Mobile L411")) {
				mPrinterDefaultString = "HP OFFICEJET 100";
		    } else {
				mPrinterDefaultString = "PCL3GUI";
		    }
		    imagetoprnapi(mImageFileName, mPrinterDefaultString, mSelectedPrinterType, mPPDfileName, "paper_list.csv", options);
		    Log.d(TAG, "imagetoprn end: " + mImageFileName);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		// Posted even when conversion threw, so wifiPrint still runs and reports the missing PRN
		// file.
		handler2.sendEmptyMessage(PRINT_VIA_WIFI);
	    }
	}.start();
    }
    /**
     * Builds "MPH:" plus the SSID, adding ":" and the password when one is set; for example, SSID
     * "Lab" with password "abc12345" gives "MPH:Lab:abc12345".
     */
    void QR_Code_string() {
		CreateQRImageTest QR_test = new CreateQRImageTest();
		
		String qrText = "MPH:"+mSimpleAP_SSID;
		if(mSimpleAP_SEC_pwd.length() > 0)
			qrText = qrText+":"+mSimpleAP_SEC_pwd;	
		mSdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		Bitmap mbitmap = QR_test.createQRImage(qrText);
		QRCode_fileNames = mSdCardPath + "/MPD/" + "MPH_QRCode.bmp";
		// Creates the MPD folder before the file stream opens, since FileOutputStream needs an
		// existing directory.
		new File(mSdCardPath + "/MPD").mkdirs();
		
		try {
			FileOutputStream out = new FileOutputStream(QRCode_fileNames);
			// Written in PNG format despite the .bmp name; PNG is lossless, so the quality value
			// of 90 has no effect.
			mbitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();      	      
		}catch (Exception e) { 
			e.printStackTrace();
		}
    }
    /**
     * Refreshes the stored printer parameters for this hardware ID and name, then reads the type.
     * "Unknow" becomes the default type, and "Supported GDI" is looked up again through MapModel,
     * also falling back to the default if that gives "Unknow".
     */
    private String get_printer_type(String hw_id, String name)
	{
		Model_PrinterParameters.pp(Activity_SettingStatus_WifiSetting.this).check_and_update_printer_parameters(hw_id,name,Activity_SettingStatus_WifiSetting.this);
		String PrinterType = Model_PrinterParameters.pp(Activity_SettingStatus_WifiSetting.this).get_db_PrinterType(Activity_SettingStatus_WifiSetting.this);
		Log.i(TAG, "Printer(" + name + ") type : " + PrinterType);
	
		if(PrinterType.equals("Unknow"))
		{
			PrinterType = Model_PrinterParameters.pp(Activity_SettingStatus_WifiSetting.this).defaultType();
			Log.i(TAG, "\"Unknow\" needs transfer default: " + PrinterType);
		}
		else if(PrinterType.equals("Supported GDI"))
		{
			Log.i(TAG, "\"Supported GDI\" needs re-update");
			MapModel modelType = new MapModel();
			PrinterType = modelType.query_model_region(Activity_SettingStatus_WifiSetting.this,hw_id, name);
			Log.i(TAG, "Get GDI result = " + PrinterType);
	
			if(PrinterType.equals("Unknow"))
			{
				PrinterType = Model_PrinterParameters.pp(Activity_SettingStatus_WifiSetting.this).defaultType();
				Log.i(TAG, "\"Unknow\" needs transfer default: " + PrinterType);
			}
	    }
			return PrinterType;
    }

    // Converts the image to a printer file via the native printers library
    public native void imagetoprnapi(String imageFileName, String printerDefault, String printerType, String ppdFileName, String paperListFileName, String options);

}
