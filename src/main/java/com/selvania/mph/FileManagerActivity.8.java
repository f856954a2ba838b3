package com.selvania.mph;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.openintents.distribution.DistributionLibraryListActivity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FileManagerActivity extends DistributionLibraryListActivity {
	private int nfcDone = 0;
	private Socket job_socket;
	private String readstr;
	private String SERVER_IP;
	private String SERVER_BSSID;

	public static String mServerAddress;

	private String mSdCardPath = "";
	
	private String mConvertPDFselectedFileName;
	private String mConvertedPDFfilePath;
	private String mConvertedPDFfileName;
	private String mConvertPDFselectedFileType;

	// Job transfer
	int gSendTimeout; 
	boolean gSendJobStartFlag;

	private ProgressDialog mProgressdialog;
	private int mScalingSize;
	private float mScalingValue;
	private int mOrientation;
	private int mPaperSize;
	
	
	
	private void showPdfPage(int renderPageIndex) {		
		SharedPreferences pageSetting = getSharedPreferences("MPD", MODE_PRIVATE);
		SharedPreferences.Editor pageEditor = pageSetting.edit();
		String filesize;
		filesize = mSdCardPath + "/MPD/pdf_page" + String.valueOf(renderPageIndex) + ".jpg";
	 			
		//Render JPEG picture
	    BitmapFactory.Options jpegOptions = new BitmapFactory.Options();
	    jpegOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	    Bitmap ImageData = BitmapFactory.decodeFile(filesize, jpegOptions);
	    if (ImageData != null) {
	    	// calculate scaling ratio
	    	int OriWidth = ImageData.getWidth();
	    	int OriHeight = ImageData.getHeight();
	    	// ------------calculate scaling ratio start -----------------
	    	Log.d("FileManagerActivity", "original image Width = " + String.valueOf(OriWidth));
	    	Log.d("FileManagerActivity", "original image Height = " + String.valueOf(OriHeight));
	    	
	    	//	+++++++	set up paper width and height	+++++++++													    	
	    	int paperWidth = 0;
	    	int paperHeight = 0;
	    	float scalingValue = 0;
	    	float scale_ratiofit = 0;
	    	
			// PaperSize
	    	Log.i("FileManagerActivity", "PaperSize = " + mPaperSize);
	    	if (mPaperSize == 0) { // A4
	    		paperWidth = 826;
				paperHeight = 1169;
	    	}
	    	else if (mPaperSize == 2) {
	    		paperWidth = 693;
				paperHeight = 984;
	    	}
	    	else if (mPaperSize == 1) { // Letter
	    		paperWidth = 850;
				paperHeight = 1100;		
	    	}
	    	else { // default to A4
	    		paperWidth = 826;
				paperHeight = 1169;
	    	}	    	
	    	
	    	Log.i("FileManagerActivity", "paperWidth = " + paperWidth);
		    Log.i("FileManagerActivity", "paperHeight = " + paperHeight);
	    	
	    	Log.i("FileManagerActivity", "Orientation = " + mOrientation);
	    	if (mOrientation == 0) { // Auto
	    		if (OriWidth > OriHeight) { 
	    			mOrientation = 2;	    		
	    		} else {
	    			mOrientation = 1;	    			
	    		}
	    	} 
	    	
	    	if (mOrientation == 2) {	    		
	    		int tmp = OriWidth;
		    	OriWidth = OriHeight;
		    	OriHeight = tmp;
	    		pageEditor.putInt("SetOrientation", 2); // Landscape
	    	}
	    	else if (mOrientation == 1) { // Portrait
	    		pageEditor.putInt("SetOrientation", 1); // Portrait
	    	}
	    	
	    	pageEditor.commit();
			Log.i("FileManagerActivity", "Orientation after = " + pageSetting.getInt("SetOrientation", 0));			
 			//	------- end --------
		    		    	
	    	Log.i("FileManagerActivity", "ScalingSize = " + mScalingSize);
	    	Log.i("FileManagerActivity", "ScalingValue = " + mScalingValue);
	    	// calculate the ratio of the image and printer paper for printing
	    	scale_ratiofit = getFitRatio(OriWidth, OriHeight, paperWidth-50, paperHeight-70);
	    	// scalingSize
	    	if (mScalingSize == 0) { // Fit to page
	    		scalingValue = scale_ratiofit;
	    	} 
	    	else if (mScalingSize == 1) { // Actual Size
	    		scalingValue = 1;	    		
	    	} 
	    	else if (mScalingSize == 2) {
	    		scale_ratiofit = getFitRatio(OriWidth, OriHeight, 350, 500);
	    		scalingValue = scale_ratiofit;
	    	}
	    	else if (mScalingSize == 3) {
	    		scale_ratiofit = getFitRatio(OriWidth, OriHeight, 400, 600);
	    		scalingValue = scale_ratiofit;
	    	}
	    	else if (mScalingSize == 4) {
	    		scale_ratiofit = getFitRatio(OriWidth, OriHeight, 500, 700);
	    		scalingValue = scale_ratiofit;
	    	}
	    	else { // Zoom: Manual mode
	    		if (mScalingValue < 0.01F) {
		    		mScalingValue = (float)0.01;
		    	}
	    		scalingValue = mScalingValue;
	    	}	    		    	
	    		    		    		    			
			// Fit (Fit to Page)
			if (scalingValue >= scale_ratiofit) {
				scalingValue = scale_ratiofit;
				pageEditor.putBoolean("FitToPage", true);				
			} else {
				pageEditor.putBoolean("FitToPage", false);				
			}
	    		    		    	
	    	pageEditor.putFloat("ScalingValue", scalingValue);
			pageEditor.commit();			
	    	
			Log.i("FileManagerActivity", "scalingRatio = " + scalingValue);	    	
	    	// ------------calculate scaling ratio end -------------
	    }
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	// Returns the part of the path after the last '/'
	public static String getFileName(String fullPath) {
		if (fullPath != null && fullPath.trim().length() != 0) {
			int nIndex = fullPath.lastIndexOf('/');
			if (nIndex >= 0) {
				fullPath = fullPath.substring(nIndex + 1);
			}
		}
		return fullPath;
	}

	private File mContextFile = new File("");
	
	
	public int readcount;    
	public byte[] usbdata;
	

	private class handler_thread extends Thread { 

        FileInputStream instream;
        Handler mHandler;

        public void run() { 
             while (true) {
	   			Message msg = mHandler.obtainMessage(); 
	   			try {
	   				
	   				if (instream != null) { 
		   				 readcount = instream.read(usbdata, 0, 4);
		   				 if (readcount > 0) {
		 	                 msg.arg1 = usbdata[0];
		 	                 msg.arg2 = usbdata[3];  
		                 } 
		   				 mHandler.sendMessage(msg);
		   			}
	   			} catch (IOException e) {}	
             }
        } 
   } 


	private Handler handler1;

	
	private void convertDocXlsToPDF() {
		// ++++++++++ convert to PDF start ++++++++++		
		String filename = mContextFile.getName();
		this.mConvertPDFselectedFileName = mContextFile.getName();
		String selectedFilePath = mContextFile.getAbsolutePath();
		Log.d("FileManagerActivity", "slected file path = " + selectedFilePath);
		// get coverted PDF file path and name
		mConvertedPDFfilePath = mSdCardPath + "/MPD/" + filename + ".pdf";
		Log.d("FileManagerActivity", "coverted PDF file path = " + mConvertedPDFfilePath);

		if (mServerAddress == null) {
			mServerAddress = "http://203.0.113.10/";
		}
		if (mServerAddress != null) {
			String DeviceModel = Build.MODEL;			
			DeviceModel = makeStringForHTTP(DeviceModel);

			final String url = mServerAddress + "upload_file.php?pf=" + DeviceModel;
					
			Thread thread = new Thread() {	
				@Override
				public void run () {				
					HttpClient httpclient = new DefaultHttpClient();
					httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
					HttpPost httppost = new HttpPost(url);
					MultipartEntity mpEntity = new MultipartEntity();
					ContentBody cbFile = new FileBody(mContextFile, mConvertPDFselectedFileType);
					mpEntity.addPart("file", cbFile);
					
					httppost.setEntity(mpEntity);
					try {
						Log.d("FileManagerActivity", "[OfficeFile] start httpclient.execute");
						HttpResponse response = httpclient.execute(httppost);
						Log.d("FileManagerActivity", "[OfficeFile] end httpclient.execute");
						HttpEntity resEntity = response.getEntity();
				        		
						if (resEntity != null) {          
							InputStream is = resEntity.getContent();          
				            FileOutputStream outputStream = new FileOutputStream(new File(mConvertedPDFfilePath)); 
				            byte buffer[] = new byte[1024];
							int len;
					
							Log.d("FileManagerActivity", "[OfficeFile] start FileOutputStream");
							while ((len = is.read(buffer)) > 0) {
								outputStream.write(buffer, 0, len);
							}
							
					        outputStream.close();
					        Log.d("FileManagerActivity", "[OfficeFile] end FileOutputStream");
				        }
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					httpclient.getConnectionManager().shutdown(); 

					
					File PDFfile = new File(mConvertedPDFfilePath);
					if (PDFfile.length() > 0) {
						mConvertedPDFfileName = PDFfile.getName();				
						handler1.sendEmptyMessage(16);		
						
					} else {
						// delete the convert file which have zero size.
						if (PDFfile.exists()) {
							PDFfile.delete();
						}
						handler1.sendEmptyMessage(17);
					}									
				}
				};	
			thread.start();
		}
		else {
			handler1.sendEmptyMessage(17);
		}
	}
	

	private String[] parseCMXml() {
		
		String sServerAddr[] = new String[2];
		File file= new File(getFilesDir(), "CM.xml");
		try {
			if (file.exists()) {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				FileReader f = new FileReader(file);
				xpp.setInput(f);				
	 			
				int eventType = xpp.getEventType();
				 
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if(eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("method")) {
						xpp.next();
						sServerAddr[0] = xpp.getText();				      
					}
					else if(eventType == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("address")) {					
						xpp.next();
						sServerAddr[1] = xpp.getText();		      
					}
					eventType = xpp.next();
				}
				
			} else {
				Log.i("FileManagerActivity", "cm.xml dose not exist.");
				handler1.sendEmptyMessage(17);
			}
		} catch (Exception e){
			Log.e("FileManagerActivity", "Exception");
			handler1.sendEmptyMessage(17);
		}
		Log.d("FileManagerActivity", "Convert method = " + sServerAddr[0]);
		Log.d("FileManagerActivity", "Convert address = " + sServerAddr[1]);
		return sServerAddr;
	}
	
	
	private void showConvertPDFResult () {	
		
		AlertDialog.Builder builder = new AlertDialog.Builder(FileManagerActivity.this);
		//set title of dialog box
		builder.setTitle(mConvertedPDFfileName);        
    	//set message of dialog box
		builder.setIcon(R.drawable.ic_docxls_to_pdf);
    	String message = getString(R.string.convert_to_pdf_done) + mConvertedPDFfilePath;
    	builder.setMessage(message);
    	builder.setPositiveButton(android.R.string.ok, 
    		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			refreshList();
        			dialog.dismiss();
        		}
        	});
        // Create and show the dialog
    	builder.create().show();	
	}	


	private void showConvertPDFFailed () {
		AlertDialog.Builder builder = new AlertDialog.Builder(FileManagerActivity.this);
		//set title of dialog box
		builder.setTitle(R.string.error);   
		builder.setIcon(R.drawable.ic_warning);
    	//set message of dialog box
    	builder.setMessage(R.string.convert_to_pdf_failed);
    	builder.setPositiveButton(android.R.string.ok, 
    		new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			refreshList();
        			dialog.dismiss();
        		}
        	});
    	// Create and show the dialog
    	builder.create().show();		
	}


	
	private void StartConvertOfficeFile() {
		String filename = mContextFile.getName();
		Log.i("FileManagerActivity", "convertDocXlsToPDF: " + filename);
				
		mProgressdialog = new ProgressDialog(FileManagerActivity.this);
		mProgressdialog = ProgressDialog.show(FileManagerActivity.this, filename, getString(R.string.converting));
		mProgressdialog.setIcon(R.drawable.ic_wait);
		
		Thread thread = new Thread() {
		    @Override
		    public void run() {
		    	handler1.sendEmptyMessage(20); 
	        }
		};	
		thread.start();			
	}

	
	private String getCurrentSavedPrinterName() {
		SharedPreferences pageSetting = getSharedPreferences("MPD", MODE_PRIVATE);
		
		int selectedPrnNumber = pageSetting.getInt("selectedPrinter", 1); // selected the default printer, 1: the first printer in the list.
		String SelectedPrinterName = pageSetting.getString("currentPrinterName" + String.valueOf(selectedPrnNumber), "");
		Log.d("FileManagerActivity", "getCurrentSavedPrinterName() = " + SelectedPrinterName);
		
		return SelectedPrinterName;
	}
    
    
	private native boolean IsNeedsPassword(String password);

	private native int OpenFilegetPageCount(String str, String strRenderFile);

	private native String render(String input_path, String jpg_path, int id, int height, int width, String colormode);
	public native void jniSNMP(String ipaddress);
	public native void jniSLP();
	public native void imagetoprnapi(String uri, String dns, String AP, String printer_name, String Hardware
			, String printQuality, int orientation, String PrintFormat);


	// Deletes a file, a folder with its contents, or a list of them
	private class RecursiveDeleteTask extends AsyncTask<Object, Void, Integer> {
		private static final int err_deleting_child_file = 2;
		private static final int err_deleting_file = 3;
		private static final int err_deleting_folder = 1;
		private static final int success = 0;
		private File errorFile;
		private FileManagerActivity activity = FileManagerActivity.this;

		private int recursiveDelete(File file) {
			int recursiveDelete;
			if (file.isDirectory() && file.listFiles() != null) {
				for (File childFile : file.listFiles()) {
					if (childFile.isDirectory()) {
						recursiveDelete = recursiveDelete(childFile);
						if (recursiveDelete > 0) {
							return recursiveDelete;
						}
					} else if (!childFile.delete()) {
						errorFile = childFile;
						return err_deleting_child_file;
					}
				}
			}
			if (!file.delete()) {
				errorFile = file;
				recursiveDelete = file.isFile() ? err_deleting_file : err_deleting_folder;
			} else {
				recursiveDelete = success;
			}
			return recursiveDelete;
		}

		@Override
		protected void onPreExecute() {
			Toast.makeText(activity, R.string.deleting_files, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			Object files = params[0];
			if (files instanceof List) {
				// stop at the first entry that fails
				for (Object item : (List) files) {
					int result = recursiveDelete((File) item);
					if (result != success) {
						return result;
					}
				}
				return success;
			}
			return recursiveDelete((File) files);
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
				case success:
					activity.refreshList();
					Toast.makeText(activity, R.string.folder_deleted, Toast.LENGTH_SHORT).show();
					break;
				case err_deleting_folder:
					Toast.makeText(activity,
							getString(R.string.error_deleting_folder, errorFile.getAbsolutePath()),
							Toast.LENGTH_LONG).show();
					break;
				case err_deleting_child_file:
					Toast.makeText(activity,
							getString(R.string.error_deleting_child_file, errorFile.getAbsolutePath()),
							Toast.LENGTH_SHORT).show();
					break;
				case err_deleting_file:
					Toast.makeText(activity,
							getString(R.string.error_deleting_file, errorFile.getAbsolutePath()),
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		}
	}
	
	
	// closes the print data socket when sending takes more than 300 seconds
	class checkSendStatus implements Runnable {  
		  public void run()  
		  {  
		    while(gSendJobStartFlag){  
		      try {  
		        Thread.sleep(1000);   
		      } catch (InterruptedException e1) {  
		        e1.printStackTrace();  
		      }  
		      
		      gSendTimeout ++;
		      if (gSendTimeout > 300) {
		    	  if (Model_GlobatVariable.g().socket_PrintData != null) {			    		  
		    		  try {
						Model_GlobatVariable.g().socket_PrintData.close();
						Log.i("FileManagerActivity", "Data send timeout");
						} catch (IOException e) {
							e.printStackTrace();
						}
		    		  Model_GlobatVariable.g().socket_PrintData = null;
		    	  }
		      }
	     }
	  }
	}
	
	
	class checkWiFiStatus implements Runnable {  
		public void run()  
		  {  
		    while(true){  
		      try {  
		        Thread.sleep(1000);   
		        Log.i("FileManagerActivity", "checkWiFiStatus_run");
		      if (nfcDone == 0)
		      {
		    	  try { 
		    		  Thread.sleep(10);   
		    		  } catch (InterruptedException e) {  		      
		        	Log.i("FileManagerActivity", "checkWiFiStatus_printStackTrace");	
		        	e.printStackTrace(); 
		      }   
		      } else {	        	
		        	Log.i("FileManagerActivity", "nfcDone");		        	
		        	
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					
					if (!mWifi.isConnected())		
					{
						try {  
							Thread.sleep(10);  
						} catch (InterruptedException e) {  
							e.printStackTrace();  
						}  	
					}
		        	 else {
		        	 Log.i("FileManagerActivity", "fileman_mWifi.isConnected");		        		
		        		
		    		final int printer_num = 1; 	
			        	InetAddress serverAddr = InetAddress.getByName(SERVER_IP);			        	
			        	job_socket = new Socket(serverAddr, 2000); 
			        	String str = "Hello";
		                PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(job_socket.getOutputStream())), true);
		                out.println(str);
		               	BufferedReader br = new BufferedReader(new InputStreamReader(job_socket.getInputStream()));

		                readstr =br.readLine();
		                Log.d("TTT", readstr) ;  		                

		        			SharedPreferences pageSetting = getSharedPreferences("MPD", MODE_PRIVATE);		
						SharedPreferences.Editor mSettingsEditor = pageSetting.edit();
						
			            mSettingsEditor.putString("bonjourPrinterName"+ String.valueOf(printer_num), readstr);	    	
		                mSettingsEditor.putString("bonjourPrinterModel"+ String.valueOf(printer_num), readstr);
		                mSettingsEditor.putString("bonjourPrinterIP"+ String.valueOf(printer_num), SERVER_IP); 
		                mSettingsEditor.putString("bonjourPrinterAP"+ String.valueOf(printer_num), SERVER_BSSID);		                
			    		
						mSettingsEditor.commit();
		        	    
		        		nfcDone = 0;		        		

						
		        	} 			 
		       		       	
			} 
	     }
	       catch (InterruptedException e) {  
	        e.printStackTrace();  
	      } catch (UnknownHostException e) {  
	          e.printStackTrace();  
	      } catch (IOException e) {  
	        e.printStackTrace();  
	     } 
	  }
	}

    }
}
