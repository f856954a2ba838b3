/*
 * Lets the user check an FTP server for a newer printer list and download it into app storage, and
 * offers hidden exports of bundled XML lists to external storage. A tap on the apply button posts
 * FTP_UPDATE_START to handler1 and starts connectWithFTP on a worker thread. That thread first
 * uploads any pending log, then logs in, lists server files through checkFiles and hands the
 * highest version found to checkLatestPrinterListFile. The worker reports back only by posting
 * FTP_* codes to handler1, which runs on the main thread, replaces the single msg_dialog and
 * closes the shared client. The list version stored in TIS_SharedPreferences, falling back to
 * CURRENT_PRINTER_LIST_VERSION, is both shown on the version label and compared against the server
 * versions.
 */
package com.selvania.mph;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.xmlpull.v1.XmlPullParserException;

public class Activity_UpdatePrinterList extends Activity
{
	private Button mTitle_Barbtn_L;
	private Button mTitle_Barbtn_R;
	
	private ImageButton mBtn_Back;
	private ImageButton mBtn_Refresh;
	private ImageButton mBtn_Home;
    
	private Button mPrinterListVersion;
    private Button mBtn_UpdatePrinterList;
	private TextView mTitle_BarTV;
    private TextView mTextNote;
    
    private Context context; 
       
    /**
     * Log tag used by handler1 and the export methods; the FTP code logs under its own tags.
     */
    private static final String TAG = Activity_SettingStatus_APPSetting.class.getSimpleName();
    
    
    /**
     * The tap counters are static, so taps add up across instances of this activity until the
     * tenth tap resets them; gButtonPress counts version-label taps and gButton2Press counts note
     * taps.
     */
    private static int gButtonPress = 0;
    private static int gButton2Press = 0;
    
    /**
     * Message codes posted from the worker thread to handler1; each one selects a dialog in
     * handleMessage.
     */
    static private final int FTP_UPDATE_START = 161;
    static private final int FTP_CONNECT_FAIL = 162;
    static private final int FTP_NO_NEW_VERSION = 163;
    static private final int FTP_UPDATE_OK = 164;
	
    /**
     * Only one dialog is kept at a time; each display method replaces whatever is showing.
     */
    private Activity_CustomDialog_TwoBtn msg_dialog;
    private Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder msg_builder;
    
    /**
     * Shared by the worker thread that connects and downloads and by disconnectWithFTP;
     * UpdatePrinterLog also assigns it, but connectWithFTP replaces it right after, so the log
     * connection is never the one used for the list.
     */
    FTPClient client;
	
    //Printer list
    private int CURRENT_PRINTER_LIST_VERSION = 115;
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        context = this;
        
