/*
 * Drives a settings screen that has a device scan for Wi-Fi access points and then join one,
 * either picked from the scan list or typed in by hand. Scan and connect are command/reply chains
 * through the Module_Socket_Client_Cmd singleton: each reply reaches handler1, which starts a
 * short worker thread that sleeps and then sends the next poll. The workers and the handler share
 * the mWaitingSec counter, which is reset when a scan or connect begins and checked against
 * Timeout_Limit. Only one message dialog (msg_dialog) is shown at a time. The AP list dialog, the
 * password dialog and the Apply button all end in sendCmd_Set_InfrastructureSetting.
 */
package com.selvania.mph;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selvania.mph.Activity_CustomDialog_APList_Detail.CustomDialog_APList_Detail_Builder;
import com.selvania.mph.Activity_CustomDialog_ApplyWithPassword.CustomDialog_ApplyWithPassword_Builder;
import com.selvania.mph.Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder;

import java.util.ArrayList;

public class Activity_SettingStatus_WiFiConnectionSetting extends Activity implements TextWatcher
{
	
	/**
	 * Log tag taken from the simple class name, so renaming the class changes the tag in the logs.
	 */
	private static final String TAG = Activity_SettingStatus_WiFiConnectionSetting.class.getSimpleName();
	
	public Module_SDC_Object.GeneralInfo_class inclass;
	
	private Spinner spinnerSecurity;
	private CheckBox mShowPWCheckbox;
	private EditText mEditTextPW, mSSID;
	private Button mBtn_Apply;
	private TextView mFixedSSID;
	private TextView mFixedSecurity;
	private RelativeLayout mPWD_Title;
	private LinearLayout mShowPWCheck;
	private ImageButton mBtn_Back;
	private ImageButton mBtn_Home;
	private ImageButton mBtn_Refresh;
	
	private Button mTitle_Barbtn_L, mTitle_Barbtn_R;
	private TextView mTitle_BarTV;
	private ImageView mShowPWCheck_img;
	private TextView mShowPWCheck_text;
	
	
	/**
	 * msg_dialog holds the single progress or result dialog; each display method dismisses it
	 * before building a new one, so at most one is shown.
	 */
	private Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder msg_builder;
	private Activity_CustomDialog_TwoBtn msg_dialog;
	private ArrayAdapter<String> listAdapter;
	private Activity_CustomDialog_APList_Detail.CustomDialog_APList_Detail_Builder apList_builder;
	private Activity_CustomDialog_APList_Detail apList_dialog;
	
	/**
	 * Filled by ap_list_get_select_entry with the number, SSID, security and signal of the chosen
	 * list entry; its security holds "None" in place of "OPEN".
	 */
	private Module_SDC_Object.Scan_AP_List Select_AP;
	
	private Activity_CustomDialog_ApplyWithPassword.CustomDialog_ApplyWithPassword_Builder pw_builder;
	private Activity_CustomDialog_ApplyWithPassword pw_dialog;
	/**
	 * Password field inside the password dialog, looked up again each time connect_to_selected_AP
	 * builds a dialog; dialogConnectCheck reads it on every keystroke.
	 */
	private EditText curPW;
	/**
	 * Copied from curPW only when the password dialog's connect button is pressed, and sent by the
	 * list branch of sendCmd_Set_InfrastructureSetting.
	 */
	private String inputPW;
	
	private String SERVER_IP, SERVER_BSSID;
	
	/**
	 * The order sets the spinner positions that the other methods read by index: 0 None, 1 WEP, 2
	 * WPA, 3 WPA2.
	 */
	private String[] listSecurity = { "None", "WEP", "WPA", "WPA2" };
	/**
	 * Starts true and flips on each click of the show-password checkbox or its row; showPWCheck
	 * draws the matching icon and input type from it.
	 */
	private boolean mCheck = true;
	/**
	 * Chooses the branch in sendCmd_Set_InfrastructureSetting. Choosing the manual list row sets
	 * it true, and choosing a scanned AP sets it false.
	 */
	private boolean SetConnectByManual = false;
	/**
	 * SSIDs from the last scan, in list order. List row n (n ≥ 1) maps to index n-1 here, because
	 * row 0 is the manual-input entry.
	 */
	private ArrayList<String> mSearchAPResult;
	private ArrayList<String> mSearchAPResult2;
	private int list_count;
	private Thread thread;
	/**
	 * Set by result_connectAP_display so that pressing OK on the connect result closes the screen;
	 * scan results alone do not set it.
	 */
	private boolean FinishFlag = false;
	private WifiManager mainWifiObj;
	private int nfcDone = 0, qrcodeDone = 0;
	
	/**
	 * Seconds waited in the current scan, connect or reconnect cycle. Worker threads add their
	 * sleep time to it and handler1 compares it to Timeout_Limit; with 5-second polls, 60 allows
	 * 12 polls.
	 */
	private int mWaitingSec = 0;
	static final int Timeout_Limit = 60;
	/**
	 * Scan and connect result codes share the values 0–2; they are told apart only by which
	 * display method receives them.
	 */
	static final int Result_ScanAP_OK = 0;
	static final int Result_ScanAP_Fail = 1;
	static final int Result_ScanAP_Timeout = 2;
	static final int Result_ConnectAP_OK = 0;
	static final int Result_ConnectAP_Fail = 1;
	static final int Result_ConnectAP_Timeout = 2;
	
	private Handler responseHandler = null;
	
	/**
	 * Back-button handler. It casts the view to ImageButton, so it must only be attached to image
	 * buttons; only btn_back has a case.
	 */
	private View.OnClickListener listener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{
			ImageButton button = (ImageButton) v;
				
			switch(button.getId())
			{
				case R.id.btn_back:
					finish();
					break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and the title layout
		// is applied after it; reordering these calls breaks the title bar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.status_setting_wifi_connection_setting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
		
		findViews();
		setAppCustomTitle();
		
		listAdapter = new ArrayAdapter<String>(this, R.layout.spinner_security, listSecurity);
		spinnerSecurity.setAdapter(listAdapter);
		// Hides the password field, show-password row and password title when "None" is chosen and
		// shows them for any other security type.
		spinnerSecurity.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(spinnerSecurity.getSelectedItem().toString().equals("None")){
					mEditTextPW.setVisibility(View.GONE);
					mShowPWCheck.setVisibility(View.GONE);
					mPWD_Title.setVisibility(View.GONE);
				}
				else{
					mEditTextPW.setVisibility(View.VISIBLE);
					mShowPWCheck.setVisibility(View.VISIBLE);
					mPWD_Title.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		Module_SDC_Object SDC_obj_class = new Module_SDC_Object();
		// Scan_AP_List is an inner class, so it needs an enclosing Module_SDC_Object instance to
		// be created.
		Select_AP = SDC_obj_class.new Scan_AP_List();
			
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Passes true as the third argument on pause, where onResume passes false, so the command
		// module is told which lifecycle state the screen is in.
		Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, true);
		
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// An AP list left over from before the pause is dropped, because a new scan is started
		// below and will build a fresh list.
		if(apList_dialog != null)
		{
			apList_dialog.dismiss();
			apList_dialog = null;
		}
		Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, false);
		
		// Each resume starts a full new scan, so the timeout count restarts at zero before the
		// scan request is sent.
		mWaitingSec = 0;
		
		displaySearchDialog();
		Module_Socket_Client_Cmd.getInstance().mphAPI_Set_ScanningAP();
		
	}

