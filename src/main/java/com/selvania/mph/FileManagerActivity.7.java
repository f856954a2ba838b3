package com.selvania.mph;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;
import com.selvania.mph.util.FileUtils;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.openintents.distribution.DistributionLibraryListActivity;

/**
 * File browser activity that also sends a prepared print file to a network printer over Wi-Fi and
 * reports the result in a custom dialog.
 */
public class FileManagerActivity extends DistributionLibraryListActivity {

    private PowerManager.WakeLock mWakeLock;
    
    private int mState;
    private File currentDirectory = new File("");
    private String mSdCardPath = "";
    private IconifiedText[] mDirectoryEntries;
    private int mStepsBack;
    
    // Checks if we have been called by another app.
    private boolean activeFromOtherApp;
    private File mContextFile = new File("");
	private File mPRNFile = new File("");//wifi print file 

    //Set when sending the print data fails
    private boolean flag_dataTransmitError = false;
    
    //settings
    private int mOrientation;
    private int mColorSpace; 
    private int mPaperSize;
	private int mScalingSize;
	private float mScalingValue;
	
	private int mEndPdfPageNumber;
	private int mCurrentPdfPageNumber;
	
	// -------------- wifi print ----------------
	
	private String mWifiPrint_IPaddr;
	private String FilesnmpPrinterModelName;
	private DataOutputStream outputStream_PrintData;

	// ----------- Printer log ----------
	private String mFileType = "";
	private String mPages = "";
	private Toast toast = null;
	int gSendTimeout;
	boolean gSendJobStartFlag;
	

