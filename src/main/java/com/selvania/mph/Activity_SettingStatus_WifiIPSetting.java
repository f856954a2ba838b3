/*
 * Lets the user view and change the Wi-Fi IP addressing of a connected device. Each time the
 * screen resumes, it registers handler1 with Module_Socket_Client_Cmd, shows a waiting dialog and
 * requests the current settings; the get reply then fills the method spinner and the IP, mask and
 * gateway fields. Choosing Auto (DHCP) hides the address rows and choosing Manual shows them.
 * Apply validates all three addresses with check_IP, then either sends them as a set command or
 * lists the bad fields in a one-button dialog. An acknowledged set reply starts a three-second
 * background wait, after which handler1 asks the user to reconnect and returns to Main.
 */
package com.selvania.mph;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

public class Activity_SettingStatus_WifiIPSetting extends Activity 
{
	private static final String TAG = Activity_SettingStatus_WifiIPSetting.class.getSimpleName();

	private TextView mTitle_BarTV;
	private ImageButton mBtn_Back;
	private ImageButton mBtn_Home;
	private ImageButton mBtn_Refresh;
	private Button mTitle_Barbtn_L;
	private Button mTitle_Barbtn_R;
	
	private Spinner     mSpinnerMethod;
	private RelativeLayout mLayout_IP;
	private RelativeLayout mLayout_Mask;
	private RelativeLayout mLayout_Gateway;
	private EditText      mEditIP;
	private EditText      mEditMask;
	private EditText      mEditGateway;
	private Button      mBtn_Apply;
	private int        mWiFiConnect_Method = 0;
	private String     mWiFiConnect_IP = "0.0.0.0";
	private String     mWiFiConnect_Mask = "0.0.0.0";
	private String     mWiFiConnect_Gateway = "0.0.0.0";
	
	/**
	 * Per-field results of the latest Apply press; Btn_Set_IP overwrites all three on every press
	 * and uses them to build the error message.
	 */
	private boolean isIPCorrect = false;
	private boolean isMaskCorrect = false;
	private boolean isGatewayCorrect = false;
	
    private String[]    list_Method;
    private ArrayAdapter<String> listAdapter  = null;
    
    final static int           Timeout_Limit = 3;
	/**
	 * Local message code posted by wait3Sec. As a case label in handler1's switch it must differ
	 * from the command codes there, or the switch will not compile.
	 */
	final static int     handler_Case_Display_Reconnect = 0xFF;
    