	/**
	 * Attached to both the checkbox and its surrounding row, so a click on either toggles mCheck
	 * once.
	 */
	private OnClickListener checkbox_listener = new OnClickListener()
	{
		public void onClick(View v)
		{
			if(mCheck == true){
				mCheck = false;
			}
			else{
				mCheck = true;
			}
			
			showPWCheck(mCheck);
		}
	};
	private void findViews()
	{
		mTitle_BarTV = (TextView)findViewById(R.id.custom_titlebar);
		mTitle_Barbtn_L = (Button)findViewById(R.id.header_left_btn);
		mTitle_Barbtn_R = (Button)findViewById(R.id.header_right_btn);
		
		mBtn_Back = (ImageButton)findViewById(R.id.btn_back);
		mBtn_Back.setOnClickListener(listener);
		
		mBtn_Home = (ImageButton)findViewById(R.id.btn_home);
		mBtn_Refresh = (ImageButton)findViewById(R.id.btn_refresh);
		mBtn_Refresh.setVisibility(View.GONE);
		
		spinnerSecurity = (Spinner) findViewById(R.id.spinnerSecurity);
		mShowPWCheckbox = (CheckBox)findViewById(R.id.checkBoxShowPW);
		mShowPWCheckbox.setOnClickListener(checkbox_listener);
		// The checkbox's checked state comes from saved preferences, while the drawn icon and
		// input type follow mCheck, which starts true.
		mShowPWCheckbox.setChecked(TIS_SharedPreferences.getBoolean(TIS_SharedPreferences.DB_key_list.Key_SimpleAP_setting_show_Password.toString(), true, this));
		mEditTextPW = (EditText) findViewById(R.id.editTextPW);
		mSSID = (EditText) findViewById(R.id.editTextSSID);
		mFixedSSID = (TextView)findViewById(R.id.textViewAPSSID);
		mBtn_Apply = (Button) findViewById(R.id.buttonApply);
		mBtn_Apply.setOnClickListener(listenerControl);
		mFixedSecurity = (TextView)findViewById(R.id.textViewAPSecurity);
		mPWD_Title = (RelativeLayout)findViewById(R.id.wificonnect_title_3);
		mShowPWCheck_img = (ImageView)findViewById(R.id.wificonnect_Check_img);
		mShowPWCheck_text = (TextView)findViewById(R.id.wificonnect_Check_text);
		mShowPWCheck = (LinearLayout)findViewById(R.id.wificonnect_Check);
		mShowPWCheck.setOnClickListener(checkbox_listener);
		
		// Applies the starting mCheck value, then clears the form to its empty, no-security state.
		showPWCheck(mCheck);
		setlayoutInit();
	}
	
