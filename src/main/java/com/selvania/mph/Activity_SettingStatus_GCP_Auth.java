/*
 * An activity that shows a connecting dialog, loads a web page in a JavaScript-enabled WebView and
 * watches each page that finishes loading. When a page whose URL starts with the OAuth approval
 * prefix finishes, injected script sends the page title back through the AppExt bridge. readHTML
 * then passes the title to ParseWebCode, which stores the text after "code=" in the shared global
 * auth code, and the activity closes. A load error swaps the dialog for a message whose button
 * closes the activity.
 */
package com.selvania.mph;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvania.mph.Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder;

public class Activity_SettingStatus_GCP_Auth extends Activity {
	private static final String TAG = Activity_SettingStatus_APPSetting.class.getSimpleName();
	
	private TextView mTitle_BarTV;
	private Button mTitle_Barbtn_L, mTitle_Barbtn_R, mBtn_Apply;
	private ImageButton mBtn_Home, mBtn_Refresh, mBtn_Back;
	private CustomDialog_TwoBtn_Builder msg_builder;
	private Activity_CustomDialog_TwoBtn msg_dialog;
	public String htmlSourceCode = "";
	/**
	 * Written in onPageFinished on the UI thread but read and cleared in readHTML, which the
	 * WebView calls on a background thread, so it is volatile for cross-thread visibility.
	 */
	private volatile boolean approvalPageLoaded = false;
	/**
	 * Never reset once set, so after an error later onPageFinished calls leave the error dialog on
	 * screen.
	 */
	private boolean pageFailed = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.status_setting_gcp_auth);
		//自定義Title bar layout
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);
		findViews();
		setAppCustomTitle();
		// Clears the global auth code first, so any exit without a successful title leaves it as
		// an empty string.
		initialVariables();
		
		// Shown before loadUrl so it covers the load; the first successful onPageFinished
		// dismisses it.
		displayConnectingDialog();
		
		//希望進入的網頁位置
		String myURL = "http://goo.gl/Xfyjxr";
		
		WebView myBrowser=(WebView)findViewById(R.id.webView_gcp_auth);
		WebSettings websettings = myBrowser.getSettings();
		websettings.setSupportZoom(true);
		websettings.setBuiltInZoomControls(true);
		websettings.setJavaScriptEnabled(true);
		myBrowser.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// The bridge name must match the object the injected script calls in onPageFinished.
		myBrowser.addJavascriptInterface(new AppExt(), "TisAndroid");
		myBrowser.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url){
				if (!pageFailed) dismissSettingDialog(); // a failed page keeps its error dialog
				
                // Recomputed for every finished page, so a later page outside the approval prefix
                // sets it back to false.
                approvalPageLoaded = url != null && url.startsWith("https://accounts.google.com/o/oauth2/approval");
                if(approvalPageLoaded){
                	Log.i(TAG, "Get AUTH OK and onPageFinished()");
                	view.loadUrl("javascript:window.TisAndroid.readHTML(document.getElementsByTagName('title')[0].innerHTML);");
                }
			}
			
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				Log.e(TAG, "onReceivedError():" + description);
				pageFailed = true;
				displayMessageWithQuitButton(getString(R.string.GCPRegister_Err_WebFail));
            }
		});
		myBrowser.loadUrl(myURL);
	}
	
	/**
	 * Only the text before the first "code=" is checked, and the denial test runs before the
	 * success test. For a title such as "Success state=x&code=4/abc", the split gives "Success
	 * state=x&" and "4/abc", and "4/abc" is stored. If the title matches neither case, the global
	 * code keeps its cleared value.
	 */
	private void ParseWebCode(){
		String[] str_split = htmlSourceCode.split("code=");
		String auth_code = null;
		// Cleared before branching, so the field is left empty unless the success branch runs.
		htmlSourceCode = "";
		
		if(str_split[0].contains("access_denied")){
			Log.i(TAG, "User click \"Cancel\"");
		}else if(str_split[0].contains("Success")){
			Log.i(TAG, "User pass authorization");
			Log.i(TAG, "htmlSourceCode = ");
			
			Log.i(TAG, "str_split[0] = " + str_split[0]);
			
			auth_code = str_split[1]; // parse OK, get auth_code
			htmlSourceCode = auth_code;
			setAuthCode(htmlSourceCode);
		}
	}

	
	private View.OnClickListener listener = new View.OnClickListener()
	{
	     public void onClick(View v) {
	    	 // The cast only holds because this listener is attached to ImageButtons alone, and
	    	 // here that is just the back button.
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
	
	private View.OnClickListener listenerControl = new View.OnClickListener() {
		public void onClick(View v) {
			Button button = (Button) v;
			switch (button.getId()) {
			case R.id.buttonApply:
				finish();
			   break;
			   
			default:
			   break;
			}
		}
	};

	/**
	 * Hides the title bar controls this screen does not use; the back button stays visible.
	 */
	private void setAppCustomTitle() {
		mTitle_BarTV.setText(R.string.GCPRegister_title);
		mTitle_Barbtn_L.setVisibility(View.INVISIBLE);
		mTitle_Barbtn_R.setVisibility(View.INVISIBLE);
		mBtn_Home.setVisibility(View.INVISIBLE);
		mBtn_Refresh.setVisibility(View.INVISIBLE);
	}
		
	private void findViews() {
		//設定Title Bar上的TextView、Button和ImageButton
		mTitle_BarTV = (TextView)findViewById(R.id.custom_titlebar);
		mTitle_Barbtn_L = (Button)findViewById(R.id.header_left_btn);
		mTitle_Barbtn_R = (Button)findViewById(R.id.header_right_btn);
		mBtn_Back = (ImageButton)findViewById(R.id.btn_back);
		mBtn_Back.setOnClickListener(listener);
		mBtn_Home = (ImageButton)findViewById(R.id.btn_home);
		mBtn_Refresh = (ImageButton)findViewById(R.id.btn_refresh);
		
		mBtn_Apply = (Button)findViewById(R.id.buttonApply);
		mBtn_Apply.setOnClickListener(listenerControl);
		
	}
	
	private void initialVariables() {
		setAuthCode("");
	}
	
	private String getAuthCode() {
		return Model_GlobatVariable.g().GCP_auth_code;
	}

	private void setAuthCode(String code) {
		Model_GlobatVariable.g().GCP_auth_code = code;
	}
	
	/**
	 * Dismisses any dialog that is showing, so msg_dialog always points at the one on screen.
	 */
	public void displayConnectingDialog() {
		if (msg_dialog != null && msg_dialog.isShowing()) {
        	msg_dialog.dismiss();
        	msg_dialog = null;
    	}
    	
    	msg_builder = new CustomDialog_TwoBtn_Builder(this);
    	msg_builder.setMessage(R.string.Dialog_ConnectToAuthPage);
		msg_dialog = msg_builder.create();
		msg_dialog.show();
	}
	
	public void dismissSettingDialog() {
		if (msg_dialog != null) {
        	msg_dialog.dismiss();
        	msg_dialog = null;
    	}
	}

	
	private OnClickListener connectFail_Btn_listener = new OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			finish();
		}
	};
	
	/**
	 * Unlike displayConnectingDialog, it dismisses the old dialog whether or not it is showing.
	 * The new dialog has no waiting icon and one button that closes the activity.
	 */
	private void displayMessageWithQuitButton(String message) {
		if (msg_dialog != null) {
        	msg_dialog.dismiss();
        	msg_dialog = null;
    	}
		
    	msg_builder = new CustomDialog_TwoBtn_Builder(this);   	
    	msg_builder.setMessage(message);
    	msg_builder.setPositiveButton(R.string.GeneralUI_Cancel, connectFail_Btn_listener);
    	msg_dialog = msg_builder.create();  	
    	msg_dialog.setDisplayWaitingIcon(false);
    	msg_dialog.show();
	}
	
	
	private class AppExt
	{
	    @JavascriptInterface
	    public void readHTML(String html)
	    {
	        // Ignores calls made before the approval page has loaded. Clearing the flag first
	        // means a second call cannot parse the title again.
	        if (!approvalPageLoaded) {
	            return;
	        }
	        approvalPageLoaded = false;
	        htmlSourceCode = html;
	        
	        ParseWebCode();
	        finish(); // only once the title is read, so its code is stored
	    }
	}
}
