/*
 * Shows the GCP registration state of a device reached through Module_Socket_Client_Cmd, lets the
 * user register or remove it, and offers NFC, QR code or a Bonjour search when the device can't be
 * reached. Each resume hooks handler1 into the socket client and runs reload_info, whose checker
 * thread reports DISPLAY_WITH_CONNECT or DISPLAY_WITH_NO_CONNECT back to handler1. Register and
 * remove are step machines kept in mDoRegister_step and mDoRemove_step. Every socket reply (info,
 * connection status, ACK, error status) lands in handler1, which reads the step and sends the next
 * command. Only one message dialog lives at a time in msg_dialog, and each display helper
 * dismisses the one before.
 */
package com.selvania.mph;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;

/**
 * The two implemented interfaces let the NFC/QR dialog and Model_NFCQRcodeDetect call back into
 * this screen; returnFromNFCQRcodeDialog, notifyConnectDone and notifyConnectFail are the public
 * entry points such callbacks can reach.
 */
public class Activity_SettingStatus_GCP_Info extends Activity implements Activity_CustomDialog_NFCQRcode.CustomDialog_NFCQRcode_Builder.NFCQrcodeButtonHandle, Model_NFCQRcodeDetect.Model_NFCQRcodeDetectProtocol{
	
	public Module_SDC_Object.GeneralInfo_class inclass;

	private static final String TAG = Activity_SettingStatus_GCP_Register.class.getSimpleName();
	
	private Button mTitle_Barbtn_L;
	private Button mTitle_Barbtn_R;
	
	private Button mBtn_Register;
	private Button mBtn_Remove;
	
	private ImageButton mBtn_Back;
	private ImageButton mBtn_Home;
	private ImageButton mBtn_Refresh;
	
	private TextView mTextViewDetail;
	
	private EditText mEditEMail;
	private EditText mEditPWD;

	private TextView mTitle_BarTV;
	
	private String mRegister_Name;
	private String mRegister_Account;
	
	private int mRegister_Status; // 0: Unregister, 1: Registered
	
	private int mConnection_Status; // 0: Disconnect, 1: Registering, 2: Connected, 3: Printing, 4: Registering Error, 5: Connect Error, 6: Printing Error
	/**
	 * Display words indexed by mConnection_Status. A status outside 0 to 6 throws on lookup.
	 * setButtonDisplay compares these exact words, so renaming an entry changes which buttons are
	 * enabled.
	 */
	private String[] mConnection_Status_String;
	/**
	 * Indexed by mRegister_Status, so that value must be 0 or 1. handler1, setDetailDisplay and
	 * setButtonDisplay compare against "Unregister" and "Registered" literally.
	 */
	private String[] mRegister_Status_String;
	
	private Model_NFCQRcodeDetect nfcQrcodeManager;
	
	/**
	 * Both hold the last error-status reply (cCMDGET_0x11); result_display reads mTimeoutStatus
	 * when it shows the timeout message.
	 */
	private int mCheckError = 0;
	private int mTimeoutStatus = 0;
	
	/**
	 * Step 0 is idle, 1 means the next Ready status sends the command, and 2 means the command was
	 * ACKed and the info reply must confirm it. Remove click and Btn_Set_GCP each zero the other
	 * step, so at most one flow runs.
	 */
	private int mDoRegister_step = 0;
	private int mDoRemove_step = 0;
	/**
	 * Seconds spent waiting on a Busy status. It grows by 5 per waitGCPBusy and is reset on every
	 * Ready reply, so each stage gets its own limit.
	 */
	private int mWaitingSec = 0;
	/**
	 * Set when the busy wait reaches Timeout_Limit, so the next error-status reply sends the
	 * unlink command instead of showing an error. Only Btn_Set_GCP and the Remove click clear it.
	 */
	private boolean isTimeout = false;
	/**
	 * True while an NFC tag or QR scan is in progress. DISPLAY_WITH_NO_CONNECT does nothing while
	 * it is true, so a failed connection check does not pop dialogs over the scan.
	 */
	private boolean nfcQRcodeDetectStart = false;
	/**
	 * Written by both checker threads while they poll; linkBonjourResult reads it to avoid
	 * starting a second poller.
	 */
	private boolean isConnecting = false;
	private boolean isGOSystemWifiSetting = false;
	
	/**
	 * handler1 drops every message while this is false, so replies arriving after onPause never
	 * touch the UI.
	 */
	private boolean activityIsForeground = false;

	/**
	 * Codes passed to result_display. Result_Err has no case of its own and lands in the default
	 * branch.
	 */
	static final int Result_OK = 0;
	static final int Result_Err = 1;
	static final int Result_waitPrinting = 2;
	static final int Result_waitTimeout = 3;
	static final int Result_waitRegistering = 4;
	static final int Result_accountorpwd = 5;
	
	/**
	 * In seconds. With 5 s per wait, the Busy reply seen after 12 waits (mWaitingSec 60) is the
	 * one that triggers the timeout.
	 */
	static final int Timeout_Limit = 60;
	
	/**
	 * Values of the cCMDGET_0x10 status reply. They differ from the indexes of
	 * mConnection_Status_String: for example, 2 means printing here but "Connected" in the string
	 * list.
	 */
	static final int Connect_Ready = 0;
	static final int Connect_Busy = 1;
	static final int Connect_Printing = 2;
	static final int Connect_Registering = 3;
	
	private Activity_CustomDialog_NFCQRcode nfc_dialog;
	private Activity_CustomDialog_NFCQRcode.CustomDialog_NFCQRcode_Builder nfc_builder;
	
	private Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder msg_builder;
	private Activity_CustomDialog_TwoBtn msg_dialog;
	
	private Activity_CustomDialog_APList.CustomDialog_APList_Builder apList_builder;
	private Activity_CustomDialog_APList apList_dialog;
	
	private Model_BonjourSearch mBonjourSearch;
	private String mBonjourIPAddr;
	private ArrayList<String> mArrayList_Model;
	private ArrayList<String> mArrayList_IP;
	private int list_count;
	
