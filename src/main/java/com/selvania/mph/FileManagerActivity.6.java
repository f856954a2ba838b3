package com.selvania.mph;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.MalformedURLException;
import org.openintents.distribution.DistributionLibraryListActivity;

/**
 * Picks a PPD from the stored printer type, builds CUPS options, and prints image or PDF-page
 * files through imagetoprnapi on a background thread. It can also hand a file to the cloud print
 * dialog.
 */
public class FileManagerActivity extends DistributionLibraryListActivity {

	private String cachePath;
	

	private File mContextFile = new File("");
	
	private int mCopies;
	private int mCurrentWebImageNumber;

	private boolean mIsPrintingWebPage;

	private String mPdfFileName;
	private boolean mIsPrintingImage;
	private String mImageFileName;

	private int mCurrentPdfPageNumber;
	private int mEndPdfPageNumber;
	private String mSelectedPrinterType;
	private String mCupsOptions;
	private String mPPDfileName;
	private int mNumberOfPdfPages;
	
	/*converted pdf*/
	private boolean mIsPrintingPdf;
	private int mBeginPdfPageNumber;
	private int mPdfTotalPageCount;

	private int mPrinterCount;

	private String mWifiPrint_IPaddr;

	private int mPrintViaWIFIorUSB;

	private boolean recursive_test = true;
	private String mSdCardPath = "";
	private boolean flag_dataTransmitError = false;
	private String mPrinterType = "";
	private String mPages = "";

	private Handler handler1;
		
	private void prn_type_selection() {
		Log.i("FileManagerActivity", "prn_type_selection: ");
		
		//get printer model from snmp.txt in SDCARD mainfolder
		try{
		 File file = new File(mSdCardPath + "/MPD/snmp.txt"); 	 
         String snmpPrinterModelName;
		 if(file.exists()){
            BufferedReader bufferReader = new BufferedReader(new FileReader(file));
            snmpPrinterModelName = bufferReader.readLine();
            // The file is deleted after its first line is read. The next call shows "Unknow"
            // unless snmp.txt is written again.
            if (file.delete()) {
            	Log.d("FileManagerActivity", "snmp.txt deleted");
            }
   	     }else{
   	    	 snmpPrinterModelName = "Unknow";
   	     }
			       
		final String items[] = {"HP InkJet", "HP LaserJet", "Epson",	"Samsung", "JBig"};
	
		AlertDialog.Builder selectiondialogbuilder = new AlertDialog.Builder(this);
		selectiondialogbuilder.setTitle(getString(R.string.prn_select_title)+"\n( Printer Model: "+snmpPrinterModelName+" )");
		selectiondialogbuilder.setIcon(R.drawable.ic_check);
		
		final String s = snmpPrinterModelName;
	    selectiondialogbuilder.setItems(items,
	    		new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    				// The 'which' argument contains the index position
	    				// of the selected item
	    				mSelectedPrinterType = items[which];	    				
	    				//insert to sharedpreference
	    				SharedPreferences sharedPreferences = getSharedPreferences("MPD", MODE_PRIVATE);			
	    				SharedPreferences.Editor spEditor = sharedPreferences.edit();	    					
	    				// The new entry goes into slot mPrinterCount + 1. Its name is the SNMP
	    				// model text and its model is the chosen item.
	    				spEditor.putString("PrinterName" + String.valueOf(mPrinterCount + 1), s);	    				
	    				spEditor.putString("PrinterModel" + String.valueOf(mPrinterCount + 1), mSelectedPrinterType);
	    				spEditor.commit();	    				
		    		    processPrintJob();
	    				
	    			}
	    		});
	    		
