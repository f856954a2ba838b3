/*
 * Shows an app setting screen with a timeout seek bar of 1 to 15 minutes and buttons to change the
 * password or apply. onCreate sets up the views and title bar, then at once shows a password
 * prompt. The same prompt, with a different title, is rebuilt when the change password button is
 * tapped. Both prompts report to one listener that closes the screen on Cancel, and Apply and Back
 * simply finish the activity.
 */
package com.selvania.mph;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.selvania.mph.Activity_CustomDialog_Password.CustomDialog_Password_Builder;

public class Activity_SettingStatus_APPSetting extends Activity {
	
	private TextView 		mTitle_BarTV,
							mTextViewMinute,
							mTextViewTimeOutSetting;

	private ImageButton 	mBtn_Back,
							mBtn_Home,
							mBtn_Refresh;
	
	private Button 			mTitle_Barbtn_L,
							mTitle_Barbtn_R,
							mBtn_changePW,
							mBtn_Apply;
	
	private Activity_CustomDialog_Password.CustomDialog_Password_Builder 		pw_builder;
	private Activity_CustomDialog_Password 						msg_dialog;

	private static final String TAG = Activity_SettingStatus_APPSetting.class.getSimpleName(); //log for debug 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView; the title layout is then installed right after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.status_setting_app_setting);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_titlebar); 
		
		// findViews runs first because setAppCustomTitle uses the title bar views it looks up.
		findViews();
		setAppCustomTitle();

		SeekBar timeOutSeekBar = (SeekBar) findViewById(R.id.seekBarTimeOutValue);
		// Progress 0 to 14 is shown as 1 to 15 minutes; e.g. progress 4 shows 5 with the plural
		// unit, and progress 0 shows 1 with the singular.
		timeOutSeekBar.setMax(14);
		timeOutSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mTextViewTimeOutSetting.setText(String.valueOf(progress +  1));
				
				if (progress > 0) {
					mTextViewMinute.setText(R.string.APP_Setting_Minutes);
				} else {
					mTextViewMinute.setText(R.string.APP_Setting_Minute);
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}

			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		
		// The prompt is shown as soon as the screen opens, with Main given as the exit target.
		pw_builder = new CustomDialog_Password_Builder(this);
		pw_builder.setTitle(R.string.APP_Setting_InputPW);
		pw_builder.setExitClass(this, Main.class);
		pw_builder.setPositiveButton(R.string.GeneralUI_Cancel, pw_listener);
		pw_builder.setNegativeButton(R.string.GeneralUI_OK, pw_listener);
		pw_builder.create().show();
	}
	
	// The prompt reports Cancel as BUTTON_POSITIVE and OK as BUTTON_NEGATIVE: Cancel leaves the
	// screen for Main, the exit target; OK closes the prompt.
	private DialogInterface.OnClickListener pw_listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (which == DialogInterface.BUTTON_POSITIVE)
				finish();
		}
	};
	
	/**
	 * Hides every title bar button except Back.
	 */
	private void setAppCustomTitle()								
	{
		mTitle_BarTV.setText(R.string.wifi_setting_title);
		mTitle_Barbtn_L.setVisibility(View.INVISIBLE);
		mTitle_Barbtn_R.setVisibility(View.INVISIBLE);
		mBtn_Home.setVisibility(View.INVISIBLE);
		mBtn_Refresh.setVisibility(View.INVISIBLE);
	}
	
	private void findViews() {		// Get variable id.
		// Title bar
		mTitle_BarTV 				=  (TextView)findViewById(R.id.custom_titlebar);
		mTitle_Barbtn_L   			= (Button)findViewById(R.id.header_left_btn);
		mTitle_Barbtn_R   			= (Button)findViewById(R.id.header_right_btn);
		mBtn_Back   	  			= (ImageButton)findViewById(R.id.btn_back);
		mBtn_Back.setOnClickListener(listener);
		mBtn_Home 		  			= (ImageButton)findViewById(R.id.btn_home);
		mBtn_Refresh	  			= (ImageButton)findViewById(R.id.btn_refresh);
		
		mTextViewMinute				= (TextView)findViewById(R.id.textViewMinute);
		mTextViewTimeOutSetting		= (TextView)findViewById(R.id.textViewTimeOutSetting);
		mBtn_changePW				= (Button)findViewById(R.id.buttonChangePwBtn);
		mBtn_changePW.setOnClickListener(listenerControl);
		mBtn_Apply					= (Button)findViewById(R.id.buttonApply);
		mBtn_Apply.setOnClickListener(listenerControl);
	}

	private OnClickListener listener = new OnClickListener() {
		public void onClick(View v) {
			ImageButton button = (ImageButton) v;
			switch (button.getId()) {
			case  R.id.btn_back:
				finish();	
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Shared by the change password and Apply buttons; Apply just closes the screen.
	 */
	private OnClickListener listenerControl = new OnClickListener() {
		public void onClick(View v) {
			Button button = (Button) v;
			switch (button.getId()) {
				case R.id.buttonChangePwBtn:
					changePWDialog();
					break;
				case R.id.buttonApply:
					finish();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Replaces pw_builder with a fresh builder each time, with the same button labels and
	 * pw_listener as the opening prompt, so Cancel here also finishes the screen.
	 */
	void changePWDialog() {
		pw_builder = new CustomDialog_Password_Builder(this);
		pw_builder.setTitle(R.string.APP_Setting_ChangePW);
		pw_builder.setExitClass(this, Main.class);
		pw_builder.setPositiveButton(R.string.GeneralUI_Cancel, pw_listener);
		pw_builder.setNegativeButton(R.string.GeneralUI_OK, pw_listener);
		pw_builder.create().show();
	}
}
