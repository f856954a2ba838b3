/*
 * Lets the user view and change a device's simple access point settings (SSID, security, password,
 * channel and wireless mode) through the Module_Socket_Client_Cmd singleton. onCreate and onResume
 * register handler1 with that module, and onResume asks for the current setting; the replies reach
 * handler1 as messages, fill the mSimpleAP_* fields and mChannel, and end in set_Display. Apply
 * runs the input checks, then sends the main setting; the security and password are sent only
 * after that is acknowledged, and the screen closes after the second acknowledgement. The
 * show-password state lives in TIS_SharedPreferences, which onCheck writes and showPWCheck reads.
 */
package com.selvania.mph;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class Activity_SettingStatus_SimpleAPSetting extends Activity {
	private static final String TAG =  Activity_SettingStatus_SimpleAPSetting.class.getSimpleName();
	private TextView mTitle_BarTV;
	private Button mTitle_Barbtn_L;
	private Button mTitle_Barbtn_R;
	private ImageButton mBtn_Back;
	private ImageButton mBtn_Home;
	private ImageButton mBtn_Refresh;

	private Spinner spinnerSecurity;
	private ArrayAdapter<String> listAdapter;
	/**
	 * Other code compares against index 0 ("None") by text, and set_Display selects index 0 or 1
	 * by position, so the order of these two entries matters.
	 */
	private String[] listSecurity = {"None","WPA2 (AES)"};
	
	private Spinner spinnerMode;
	private ArrayAdapter<String> listModeAdapter;
	/**
	 * The selected position is sent as wirelessLanSatus, and a received status is parsed back into
	 * a position, so this order defines the numbers exchanged: "802.11n20" is "2".
	 */
	private String[] listMode = {"802.11b","802.11g","802.11n20","802.11n40"};

    private EditText mEditTextPW;
    private LinearLayout mShowPWCheck;
	private CheckBox mShowPWCheckbox;
	private TextView mShowPWCheck_text;
	private ImageView mShowPWCheck_img;
    private Button mBtn_Channel;
	private Button mBtn_Apply;
    private EditText mSSID;
    
    private static final int SET_SHOW_PASSWORD_CHECKBOX = 0xA1;
	private Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder msg_builder;
	private Activity_CustomDialog_TwoBtn msg_dialog;

	private Activity_CustomDialog_NFCQRcode.CustomDialog_NFCQRcode_Builder nfc_builder;
    /**
     * channel list dialog
     */
    private static final int def_type_channellist = 0;
	private Activity_CustomDialog_APList.CustomDialog_APList_Builder channelList_Builder;
	private Activity_CustomDialog_APList channelList_dialog;
	/**
	 * Starts at "6" and is replaced by the device reply or by a pick in the channel list;
	 * set_Display shows it on the channel button.
	 */
	private String mChannel = "6";
	
	private int nfcDone = 0;
	private int qrcodeDone = 0;
	
	/**
	 * These initial texts are overwritten when a cCMDGET_0x4 reply is parsed; set_Display runs
	 * only after such a reply.
	 */
	private String mSimpleAP_SSID = "SimpleAP_SSID";
	private String mSimpleAP_Security = "SimpleAP_Security";
	private String mSimpleAP_User = "1";
	private String mSimpleAP_LAN_Status = "1";
	private String mWiFiConnect_Status = "WiFiConnect_Status";
	private String mWiFiConnect_SSID = "WiFiConnect_SSID";
	private String mWiFiConnect_Security = "WiFiConnect_Security";
	private String mSimpleAP_PWD = "";
	private WifiManager mainWifiObj;
	String[] channellist_array;// generate from wifiDestination 
	private String SERVER_BSSID;
	private String SERVER_IP;
	
	public Module_SDC_Object.GeneralInfo_class inclass;
	public Module_SDC_Object.SimpAPsetting_class inclass_SAP_S;
	public Module_SDC_Object.InfrastructureMode_setting_class inclass_INF;
	public Module_SDC_Object.SimpAPsetting_class inclass_SA_S;
	/**
	 * Set from the last get reply and sent back unchanged as communicationMode; the value "3" also
	 * raises the reconnect flag after a successful apply.
	 */
	private String mWifiMode = "3";
	private boolean mCheck = true;
	
	/**
	 * Casts every clicked view to ImageButton, so it must only be attached to image buttons; only
	 * the back button has a case, and it closes the screen.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			ImageButton button = (ImageButton)v;

	        switch(button.getId()){
	        case R.id.btn_back:
	        	Activity_SettingStatus_SimpleAPSetting.this.finish();
	        	break;
			}
		}
	};
	
	/**
	 * onCheck must run first: it flips the stored preference, and showPWCheck then reads the new
	 * value to redraw the field.
	 */
	private View.OnClickListener checkbox_listener = new View.OnClickListener() {
		public void onClick(View v) {
			onCheck();
			showPWCheck();
		}
	};
	
	/**
	 * Apply checks, in order, the SSID length, the SSID characters, a lone-space SSID, the
	 * password length and the password characters. Each failure shows a toast and breaks, so the
	 * command is sent only if every check passes.
	 */
	private View.OnClickListener listenerControl = new View.OnClickListener() {
		public void onClick(View v) {
			Button button = (Button) v;
			switch (button.getId()) {
			case R.id.buttonApply:
					if (check_ssid_input() == false) {
						Toast.makeText(Activity_SettingStatus_SimpleAPSetting.this, "Please input 1~20 characters in SSID Setting", Toast.LENGTH_SHORT).show();
							break;
					} else {
						if (check_ssid_char() == false) {
							Toast.makeText(Activity_SettingStatus_SimpleAPSetting.this, "The SSID contains invalid charater", Toast.LENGTH_SHORT).show();
								break;
						} else {
							// mSSID.getText().length() == 1 and not show " "
							if (check_ssid_invalid() == false) {
								Toast.makeText(Activity_SettingStatus_SimpleAPSetting.this, "Please input another SSID, this is invalid", Toast.LENGTH_SHORT).show();
								break;
							}
						}
					}
					// With security "None", check_pwd_input clears the password field and passes,
					// and the empty text then passes check_pwd_char.
					if (check_pwd_input() == false) {
						Toast.makeText(Activity_SettingStatus_SimpleAPSetting.this, "Please input 8~30 characters in Password Setting", Toast.LENGTH_SHORT).show();
							break;
					} else {
						if (check_pwd_char() == false) {
							Toast.makeText(Activity_SettingStatus_SimpleAPSetting.this, "The Password contains invalid charater", Toast.LENGTH_SHORT).show();
								break;
						}
					}
					sendCmd_Set_SimpleAPsetting();
				break;
			case R.id.buttonChannelNum:
				display_choose_dialog(def_type_channellist);//channel
				break;
	        }
		}
	};
	
	/**
	 * The item id is taken as a zero-based index into the "1".."N" list, so adding one gives the
	 * channel text: id 0 gives "1" and id 10 gives "11".
	 */
	private AdapterView.OnItemClickListener channelListItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.i(TAG, "Click list item" + String.valueOf(id));
			mChannel = Integer.toString(((int) id) + 1);
			mBtn_Channel.setText(mChannel);
			channelList_dialog.dismiss();
		}
	};
	/**
	 * Both buttons only dismiss the dialog, so a cancelled channel dialog leaves mChannel
	 * unchanged.
	 */
	private android.content.DialogInterface.OnClickListener noResultDialogButtonListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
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
	 * requestWindowFeature has to come before setContentView for the custom title to apply.
	 * findViews runs before setAppCustomTitle because the latter uses the views it looks up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.status_setting_simple_ap_setting);
        // Set customization layout to system title bar
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
        
		findViews();
		setAppCustomTitle();

		listAdapter = new ArrayAdapter<String>(this, R.layout.spinner_security, listSecurity);
		listModeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_security, listMode);
		spinnerSecurity.setAdapter(listAdapter);
		spinnerMode.setAdapter(listModeAdapter);
		
		// Hides the password title, hint and field when "None" is chosen and shows them for WPA2.
		// The same rule is applied when set_Display changes the selection.
		spinnerSecurity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(
	                AdapterView<?> parent, View view, int position, long id) {
				String mselection = spinnerSecurity.getSelectedItem().toString();
				if(mselection.equals(listSecurity[0])) { // None
					findViewById(R.id.textViewPWTitle).setVisibility(View.GONE);
					findViewById(R.id.AP_itemtitle_3).setVisibility(View.GONE);
					findViewById(R.id.AP_itemtitle_Password_Hint).setVisibility(View.GONE);
					findViewById(R.id.editTextPW).setVisibility(View.GONE);
				} else { // WPA2
	        		findViewById(R.id.textViewPWTitle).setVisibility(View.VISIBLE);
	        		findViewById(R.id.AP_itemtitle_3).setVisibility(View.VISIBLE);
	        		findViewById(R.id.AP_itemtitle_Password_Hint).setVisibility(View.VISIBLE);
	        		findViewById(R.id.editTextPW).setVisibility(View.VISIBLE);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
	        }
		});

	    Module_Socket_Client_Cmd.getInstance().setCommandHandle(Activity_SettingStatus_SimpleAPSetting.this ,handler1, false);
	}

	/**
	 * Registers the handler again with the flag set to true, while onCreate and onResume pass
	 * false.
	 */
	protected void onPause() {
		super.onPause();
		Module_Socket_Client_Cmd.getInstance().setCommandHandle(Activity_SettingStatus_SimpleAPSetting.this ,handler1, true);
	}

	/**
	 * Every resume fetches the setting again and shows the module's setting dialog. When the reply
	 * arrives, set_Display overwrites any edits that were not applied.
	 */
	protected void onResume() {
		super.onResume();
		Module_Socket_Client_Cmd.getInstance().setCommandHandle(Activity_SettingStatus_SimpleAPSetting.this ,handler1, false);
		Module_Socket_Client_Cmd.getInstance().mphAPI_Get_SimpleAPsetting();// Get Simple AP setting
        Module_Socket_Client_Cmd.getInstance().displaySettingDialog(true);
	}

	private void setAppCustomTitle() {  
        mTitle_BarTV.setText(R.string.wifi_setting_title);
        mTitle_Barbtn_L.setVisibility(View.INVISIBLE);
        mTitle_Barbtn_R.setVisibility(View.INVISIBLE);
        mBtn_Home.setVisibility(View.INVISIBLE);
	}

	/**
	 * Wires the back button, the show-password controls, Apply and the channel button. The
	 * checkbox starts from the stored preference, which defaults to true (shown).
	 */
	private void findViews() {
        mTitle_BarTV = (TextView)findViewById(R.id.custom_titlebar);

        mTitle_Barbtn_L = (Button)findViewById(R.id.header_left_btn);

        mTitle_Barbtn_R = (Button)findViewById(R.id.header_right_btn);

        mBtn_Back = (ImageButton)findViewById(R.id.btn_back);
        mBtn_Back.setOnClickListener(listener);

        mBtn_Home = (ImageButton)findViewById(R.id.btn_home);

        mBtn_Refresh = (ImageButton)findViewById(R.id.btn_refresh);
        mBtn_Refresh.setVisibility(View.GONE);
        
        spinnerSecurity = (Spinner)findViewById(R.id.spinnerSecurity);
        spinnerMode = (Spinner)findViewById(R.id.spinnerMode);
		mShowPWCheckbox = (CheckBox) findViewById(R.id.checkBoxShowPW_AP);
		mShowPWCheckbox.setOnClickListener(checkbox_listener);
		mShowPWCheckbox.setChecked(TIS_SharedPreferences.getBoolean(TIS_SharedPreferences.DB_key_list.Key_SimpleAP_setting_show_Password.toString(), true, this));// default: show

        mEditTextPW = (EditText)findViewById(R.id.editTextPW);
		mShowPWCheck_img = (ImageView) findViewById(R.id.buttonCheck_img);//Show password image
		mShowPWCheck_text = (TextView) findViewById(R.id.buttonCheck_text);//Show password text
		mShowPWCheck = (LinearLayout) findViewById(R.id.buttonCheck);
        mShowPWCheck.setOnClickListener(checkbox_listener);
		showPWCheck();

        mBtn_Apply = (Button)findViewById(R.id.buttonApply);
		// On screens under 1000 pixels high, Apply is given a top margin of half its layout
		// height; a height of 80 gives a margin of 40 and keeps the height at 80.
		if (Model_GlobatVariable.g().ScreenHeight < 1000) {
			int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mBtn_Apply.getLayoutParams());
			lp.topMargin = lp2.height/2;
			lp.height = lp2.height;
			mBtn_Apply.setLayoutParams(lp);
		}
		mBtn_Apply.setOnClickListener(listenerControl);
        mSSID = (EditText)findViewById(R.id.editTextSSID);
        mBtn_Channel = (Button)findViewById(R.id.buttonChannelNum);
        mBtn_Channel.setOnClickListener(listenerControl);
	}

	/**
	 * Reads the stored flag (default true), stores its negation and leaves the new value in
	 * mCheck.
	 */
	private void onCheck() {
		mCheck = TIS_SharedPreferences.getBoolean(TIS_SharedPreferences.DB_key_list.Key_SimpleAP_setting_show_Password.toString(), true, this);
		if(mCheck){
			mCheck = false;
		}else{
			mCheck = true;
		}
		TIS_SharedPreferences.putBoolean(TIS_SharedPreferences.DB_key_list.Key_SimpleAP_setting_show_Password.toString(), mCheck, this);
	}
	
	/**
	 * Chooses a visible-password or hidden-password input type, plus the matching label and
	 * checkbox image, from the stored preference. It does not read the CheckBox itself.
	 */
	void showPWCheck()//set the password-text show or not
	{ 
		Drawable check = getResources().getDrawable(R.drawable.btn_checkbox_check);
		Drawable empty = getResources().getDrawable(R.drawable.btn_checkbox_empty);
		boolean set = TIS_SharedPreferences.getBoolean(TIS_SharedPreferences.DB_key_list.Key_SimpleAP_setting_show_Password.toString(), true, this);
		if(set){
			mEditTextPW.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			mShowPWCheck_text.setText(R.string.WiFi_Status_SimpleAPSetting_Security_Password_Show);
			mShowPWCheck_img.setImageDrawable(check);
		}else{
			mEditTextPW.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mShowPWCheck_text.setText(R.string.WiFi_Status_SimpleAPSetting_Security_Password_Hide);
			mShowPWCheck_img.setImageDrawable(empty);
		}
	}
	
	void showNFCQRcodeDialog(){	
		nfc_builder = new Activity_CustomDialog_NFCQRcode.CustomDialog_NFCQRcode_Builder(this);
		nfc_builder.setTitle(R.string.WiFi_Status_SimpleAPInformationTitle);
		nfc_builder.setExitClass(this, Main.class);	
        // create the dialog
		nfc_builder.create().show();
	}
		
	/**
	 * Builds the main setting from a new object. ssid comes from the SSID field when the object
	 * leaves it null, and channelNum takes mChannel when null and "6" otherwise. Security maps to
	 * "0" for None and "2" for WPA2, and the mode spinner position is the LAN status. NewSSID is
	 * stored globally before sending, and displaySettingDialog(false) follows.
	 */
	void sendCmd_Set_SimpleAPsetting() {
		Module_SDC_Object outclass_SAP_S = new Module_SDC_Object();
        Module_SDC_Object.SimpAPsetting_class inclass_SAP_S = outclass_SAP_S.new SimpAPsetting_class();
        inclass_SAP_S.communicationMode = mWifiMode;
		if(inclass_SAP_S.ssid == null) {
			inclass_SAP_S.ssid = mSSID.getText().toString();
		}
		
		String mselection = spinnerSecurity.getSelectedItem().toString();
		if(mselection.equals(listSecurity[0])) { // None
			inclass_SAP_S.securityMode  = "0";
		} else { // WPA2
			inclass_SAP_S.securityMode  = "2";
		}
		if (inclass_SAP_S.channelNum == null) {
			inclass_SAP_S.channelNum = mChannel;
		} else {
			inclass_SAP_S.channelNum = "6";
		}	
		inclass_SAP_S.wirelessLanSatus = String.valueOf(spinnerMode.getSelectedItemPosition());
		Model_GlobatVariable.g().NewSSID = inclass_SAP_S.ssid;
		// Send command for Wi-Fi setting
		Module_Socket_Client_Cmd.getInstance().mphAPI_Set_SimpleAPsetting(inclass_SAP_S);
        Module_Socket_Client_Cmd.getInstance().displaySettingDialog(false);
	}
	
	/**
	 * Runs only from handler1 after the main setting is acknowledged. It sends an empty password
	 * for "None" or the field text for WPA2, both with key_type "0", and stores the password in
	 * NewPassword.
	 */
	void sendCmd_Set_Security_SimpleAPsetting() {
		Module_SDC_Object outclass_SAP_PWD_S = new Module_SDC_Object();
        Module_SDC_Object.SimpAP_Secu_setting_class inclass_SAP_PWD_S = outclass_SAP_PWD_S.new SimpAP_Secu_setting_class();
        
        
		String mselection = spinnerSecurity.getSelectedItem().toString();
		if(mselection.equals(listSecurity[0])) { // None
			inclass_SAP_PWD_S.pwd  = "";
			inclass_SAP_PWD_S.key_type = "0";
		} else { // WPA2
			inclass_SAP_PWD_S.pwd  = mEditTextPW.getText().toString();
			inclass_SAP_PWD_S.key_type = "0";
		}
		Model_GlobatVariable.g().NewPassword = inclass_SAP_PWD_S.pwd;
		
		Module_Socket_Client_Cmd.getInstance().mphAPI_Set_Security_SimpleAPsetting(inclass_SAP_PWD_S);
	}

	/**
	 * Counts UTF-16 characters: one to twenty pass, and both an empty field and a 21-character
	 * field fail.
	 */
	private boolean check_ssid_input() {
		boolean result = true;
		int minLength = 1;
		int maxLength = 20;
		
    	if (mSSID.getText().length() >= minLength && mSSID.getText().length() <= maxLength) {                		
    		result = true;
    	} else {                 		
    		result = false;	    		
    	}
		return result;
	}
	
	/**
	 * Rejects ':' and any character outside 32..126, so "Home:AP" fails and plain printable ASCII
	 * passes. An empty string passes, which is why the length check runs first.
	 */
	private boolean check_ssid_char() {
		boolean result = false;
		String chk_str;
		char ch;
		int chk_leng = mSSID.getText().length();
		
		chk_str = mSSID.getText().toString();
		for (int i=0; i < chk_leng; i++) {
			ch = chk_str.charAt(i);
			if ((ch == ':') || (ch > 126) || (ch < 32)) {
				result = false;
				return result;
			}
		}
		result = true;
		return result;
	}
	
	/**
	 * Only a single space fails; "  " (two spaces) or " a" pass.
	 */
	private boolean check_ssid_invalid() {
		boolean result = true;
		int chk_leng = mSSID.getText().length();
		if ((mSSID.getText().length() == 1) && (mSSID.getText().toString().equals(" "))) {
			result = false;
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Same character rule as the SSID check: no ':' and only codes 32..126.
	 */
	private boolean check_pwd_char() {
		boolean result = false;
		String chk_str;
		char ch;
		int chk_leng = mEditTextPW.getText().length();
		
		chk_str = mEditTextPW.getText().toString();
		for (int i=0; i < chk_leng; i++) {
			ch = chk_str.charAt(i);
			if ((ch == ':') || (ch > 126) || (ch < 32)) {
				result = false;
				return result;
			}
		}
		result = true;
		return result;
	}
	
	/**
	 * Has a side effect: with "None" selected it empties the password field. For WPA2 it requires
	 * 8 to 30 characters, so 7 fails and 30 passes.
	 */
	private boolean check_pwd_input() {
		boolean result = true;
		String mselection = spinnerSecurity.getSelectedItem().toString();
		int minLength = 8;
		int maxLength = 30;	
		
		if(mselection.equals(listSecurity[0])) { // None
			mEditTextPW.setText("");
			result = true;
		} else { // WPA2 (AES)
			if (mEditTextPW.getText().length() >= minLength && mEditTextPW.getText().length() <= maxLength) {
				result = true;
			} else {
				result = false;
			}
		}		
		return result;
	}
	
	/**
	 * Only the exact texts "None" and "WPA2" change the security spinner; any other value leaves
	 * the current selection and password. The LAN status must be a decimal index into listMode,
	 * for example "3" selects "802.11n40".
	 */
	private void set_Display() {
		mSSID.setText(mSimpleAP_SSID);
		
		if(mSimpleAP_Security.equals("None")) {
			spinnerSecurity.setSelection(0);
			mEditTextPW.setText("");
		} else if(mSimpleAP_Security.equals("WPA2")) {
			spinnerSecurity.setSelection(1);
			mEditTextPW.setText(mSimpleAP_PWD);
		}
		mBtn_Channel.setText(mChannel);
		
		spinnerMode.setSelection(Integer.valueOf(mSimpleAP_LAN_Status).intValue());
	}
	
	/**
	 * Builds a new dialog on each call, with 11 channels by default, 13 when wifiDestination is 1
	 * and 14 when it is 2. For destination 1 the list is "1".."13". The dialog is kept in
	 * channelList_dialog so the item listener can dismiss it.
	 */
	private void display_choose_dialog(final int type)
	{
		if(type == def_type_channellist)//channel list
		{
			// number of channels depends on the Wi-Fi destination
			int channelMaxNumber = 11;
            if(Model_GlobatVariable.g().wifiDestination == 1)
            	channelMaxNumber = 13;    
			else if(Model_GlobatVariable.g().wifiDestination == 2)
				channelMaxNumber = 14;

    		channellist_array = new String[channelMaxNumber];

    		for(int i=0; i<channellist_array.length; i++)
    			channellist_array[i] = Integer.toString(i+1);			
    		
    		channelList_Builder = new Activity_CustomDialog_APList.CustomDialog_APList_Builder(this);
    		channelList_Builder.setExitClass(this, Main.class);    		
    		channelList_Builder.setListAdapterArray(channellist_array, channellist_array.length);
    		channelList_Builder.setTitle(R.string.Dialog_SelectCHANNEL_Title);
        	channelList_Builder.setNegativeButton(R.string.GeneralUI_Cancel, noResultDialogButtonListener);
	        channelList_Builder.setListItemClickListener(channelListItemClick);
	        // create the dialog
	        channelList_dialog = channelList_Builder.create();	       
	        channelList_dialog.show();		       
		} 
	}
	
	/**
	 * Receives the module's replies, keyed by command code, and drives the get and set sequences
	 * of this screen.
	 */
	private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage(" + String.valueOf(msg.what) + ")");
			switch (msg.what) {
            // Copies the parsed reply into the fields. For "None" it closes the setting dialog and
            // displays at once; otherwise it requests the password, and display waits for the
            // cCMDGET_0x5 reply.
            case Module_Socket_Client_Cmd.cCMDGET_0x4: { // get Simple AP setting
            	Module_SDC_Object outclass_SA_S = new Module_SDC_Object();
        		Module_SDC_Object.SimpAPsetting_class inclass_SA_S = outclass_SA_S.new SimpAPsetting_class();
        		Module_Socket_Client_Cmd.mphAPI_Parser_SimpleAPsetting(inclass_SA_S);
        		mSimpleAP_SSID = inclass_SA_S.ssid;
        		mSimpleAP_Security = inclass_SA_S.securityMode;
        		mSimpleAP_LAN_Status = inclass_SA_S.wirelessLanSatus;
        		mWifiMode = inclass_SA_S.communicationMode;
        		mChannel = inclass_SA_S.channelNum;
        		
        		// The parser gives "None" for security "0": no password to ask for.
        		if (mSimpleAP_Security.equals("None")) { // security= none
        			Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
        			set_Display();
        		} else {
        			Module_Socket_Client_Cmd.getInstance().mphAPI_Get_Security_SimpleAPsetting();
        		}
                break;
            }
            // Applying is a two-step exchange: the security and password are sent only after the
            // device acknowledges the main setting, and the screen closes only after the second
            // acknowledgement (cCMDSET_0x5).
            case Module_Socket_Client_Cmd.cCMDSET_0x4: // set Simple AP setting
	        	// On a negative acknowledgement nothing more is sent, so the security step is
	        	// skipped.
	        	if(Module_Socket_Client_Cmd.mphAPI_Parser_ACK() == true) {
	        		sendCmd_Set_Security_SimpleAPsetting();
	        	}
	        	break;
            // Stores the received password, then closes the setting dialog and shows every field.
            case Module_Socket_Client_Cmd.cCMDGET_0x5: { // get Simple AP security setting
            	Module_SDC_Object outclass_GA_S_PWD = new Module_SDC_Object();
        		Module_SDC_Object.SimpAP_Secu_setting_class inclass_GA_S_PWD = outclass_GA_S_PWD.new SimpAP_Secu_setting_class();
        		Module_Socket_Client_Cmd.mphAPI_Parser_Get_Security_SimpleAPsetting(inclass_GA_S_PWD);
        		mSimpleAP_PWD = inclass_GA_S_PWD.pwd;
        		Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
        		set_Display();
                break;
            }
            case Module_Socket_Client_Cmd.cCMDSET_0x5: { // set Simple AP security setting
            	if(Module_Socket_Client_Cmd.mphAPI_Parser_ACK() == true) {
            		Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
                	// restart
	                if (mWifiMode.equals("3")) {
	                	Model_GlobatVariable.g().reconnectToMPHFlg = true;
	                }
					Activity_SettingStatus_SimpleAPSetting.this.finish();
            	}
                break;
            }
			}
		}
	};
}
