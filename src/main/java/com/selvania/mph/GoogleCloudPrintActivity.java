/*
 * Collects a short profile (gender, birthday, marital status, country and zip code) from a form
 * and stores it in the private "MPD" shared preferences. onCreate inflates the layout and then
 * sets the title, looks up the views, sets their labels and attaches listeners, in that order.
 * Pressing OK runs checkFields; if it passes, a "has asked" flag, the five profile strings and
 * five extra printing points are committed and the activity finishes. If it fails, an error dialog
 * is shown and the form stays open for correction.
 */
package com.selvania.mph;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

public class GoogleCloudPrintActivity extends Activity {
	private final static String TAG = GoogleCloudPrintActivity.class.getSimpleName();
	
	private TextView mTextViewGender, mTextViewBday, mTextViewMarital, mTextViewCountry, mTextViewZip;
	private CheckBox mCheckBoxGenderMale, mCheckBoxGenderFemale,
	mCheckBoxMarried, mCheckBoxCounutryUS, mCheckBoxCounutryOthers;
	private DatePicker mDatePickerBday;
	private EditText mEditTextZipCode;
	private Button mOKButton;
	
	/**
	 * These are filled only inside saveInformation, just before they are written to preferences,
	 * so they carry no state between screens.
	 */
	private String mUserInfoGender, mUserInfoBirthday, mUserInfoMarital, 
	mUserInfoCountry, mUserInfoZipcode;
	