	/**
	 * Sends mSdCardPath/printer.prn to the printer at mWifiPrint_IPaddr on a background thread.
	 * The wake lock taken here is released only by that thread, after the send and a 2 second
	 * pause, so the device stays awake for the whole transfer.
	 */
	private void wifi_print(){

		mWakeLock.acquire();
	    
	    mPRNFile = new File(mSdCardPath+"/printer.prn");
	    if(!mPRNFile.exists()){
	    	/*file is not exist*/
	    	prnFileIsNotExist();
			
		}else{
			String filename = mPRNFile.getName();
			Log.i("FileManagerActivity","wifi_print: "+filename);
			
			/* Create a thread to open file and send */
			displayTransmittingDialog(mCurrentPdfPageNumber,mEndPdfPageNumber);
			// The socket write blocks, so it must run off the UI thread; the result comes back
			// through handler1.
			Thread thread = new Thread(){
				@Override
				public void run(){	
					try{
						
					    FileInputStream fis = new FileInputStream(mPRNFile);
					
						// Get server ip address and connect
				    	InetAddress serverIp = InetAddress.getByName(mWifiPrint_IPaddr);
				    	
				    	// An existing connection is reused only when both the socket and its
				    	// stream are set. show_resultWifiPrint clears both, so the next job opens
				    	// a new connection.
				    	if(Model_GlobatVariable.g().socket_PrintData == null && outputStream_PrintData == null)
					    {
					    	// Port 9100 is the usual raw printing port: the file bytes go to the
					    	// printer as they are, with no protocol around them.
					    	Model_GlobatVariable.g().socket_PrintData = new Socket(serverIp,9100);
					    										
							outputStream_PrintData = new DataOutputStream(Model_GlobatVariable.g().socket_PrintData.getOutputStream());
					    }
						
	                    // Each chunk is the smaller of available() and 1 MiB. For a 3 MB file, the
	                    // first chunk is 1,048,576 bytes.
	                    int bytesAvailable = fis.available();
	                    final int maxBufferSize = 1 * 1024 * 1024;
	                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
	                    byte[] buffer = new byte[bufferSize];

	                    int len = fis.read(buffer, 0, bufferSize);
	                    
	                    Log.i("FileManagerActivity","Send printer data start");
	                    
	                    gSendTimeout = 0; //Set timeout retry to 0
	                    
	                    // The loop ends once read returns 0 or -1. An empty file sends nothing and
	                    // still counts as a success.
	                    while(len>0){
	                    	outputStream_PrintData.write(buffer,0,bufferSize);	                    						                       

	                        bytesAvailable = fis.available();
	                        bufferSize = Math.min(bytesAvailable,maxBufferSize);
	                        len = fis.read(buffer,0,bufferSize);
	                    }
	                    fis.close();
	                    Log.i("FileManagerActivity","Send printer data end");
					}
					catch(Exception e){
						//Set data transfer fail flag
						Log.i("FileManagerActivity","Send file to MPH error");
						// Written on this worker thread and read later by show_resultWifiPrint
						// when the finish message arrives.
						flag_dataTransmitError = true;
						e.printStackTrace();
					}
					
					try {
						/* Wait before reporting the end of the transmission */
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					
					mWakeLock.release();
					// Posted to handler1 so the result is handled away from this worker thread.
					// This step runs whether the send failed or not.
					handler1.sendEmptyMessage(11);
				}
			};
			thread.start();
		}
	}
    
   @SuppressWarnings("static-access")
	private void show_resultWifiPrint(){
	   
        /* Delete PRN file */
	    if(mPRNFile.delete()){
			Log.d("FileManagerActivity", "PRN file deleted");
		}
	    
	    File tmpFile;    
		    //ppd.ppd
		    tmpFile = new File(mSdCardPath+"/ppd.ppd");
		    if(tmpFile.delete()){
				Log.d("FileManagerActivity", "ppd.ppd deleted");
			}
		    
		    //raster.ras
		    tmpFile = new File(mSdCardPath+"/raster.ras");
		    if(tmpFile.delete()){
				Log.d("FileManagerActivity", "raster.ras deleted");
			}
		    
		    //paper_list.csv
		    tmpFile = new File(mSdCardPath+"/paper_list.csv");
		    if(tmpFile.delete()){
				Log.d("FileManagerActivity", "paper_list.csv deleted");
			}
		    
		    //image.raw
		    tmpFile = new File(mSdCardPath+"/image.raw");
		    if(tmpFile.delete()){
				Log.d("FileManagerActivity", "image.raw deleted");
			}		    
	    
        if(flag_dataTransmitError)
        {
        	//Show transmit error message
            displayTransmitErrorDialog();
        }
        else
        {
        	//Show transmit is finish message
            displayTransmittingFinishDialog();
        }
        
        // The screen is allowed to turn off again, and the transmit flags are cleared so a new job
        // can start.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Model_GlobatVariable.g().isTransmitData = false;
        gSendJobStartFlag = false;
    	if (null != outputStream_PrintData)
    	{
    		try 
    		{
    			outputStream_PrintData.flush();
    			outputStream_PrintData.close();
    			
			} 
    		catch (IOException e) 
			{
				e.printStackTrace();
			}    		
    	}
    	outputStream_PrintData = null;

    	
    	if (null != Model_GlobatVariable.g().socket_PrintData)
    	{
    		try 
    		{
    			Model_GlobatVariable.g().socket_PrintData.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
    		Model_GlobatVariable.g().socket_PrintData = null;
    	}
	
    }

	private Handler handler1;
	
	/**
	 * Writes the bytes in reverse order as uppercase hex, two characters per byte. {0x01, 0xAB}
	 * gives "AB01"; an empty array gives "".
	 */
	public static String bytesToHex(byte[] b) 
    {
        StringBuffer buf = new StringBuffer();
        for (int j = b.length-1; j >-1; j--)
        {
            buf.append(byteToHex(b[j]).toUpperCase());
        }
        return buf.toString();
    }     
    
    public static String byteToHex(byte b) 
    {
        StringBuffer buf = new StringBuffer();
        // The & 0x0F masks off the sign extension of a negative byte. For (byte)0xAB, the nibbles
        // are 10 and 11, giving "ab".
        buf.append(toHexChar((b >>> 4) & 0x0F));
        buf.append(toHexChar(b & 0x0F));
        return buf.toString();
    }    
     
    public static char toHexChar(int i) 
    {
        // Only 0 to 15 are expected. Values 10 to 15 map to lowercase 'a' to 'f'.
        if ((0 <= i) && (i <= 9))
            return (char) ('0' + i);
        else
            return (char) ('a' + (i-10));
    }    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity when it was opened by another app. If mStepsBack > 0, Back
        // moves up one directory and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activeFromOtherApp) {
                activeFromOtherApp = false;
                finish();
            }
            if (mStepsBack > 0) {
                upOneLevel();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
   
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch(requestCode) {
    	// for Move to
        case 1: {
            if (resultCode == RESULT_OK && data != null) {
            	File fileToMove = mContextFile;
                File newDirectory = FileUtils.getFile(data.getData());
                if (newDirectory == null)
                	break;
                // mState 4 marks a multiple selection; otherwise only
                // the context file is moved.
                if (mState != 4) {
                    File dest = FileUtils.getFile(newDirectory, fileToMove.getName());
                    int id;
                    if (fileToMove.renameTo(dest)) {
                        refreshList();
                        id = (dest.isDirectory()) ? R.string.folder_moved
                                : R.string.file_moved;
                    } else {
                    	id = (dest.isDirectory()) ? R.string.error_moving_folder
                                : R.string.error_moving_file;
                    }
                    Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
                    break;
                }
                int id = 0;
                for (IconifiedText item : mDirectoryEntries) {
                    if (!item.isSelected()) {
                    	continue;
                    }
                    fileToMove = FileUtils.getFile(currentDirectory, item.getText());
                    File destFile = FileUtils.getFile(newDirectory, fileToMove.getName());

                    if (!fileToMove.renameTo(destFile)) {
                    	refreshList();
                    	id = (newDirectory.isDirectory()) ? R.string.error_moving_folder
                    	        : R.string.error_moving_file;
                    	break;
                    }
                }
                if (id == 0) {
                    refreshList();
                	id = R.string.file_moved;
                }
                Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
        }
        // for Copy to
        case 2: {
            if (resultCode == RESULT_OK && data != null) {
                File fileToCopy = mContextFile;
                File newDirectory = FileUtils.getFile(data.getData());
                if (newDirectory == null)
                	break;
                // mState 4 marks a multiple selection; otherwise only
                // the context file is copied.
                if (mState != 4) {
                    File destFile = createUniqueCopyName(this, newDirectory, fileToCopy.getName());
                    if (destFile != null) {
                        boolean copied = copy(fileToCopy, destFile);
                        int id = (copied) ? R.string.file_copied : R.string.error_copying_file;
                        if (copied)
                        	refreshList();
                        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            	// i stays 0 only when every selected file was copied. The first failure stops the
            	// loop and selects the error text.
            	int i = 0;
            	//Try for multiple files
                for (IconifiedText item : mDirectoryEntries) {
                    if (item.isSelected()) {
                        fileToCopy = FileUtils.getFile(currentDirectory, item.getText());
                        File newFile = createUniqueCopyName(this, newDirectory, fileToCopy.getName());
                        if (newDirectory != null && !copy(fileToCopy, newFile)) {
                        	i = R.string.error_copying_file;
                            break;
                        }
                    }
                }
                //If result = 0 means all files were copied successfully, we can
                //now refresh and tell the user as well
                if (i == 0) {
                	i = R.string.file_copied;
                    refreshList();
                }
                Toast.makeText(this, i, Toast.LENGTH_SHORT).show();
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
        }
        // for GET_CONTENT
        case 3: {
            if (resultCode == RESULT_OK && data != null) {
                refreshList();
            }
            break;
        }
    	//back from the printer settings
    	case 5: {
    		prepareCupsOptions();    		
    		printImage();    		
    		break;
    	}
    	default:
    		break;
        }
    }

	
	/**
	 * Shows or updates the page progress, as in "{curpage}" = 2 and "{totalpage}" = 5. Nothing is
	 * shown while the app is paused. An existing dialog only gets its text replaced, so repeated
	 * calls never stack dialogs.
	 */
	void displayTransmittingDialog(int CurPage,int TotalPage)
    {
            if(Model_GlobatVariable.g().appPause==true)
            {
            	Log.i("FileManagerActivity","displayTransmittingDialog return due to appPause");
            	return;
            }
            
            Log.i("FileManagerActivity","displayTransmittingDialog"+String.valueOf(CurPage)+"/"+String.valueOf(TotalPage));
            String title = (String) getResources().getText(R.string.Dialog_TransmittingData);
            
            String transmittingString = (String) getResources().getText(R.string.Dialog_TransmittingData_Page);
            transmittingString = transmittingString.replace("{curpage}",String.valueOf(CurPage));
            transmittingString = transmittingString.replace("{totalpage}",String.valueOf(TotalPage));
            
            if(transmit_message_dialog == null)
            {
            	transmit_message_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
            	transmit_message_builder.setTitle(title);
            	transmit_message_dialog = transmit_message_builder.create();
            	
            	transmit_message_dialog.setDisplayTitle(transmittingString);
                transmit_message_dialog.show();
            }
            else
            {
            	transmit_message_dialog.setDisplayTitle(transmittingString);
            	
            }    
            
    }

	private Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder transmit_message_builder;
    private Activity_CustomDialog_TwoBtn transmit_message_dialog;
	/**
	 * Clearing the dialog and builder makes the next display call create a new dialog instead of
	 * updating a dismissed one.
	 */
	private DialogInterface.OnClickListener transmitError_listener = new DialogInterface.OnClickListener()
	{	
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
 			transmit_message_dialog = null;
			transmit_message_builder = null;
		}

	};
	
	/**
	 * While paused, only gDelayShowTransmitError is set so the error can be shown later. Otherwise
	 * the progress dialog is dismissed first, so only the error dialog stays on screen.
	 */
	void displayTransmitErrorDialog(){
		if(Model_GlobatVariable.g().appPause==true)
        {
        	Model_GlobatVariable.g().gDelayShowTransmitError=true;
        }
		else
		{
			if(transmit_message_dialog != null){
				transmit_message_dialog.dismiss();
				transmit_message_dialog = null;
			}
			    	
	    	transmit_message_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);	    	
			transmit_message_builder.setMessage(R.string.Dialog_TransmittingError);
			transmit_message_builder.setPositiveButton(R.string.GeneralUI_OK, transmitError_listener);
			transmit_message_dialog = transmit_message_builder.create();
			transmit_message_dialog.setDisplayWaitingIcon(false); 
			transmit_message_dialog.show();
	    }
		
		
	}
	
	/**
	 * While paused, only gDelayShowTransmitFinish is set. Otherwise the finish text replaces the
	 * progress dialog, or a new dialog shows it, and the dialog closes itself after 3 seconds.
	 */
	void displayTransmittingFinishDialog()
	{
		 if(Model_GlobatVariable.g().appPause==true)
		 {		
			 Log.i("FileManagerActivity","displayTransmittingFinishDialog, appPause!!");
			 Model_GlobatVariable.g().gDelayShowTransmitFinish=true;
		 }
		 else
		 {			 
            String transmittingString = (String) getResources().getText(R.string.Dialog_TransmittingFinish);
            Log.i("FileManagerActivity","displayTransmittingFinishDialog");
            
            if(transmit_message_dialog == null)
            {
            	transmit_message_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(this);
            	transmit_message_builder.setTitle(transmittingString);
            	transmit_message_builder.setHideWaitingIcon();   
            	transmit_message_dialog = transmit_message_builder.create();            	
	
            	transmit_message_dialog.setDisplayWaitingIcon(false); 
                transmit_message_dialog.setDisplayTitle(transmittingString);
                transmit_message_dialog.show();
            }
            else
            {
            	transmit_message_dialog.setDisplayWaitingIcon(false); 
            	transmit_message_dialog.setDisplayTitle(transmittingString);
                
            }    
            
            /* Dismiss the finish message after 3 seconds */
            dismissTransmitDialogthread = new Thread(){
            	@Override
            	public void run(){
            		try {
            			synchronized (this) {
            				// The wait is on the thread object itself. An interrupt ends it early,
            				// and the dialog is still dismissed.
            				wait(3000);
            			}
            		} catch (InterruptedException e) {
            		}
            		dismissTransmitHandler.sendEmptyMessage(0);
            	}
            };
            
            // The handler is assigned before the thread starts, so the thread never sends to a
            // null handler.
            dismissTransmitHandler = new Handler(){
            	@Override
            	public void handleMessage(Message msg){
            		super.handleMessage(msg);
            		try {
            			transmit_message_dialog.dismiss();
            			transmit_message_dialog = null;
            			transmit_message_builder = null;
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            	}
            };
            
            dismissTransmitDialogthread.start();
		 }
         
	}
	
	private Thread dismissTransmitDialogthread;
	/* Handler for transmitting finished */
	private Handler dismissTransmitHandler;

	
	
	/**
	 * Appends one comma-separated line per job to files/printer_log, ending with CRLF. The fields
	 * are: time, MAC without colons, OS, model, manufacturer, country, printer model name, printer
	 * type, detect method, document type, pages. Example time field: "2020_01_31_13_05_09,".
	 */
	void savePrinterLog(String mSelectedPrinterType)
	{		
			File f = new File(getFilesDir(), "printer_log");
				
			if(!f.exists()){
				try {
					f.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
					return;
				}
			}
			
			WifiManager wifimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
			WifiInfo wifiInfo = wifimanager.getConnectionInfo();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String str_CurrentDateandTime = sdf.format(new Date()) +",";

            String str_MacAddress = wifiInfo.getMacAddress() +",";
            str_MacAddress = str_MacAddress.replace(":", "");

            String str_OS = "Android,";
            String str_Model = Build.MODEL+",";
            String str_Manufacturer = Build.MANUFACTURER+",";
            String str_Country = getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry() +",";
            String str_PnpName = FilesnmpPrinterModelName+",";
            String str_Language = mSelectedPrinterType+",";
            
            String str_DetectedMethod;
            
            int printer_detect_result = Model_GlobatVariable.g().printerDetectResult;
           
            // Results 1, 2 and 3 map to UserSetting, ByPrinterList and ByRule. Any other value is
            // logged as UserSetting.
            switch(printer_detect_result)
            {            
	            case 1:
	            {
	                str_DetectedMethod = "UserSetting,";
	            	break;
	            }
	            case 2:
	            {
	            	str_DetectedMethod = "ByPrinterList,";
	            	break;
	            }
	            case 3:
	            {
		            str_DetectedMethod = "ByRule,";
	            	break;	
	            }
	            default:
	            {
		            str_DetectedMethod = "UserSetting,";
	            	break;
	            }	            
            }
            
            String str_DocumentType;
            if(mFileType == "image")
            {
            	str_DocumentType = "Image,";
            }
            else
            {
            	str_DocumentType = "PDF,";
            }
            
            String str_Pages = mPages +"\r\n";

            String log_str = str_CurrentDateandTime +str_MacAddress +str_OS +str_Model + str_Manufacturer +  str_Country + str_PnpName + str_Language + str_DetectedMethod + str_DocumentType + str_Pages;            
			
			// append the log line to the file
			try {
				byte bytes[] = log_str.getBytes("UTF-8");

				// The second argument, true, opens the file in append mode, so earlier log lines
				// are kept.
				FileOutputStream fout = new FileOutputStream(f,true);
				fout.write(bytes, 0, bytes.length);
				fout.flush();
				fout.close();			

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}        
	}	

	/**
	 * Finds the printer type from the SNMP model and PDL names. "Unknow" falls back to the default
	 * type and stores detect result 4. "Supported GDI" is looked up again by model and region,
	 * with the same fallback.
	 */
	private String get_printer_type(String snmpModelName, String snmpPdlName)
	{
		Model_PrinterParameters.pp(this).check_and_update_printer_parameters(snmpModelName, snmpPdlName, this);
			
		String PrinterType = Model_PrinterParameters.pp(this).get_db_PrinterType(this);
		Log.i("FileManagerActivity", "Printer(" + snmpPdlName + ") type : " + PrinterType);
		
		if (PrinterType.equals("Unknow"))
		{
			PrinterType = Model_PrinterParameters.pp(this).defaultType();
			// 4: unknown printer, the default type is used
			TIS_SharedPreferences.putInt(TIS_SharedPreferences.DB_key_list.Key_MPHLog_DetectResult.toString(), 4, this);
			Log.i("FileManagerActivity", "\"Unknow\" needs transfer default: " + PrinterType);
		}
		else if(PrinterType.equals("Supported GDI"))
		 {
			Log.i("FileManagerActivity", "\"Supported GDI\" needs re-update");
			MapModel modelType = new MapModel();
			PrinterType = modelType.query_model_region(this, snmpModelName, snmpPdlName);
			Log.i("FileManagerActivity", "Get GDI result = " + PrinterType);
			
			if (PrinterType.equals("Unknow"))
			{
				PrinterType = Model_PrinterParameters.pp(this).defaultType();
				TIS_SharedPreferences.putInt(TIS_SharedPreferences.DB_key_list.Key_MPHLog_DetectResult.toString(), 4, this);
				Log.i("FileManagerActivity", "\"Unknow\" needs transfer default: " + PrinterType);
			}		
		 }
		
		// The stored detect result defaults to 1 when nothing has been saved.
		Model_GlobatVariable.g().printerDetect_Set(TIS_SharedPreferences.getInt(TIS_SharedPreferences.DB_key_list.Key_MPHLog_DetectResult.toString(), 1, this));
		
		return PrinterType;
	}
	
	/**
	 * Gives the default paper index: 1 for the US and Canada locales, 0 for all others. It applies
	 * only when no SavedPaperSize is stored.
	 */
	private int get_PaperSize_index()	
	{
		int index_default = 0;
		
		String str_Country = Locale.getDefault().getCountry();
		
		if((str_Country.equalsIgnoreCase("US")) || (str_Country.equalsIgnoreCase("CA")))
		{
			index_default = 1;
		}

		return index_default;
	}
	
	private void loadPrintSettings(boolean isFirst)
	{		
		SharedPreferences sp;
		SharedPreferences.Editor spEditor;

		/*load default setting*/
		sp = getSharedPreferences("MPD", MODE_PRIVATE);
		spEditor = sp.edit();

		// On the first run, orientation, color space and scaling are reset to 0, and the scale to
		// 1.0, before they are read back.
		if(isFirst)
		{
			spEditor.putInt("SetOrientation", 0);
			spEditor.putInt("SetColorSpace", 0);	
			spEditor.putInt("SetScalingSize", 0);
			spEditor.putFloat("ScalingValue", 1.00F);
			spEditor.commit();
		}

		// Get System settings
		
		mOrientation = sp.getInt("SetOrientation", 0);
		
		mColorSpace = sp.getInt("SetColorSpace", 0);

		mPaperSize = sp.getInt("SavedPaperSize", get_PaperSize_index());
		mScalingSize = sp.getInt("SetScalingSize", 0);
		mScalingValue = sp.getFloat("ScalingValue", 1.00F);
		
		// Get user settings
		spEditor.putInt("SetCopies", 1);
		spEditor.putInt("BeginPageNumber", 1);
		spEditor.putInt("EndPageNumber", 1);
	}
	
	/**
	 * Returns the smaller of the two paper-to-image ratios, so the scaled image fits both
	 * dimensions. A 2000x1000 image on 1000x1400 paper gives min(0.5, 1.4) = 0.5. A width or
	 * height of 0 gives an infinite ratio.
	 */
	private float getFitRatio(int width, int height, int paperWidth, int paperHeight)
	{		
		float fitWidthRatio = (float)paperWidth / (float)width;
		float fitHeightRatio = (float)paperHeight / (float)height;
		
		Log.i("FileManagerActivity", "fitWidthRatio = " + fitWidthRatio);
		Log.i("FileManagerActivity", "fitHeightRatio = " + fitHeightRatio);
		
		if(fitWidthRatio > fitHeightRatio)
		{
			return fitHeightRatio;
		}
		else
		{
			return fitWidthRatio;
		}
	}
	
}