        // The custom title feature has to be requested before setContentView, and setFeatureInt
        // called after it, or the title bar layout is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.update_printer_list_view);        
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_titlebar);	
		
		// findViews must run first, because setAppCustomTitle uses the title views it looks up.
		findViews();
		setAppCustomTitle();
	}
	
	private void setAppCustomTitle()
	{          
        mTitle_BarTV.setText(R.string.updatePrinterList);
		
        mTitle_Barbtn_L.setVisibility(View.INVISIBLE); 		
        mTitle_Barbtn_R.setVisibility(View.INVISIBLE);
				
        mBtn_Home.setVisibility(View.INVISIBLE); 
        mBtn_Refresh.setVisibility(View.INVISIBLE);
	}
	
	private void findViews()
	{
		mTitle_BarTV = (TextView) findViewById(R.id.custom_titlebar);
		
        mTitle_Barbtn_L = (Button) findViewById(R.id.header_left_btn);
        mTitle_Barbtn_R = (Button) findViewById(R.id.header_right_btn);
		        
        mBtn_Back = (ImageButton) findViewById(R.id.btn_back);		
        mBtn_Back.setOnClickListener(listener);
        
        mBtn_Home = (ImageButton) findViewById(R.id.btn_home);
        mBtn_Refresh = (ImageButton) findViewById(R.id.btn_refresh);
        
        // Example: a stored 7 shows "V007"; with nothing stored the label shows "V115" from the
        // fallback.
        int printerListVersion = TIS_SharedPreferences.getInt(TIS_SharedPreferences.DB_key_list.Key_Printer_list_version.toString(), CURRENT_PRINTER_LIST_VERSION, context);
        mPrinterListVersion = (Button) findViewById(R.id.textViewPrinterName);
	    mPrinterListVersion.setText("V" + String.format("%03d", printerListVersion));
	    // The version label doubles as a hidden trigger; see gButtonPress in listenerControl.
	    mPrinterListVersion.setOnClickListener(listenerControl);
        
	    mBtn_UpdatePrinterList = (Button) findViewById(R.id.buttonApply);
	    mBtn_UpdatePrinterList.setOnClickListener(listenerControl);
	    
	    mTextNote = (TextView) findViewById(R.id.textViewMessage1);
	    mTextNote.setOnClickListener(TextViewlistenerControl);
	}
    
	/**
	 * Only the back button gets this listener; the refresh and home cases do nothing, and
	 * setAppCustomTitle hides those buttons.
	 */
	private View.OnClickListener listener = new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			ImageButton button = (ImageButton) v;
			switch (button.getId()) 
			{
				// ----------ButtonBar----------//
			 	case R.id.btn_back:	
				    Activity_UpdatePrinterList.this.finish();	
					break;
					
				case R.id.btn_refresh:			
					break;
					
				case R.id.btn_home:					
					break;			
			}
		}		
	};
	
	/**
	 * Shows a message without buttons while the update runs; the previous dialog is dismissed
	 * first, so the new one does not stack on it.
	 */
	void displayMessageWithoutButton(String message)
    {        
        if(msg_dialog != null)
        {
            msg_dialog.dismiss();
            msg_dialog = null;
        }
        
        msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(Activity_UpdatePrinterList.this);
        msg_builder.setMessage(message);
        
        msg_dialog = msg_builder.create();
        msg_dialog.show();
    }
    
    /**
     * Shows a result with an OK button and no waiting icon; it replaces the waiting dialog opened
     * for FTP_UPDATE_START.
     */
    void displayMessageWithButton(String message)
    {
        if(msg_dialog != null)
        {
            msg_dialog.dismiss(); 
            
        }
        
        msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(Activity_UpdatePrinterList.this);
        msg_builder.setMessage(message);
        msg_builder.setPositiveButton(R.string.GeneralUI_OK, dialogButtonListener);
        
        msg_dialog = msg_builder.create();
        msg_dialog.setDisplayWaitingIcon(false);
        msg_dialog.show();
    }
	
    /**
     * Both buttons just close the dialog; any other button code is ignored.
     */
    private DialogInterface.OnClickListener dialogButtonListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            switch(which)
            {
                case DialogInterface.BUTTON_POSITIVE: //OK button
                {
                	dialog.dismiss();
                    break;
                }
                
                case DialogInterface.BUTTON_NEGATIVE: //Cancel button
                {
                	dialog.dismiss();
                } 

					
                default:
                {
                    break;
                }
            }
        }
    };
    
    /**
     * Handles the apply button and the version label; the cast requires both views to be Buttons.
     */
    private View.OnClickListener listenerControl = new View.OnClickListener()
    {        
        public void  onClick(View v) 
        {
        	Button button = (Button)v;
        	switch (button.getId()) 
        	{            
	            case R.id.buttonApply: 
	            {
	            	// Download the onLine Packed Printer list
	            	handler1.sendEmptyMessage(FTP_UPDATE_START);
	            	// The network work runs on a new thread. The waiting dialog was only queued on
	            	// handler1, which runs on this main thread, so it appears after this click
	            	// returns while the worker is already running.
	            	new Thread(new connectWithFTP()).start();
	            	break;
	            }
	            
	            case R.id.textViewPrinterName: 
	            {
	            	// Example: the tenth tap brings the count to 10 (0xA), writes four files and
	            	// resets the count to 0; taps one to nine do nothing visible.
	            	gButtonPress++;
	            	
	            	if(gButtonPress == 0xA)
	        		{
	            		// Output iOS Printer List
	            		doOutputMPHPrinterList(1, "iOS_MPHList.txt");
	            		// The number picks one of the two bundled XML lists, and the .txt or .csv
	            		// suffix of the name picks the output format inside
	            		// doOutputMPHPrinterList.
	            		doOutputMPHPrinterList(2, "iOS_MPHList2.txt");
	            		
	            		// Output Android Printer List
	            		doOutputMPHPrinterList(1, "MPHList.csv");
	            		doOutputMPHPrinterList(2, "MPHList2.csv");
	            		
	            		gButtonPress = 0;
	        		}
	            	
	            	break;
	            }
                   
                default:   
                {
                    break;
                }
            }           
        }
    }; 
    
    /**
     * Uses the same ten-tap pattern as the version label, counted separately on the note text.
     */
    private View.OnClickListener TextViewlistenerControl = new View.OnClickListener()
    {        
        public void  onClick(View v) 
        {
        	TextView button = (TextView)v;
        	switch (button.getId()) 
        	{            	            
	            case R.id.textViewMessage1: 
	            {
	            	gButton2Press++;
	            	
	            	if(gButton2Press == 0xA)
	        		{
	            		// Output Android String List
	            		doOutputMPHStringPattern(0, "StringListEN.csv");
	            		// doOutputMPHStringPattern does not use its first argument to choose a
	            		// resource, so the two files differ only by name.
	            		doOutputMPHStringPattern(1, "StringListTW.csv");
	            		
	            		gButton2Press = 0;
	        		}
	            	
	            	break;
	            }
                   
                default:   
                {
                    break;
                }
            }           
        }
    }; 
    
    // 可以透過handler來更新UI
    private Handler handler1 = new Handler()
    {
        // The handler is created on the main thread as a field initializer, so handleMessage runs
        // there and may touch views; worker threads reach it only through sendEmptyMessage.
        @Override
        public void handleMessage(Message msg) 
        {
        	Log.d(TAG, "handleMessage(" + String.valueOf(msg.what) + ")");
        	
        	switch(msg.what)
        	{        		
        		case FTP_UPDATE_START:
        		{
        			displayMessageWithoutButton(Activity_UpdatePrinterList.this.getString(R.string.Dialog_PrinterListUpdating));
        			break;
        		}
        		
        		case FTP_CONNECT_FAIL:
        		{
        			// The failure dialog is shown and the client is still closed;
        			// disconnectWithFTP does the network calls on its own thread.
        			displayMessageWithButton(Activity_UpdatePrinterList.this.getString(R.string.Dialog_PrinterListConnectFail));
        			try 
        			{
						disconnectWithFTP();
					} 
        			catch (IOException e) 
					{
						e.printStackTrace();
					}
        			break;
        		}
        		
        		case FTP_NO_NEW_VERSION:
        		{
        			displayMessageWithButton(Activity_UpdatePrinterList.this.getString(R.string.Dialog_PrinterListNoNewVersion));
        			
        			try 
        			{
						disconnectWithFTP();
					} 
        			catch (IOException e) 
					{
						e.printStackTrace();
					}
        			break;
        		}
        		
        		case FTP_UPDATE_OK:
        		{        			
        			try {
						// Disconnects first, then reads back the version that
						// checkLatestPrinterListFile saved just before posting this code, so the
						// label shows the new number.
						disconnectWithFTP();
					} catch (IOException e) {
						e.printStackTrace();
					}
        			
        			displayMessageWithButton(Activity_UpdatePrinterList.this.getString(R.string.Dialog_PrinterListUpdateOK));
        			
        			int printerListVersion = TIS_SharedPreferences.getInt(TIS_SharedPreferences.DB_key_list.Key_Printer_list_version.toString(), CURRENT_PRINTER_LIST_VERSION, context);
    		        mPrinterListVersion.setText("V" + String.format("%03d", printerListVersion));	
    		        
        			break;
        		}
        	}
        }
    };
    
    @SuppressWarnings("null")
	void doOutputMPHPrinterList(int resource, String outputname)
{
    	ArrayList<String> Printer_Name_Array    = new ArrayList<String>();
    	ArrayList<String> Printer_Type_Array    = new ArrayList<String>();
    	ArrayList<String> check_result          = new ArrayList<String>();
    	
    	Printer_Name_Array.clear();
    	Printer_Type_Array.clear();
    	check_result.clear();
    	
        FileOutputStream outputStream = null;
        
    	String filename = "/" + outputname; 
    	
    	String mSdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    	
    	String str_changeline = "\n";
    	String str_comma = ",";
    	    	
    	int ResourcesID;
    	    	
    	// Resource 2 selects printertypelist2; 1 and any other value select printertypelist.
    	switch(resource)
    	{    		
    		case 2:    	    	
    	    	ResourcesID = R.xml.printertypelist2;
    	    	break;
    	    
    		case 1:    		    		
    		default:    		    		
    			ResourcesID = R.xml.printertypelist;
    	    	break;    	    
    	}
    	
    	try {
			// check_result holds the error code at index 0, where zero means valid, and at index 1
			// either the number of the failing entry or the list size.
			check_result = MapModel.defineType_check_list(this, ResourcesID);
		} catch (XmlPullParserException e1) 
		{
			e1.printStackTrace();
		} catch (IOException e1) 
		{
			e1.printStackTrace();
		}
    	    	    	
        // On a format error nothing is written; only the logs and a toast report the code.
        if(Integer.parseInt(check_result.get(0)) != 0)
        {
        	Log.d(TAG, "Printer list" + String.valueOf(resource) + " format error !");
        	Log.d(TAG, "Error code = " + Integer.parseInt(check_result.get(0)));
        	Log.d(TAG, "Error on No." + Integer.parseInt(check_result.get(1)));
        	
        	Toast.makeText(this, "Printer list" + String.valueOf(resource) + " format error !\n" + "error = " + Integer.parseInt(check_result.get(0)), Toast.LENGTH_LONG).show();
        }
        else
        {
        	Log.d(TAG, "Printer list" + String.valueOf(resource) + " format OK !");
        	Log.d(TAG, "List Size = " + Integer.parseInt(check_result.get(1)));
        	
        	Toast.makeText(this, "Printer list" + String.valueOf(resource) + " format OK and Size = " + check_result.get(1), Toast.LENGTH_LONG).show();
        	
        	try {
        		// Names come from "key" tags and types from "string" tags. They are paired by
        		// index, so both lists must be the same length, which is checked below.
        		Printer_Name_Array = MapModel.defineType_tag_list(this, "key", ResourcesID);
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

        	try {
        		Printer_Type_Array = MapModel.defineType_tag_list(this, "string", ResourcesID);
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
        	
        	// Empty or unequal lists write no file; the toasts "Error(0)" and "Error(1)" tell the
        	// two cases apart.
        	if((Printer_Name_Array.size() == 0) || (Printer_Type_Array.size() == 0))
        	{
        		Toast.makeText(this, "Error(0): size error !", Toast.LENGTH_LONG).show();
        	}
        	else if(Printer_Name_Array.size() != Printer_Type_Array.size())
        	{        		
        		Toast.makeText(this, "Error(1): size error !", Toast.LENGTH_LONG).show();
        	}
        	else
        	{
        		int total_entry = Printer_Name_Array.size();
        		int i = 0;
        		
        		try
				{								
			        // Opening the stream creates or truncates the file even when neither format
			        // branch below matches the name.
			        outputStream = new FileOutputStream(mSdCardPath + filename);// output file	        	       	        
			        	
			        // Text format writes two lines per entry, name then type. Example: entries (A,
			        // T1) and (B, T2) give the lines A, T1, B, T2.
			        if(filename.contains(".txt"))
			        {
				        for(i=0; i<total_entry; i++)
				        {				        	
				        	outputStream.write((Printer_Name_Array.get(i) + str_changeline).getBytes());   	
				        	outputStream.write((Printer_Type_Array.get(i) + str_changeline).getBytes());       
				        }
			        }
			        
			        // CSV format writes a header row, then one numbered row per entry with a
			        // trailing comma. Example: a first entry (A, T1) gives "1,A,T1,".
			        if(filename.contains(".csv"))
			        {
				        outputStream.write(("No" + str_comma).getBytes());   	
			        	outputStream.write(("Printer name" + str_comma).getBytes());   	
			        	outputStream.write(("Printer Type" + str_comma).getBytes());   	
			        	outputStream.write((str_changeline).getBytes());      
			        	
				        for(i=0; i<total_entry; i++)
				        {			
				        	outputStream.write((String.valueOf(i+1) + str_comma).getBytes());                      	
				        	outputStream.write((Printer_Name_Array.get(i) + str_comma).getBytes());                      	
				        	outputStream.write((Printer_Type_Array.get(i) + str_comma).getBytes());     
				        	outputStream.write((str_changeline).getBytes());      
				        }
			        }
					
			        // A write error skips close and is only printed; the "done" toast below still
			        // appears.
			        outputStream.close();
				}catch (Exception e) 
				 {
					e.printStackTrace();
				 }
        		
        		Printer_Name_Array.clear();
            	Printer_Type_Array.clear();
            	
            	Toast.makeText(this, "Output " + outputname + " done !", Toast.LENGTH_LONG).show();
           
        	} //else
        	
        } //else
                
}
    
@SuppressWarnings("null")
void doOutputMPHStringPattern(int resource, String outputname)
{
	ArrayList<String> String_Name_Array     = new ArrayList<String>();
	ArrayList<String> String_content_Array  = new ArrayList<String>();
	
	int ResourcesID = 0;
	
	String filename = "/" + outputname; 
	
	String mSdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	String str_changeline = "\n";
	String str_comma = ",";
	
    // Every value of resource reaches this same block with ResourcesID 0, so the argument does not
    // change what is read.
    switch(resource)
    {
    	case 1:
    	case 2:
    	case 0:
    	default:     
    	
	    	String_Name_Array.clear();
	    	try {
	    		// Names come from an attribute of the "string" elements and contents from their
	    		// text; the two lists must be the same length, which is checked below.
	    		String_Name_Array = MapModel.defineType_attribute_list(this, "string", ResourcesID);
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			String_content_Array.clear();
			try {
				String_content_Array = MapModel.defineType_tag_list(this, "string", ResourcesID);			
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}	
		    
			if((String_Name_Array.size() == 0) || (String_content_Array.size() == 0))
	    	{
				Toast.makeText(this, "Error(0): size error !", Toast.LENGTH_LONG).show();
	    		Log.d(TAG,"Error(0): size error !");
	    	}
	    	else if(String_Name_Array.size() != String_content_Array.size())
	    	{        		
	    		Toast.makeText(this, "Error(1): size error !", Toast.LENGTH_LONG).show();
	    		Log.d(TAG,"Error(1): size error !"); 
	    	}
	    	else
	    	{
	    		FileOutputStream outputStream = null;
	    		
	    		int total_entry = String_Name_Array.size();
        		
        		try
				{								
			        outputStream = new FileOutputStream(mSdCardPath + filename);// output file	        	       	        				        
			        
			        // Only names containing ".csv" get any content; any other name leaves an empty
			        // file.
			        if(filename.contains(".csv"))
			        {
				        outputStream.write(("No" + str_comma).getBytes());   	
			        	outputStream.write(("String name" + str_comma).getBytes());   	
			        	outputStream.write(("String content" + str_comma).getBytes());   	
			        	outputStream.write((str_changeline).getBytes());      
			        	
				        for(int i=0; i<total_entry; i++)
				        {			
				        	outputStream.write((String.valueOf(i+1) + str_comma).getBytes());                      	
				        	outputStream.write((String_Name_Array.get(i) + str_comma).getBytes());                      	
				        	outputStream.write((String_content_Array.get(i) + str_comma).getBytes());     
				        	outputStream.write((str_changeline).getBytes());      
				        }
			        }
					
			        outputStream.close();
				}catch (Exception e) 
				 {
					e.printStackTrace();
				 }
	    	
	    		// Both sizes are shown after the write attempt, even if writing failed.
	    		Toast.makeText(this, "String_Name_Array size = " + String.valueOf(String_Name_Array.size()), Toast.LENGTH_LONG).show();
	    		Toast.makeText(this, "String_content_Array size = " + String.valueOf(String_content_Array.size()), Toast.LENGTH_LONG).show();
	
	    		String_Name_Array.clear();
	    		String_content_Array.clear();
	    	}
            break;
    }    
}

/**
 * Worker run on its own thread by the apply button; it must not touch views and reports only
 * through handler1.
 */
class connectWithFTP implements Runnable 
{
	public void run() 
	{
		// The log upload runs first and blocks this thread; its errors are swallowed, so the list
		// update goes on either way.
		UpdatePrinterLog();// first upload the log file
		// A new client replaces the one UpdatePrinterLog used.
		client = new FTPClient();
		try {
			client.connect(InetAddress.getByName("ftp.updates.example"), 21);
            client.login("FTP_USER", "FTP_PASSWORD");
              
			System.out.println("status :: " + client.getReplyString());
			// The reply code checked here belongs to the login command, the last one sent.
			int reply = client.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) 
            {
                handler1.sendEmptyMessage(FTP_CONNECT_FAIL);
            	// Throwing here jumps to the outer catch, so checkFiles is not reached.
            	throw new Exception("Connect failed: " + client.getReplyString());
            }
              
            try {
				// Passive mode makes the client open the data connections to the server, which
				// listFiles and retrieveFile need; binary type keeps the downloaded bytes
				// unchanged.
				client.enterLocalPassiveMode();
				if (!client.setFileType(FTPClient.BINARY_FILE_TYPE))         
				Log.v(getClass().toString(), "Setting binary file type failed.");
			} 
            catch (Exception e) 
            {
				handler1.sendEmptyMessage(FTP_CONNECT_FAIL);
                e.printStackTrace();
            }             
            checkFiles(client);
            
		} 
		catch (Exception e) 
		{
			// Any exception from connect, login or the reply check ends here and shows the failure
			// dialog.
			handler1.sendEmptyMessage(FTP_CONNECT_FAIL);
			System.out.println("status :: " + client.getReplyString());
		}
	}
}

/**
 * Closes the session currently held in client; the final local copy keeps the thread on that
 * instance even if the field is reassigned later.
 */
public void disconnectWithFTP() throws IOException
{
	// The handler calls this on the main thread, where Android refuses network use.
	final FTPClient ftp = client;
	new Thread(new Runnable() {
		public void run() {
			try {
				ftp.logout();
				// If logout throws, disconnect is skipped and the error is only printed.
				ftp.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}).start();
}

/**
 * Scans the server's current directory for names containing "printertypelist_APP_V" and keeps the
 * highest three-digit version. With no match or a listing error, 0 is passed on, which
 * checkLatestPrinterListFile treats as no newer version unless the stored version is below 0.
 */
private void checkFiles(FTPClient clients) 
{
	int serverPrinterListVersion = 0;
	try 
	{
		FTPFile[] ftpFiles = clients.listFiles();
		String name;
		Calendar date;
		
		for (FTPFile ftpFile:ftpFiles) 
		{
			name = ftpFile.getName();
			date = ftpFile.getTimestamp();
			Log.v("aasd", name+", "+date);	
			if(name.contains("printertypelist_APP_V"))
			{
				//Find target version file
				String versionString = name.substring(21, 24);
				Log.v("Printer List", "Found list version:" + versionString);
				// Non-digits in that spot throw NumberFormatException, which ends the whole scan
				// in the catch below; the highest version found so far is still passed on.
				if (Integer.parseInt(versionString) > serverPrinterListVersion)
				//Find latest version
				serverPrinterListVersion = Integer.parseInt(versionString); 
			}
		}
	}
	catch (Exception e) 
	{
		e.printStackTrace();
	}
	checkLatestPrinterListFile(serverPrinterListVersion);
}

/**
 * Downloads only when the server version is strictly higher than the stored one. Example: stored
 * 115 and server 120 fetch "printertypelist_APP_V120.plist"; a server version of 115 posts
 * FTP_NO_NEW_VERSION.
 */
private void checkLatestPrinterListFile(int serverListVersion)
{

	int printerListVersion = TIS_SharedPreferences.getInt(TIS_SharedPreferences.DB_key_list.Key_Printer_list_version.toString(), CURRENT_PRINTER_LIST_VERSION, context);

	if(serverListVersion <= printerListVersion)
	{
		Log.i("Printer List", "No need to update, current version:" + Integer.toString(printerListVersion));
		handler1.sendEmptyMessage(FTP_NO_NEW_VERSION);
	}
	else
	{
		File file = new File(getFilesDir(),"printer_list");
		// The list is downloaded beside the current one, which it replaces only when complete.
		File part = new File(getFilesDir(),"printer_list.part");
		try {
			FileOutputStream fos;
			fos = new FileOutputStream(part);
			// The remote name is rebuilt from the number padded to three digits, so it matches the
			// scanned file only when that file ends in ".plist".
			boolean retrieved = client.retrieveFile("printertypelist_APP_V"+ String.format("%03d", serverListVersion )+ ".plist",fos);
			// The stream is closed before the rename so every byte is written to the part file
			// first.
			fos.close();
			// A failed retrieve or a failed rename both go to the IOException catch, which posts
			// FTP_CONNECT_FAIL and leaves the stored version unchanged.
			if (!retrieved || !part.renameTo(file))
				throw new IOException("Download failed: " + client.getReplyString());
		} catch (FileNotFoundException e) 
		{
			handler1.sendEmptyMessage(FTP_CONNECT_FAIL);
			e.printStackTrace();
			return;
		} 
		catch (IOException e) 
		{
			handler1.sendEmptyMessage(FTP_CONNECT_FAIL);
			e.printStackTrace();
			return;
		}
		// The new version is saved only after the file is in place, and before FTP_UPDATE_OK is
		// posted, because that handler reads it back for the label.
		TIS_SharedPreferences.putInt(TIS_SharedPreferences.DB_key_list.Key_Printer_list_version.toString(), serverListVersion, context);		
		handler1.sendEmptyMessage(FTP_UPDATE_OK);
	}
		
}

/**
 * When a local "printer_log" file exists, uploads it under the log account and then deletes it;
 * runs on the worker thread before the list check.
 */
void UpdatePrinterLog()
{
	File file = new File(getFilesDir(),"printer_log");
	
	if(file.exists())
	{
		client = new FTPClient();
		try {
			client.connect(InetAddress.getByName("ftp.updates.example"), 21);
	        client.login("FTP_LOG_USER", "FTP_LOG_PASSWORD");
	          
			System.out.println("status :: " + client.getReplyString());
			int reply = client.getReplyCode();
	        if (!FTPReply.isPositiveCompletion(reply)) 
	        {
	            throw new Exception("Connect failed: " + client.getReplyString());
	        }
	          
	        try {
				client.enterLocalPassiveMode();
				if (!client.setFileType(FTPClient.BINARY_FILE_TYPE))         
				Log.v(getClass().toString(), "Setting binary file type failed.");
			} 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }   
	        
	        
	        
	        InputStream	input = new FileInputStream(file);
	        // Example: the "yyyy-MM-dd HH:mm:ss" timestamp becomes yyyy_MM_dd_HHmmss, spaces in
	        // the model become underscores, and the colons in the MAC address are removed.
	        String filename = this.getLogFileName().replace(" ", "_").replace("-", "_").replace(":", "");
	        client.storeFile(filename, input);
	        input.close();
	        // The local log is deleted once storeFile returns; an exception before this point
	        // keeps the file for the next update.
	        file.delete();
	        
	        client.logout();
			client.disconnect();
		} 
		catch (Exception e) 
		{
			// Errors are only printed; the caller goes on with the list update.
			System.out.println("status :: " + client.getReplyString());
		}
	}
	
	
}

/**
 * Builds the upload name from the device name, the Wi-Fi MAC address and the local time, ending in
 * ".txt".
 */
public String getLogFileName( ) 
{
	String returnString;
	String manufacturer = Build.MANUFACTURER;
	String model = Build.MODEL;
	String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	// The manufacturer is left out when the model already starts with it. Example: manufacturer
	// "Maker" with model "Maker M1" gives "Maker M1", while model "M1" gives "Maker_M1".
	if (model.startsWith(manufacturer)) 
	{
		returnString = model;
	} 
	else 
	{
		returnString = manufacturer+"_"+model;
	}
	WifiManager manager  = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
	WifiInfo info = manager.getConnectionInfo(); 
	return returnString + "_" + info.getMacAddress() + "_" + currentDateandTime + ".txt";
}

}