    /**
     * Shared by both message dialogs, so showing one dismisses whichever dialog was open before.
     */
    private Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder msg_builder;
	private Activity_CustomDialog_TwoBtn                                                msg_dialog;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// The custom title must be requested before setContentView and its layout set after it, or
		// Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.status_setting_wifi_ip);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
		// findViews runs first because the title setup and the spinner setup both use the views it
		// looks up.
		findViews();
		setAppCustomTitle();
		initialVariables();
	}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Makes the same registration as onResume but passes true instead of false; the two calls
		// bracket the time this screen is in the foreground.
		Module_Socket_Client_Cmd.getInstance().setCommandHandle( this, handler1, true );
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Module_Socket_Client_Cmd.getInstance().setCommandHandle( this, handler1, false );
		// Shows a waiting dialog until the IP-settings reply (cCMDGET_0x15) arrives and dismisses it.
		Module_Socket_Client_Cmd.getInstance().displaySettingDialog(true);
		// Requested on every resume, so once the reply arrives the fields are reloaded from the
		// device, replacing any unsaved edits.
		Module_Socket_Client_Cmd.getInstance().mphAPI_Get_IP_Setting();
	}

	private void setAppCustomTitle()
	{
		mTitle_BarTV.setText( R.string.WiFi_Status_IPInformation_Setting_Title );
		// For Custom TitleBar visibility
		mTitle_Barbtn_L.setVisibility(View.INVISIBLE);
		mTitle_Barbtn_R.setVisibility(View.INVISIBLE);
		mBtn_Home.setVisibility(View.INVISIBLE);
		mBtn_Refresh.setVisibility(View.INVISIBLE);
	}

	private void findViews()
	{
		mTitle_BarTV = (TextView) findViewById(R.id.custom_titlebar);
		mTitle_Barbtn_L = (Button)findViewById(R.id.header_left_btn);
		mTitle_Barbtn_R = (Button)findViewById(R.id.header_right_btn);

		mBtn_Back = (ImageButton) findViewById(R.id.btn_back);
		// Only the back button gets this listener; home and refresh are just hidden in
		// setAppCustomTitle.
		mBtn_Back.setOnClickListener( listener );

		mBtn_Home = (ImageButton) findViewById(R.id.btn_home);

		mBtn_Refresh = (ImageButton) findViewById(R.id.btn_refresh);
		
		mSpinnerMethod = (Spinner) findViewById(R.id.spinnerMethod);
		mEditIP = (EditText) findViewById(R.id.IPSetting_IP);
		mEditMask = (EditText) findViewById(R.id.IPSetting_Mask);
		mEditGateway = (EditText) findViewById(R.id.IPSetting_Gateway);
		mLayout_IP = (RelativeLayout) findViewById(R.id.ipsetting_itemtitle_ip);
		mLayout_Mask = (RelativeLayout) findViewById(R.id.ipsetting_itemtitle_mask);
		mLayout_Gateway = (RelativeLayout) findViewById(R.id.ipsetting_itemtitle_gateway);
		mBtn_Apply = (Button) findViewById(R.id.buttonApply);
		mBtn_Apply.setOnClickListener( listenerControl );
	}
	
	private void initialVariables()
	{
        // Order matters: each entry's position is the method code sent to and read from the
        // device, so Auto is 0 and Manual is 1.
        list_Method      = new String[] {
        		"Auto (DHCP)",
        		"Manual"
        		};
        listAdapter = new ArrayAdapter<String>(this,R.layout.spinner_security, list_Method);
        mSpinnerMethod.setAdapter(listAdapter);
        mSpinnerMethod.setOnItemSelectedListener(new  Spinner.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SpinnerRefresh();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
        mSpinnerMethod.setSelection(0);
    	// Called directly because the selection listener need not fire when the position is
    	// unchanged, which would leave the visibility unset.
    	SpinnerRefresh();
	}
	
	
	private void SpinnerRefresh() {
		// Hides both the row titles and the edit fields. The hidden fields keep their text, which
		// Apply still validates.
		if( mSpinnerMethod.getSelectedItemPosition() == 0 ) {//Auto
			mLayout_IP.setVisibility(View.GONE);
			mLayout_Mask.setVisibility(View.GONE);
			mLayout_Gateway.setVisibility(View.GONE);
			mEditIP.setVisibility(View.GONE);
			mEditMask.setVisibility(View.GONE);
			mEditGateway.setVisibility(View.GONE);
		}
		else {
			mLayout_IP.setVisibility(View.VISIBLE);
			mLayout_Mask.setVisibility(View.VISIBLE);
			mLayout_Gateway.setVisibility(View.VISIBLE);
			mEditIP.setVisibility(View.VISIBLE);
			mEditMask.setVisibility(View.VISIBLE);
			mEditGateway.setVisibility(View.VISIBLE);
		}
	}


	private View.OnClickListener listener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			// The cast holds only because this listener is attached to the back ImageButton alone.
			ImageButton v_extra = (ImageButton)v;
			switch ( v_extra.getId() )
			{
				case R.id.btn_back:		
					Activity_SettingStatus_WifiIPSetting.this.finish();
					break;
				default:
					break;
			}
		}
	};
	
	private void displayMessageWithButton ( String message )
	{
		// Dismissing the old dialog first keeps at most one dialog tracked in msg_dialog.
		if( msg_dialog != null ){
			msg_dialog.dismiss();
		}
		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
		msg_builder.setMessage( message );
		msg_builder.setPositiveButton( R.string.GeneralUI_OK, dialogButtonListener );
		msg_dialog = msg_builder.create();
        msg_dialog.setDisplayWaitingIcon(false);
        msg_dialog.show();
	}
	
    private DialogInterface.OnClickListener dialogButtonListener = 
            new DialogInterface.OnClickListener(){
    	public void onClick(DialogInterface dialog, int which)
       	{
    		// The builders here set only a positive button; both branches simply close the dialog.
    		switch(which)
			{                        
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
			}
    	}
    };
	
	private View.OnClickListener listenerControl = new Button.OnClickListener() 
	{
        public void onClick(View v) 
        {
        	Button v_extra = (Button)v;
        	switch ( v_extra.getId() )
        	{
				case R.id.buttonApply:
					Btn_Set_IP();
					break;
                default:
                    break;
        	}
        }
	};
	
	private void displayReconnectMessageWithButton ()
	{
		if( msg_dialog != null ){
			msg_dialog.dismiss();
		}
		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
		msg_builder.setMessage( R.string.Dialog_PleaseReConnect );
		msg_builder.setPositiveButton( R.string.GeneralUI_OK, dialogReconnectButtonListener );
		msg_dialog = msg_builder.create();
        msg_dialog.setDisplayWaitingIcon(false);
        msg_dialog.show();
	}
	
    private DialogInterface.OnClickListener dialogReconnectButtonListener = 
            new DialogInterface.OnClickListener(){
    	public void onClick(DialogInterface dialog, int which)
       	{
    		dialog.dismiss();
			Intent intent = new Intent( Activity_SettingStatus_WifiIPSetting.this, 
                    Main.class );
			// CLEAR_TOP with SINGLE_TOP removes the activities above an existing Main and delivers
			// the intent to it instead of creating a new instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity( intent );
			// Finished explicitly so this screen also closes when Main is not below it in the
			// stack.
			Activity_SettingStatus_WifiIPSetting.this.finish();
       	}
    };
	
	void Btn_Set_IP()
	{
		Log.i(TAG,"Btn_Set_IP()");
		String ip;
		ip = mEditIP.getText().toString();
		// All three fields are checked even when Auto (DHCP) is selected, so the hidden fields
		// must still hold valid addresses, such as the ones filled in from the get reply.
		isIPCorrect = check_IP(ip);
		ip = mEditMask.getText().toString();
		isMaskCorrect = check_IP(ip);
		ip = mEditGateway.getText().toString();
		isGatewayCorrect = check_IP(ip);
		
		if( isIPCorrect && isMaskCorrect && isGatewayCorrect ) {
			// The set command is sent before the waiting dialog is shown. The dialog is later
			// closed by handler1, either on a get reply or when the reconnect prompt replaces it
			// after an acknowledged set.
			sendCmd_Set_IP_Setting();
			Module_Socket_Client_Cmd.getInstance().displaySettingDialog(true);
			Module_Socket_Client_Cmd.getInstance().mphAPI_Get_GCP_connect_status();
			Log.i(TAG,"check input ok");
		}
		else {
			String message;
			// The message is the title string plus one line per failing field; for example, a bad
			// mask alone yields the title followed by the mask text.
			message = getString( R.string.Dialog_IPIncorrect_Title );
			if( !isIPCorrect ) {
				message = message + getString( R.string.Dialog_IPIncorrect_IP );
				
			}
			if( !isMaskCorrect ) {
				message = message + getString( R.string.Dialog_IPIncorrect_Mask );
			}
			if( !isGatewayCorrect ) {
				message = message + getString( R.string.Dialog_IPIncorrect_Gateway );
			}
			displayMessageWithButton(message);
		}
	}
	
    void sendCmd_Set_IP_Setting()
	{
		Module_SDC_Object outclass = new Module_SDC_Object();
		Module_SDC_Object.InfrastructureMode_ip_setting_class inclass = outclass.new InfrastructureMode_ip_setting_class();
		
		// The spinner position becomes the method string, "0" for Auto or "1" for Manual, which
		// mirrors how the get reply is mapped back through setSelection.
		inclass.method = String.valueOf(mSpinnerMethod.getSelectedItemPosition());
		inclass.ip = mEditIP.getText().toString();
		inclass.mask = mEditMask.getText().toString();
		inclass.gateway = mEditGateway.getText().toString();
		Module_Socket_Client_Cmd.getInstance().mphAPI_Set_IP_Setting(inclass);
	}
	
	private boolean check_IP(String ip) {
		int ip_len=0;
		int num_dot=0;
		Log.i(TAG,"check_IP(): "+ip);
		
		if(ip==null) {
			Log.i(TAG,"check_IP(): ip is null");
			return false;
		}
		
		if(ip.isEmpty()) {
			Log.i(TAG,"check_IP(): ip.isEmpty");
			return false;
		}
		ip_len = ip.length();
		if (ip_len<7 || ip_len>17) {
			Log.i(TAG,"check_IP(): ip length error");
			return false;
		}
		//check dot number and dot format
		for(int i=0;i<ip_len;i++) {	
			if(ip.charAt(i)=='.') {
				// A dot at either end, or two dots in a row, would leave an empty part after
				// splitting.
				if(i==0 || i==(ip_len-1)) {
					Log.i(TAG,"check_IP(): dot format error");
					return false;
				}
				if(i!=(ip_len-1) && ip.charAt(i+1)=='.') {
					Log.i(TAG,"check_IP(): dot format error");
					return false;
				}
				num_dot++;
			}
		}
		// With exactly three dots, none at an end and none adjacent, the split below always yields
		// four non-empty tokens, so token[0] through token[3] exist.
		if(num_dot!=3) {
			Log.i(TAG,"check_IP(): dot number error");
			return false;
		}
		
		//split ip to 4 byte
		String token[] = ip.split("\\.");
		String regex="\\d+";
		for(int i=0;i<4;i++) {
			if(!token[i].matches(regex)) {
				Log.i(TAG,"check_IP(): ip("+(i+1)+") format error");
				return false;
			} else {
				// a part may have up to 11 digits here, so parse as long
				long part = Long.parseLong(token[i]);
				if(part<0 || part>255) {
					Log.i(TAG,"check_IP(): ip("+(i+1)+") value error");
					return false;
				}
			}		
		}	
		return true;
	}
	
	/**
	 * Built with the no-argument constructor while the activity is created, so messages posted
	 * from wait3Sec's thread are handled on that creating thread, where the dialogs can be shown.
	 */
	private Handler handler1 = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Log.d( TAG, "handleMessage(" + String.valueOf(msg.what) + ")" );
			switch ( msg.what )
			{
				// Set reply: only a positive ACK starts the three-second wait; otherwise no timer
				// is started here.
				case Module_Socket_Client_Cmd.cCMDSET_0x15:
					if(Module_Socket_Client_Cmd.mphAPI_Parser_ACK() == true) {
						Thread timerThread = new Thread( new wait3Sec() );
						timerThread.start();
					}
					break;
				// Get reply: the parsed method must be an integer string or Integer.valueOf
				// throws, and its value is used directly as the spinner position.
				case Module_Socket_Client_Cmd.cCMDGET_0x15:
			        Module_SDC_Object outclass_ip = new Module_SDC_Object();
			        Module_SDC_Object.InfrastructureMode_ip_setting_class inclass_ip = outclass_ip.new InfrastructureMode_ip_setting_class();
			        Module_Socket_Client_Cmd.mphAPI_Parser_Get_IP_Setting(inclass_ip);
			        mWiFiConnect_Method = Integer.valueOf(inclass_ip.method);
			        mWiFiConnect_IP = inclass_ip.ip;
			        mWiFiConnect_Mask = inclass_ip.mask;
			        mWiFiConnect_Gateway = inclass_ip.gateway;
			        mSpinnerMethod.setSelection(mWiFiConnect_Method);
			        mEditIP.setText( mWiFiConnect_IP );
			        mEditMask.setText( mWiFiConnect_Mask );
			        mEditGateway.setText( mWiFiConnect_Gateway );
			        SpinnerRefresh();
			        // Ends the waiting dialog shown by onResume or by Btn_Set_IP.
			        Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
					break;
				case handler_Case_Display_Reconnect:
					if (isFinishing()) break; // left during the wait: no prompt on a closed screen
					Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
		            displayReconnectMessageWithButton();
					break;
				default:
					break;
			}
		}
	};
	
	class wait3Sec implements Runnable {//waits three seconds, then asks for reconnection
		public void run() {
			try {
				// The sleep runs on its own thread, so the UI is not blocked. An interrupt only
				// cuts the wait short, and the message is still posted.
				Thread.sleep(TimeUnit.SECONDS.toMillis(3));
			} catch (InterruptedException   e) {
				e.printStackTrace();
			}
			handler1.sendEmptyMessage(handler_Case_Display_Reconnect);
		}
	}
	
}