	/**
	 * msg.what values handler1 sends to itself. They share one switch with the command codes, so a
	 * value equal to a command code would be a duplicate case label.
	 */
	private static final int DISPLAY_WITH_CONNECT = 0xF1;
	private static final int DISPLAY_WITH_NO_CONNECT = 0xE1;
	private static final int DISPLAY_LINK_BONJOUR_FAIL = 0xD1;
	private static final int DISPLAY_WIFI_SYSTEM_SETTING = 0xB1;
	private static final int DISPLAY_NFC_DIALOG = 0xA1;
	/**
	 * msg.what values for handler_bonjour: 1 starts the polling thread, 2 reports a search
	 * timeout, 3 reports a finished search.
	 */
	private static final int BONJOUR_STATE_1 = 1;
	private static final int BONJOUR_STATE_2 = 2;
	private static final int BONJOUR_STATE_3 = 3;
	
	/**
	 * The cast to ImageButton holds because findViews registers this listener only on the back and
	 * refresh buttons.
	 */
	private View.OnClickListener listener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			ImageButton button = (ImageButton)v;
			switch(button.getId()){
			case R.id.btn_back:
                finish();
				break;
			
			case R.id.btn_refresh:
				reload_info();
				break;
				
			}
			
		}
	};
	
	private DialogInterface.OnClickListener dialogButtonListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
			}
		};
	
	/**
	 * Used for every result dialog, so pressing OK after a register or remove outcome re-checks
	 * the connection and redraws the details.
	 */
	private DialogInterface.OnClickListener dialogButtonListener_result = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		        reload_info();
			}
		}; 
			
		/**
		 * Register only opens Activity_SettingStatus_GCP_Auth. Registration itself starts later,
		 * when a reload finds a connected device and a non-empty global auth code.
		 */
		private View.OnClickListener listenerControl = new View.OnClickListener(){
		
			@Override
			public void onClick(View v) {
				Button button = (Button)v;
				switch(button.getId()){
				case R.id.button_Register:
					Intent intent = new Intent(Activity_SettingStatus_GCP_Info.this, Activity_SettingStatus_GCP_Auth.class);
					startActivity(intent);
					break;
					
				case R.id.button_Remove:
					// Remove starts at step 1 by asking for the GCP info; the info reply then asks
					// for the connection status, and a Ready status sends the unregister.
					mDoRemove_step = 1;
					mDoRegister_step = 0;
					mWaitingSec = 0;
					isTimeout = false;
					Module_Socket_Client_Cmd.getInstance().mphAPI_Get_GCP_Info();
					Module_Socket_Client_Cmd.getInstance().displaySettingDialog(true);
					break;
					
				}
				
			}
			
		};
			
	
	/**
	 * Cancel on the "tag NFC" wait dialog. It rebuilds the NFC/QR dialog from nfc_builder, so it
	 * depends on showNFCQRcodeDialog having built that builder, and it clears the scan flag so
	 * connection results are handled again.
	 */
	private DialogInterface.OnClickListener dialog_listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON1: {
		        dialog.dismiss();
		        nfc_dialog = nfc_builder.create();
				nfc_dialog.show();
				
				nfcQRcodeDetectStart = false;
			} break;
			default: {
			}
				break;
			}
		}
	};
		
	/**
	 * Shared by the connection-failure dialogs; closing one leaves this screen.
	 */
	private DialogInterface.OnClickListener connectFail_Btn_listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
				finish();
		}
	};

	/**
	 * Negative button of the Bonjour device list. BUTTON2 goes back to the NFC/QR choice dialog;
	 * BUTTON1 only closes.
	 */
	private DialogInterface.OnClickListener noResultDialogButtonListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON2: {
					dialog.dismiss();
					returnNFCQRcodeDialog();
				}break;
				case DialogInterface.BUTTON1: {
					dialog.dismiss();
				} break;
				default: {
				}break;
			}
		}
	};
	
	/**
	 * For the empty-search message. BUTTON1 leaves the screen; BUTTON2 only closes the dialog.
	 */
	private DialogInterface.OnClickListener bonjourNoResultdialogButtonListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON2: {
					dialog.dismiss();
				}break;
				case DialogInterface.BUTTON1: {
					dialog.dismiss();
					finish();
				} break;
				default: {
				}break;
			}
		}
	};	
	
	private AdapterView.OnItemClickListener bonjourListClick = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row id indexes both lists, which relies on the model and IP lists coming from
			// the same search in the same order.
			String sel_name = mArrayList_Model.get((int)id);
			String sel_ip = mArrayList_IP.get((int)id);
			mBonjourIPAddr = sel_ip;
			
			Log.i(TAG, "Click list item("+String.valueOf(id)+"): "+sel_name+"("+sel_ip+")" );
			apList_dialog.dismiss();
			linkBonjourResult();
		}
	};
	
	/**
	 * Created by the no-argument constructor during activity construction, so messages sent from
	 * the worker threads are handled on that thread's looper, where the dialogs can be touched.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage("+String.valueOf(msg.what)+")");
			if (activityIsForeground) {
				switch (msg.what) {
				case Module_Socket_Client_Cmd.cCMDGET_0x1: {
					// dismiss setting dialog
					Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();

				} break;
				
				// The info reply. Integer.valueOf throws on a non-numeric field, and
				// mRegister_Status must be 0 or 1 and mConnection_Status 0 to 6 for the later
				// array lookups.
				case Module_Socket_Client_Cmd.cCMDGET_0xf: { // Get GCP Info
					Log.i(TAG, "get Module_Socket_Client_Cmd.cCMDGET_0xf");
					Module_SDC_Object outclass_gcp_info = new Module_SDC_Object();
					Module_SDC_Object.GCP_info_class inclass_gcp_info = outclass_gcp_info.new GCP_info_class();
					Module_Socket_Client_Cmd.getInstance().mphAPI_Parser_Get_GCP_Info(inclass_gcp_info);
					
					mRegister_Status = Integer.valueOf(inclass_gcp_info.Register_status);
					
					mRegister_Account = inclass_gcp_info.gcp_account;
					mRegister_Name = inclass_gcp_info.gcp_printerProxy;
					mConnection_Status = Integer.valueOf(inclass_gcp_info.connectionStatus);
					
					
					if (mDoRemove_step == 1) {
						Log.i(TAG, "mDoRemove_step == 1");
						// Cases here use the values of this screen's own 0 to 6 connection status
						// list, not the Connect_* codes of the status reply, so 3 is treated as
						// printing. 0 (Disconnect) says "removed" only when nothing is registered;
						// a registered printer goes on to the unregister command.
						switch (mConnection_Status) {
						case Connect_Ready:
							if (mRegister_Status == 0) result_display(Result_OK);
							break;
						case Connect_Busy:
							result_display(Result_waitRegistering);
							break;
						case 3: // Printing
							result_display(Result_waitPrinting);
							break;
						
						}
						
						// Sent whether or not a result was shown above. With remove still at step
						// 1, a Ready reply leads to the unregister command.
						Module_Socket_Client_Cmd.getInstance().mphAPI_Get_GCP_connect_status();			
					}
					else if (mDoRemove_step == 2) {
						Log.i(TAG, "mDoRemove_step == 2");
						// Runs after the unregister ACK. If the device still reports registered,
						// the error status is requested to learn why.
						if (mRegister_Status_String[mRegister_Status].equals("Unregister")) {
							Log.i(TAG, "Check Unregister OK");
							Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
							result_display(Result_OK);
						}
						else {
							Log.i(TAG, "Check Register still Registered !");
							Module_Socket_Client_Cmd.getInstance().mphAPI_Get_GCP_error_status();
						}
					}
					else if (mDoRegister_step == 2) {
						Log.i(TAG, "mDoRegister_step == 2");
						// Runs after the register ACK. On success the auth code is cleared, so the
						// next reload only reads info instead of registering again.
						if (mRegister_Status == 1) {
							Log.i(TAG, "Check Register OK");
							Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
							result_display(Result_OK);
							setAuthCode("");
						}
						else {
							Log.i(TAG, "Check Register still Unregistered !");
							Module_Socket_Client_Cmd.getInstance().mphAPI_Get_GCP_error_status();
						}
					}
					else {
						// No flow is running, so this reply is just a refresh of the details and
						// buttons.
						setDetailDisplay();
						Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
					}	
				} break;
				
				case Module_Socket_Client_Cmd.cCMDSET_0x12: { // RegisterGCP
					// Only an ACK at step 1 moves the flow on; any other reply leaves the steps as
					// they are.
					if (Module_Socket_Client_Cmd.mphAPI_Parser_ACK()) {
						Log.i(TAG, "ACK from cCMDSET_0x12");
						if (mDoRegister_step == 1) {
							Log.i(TAG, "mDoRegister_step: 1->2");
							mDoRegister_step = 2;
							Module_Socket_Client_Cmd.getInstance().mphAPI_Get_GCP_connect_status();
						}
						
					}
					
				} break;
				
				case Module_Socket_Client_Cmd.cCMDSET_0x13: { // Unregister GCP
					Log.i(TAG, "get Module_Socket_Client_Cmd.cCMDSET_0x13");
					
					if (Module_Socket_Client_Cmd.mphAPI_Parser_ACK()) {
						Log.i(TAG, "ACK from cCMDSET_0x13");
						
						if (mDoRemove_step == 1) {
							Log.i(TAG, "mDoRemove_step == 1");
							mDoRemove_step = 2;
							Module_Socket_Client_Cmd.getInstance().mphAPI_Get_GCP_connect_status();
						}
					}
					
				} break;
				case Module_Socket_Client_Cmd.cCMDGET_0x10: { // Get connection status
					Log.i(TAG, "get Module_Socket_Client_Cmd.cCMDGET_0x10");
					
					Module_SDC_Object outclass_gcp_connect = new Module_SDC_Object();
					Module_SDC_Object.GCP_connect_status_class inclass_gcp_connect = outclass_gcp_connect.new GCP_connect_status_class();
					Module_Socket_Client_Cmd.getInstance().mphAPI_Parser_Get_GCP_connect_status(inclass_gcp_connect);
					
					// Values follow the Connect_* codes. Any value outside 0 to 3 matches no case
					// and nothing further is sent.
					int Connect_Status = Integer.valueOf(inclass_gcp_connect.status);
					switch(Connect_Status) {
					
					case Connect_Busy:
						Log.i(TAG, "Connect_Status = Connect_Busy");
						// For example, after 12 waits mWaitingSec is 60, so the next Busy reply
						// stops polling and asks for the error status.
						if (mWaitingSec >= Timeout_Limit) {
							isTimeout = true;
							Log.i(TAG, "Waiting Timeout !");
							Module_Socket_Client_Cmd.getInstance().mphAPI_Get_GCP_error_status();
						}
						else {
							new Thread(new waitGCPBusy()).start();
						}
						break;
						
					case Connect_Ready:
						Log.i(TAG, "Connect_Status = Connect_Ready");
						mWaitingSec = 0;
						// The remove steps are checked before the register steps, but only one of
						// them is nonzero at a time. A Ready reply with both at 0 is ignored.
						if (mDoRemove_step == 1) {
							Log.i(TAG, "mDoRemove_step == 1");
							Module_Socket_Client_Cmd.getInstance().mphAPI_Set_UnregisterGCP();
						}
						else if (mDoRemove_step == 2) {
							Log.i(TAG, "mDoRemove_step == 2");
							Module_Socket_Client_Cmd.getInstance().mphAPI_Get_GCP_Info();
						}
						else if (mDoRegister_step == 1) {
							Log.i(TAG, "mDoRegister_step == 1");
							sendCmd_Set_Register_GCP();
						}
						else if (mDoRegister_step == 2) {
							Log.i(TAG, "mDoRegister_step == 2");
							Module_Socket_Client_Cmd.getInstance().mphAPI_Get_GCP_Info();
						}

						break;
						
					case Connect_Printing:
						Log.i(TAG, "Connect_Status = Connect_Printing");
						// Printing or registering on the device ends the flow with a message.
						// result_display resets only the remove step.
						Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
						result_display(Result_waitPrinting);
						break;
						
					case Connect_Registering:
						Log.i(TAG, "Connect_Status = Connect_Registering");
						Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
						result_display(Result_waitRegistering);
						break;
						
					}
					
				} break;
				
				case Module_Socket_Client_Cmd.cCMDGET_0x11: { // Get GCP error status	                        
					Log.i(TAG, "get Module_Socket_Client_Cmd.cCMDGET_0x11");
					Module_SDC_Object outclass_connect_error_status = new Module_SDC_Object();
					Module_SDC_Object.GCP_connect_error_status inclass_gcp_error_status = outclass_connect_error_status.new GCP_connect_error_status();
					Module_Socket_Client_Cmd.getInstance().mphAPI_Parser_Get_GCP_error_status(inclass_gcp_error_status);
					
					// Integer.valueOf throws if either field of the reply is not a number.
					mCheckError = Integer.valueOf(inclass_gcp_error_status.error);
					mTimeoutStatus = Integer.valueOf(inclass_gcp_error_status.timeout_status);
					
					Log.i(TAG, "check_error = "+String.valueOf(mCheckError));
					Log.i(TAG, "timeout_status = "+String.valueOf(mTimeoutStatus));
					
					Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
					
					// After a timeout the device is told to unlink; its ACK (cCMDSET_0x16) shows
					// the message chosen from mTimeoutStatus.
					if (isTimeout) {
						Module_Socket_Client_Cmd.getInstance().mphAPI_Set_Unlink_GCP();
					}
					else {
						// Only error 2 gets a message (account or password). Other codes just
						// close the setting dialog.
						switch (mCheckError) {
						case 2:
							result_display(Result_accountorpwd);
							break;
						
						}
					}
					// Every error-status reply ends both flows and drops the auth code, whatever
					// the outcome.
					mDoRegister_step = 0;
					mDoRemove_step = 0;
					setAuthCode("");
				} break;
				
				case Module_Socket_Client_Cmd.cCMDSET_0x16: { // Unlink GCP ACK
					if (Module_Socket_Client_Cmd.mphAPI_Parser_ACK()) {
						Log.i(TAG, "ACK from cCMDSET_0x16");
						result_display(Result_waitTimeout);
					}
					
				} break;
				
				case DISPLAY_LINK_BONJOUR_FAIL:
					// Closes both the message and NFC/QR dialogs before showing a failure that
					// leaves the screen.
					dismissParentDialog();
					displayMessageWithQuitButton(getString(R.string.Dialog_ConnectingFail));
					break;
					
				case DISPLAY_WITH_NO_CONNECT:
					// With no auth code pending there is nothing to link, so the screen shows
					// dashes. Otherwise the user is offered NFC, QR or search to reach the device.
					if( nfcQRcodeDetectStart == false ){
						if( getAuthCode().equals( "" ) )
						{
							setDetailDisplay_manual("-","-","-","-");
							displayMessageWithButton(getString(R.string.GCPInfo_title_NoConnection));
						}
						else
						{
							showNFCQRcodeDialog();
						}
						
					}
					break;
					
				case DISPLAY_WITH_CONNECT:
					mTextViewDetail.setVisibility(View.VISIBLE);
					// An empty auth code means only reading the info. A non-empty one starts
					// registration with it right away.
					if( getAuthCode().equals( "" ) )
					{
						Log.i(TAG, "Initial GCP register steps");
						mDoRegister_step = 0;
						mDoRemove_step = 0;
						mWaitingSec = 0;
						Module_Socket_Client_Cmd.getInstance().mphAPI_Get_GCP_Info();
						Module_Socket_Client_Cmd.getInstance().displaySettingDialog(true);	
					}
					else
					{
						Btn_Set_GCP();
					}
					break;
					
				case DISPLAY_WIFI_SYSTEM_SETTING: // Open system Wi-Fi settings
					dismissDialog();
					openSystemWifiSetting(); 
					break;
				
				} // End of switch
			} // End of if(activityIsForeground)
		}
	};
	
	/**
	 * Unlike handler1, this handler does not check activityIsForeground, so search results are
	 * shown even after onPause.
	 */
	private Handler handler_bonjour = new Handler() {
		public void handleMessage(Message msg) {
			Log.i(TAG, "handler_bonjour("+String.valueOf(msg.what)+")");
			switch (msg.what) {
				case BONJOUR_STATE_1: {
					new Thread(new waitSearch()).start();
				}break;
				case BONJOUR_STATE_2: {
					Log.i(TAG, "bonjour search timeout !");
					dismissSearchDialog();
					returnNFCQRcodeDialog();
				}break;
				case BONJOUR_STATE_3: {
					Log.i(TAG, "display search result");
					dismissSearchDialog();
					if(mBonjourSearch.Get_List_length() == 0){
						Log.i(TAG, "There is no search result !!");
						displayMessagebonjourNoResult(getString(R.string.Dialog_SearchDevice_NO_Result));
					}else{					
						displayBonjourResult();
					}
				} break;
				default: {
				}break;
			}
		}
	};
	
	class checkMPHConnect implements Runnable {  
		
	    public void run() {  
	    	// Polls once a second. retryNum reaches 6 after six failed checks (about 6 s), the
	    	// loop breaks, and that value marks failure.
	    	int retryNum = 0;
	    	isConnecting = true;
	    	Log.i(TAG, "checkMPHConnect running...");
	    	while(Module_Socket_Client_Cmd.getInstance().checkConnectStatus() == false){
				Module_Socket_Client_Cmd.getInstance().mphAPI_CheckConnect();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				retryNum++;
				if (retryNum > 5) {
					break;
				}
			}
	    	// Closes the connecting dialog that reload_info or linkBonjourResult opened.
	    	Activity_CustomDialog_TwoBtn dialog = msg_dialog; // the UI thread may null the field meanwhile
	    	if (dialog != null) {
				dialog.dismiss();
			}
	    	isConnecting = false;
	    	if (retryNum > 5) {
	    		Log.i(TAG, "No connection with MPH now !");
	    		handler1.sendEmptyMessage(DISPLAY_WITH_NO_CONNECT);
	    	}
	    	else {
	    		Log.i(TAG, "MPH connection OK !");
				handler1.sendEmptyMessage(DISPLAY_WITH_CONNECT);
	    	}
	    	Log.i(TAG, "checkMPHConnect finished.");
	    }  
	}  
	
	class checkMPHBonjourConnect implements Runnable {  
		
	    public void run() {  
	    	// Same polling as checkMPHConnect, for the connection started by linkBonjourResult.
	    	int retryNum = 0;
	    	isConnecting = true;
	    	while(Module_Socket_Client_Cmd.getInstance().checkConnectStatus() == false){
				Module_Socket_Client_Cmd.getInstance().mphAPI_CheckConnect();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				retryNum++;
				if (retryNum > 5) {
					break;
				}
			}
	    	Activity_CustomDialog_TwoBtn dialog = msg_dialog; // the UI thread may null the field meanwhile
	    	if (dialog != null) {
				dialog.dismiss();
			}
	    	isConnecting = false;
	    	if (retryNum > 5) {
	    		Log.i(TAG, "No connection with MPH now !");
	    		handler1.sendEmptyMessage(DISPLAY_WITH_NO_CONNECT);
	    	}
	    	else {
	    		Log.i(TAG, "MPH connection OK !");
				handler1.sendEmptyMessage(DISPLAY_WITH_CONNECT);
	    	}
	    }  
	}
	
	/**
	 * Runs off the UI thread, waits 5 seconds, adds 5 to mWaitingSec and asks for the status
	 * again; the reply comes back as cCMDGET_0x10.
	 */
	class waitGCPBusy implements Runnable {  
		
	    public void run() {  
	    	try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    	// Runs on the worker thread and then sends the status request; the reply comes back
	    	// through handler1.
	    	mWaitingSec += 5;
	    	Log.i(TAG, "waitGCPBusy() = " + mWaitingSec);
	    	Module_Socket_Client_Cmd.getInstance().mphAPI_Get_GCP_connect_status();
	    } 
	}
	
	class waitNoConnect implements Runnable {  
		
	    /**
	     * Leaves the "no Wi-Fi" message up for 3 s, then handler1 closes it and opens the system
	     * Wi-Fi settings.
	     */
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
		
	    public void run() {  
	    	// Checks before sleeping, so the search is checked 21 times over about 20 s. A
	    	// finished search at any check wins over the timeout.
	    	final int BONJOUR_TIMEOUT = 20;
	    	boolean isTimeout = false;
	    	int WaitingSec = 0;
	    	
	    	while(!checkBonjourResult()){
	    		if(WaitingSec == BONJOUR_TIMEOUT){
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
	    	if(isTimeout){
	    		handler_bonjour.sendEmptyMessage(BONJOUR_STATE_2);
	    	}
	    	else{
	    		handler_bonjour.sendEmptyMessage(BONJOUR_STATE_3);
	    	}
	    } 
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and setFeatureInt after it, for
        // the custom title to apply.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
        setContentView(R.layout.status_setting_gcp_info);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
    	// Views must be found before setAppCustomTitle uses them.
    	findViews();
    	setAppCustomTitle();
    	initialVariables();
    	nfcQrcodeManager = Model_NFCQRcodeDetect.getNFCQRCodeModule(this);
    	// Routes the detector's callbacks to this activity.
    	nfcQrcodeManager.delegate = this;
    }
	
	@Override
	protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        
        // Cleared first so any reply still queued in handler1 is ignored.
        activityIsForeground = false;
        
        if (msg_dialog != null) {
        	msg_dialog.dismiss();
		}
        
        nfcQrcodeManager.onPause();
        
        // On pause the handler is handed over with true; onResume and notifyConnectDone pass
        // false.
        Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, true);
        
    }
	
	@Override
    protected void onResume() {
    	super.onResume();
    	activityIsForeground = true;
    	
    	Log.i(TAG, "onResume");
    	Log.i(TAG, nfcQrcodeManager.parentActivity.toString());
    	Log.i(TAG, toString());
    	
    	// The handler is hooked in before reload_info sends its first command, so the replies
    	// reach handler1.
    	Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, false);
    	nfcQrcodeManager.onResume();
    	reload_info();
    	
    }
	
	@Override
	public void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent");
		connectingDialog();
		
        Log.i(getPackageName(), "onNewIntent" + intent);
        setIntent(intent);

        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            Log.i("processWifiNfc", "ACTION_NDEF_DISCOVERED");
            nfcQRcodeDetectStart = true;
            nfcQrcodeManager.onNewIntent(intent);
        } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
        	Log.i("processWifiNfc", "ACTION_TECH_DISCOVERED");
            nfcQRcodeDetectStart = true;
        	nfcQrcodeManager.onNewIntent(intent);
        } else {
            Log.i("processWifiNfc", "none");       
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");

		// Request code 0 is the QR capture started in returnFromNFCQRcodeDialog. The scanned text
		// under "KEY_COUNT_SET" goes to the detector.
		if (requestCode==0) {
			
			 switch (resultCode) {
			 		case RESULT_OK: {
			 			//Get the received data from the extras
			 			Bundle extras = data.getExtras();
			 			String result = extras.getString("KEY_COUNT_SET");
			 			
			 			nfcQRcodeDetectStart = true;
			 			nfcQrcodeManager.onActivityResult(result);
			 		} break;
			 }
		}
	}
	
	/**
	 * Stores the chosen IP under three keys with the suffix "1" and reconnects the socket client
	 * to it. commit writes the preferences synchronously.
	 */
	private void set_LinkToBonjour_Result(String ip){
		int iNumberOfMachine = 1;
		SharedPreferences sp = getSharedPreferences("MPD", Activity.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sp.edit();
		
		Module_Socket_Client_Cmd.getInstance().set_Bonnjour_IP(ip);
		Module_Socket_Client_Cmd.getInstance().InitConnect();
		spEditor.putString( "currentPrinterIP" + String.valueOf(iNumberOfMachine), ip);
		spEditor.putString( "selectedPrinterIP" + String.valueOf(iNumberOfMachine), ip);
		spEditor.putString( "bonjourPrinterIP" + String.valueOf(iNumberOfMachine), ip);
		
		spEditor.commit();
	}
	
	/**
	 * Same as set_LinkToBonjour_Result but with Module_Socket_Client_Cmd.SERVER_IP, so the NFC/QR
	 * path starts from the default address.
	 */
	private void set_Link_Default(){
		int iNumberOfMachine = 1;
		SharedPreferences sp = getSharedPreferences("MPD", Activity.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sp.edit();
		
		String ip = Module_Socket_Client_Cmd.SERVER_IP;
		Module_Socket_Client_Cmd.getInstance().set_Bonnjour_IP(ip);
		Module_Socket_Client_Cmd.getInstance().InitConnect();
		spEditor.putString( "currentPrinterIP" + String.valueOf(iNumberOfMachine), ip);
		spEditor.putString( "selectedPrinterIP" + String.valueOf(iNumberOfMachine), ip);
		spEditor.putString( "bonjourPrinterIP" + String.valueOf(iNumberOfMachine), ip);
		
		spEditor.commit();
	}
	
	private void setAppCustomTitle(){	
        mTitle_BarTV.setText(R.string.GCPRegister_title);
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
        
        mTextViewDetail = (TextView)findViewById(R.id.textView_GCPInfo);
        
        mBtn_Register = (Button)findViewById(R.id.button_Register);
        mBtn_Register.setOnClickListener(listenerControl);
        mBtn_Remove = (Button)findViewById(R.id.button_Remove);
        mBtn_Remove.setOnClickListener(listenerControl);
    }
    
    /**
     * Order must match the status codes above: index 0 is "Disconnect" and index 1 is "Registered"
     * or "Registering", depending on the array.
     */
    private void initialVariables(){
    	mConnection_Status_String = new String[] {"Disconnect", "Registering", "Connected", "Printing",
    											"Registering Error", "Connect Error", "Printing Error"};
    	mRegister_Status_String = new String[] {"Unregister", "Registered"};
    }
    
	/**
	 * Global across screens. Empty means no registration is pending; it is cleared once
	 * registration succeeds or an error-status reply ends a flow.
	 */
	private String getAuthCode(){
			return Model_GlobatVariable.g().GCP_auth_code;
	}
		
	private void setAuthCode(String code){
		Model_GlobatVariable.g().GCP_auth_code = code;
	}
    
	/**
	 * Dismisses the old dialog without nulling the field; the field is then overwritten by the new
	 * one.
	 */
	private void displayMessageWithButton(String message) {
		if (msg_dialog != null) {
			msg_dialog.dismiss();
		}
		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);

		msg_builder.setMessage(message);

		msg_builder.setPositiveButton(R.string.GeneralUI_OK,
	        		dialogButtonListener);
		msg_dialog = msg_builder.create();
		msg_dialog.setDisplayWaitingIcon(false);
		msg_dialog.show();
	}
	
	private void displayMessageWithButton_result(String message) {
		if (msg_dialog != null) {
			msg_dialog.dismiss();
		}
		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);

		msg_builder.setMessage(message);

		msg_builder.setPositiveButton(R.string.GeneralUI_OK,
								dialogButtonListener_result);
		msg_dialog = msg_builder.create();
		msg_dialog.setDisplayWaitingIcon(false);
		msg_dialog.show();
	}
	
	private void displayMessagebonjourNoResult(String message) {
		if (msg_dialog != null) {
			msg_dialog.dismiss();
		}
		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
		
		msg_builder.setMessage(message);

		msg_builder.setPositiveButton(R.string.GeneralUI_OK,
				bonjourNoResultdialogButtonListener);
		msg_dialog = msg_builder.create();
		msg_dialog.setDisplayWaitingIcon(false);
		msg_dialog.show();
	}
	
	/**
	 * Has no button, so it stays until dismissDialog or the next display helper replaces it.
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
	
	private void displayMessageWithQuitButton(String message) {
		if (msg_dialog != null) {
			msg_dialog.dismiss();
			msg_dialog = null;
		}
		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
		
		msg_builder.setMessage(message);

		msg_builder.setPositiveButton(R.string.GeneralUI_Cancel,
							connectFail_Btn_listener);
		msg_dialog = msg_builder.create();
		msg_dialog.setDisplayWaitingIcon(false);
		msg_dialog.show();
	}
	
	
	/**
	 * No button and a waiting look. The checker threads dismiss it when polling ends.
	 */
	void connectingDialog() {
		if (msg_dialog != null) {
			msg_dialog.dismiss();
			msg_dialog = null;
		}
		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
		msg_builder.setMessage(R.string.Dialog_Connecting);
		
		msg_dialog = msg_builder.create();
		msg_dialog.show();
	}
	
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
	 * Resets the link to the default IP even when appPause is set, in which case no dialog is
	 * shown and nfc_builder is not built.
	 */
	void showNFCQRcodeDialog() {
		Log.d(TAG, "Model_GlobatVariable.g().appPause = "+Model_GlobatVariable.g().appPause);
		set_Link_Default();
		
		isGOSystemWifiSetting = false;
		
		if (Model_GlobatVariable.g().appPause== false) {

			nfc_builder = new Activity_CustomDialog_NFCQRcode.CustomDialog_NFCQRcode_Builder(this);
			nfc_builder.setTitle(R.string.WiFi_Status_SimpleAPInformationTitle);
			nfc_builder.setExitClass( this, Main.class );
			nfc_builder.setDelegate( this );

			nfc_dialog = nfc_builder.create();
			// On devices without NFC enabled, only the QR and search choices remain.
			if (!nfcQrcodeManager.checkNFCEnable())
				nfc_dialog.hideNFCButton();
			nfc_dialog.show();
		}

	}
	
	/**
	 * Needs nfc_builder from an earlier showNFCQRcodeDialog. Clearing the flag lets connection
	 * results be handled again.
	 */
	private void returnNFCQRcodeDialog() {
        nfc_dialog = nfc_builder.create();
		nfc_dialog.show();
		
		nfcQRcodeDetectStart = false;
	}
	
	public void returnFromNFCQRcodeDialog(int selectType) {
		
			
			// 1 waits for a tag with a Cancel dialog, 2 starts the QR scanner with request code 0,
			// and 3 searches with Bonjour when a network is up; otherwise it sends the user to the
			// Wi-Fi settings after 3 s.
			if (selectType == 1) { /// NFC
				Log.i(TAG, "Press: NFC");
				msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
				msg_builder.setMessage(R.string.Dialog_TagNFC);
				msg_builder.setPositiveButton(R.string.GeneralUI_Cancel,
						dialog_listener);
				msg_dialog = msg_builder.create();
				msg_dialog.show();
				
				nfcQRcodeDetectStart = true;
			} else if (selectType == 2) { /// QR Code
				Log.i(TAG, "Press: QR code");
				Intent intent = new Intent(Activity_SettingStatus_GCP_Info.this, CaptureActivity.class);	
				startActivityForResult(intent, 0);
				nfcQRcodeDetectStart = true;
			} else if (selectType == 3) { /// Search Device
				Log.i(TAG, "Press: Search Device");
				
				if (checkInternetConnection())
					DoSearchDevice();
				else {
					displayMessageWithoutButton(getString(R.string.Dialog_SearchDevice_NO_WiFi));
					new Thread(new waitNoConnect()).start();
				}
			}

	}
	
	/**
	 * Used before showing a connection failure, so no NFC/QR or waiting dialog stays under it.
	 */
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
	
	/**
	 * Re-hooks handler1, because the link attempt may have changed the socket client's handler,
	 * then re-checks the connection.
	 */
	public void notifyConnectDone(){
		if (activityIsForeground) {
			nfcQRcodeDetectStart = false;
			Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, false);
			reload_info();
		}
	}
	
	public void notifyConnectFail(){
		
		if (activityIsForeground) {
			nfcQRcodeDetectStart = false;
			
			Log.d(TAG, "notifyConnectFail start");
			dismissParentDialog();
			msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
			msg_builder.setMessage(R.string.Dialog_ConnectingFail);

			msg_builder.setPositiveButton(R.string.GeneralUI_Cancel,
								connectFail_Btn_listener);
			msg_dialog = msg_builder.create();
			msg_dialog.setDisplayWaitingIcon(false);
			// The dialog is built but only shown when the app is not paused. The global fail flag
			// is set either way.
			if (Model_GlobatVariable.g().appPause== false) {
				msg_dialog.show();
			}
			Model_GlobatVariable.g().connectFailFlag = true;
			Log.d(TAG, "notifyConnectFail end");
		}
	}
	
	/**
	 * Starts registration at step 1. It asks the status first, so the register command goes out
	 * only once the device reports Ready.
	 */
	void Btn_Set_GCP() {
		Log.i(TAG, "Btn_Set_GCP()");
		isTimeout = false;
		mWaitingSec = 0;
		mDoRemove_step = 0;
		mDoRegister_step = 1;
		Module_Socket_Client_Cmd.getInstance().displaySettingDialog(true);
        Module_Socket_Client_Cmd.getInstance().mphAPI_Get_GCP_connect_status();
	}
	
	void sendCmd_Set_Register_GCP() {
		Module_SDC_Object outclass_GCP_Register = new Module_SDC_Object();
		Module_SDC_Object.GCP_Register_GCP inclass_GCP_Register = outclass_GCP_Register.new GCP_Register_GCP();
		
		// The account is left empty; the auth code travels in the password field, along with a
		// fixed NTP server.
		inclass_GCP_Register.account = "";
		inclass_GCP_Register.password = getAuthCode();
		inclass_GCP_Register.ntp_server = "time1.google.com";
		
		Module_Socket_Client_Cmd.getInstance().mphAPI_Set_Register_GCP(inclass_GCP_Register);
	}
	
	void result_display(int result) {
		
		String msg = "";
		
		switch (result) {
		case Result_OK:
			// For Result_OK the text depends on which flow is running, so callers must show the
			// result before resetting the steps.
			if (mDoRemove_step != 0) {
				msg = getString(R.string.GCPRegister_Err_Removed);
			}
			else if (mDoRegister_step != 0) {
				msg = getString(R.string.GCPRegister_Err_Succeeded);
			}
			
			break;
			
		case Result_waitPrinting:
			msg = getString(R.string.GCPRegister_Err_Printing);
			break;
			
		// Picks the text from mTimeoutStatus, which comes from the last error-status reply
		// (cCMDGET_0x11); a value outside 0 to 3 leaves the message empty.
		case Result_waitTimeout:
			// For example, a timeout status of 2 shows the NTP message, and 0 or 1 show the
			// network message.
			switch (mTimeoutStatus) {
			case 0:
			case 1:
				msg = getString(R.string.GCPRegister_Err_Network);
				break;
			case 2:
				msg = getString(R.string.GCPRegister_Err_NTP);
				break;
			case 3:
				msg = "Waiting timeout";
				break;
			}
			break;
			
		case Result_waitRegistering:
			msg = getString(R.string.GCPRegister_Err_Registering);
			break;
			
		case Result_accountorpwd:
			msg = getString(R.string.GCPRegister_Err_Account);
			break;
			
		default:
			displayMessageWithButton_result("GCP Error !");
			Log.i(TAG, "result_display: "+"GCP Error !");
			break;
		}
		
		// Shows msg for every result and resets only mDoRemove_step; mDoRegister_step is left for
		// the caller.
		displayMessageWithButton_result(msg);
		mDoRemove_step = 0;
		Log.i(TAG, "result_display: "+msg);
	}
	
	private void setDetailDisplay() {
		mTextViewDetail.setText(getString(R.string.GCPInfo_Detail));
		String DetailString = getString(R.string.GCPInfo_Detail);
		// For an unregistered device the name and mail show "-", and the account slot shows the
		// registration word itself.
		if (mRegister_Status_String[mRegister_Status].equals("Unregister")) {
			DetailString = DetailString.replace("{status}", mConnection_Status_String[mConnection_Status]).replace("{name}", "-");
			DetailString = DetailString.replace("{account}", mRegister_Status_String[mRegister_Status]).replace("{mail}", "-");
		}
		else {
			DetailString = DetailString.replace("{status}", mConnection_Status_String[mConnection_Status]);
			DetailString = DetailString.replace("{name}", mRegister_Name);
			DetailString = DetailString.replace("{account}", mRegister_Status_String[mRegister_Status]);
			DetailString = DetailString.replace("{mail}", mRegister_Account);
		}
		
		mTextViewDetail.setText(DetailString);
		
		setButtonDisplay();
		
		Log.i(TAG, DetailString);
	}
	
	private void setDetailDisplay_manual(String status, String name, String account, String mail) {
		// Fills the template with the given strings, but the buttons still follow the last stored
		// status values, which start at 0.
		mTextViewDetail.setText(getString(R.string.GCPInfo_Detail));
		String DetailString = getString(R.string.GCPInfo_Detail);
		DetailString = DetailString.replace("{status}", status).replace("{name}", name)
				.replace("{account}", account).replace("{mail}", mail);	
		mTextViewDetail.setText(DetailString);
		setButtonDisplay();
		
		Log.i(TAG, DetailString);
	}
	
	private void setButtonDisplay() {
		// Remove is shown only for a registered device. Register is enabled only while the status
		// is "Disconnect" or "Connected"; any busy or error state greys it out.
		if (mRegister_Status_String[mRegister_Status].equals("Registered")) {
			mBtn_Remove.setVisibility(View.VISIBLE);
			mBtn_Remove.setEnabled(true);
		}
		else {
			mBtn_Remove.setVisibility(View.GONE);
			mBtn_Remove.setEnabled(false);
		}
		
		if ( (mConnection_Status_String[mConnection_Status].equals("Disconnect")) ||
			 (mConnection_Status_String[mConnection_Status].equals("Connected")) ) {
			mBtn_Register.setEnabled(true);
			mBtn_Register.setTextColor(getResources().getColorStateList(R.drawable.btn_text_color));
		}
		else {
			mBtn_Register.setEnabled(false);
			mBtn_Register.setTextColor(getResources().getColor(R.color.mph_color_gray100));
		}
	}
	
	private void reload_info() {
		// The checker thread dismisses this dialog and reports the result through handler1.
		connectingDialog();
		Module_Socket_Client_Cmd.getInstance().mphAPI_CheckConnect();
		new Thread(new checkMPHConnect()).start();
		
	}
	
	private void DoSearchDevice() {
		searchDialog();
		
		
		// If discovery cannot start, the user goes straight back to the NFC/QR choice dialog.
		if(startBonjour()==false){
			dismissSearchDialog();
			returnNFCQRcodeDialog();
		}else{
			handler_bonjour.sendEmptyMessage(BONJOUR_STATE_1);
		}
		
	}
	
	private void openSystemWifiSetting(){
		isGOSystemWifiSetting = true;
		Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		startActivity(intent);
	}

	private boolean checkInternetConnection(){
		// Counts as connected only when an active network exists and is both available and
		// connected.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);	          	
		if ((cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isAvailable()) && 
				(cm.getActiveNetworkInfo().isConnected())) {
			return true;
		}
		else {
			return false;
		}
	}
	
	
