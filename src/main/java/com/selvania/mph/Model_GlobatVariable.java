/*
 * Holds app-wide settings and status in one lazily created instance that is reached through g().
 * It covers printing parameters, Wi-Fi and connection flags, progress-dialog values, a raw buffer
 * for the access-point list and the device's MPH version. The version picks a row of list_model,
 * and each of the four is… methods reads one column of that row to tell whether the device offers
 * a setup function. Most fields are public, so any code can change them without going through a
 * setter.
 */
package com.selvania.mph;

import android.app.ProgressDialog;
import android.net.wifi.WifiInfo;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.Socket;

public class Model_GlobatVariable {
	
	private static final String TAG = "Model_GlobatVariable";
	private boolean Infrastructure_link;
	
	public String GCP_auth_code;	
	public String wifiDirectMACAddress;
	public ProgressDialog mProgressdialog;
	public boolean hideProgressdialog = false;
	public String progressTitle;
	public int currentProgress = 0;
	public int maxProgress =0;
	public int progressAddInBackground = 0;
	public boolean connectFailFlag = false;
	public String currWiFiSSID;
	public WifiInfo currWiFiInfo;
	public int originalWiFiState = 99;
	public boolean isWifiDirectSupported;
	public boolean reconnectToMPHFlg = false;
	public boolean reconnectToMPHFlgViaP2P = false;
	public String CurSetting_Lang;
	public String CurSetting_ColorMode;
	public int PrintingSetting_Copies = 1;
	public int PrintingSetting_RangeMIN = 0;
	public int PrintingSetting_RangeMAX = 0;
	public int PrintingSetting_PaperSize = 0;
	public int PrintingSetting_ColorMode = 0;
	public int printerDetectResult = 0;
	public String NewSSID;
	public String NewPassword;
	public boolean isTransmitData;
	public int wifiDestination = 0;
	public boolean gDelayShowTransmitFinish;
	public boolean gDelayShowTransmitError;
	public boolean printingIsPause = false;
	public boolean enterBackground;
	public boolean appPause;
	public Socket socket_PrintData = null;
	public int ScreenWidth = 0;
	public int ScreenHeight = 0;
	public int MaxListNumOnScreen = 0;

	// MPH Function Entry support list
	private final static int _DEF_ENTRY_SimpleAPSetting = 0;
	private final static int _DEF_ENTRY_WifiDirect = 1;
	private final static int _DEF_ENTRY_Infrastructure = 2;
	private final static int _DEF_ENTRY_GCPRegister = 3;
	public int MPH_Version = 0;
	
	// 5 : max MPH version number , [0][x] , [1][x] , [2][x] ..... to [4][x]
	// 4 : max MPH Function entry number
	private int[][] list_model = new int[][] {{1,1,0,0} , 
			                                  {0,1,1,1} , 
			                                  {1,1,1,1} , 
			                                  {1,1,1,1} , 
			                                  {1,1,1,1} };
											   
	
	// Access-Point list
	public int ap_list_buffer_len = 1024 * 16;
	/**
	 * 16 * 1024 = 16384 bytes, allocated once with the instance.
	 */
	public byte ap_list_buffer[] = new byte[ap_list_buffer_len];

    /**
     * Restores the same values the five fields get from their initializers.
     */
    public void PrintingSetting_SetDefault()
    {
      PrintingSetting_Copies = 1;
      PrintingSetting_RangeMIN = 0;
	  PrintingSetting_RangeMAX = 0;
	  PrintingSetting_PaperSize = 0;
	  PrintingSetting_ColorMode = 0;
    }

    public void PrintingSetting_SetParameter(int Copies, int RangeMIN, int RangeMAX, int PaperSize, int ColorMode)
    {
      PrintingSetting_Copies = Copies;
      PrintingSetting_RangeMIN = RangeMIN;
	  PrintingSetting_RangeMAX = RangeMAX;
	  PrintingSetting_PaperSize = PaperSize;
	  PrintingSetting_ColorMode = ColorMode;
    }
	
	public void printerDetect_Set(int log_info)
	{
		printerDetectResult = log_info;
		
	}
	
	public int printerDetect_Get()
	{
		return printerDetectResult;
	}
	
	public int MPHVersion_Get()
	{
		return MPH_Version;
	}
	
	/**
	 * The version is not range-checked; any value outside 0 to 4 makes every is… method throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void MPHVersion_Set(int version)
	{
		MPH_Version = version;
	}
	
    /**
     * Returns a boxed Boolean that is always either true or false.
     */
    public Boolean isSimpleAPSetting()
    {

    	int ver = MPHVersion_Get();
    	if (list_model[ver][_DEF_ENTRY_SimpleAPSetting] == 1)
    	{
    		return true ;
    	}
    	else
    	{
    		return false ;
    		
    	}
    }
    
    public Boolean isWifiDirect()
    {

    	int ver = MPHVersion_Get();
    	if (list_model[ver][_DEF_ENTRY_WifiDirect] == 1)
    	{
    		return true ;
    	}
    	else
    	{
    		return false ;
    		
    	}
    }    
    
    public Boolean isInfrastructure()
    {

    	int ver = MPHVersion_Get();
    	if (list_model[ver][_DEF_ENTRY_Infrastructure] == 1)
    	{
    		return true ;
    	}
    	else
    	{
    		return false ;
    		
    	}
    }    
    
    public Boolean isGCPRegister()
    {

    	int ver = MPHVersion_Get();
    	if (list_model[ver][_DEF_ENTRY_GCPRegister] == 1)
    	{
    		return true ;
    	}
    	else
    	{
    		return false ;
    		
    	}
    }    
	
	/**
	 * Decodes the whole 16384-byte buffer, so unused trailing zero bytes come through as NUL
	 * characters at the end of the string. Every Java platform supports UTF-8, so the exception
	 * branch and the null return are not reached in practice.
	 */
	public String ap_list_prepare_to_string()
	{
		String ap_list_string = null;
		
	    try 
	    {
	    	ap_list_string= new String(ap_list_buffer,"UTF-8");			
		} 
	    catch (UnsupportedEncodingException e) 
		{
	        e.printStackTrace();
	        Log.i(TAG,"String list_buffer assign error !");
		}
		
	    if (ap_list_string == null)
	    {
	    	return null;
	    }
	    else
	    {
	    	return ap_list_string ;
	    }
		
	}
	
	public boolean Infrastructure_link_Get()
	{
		return Infrastructure_link;
	}
	
	public void Infrastructure_link_Set(boolean isLink)
	{
		Infrastructure_link = isLink;
	}
	
	/**
	 * The constructor is private, so g() is the only place that creates the instance.
	 */
	private Model_GlobatVariable()
	{
		Infrastructure_link = false;
		GCP_auth_code = "";
	}

	private static Model_GlobatVariable _instance;

	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static Model_GlobatVariable g() {
		if (_instance == null) {
			_instance = new Model_GlobatVariable();
	    }

		return _instance;
	}

};
