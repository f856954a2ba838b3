/*
 * Shows the start screen and opens the app's other screens from it. onCreate sets the window's
 * custom title bar and records the screen size and a list row limit in Model_GlobatVariable. It
 * then looks up the title views and hides every title button. One shared listener maps each of the
 * eight buttons, by view id, to the activity it starts. findViews must run before
 * setAppCustomTitle, which uses the fields it fills.
 */
package com.selvania.mph;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * The launcher: one entry for each screen that no other screen starts. It also records the
 * display size that the list dialogs size themselves by.
 */
public class Main extends Activity {

	private TextView 		mTitle_BarTV;

	private ImageButton 	mBtn_Back,
							mBtn_Home,
							mBtn_Refresh;

	private Button 			mTitle_Barbtn_L,
							mTitle_Barbtn_R;

	// Height of one row of the list dialogs, in dp.
	private static final int LIST_ROW_HEIGHT_DP = 48;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView and setFeatureInt after it, or
		// the custom title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);

		setScreenSize();
		findViews();
		setAppCustomTitle();
	}

	private void setScreenSize()
	{
		// Row height is turned into pixels. On a 1080 x 1920 screen at density 3.0 a row is 144
		// px, 1920 / 2 = 960, and 960 / 144 = 6.67, which the cast cuts to 6 rows.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Model_GlobatVariable.g().ScreenWidth = dm.widthPixels;
		Model_GlobatVariable.g().ScreenHeight = dm.heightPixels;
		// The list dialogs take at most half of the screen.
		Model_GlobatVariable.g().MaxListNumOnScreen = (int) (dm.heightPixels / 2 / (LIST_ROW_HEIGHT_DP * dm.density));
	}

	private void setAppCustomTitle()
	{
		mTitle_BarTV.setText(R.string.app_name);
		// Main has nothing to go back to or refresh, so all five title controls are hidden;
		// INVISIBLE, not GONE, keeps their space so the title text does not move.
		mTitle_Barbtn_L.setVisibility(View.INVISIBLE);
		mTitle_Barbtn_R.setVisibility(View.INVISIBLE);
		mBtn_Back.setVisibility(View.INVISIBLE);
		mBtn_Home.setVisibility(View.INVISIBLE);
		mBtn_Refresh.setVisibility(View.INVISIBLE);
	}

	private void findViews() {
		// Title bar
		mTitle_BarTV 		= (TextView)findViewById(R.id.custom_titlebar);
		mTitle_Barbtn_L 	= (Button)findViewById(R.id.header_left_btn);
		mTitle_Barbtn_R 	= (Button)findViewById(R.id.header_right_btn);
		mBtn_Back 			= (ImageButton)findViewById(R.id.btn_back);
		mBtn_Home 			= (ImageButton)findViewById(R.id.btn_home);
		mBtn_Refresh 		= (ImageButton)findViewById(R.id.btn_refresh);

		findViewById(R.id.buttonFileExplorer).setOnClickListener(listener);
		findViewById(R.id.buttonStatusSetting).setOnClickListener(listener);
		findViewById(R.id.buttonGCPInfo).setOnClickListener(listener);
		findViewById(R.id.buttonGCPRegister).setOnClickListener(listener);
		findViewById(R.id.buttonUpdatePrinterList).setOnClickListener(listener);
		findViewById(R.id.buttonPrinterLanguageTest).setOnClickListener(listener);
		findViewById(R.id.buttonAPPSetting).setOnClickListener(listener);
		findViewById(R.id.buttonUserInfo).setOnClickListener(listener);
	}

	private OnClickListener listener = new OnClickListener() {
		// Ids without a case do nothing. A new button needs both a listener line in findViews and
		// a case here.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonFileExplorer:
				startActivity(new Intent(Main.this, FileManagerActivity.class));
				break;
			case R.id.buttonStatusSetting:
				startActivity(new Intent(Main.this, Activity_SettingStatusListMenu.class));
				break;
			case R.id.buttonGCPInfo:
				startActivity(new Intent(Main.this, Activity_SettingStatus_GCP_Info.class));
				break;
			case R.id.buttonGCPRegister:
				startActivity(new Intent(Main.this, Activity_SettingStatus_GCP_Register.class));
				break;
			case R.id.buttonUpdatePrinterList:
				startActivity(new Intent(Main.this, Activity_UpdatePrinterList.class));
				break;
			case R.id.buttonPrinterLanguageTest:
				startActivity(new Intent(Main.this, Activity_SettingStatus_PrinterLanguageTest.class));
				break;
			case R.id.buttonAPPSetting:
				startActivity(new Intent(Main.this, Activity_SettingStatus_APPSetting.class));
				break;
			case R.id.buttonUserInfo:
				startActivity(new Intent(Main.this, GoogleCloudPrintActivity.class));
				break;
			default:
				break;
			}
		}
	};
}
