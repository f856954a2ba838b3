/*
 * Lets the user pick paper size, color mode, copy count and, when opened with a nonzero FromView
 * extra, a page range for a print job, then saves them after a confirmation dialog. onCreate reads
 * starting values from the global print settings object and the MPD preferences, clamps them to
 * valid ranges, and binds them to spinners and seek bars. The seek bar listeners keep the number
 * and unit labels in step. The Apply button opens the confirm dialog, whose OK handler parses
 * those labels back into numbers, writes them to preferences and to the global settings, and
 * finishes the activity.
 */
package com.selvania.mph;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.efor18.rangeseekbar.RangeSeekBar;
import com.efor18.rangeseekbar.RangeSeekBar.OnRangeSeekBarChangeListener;
import com.selvania.mph.Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder;

import java.util.Locale;

public class Activity_PrintJob_PrintSetting extends Activity
{
	private TextView 		mTitle_BarTV;
	private ImageButton 	mBtn_Back,
							mBtn_Home,
							mBtn_Refresh;
	
	private Button 			mTitle_Barbtn_L,
							mTitle_Barbtn_R;
	
	private Activity_CustomDialog_TwoBtn 				msg_dialog;
	private Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder 	msg_builder;		
	
	private Button 			mButtonApply;
	private Spinner 		mSpinnerPaperSize,
							mSpinnerColorMode;
	
	private TextView 		mCopyNumber,
							mCopyUnit,
							mPageUnit,
							mPageMin,
							mPageMax;
	
	private ArrayAdapter<String> listAdapter;
	private ArrayAdapter<String> listAdapter_colormode;
	
	/**
	 * Positions in listPaperSize; the spinner's selected position is what gets stored as
	 * SavedPaperSize.
	 */
	final int DEF_INDEX_PAPERSIZE_A4	= 0;   
	final int DEF_INDEX_PAPERSIZE_LT	= 1;
	final int DEF_INDEX_PAPERSIZE_B5	= 2;
	private String[] listPaperSize = {"A4","Letter","B5"};
	/**
	 * Filled in findViews from string resources, so it stays null until findViews has run.
	 */
	private String[] listColorMode;
	
	private static final String TAG = Activity_PrintJob_PrintSetting.class.getSimpleName();
	
	/**
	 * Bounds of the page range; onCreate resets them, taking maxPage from the stored PDF page
	 * count.
	 */
	private int minPage = 1;
	private int maxPage = 100;
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		SharedPreferences settings = getSharedPreferences("MPD", Context.MODE_PRIVATE);
		super.onCreate(savedInstanceState);
		
        /// Set up titlebar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.print_job_setting);
		// Installs the title bar layout; this has to follow setContentView, and findViews below
		// depends on it because it looks up the title bar views.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);

		// Must run before the adapters are built: it creates listColorMode, which the color mode
		// adapter below uses.
		findViews();
		setAppCustomTitle();
		
		listAdapter = 			new ArrayAdapter<String>(this,R.layout.spinner_security, listPaperSize);
		listAdapter_colormode =	new ArrayAdapter<String>(this,R.layout.spinner_security, listColorMode);
		mSpinnerPaperSize.setAdapter(listAdapter);
		mSpinnerColorMode.setAdapter(listAdapter_colormode);
        
		int copy_number;
		copy_number			  = Model_GlobatVariable.g().PrintingSetting_Copies;
		
		int sel_MIN;
		int sel_MAX;
		sel_MIN			  	  = Model_GlobatVariable.g().PrintingSetting_RangeMIN;
		sel_MAX				  = Model_GlobatVariable.g().PrintingSetting_RangeMAX;
		
		minPage = 1;
		// Page count stored under this key; a missing or nonpositive value leaves a single page
		// range of 1 to 1.
		maxPage = settings.getInt("pdfPageCountForViewPdfActivity", 1);
		if (maxPage < minPage)
			maxPage = minPage;
		
		// A stored 0 means no range was set, so the selection covers the whole document; e.g. with
		// 20 pages, a stored 0 and 0 becomes 1 to 20, and a stored 25 to 30 becomes 20 to 20.
		if ( sel_MIN == 0 || sel_MIN < minPage)
			sel_MIN = minPage;
		if (sel_MIN > maxPage)
			sel_MIN = maxPage;
		if (sel_MAX == 0 || sel_MAX > maxPage)
			sel_MAX = maxPage;
	
		// Index 0 is color and 1 is mono, following the order of listColorMode.
		mSpinnerColorMode.setSelection(Model_GlobatVariable.g().PrintingSetting_ColorMode);  ///initial value
		
		String str_Country = Locale.getDefault().getCountry();
		int default_index_papersize;
		
		// Letter is the default for US and Canada locales and A4 for all others; a saved choice
		// overrides this.
		if ( str_Country.equalsIgnoreCase("US") || str_Country.equalsIgnoreCase("CA") )
			default_index_papersize	 = DEF_INDEX_PAPERSIZE_LT;
		else
			default_index_papersize	 = DEF_INDEX_PAPERSIZE_A4;
		
