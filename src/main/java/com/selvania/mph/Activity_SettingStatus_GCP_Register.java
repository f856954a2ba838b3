/*
 * Runs the screen for registering the device with a cloud print service using an account, a
 * password and an NTP server. Apply stays disabled until the terms box is ticked and both fields
 * pass validation. Btn_Set_GCP then starts a step machine driven by replies that
 * Module_Socket_Client_Cmd delivers to handler1 by command code. The machine polls connect status
 * until ready, sends the registration, polls again, reads the registration info, and falls back to
 * the error status on failure or after about 60 seconds of busy replies. Each outcome ends in a
 * dialog, and most of these close the activity.
 */
package com.selvania.mph;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class Activity_SettingStatus_GCP_Register extends Activity{

	private static final String TAG = Activity_SettingStatus_GCP_Register.class.getSimpleName();
	
	private Button mBtn_Apply;
	private ImageButton mBtn_Back;
	
	private TextView  mTitle_BarTV;
	private Button mTitle_Barbtn_L;
	private Button mTitle_Barbtn_R;	
	private ImageButton mBtn_Home;
	private ImageButton mBtn_Refresh;
	
	private EditText mEditEMail;
	private EditText mEditPWD;
	private Spinner mSpinnerNTPServer;	

	private CheckBox mCheckBoxTerm;
	
	private String[] list_NTP;
	private ArrayAdapter<String> listAdapter_NTP;
	
	/**
	 * Set only when busy polling reaches Timeout_Limit; it makes the error-status reply send an
	 * unlink instead of showing an error.
	 */
	private boolean isTimeout = false;
	/**
	 * 0 is idle, 1 waits for a ready status before sending the registration, and 2 means the
	 * registration was acknowledged and is waiting to be confirmed. Replies that arrive at step 0
	 * change nothing.
	 */
	private int mDoRegister_step = 0;
	/**
	 * Seconds spent in busy polling. It grows by 5 per waitGCPBusy run and is reset by Btn_Set_GCP
	 * and by every ready status.
	 */
	private int mWaitingSec = 0;
	
	private int mCheckError = 0;
	/**
	 * Kept from the error-status reply so that result_display can pick the timeout message after
	 * the later unlink ACK.
	 */
	private int mTimeoutStatus = 0;
	
	/**
	 * Compared with mWaitingSec, so at 5 s per poll the busy reply that arrives after 12 waits (5,
	 * 10, …, 60) triggers the timeout.
	 */
	static final int Timeout_Limit = 60;
	
	//result_display
	static final int  Result_OK = 0;
	static final int  Result_Err = 1;
	static final int  Result_waitPrinting = 2;
	static final int  Result_waitTimeout = 3;
	static final int  Result_waitRegistering = 4;
	static final int  Result_accountorpwd = 5;
	//Connect_Status
	static final int  Connect_Ready = 0;
	static final int  Connect_Busy = 1;
	static final int  Connect_Printing = 2;
	static final int  Connect_Registering = 3;	
	
	/**
	 * The spinner lists these hosts in this order and starts with the first one selected. The
	 * selected text is sent as is as ntp_server.
	 */
	static final String NTP1 ="time1.google.com";
	static final String NTP2 ="time2.google.com";
	static final String NTP3 ="time.windows.com";
	static final String NTP4 ="time.apple.com";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.status_setting_gcp_register);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
	
		findViews();
		setAppCustomTitle();
	   	initialVariables();
			
	}
			
	@Override
	protected void onPause() {
		super.onPause();
		// Re-registers handler1 with the flag set to true while paused. onResume passes false.
		Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, true);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, false);
	}	
	
	
	private void setAppCustomTitle()
	{
		mTitle_BarTV.setText(R.string.GCPRegister_title);
		mTitle_Barbtn_L.setVisibility(View.INVISIBLE);
		mTitle_Barbtn_R.setVisibility(View.INVISIBLE);
		
		mBtn_Home.setVisibility(View.INVISIBLE);
		mBtn_Refresh.setVisibility(View.INVISIBLE);
	}
	
	private void findViews()
	{
		//Title
		mTitle_BarTV = (TextView) findViewById(R.id.custom_titlebar);
		mTitle_Barbtn_L = (Button) findViewById(R.id.header_left_btn);
		mTitle_Barbtn_R = (Button) findViewById(R.id.header_right_btn);
		
		mBtn_Back = (ImageButton) findViewById(R.id.btn_back);
		mBtn_Back.setOnClickListener(listener);
		mBtn_Home = (ImageButton) findViewById(R.id.btn_home);
		mBtn_Refresh = (ImageButton) findViewById(R.id.btn_refresh);
	
		mEditEMail = (EditText) findViewById(R.id.GCP_Email);
		mEditPWD = (EditText) findViewById(R.id.GCP_PW);
		mSpinnerNTPServer = (Spinner) findViewById(R.id.spinnerNTP);
		
		mCheckBoxTerm = (CheckBox) findViewById(R.id.checkBox_term);
		
		mBtn_Apply = (Button) findViewById(R.id.buttonApply);
		mBtn_Apply.setOnClickListener(listenerControl);
		
	}

	private void initialVariables()
	{

	    list_NTP = new String[] { NTP1,NTP2,NTP3,NTP4};
		listAdapter_NTP = new ArrayAdapter<String>(this, R.layout.spinner_security, list_NTP);		
		mSpinnerNTPServer.setAdapter(listAdapter_NTP);

		mCheckBoxTerm.setOnClickListener(checkbox_listener);
		// The terms box starts unchecked and Apply starts disabled and gray; only
		// checkbox_listener enables it again.
		mCheckBoxTerm.setChecked(false);
		
		mBtn_Apply.setEnabled(false);
		mBtn_Apply.setTextColor(getResources().getColor(R.color.mph_color_gray100));
	}
	
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the back button is given this listener, so the cast to ImageButton holds.
			switch (((ImageButton) v).getId()) {
			case R.id.btn_back:
				Activity_SettingStatus_GCP_Register.this.finish();
				break;
			}
		}
	};
	
	private Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder msg_builder;
	private Activity_CustomDialog_TwoBtn msg_dialog;
	
	//function
	private void displayMessageWithButton(String message){

		// Dismissing any earlier dialog keeps at most one message dialog on screen, since
		// msg_dialog always tracks the latest one.
		if(msg_dialog != null)
			msg_dialog.dismiss();

		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
		msg_builder.setMessage(message);
		msg_builder.setPositiveButton(R.string.GeneralUI_OK, dialogButtonListener);
		msg_dialog = msg_builder.create();
		msg_dialog.setDisplayWaitingIcon(false);
		msg_dialog.show();
	}

	private void displayMessageWithButtonAndClose(String message){

		if(msg_dialog != null)
			msg_dialog.dismiss();

		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
		msg_builder.setMessage(message);
		// Unlike displayMessageWithButton, this variant's button also finishes the activity.
		msg_builder.setPositiveButton(R.string.GeneralUI_OK, dialogButtonCloseListener);
		msg_dialog = msg_builder.create();
		msg_dialog.setDisplayWaitingIcon(false);
		msg_dialog.show();
	}

	private DialogInterface.OnClickListener dialogButtonListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which){
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_NEGATIVE:	
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	private DialogInterface.OnClickListener dialogButtonCloseListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which){
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				Activity_SettingStatus_GCP_Register.this.finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE:	
				dialog.dismiss();
				Activity_SettingStatus_GCP_Register.this.finish();
				break;
			default:
				break;
			}
		}
	};	
	
	
	private View.OnClickListener listenerControl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (((Button) v).getId()) {
			case R.id.buttonApply:
				// With && short-circuiting, an email error stops check_PWD from running, so only
				// one toast appears per tap.
				if(!check_Email() && !check_PWD())
				{
					Btn_Set_GCP();	
				}
				break;
			
			}
		}	
	};

	private View.OnClickListener checkbox_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The enabled state and the text color follow the box on every tap.
			if (((CheckBox) v).isChecked()){
				mBtn_Apply.setEnabled(true);
				mBtn_Apply.setTextColor(getResources().getColorStateList(R.drawable.btn_text_color));
			}
			else
			{
				mBtn_Apply.setEnabled(false);
				mBtn_Apply.setTextColor(getResources().getColor(R.color.mph_color_gray100));
			}
		}
	};
	
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity. Every
	 * branch below reads the shared step fields without locking.
	 */
	private Handler handler1 = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Log.d(TAG, "handleMessage(" + String.valueOf(msg.what) + ")");

			switch(msg.what)
			{
			case Module_Socket_Client_Cmd.cCMDSET_0x12: // ACK for set GCP_Register !
				// An ACK for the registration only moves step 1 to step 2. After that, a ready
				// status leads to the info check instead of a second registration.
				if(Module_Socket_Client_Cmd.mphAPI_Parser_ACK())
				{
					Log.i(TAG,"ACK from cCMDSET_0x12");
					if(mDoRegister_step == 1)
					{
						Log.i(TAG,"mDoRegister_step == 1");
						mDoRegister_step = 2;
						Module_Socket_Client_Cmd.getInstance().mphAPI_Get_GCP_connect_status();	
					}
				}
				break;					
				
			case Module_Socket_Client_Cmd.cCMDSET_0x16: // ACK for set GCP_Unlink !
				if(Module_Socket_Client_Cmd.mphAPI_Parser_ACK())
				{
					Log.i(TAG,"ACK from cCMDSET_0x16");
					result_display(Result_waitTimeout);
				}
				break;					
				
			case Module_Socket_Client_Cmd.cCMDGET_0x10: // get GCP_Status !
				Log.i(TAG,"get Module_Socket_Client_Cmd.cCMDGET_0x10");
				Module_SDC_Object outclass_gcp_connect = new Module_SDC_Object();
				Module_SDC_Object.GCP_connect_status_class inclass_gcp_connect = outclass_gcp_connect.new GCP_connect_status_class();
				Module_Socket_Client_Cmd.getInstance().mphAPI_Parser_Get_GCP_connect_status(inclass_gcp_connect);
				// Integer.valueOf throws on a non-numeric status. Values outside the four
				// Connect_* codes match no case and stop the flow.
				int Connect_Status = Integer.valueOf(inclass_gcp_connect.status);
				switch (Connect_Status) 
				{
				case Connect_Ready:
					Log.i(TAG,"Connect_Status = Connect_Ready");
					// Ready restarts the busy count, so each busy stretch gets its own 60 seconds.
					mWaitingSec = 0;
					if(mDoRegister_step == 1)
					{
						Log.i(TAG,"mDoRegister_step == 1");
						sendCmd_Set_Register_GCP();
					}
					else if(mDoRegister_step == 2)
					{
						Log.i(TAG,"mDoRegister_step == 2");
						Module_Socket_Client_Cmd.getInstance().mphAPI_Get_GCP_Info();
					}
					break;
				case Connect_Busy:
					Log.i(TAG,"Connect_Status = Connect_Busy");
					// Worked example: busy replies send mWaitingSec through 5, 10, …, 60, and the
					// reply seen at 60 requests the error status with isTimeout set.
					if(mWaitingSec >= Timeout_Limit)
					{
						isTimeout = true;
						Log.i(TAG,"Waiting Timeout !");
						Module_Socket_Client_Cmd.getInstance().mphAPI_Get_GCP_error_status();
					}
					else
					{
						// The 5-second wait runs on its own thread so the handler's thread is not
						// blocked; the next poll is issued from there.
						new Thread((new waitGCPBusy())).start();
					}
					break;
				case Connect_Printing:
					Log.i(TAG,"Connect_Status = Connect_Printing");
					// Printing and registering states end the attempt with a dialog that closes
					// the activity.
					Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
					result_display(Result_waitPrinting);
					break;
				case Connect_Registering:
					Log.i(TAG,"Connect_Status = Connect_Registering");
					Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
					result_display(Result_waitRegistering);
					break;
				}
				
				break;
			case Module_Socket_Client_Cmd.cCMDGET_0xf: // get GCP_Info !
				Log.i(TAG,"get Module_Socket_Client_Cmd.cCMDGET_0xf");
				Module_SDC_Object outclass_gcp_info = new Module_SDC_Object();
				Module_SDC_Object.GCP_info_class inclass_gcp_info = outclass_gcp_info.new GCP_info_class();
				Module_Socket_Client_Cmd.getInstance().mphAPI_Parser_Get_GCP_Info(inclass_gcp_info);
				int Register_Status = Integer.valueOf(inclass_gcp_info.Register_status);
				// Any value other than 1 is treated as unregistered, and the error status is
				// fetched to explain why.
				if(Register_Status == 1)//Registered
				{
					Log.i(TAG,"Check Register OK");
					Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
					result_display(Result_OK);
				}
				else //Unregistered
				{
					//If register fail, Get GCP error status !
					Log.i(TAG,"Check Register still Unregistered !");
					Module_Socket_Client_Cmd.getInstance().mphAPI_Get_GCP_error_status();
				}
				break;
			case Module_Socket_Client_Cmd.cCMDGET_0x11: // get GCP_error status !
				Log.i(TAG,"get Module_Socket_Client_Cmd.cCMDGET_0x11");
				Module_SDC_Object outclass_connect_error_status = new Module_SDC_Object();
				Module_SDC_Object.GCP_connect_error_status inclass_gcp_error_status = outclass_connect_error_status.new GCP_connect_error_status();
				Module_Socket_Client_Cmd.getInstance().mphAPI_Parser_Get_GCP_error_status(inclass_gcp_error_status);
				mCheckError = Integer.valueOf(inclass_gcp_error_status.error);
				mTimeoutStatus = Integer.valueOf(inclass_gcp_error_status.timeout_status);
				Log.i(TAG,"check_error = " + String.valueOf(mCheckError));
				Log.i(TAG,"timeout_status = " + String.valueOf(mTimeoutStatus));
				Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
				// On timeout the result is shown only after the unlink ACK (cCMDSET_0x16), which
				// reports Result_waitTimeout using the mTimeoutStatus stored above.
				if(isTimeout)
				{
					Module_Socket_Client_Cmd.getInstance().mphAPI_Set_Unlink_GCP();
				}
				else
				{
					// Only error code 2 shows a message. Other codes end the attempt silently,
					// with the setting dialog already dismissed.
					switch(mCheckError)
					{
					case 2:	//Unregistered or username/password incorrect
						result_display(Result_accountorpwd);
						break;
					}
					
				}
				// Resetting to idle here means late ACKs or status replies cannot restart the
				// registration.
				mDoRegister_step = 0;
				break;	
				
			}
		
		}	
	};

	//*****************************************************************************************************
	//Main function
	void Btn_Set_GCP(){
		Log.i(TAG,"Btn_Set_GCP()");
		
		// Clears the state of any earlier attempt before the first status poll. The registration
		// itself is sent only after a ready reply.
		isTimeout = false;
		mWaitingSec = 0;
		mDoRegister_step = 1;
		
		Module_Socket_Client_Cmd.getInstance().displaySettingDialog(true);
		Module_Socket_Client_Cmd.getInstance().mphAPI_Get_GCP_connect_status();
	}

	class waitGCPBusy implements Runnable {
		@Override
		public void run() {
			try {
				 // An interrupt only logs the trace; the counter still grows and the poll is still
				 // sent.
				 Thread.sleep(5000);
				} catch (InterruptedException e) {
			e.printStackTrace();
			}
			mWaitingSec +=5;
			Log.i(TAG,"waitGCPBusy() = " + Integer.valueOf(mWaitingSec));
			Module_Socket_Client_Cmd.getInstance().mphAPI_Get_GCP_connect_status();
		}
	}	
	void sendCmd_Set_Register_GCP(){
		Module_SDC_Object outclass_GCP_Register = new Module_SDC_Object();
		Module_SDC_Object.GCP_Register_GCP inclass_GCP_Register = outclass_GCP_Register.new GCP_Register_GCP();
			
		// Reads the current field values at send time, after validation has passed.
		inclass_GCP_Register.account = mEditEMail.getText().toString();
		inclass_GCP_Register.password = mEditPWD.getText().toString();	
		inclass_GCP_Register.ntp_server = mSpinnerNTPServer.getSelectedItem().toString();

		Module_Socket_Client_Cmd.getInstance().mphAPI_Set_Register_GCP(inclass_GCP_Register);
	}
	
	/**
	 * Maps a Result_* code to a dialog. Most paths fall through to the bottom, which resets the
	 * step and shows a dialog that closes the activity. The account and NTP cases return early
	 * with a dialog that leaves the activity open.
	 */
	void result_display(int result)
	{
		String msg = "";
		
		switch (result)
		{		
		case Result_OK:	
			msg = getString(R.string.GCPRegister_Err_Succeeded);
			break;
		// The default label sits among the cases; Java still jumps here only when no other case
		// matches, and its break continues to the closing dialog below.
		default:	
		{
			displayMessageWithButton("GCP Register Error !");
			Log.i(TAG,"result_display: GCP Register Error !");
		}
			break;
		case Result_accountorpwd:	
		{
			msg = getString(R.string.GCPRegister_Err_Account);
			
			displayMessageWithButton(msg);
			Log.i(TAG,"result_display: " + msg);
			return;
		}
		case Result_waitPrinting:	
			msg = getString(R.string.GCPRegister_Err_Printing);
			break;
		case Result_waitRegistering:	
			msg = getString(R.string.GCPRegister_Err_Registering);
			break;
		case Result_waitTimeout:	
			// Example: an error-status reply with timeout_status 1 is stored in mTimeoutStatus;
			// after the unlink ACK this branch shows the network message and closes the activity.
			switch (mTimeoutStatus)
			{
			case 0: //start count
			case 1: //server timeout
				msg = getString(R.string.GCPRegister_Err_Network);
				break;
			case 2:	//NTP timeout	
			{
				msg = getString(R.string.GCPRegister_Err_NTP);
				
				displayMessageWithButton(msg);
				Log.i(TAG,"result_display: " + msg);
				return;
			}
			case 3:	//waiting timeout
				msg = "Waiting timeout";
				break;
			}
			
			break;
		}

		mDoRegister_step = 0;
		displayMessageWithButtonAndClose(msg);
		Log.i(TAG,"result_display: " + msg);	
	}

	private boolean check_Email() {
		// Returns true on error, which is why callers negate it. A toast names the first rule that
		// failed.
		boolean hasError = true;
		int mail_len = mEditEMail.getText().length();

		String chk_str = mEditEMail.getText().toString();

		if (mail_len == 0) {
			Toast.makeText(this, "The E-Mail field cannot be empty",
					Toast.LENGTH_SHORT).show();
		} 
		else if (mail_len > 40) {
			Toast.makeText(this, "The E-Mail length should less than 40",
					Toast.LENGTH_SHORT).show();
		}
		else if(!chk_str.contains("@gmail.com")){
			Toast.makeText(this, "The E-Mail format is incorrect",
					Toast.LENGTH_SHORT).show();
		} else {
			hasError = false;
		}

		return hasError;
	}

	
	private boolean check_PWD() {
		// Same true-on-error rule as check_Email. Lengths from 1 to 100 pass, and there is no
		// check on content.
		boolean hasError = true;
		int pwd_len = mEditPWD.getText().length();
		if (pwd_len == 0) {
			Toast.makeText(this, "The Password field cannot be empty",
					Toast.LENGTH_SHORT).show();
		} else if (pwd_len > 100) {
			Toast.makeText(this, "The Password length should less than 100",
					Toast.LENGTH_SHORT).show();
		} else {
			hasError = false;
		}
		return hasError;
	}
	
}
