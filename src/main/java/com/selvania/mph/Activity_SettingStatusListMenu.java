/*
 * Shows a three-row status and settings menu for a connected printer and runs the reconnection
 * flow around it. On each resume that is not part of an NFC or QR hand-off, it shows a connecting
 * dialog, asks the socket module to check the link and starts a polling thread. If the link stays
 * down, the flow falls back to a chooser that offers NFC, a QR scan or a Bonjour network search.
 * Worker threads never touch views; they post codes to handler1 or handler_bonjour, and handler1
 * drops every message while the activity is not in front. All transient messages share the single
 * msg_dialog field, so each helper dismisses the previous dialog before it builds a new one.
 */
package com.selvania.mph;

import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;

/**
 * Serves as the NFC/QR chooser's button handler, the detector's delegate and the TextWatcher for
 * all three password fields, so all of those callbacks arrive in this activity.
 */
public class Activity_SettingStatusListMenu extends ListActivity implements Activity_CustomDialog_NFCQRcode.CustomDialog_NFCQRcode_Builder.NFCQrcodeButtonHandle, Model_NFCQRcodeDetect.Model_NFCQRcodeDetectProtocol, TextWatcher {

	private static final String TAG = Activity_SettingStatusListMenu.class.getSimpleName();
	
	private boolean printerLanguageTestFlag = false;
	private String[] main_list;
	private String[] extrainfo_list;
	private int[] resIds;
	private ListView listview;
	/**
	 * Number of menu rows the adapter builds; prepareList fills only the first three of the
	 * NUMBER_OF_MAIN_ITEMS slots.
	 */
	private int draw_count = NUMBER_OF_DRAW_ITEMS;
	private static final int NUMBER_OF_MAIN_ITEMS = 5;
    private static final int NUMBER_OF_DRAW_ITEMS = 3;
	/**
	 * Message codes for handler1, posted by the threads and callbacks in this class; handler1 also
	 * receives the socket command codes that the module delivers through the same handler.
	 */
	private static final int DISPLAY_LIST_REFRESH = 0xC1; 
	private static final int DISPLAY_WIFI_SYSTEM_SETTING = 0xB1; 
	private static final int DISPLAY_NFC_DIALOG = 0xA1; 
	private static final int DISPLAY_LINK_BONJOUR_FAIL = 0xD1;
	/**
	 * Shared by prepareList, which sets it to 5, and displayBonjourResult, which sets it to the
	 * number of devices found; after a search that found 2 printers, the next prepareList
	 * reallocates its arrays.
	 */
	private int list_count;
	private ImageButton mBtn_Back;
	private ImageButton mBtn_Home;
	private ImageButton mBtn_Refresh;
	private TextView mTitle_BarTV;
	private Button mTitle_Barbtn_L;
	private Button mTitle_Barbtn_R;
	private Activity_CustomDialog_NFCQRcode nfc_dialog;
	private Activity_CustomDialog_NFCQRcode.CustomDialog_NFCQRcode_Builder nfc_builder;
	private Activity_CustomDialog_TwoBtn msg_dialog;
	private Activity_CustomDialog_APList apList_dialog;
	private Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder msg_builder;
	private Activity_CustomDialog_Password.CustomDialog_Password_Builder pw_builder;
	private Activity_CustomDialog_Password pw_dialog;
	private Activity_CustomDialog_APList.CustomDialog_APList_Builder apList_builder;
	private Model_NFCQRcodeDetect nfcQrcodeManager;
	/**
	 * True while an NFC tap or QR scan is in progress; onResume skips its connection check while
	 * the flag is set.
	 */
	private boolean nfcQRcodeDetectStart = false;
	public Module_SDC_Object.GeneralInfo_class inclass;
	/**
	 * Admin password as last reported by the printer; checkPasswordValid compares the typed
	 * current password against it.
	 */
	private String curPWD_form_MPH = "";
	private EditText curPW;
	private EditText newPW;
	private EditText rePW;
	private WifiManager mainWifiObj;
	/**
	 * Set by a polling thread for its whole run so that onResume and linkBonjourResult do not
	 * start a second poller; it is written on worker threads and read on the UI thread.
	 */
	private boolean isConnecting = false;
	/**
	 * Set when the system Wi-Fi settings open; if the next connection check fails while a network
	 * is up, handler1 starts a Bonjour search instead of showing the chooser.
	 */
	private boolean isGOSystemWifiSetting = false;
	private Model_BonjourSearch mBonjourSearch;
	/**
	 * Model names and IP addresses from the last Bonjour search; the list click reads both lists
	 * at the same index.
	 */
	private ArrayList<String> mArrayList_Model;
	private ArrayList<String> mArrayList_IP;
	private String mBonjourIPAddr;
	/**
	 * Gates handler1 and the notify callbacks so that no dialog is built while the activity is
	 * paused.
	 */
	private boolean activityIsForeground = false;
	