/*===========================Bonjour=============================*/	
	private void linkBonjourResult(){
		// Saves and connects to the picked IP, closes the NFC/QR dialog, and polls only if no
		// checker thread is already running.
		set_LinkToBonjour_Result(mBonjourIPAddr);
		
		if (nfc_dialog != null) {
			nfc_dialog.dismiss();
			nfc_dialog = null;
		}
		connectingDialog();
		Module_Socket_Client_Cmd.getInstance().mphAPI_CheckConnect();
		if(isConnecting == false){
			new Thread(new checkMPHBonjourConnect()).start();
		}
	}
	
	private void displayBonjourResult() 
	{
		// The two lists are kept as fields so bonjourListClick can map a picked row back to its
		// IP.
		mArrayList_Model = mBonjourSearch.Get_Model_List();
		mArrayList_IP = mBonjourSearch.Get_IP_List();
		
		String[] listResult = mArrayList_Model.toArray(new String[0]);
		list_count = listResult.length;
		
		apList_builder = new Activity_CustomDialog_APList.CustomDialog_APList_Builder(this);
		apList_builder.setExitClass( this, Main.class );
		apList_builder.setListAdapterArray( listResult , list_count);
		apList_builder.setTitle(R.string.Dialog_SelectDevice);
		apList_builder.setNegativeButton(R.string.GeneralUI_Cancel, noResultDialogButtonListener);
	    
		apList_builder.setListItemClickListener(bonjourListClick);
		apList_dialog = apList_builder.create();
		apList_dialog.show();
	}
	
	public boolean checkBonjourResult() 
    {  
        // State 2 of the search model marks the end of discovery; waitSearch polls this once a
        // second.
        final int STATE_END = 2;
        int state;
        
        state = mBonjourSearch.Get_Bonjour_State();
        
        if( state == STATE_END ){
        	return true;
        }
		return false;
    } 
	
	public boolean startBonjour(){
		// Each search builds a new model, replacing the one whose lists the previous result dialog
		// used.
		mBonjourSearch = new Model_BonjourSearch();
		mBonjourSearch.bonjour_init(this);
		return mBonjourSearch.autodiscovery();
		
	}

}