		int index_papersize;
		index_papersize		= settings.getInt("SavedPaperSize", default_index_papersize);	///initial value
		// Guards against a stored index outside the three entries; e.g. a value of 3 falls back to
		// the locale default.
		if (index_papersize < 0 || index_papersize >= listPaperSize.length)
			index_papersize = default_index_papersize;
		mSpinnerPaperSize.setSelection(index_papersize);
		
		SeekBar copiesSeekBar = (SeekBar)findViewById(R.id.seekBarCopies);
		// Each 100 steps of progress map to one copy, so 0 to 999 covers 1 to 10 copies: 0 to 99
		// is 1 copy and 900 to 999 is 10.
		copiesSeekBar.setMax(999);
		mCopyNumber.setText(String.valueOf(copy_number));
		
		// Puts the thumb where the listener reads back the same count; e.g. 3 copies gives
		// progress 200, and 200 / 100 + 1 = 3. For 10 copies the thumb goes to the far end.
		if (copy_number == 10)
			copiesSeekBar.setProgress(copiesSeekBar.getMax());
		else
			copiesSeekBar.setProgress((copy_number - 1) * 100);
		
		
		copiesSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int copies = progress / 100 + 1;

				mCopyNumber.setText(String.valueOf(copies));
				if (copies > 1) {
					mCopyUnit.setText(R.string.PrintJob_Setting_Copys);
				} else {
					mCopyUnit.setText(R.string.PrintJob_Setting_Copy);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		
		// A FromView extra of 0, or no extra, hides the range controls; any other value builds the
		// range seek bar in code and adds it to layoutPrintRange.
		int fromViewType = getIntent().getIntExtra("FromView", 0);

		if (fromViewType == 0) {
			findViewById(R.id.layoutPrintRangeTitle).setVisibility(View.GONE);
			findViewById(R.id.layoutPrintRange).setVisibility(View.GONE);
		} else {
			// The bar spans minPage to maxPage as clamped above.
			RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(minPage, maxPage, this);
			seekBar.setSelectedMinValue(sel_MIN);
			seekBar.setSelectedMaxValue(sel_MAX);
			mPageMin.setText(Integer.toString(sel_MIN));
			mPageMax.setText(Integer.toString(sel_MAX));

			// Singular page unit only when a single page is selected, as in the listener below.
			if (sel_MIN == sel_MAX) {
				mPageUnit.setText(R.string.PrintJob_Setting_Page);
			} else {
				mPageUnit.setText(R.string.PrintJob_Setting_Pages);
			}

			seekBar.setOnRangeSeekBarChangeListener(new OnRangeSeekBarChangeListener<Integer>() {

				public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
					mPageMin.setText(minValue.toString());
					mPageMax.setText(maxValue.toString());

					if (minValue.intValue() == maxValue.intValue()) {
						mPageUnit.setText(R.string.PrintJob_Setting_Page);
					} else {
						mPageUnit.setText(R.string.PrintJob_Setting_Pages);
					}
				}
			});

			// The range bar has no layout entry; it appears only once it is added to this
			// container.
			ViewGroup layout = (ViewGroup) findViewById(R.id.layoutPrintRange);
			layout.addView(seekBar);
		}
	}//end onCreate()
	
	/**
	 * Hides the title bar buttons this screen leaves unused; the refresh button is already set
	 * GONE in findViews.
	 */
	private void setAppCustomTitle()								
	{
		mTitle_BarTV.setText(R.string.PrintJob_Setting_Title);	// Set app title.
		mTitle_Barbtn_L.setVisibility(View.INVISIBLE);
		mTitle_Barbtn_R.setVisibility(View.INVISIBLE);
		mBtn_Home.setVisibility(View.INVISIBLE);
	}

	/**
	 * Must be called after setContentView and the custom title setup, since it looks up views in
	 * both the page layout and the title bar layout.
	 */
	private void findViews()		// Get variable id.
	{
		// Title bar
		mTitle_BarTV 		=  (TextView)findViewById(R.id.custom_titlebar);
		mTitle_Barbtn_L   	= (Button)findViewById(R.id.header_left_btn);
		mTitle_Barbtn_R   	= (Button)findViewById(R.id.header_right_btn);
		
		mBtn_Back   	  	= (ImageButton)findViewById(R.id.btn_back);
		mBtn_Back.setOnClickListener(listener);
		
		mBtn_Home 		  	= (ImageButton)findViewById(R.id.btn_home);
		mBtn_Refresh	  	= (ImageButton)findViewById(R.id.btn_refresh);
		mBtn_Refresh.setVisibility(View.GONE);
		
		mButtonApply 	  	= (Button)findViewById(R.id.buttonApply);
		mButtonApply.setOnClickListener(btn_listener);
		
		mSpinnerPaperSize 	= (Spinner)findViewById(R.id.spinnerPaperSize);
		mSpinnerColorMode 	= (Spinner)findViewById(R.id.spinnerColorMode);
		
		mCopyNumber 		= (TextView)findViewById(R.id.textViewCopyNumber);
		mCopyUnit 			= (TextView)findViewById(R.id.textViewCopys);
		
		mPageMin	 		= (TextView)findViewById(R.id.textViewPageMin);
		mPageMax			= (TextView)findViewById(R.id.textViewPageMax);
		mPageUnit 			= (TextView)findViewById(R.id.textViewPages);
		
		// Color comes first and mono second, so spinner position 0 is saved as color and 1 as mono
		// under SetColorSpace.
		listColorMode = new String[]{getString(R.string.PrintJob_Setting_ColorCOLOR),getString(R.string.PrintJob_Setting_ColorMONO)};
	}
	
	private DialogInterface.OnClickListener dialogButtonListener = new DialogInterface.OnClickListener()					
	{
	    public void onClick( DialogInterface dialog, int which )
	    {
	    	switch ( which )
		    {
		    case DialogInterface.BUTTON_POSITIVE:
		    		// Values are read back from the labels that the seek bar listeners keep
		    		// current, not from the bars themselves.
		    		int copy_number				= Integer.valueOf(mCopyNumber.getText().toString());
		    		int sel_min					= Integer.valueOf(mPageMin.getText().toString());
		    		int sel_max					= Integer.valueOf(mPageMax.getText().toString());
					/// Save parameters
		    		SharedPreferences settings = getSharedPreferences("MPD", Context.MODE_PRIVATE);
		    		SharedPreferences.Editor spEditor = settings.edit();
		    		spEditor.putInt("SavedPaperSize", mSpinnerPaperSize.getSelectedItemPosition());
		    		spEditor.putInt("SetCopies", copy_number);
		    		spEditor.putInt("SetColorSpace", mSpinnerColorMode.getSelectedItemPosition());
		    		
		    		spEditor.putInt("BeginPageNumber", sel_min);
		    		spEditor.putInt("EndPageNumber", sel_max);
		    		
		    		// Stored as true along with the settings; commit writes them synchronously, so
		    		// they are saved before finish() leaves the screen.
		    		spEditor.putBoolean("resumeByPrintSetting", true);
		    		spEditor.commit();
		    		// Mirrors the saved values into the global settings object that onCreate reads
		    		// its starting values from.
		    		Model_GlobatVariable.g().PrintingSetting_SetParameter(copy_number, sel_min, sel_max, 
		    															mSpinnerPaperSize.getSelectedItemPosition(),
		    															mSpinnerColorMode.getSelectedItemPosition());
		    
		    		Log.i(TAG, "SetCopies:"       + copy_number);
		    		Log.i(TAG, "Min-Page:" + sel_min);
		    		Log.i(TAG, "Max-Page:" + sel_max);
		    		Log.i(TAG, "mSpinnerPaperSize:" + mSpinnerPaperSize.getSelectedItemPosition());
		    		Log.i(TAG, "mSpinnerColorMode:" + mSpinnerColorMode.getSelectedItemPosition());
		    		
			    	// The dialog is dismissed before finish so it is not left attached to a
			    	// finishing activity.
			    	dialog.dismiss();
				    finish();
			        break; 
	
		    // Cancel only closes the dialog; the screen stays open and nothing is saved.
		    case DialogInterface.BUTTON_NEGATIVE:
		    	dialog.dismiss();
		        break;
		    }
	    }
	};
	
	
	private OnClickListener listener = new OnClickListener() {
		public void onClick(View v) {
			ImageButton button = (ImageButton) v;
			switch (button.getId()) 
			{
			case  R.id.btn_back:
				finish();	
				break;
			default:
				break;
			}
		}
	};
	
	
	
	private OnClickListener btn_listener = new OnClickListener() {
		public void onClick(View v) {
			Button button = (Button) v;
			switch (button.getId()) 
			{
			case R.id.buttonApply:
				displaySizeChangeConfirm(); ///  碰觸vbutton後執行自訂dialog 
		        break;
			
			default:
				break;
			}    
		}
	};
	
	
	/**
	 * Builds a new two-button dialog on each Apply tap and routes both OK and Cancel to
	 * dialogButtonListener, which tells them apart by the which value.
	 */
	void displaySizeChangeConfirm()
	{
		String message = getString(R.string.PrintJob_Setting_Msg);             	/// message
		
		msg_builder = new CustomDialog_TwoBtn_Builder(this);
		msg_builder.setMessage(message);
		msg_builder.setHideWaitingIcon();
		msg_builder.setPositiveButton(R.string.GeneralUI_OK, dialogButtonListener);
		msg_builder.setNegativeButton(R.string.GeneralUI_Cancel, dialogButtonListener);

		msg_dialog = msg_builder.create();
		msg_dialog.show();
	}
	

}