  //-----------------------------------------------------
  // onCreate()
  //-----------------------------------------------------
  public void onCreate(Bundle savedInstanceState){
	  super.onCreate(savedInstanceState);
	  // The custom title must be requested before setContentView and its layout set with
	  // setFeatureInt afterwards, otherwise findViews cannot find the title bar views.
	  requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	  setContentView(R.layout.status_setting_listmenu);
	  getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
	  findViews();
	  setAppCustomTitle();
	  // The arrays must be filled before setAdapter, because the adapter builds every row view in
	  // its constructor.
	  prepareList();  
	  setAdapter();

		nfcQrcodeManager=Model_NFCQRcodeDetect.getNFCQRCodeModule(this);
		nfcQrcodeManager.delegate=this;  
		
		// Routes socket command replies to handler1 while this screen is active; onPause registers
		// the same handler with the flag set to true.
		Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, false);
  }

  //-----------------------------------------------------
  // onPause()
  //-----------------------------------------------------
  protected void onPause() {
	  super.onPause();
	  Log.i(TAG, "onPause");
	  // Cleared first so that handler1 ignores any message that is already queued from here on.
	  activityIsForeground = false;
	  if (msg_dialog != null)
	  	msg_dialog.dismiss();
		nfcQrcodeManager.onPause();
		Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, true);
  }
  
  //-----------------------------------------------------
  // onResume()
  //-----------------------------------------------------
  protected void onResume() {
	  super.onResume();
	  activityIsForeground = true;
	  Log.i(TAG, "onResume");
	  Log.i(TAG, nfcQrcodeManager.parentActivity.toString());
	  Log.i(TAG, toString());
	  // Registers handler1 again with the flag false, undoing the registration made in onPause.
	  Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, false);
	  nfcQrcodeManager.onResume();  
	  // Android delivers onActivityResult and onNewIntent before onResume, so a returning QR scan
	  // or NFC tap has already raised the flag and the check below is skipped.
	  if (nfcQRcodeDetectStart == false){ 	
		  if (nfc_dialog != null)
		  {
			  nfc_dialog.dismiss();
			  nfc_dialog = null;
		  }
		  // The poll below runs for about six seconds; on failure it posts DISPLAY_NFC_DIALOG, and
		  // either way it ends with a list refresh.
		  connectingDialog();
		  Module_Socket_Client_Cmd.getInstance().mphAPI_CheckConnect();
		  if (isConnecting == false){
			  new Thread(new checkMPHConnect()).start();
		  }
	  }
  }
  
  //-----------------------------------------------------
  // onNewIntent()
  //-----------------------------------------------------
  public void  onNewIntent(Intent intent) {
   		Log.i(TAG, "onNewIntent");
		// The connecting dialog appears even for an intent with no NFC action; the flag is then
		// left as it was, and onResume replaces this dialog when it runs its own check.
		connectingDialog();
		Log.i(getPackageName(),"onNewIntent"+intent);
		// Keeps getIntent in step with the latest tag intent.
		setIntent(intent);
		
		// NDEF and tech discoveries are handled the same way: both enter detection mode and pass
		// the intent to the detector.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) { 
			Log.i("processWifiNfc", "ACTION_NDEF_DISCOVERED");
			nfcQRcodeDetectStart = true;
			nfcQrcodeManager.onNewIntent(intent);	
		} else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())){
			Log.i("processWifiNfc", "ACTION_TECH_DISCOVERED");	
			nfcQRcodeDetectStart = true;
			nfcQrcodeManager.onNewIntent(intent);	
		} else {
			Log.i("processWifiNfc", "none");
		}
	}
	
	//------------------------------------------------------------
	// onActivityResult(): scan result.
	//------------------------------------------------------------
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		String tapNFC_String;

		// Request code 0 is the code returnFromNFCQRcodeDialog uses when it starts
		// CaptureActivity.
		switch (requestCode) {
			// QR Code.
			case 0:
				switch (resultCode) {
					case RESULT_OK:
						// The scanned text arrives in the KEY_COUNT_SET extra; the flag is raised
						// before the detector runs so that the onResume that follows skips its own
						// connection check.
						tapNFC_String = data.getExtras().getString("KEY_COUNT_SET");
						nfcQRcodeDetectStart = true;
						nfcQrcodeManager.onActivityResult(tapNFC_String);
						break;
					default:
						break;
				}
				break;
				default:
					break;
		}
	}	
	
  //-----------------------------------------------------
  // set_LinkToBonjour_Result()
  //-----------------------------------------------------
  private void set_LinkToBonjour_Result(String ip){
	   // Points the socket module at the chosen address, restarts the connection, then saves the
	   // address under slot 1 as currentPrinterIP1, selectedPrinterIP1 and bonjourPrinterIP1 in
	   // the MPD preferences; commit writes synchronously.
	   int linkpos = 1;
	   SharedPreferences sharedPreferences = getSharedPreferences("MPD", Context.MODE_PRIVATE);
		 SharedPreferences.Editor spEditor = sharedPreferences.edit();

	   Module_Socket_Client_Cmd.getInstance().set_Bonnjour_IP(ip);
	   Module_Socket_Client_Cmd.getInstance().InitConnect();	   
		 spEditor.putString("currentPrinterIP"+String.valueOf(linkpos), ip);	  	 
		 spEditor.putString("selectedPrinterIP"+String.valueOf(linkpos), ip);
		 spEditor.putString("bonjourPrinterIP"+String.valueOf(linkpos), ip);		 	 	 
		 spEditor.commit();		      	  
	}	
   
  //-----------------------------------------------------
  // set_Link_Default()
  //-----------------------------------------------------
  private void set_Link_Default(){
	   int linkpos = 1;
	   SharedPreferences sharedPreferences = getSharedPreferences("MPD", Context.MODE_PRIVATE);
		 SharedPreferences.Editor spEditor = sharedPreferences.edit();		 
		 // Performs the same writes as set_LinkToBonjour_Result but uses the module's fixed
		 // SERVER_IP, which replaces any earlier Bonjour choice.
		 String ip = Module_Socket_Client_Cmd.SERVER_IP;
		 
	   Module_Socket_Client_Cmd.getInstance().set_Bonnjour_IP(ip);
	   Module_Socket_Client_Cmd.getInstance().InitConnect();	   
		 spEditor.putString("currentPrinterIP"+String.valueOf(linkpos), ip);	  	 
		 spEditor.putString("selectedPrinterIP"+String.valueOf(linkpos), ip);
		 spEditor.putString("bonjourPrinterIP"+String.valueOf(linkpos), ip);		 	 	 
		 spEditor.commit();		
	}		   
	
  //-----------------------------------------------------
  // setAppCustomTitle()
  //-----------------------------------------------------
  private void setAppCustomTitle(){
    // Only the back button stays usable; home is hidden but keeps its space, while refresh is
    // removed from the layout.
    mTitle_BarTV.setText(R.string.status_setting_title);
		mTitle_Barbtn_L.setVisibility(View.INVISIBLE);
		mTitle_Barbtn_R.setVisibility(View.INVISIBLE);   
	  mBtn_Home.setVisibility(View.INVISIBLE);
    mBtn_Refresh.setVisibility(View.GONE);	  	
	}
	
  //-----------------------------------------------------
  // findViews()
  //-----------------------------------------------------
  private void findViews() {
	  mTitle_BarTV = (TextView) findViewById(R.id.custom_titlebar);
	  mTitle_Barbtn_L = (Button) findViewById(R.id.header_left_btn);
	  mTitle_Barbtn_R = (Button) findViewById(R.id.header_right_btn);
	  mBtn_Back = (ImageButton) findViewById(R.id.btn_back);
	  // This is the only view that gets the listener, which is why its cast to ImageButton holds.
	  mBtn_Back.setOnClickListener(listener);
	  mBtn_Home = (ImageButton) findViewById(R.id.btn_home);
	  mBtn_Refresh = (ImageButton) findViewById(R.id.btn_refresh);
	  listview = getListView();
	}
 
  //-----------------------------------------------------
  // refreshView()
  //-----------------------------------------------------
  public void refreshView(){	 
	  // Rebuilds the titles and creates a fresh adapter; notifyDataSetChanged then redraws the
	  // list with that new adapter.
	  prepareList();  
	  setAdapter();
	  ((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
  }	

  //-----------------------------------------------------
  // onListItemClick()
  //-----------------------------------------------------
  protected void onListItemClick(ListView l, View v, int position, long id) {
	  // getItemId returns the position, so id is the row index 0, 1 or 2.
	  super.onListItemClick(l, v, position, id);	
      Intent intent;			
	  if(id == 0)
	  {
		  intent = new Intent(Activity_SettingStatusListMenu.this, Activity_SettingStatus_DeviceInfo.class);
	      startActivity(intent);			
	  }
	  else if(id == 1)
	  {
		  intent = new Intent(Activity_SettingStatusListMenu.this, Activity_SettingStatus_WifiSetting.class);
	      startActivity(intent);				  
	  }
	  else if(id == 2)
	  {
		  // Row 2 opens no screen: it shows the module's setting dialog and requests the admin
		  // password. The reply reaches handler1 as cCMDGET_0xa, which then opens changePWDialog.
		  Module_Socket_Client_Cmd.getInstance().displaySettingDialog(true);
		  Module_Socket_Client_Cmd.getInstance().mphAPI_Get_MPH_ADMIN_PWD();		  
	  }
  }
		  
  //-----------------------------------------------------
  // OnClickListener()
  //-----------------------------------------------------
  private View.OnClickListener listener=new View.OnClickListener() {
      public void onClick(View v){
          ImageButton button = (ImageButton) v;
          switch (button.getId()) {
          case R.id.btn_back:
        	  finish();
        	  break;
          }
      }
  };
 
  //-----------------------------------------------------
  // setAdapter()
  //-----------------------------------------------------
  private void setAdapter(){ 
	  // Each call creates a new adapter, so every row view is inflated again.
	  listview.setAdapter(new ListViewAdapterStatus(main_list, extrainfo_list, resIds));
	  Log.d(TAG, "did run setAdapter");
  }
      	  
  //-----------------------------------------------------
  // prepareList()
  //-----------------------------------------------------
  private void prepareList(){
	  Log.d(TAG, "prepareList()");
	  // Arrays are reallocated only on first use or after displayBonjourResult has changed
	  // list_count; otherwise the existing arrays are overwritten in place.
	  if( (main_list == null) || (list_count != NUMBER_OF_MAIN_ITEMS) ){
          list_count = NUMBER_OF_MAIN_ITEMS;
          main_list = new String[list_count];
          extrainfo_list = new String[list_count];
          resIds = new int[list_count];
      }

		// Indexes 0 to 2 line up with the three rows the adapter draws, and each row's position is
		// the id that onListItemClick switches on.
		main_list[0] = getString(R.string.Printer_Detail_StatusSetting_DeviceInformation);
		resIds[0] = R.drawable.ic_printer_info;
	  
		main_list[1] = getString(R.string.Printer_Detail_StatusSetting_WiFiSetting);
		resIds[1] = R.drawable.ic_wifi_printer;		
	  
		main_list[2] = getString(R.string.WiFi_Status_ChangePassword_Title);
		resIds[2] = R.drawable.ic_changepwd;		
	  
		Log.d(TAG, "help list length = " + String.valueOf(main_list.length));
  }
	  
	//~ class ListViewAdapterStatus() --------------------------------------------------------
	public class ListViewAdapterStatus extends BaseAdapter {
		View itemViews[];

	    public ListViewAdapterStatus(String[] itemTitles, String[] itemTexts, int[] itemImageRes) {
	      // Reads the first draw_count entries of each array, so every array passed in must hold
	      // at least three elements.
	      itemViews = new View[draw_count];
		  for (int i = 0; i < draw_count; i++ ) {
		  itemViews[i] = makeItemView(itemTitles[i], itemTexts[i], itemImageRes[i]);
		  Log.d(TAG, "itemView["+String.valueOf(i)+"]: title=" + itemTitles[i] + ", text=" + itemTexts[i]);
	      }	    	  
	    }

	    public int getCount() {
	      return itemViews.length;
	    }

	    public View getItem(int position) {
	      return itemViews[position];
	    }

	    public long getItemId(int position) {
	      return position;
	    }

	    /**
	     * Builds one row from the title and icon and forces both the icon and the selection arrow
	     * to be visible.
	     */
	    public View makeItemView(String strTitle, String strText, int resId) {	    	
	    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	View itemView = inflater.inflate(R.layout.item_no_details, null);

	    	// title
	        TextView title = (TextView) itemView.findViewById(R.id.itemNoDetaiTitle);
	        title.setText(strTitle);
	        // Image
	        ImageView image = (ImageView) itemView.findViewById(R.id.itemNoDetailImage);
	        image.setVisibility(View.VISIBLE);
	        image.setImageResource(resId);
	        
	        ImageView arrow = (ImageView) itemView.findViewById(R.id.btn_sel_arrow);
	        arrow.setVisibility(View.VISIBLE);
	        
	        return itemView;
	    }		    

	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Returns the prebuilt view, so scrolling never recreates a row.
	        return itemViews[position];
	    }
	    
	}
//-------------------	
	
  //-----------------------------------------------------
  // openSystemWifiSetting()
  //-----------------------------------------------------
  private void openSystemWifiSetting(){
	  // The flag is set before leaving so that, after the user returns, a failed connection check
	  // on a working network leads straight to a Bonjour search.
	  isGOSystemWifiSetting = true;
	  startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));	
	}

  //-----------------------------------------------------
  // changePWDialog()
  //-----------------------------------------------------
  void changePWDialog(){	  
	    // OK is registered as the negative button and Cancel as the positive one;
	    // changePassword_listener depends on this pairing and validates only on BUTTON_NEGATIVE.
	    pw_builder = new Activity_CustomDialog_Password.CustomDialog_Password_Builder(this);    
	    pw_builder.setTitle(R.string.APP_Setting_ChangePW);
	    pw_builder.setExitClass(this, Main.class);
	    pw_builder.setPositiveButton(R.string.GeneralUI_Cancel,
	        changePassword_listener);
	    pw_builder.setNegativeButton(R.string.GeneralUI_OK,
		        changePassword_listener);	    
	    pw_dialog = pw_builder.create();
	    // The fields come from the created dialog, so create must run before these lookups; every
	    // field reports to this activity's onTextChanged, which enables OK.
	    curPW = (EditText)pw_dialog.findViewById(R.id.editTextCurPW);
	    newPW = (EditText)pw_dialog.findViewById(R.id.editTextNewPW);
	    rePW = (EditText)pw_dialog.findViewById(R.id.editTextRePW);
        newPW.addTextChangedListener(this);
        rePW.addTextChangedListener(this);
        curPW.addTextChangedListener(this);	    
	    curPW.requestFocus();	  	    
	    pw_dialog.show();
  }
  
  //-----------------------------------------------------
  // displayPasswordNotMatchDialog()
  //-----------------------------------------------------
  void displayPasswordNotMatchDialog(){	  
	    // OK comes back through changePassword_listener as BUTTON_POSITIVE, which only closes this
	    // message, so the password dialog behind it stays open.
	    msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);    
	    msg_builder.setMessage(R.string.APP_Setting_NoMatchPW);
	    msg_builder.setPositiveButton(R.string.GeneralUI_OK, changePassword_listener);   
	    msg_dialog = msg_builder.create();
	    msg_dialog.setDisplayWaitingIcon(false);
	    msg_dialog.show();
  }	
  
  //-----------------------------------------------------
  // checkPasswordValid()
  //-----------------------------------------------------
  boolean checkPasswordValid(){
	  
	  // Passes only when the current entry equals the printer's password, both new entries match,
	  // and the new password is exactly six characters. For example, new 123456 with repeat 123456
	  // passes, while repeat 123457 fails.
	  return curPW.getText().toString().equals(curPWD_form_MPH) && newPW.getText().toString().equals(rePW.getText().toString()) && newPW.getText().toString().length() == 6;
  }
  
  //-----------------------------------------------------
  // showNFCQRcodeDialog()
  //-----------------------------------------------------
  void showNFCQRcodeDialog() {
		Log.d(TAG, "Model_GlobatVariable.g().appPause = "+Model_GlobatVariable.g().appPause);
		// Before offering NFC, QR or search again, this resets the stored link to SERVER_IP and
		// clears the Wi-Fi-settings flag, and it does both even when the chooser is not shown.
		set_Link_Default();
		isGOSystemWifiSetting = false;
	  
		// Nothing is shown while the global appPause flag is set.
		if (Model_GlobatVariable.g().appPause==false) {
				nfc_builder = new Activity_CustomDialog_NFCQRcode.CustomDialog_NFCQRcode_Builder(this);
				nfc_builder.setTitle(R.string.WiFi_Status_SimpleAPInformationTitle);
				nfc_builder.setExitClass(this, Main.class);
				nfc_builder.setDelegate(this);
				nfc_dialog = nfc_builder.create();
				// On a device without NFC enabled, the chooser hides its NFC choice.
				if(nfcQrcodeManager.checkNFCEnable()==false){
					nfc_dialog.hideNFCButton();
				}
					
			nfc_dialog.show();
		}   
  }
	
  //-----------------------------------------------------
  // connectingDialog()
  //-----------------------------------------------------
  void connectingDialog(){
		// Only one reference to a message dialog is kept, so the old one is dismissed here; a
		// dialog that stayed on screen would lose its only handle.
		if( msg_dialog != null) {
			msg_dialog.dismiss();
			msg_dialog = null;
		}		
	    // This dialog has no buttons, so it stays until a polling thread, dismissDialog or a later
	    // message removes it.
	    msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
	    msg_builder.setMessage(R.string.Dialog_Connecting);
	    msg_dialog = msg_builder.create();
	    msg_dialog.show();
  }
	
  //-----------------------------------------------------
  // searchDialog()
  //-----------------------------------------------------
  void searchDialog(){
		if( msg_dialog != null) {
			msg_dialog.dismiss();
			msg_dialog = null;
		}		
	    msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
	    // Follows the same pattern as connectingDialog but shows the Bonjour searching text;
	    // dismissSearchDialog removes it.
	    msg_builder.setMessage(R.string.Dialog_Searching_Bonjour);
	    msg_dialog = msg_builder.create();
	    msg_dialog.show();
  }
  
  //-----------------------------------------------------
  // displayMessageWithoutButton()
  //----------------------------------------------------- 
  private void displayMessageWithoutButton(final String message) {
	 if( msg_dialog != null) {
		msg_dialog.dismiss();
		msg_dialog = null;
	 }    
	 msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
	 msg_builder.setMessage(message);  
 	 msg_dialog = msg_builder.create();		
	 msg_dialog.show();
  }
  
  //-----------------------------------------------------
  // displayMessageWithButton()
  //----------------------------------------------------- 
  private void displayMessageWithButton(final String message) {
	 if( msg_dialog != null) {
		msg_dialog.dismiss();
		msg_dialog = null;
	 }    
	 msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
	 msg_builder.setMessage(message);  
	 // OK is the positive button, so pressing it finishes the activity through
	 // bonjourNoResultdialogButtonListener.
	 msg_builder.setPositiveButton(R.string.GeneralUI_OK, bonjourNoResultdialogButtonListener); 	 	 	
 	 msg_dialog = msg_builder.create();		
 	 msg_dialog.setDisplayWaitingIcon(false);
	 msg_dialog.show();
  }
  
  //-----------------------------------------------------
  // displayMessageWithQuitButton()
  //----------------------------------------------------- 
  private void displayMessageWithQuitButton(final String message) {
	 if( msg_dialog != null) {
		msg_dialog.dismiss();
		msg_dialog = null;
	 }    
	 msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
	 msg_builder.setMessage(message);
	 // Cancel is the only button, and it finishes the activity through connectFail_Btn_listener.
	 msg_builder.setPositiveButton(R.string.GeneralUI_Cancel, connectFail_Btn_listener); 	 	 	
 	 msg_dialog = msg_builder.create();		
 	 msg_dialog.setDisplayWaitingIcon(false);
	 msg_dialog.show();
  }
	
  //-----------------------------------------------------
  // dismissSearchDialog()
  //-----------------------------------------------------
  private void dismissSearchDialog() {
	  // The search dialog and the message dialogs share msg_dialog, so clearing that field is
	  // enough.
	  dismissDialog();
  }

  //-----------------------------------------------------
  // dismissDialog()
  //-----------------------------------------------------
  private void dismissDialog() {
	  if(msg_dialog!=null) {
		  msg_dialog.dismiss();
		  msg_dialog = null;
	  }
  }

  //-----------------------------------------------------
  // returnNFCQRcodeDialog()
  //-----------------------------------------------------
  private void returnNFCQRcodeDialog()  {
		// Rebuilds the chooser from the builder that showNFCQRcodeDialog created, so that method
		// must have run first; clearing the flag lets a later resume check the connection again.
		nfc_dialog = nfc_builder.create();    	  
		nfc_dialog.show();
		nfcQRcodeDetectStart = false; 	  
  } 

  //-----------------------------------------------------
  // returnFromNFCQRcodeDialog()
  //-----------------------------------------------------
  public void returnFromNFCQRcodeDialog(int selectType) {	
		// The NFC prompt's Cancel goes through dialog_listener, which reopens the chooser; until
		// then the flag stays set while the screen waits for a tag.
		if(selectType==1){  	  
			Log.i(TAG, "Press: NFC");	
			msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
			msg_builder.setMessage(R.string.Dialog_TagNFC);
			msg_builder.setPositiveButton(R.string.GeneralUI_Cancel, dialog_listener);	
			msg_dialog = msg_builder.create();
			msg_dialog.show();		
			nfcQRcodeDetectStart = true;  	  
		} else if(selectType==2) {  
			Log.i(TAG, "Press: QR code");
			// Request code 0 is the code onActivityResult matches.
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, 0);
			nfcQRcodeDetectStart = true;
		}  else if(selectType==3) {  
			Log.i(TAG, "Press: Search Device");
			// A search runs only with a usable network; otherwise the notice appears, and
			// waitNoConnect opens the system Wi-Fi settings after three seconds.
			if(checkInternetConnection()){
				DoSearchDevice();	
			} else {
				displayMessageWithoutButton(getString(R.string.Dialog_SearchDevice_NO_WiFi));
				new Thread(new waitNoConnect()).start();	 			 
			}				  
		} 	  
  }
  
  //-----------------------------------------------------
  // DoSearchDevice()
  //-----------------------------------------------------  
  private void DoSearchDevice(){
	  // If Bonjour discovery cannot start, the search dialog closes and the chooser returns;
	  // otherwise BONJOUR_STATE_1 starts waitSearch, which waits up to about twenty seconds.
	  searchDialog();
	  if(startBonjour()==false){
		  dismissSearchDialog();  
		  returnNFCQRcodeDialog();
	  } else {
		  handler_bonjour.sendEmptyMessage(BONJOUR_STATE_1);  
	  }  
  }

  //-----------------------------------------------------
  // checkInternetConnection()
  // Return value: true/false => Internet connect/Not connect
  //-----------------------------------------------------    
  private boolean checkInternetConnection(){
      // Returns false if there is no active network, or if the active one is unavailable or not
      // connected.
      ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
      return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected());
  }   
  
  //-----------------------------------------------------
  // sendCmd_Set_MPH_ADMIN_PWD()
  //-----------------------------------------------------    
  void sendCmd_Set_MPH_ADMIN_PWD() {
  	// The holder is an inner class, so it needs an enclosing Module_SDC_Object instance.
  	Module_SDC_Object outclass_AD_PWD_S = new Module_SDC_Object();
  	Module_SDC_Object.amdmin_pwd_setting_class inclass_AD_PWD_S = outclass_AD_PWD_S.new amdmin_pwd_setting_class();	  	
  	inclass_AD_PWD_S.admin_pwd = newPW.getText().toString();
    // The printer's acknowledgement returns to handler1 as cCMDSET_0xa, which saves the new
    // password locally.
    Module_Socket_Client_Cmd.getInstance().mphAPI_Set_MPH_ADMIN_PWD(inclass_AD_PWD_S);
    Module_Socket_Client_Cmd.getInstance().displaySettingDialog(false);
  }
  
  //-----------------------------------------------------
  // Listener
  //----------------------------------------------------- 
  private DialogInterface.OnClickListener connectFail_Btn_listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {		

		// Closes the dialog and leaves this screen; both connection-failure messages use this
		// listener.
		dialog.dismiss();
		finish();	
	}
  };     
	
  //-----------------------------------------------------
  // dialog_listener
  //-----------------------------------------------------  
  private DialogInterface.OnClickListener dialog_listener=new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog, int which) {
		  switch(which){
		  	// Cancel on the tap-NFC prompt reopens the chooser and leaves detection mode.
		  	case DialogInterface.BUTTON_POSITIVE:
		  		dialog.dismiss();
		  		nfc_dialog = nfc_builder.create();
		  		nfc_dialog.show();
		  		nfcQRcodeDetectStart = false;
		  		break;
		  }
	  }
  };
	
  //-----------------------------------------------------
  // changePassWord_listener
  //-----------------------------------------------------
  private DialogInterface.OnClickListener changePassword_listener=new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog, int which) {
		  switch(which){
		  	// Cancel, registered as the positive button, only closes the dialog.
		  	case DialogInterface.BUTTON_POSITIVE:
		  		dialog.dismiss();
		  		break;
		  	case DialogInterface.BUTTON_NEGATIVE:
		  		// OK sends the new password and closes the dialog if it is valid. Otherwise it
		  		// shows the mismatch message and clears all three fields, which disables OK again
		  		// through onTextChanged, and the password dialog stays open.
		  		if(checkPasswordValid())
		  		{
		  			sendCmd_Set_MPH_ADMIN_PWD();
		  			dialog.dismiss();	
		  		} else {
		  			displayPasswordNotMatchDialog();
		  			curPW.setText("");
					newPW.setText("");
					rePW.setText("");
					curPW.requestFocus();			  
		  		}  	  
		  		break;
		  }
	  }
  };
  
  //-----------------------------------------------------
  // noResultDialogButtonListener
  //-----------------------------------------------------
  private DialogInterface.OnClickListener noResultDialogButtonListener=new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog, int which) {
		  switch(which){
		  	// displayBonjourResult attaches this listener to Cancel as the negative button, so
		  	// cancelling the device list returns to the chooser.
		  	case DialogInterface.BUTTON_NEGATIVE:
		  		dialog.dismiss();
		  		returnNFCQRcodeDialog();
		  		break;
		  	case DialogInterface.BUTTON_POSITIVE:
		  		dialog.dismiss();
		  		break;
		  }
	  }
  };
  
  //-----------------------------------------------------
  // bonjourNoResultdialogButtonListener
  //----------------------------------------------------- 
  private DialogInterface.OnClickListener bonjourNoResultdialogButtonListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {		
		switch(which){
	  	case DialogInterface.BUTTON_NEGATIVE:
	  		dialog.dismiss();
	  		break;
	  	// OK on the no-result message ends the activity.
	  	case DialogInterface.BUTTON_POSITIVE:
	  		dialog.dismiss();
	  		finish();
	  		break;
	  	}
	}
  }; 
  
	//---------------------------------------------------------------------
	// handler
	//---------------------------------------------------------------------
    private Handler handler1 = new Handler(){
		public void handleMessage(Message msg){
			SharedPreferences sharedPreferences = getSharedPreferences("MPD", Context.MODE_PRIVATE);
	    	SharedPreferences.Editor spEditor = sharedPreferences.edit();
			Log.d(TAG, "handleMessage("+String.valueOf(msg.what)+")");
			
			// Messages that arrive while the activity is paused are dropped, not saved for later.
			if (activityIsForeground){
				switch(msg.what){
					// Admin password received
					case Module_Socket_Client_Cmd.cCMDGET_0xa:
						// Handles the reply to the row-2 request: it parses the password into a
						// fresh holder, keeps it for checkPasswordValid and as SET_ADMIN_PWD,
						// closes the module's setting dialog, then opens the change dialog.
						Module_SDC_Object outclass_AD_PWD_G = new Module_SDC_Object();
						Module_SDC_Object.amdmin_pwd_setting_class inclass_AD_PWD_G = outclass_AD_PWD_G.new amdmin_pwd_setting_class();	  	
						Module_Socket_Client_Cmd.mphAPI_Parser_ADMIN_PWD(inclass_AD_PWD_G);
						curPWD_form_MPH = inclass_AD_PWD_G.admin_pwd;	
						spEditor.putString("SET_ADMIN_PWD", curPWD_form_MPH);
						spEditor.commit();
						Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();
						changePWDialog();
						break;
					// Admin password set acknowledged
					case Module_Socket_Client_Cmd.cCMDSET_0xa:
						// The new password is stored only when the printer acknowledges it; a
						// negative acknowledgement leaves the setting dialog open and the stored
						// value unchanged.
						if(Module_Socket_Client_Cmd.mphAPI_Parser_ACK()){
							Module_Socket_Client_Cmd.getInstance().dismissSettingDialog();	
							spEditor.putString("SET_ADMIN_PWD", newPW.getText().toString());
							spEditor.commit();	
						}
						break;
					case DISPLAY_NFC_DIALOG: 	
						// Ignored during an NFC/QR hand-off. After a trip to the system Wi-Fi
						// settings with a network now up, this searches directly; otherwise it
						// offers the chooser.
						if(nfcQRcodeDetectStart==false){
							if(isGOSystemWifiSetting==true&&checkInternetConnection()==true) {
								DoSearchDevice();
							} else {
								showNFCQRcodeDialog();
							}
						}	
						break;	
					case DISPLAY_WIFI_SYSTEM_SETTING:
						// Posted by waitNoConnect; the no-Wi-Fi notice closes before the settings
						// screen opens.
						dismissDialog();	
						openSystemWifiSetting();	
						break;	
					case DISPLAY_LIST_REFRESH:
						refreshView();
						break;					
					case DISPLAY_LINK_BONJOUR_FAIL:
						// Posted when the Bonjour poll fails: it clears the connecting dialog and
						// the chooser, then offers only a Cancel that closes the screen.
						dismissParentDialog();
						displayMessageWithQuitButton(getString(R.string.Dialog_ConnectingFail));
			    		break;	
					default:
						break;
				}
			}  // if (activityIsForeground)
		}
	};
  
  //-----------------------------------------------------
  // dismissParentDialog()
  //----------------------------------------------------- 
  public void dismissParentDialog() {
	  // Closes both the message dialog and the chooser so that neither stays on screen behind a
	  // connection-failure message.
	  if(msg_dialog!=null) {
		  msg_dialog.dismiss();
		  msg_dialog = null;
	  }
	  if(nfc_dialog!=null) {
		  nfc_dialog.dismiss();
		  nfc_dialog = null;
	  }	  
  }
  
  //-----------------------------------------------------
  // notifyConnectDone()
  //-----------------------------------------------------
  public void notifyConnectDone() {
	  Log.d(TAG, "notifyConnectDone end");
	// Clears the flag so that the next resume checks the connection again, registers handler1
	// again and posts a list refresh; nothing happens while the activity is paused.
	if (activityIsForeground){ 
		nfcQRcodeDetectStart = false;
  	    Module_Socket_Client_Cmd.getInstance().setCommandHandle(this, handler1, false);	  
        handler1.sendEmptyMessage(DISPLAY_LIST_REFRESH);
	}
  }
  
  //-----------------------------------------------------
  // notifyConnectFail()
  //-----------------------------------------------------
  public void notifyConnectFail() {
	// Replaces any open dialogs with a failure message whose Cancel finishes the activity; the
	// message is shown only when appPause is false.
	if (activityIsForeground){  	  
		nfcQRcodeDetectStart = false;
		Log.d(TAG, "notifyConnectFail start");
	    dismissParentDialog();
		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);        
		msg_builder.setMessage(R.string.Dialog_ConnectingFail);
		msg_builder.setPositiveButton(R.string.GeneralUI_Cancel, connectFail_Btn_listener);
		msg_dialog = msg_builder.create();
		msg_dialog.setDisplayWaitingIcon(false);
		if(Model_GlobatVariable.g().appPause==false){
			msg_dialog.show();
		}
		// Set even when the dialog was not shown because the app is paused.
		Model_GlobatVariable.g().connectFailFlag = true;
		Log.d(TAG, "notifyConnectFail end");
   }   
  }

  //-----------------------------------------------------
  // TextWatcher Interface Functionn
  //-----------------------------------------------------
  public final void onTextChanged(CharSequence s, int start, int before, int count) {	
        // Checks all three fields, not only s, because a single watcher serves them all; okButton
        // belongs to pw_builder, so changePWDialog must have run first.
        if(curPW.getText().length() == 6 && newPW.getText().length() == 6 && rePW.getText().length() == 6){
    	  	pw_builder.okButton.setEnabled(true);
    	  	pw_builder.okButton.setTextColor(getResources().getColor(R.color.mph_color_textbule));	    	  
          }else{
        	pw_builder.okButton.setEnabled(false);
            pw_builder.okButton.setTextColor(getResources().getColor(R.color.mph_color_gray100));
          }
  }
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }
  public final void afterTextChanged(Editable s) {

  }  
  
  //-----------------------------------------------------
  // linkBonjourResult()
  //-----------------------------------------------------
  private void linkBonjourResult(){
	  // Saves the chosen address and restarts the connection, then polls with
	  // checkMPHBonjourConnect; if that poll fails, it shows a quit message instead of returning
	  // to the chooser.
	  set_LinkToBonjour_Result(mBonjourIPAddr);
	  if (nfc_dialog != null)
	  {
		  nfc_dialog.dismiss();
		  nfc_dialog = null;
	  }		 
	  connectingDialog();
	  Module_Socket_Client_Cmd.getInstance().mphAPI_CheckConnect();
	  if (isConnecting == false){
		  new Thread(new checkMPHBonjourConnect()).start();
	  } 
  }

  //-----------------------------------------------------
  // bonjourListClick(): Bonjour listview click
  //-----------------------------------------------------
   private AdapterView.OnItemClickListener bonjourListClick = new AdapterView.OnItemClickListener() {
	  @Override
	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		  // id is the row index in the device list dialog, and it indexes both lists.
		  String sel_name = mArrayList_Model.get((int)id);
		  String sel_ip = mArrayList_IP.get((int)id);
		  mBonjourIPAddr = sel_ip;
		  
		  Log.i(TAG, "Click list item("+String.valueOf(id)+"): "+sel_name+"("+sel_ip+")");
		  // The list dialog closes before the connecting dialog replaces it.
		  apList_dialog.dismiss();
		  linkBonjourResult();
	  }
  };
  
  //-----------------------------------------------------
  // displayBonjourResult()
  //-----------------------------------------------------  
  private void displayBonjourResult() {
	  String[] listResult;
	  // Takes the lists from the finished search and reuses list_count to hold the number of
	  // results.
	  mArrayList_Model = mBonjourSearch.Get_Model_List();
	  mArrayList_IP = mBonjourSearch.Get_IP_List();
	  listResult = mArrayList_Model.toArray(new String[0]);
	  list_count = listResult.length;
	  apList_builder = new Activity_CustomDialog_APList.CustomDialog_APList_Builder(this);
	  apList_builder.setExitClass(this, Main.class);
	  apList_builder.setListAdapterArray(listResult, list_count);
	  apList_builder.setTitle(R.string.Dialog_SelectDevice);
	  apList_builder.setNegativeButton(R.string.GeneralUI_Cancel,
			  noResultDialogButtonListener);		        
	  apList_builder.setListItemClickListener(bonjourListClick);   
	  apList_dialog = apList_builder.create();				
	  apList_dialog.show();			
  }  
  
  //-----------------------------------------------------
  // checkBonjourResult()
  // Return value: true/false => Bonjour search finish/search not finish
  //-----------------------------------------------------
  public boolean checkBonjourResult() {
      // The search counts as finished when the searcher reports state 2, the same value as
      // BONJOUR_STATE_2.
      int state = mBonjourSearch.Get_Bonjour_State();
      return (state==BONJOUR_STATE_2);
  }

  //-----------------------------------------------------
  // startBonjour()
  //-----------------------------------------------------
  public boolean startBonjour() {
	  // Creates a new searcher on each call, which drops any earlier results; a false return means
	  // discovery could not start.
	  mBonjourSearch = new Model_BonjourSearch();
      mBonjourSearch.bonjour_init(this);
      return mBonjourSearch.autodiscovery();
  }

  //-----------------------------------------------------
  // Thread
  //-----------------------------------------------------     
	class checkMPHConnect implements Runnable{
		public void run(){
			int retryNum = 0;
			isConnecting = true;
			// Checks once per pass with a one-second sleep in between; retryNum passes 5 on the
			// sixth pass, so about six seconds without a link posts DISPLAY_NFC_DIALOG. Both
			// outcomes then close the connecting dialog and post a list refresh.
			while (!Module_Socket_Client_Cmd.getInstance().checkConnectStatus())
			{
				Module_Socket_Client_Cmd.getInstance().mphAPI_CheckConnect();
				try{ Thread.sleep(1000); }
				catch (InterruptedException e){ e.printStackTrace(); }
				retryNum++;
				if (retryNum > 5)
				{
					handler1.sendEmptyMessage(DISPLAY_NFC_DIALOG);
					break;
				}
			}
			Activity_CustomDialog_TwoBtn dialog = msg_dialog; // the UI thread may null the field meanwhile
			if (dialog != null) dialog.dismiss();
			isConnecting = false;  
		  	handler1.sendEmptyMessage(DISPLAY_LIST_REFRESH);
		}
	}	  
  
	//-----------------------------------------------------
	// checkMPHConnect Thread for Bonjour.
	//----------------------------------------------------- 
	class checkMPHBonjourConnect implements Runnable{
		public void run(){
			int retryNum = 0;
			isConnecting = true;
			// Uses the same six-pass timing as checkMPHConnect, but a failure posts
			// DISPLAY_LINK_BONJOUR_FAIL so that the user gets a quit message instead of the
			// chooser.
			while (!Module_Socket_Client_Cmd.getInstance().checkConnectStatus())
			{
				Module_Socket_Client_Cmd.getInstance().mphAPI_CheckConnect();
				try{ Thread.sleep(1000); }
				catch (InterruptedException e){ e.printStackTrace(); }
				retryNum++;
				if (retryNum > 5)
				{
					handler1.sendEmptyMessage(DISPLAY_LINK_BONJOUR_FAIL);
					break;
				}
			}
			Activity_CustomDialog_TwoBtn dialog = msg_dialog; // the UI thread may null the field meanwhile
			if (dialog != null) dialog.dismiss();
			isConnecting = false;
			handler1.sendEmptyMessage(DISPLAY_LIST_REFRESH);
		}
	}	
	
	/**
	 * Steps for handler_bonjour: 1 starts the wait, 2 means the search timed out, 3 shows the
	 * results.
	 */
	private static final int BONJOUR_STATE_1 = 1;
	private static final int BONJOUR_STATE_2 = 2;
	private static final int BONJOUR_STATE_3 = 3;
    /**
     * Unlike handler1, this handler does not check activityIsForeground.
     */
    private Handler handler_bonjour = new Handler() {
    	public void handleMessage(Message msg) {
			Log.i(TAG, "handler_bonjour("+String.valueOf(msg.what)+")");
            switch (msg.what) {
                case BONJOUR_STATE_1:
					new Thread(new waitSearch()).start();
                    break;                   
                case BONJOUR_STATE_2:
                	Log.i(TAG, "bonjour search timeout !");
                	dismissSearchDialog();  
                	returnNFCQRcodeDialog();
                    break;    		
                case BONJOUR_STATE_3:
                	Log.i(TAG, "display search result");
                	dismissSearchDialog();
                	// When no devices are found, an OK message appears that ends the activity;
                	// otherwise the device list dialog opens.
                	if(mBonjourSearch.Get_List_length()==0){
                	    Log.i(TAG, "There is no search result !!");
                	    displayMessageWithButton(getString(R.string.Dialog_SearchDevice_NO_Result));   
                	}    				
                	else{
                        displayBonjourResult(); 
                	}
                	break;		 
            }            
        }
    };  
	
	//~ Runnable class -----------------------------------------------------
	class waitNoConnect implements Runnable{
		public void run(){
			// The three-second pause leaves the no-Wi-Fi notice readable before the settings
			// screen takes over.
			try{ Thread.sleep(3000); }
			catch (InterruptedException e){ e.printStackTrace(); }
	        handler1.sendEmptyMessage(DISPLAY_WIFI_SYSTEM_SETTING);
		}
	}
	
	class waitSearch implements Runnable{
		public void run(){
			boolean isTimeout = false;
			// Checks at WaitingSec 0 through 20 with a one-second sleep between checks, so the
			// search gets about twenty seconds; it times out only if the 21st check also fails.
			for(int WaitingSec=0; ; WaitingSec++){
				if(checkBonjourResult()){
					break;
				} 
				if(WaitingSec==20){
				    isTimeout = true;
					break;
				} 
				try{ Thread.sleep(1000); }
				catch (InterruptedException e){ e.printStackTrace(); }
			} 
	        if(isTimeout){
	           handler_bonjour.sendEmptyMessage(BONJOUR_STATE_2); 
	        } else {
	    	   handler_bonjour.sendEmptyMessage(BONJOUR_STATE_3);   
	        }
		}
	}	
  
} // class end.