	private String mAndroidIdsString = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.google_cloud_print);
		setAppTitle();
		// findViews must run before initialViews and setListeners, because both dereference the
		// view fields, which stay null until this call assigns them.
		findViews();
		initialViews();
		setListeners();
	}
	
	private void setAppTitle()
	{
		String title = getString(R.string.google_cloud_print_title);
		setTitle(title);
	}
	
	private void saveAndroidId()
	{
		// get Android Id
		mAndroidIdsString = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        
        // save Android ID in the Shared Preference
        SharedPreferences sharedPreferences = getSharedPreferences("MPD", MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sharedPreferences.edit();
        
        spEditor.putString("device Android ID", mAndroidIdsString);
        spEditor.commit();
	}
	
	private void findViews()
	{
		mTextViewGender = (TextView) findViewById(R.id.textViewGender);
		mTextViewBday = (TextView) findViewById(R.id.textViewBirthday);
		mTextViewMarital = (TextView) findViewById(R.id.textViewMarital);
		mTextViewCountry = (TextView) findViewById(R.id.textViewCountry);
		mTextViewZip = (TextView) findViewById(R.id.textViewZip);
		mCheckBoxGenderMale = (CheckBox) findViewById(R.id.checkBoxMale);
		mCheckBoxGenderFemale = (CheckBox) findViewById(R.id.checkBoxFemale);
		mCheckBoxMarried = (CheckBox) findViewById(R.id.checkBoxMarried);
		mCheckBoxCounutryUS = (CheckBox) findViewById(R.id.checkBoxUS);
		mCheckBoxCounutryOthers = (CheckBox) findViewById(R.id.checkBoxOthers);
		mDatePickerBday = (DatePicker) findViewById(R.id.datePickerBirthday);
		mEditTextZipCode = (EditText) findViewById(R.id.editTextZipCode);
		mOKButton = (Button) findViewById(R.id.buttonOK);
	}
	
	private void initialViews()
	{
		mTextViewGender.setText(R.string.gender);
		mTextViewBday.setText(R.string.birthday);
		mTextViewMarital.setText(R.string.marital);
		mTextViewCountry.setText(R.string.country);
		mTextViewZip.setText(R.string.zip);
		
		mCheckBoxGenderMale.setText(R.string.male);
		mCheckBoxGenderFemale.setText(R.string.female);
		// Both boxes in each pair start unchecked, so checkFields rejects the form until the user
		// makes an explicit choice.
		mCheckBoxGenderMale.setChecked(false);
		mCheckBoxGenderFemale.setChecked(false);
		mCheckBoxMarried.setText(R.string.married);
		mCheckBoxMarried.setChecked(false);
		mCheckBoxCounutryUS.setText(R.string.us);
		mCheckBoxCounutryOthers.setText(R.string.others);
		mCheckBoxCounutryUS.setChecked(false);
		mCheckBoxCounutryOthers.setChecked(false);
		
		mOKButton.setText(android.R.string.ok);
	}
	
	private void setListeners()
	{
		// the gender and country check boxes act as mutually exclusive pairs
		mCheckBoxGenderMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        // Only a check clears the partner box, so unchecking leaves both boxes empty,
		        // which checkFields then rejects. Calling setChecked(false) on the partner fires
		        // its listener with isChecked false, which does nothing, so the two listeners
		        // never call each other in a loop.
		        if(isChecked){
		            mCheckBoxGenderFemale.setChecked(false);
		        }
		    }
		});
		mCheckBoxGenderFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        if(isChecked){
		            mCheckBoxGenderMale.setChecked(false);
		        }
		    }
		});
		mCheckBoxCounutryUS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        if(isChecked){
		            mCheckBoxCounutryOthers.setChecked(false);
		        }
		    }
		});
		mCheckBoxCounutryOthers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        if(isChecked){
		            mCheckBoxCounutryUS.setChecked(false);
		        }
		    }
		});
		
		mOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(TAG, "OK");
				// Nothing is written unless validation passes, and finish() runs only after all
				// three commits have completed.
				if (checkFields() == true) {
					// flag the user info as asked, store it and add 5 printing points
					hasAskedUserInfo();
					saveInformation();
					finish();
				}
				else {
					showFieldErrorDialog();
				}
			}
		});
	}
	
	private boolean checkFields()
	{
		// Example: neither Male nor Female ticked returns false at once. Marital status is never
		// required, because an unchecked Married box is saved as "single".
		if (mCheckBoxGenderMale.isChecked() != true &&
			mCheckBoxGenderFemale.isChecked() != true)
			return false;
		if (mCheckBoxCounutryUS.isChecked() != true &&
			mCheckBoxCounutryOthers.isChecked() != true)
			return false;
		// Only emptiness is checked, so a zip of one space or of letters passes and is saved as
		// typed.
		if (mEditTextZipCode.getText().toString().length() == 0) return false;
		
		return true;
	}
	
	/**
	 * Reads the stored total, treating a missing key as 0, and writes back the sum with a
	 * synchronous commit. Example: a stored value of 3 and number 5 gives 8, and a first run gives
	 * 0 + 5 = 5.
	 */
	private void increasePrintingPointBy(int number)
    {
        // increase printing points stored in the shared preferences
        SharedPreferences sharedPreferences = getSharedPreferences("MPD", MODE_PRIVATE);
        int mPrintingPoint = sharedPreferences.getInt("pagePrintingPoint", 0);
        // Save a page printing points
		SharedPreferences.Editor spEditor = sharedPreferences.edit();
        spEditor.putInt("pagePrintingPoint", (mPrintingPoint + number));
        spEditor.commit();
    }
	
	private void showFieldErrorDialog()
	{
		AlertDialog.Builder myDialogBuilder = new AlertDialog.Builder(this);
    	myDialogBuilder.setTitle(R.string.error);
    	myDialogBuilder.setIcon(R.drawable.ic_warning);
    	myDialogBuilder.setMessage(R.string.fields_error);
    	myDialogBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissing only closes the dialog, so the user returns to the form with their
				// entries kept.
				dialog.dismiss();
			}
		});
    	
		AlertDialog myAlertDialog = myDialogBuilder.create();
    	myAlertDialog.show();
	}
	
	private void hasAskedUserInfo()
    {
		SharedPreferences sharedPreferences = getSharedPreferences("MPD", MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sharedPreferences.edit();
        // flag assigned
        spEditor.putBoolean("has asked user info before", true);
        spEditor.commit();
    }
	
	/**
	 * Relies on checkFields having passed, because the else branches map any state other than Male
	 * to "female" and any state other than US to "Others".
	 */
	private void saveInformation()
	{
		// Gender
		if (mCheckBoxGenderMale.isChecked()) { mUserInfoGender = "male"; }
		else { mUserInfoGender = "female"; }

		// Birthday
		String year = String.valueOf(mDatePickerBday.getYear());
		// DatePicker months are zero-based, hence the +1. Nothing is padded, so 5 March 1990 is
		// stored as "1990-3-5", not "1990-03-05".
		String month = String.valueOf(mDatePickerBday.getMonth()+1);
		String day = String.valueOf(mDatePickerBday.getDayOfMonth());
		mUserInfoBirthday = year + "-" + month + "-" + day;

		// Marital
		if (mCheckBoxMarried.isChecked()) { mUserInfoMarital = "married"; }
		else { mUserInfoMarital = "single"; }

		// Country
		if (mCheckBoxCounutryUS.isChecked()) { mUserInfoCountry = "US"; }
		else { mUserInfoCountry = "Others"; }

		// Zipcode
		mUserInfoZipcode = mEditTextZipCode.getText().toString();

		SharedPreferences sharedPreferences = getSharedPreferences("MPD", MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sharedPreferences.edit();
		spEditor.putString("user info gender", mUserInfoGender);
		spEditor.putString("user info birthday", mUserInfoBirthday);
		spEditor.putString("user info marital", mUserInfoMarital);
		spEditor.putString("user info country", mUserInfoCountry);
		spEditor.putString("user info zipcode", mUserInfoZipcode);
		// All five profile strings go into a single commit, so they are stored together or not at
		// all.
		spEditor.commit();
		
		// The points are added in a separate commit after the profile is saved, so the profile can
		// be stored even if the points update fails.
		increasePrintingPointBy(5);
	}
}