	    selectiondialogbuilder.create().show();
	    	
		}catch(Exception e){}
	}

 
	private void processCloudPrintJob() throws MalformedURLException {
		Log.d("FileManagerActivity", "process Cloud Print");
		SharedPreferences sharedPreferences = getSharedPreferences("MPD", MODE_PRIVATE);		
		boolean istisvip = sharedPreferences.getBoolean("User is TIS VIP", false);
		
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		Uri docUri;
		String docMimeType;
		String docTitle;
		
		if(mIsPrintingImage){
			mImageFileName = mContextFile.getAbsolutePath();
			File file = new File(mImageFileName);
			docTitle = file.getName();
			docUri = Uri.fromFile(file);
			// The extension starts after the first dot, so "photo.v2.jpg" gives "v2.jpg" and no
			// MIME type. A name with no dot gives indexOf -1, and the whole name is used as the
			// extension.
			int indexOfDot = docTitle.indexOf(".");
			String docFileExtName = docTitle.substring(indexOfDot+1, docTitle.length());
			Log.d("FileManagerActivity", "docFileExtName = " + docFileExtName);
			docMimeType = mimeTypeMap.getMimeTypeFromExtension(docFileExtName.toLowerCase());	
			
		}
		else	if(mIsPrintingWebPage){
			
			// The file is named by mCurrentWebImageNumber, so 3 gives "webimage3.png".
			mImageFileName = mSdCardPath + "/MPD/webimage"+String.valueOf(mCurrentWebImageNumber)+".png";
			File file = new File(mImageFileName);
			docTitle = file.getName();
			docUri = Uri.fromFile(file);
			int indexOfDot = docTitle.indexOf(".");
			String docFileExtName = docTitle.substring(indexOfDot+1, docTitle.length());
			Log.d("FileManagerActivity", "docFileExtName = " + docFileExtName);
			docMimeType = mimeTypeMap.getMimeTypeFromExtension(docFileExtName.toLowerCase());
				
		}
		else	if(mIsPrintingPdf){
			
			mPdfFileName = mContextFile.getAbsolutePath();
			File file = mContextFile;
			docTitle = file.getName();
			docUri = Uri.fromFile(file);
			int indexOfDot = docTitle.indexOf(".");
			String docFileExtName = docTitle.substring(indexOfDot+1, docTitle.length());
			Log.d("FileManagerActivity", "docFileExtName = " + docFileExtName);
			docMimeType = mimeTypeMap.getMimeTypeFromExtension(docFileExtName.toLowerCase());
		}
		else{
			docUri = Uri.fromFile(mContextFile);
			docTitle= mContextFile.getName();
			docUri = Uri.fromFile(mContextFile);
			int indexOfDot = docTitle.indexOf(".");
			String docFileExtName = docTitle.substring(indexOfDot+1, docTitle.length());
			Log.d("FileManagerActivity", "docFileExtName = " + docFileExtName);
			docMimeType = mimeTypeMap.getMimeTypeFromExtension(docFileExtName.toLowerCase());
		}
		
		Log.d("FileManagerActivity", "CloudPrint docUri = " + docUri.toString());
		Log.d("FileManagerActivity", "CloudPrint docMimeType = " + docMimeType);
		Log.d("FileManagerActivity", "CloudPrint docTitle = " + docTitle);
		
		// An unknown extension gives a null MIME type. In that case no intent is started and no
		// points are taken.
		if (docMimeType == null){
			
			cloudPrintErrorMsg();
			
		}else{
			// launch cloud print dialog
			Intent printIntent = new Intent(this,CloudPrintDialogActivity.class);
			printIntent.setDataAndType(docUri, docMimeType);
			printIntent.putExtra("title", docTitle);   
			startActivity(printIntent);
			
			//decrease point
			if(!istisvip){
				// Points are taken as soon as the dialog activity is started, whether or not the
				// print completes. VIP users are skipped.
				decreasePrintingPointBy(5);
			}

		}
	}
	
	private void processPrintJob() {
		
		SharedPreferences sharedPreferences = getSharedPreferences("MPD", MODE_PRIVATE);	

			mWifiPrint_IPaddr= sharedPreferences.getString("selectedPrinterIP" + String.valueOf(1) , "noData");
			// This overwrites any type set by the selection dialog, so the stored
			// "selectedPrinterType1" decides the PPD. Only slot 1 is read. "noData" matches no
			// branch, which leaves mPPDfileName as it was before.
			mSelectedPrinterType = sharedPreferences.getString("selectedPrinterType" + String.valueOf(1), "noData");

			mPrinterType = mSelectedPrinterType;
			mPrintViaWIFIorUSB = 100;
			flag_dataTransmitError = false;
		
		int ColorMode = Model_GlobatVariable.g().PrintingSetting_ColorMode;
		
		// Any nonzero ColorMode selects the mono PPD variant where a type has one.
		if (ColorMode != 0){
			Log.d("FileManagerActivity", "Using Mono ppd !");
		}
		
		if (mSelectedPrinterType.equalsIgnoreCase("Color LaserJet PCL6")) {
			
				if(ColorMode != 0){
					mPPDfileName = "pxlmono.ppd";
				}
				else{
					mPPDfileName = "pxlcolor.ppd";
				}
			
		} else if (mSelectedPrinterType.equalsIgnoreCase("LaserJet PCL6")) {
	      	mPPDfileName = "pxlmono.ppd";
	  
		} else if (mSelectedPrinterType.equalsIgnoreCase("Color LaserJet")) {
				if(ColorMode != 0){
				mPPDfileName = "hplaserjet.ppd";
				}
				else{
				mPPDfileName = "hpcolorlaserjet.ppd";
				}
			
		} else if (mSelectedPrinterType.equalsIgnoreCase("LaserJet")) {
			mPPDfileName = "hplaserjet.ppd";

		} else if (mSelectedPrinterType.equalsIgnoreCase("InkJet")
				|| mSelectedPrinterType.equalsIgnoreCase("OfficeJet")) {
			
			if(ColorMode != 0){
				mPPDfileName = "hpofficejet_mono.ppd";
			}
			else{
				mPPDfileName = "hpofficejet.ppd";
			}

		} else if (mSelectedPrinterType.equalsIgnoreCase("Epson ESC/P-r")) {
			if(ColorMode != 0){
				mPPDfileName = "epson_stylus_office_tx510fn_epson_escpr_en_mono.ppd";
			}
			else{
				mPPDfileName = "epson_stylus_office_tx510fn_epson_escpr_en.ppd";
			}
		} else if (mSelectedPrinterType.equalsIgnoreCase("Samsung")
				|| mSelectedPrinterType.equalsIgnoreCase("Samsung SPL") 
				|| mSelectedPrinterType.equalsIgnoreCase("Samsung SPL-C") ) {
			if(ColorMode != 0){
				mPPDfileName = "scx4500_mono.ppd";
			}
			else{
				mPPDfileName = "scx4500.ppd";
			}
		
		}  else if (mSelectedPrinterType.equalsIgnoreCase("LavaFlowJbig")) {
			
			mPPDfileName = "lavaflowcmyk.ppd";

		}
		else if (mSelectedPrinterType.equalsIgnoreCase("Jbig")) {
			mPPDfileName = "hpLaserJet.ppd";

		}
		else if (mSelectedPrinterType.equalsIgnoreCase("OrienJbig")) {
		
			mPPDfileName = "hplaserjet.ppd";
			
		}
		else if (mSelectedPrinterType.equalsIgnoreCase("GBL Jbig")) {
		
			mPPDfileName = "hplaserjet.ppd";

		}else if (mSelectedPrinterType.equalsIgnoreCase("COPA JBIG")) {
		
			mPPDfileName = "hplaserjet.ppd";

		}else if (mSelectedPrinterType.equalsIgnoreCase("Canon URFII_JBIG")
				|| mSelectedPrinterType.equalsIgnoreCase("Canon URFII_MMR")) {
			
			if(ColorMode != 0){
				mPPDfileName = "cncupsmf4390zk_mono.ppd";
			}
			else{
				mPPDfileName = "cncupsmf4390zk.ppd";
			}
		}
		
		Log.d("FileManagerActivity", "Using ppd : " +  mPPDfileName );
		
		prepareCupsOptions();
		
		
		copy_res_to_sdcard();

		// start printing	
			
		if (mIsPrintingImage) {
			
			// An image is printed as a single page, so the page range is 1 to 1.
			mBeginPdfPageNumber = 1;
			mEndPdfPageNumber = 1;
			mCurrentPdfPageNumber = 1;
			
			mImageFileName = mContextFile.getAbsolutePath();
		} 
		else if (mIsPrintingPdf){
			
			mBeginPdfPageNumber = sharedPreferences.getInt("BeginPageNumber", 1);
			// With no stored end page, the job runs to the last page of the PDF.
			mEndPdfPageNumber = sharedPreferences.getInt("EndPageNumber",
					mPdfTotalPageCount);
			mCurrentPdfPageNumber = mBeginPdfPageNumber;
			mImageFileName = mSdCardPath + "/MPD/pdf_page" + String.valueOf(mCurrentPdfPageNumber) + ".jpg";
		}
		
			
		mCopies = sharedPreferences.getInt("SetCopies", 1);
		// Example: begin 2, end 5 and 3 copies give 4 pages, and mPages becomes "12". For jobs
		// that are neither image nor PDF, begin and end keep the values from the previous job.
		mNumberOfPdfPages = mEndPdfPageNumber - mBeginPdfPageNumber + 1;
		mPages = String.valueOf(mNumberOfPdfPages * mCopies);
		
		Log.d("FileManagerActivity", "mBeginPdfPageNumber = " + String.valueOf(mBeginPdfPageNumber));
		Log.d("FileManagerActivity", "mEndPdfPageNumber = " + String.valueOf(mEndPdfPageNumber));
		Log.d("FileManagerActivity", "mCurrentPdfPageNumber = " + String.valueOf(mCurrentPdfPageNumber));
		Log.d("FileManagerActivity", "mCopies = " + String.valueOf(mCopies));
		
		// The progress dialog is shown before the background thread starts.
		displayTransmittingDialog(mCurrentPdfPageNumber, mEndPdfPageNumber);
		savePrinterLog(mSelectedPrinterType);
		printImage();
	}

	private void prepareCupsOptions() {
		SharedPreferences sharedPreferences = getSharedPreferences("MPD", MODE_PRIVATE);	
		
		int orientation = sharedPreferences.getInt("SetOrientation", 0);
		// The saved paper size wins, and get_PaperSize_index() is used only when none is stored.
		int papersize = sharedPreferences.getInt("SavedPaperSize", get_PaperSize_index() ) ;
		
		boolean fit = sharedPreferences.getBoolean("FitToPage", false);
		int colorSpace = sharedPreferences.getInt("SetColorSpace", 0); 	
		float ScalingValue = sharedPreferences.getFloat("ScalingValue", (float) 1.0); 	
		String scalingOption = "natural-scaling="+ String.valueOf(ScalingValue);	
		
		Log.i("FileManagerActivity", "orientation = " + orientation);
		Log.i("FileManagerActivity", "papersize = " + papersize);
		Log.i("FileManagerActivity", "scalingOption = " + scalingOption);
		
		// Example result: "position=center ppi=100x100 natural-scaling=1.0 Landscape=true
		// PaperSize=A4 PageSize=A4 ". scalingOption has no trailing space, so every later option
		// begins with one.
		mCupsOptions = "position=center ";
		mCupsOptions += "ppi=100x100 ";
		mCupsOptions += scalingOption;
		
		// Orientation 0 adds no landscape option.
		if (orientation == 1){
			mCupsOptions += " Landscape=false ";
		}
		
		else if (orientation == 2){
			mCupsOptions += " Landscape=true ";
		}

		if (fit){
		mCupsOptions += " fit-to-page=true ";
		}
		

		// Paper index 0 is A4, 1 is Letter and 2 is B5. Any other value adds no size option.
		if (papersize == 0){
		mCupsOptions += " PaperSize=A4 PageSize=A4 ";
		}
	
		else if (papersize == 2){
		mCupsOptions += " PaperSize=B5 PageSize=B5 ";
		}
		
		else if (papersize == 1){
			mCupsOptions += " PaperSize=Letter PageSize=Letter ";
		}

		// A color space of 1 requests grayscale output through zero saturation.
		if(colorSpace == 1){
			mCupsOptions += "saturation=0 ";
		}
		
		Log.i("FileManagerActivity", "CUPS options = " + mCupsOptions);
	}

	private void printImage() {
		Log.i("FileManagerActivity", "mImageFileName = " + mImageFileName);


		Log.i("FileManagerActivity", "printImage()");
		                                                                                                     
		Log.d("FileManagerActivity", "break point");
		Thread myThread = new Thread() {
			@Override
			public void run() {
				Log.d("FileManagerActivity", "imagetoprn start: " + mImageFileName);
				Log.d("FileManagerActivity", "length of image path: " + mImageFileName.length());
				
				// give the pdf page conversion a moment if the image is not there yet
				File img = new File(mImageFileName);
				// The thread waits a single 500 ms and does not check again. If the file is still
				// missing, imagetoprnapi is called anyway.
				if(!img.exists()){
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.d("FileManagerActivity", "pdf_wait_convert_to_img");
				}
				
				// The check is case-sensitive. "Samsung SPL" and "Samsung SPL-C" are both narrowed
				// to "Samsung" before the type is passed to imagetoprnapi.
				if(mSelectedPrinterType.contains("Samsung")){
					mSelectedPrinterType = "Samsung";
				}
				
				if(mSelectedPrinterType.equalsIgnoreCase("COPA JBIG") || mSelectedPrinterType.equalsIgnoreCase("OrienJbig")
						|| mSelectedPrinterType.equalsIgnoreCase("GBL Jbig") || mSelectedPrinterType.equalsIgnoreCase("LavaFlowJbig")
						|| mSelectedPrinterType.equalsIgnoreCase("Jbig")){
					// This appends to mCupsOptions, so it has to run after prepareCupsOptions.
					// That method rebuilds the string at the start of every processPrintJob, so
					// each job starts without this option.
					mCupsOptions += "brightness=170 ";
				}
				
				String mPrinterDefaultString;
				
				// Only this exact saved printer name with the InkJet type gets the "HP OFFICEJET
				// 100" default string.
				if (mSelectedPrinterType.equals("InkJet") && getCurrentSavedPrinterName().equals("HP Officejet 100 Mobile L411")){
					mPrinterDefaultString = "HP OFFICEJET 100";
					Log.d("FileManagerActivity", "using 0A for <EOL> of PJL");
				}
				else{
						mPrinterDefaultString = "PCL3GUI";
				} 
				imagetoprnapi(mImageFileName, mPrinterDefaultString, mSelectedPrinterType,
						mPPDfileName, "paper_list.csv", mCupsOptions,
						mCopies, cachePath);

				Log.d("FileManagerActivity", "imagetoprn end: " + mImageFileName);

				// This thread cannot touch the UI, so the result goes to handler1 as message 1 for
				// WIFI or 2 for USB. Any other value sends nothing. processPrintJob always sets
				// 100.
				if (mPrintViaWIFIorUSB == 100) { // Use WIFI
					handler1.sendEmptyMessage(1);
				} 
				else if (mPrintViaWIFIorUSB == 101) { // Use USB
					handler1.sendEmptyMessage(2);
				}
		
			}
		};
		myThread.start();// thread start running
	}
 
	private void prnFileIsNotExist() {
		
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle(R.string.error); // Set Title
		builer.setIcon(android.R.drawable.ic_dialog_alert);
		builer.setMessage(R.string.prn_not_exist);

		builer.setPositiveButton(R.string.abort,// Use string resource
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();// Nothing to do
					}
				});

		AlertDialog dialog = builer.create();
		dialog.show();

	}
	
	private void prnFilestop() {
		
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("STOP_Sending"); // Set Title
		builer.setIcon(android.R.drawable.ic_dialog_alert);
		builer.setMessage("STOP TEST NOW?");
		// The dialog cannot be cancelled, so it closes only through OK, and OK always clears
		// recursive_test.
		builer.setCancelable(false);
		builer.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
											
						recursive_test = false;
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builer.create();
		dialog.show();

	}
	

}