	private void setAppCustomTitle()
	{
		mTitle_BarTV.setText(R.string.WiFi_Status_WiFiConnectionSetting_Title);
		
		mTitle_Barbtn_L.setVisibility(View.INVISIBLE);
		mTitle_Barbtn_R.setVisibility(View.INVISIBLE);
		mBtn_Home.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Apply validates the form first. Only a form that passes resets the timeout count and sends
	 * the setting; otherwise applyCheck has already shown a toast.
	 */
	private OnClickListener listenerControl = new OnClickListener()
		{
			public void onClick(View v)
				{
					Button button = (Button) v;

					switch (button.getId())
						{
							case R.id.buttonApply:
								if(applyCheck()){
									mWaitingSec = 0;
									sendCmd_Set_InfrastructureSetting();
								}
								
								break;
						}
				}
		};
	/**
	 * Resets the SSID and password to empty and the spinner to "None". The visibility check
	 * repeats the spinner listener's work so the fields are hidden at once, without waiting for
	 * the listener to fire.
	 */
	private void setlayoutInit()
	{
		mSSID.setText("");
		spinnerSecurity.setSelection(0);
		mEditTextPW.setText("");
		
		if(spinnerSecurity.getSelectedItemPosition()==0){
			mEditTextPW.setVisibility(View.GONE);
			mShowPWCheck.setVisibility(View.GONE);
			mPWD_Title.setVisibility(View.GONE);
		}
		else{
			mEditTextPW.setVisibility(View.VISIBLE);
			mShowPWCheck.setVisibility(View.VISIBLE);
			mPWD_Title.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Copies the chosen AP into the form, mapping its security text to a spinner index
	 * case-insensitively; any other text, including "None", selects position 0.
	 */
	private void renew_Screen(){
		mSSID.setText(Select_AP.ssid);
		if(Select_AP.security.equalsIgnoreCase("WEP")){
			spinnerSecurity.setSelection(1);
		}
		else if(Select_AP.security.equalsIgnoreCase("WPA")){
			spinnerSecurity.setSelection(2);
		}
		else if(Select_AP.security.equalsIgnoreCase("WPA2")){
			spinnerSecurity.setSelection(3);
		}
		else{
			spinnerSecurity.setSelection(0);
		}
		
		if(spinnerSecurity.getSelectedItemPosition()==0){
			mEditTextPW.setVisibility(View.GONE);
			mShowPWCheck.setVisibility(View.GONE);
			mPWD_Title.setVisibility(View.GONE);
		}
		else{
			mEditTextPW.setVisibility(View.VISIBLE);
			mShowPWCheck.setVisibility(View.VISIBLE);
			mPWD_Title.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void dismissDialog()
	{
		if(msg_dialog != null)
		{
			msg_dialog.dismiss();
			msg_dialog = null;
		}
	}
	
	/**
	 * Result dialog with a single OK button and no waiting icon; OK goes to dialogButtonListener,
	 * which closes the screen only when FinishFlag is set.
	 */
	private void displayMessageWithButton(String message)
	{
		if (msg_dialog != null)
			{
				msg_dialog.dismiss();
				msg_dialog = null;
			}

		msg_builder = new CustomDialog_TwoBtn_Builder(Activity_SettingStatus_WiFiConnectionSetting.this);
		msg_builder.setMessage(message);
		msg_builder.setPositiveButton(R.string.GeneralUI_OK, dialogButtonListener);
		msg_dialog = msg_builder.create();
		msg_dialog.setDisplayWaitingIcon(false);
		msg_dialog.show();
	}
	
	/**
	 * Progress dialog with no buttons shown while a scan runs; it is replaced when the scan result
	 * or the timeout message arrives.
	 */
	void displaySearchDialog()
	{
		if (msg_dialog != null)
			{
				msg_dialog.dismiss();
				msg_dialog = null;
			}

		msg_builder = new CustomDialog_TwoBtn_Builder(Activity_SettingStatus_WiFiConnectionSetting.this);
		msg_builder.setMessage(R.string.Dialog_Searching);
		msg_dialog = msg_builder.create();
		msg_dialog.show();
	}

	void dismissSearchDialog()
	{
		dismissDialog();
	}
	
	/**
	 * Progress dialog shown while the device joins the network; handler1 replaces it with the
	 * result once the status leaves "Connecting" or the timeout is reached.
	 */
	void displayConnectDialog()
	{
		if (msg_dialog != null)
			{
				msg_dialog.dismiss();
				msg_dialog = null;
			}

		msg_builder = new CustomDialog_TwoBtn_Builder(Activity_SettingStatus_WiFiConnectionSetting.this);
		msg_builder.setMessage(R.string.Infrastructure_Connection_Connecting);
		msg_dialog = msg_builder.create();
		msg_dialog.show();
	}

	void dismissConnectDialog()
	{
		dismissDialog();
	}
	
	/**
	 * Row id 0 is the manual-input entry, which switches to manual mode. Any other id n picks
	 * mSearchAPResult.get(n-1), so id 3 picks the third scanned SSID.
	 */
	private OnItemClickListener apListItwmClick = new OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			String selected_ssid = null;
			
			Log.i(TAG, "Click list item : " + String.valueOf(id));
			if( (int)id == 0 )
				{
					apList_dialog.dismiss();
					manualSelectLayout();
				}
			else
			{
				// Cleared here so sendCmd_Set_InfrastructureSetting uses the list branch rather
				// than the form fields.
				SetConnectByManual = false; // a pick from the list after an earlier manual entry
				selected_ssid = mSearchAPResult.get((int) id - 1);
				Log.i(TAG, "Select: " + selected_ssid);
				// Re-reads the full entry for that SSID from the stored list buffer. Secured
				// networks then ask for a password first, while open ones ("OPEN" or "None") are
				// sent at once.
				if( ap_list_get_select_entry(selected_ssid) )
					{
						Log.i(TAG, "Select_AP.number   = " + Select_AP.number);
						Log.i(TAG, "Select_AP.ssid     = " + Select_AP.ssid);
						Log.i(TAG, "Select_AP.security = " + Select_AP.security);
						Log.i(TAG, "Select_AP.signal   = " + Select_AP.signal);
						
						apList_dialog.dismiss();
						if( !(Select_AP.security.equalsIgnoreCase("OPEN") || Select_AP.security.equalsIgnoreCase("None")) )
							connect_to_selected_AP();
						else
							sendCmd_Set_InfrastructureSetting();
					}
				else
					{
						apList_dialog.dismiss();
						
						result_connectAP_display(Result_ConnectAP_Fail);
					}
			}
		}
	};

	/**
	 * Buttons of the AP list dialog: Cancel leaves the screen, and ReSearch starts a new scan with
	 * the timeout count reset.
	 */
	private DialogInterface.OnClickListener noResultDialogButtonListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
				{
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					finish();
					break;

				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					
					mWaitingSec = 0;
					displaySearchDialog();
					Module_Socket_Client_Cmd.getInstance().mphAPI_Set_ScanningAP();
					break;
				}
		}
	};
	
	private DialogInterface.OnClickListener dialogButtonListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
				{
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
		
					
					case DialogInterface.BUTTON_POSITIVE:
						
						dialog.dismiss();
						
						if(FinishFlag){
							finish();
						}
						
						
						break;
				}
		}
	};
	/**
	 * Reconnect prompt: OK returns to Main, reusing an existing Main instance and clearing the
	 * activities above it, then closes this screen.
	 */
	private DialogInterface.OnClickListener reconnect_Btn_listener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		
			Intent intent = new Intent(Activity_SettingStatus_WiFiConnectionSetting.this, Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	};
	/**
	 * Builds the AP picker from the stored scan buffer. Row 0 is always the manual-input entry, so
	 * 3 scanned APs give 4 rows, and an empty scan still gives one row under the "no result"
	 * title.
	 */
	private void onSearchDone()
	{
		if (apList_dialog != null)
			{
				apList_dialog.dismiss();
				apList_dialog = null;
			}
		
		mSearchAPResult = ap_list_get_all(1);
		String listResult[] = mSearchAPResult.toArray(new String[0]);
		
		mSearchAPResult2 = ap_list_get_all(2);
		// The device reports open networks as "OPEN"; the list shows them as "None" to match the
		// spinner labels.
		for(int i = 0; i < mSearchAPResult2.size(); i++){
			if(mSearchAPResult2.get(i).equalsIgnoreCase("OPEN")){
				mSearchAPResult2.set(i, "None");
			}
		}
		String listResult2[] = mSearchAPResult2.toArray(new String[0]);
		
		list_count = listResult.length;
		
		if (list_count > 0)
		{
			int list_display_count = list_count + 1; // extra 1 entry for manual setting
			String listSSID[] = new String[list_display_count];
			String listSecurity[] = new String[list_display_count];
			
			for (int i = 0; i < list_display_count; i++)
			{
				if (i == 0)
				{
					listSSID[i] = getString(R.string.Infrastructure_Connection_ManualInput);
					listSecurity[i] = "";
				}
				else
				{
					listSSID[i] = listResult[i - 1];
					listSecurity[i] = listResult2[i - 1];
				}
			}
			
			apList_builder = new CustomDialog_APList_Detail_Builder(Activity_SettingStatus_WiFiConnectionSetting.this);
			apList_builder.setExitClass(this, Main.class);
			apList_builder.setListAdapterArray(listSSID, listSecurity, list_display_count);
			apList_builder.setTitle(R.string.Dialog_SelectAP);
			apList_builder.setPositiveButton(R.string.GeneralUI_ReSearch, noResultDialogButtonListener);
			apList_builder.setNegativeButton(R.string.GeneralUI_Cancel, noResultDialogButtonListener);
			apList_builder.setListItemClickListener(apListItwmClick);
			apList_dialog = apList_builder.create();
			apList_dialog.show();
		}
		else
		{
			int list_display_count = 1; // only the manual setting entry
			String listSSID[] = new String[list_display_count];
			String listSecurity[] = new String[list_display_count];
			listSSID[0] = getString(R.string.Infrastructure_Connection_ManualInput);
			listSecurity[0] = "";
			
			apList_builder = new CustomDialog_APList_Detail_Builder(Activity_SettingStatus_WiFiConnectionSetting.this);
			apList_builder.setExitClass(this, Main.class);
			apList_builder.setListAdapterArray(listSSID, listSecurity, list_display_count);
			apList_builder.setTitle(R.string.Dialog_NoSearchResult);
			apList_builder.setPositiveButton(R.string.GeneralUI_ReSearch, noResultDialogButtonListener);
			apList_builder.setNegativeButton(R.string.GeneralUI_Cancel, noResultDialogButtonListener);
			apList_builder.setListItemClickListener(apListItwmClick);
			apList_dialog = apList_builder.create();
			apList_dialog.show();
		}
	}
	
	/**
	 * Returns field get_entry of every line in the stored scan buffer; callers use 1 for SSIDs and
	 * 2 for security. Lines split on CRLF and fields on the \025 separator. The last line piece is
	 * never read, so "A\r\nB\r\n" gives one entry, A.
	 */
	public ArrayList<String> ap_list_get_all(int get_entry)
	{
		String list_buffer = Model_GlobatVariable.g().ap_list_prepare_to_string();
		ArrayList<String> ap_arraylist = new ArrayList<String>();
		String one_entry_str;
		int total_entry;

		ap_arraylist.clear();
		Log.i(TAG, "Start ap_list_get_all()");

		if (list_buffer == null)
		{
			Log.i(TAG, "ap_list_get_all() get null data");
		}
		else
		{
			if (list_buffer.indexOf(0x1A) == -1)
			{
				Log.i(TAG, "ap_list_buffer find no 0x1A");
			}
			one_entry_str = "";
			
			String[] token = list_buffer.split("\r\n");
			// token.length - 1 skips the final piece after the last CRLF; a buffer with no CRLF
			// counts as zero entries and returns an empty list.
			total_entry = token.length - 1;
			if (total_entry <= 0)
			{
				Log.i(TAG, "total_entry = 0 !");
				Log.i(TAG, "Check income data format !!");
			}
			else
			{
				Log.i(TAG, "list_buffer entry number = " + String.valueOf(total_entry));
				for (int i = 0; i < total_entry; i++)
					{
						one_entry_str = token[i];
						
						// do not check duplicate entry 
						
						String[] tmp_token = one_entry_str.split("\025");
						for(int j = 0; j < tmp_token.length; j++){
							if(j == get_entry){
								// Inserting at index i needs every earlier line to have produced a
								// value; a line without field get_entry leaves the list shorter
								// than i, and the next insert throws IndexOutOfBoundsException.
								ap_arraylist.add(i, tmp_token[j]);
							}
						}
					}
			}
		}
		return ap_arraylist;
	}

	
	/**
	 * Finds the first buffer line whose field 1 equals sel_ssid exactly and copies its fields into
	 * Select_AP; with duplicate SSIDs the earliest line wins. Returns false and leaves Select_AP
	 * unchanged when nothing matches.
	 */
	boolean ap_list_get_select_entry(String sel_ssid)
	{
		String list_buffer = Model_GlobatVariable.g().ap_list_prepare_to_string();
		ArrayList<String> ap_arraylist = new ArrayList<String>();
		String one_entry_str;
		int total_entry;
		boolean isFind = false;

		ap_arraylist.clear();
		Log.i(TAG, "Start ap_list_prepare()");

		if (list_buffer == null)
			{
				Log.i(TAG, "ap_list_get_select_entry() get null data");
			}
		else
			{
				if (list_buffer.indexOf(0x1A) == -1)
					{
						Log.i(TAG, "ap_list_buffer find no 0x1A");
					}
					
				one_entry_str = "";
				
				String[] token = list_buffer.split("\r\n");
				total_entry = token.length - 1;
				if (total_entry <= 0)
					{
						Log.i(TAG, "total_entry = 0 !");
						Log.i(TAG, "Check income data format !!");
					}
				else
					{
						Log.i(TAG, "list_buffer entry number = " + String.valueOf(total_entry));
						for (int i = 0; i < total_entry; i++)
							{
								one_entry_str = token[i];
								
								// match the SSID field exactly, not a substring of the entry
								String[] entry_fields = one_entry_str.split("\025");
								// Exact field comparison means "Lab" does not match a line for
								// "Lab2", as a substring search on the whole line would.
								if( entry_fields.length > 1 && entry_fields[1].equals(sel_ssid))
								{
									isFind = true;
									break;
								}
							}

						if(!isFind){
							Log.i(TAG, sel_ssid + " is not matched in search list.");
						}
						else{
							// one_entry_str still holds the matched line because the loop broke on
							// it; that line must have at least four fields, or indexing [2] or [3]
							// throws.
							String[] tmp_token = one_entry_str.split("\025");
							
							Select_AP.number = tmp_token[0];
							Select_AP.ssid = tmp_token[1];
							if(tmp_token[2].equalsIgnoreCase("OPEN"))
								Select_AP.security = "None";
							else
								Select_AP.security = tmp_token[2];
							Select_AP.signal = tmp_token[3];
						}	
					}
			}
		return isFind;
	}
	
	
	
	/**
	 * Runs on the UI thread and receives both the command module's replies and the worker threads'
	 * messages, so each dialog change happens here rather than in the workers.
	 */
	private Handler handler1 = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Log.d(TAG, "handleMessage(" + String.valueOf(msg.what) +")");
			
			switch (msg.what){
				// Reconnect codes are private 0–2 values posted by the worker runnables; the
				// command codes below come from Module_Socket_Client_Cmd.
				case Result_RECONNECT_Wait:
				{
					Log.i(TAG, "Result_RECONNECT_Wait");
					Thread w_thread = new Thread(new waitRecover_InstantDisconnect());
					w_thread.start();
				}
					break;
					
				case Result_RECONNECT_Timeout:
					Log.i(TAG, "Result_RECONNECT_Timeout");
					Log.i(TAG, "===Let user re-connect MPH manually");
					dismissConnectDialog();
					result_Reconnect_display();
					break;
					
				case Result_RECONNECT_Manually:
					Log.i(TAG, "Result_RECONNECT_Manually");
					dismissConnectDialog();
					result_Reconnect_display();
					break;
					
				// After a reported instant disconnect, waits 15 seconds in a worker thread, then
				// asks the user to reconnect by hand.
				case Module_Socket_Client_Cmd.cCMDSET_CheckInstantDisconnect: // instant disconnect check
				{
					Log.i(TAG, "case Module_Socket_Client_Cmd.cCMDSET_CheckInstantDisconnect");
					Thread d_thread = new Thread(new waitRecover_InstantDisconnect());
					d_thread.start();
				}
					break;
					
				case Module_Socket_Client_Cmd.cCMDGET_0x14:
					onSearchDone();
					break;
					
				// Connection poll reply. "Connected" shows success, "Connecting" polls again every
				// 5 seconds until 60 seconds have passed, and "Disconnect" or any other status
				// counts as failure.
				case Module_Socket_Client_Cmd.cCMDGET_0x7: // infrastructure setting result
					Module_SDC_Object outclass_connect = new Module_SDC_Object();
					Module_SDC_Object.InfrastructureMode_setting_class inclass_connect = outclass_connect.new InfrastructureMode_setting_class();
					
					Module_Socket_Client_Cmd.mphAPI_Parser_InfrastructureSetting(inclass_connect);
					
					int connect_result;
					if(inclass_connect.WifiStatus.equals("Disconnect")){
						connect_result = 0;
					}
					else if(inclass_connect.WifiStatus.equals("Connected")){
						connect_result = 1;
					}
					else if(inclass_connect.WifiStatus.equals("Connecting")){
						connect_result = 2;
					}
					else{
						Log.i(TAG, "connect_result => NG ");
						connect_result = 0;
					}
					
					switch (connect_result){
						case 0:
							Log.i(TAG, "connect_result = 0");
							mWaitingSec = 0;
							dismissConnectDialog();
							result_connectAP_display(Result_ConnectAP_Fail);
							break;
						case 1:
							Log.i(TAG, "connect_result = 1");
							mWaitingSec = 0;
							dismissConnectDialog();
							result_connectAP_display(Result_ConnectAP_OK);
							break;
						case 2:
							Log.i(TAG, "connect_result = 2");
							// Trace: the count is 0 at Apply and each busy poll adds 5, so the
							// twelfth "Connecting" reply finds 60 and shows the timeout instead of
							// polling again.
							if(mWaitingSec >= Timeout_Limit)
							{
								dismissConnectDialog();
								result_connectAP_display(Result_ConnectAP_Timeout);
							}
							else
							{
								Thread busy_thread = new Thread( new waitConnectBusy());
								busy_thread.start();
							}
							break;
					}
					break;
				case Module_Socket_Client_Cmd.cCMDSET_0x7: // acknowledge of the infrastructure setting
					// The setting is only acknowledged here; its outcome is fetched one second
					// later by GetApplyResultwithDelay.
					if(Module_Socket_Client_Cmd.mphAPI_Parser_ACK()){
						Thread app_thread = new Thread( new GetApplyResultwithDelay() );
						app_thread.start();
					}
					break;
				case Module_Socket_Client_Cmd.cCMDSET_0xb: // acknowledge of the AP scan request
					// The scan request is acknowledged first and its progress is read one second
					// later. A negative ACK starts nothing, so the search dialog stays up.
					if(Module_Socket_Client_Cmd.mphAPI_Parser_ACK()){
						Thread scan_thread = new Thread( new GetResultwithDelay() );
						scan_thread.start();
					}
					break;
				case Module_Socket_Client_Cmd.cCMDGET_0xb: // AP scan result
					
					Module_SDC_Object outclass_result = new Module_SDC_Object();
					Module_SDC_Object.InfrastructureMode_search_class inclass_result = outclass_result.new InfrastructureMode_search_class();
					Module_Socket_Client_Cmd.mphAPI_Parser_Get_ScanningAP_Result(inclass_result);
					
					// Integer.valueOf throws NumberFormatException on non-numeric text; values
					// other than 0, 1 and 2 fall through with no action.
					int scan_result = Integer.valueOf(inclass_result.result);
					
					switch (scan_result){
						case 0:
							Log.i(TAG, "scan_result = 0");
							mWaitingSec = 0;
							dismissSearchDialog();
							result_display(Result_ScanAP_Fail);
							break;
						case 1: // complete
							Log.i(TAG, "scan_result = 1");
							mWaitingSec = 0;
							dismissSearchDialog();
							
							String result_len = inclass_result.result_length;
							Log.i(TAG, "result_len: " + result_len);
							// The scan is complete, so the list is fetched next; its reply,
							// cCMDGET_0x14, builds the picker.
							Module_Socket_Client_Cmd.getInstance().mphAPI_Get_ScanAP_List();
							break;
						case 2: // scanning
							Log.i(TAG, "scan_result = 2");
							// Same 5-second polling and 60-second limit as the connect poll,
							// measured from the reset in onResume or ReSearch.
							if(mWaitingSec >= Timeout_Limit)
							{
								dismissSearchDialog();
								result_display(Result_ScanAP_Timeout);
							}
							else
							{
								Thread busy_thread = new Thread( new waitScanBusy());
								busy_thread.start();
							}
							break;
					}
					break;
					}
			
			
		}
	};
	
	/**
	 * Sleeps 15 seconds off the UI thread, adds them to the wait count, and posts the
	 * manual-reconnect message whatever happened meanwhile.
	 */
	class waitRecover_InstantDisconnect implements Runnable
	{
		public void run()
		{
			try
			{
				Thread.sleep(15000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			mWaitingSec = mWaitingSec + 15;
			handler1.sendEmptyMessage(Activity_SettingStatus_WiFiConnectionSetting.Result_RECONNECT_Manually);
		}
	}
	
	/**
	 * Private message codes for the reconnect flow, handled at the top of handler1.
	 */
	private static final int Result_RECONNECT_Wait = 0;
	private static final int Result_RECONNECT_Timeout = 1;
	private static final int Result_RECONNECT_Manually = 2;
	
	/**
	 * Reconnect watcher: every 5 seconds it checks the phone's current SSID. No SSID means it
	 * waits again, or times out at 60 seconds. A different SSID asks for a manual reconnect. The
	 * same SSID waits for an IP address and then re-polls the connection status.
	 */
	class waitRecover_InstantDisconnectSimpleAP implements Runnable
	{
		public void run()
		{
			try
			{
				Thread.sleep(5000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			mWaitingSec = mWaitingSec + 5;
			
			String cur_ssid = getCurrentSSID();
			Log.i(TAG, "===getCurrentSSID() = "+ cur_ssid +"===");
			if(chkSSIDEmpty(cur_ssid) == true){
				if(mWaitingSec >= Timeout_Limit)
				{
					Log.i(TAG, "===Display connect timeout, and go back to Main===");
					handler1.sendEmptyMessage(Result_RECONNECT_Timeout);
				}
				else
				{
					Log.i(TAG, "===keep re-connect===");
					handler1.sendEmptyMessage(Result_RECONNECT_Wait);
				}
			}
			else{
				// SSIDbeforeInstantDisconnect is recorded when the setting is sent, so this
				// compares against the network the phone was on at that moment.
				if(cur_ssid.equals(SSIDbeforeInstantDisconnect) == true){
					
					while(getWifiInfo() == false)
					{
						if(mWaitingSec < Timeout_Limit)
						{
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							mWaitingSec = mWaitingSec + 5;
						}
						else
						{
							break;
						}
					}
					
					// The loop stops at 60 but this test needs more than 60. Starting at 55 with
					// no IP, one more sleep makes 60, the loop breaks, and the status poll is
					// still sent.
					if(mWaitingSec > Timeout_Limit){
						Log.i(TAG, "===Display connect timeout, and go back to Main===");
						handler1.sendEmptyMessage(Result_RECONNECT_Timeout);
					}
					else{
						Log.i(TAG, "===re-send cCMDGET_0x7===");
						Module_Socket_Client_Cmd.getInstance().mphAPI_Get_InfrastructureSetting();
					}
				}
				else if(cur_ssid.equals(SSIDbeforeInstantDisconnect) == false){
					Log.i(TAG, "===Re-connect OK, but different SSID: "+ cur_ssid +"===");
					Log.i(TAG, "===Let user re-connect MPH manually");
					handler1.sendEmptyMessage(Result_RECONNECT_Manually);
				}
			}
			
		}
	}
	
	/**
	 * Written by sendCmd_Set_InfrastructureSetting right after the command is sent; read by the
	 * reconnect watcher.
	 */
	private String SSIDbeforeInstantDisconnect;
	
	/**
	 * Returns true when the current connection has a nonzero IP address.
	 */
	boolean getWifiInfo()
	{
		boolean hasIp = false;
		
		WifiManager mainWifiObj = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String cur_ssid = mainWifiObj.getConnectionInfo().getSSID();
		
		int cur_ip = mainWifiObj.getConnectionInfo().getIpAddress();
			
		Log.i(TAG, "cur_ssid = " + cur_ssid);
		Log.i(TAG, "cur_ip = " + cur_ip);
		
		if(cur_ip != 0){
			hasIp = true;
		}
		else{
			hasIp = false;
		}
		
		return hasIp;
	}
	
	/**
	 * Returns the SSID text exactly as WifiManager reports it, so comparisons with
	 * SSIDbeforeInstantDisconnect use the same format on both sides.
	 */
	String getCurrentSSID()
	{
		WifiManager mainWifiObj = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		return mainWifiObj.getConnectionInfo().getSSID();
	}
	/**
	 * Treats "" and "0x" as no current network; cur_ssid must not be null, or equals throws.
	 */
	boolean chkSSIDEmpty(String cur_ssid)
	{
		if(cur_ssid.equals("") ||
			cur_ssid.equals("0x")){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Scan progress poll: sleeps 5 seconds, adds them to the wait count, and asks for the scan
	 * result again; the reply comes back to handler1.
	 */
	class waitScanBusy implements Runnable
	{
		public void run()
		{
			try
			{
				Thread.sleep(5000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			mWaitingSec = mWaitingSec + 5;
			Module_Socket_Client_Cmd.getInstance().mphAPI_Get_ScanningAP_Result();
		}
	}
	
	/**
	 * Connect status poll: same 5-second sleep and count as the scan poll, but asks for the
	 * infrastructure setting, whose reply carries WifiStatus.
	 */
	class waitConnectBusy implements Runnable
	{
		public void run()
		{
			try
			{
				Thread.sleep(5000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			mWaitingSec = mWaitingSec + 5;
			Module_Socket_Client_Cmd.getInstance().mphAPI_Get_InfrastructureSetting();
		}
	}
	
	/**
	 * One-second pause after the scan ACK before the first progress poll; it does not add to the
	 * wait count.
	 */
	class GetResultwithDelay implements Runnable
	{
		public void run()
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			Module_Socket_Client_Cmd.getInstance().mphAPI_Get_ScanningAP_Result();
		}
	}
	
	/**
	 * One-second pause after the setting ACK before the first status poll; like the scan version,
	 * it does not add to the wait count.
	 */
	class GetApplyResultwithDelay implements Runnable
	{
		public void run()
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			Module_Socket_Client_Cmd.getInstance().mphAPI_Get_InfrastructureSetting();
		}
	}
	
	/**
	 * Scan result messages are fixed English strings; an unknown code shows the fail text.
	 */
	void result_display(int result)
	{
		String str_result;
		
		switch(result){
			case Result_ScanAP_OK:
				str_result = "Scanning OK !";
				break;
			case Result_ScanAP_Fail:
				str_result = "Scanning Fail !";
				break;
			case Result_ScanAP_Timeout:
				str_result = "Scanning Timeout !";
				break;
			default:
				str_result = "Scanning Fail !";
				break;
		}
		displayMessageWithButton(str_result);
		
		Log.i(TAG, "result_display: " + str_result);
	}
	
	/**
	 * Every code except OK shows the failed text, so a timeout looks the same as a failure. The
	 * link flag is cleared and FinishFlag is set, so OK then closes the screen.
	 */
	void result_connectAP_display(int result)
	{
		String str_result;
		
		switch(result){
			case Result_ConnectAP_OK:
				str_result = getString(R.string.Infrastructure_Connection_Succeeded);
				break;
			case Result_ConnectAP_Fail:
				str_result = getString(R.string.Infrastructure_Connection_Failed);
				break;
			case Result_ConnectAP_Timeout:
				str_result = getString(R.string.Infrastructure_Connection_Failed);
				break;
			default:
				str_result = getString(R.string.Infrastructure_Connection_Failed);
				break;
		}
		
		Model_GlobatVariable.g().Infrastructure_link_Set(false);
		
		FinishFlag = true;
		displayMessageWithButton(str_result);
		
		Log.i(TAG, "result_connectAP_display("+ String.valueOf(result) + "): " + str_result);
		
	}
	/**
	 * Replaces any current message with the please-reconnect prompt, whose OK button returns to
	 * Main.
	 */
	void result_Reconnect_display()
	{
		if (msg_dialog != null)
		{
			msg_dialog.dismiss();
			msg_dialog = null;
		}

		msg_builder = new CustomDialog_TwoBtn_Builder( Activity_SettingStatus_WiFiConnectionSetting.this );
		msg_builder.setMessage(R.string.Dialog_PleaseReConnect);
		msg_builder.setPositiveButton(R.string.GeneralUI_OK, reconnect_Btn_listener);
		msg_dialog = msg_builder.create();
		msg_dialog.setDisplayWaitingIcon(false);
		msg_dialog.show();	

		Log.i(TAG, "result_Reconnect_display()");
	}
	/**
	 * Manual mode starts from an empty form; the AP list dialog was already dismissed by the click
	 * handler.
	 */
	void manualSelectLayout()
	{
		SetConnectByManual = true;
		setlayoutInit();
	}
	
	void listSelectLayout()
	{
	}
	
	
	/**
	 * Builds and sends the infrastructure setting. Manual mode sends communicationMode "1" with
	 * the typed SSID and spinner security. List mode sends "0" with the AP's list number in the
	 * ssid field. Security text maps to codes as None 0, WPA 1, WPA2 2, WEP 4.
	 */
	void sendCmd_Set_InfrastructureSetting()
	{
		Module_SDC_Object outclass = new Module_SDC_Object();
		Module_SDC_Object.InfrastructureMode_setting_class inclass = outclass.new InfrastructureMode_setting_class();
				
		if(SetConnectByManual){
			Log.i(TAG, "Set Connect By Manual");
			
			inclass.communicationMode = "1";
			inclass.ssid = mSSID.getText().toString() ; 		// WiFi SSID
			if(spinnerSecurity.getSelectedItemPosition() == 1){	//WEP
				inclass.securityMode = "4";
			}
			else if(spinnerSecurity.getSelectedItemPosition() == 2){ //WPA
				inclass.securityMode = "1";
			}
			else if (spinnerSecurity.getSelectedItemPosition() == 3){ //WPA2
				inclass.securityMode = "2";
			}
			else{
				inclass.securityMode = "0";			// 0(None), 4(WEP), 1(WPA), 2(WPA2)
			}
			inclass.Password = mEditTextPW.getText().toString() ; 
		}
		else{
			Log.i(TAG, "Set Connect By AP list");
			
			inclass.communicationMode = "0";
			// In list mode the device is given the entry's number field from the scan, not the
			// SSID text.
			inclass.ssid = Select_AP.number;
			
			if(Select_AP.security.equalsIgnoreCase("WEP")){
				inclass.securityMode = "4";
			}
			else if(Select_AP.security.equalsIgnoreCase("WPA")){
				inclass.securityMode = "1";
			}
			else if(Select_AP.security.equalsIgnoreCase("WPA2")){
				inclass.securityMode = "2";
			}
			else{
				inclass.securityMode = "0";			// 0(None), 4(WEP), 1(WPA), 2(WPA2)
			}
			
			// inputPW is set only by the password dialog, so an open AP picked from the list sends
			// whatever value that field already holds.
			inclass.Password = inputPW; 
		}
		
		inclass.WifiStatus = "0";
		inclass.PasswordLen = "0";
		inclass.IP_Addr = "0.0.0.0";
		
		// sending CMD
		Module_Socket_Client_Cmd.getInstance().mphAPI_Set_InfrastructureSetting(inclass);
		
		// The progress dialog is shown after the send, so a reply arriving later dismisses this
		// dialog rather than an earlier one.
		displayConnectDialog();
		
		Model_GlobatVariable.g().Infrastructure_link_Set(true);
		
		// Captured after the command is sent, for the reconnect watcher to compare against.
		SSIDbeforeInstantDisconnect = getCurrentSSID();
	}
	
	/**
	 * true shows the password as plain text with the checked icon and "show" label; false masks it
	 * with the empty icon and "hide" label.
	 */
	void showPWCheck(boolean set)
	{
		Drawable check = getResources().getDrawable(R.drawable.btn_checkbox_check);
		Drawable empty = getResources().getDrawable(R.drawable.btn_checkbox_empty);
		
		if(set){
			mEditTextPW.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
			mShowPWCheck_text.setText(R.string.WiFi_Status_SimpleAPSetting_Security_Password_Show);
			mShowPWCheck_img.setImageDrawable(check);
		}
		else{
			mEditTextPW.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
			mShowPWCheck_text.setText(R.string.WiFi_Status_SimpleAPSetting_Security_Password_Hide);
			mShowPWCheck_img.setImageDrawable(empty);
		}
			
	}
	
	/**
	 * Live check of the password typed in the password dialog against the chosen AP's security:
	 * open passes, WEP needs 5, 10, 13 or 26 characters in WEP format, and anything else needs
	 * 8–63 printable ASCII characters.
	 */
	boolean dialogConnectCheck()
	{
		boolean result = false;
		
		if(Select_AP.security.equalsIgnoreCase("OPEN") ||
			Select_AP.security.equalsIgnoreCase("None")){
			result = true;
		}
		else{
			String chk_str = curPW.getText().toString();
			int chk_leng = chk_str.length();
			
			if(Select_AP.security.equalsIgnoreCase("WEP")){
				if(chk_leng == 5 || chk_leng == 10 ||
					chk_leng == 13 || chk_leng == 26){
					
					if(checkWEPformat(chk_str))
						result = true;
				}
			}
			else{
				final int PWDminLength = 8;
				final int PWDmaxLength = 63;
				
				if(chk_leng >= PWDminLength && chk_leng <= PWDmaxLength){
					if(checkPrintableASCIIChar(chk_str))
						result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Checks the manual form in order: SSID length 1–20, SSID characters, then the password for
	 * the chosen security. Each failure shows one toast and returns false; for example, WEP with
	 * "abc" fails on length 3.
	 */
	boolean applyCheck()
	{
		boolean result = false;
		final int SSIDminLength = 1;
		final int SSIDmaxLength = 20;
		
		String mselection = spinnerSecurity.getSelectedItem().toString();
		
		if(mSSID.getText().length() >= SSIDminLength && mSSID.getText().length() <= SSIDmaxLength){
			if(!checkPrintableASCIIChar(mSSID.getText().toString())){
				Toast.makeText(this, "Invalid SSID format", Toast.LENGTH_SHORT).show();
			}
			else if(mselection.equalsIgnoreCase("None")	||
				mselection.equalsIgnoreCase("OPEN")){
				
				result = true;
			}
			else{
				// The spinner labels are exact strings, so a case-sensitive compare is enough for
				// "WEP"; WPA and WPA2 both take the else branch.
				if( mselection.equals("WEP") ){
					
					int chk_leng = mEditTextPW.getText().length();
					
					if(chk_leng == 5 || chk_leng == 10 ||
						chk_leng == 13 || chk_leng == 26){
						if(!checkWEPformat(mEditTextPW.getText().toString())){
							Toast.makeText(this, "Invalid password format", Toast.LENGTH_SHORT).show();
						}
						else{
							result = true;
						}
					}
					else{
						final String description = "Invalid password length";
						Toast.makeText(this, description, Toast.LENGTH_SHORT).show();
					}
				}
				else{
					final int PWDminLength = 8;
					final int PWDmaxLength = 63;
					
					if(mEditTextPW.getText().length() >= PWDminLength && mEditTextPW.getText().length() <= PWDmaxLength){
						if(!checkPrintableASCIIChar(mEditTextPW.getText().toString())){
							Toast.makeText(this, "Invalid password format", Toast.LENGTH_SHORT).show();
						}
						else{
							result = true;
						}
					}
					else{
						Toast.makeText(this, "Invalid password length", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		else{
			Toast.makeText(this, "Invalid SSID length", Toast.LENGTH_SHORT).show();
		}
		
		return result;
	}
	/**
	 * Accepts only characters from space through '~' (0x20–0x7E); null or empty returns false, and
	 * the first character outside that range returns false at once.
	 */
	boolean checkPrintableASCIIChar(String input_str)
	{
		boolean result = false;
		
		if(input_str == null || input_str.length() == 0){
			result = false;
		}
		else{
			for(int i = 0; i < input_str.length(); i++){
				char ch = input_str.charAt(i);
				
				if(ch > '~' || ch < ' '){
					return result;
				}
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * Lengths 5 and 13 allow letters and digits; 10 and 26 allow hex digits only. Any other
	 * non-empty length passes with no character check, so callers test the length first.
	 */
	boolean checkWEPformat(String WEP_PWD)
	{
		boolean result = false;
		
		if(WEP_PWD == null || WEP_PWD.length() == 0){
			result = false;
		}
		else{
			if(WEP_PWD.length() == 5 || WEP_PWD.length() == 13){
				for(int i = 0; i < WEP_PWD.length(); i++){
					char ch = WEP_PWD.charAt(i);
					
					if(!(ch >= '0' && ch <= '9') &&
						!(ch >= 'A' && ch <= 'Z') &&
						!(ch >= 'a' && ch <= 'z')){
						
						return result;
					}
				}
			}
			
			if(WEP_PWD.length() == 10 || WEP_PWD.length() == 26){
				for(int i = 0; i < WEP_PWD.length(); i++){
					char ch = WEP_PWD.charAt(i);
					
					if(!(ch >= '0' && ch <= '9') &&
						!(ch >= 'A' && ch <= 'F') &&
						!(ch >= 'a' && ch <= 'f')){
						
						return result;
					}
				}
			}
			result = true;
		}
		
		return result;
	}
	
	
	/**
	 * Opens the password dialog for the chosen AP with its SSID as title and security as message;
	 * its buttons go to onConnectAPListener.
	 */
	void connect_to_selected_AP()
	{
		if (pw_dialog != null)
			{
				pw_dialog.dismiss();
				pw_dialog = null;
			}

		pw_builder = new CustomDialog_ApplyWithPassword_Builder(Activity_SettingStatus_WiFiConnectionSetting.this);
		pw_builder.setTitle(Select_AP.ssid);
		pw_builder.setMessage(Select_AP.security);
		pw_builder.setExitClass(this, Activity_SettingStatus_WifiSetting.class);
		pw_builder.setPositiveButton(R.string.network_connect, onConnectAPListener);
		pw_builder.setNegativeButton(R.string.GeneralUI_Cancel, onConnectAPListener);
		pw_dialog = pw_builder.create();
		pw_dialog.show();
		
		// The password field is looked up after show() so the dialog's layout is in place; the
		// activity then validates each keystroke in onTextChanged.
		curPW = (EditText) pw_dialog.findViewById(R.id.editTextPW);
		curPW.addTextChangedListener(this);
		
		Log.i(TAG, "connect to AP : " + Select_AP.ssid);
	}
	
	private DialogInterface.OnClickListener onConnectAPListener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
						{
							// Cancel rebuilds the AP list from the stored scan buffer without a
							// new scan, so the user can pick again.
							case DialogInterface.BUTTON_NEGATIVE:

								dialog.dismiss();
								Log.i(TAG, "onClick to cancel connect");
								onSearchDone();
								break;
							case DialogInterface.BUTTON_POSITIVE:

								// The password is captured before the dialog is dismissed and then
								// sent with the selected AP.
								inputPW = curPW.getText().toString();
								Log.i(TAG, "onClick to connect AP");
								dialog.dismiss();
								
								sendCmd_Set_InfrastructureSetting();
								break;
						}
				}

		};

	@Override
	public void afterTextChanged(Editable s)
	{
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}
	
	/**
	 * Enables the connect button only while dialogConnectCheck passes, for example once a WPA2
	 * password reaches 8 printable characters; it relies on pw_builder from the current password
	 * dialog.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		boolean rtn = dialogConnectCheck();
		
		if (rtn)
			{ // set enable
				pw_builder.positiveButton.setEnabled(true);
				pw_builder.positiveButton.setTextColor(getResources().getColorStateList(R.drawable.btn_text_color));
			}
		else
			{ // set disable
				pw_builder.positiveButton.setEnabled(false);
				pw_builder.positiveButton.setTextColor(getResources().getColor(R.color.mph_color_gray100));
			}
	}
	
}
