package com.selvania.mph;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;

public class Module_Socket_Client_Cmd {
	private static final String TAG = Module_Socket_Client_Cmd.class.getSimpleName();	
	
	public static int SERVERPORT = 2000;
    public static String SERVER_IP = "192.168.49.1";
    
    private Socket job_socket;
    private Handler commandHandle;
    
    public String mMPH_CurrentMacAddress;
	
	private static final int SLP_AUTO_DISCOVERY_FINISHED = 4;
	
	static final int COMM_INIT = 0;
	static final int COMM_SUCCESS = 1;
	static final int DISCONNECT = 0xFE;
	static final int WIFI_ON_BUT_SOKECT_FAIL = 0xFF;
	static final int CONNECTING_SERVER = 2;
	static final int CONNECT_SERVER_TIMEOUT = 3;
    
	static final int LAUNCH_CaptureActivity = 0;
	
	static final int cCMDSET_Fail = 0xFF;
	static final int cCMDSET_CheckConnect = 0xFE;
	static final int cCMDSET_CheckInstantDisconnect = 0xFD;
	
	//Command type
	static final int cCMDGET_None = 0;
	static final int cCMDGET_0x1 = 1;
	static final int cCMDGET_0x2 = 6;
	static final int cCMDGET_0x3 = 8;
	static final int cCMDGET_0x4 = 2;
	static final int cCMDGET_0x5 = 4; 
	static final int cCMDGET_0x6 = 10;
	static final int cCMDGET_0x7 = 12;
	static final int cCMDGET_0x8 = 14;
	static final int cCMDGET_0x9 = 16;
	static final int cCMDGET_0xa = 18;
	static final int cCMDGET_0xb = 20;
	static final int cCMDGET_0xc = 22;
	static final int cCMDGET_0xd = 24;
	static final int cCMDGET_0xe = 26;
	static final int cCMDGET_0xf = 28;
	static final int cCMDGET_0x10 = 30;
	static final int cCMDGET_0x11 = 32;
	static final int cCMDGET_0x12 = 34;//Register account 
	static final int cCMDGET_0x13 = 36;//Unregister account 
	static final int cCMDGET_0x14 = 38;//device AP search
	static final int cCMDGET_0x15 = 40;//IP setting
	static final int cCMDGET_0x16 = 42;
	
	static final int cCMDSET_0x2 = 7;
	static final int cCMDSET_0x3 = 9;
	static final int cCMDSET_0x4 = 3;
	static final int cCMDSET_0x5 = 5; 
	static final int cCMDSET_0x6 = 11;
	static final int cCMDSET_0x7 = 13;
	static final int cCMDSET_0x8 = 15;
	static final int cCMDSET_0x9 = 17;
	static final int cCMDSET_0xa = 19;
	static final int cCMDSET_0xb = 21;
	static final int cCMDSET_0xc = 23;
	static final int cCMDSET_0xd = 25;
	static final int cCMDSET_0xe = 27;
	static final int cCMDSET_0xf = 29;
	static final int cCMDSET_0x10 = 31;
	static final int cCMDSET_0x11 = 33;
	static final int cCMDSET_0x12 = 35;//Register account 
	static final int cCMDSET_0x13 = 37;//Unregister account 
	static final int cCMDSET_0x14 = 39;//Unused
	static final int cCMDSET_0x15 = 41;//IP setting
	static final int cCMDSET_0x16 = 43;
	
	static byte[] CMDSET_NOW;
	
	static byte[] CMDGET_0x1 = hexStringToByteArray("c10100000f000002"); //Get general info
	static byte[] CMDGET_0x4 = hexStringToByteArray("c10400000f008000"); //Get SimpleAP configuration
	static byte[] CMDSET_0x4 = hexStringToByteArray("400400000f008000"); //Set SimpleAP configuration
	static byte[] CMDGET_0x5 = hexStringToByteArray("c10500000f000001"); //Get SimpleAP security configuration
    static byte[] CMDSET_0x5 = hexStringToByteArray("400500000f000001"); //Set SimpleAP security configuration
    static byte[] CMDGET_0x6 = hexStringToByteArray("c10600000f000001"); //Get printer list
    static byte[] CMDSET_0x6 = hexStringToByteArray("400600000f000001"); //Set printer list
    static byte[] CMDGET_0x7 = hexStringToByteArray("c10700000f000001"); //Get INFRASTRUCTURE configuration
    static byte[] CMDSET_0x7 = hexStringToByteArray("400700000f000001"); //Set INFRASTRUCTURE configuration
    static byte[] CMDGET_0x8 = hexStringToByteArray("c10800000f008000"); //Get INFRASTRUCTURE security configuration
    
    static byte[] CMDGET_0xa = hexStringToByteArray("c10a00000f004000"); //Get Admin Password
    static byte[] CMDSET_0xa = hexStringToByteArray("400a00000f004000"); //Set Admin Password
    static byte[] CMDGET_0xb = hexStringToByteArray("c10b00000f004000"); //Scan AP
    static byte[] CMDSET_0xb = hexStringToByteArray("400b00000f004000"); //Scan AP
    static byte[] CMDGET_0xc = hexStringToByteArray("c10c00000f000001"); //Get print value
    static byte[] CMDSET_0xc = hexStringToByteArray("400c00000f000001"); //Set print value   
    static byte[] CMDSET_0xd = hexStringToByteArray("400d00000f004001"); //Set test page
    
    static byte[] CMDSET_0xe = hexStringToByteArray("400e00000f004000");
    static byte[] CMDGET_0xf = hexStringToByteArray("c10f00000f004002"); //Get GCP info    
    static byte[] CMDGET_0x10 = hexStringToByteArray("c11000000f004000"); //Get GCP connection status
    
    static byte[] CMDGET_0x11 = hexStringToByteArray("c11100000f004000"); //Get GCP error    
    static byte[] CMDSET_0x12 = hexStringToByteArray("401200000f004002"); //Set Register GCP account
    static byte[] CMDSET_0x13 = hexStringToByteArray("401300000f004000"); //Set Unregister GCP account
    
    static byte[] CMDGET_0x14 = hexStringToByteArray("c11400000f000040");//Get device AP list
    
    static byte[] CMDGET_0x15 = hexStringToByteArray("c11500000f008000");//Get IP config    
    static byte[] CMDSET_0x15 = hexStringToByteArray("401500000f008000");//Set IP config
    
    static byte[] CMDSET_0x16 = hexStringToByteArray("401600000f004000");//Unlink GCP
		
	static int[] CMD0x7_element_LengthArray = new int[] {3,34,3,34,3,66,3,17};
	static int[] CMD0xB_element_LengthArray = new int[] {3,6};
	static int[] CMD0xF_element_LengthArray = new int[] {3,258,258,3};
	static int[] CMD0x10_element_LengthArray = new int[] {3};
	static int[] CMD0x11_element_LengthArray = new int[] {3,3};
	static int[] CMD0x15_element_LengthArray = new int[] {3,17,17,17};
	
	boolean commandSendStart;
	boolean commandTimerIsRunning;
	
	Thread threadID ;	
    
    private InetAddress serverAddress;
    
    private Socket mph_socket;
    
    public String cg_MPH_getversion = "0xc1,0x01,0x00,0x00,0x0F,0x00,0x00,0x02";
    public String cg_MPH_getversion3 = "c1";
    public char cg_MPH_getversion2[] = {'\u00C1','\u0001',0,0,'\u000F',0,0,'\u0002'}; 
    public byte cg_MPH_getversion4[] = {(byte)0xC1,(byte)0x01,0,0,(byte)0x0F,0,0,(byte)0x02}; 
    
    public char cg_MPH_FW_UpdateStatus[] = {'\u00C1','\u0002',0,0,'\u000F',0,'\b',0}; 
    
    public char cg_MPH_Status[] = {'\u00C1','\u0003',0,0,'\u000F',0,0,'\u0004'}; 
    
    private static int socket_connect2MPHStatus = COMM_INIT;
	
    private static boolean connect2MPH_flag = false;
        
    public char cs_MPH_WifiConf[] = {'\u00C1','\u0004',0,0,'\u000F',0,'\u0080',0};
        
    public char cg_MPH_WifiConf[] = {'\u00C1','\u0004',0,0,'\u000F',0,'\u0080',0};
        
    public char cs_MPH_WifiSecConf[] = {'\u00C1','\u0005',0,0,'\u000F',0,0,'\u0001'};
                    
    public char cg_MPH_WifiSecConf[] = {'\u00C1','\u0005',0,0,'\u000F',0,0,'\u0001'};
    
    private static Module_Socket_Client_Cmd _instance = null;
    
    private Activity parentActivity;
    
    public static ProgressDialog mProgressdialog = null;
	
	private static final int DISCOVERY_PC_IS_DONE = 7;
	
	private Activity_CustomDialog_TwoBtn msg_dialog = null;
	private Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder msg_builder = null;
	
	public String mBONJOUR_IP = "";
	
	int buf_out_lenThread;
    int typeThread; 
    byte[] cmdbuf_outThread;
    byte[] cmdbufThread;
    
    public DataInputStream inputStream = null;
    private DataOutputStream outputStream = null;
    
    public boolean isConnect = false;
    
    static String readstr;
    public static String response_str = null;
    public int currentCmd;
  
    private static boolean checkNumber(String number) {
    	boolean stop = false;
                
    	if(0<number.length()) {
	    	try {
	        	@SuppressWarnings("unused")
	    		int num = Integer.parseInt(number) ;
	        }catch(NumberFormatException nfe) {
	            stop = true;
	        }
	
	        if(false==stop) {
	        	int number_i = Integer.valueOf(number.toString());
	        	if(0 < number_i)
	        		return true;
	        }
    	}
        return false;
    }

    private Module_Socket_Client_Cmd() {
    }

    public static Module_Socket_Client_Cmd getInstance() {
        if(null == _instance) {
            _instance = new Module_Socket_Client_Cmd();
            _instance.InitConnect();
        }
        return _instance;
    }
    
    public static void reInitCmdModule() {
    	Log.i(TAG,"reInitCmdModule");
    	if(null != _instance) {
	    	try {
					if(_instance.mph_socket != null) {
						_instance.mph_socket.close();
					}
					if(_instance.threadID != null) {
						_instance.threadID.interrupt();
						_instance.threadID = null;
					}
			} catch (IOException e) {
					e.printStackTrace();
			}
    	}
    	_instance = null;
    }
    
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			Log.d(TAG,"handleMessage("+String.valueOf(msg.what)+")");
			switch(msg.what)
			{
				case cCMDSET_CheckInstantDisconnect:	
					Log.d(TAG,"cCMDSET_CheckInstantDisconnect");
					clearCurrentCommand();	
					break;
				case cCMDSET_CheckConnect:
					Module_SDC_Object outclass = new Module_SDC_Object();
					Module_SDC_Object.GeneralInfo_class inclass = outclass.new GeneralInfo_class();			
						
					mphAPI_Parser_Generalinfo(inclass);							
					mMPH_CurrentMacAddress = inclass.MAC_Addr;
					mMPH_CurrentMacAddress = mMPH_CurrentMacAddress.toLowerCase();
					
					if(inclass.connect_user.equals("0") == false)
					{
						Log.i(TAG,"Connect via Simple AP");
						String str_rssid = Module_WiFi_Connect.getCurrentSsid(parentActivity);
						if(null != str_rssid) {
							if(str_rssid.charAt(0) == '\"') 
								str_rssid = str_rssid.substring(1, str_rssid.length()-1);
							TIS_SharedPreferences.putString(TIS_SharedPreferences.DB_key_list.Key_Default_dongle_SSID.toString(), str_rssid, parentActivity);
						}
					} 
					else
					{
						Log.i(TAG,"Connect WiFi Direct");						
					}

					Log.i(TAG,"Current MAC address" + inclass.MAC_Addr);

					
					int MPH_Version = Integer.valueOf(inclass.hw_vesion);
					
					Model_GlobatVariable.g().MPHVersion_Set(MPH_Version);
					
					switch(MPH_Version) {
						case 1:
							Log.i(TAG,"Welcome to MPH Enterprise I");
							break;
						case 2:
							Log.i(TAG,"Welcome to MPH Enterprise II");							
							break;
						case 3:
							Log.i(TAG,"Welcome to Msquire");							
							break;
						case 4:
							Log.i(TAG,"Welcome to Msquire (Miracast)");							
							break;
						default:
							Log.i(TAG,"Welcome to MPH Personal");
					}	
					
					break;
				
				case cCMDSET_Fail:
					if(currentCmd != cCMDSET_CheckConnect) {
						
						Log.d(TAG,"notifyConnectFail start");
						msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(parentActivity);
						
						if (Model_GlobatVariable.g().enterBackground) {
							Model_GlobatVariable.g().enterBackground = false;
							msg_builder.setMessage(R.string.Dialog_PleaseReConnect);
							msg_builder.setPositiveButton(R.string.GeneralUI_OK, connectFail_Btn_listener);
						} else {
							msg_builder.setMessage(R.string.Dialog_ConnectingFail);
							msg_builder.setPositiveButton(R.string.GeneralUI_Cancel, connectFail_Btn_listener);
						}
						
						msg_dialog = msg_builder.create();
						msg_dialog.setDisplayWaitingIcon(false);
						msg_dialog.show();
						
						Model_GlobatVariable.g().connectFailFlag = true;
						Log.d(TAG,"notifyConnectFail end");
					}
					clearCurrentCommand();
			}	
			
		}
	};
	
	private DialogInterface.OnClickListener connectFail_Btn_listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {			
			dialog.dismiss();
			Intent intent = new Intent(parentActivity,Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);						
			parentActivity.startActivity(intent);
			parentActivity.finish();
			parentActivity = null;
			commandHandle = null;
		}
	};
	
	public void setCommandHandle(Activity pActivity, Handler pHandle, boolean isClear) {
		if(commandHandle == pHandle && isClear) {
			parentActivity = null;
			commandHandle = null;
			if(null != msg_dialog) msg_dialog.dismiss();
			msg_dialog = null;
			msg_builder = null;
		}
		else {
			parentActivity = pActivity;
			commandHandle = pHandle;
		}
	}
   
	public void set_Bonnjour_IP(String str) {
		mBONJOUR_IP = str;
	}
			
	public void InitConnect()
	{
		String dgl_ip = (mBONJOUR_IP.equals(""))? SERVER_IP : mBONJOUR_IP;
		Log.i(TAG,"InitConnect: "+dgl_ip);
        try {
        	serverAddress = InetAddress.getByName(dgl_ip);
        }catch (UnknownHostException e) {
            e.printStackTrace();
        }catch (IOException e1)  {
            e1.printStackTrace();
        }
	}
	
	public void closeSocket()
	{
        if (mph_socket != null) {
            try {
            	mph_socket.close();            	
			} catch (IOException e1) {
				e1.printStackTrace();
			}
            mph_socket = null;
        }
	}
				
	public boolean checkConnectStatus()
	{
		return isConnect;
	}
	
	public boolean setupCommand(byte[] cmdbuf, int type, byte[] cmdbuf_out, int buf_out_len, int cmdCode) 
	{
		if(currentCmd != cCMDGET_None) {
			Log.i(TAG,"Previous cmd = "+currentCmd);
			return false;			
		} else {
			cmdbufThread = cmdbuf; 
		    typeThread = type; 
		    cmdbuf_outThread = cmdbuf_out;
		    buf_out_lenThread = buf_out_len;
		    currentCmd = cmdCode;
		   	InitCommandTask();
		   	return true;
		}
	}
	
	public void displaySettingDialog(boolean isConnecting) {
        if(null != msg_dialog)
        	if(msg_dialog.isShowing()) {
				msg_dialog.dismiss();
				msg_dialog = null;
			}
        
        msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(parentActivity);
        if(isConnecting){
        	msg_builder.setMessage(R.string.Dialog_Connecting);
        } else {
        	msg_builder.setMessage(R.string.Dialog_Setting);
        }
        msg_dialog = msg_builder.create();
        msg_dialog.show();	
	}
	
	public void dismissSettingDialog() {
		if(null != msg_dialog) {
			msg_dialog.dismiss();
			msg_dialog = null;
		}
	}
		
	public void clearCurrentCommand() 
	{
		closeSocket();		
		currentCmd = cCMDGET_None;	
	}

	class checkCommandTimer implements Runnable{ 
		
		@Override
		public void run() 
		{
			Log.d(TAG,"checkCommandTimer start");
			int timePass = 0;
				
			while(commandSendStart)	{
		        try {
		        	Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
		        
				timePass ++;
				if(timePass > 100)
				{
					Log.i(TAG,"Command "+currentCmd+" time out!");
					commandSendStart = false;
					threadID.interrupt();
		            if (mph_socket != null) {
			            try {	
			            	Log.d(TAG,"Close socket");
			            	if(null != outputStream) outputStream.close();
							if(null != inputStream) inputStream.close();
							
			            	mph_socket.close();
						} catch (IOException e1) {
							e1.printStackTrace();
							return;
						}
			            mph_socket = null;
		            }
					commandTimerIsRunning = false;
					return;
				}
			}
			commandTimerIsRunning = false;
			Log.d(TAG,"checkCommandTimer thread end");
		}
	}

	public void InitCommandTask()
	{
		if(threadID!=null) {
			threadID.interrupt();
			threadID = null;
		}
		threadID = new Thread() {			
		    @Override
		    public void run() {
		    	Log.i(TAG, "Current cmd = "+currentCmd);
		    	commandSendStart = true;
				commandTimerIsRunning = true;
				new Thread(new checkCommandTimer()).start();
				
				if(mph_socket!=null) {
					try {	
						Log.d(TAG,"Close socket"); 
						
						if(null != outputStream) outputStream.close();
						if(null != inputStream) inputStream.close();
						
						mph_socket.close();
					} catch (IOException e1) {
						commandSendStart = false;
						handler1.sendEmptyMessage(WIFI_ON_BUT_SOKECT_FAIL);
						if(null != commandHandle) commandHandle.sendEmptyMessage(WIFI_ON_BUT_SOKECT_FAIL);
						e1.printStackTrace();
						return;
					}
					mph_socket = null;
				}

				try{
					Log.d(TAG,"New socket");		
					
					mph_socket = new Socket();										
					mph_socket.connect(new InetSocketAddress(serverAddress, SERVERPORT), 6000);
					
					outputStream = new DataOutputStream(mph_socket.getOutputStream());
					inputStream = new DataInputStream(mph_socket.getInputStream());

				} catch (IOException e) {
					commandSendStart = false;
					handler1.sendEmptyMessage(WIFI_ON_BUT_SOKECT_FAIL);
					if(null != commandHandle) commandHandle.sendEmptyMessage(WIFI_ON_BUT_SOKECT_FAIL);
					e.printStackTrace();
					return;
			    } 
				int bufferSize = 0;	
				int commandForHandle;		
				byte[] cmdbuf = cmdbufThread;	
				byte[] cmdbuf_out = cmdbuf_outThread;
				int buf_out_len = buf_out_lenThread;
				byte[] buffer = null;	
				boolean isBufferLength = false;			

		        bufferSize = Rxcmd_DataLen(cmdbuf); // Returned value
		        if(bufferSize>8) {				
					isBufferLength = true;
					buffer = new byte[bufferSize];	// Buffer of returned value		
				}
		        try {
					outputStream.write(cmdbuf_out,0,buf_out_len);
				} catch (IOException e) {
					commandSendStart = false;
					handler1.sendEmptyMessage(WIFI_ON_BUT_SOKECT_FAIL);
					if(null != commandHandle) commandHandle.sendEmptyMessage(WIFI_ON_BUT_SOKECT_FAIL);
					e.printStackTrace();
					return;
				}				
				if(isBufferLength){ // Expect to receive data
					try { 
						inputStream.read(buffer, 0, bufferSize);
						if(currentCmd == cCMDGET_0x14) { // when get device AP list
							Model_GlobatVariable.g().ap_list_buffer = buffer.clone();
						} else {
							readstr = new String(buffer,"UTF-8");
						}		
						
				    } catch(IOException  e) {	  
				    	commandSendStart = false; // ends this command's timer before a new command can start one
				    	// On an infrastructure link the socket may drop when the channel changes
						if(Model_GlobatVariable.g().Infrastructure_link_Get()) {
							Log.i(TAG, "Socket read error !");
							
							Log.i(TAG, "Infrastructure link will instant-disconnect if channel change");
							
							handler1.sendEmptyMessage(cCMDSET_CheckInstantDisconnect);
							if(null != commandHandle) commandHandle.sendEmptyMessage(cCMDSET_CheckInstantDisconnect);
							
							e.printStackTrace();	
							return;
						} else {
							handler1.sendEmptyMessage(WIFI_ON_BUT_SOKECT_FAIL);
							if(null != commandHandle) commandHandle.sendEmptyMessage(WIFI_ON_BUT_SOKECT_FAIL);
							e.printStackTrace();	
							return;
						}
				    }			    
			    }
				Log.d(TAG,"commandSendStart = false");	
			    commandSendStart = false;
			    
				while(commandTimerIsRunning) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				if(currentCmd == cCMDSET_CheckConnect) {
					isConnect = true;				
					handler1.sendEmptyMessage(cCMDSET_CheckConnect);
					
				}	
				commandForHandle = currentCmd;
				clearCurrentCommand();
				if(null != commandHandle) commandHandle.sendEmptyMessage(commandForHandle);			
		    }		    
		};	
		
		threadID.start();
	}
	
	public static String arrayToString(String[] elements, String separator)
	{
		StringBuffer result = new StringBuffer();

		if (elements.length > 0) 
		{
			result.append(elements[0]);
			for (int i=1; i<elements.length; i++) 
			{
				result.append(separator);
				result.append(elements[i]);
			}
		}
		return result.toString();
	}
	
	private static String paserwords(int type, String[] t_string) {
		String str = arrayToString(t_string, "");		
		String [] token_base = str.split("\r\n");
		return token_base[0];
	}
	
	private static ArrayList<String> paser_cmd_to_ArrayList(int cmd_type) {
		int cmd_element_num = 0, cmd_offset = 0, start = 0, end = 0, str_len = 0, mapping_len = 0;
		int[] cmd_element_LengthArray = null;
		ArrayList<String> value_array = new ArrayList<String>();
		ArrayList<String> tmparray = new ArrayList<String>();
		
		switch(cmd_type) {
			case cCMDGET_0x7:
				cmd_element_LengthArray = CMD0x7_element_LengthArray;
				break;			
			case cCMDGET_0xb:
				cmd_element_LengthArray = CMD0xB_element_LengthArray;
				break;
			case cCMDGET_0xf:
				cmd_element_LengthArray = CMD0xF_element_LengthArray;
				break;
			case cCMDGET_0x10:
				cmd_element_LengthArray = CMD0x10_element_LengthArray;
				break;
			case cCMDGET_0x11:
				cmd_element_LengthArray = CMD0x11_element_LengthArray;
				break;				
			case cCMDGET_0x15:
				cmd_element_LengthArray = CMD0x15_element_LengthArray;
				break;
			default: return value_array;
		}
		
		cmd_element_num = cmd_element_LengthArray.length;
		for(int i = 0; i < cmd_element_num; i++) {
			start = cmd_offset;
			end = cmd_offset+cmd_element_LengthArray[i];
			
			tmparray.add(i, readstr.subSequence(start, end).toString());
			value_array.add(i, tmparray.get(i).split("\r\n")[0]);
			
			str_len = value_array.get(i).length();
			mapping_len = cmd_element_LengthArray[i];
			if(str_len > mapping_len){
				Log.i(TAG, "mphAPI_Parser_InfrastructureSetting() error !");
				Log.i(TAG, "value_array.get("+String.valueOf(i)+") length error !");
			}
			cmd_offset = end ;
		}
				
		return value_array;
	}
	
	public static boolean mphAPI_Parser_ACK() {
		boolean state = false;		
		if(readstr.contains("ACK")) {
			state = true;
			Log.i(TAG, "ACK!");
		}
		return state;
	}
	
	public void mphAPI_CheckConnect(){
		isConnect = false;
				
		if(true){
			int maxBufferSize = 1*1024*1024;
			int bytesAvailableTx = Txcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x1);
		    int bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
			byte[] bufferTx = new byte[bufferSizeTx];	
			byte[] bufferRx;				
			int destinationOffset = 0;		
			int bufferSizeRx = Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x1); 
			if(bufferSizeRx>8) bufferRx = new byte[Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x1)];		
			
			destinationOffset = 0;			
			Data_Packetager(bufferTx, Module_Socket_Client_Cmd.CMDGET_0x1, 0, bufferSizeTx);
			
			setupCommand(Module_Socket_Client_Cmd.CMDGET_0x1, 0, bufferTx, bufferSizeTx, cCMDSET_CheckConnect);
		}
	}
	
	public void mphAPI_Get_Generalinfo()	{ 		
		if(true){
			int maxBufferSize = 1*1024*1024;
			int bytesAvailableTx = Txcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x1);
		    int bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
			byte[] bufferTx = new byte[bufferSizeTx];	
			byte[] bufferRx;		
			int destinationOffset = 0;		
			int bufferSizeRx = Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x1); 
			if(bufferSizeRx>8) bufferRx = new byte[Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x1)];		
			
			destinationOffset = 0;	
			Data_Packetager(bufferTx, Module_Socket_Client_Cmd.CMDGET_0x1, 0, bufferSizeTx);
			
			setupCommand(Module_Socket_Client_Cmd.CMDGET_0x1, 0, bufferTx, bufferSizeTx, cCMDGET_0x1);
		}
	}
	
	public static void mphAPI_Parser_Generalinfo(Module_SDC_Object.GeneralInfo_class obj)	{
		String[] tmpstring = new String[512];		
		String[] t_string = readstr.split("");
		int size = 0;
		int offset = 0;
		
		size = 20;	
		System.arraycopy(t_string, offset, tmpstring, 0, size);
		obj.sn = paserwords(0,tmpstring);
		offset = offset+size+1;
		
		System.arraycopy(t_string, offset, tmpstring, 0, size);
		obj.fw_vesion = paserwords(0,tmpstring);
		offset = offset+size;
		
		System.arraycopy(t_string, offset, tmpstring, 0, size);
		obj.hw_vesion = paserwords(0,tmpstring);
		offset = offset+size;
		
		System.arraycopy(t_string, offset, tmpstring, 0, size);
		obj.destination = paserwords(0,tmpstring);
		offset = offset+size;
		
		size = 5;	
		System.arraycopy(t_string, offset, tmpstring, 0, size);
		obj.batterystatus = paserwords(0,tmpstring);
		offset = offset+size;	
		
		size = 256;		
		System.arraycopy(t_string, offset, tmpstring, 0, size);
		obj.mpfproduct_name = paserwords(0,tmpstring);
		offset = offset+size;		
				
		size = 20;		
		System.arraycopy(t_string, offset, tmpstring, 0, size);
		obj.PrinterList_version = paserwords(0,tmpstring);
		offset = offset+size;

		size = 20;		
		System.arraycopy(t_string, offset, tmpstring, 0, size);			
		obj.MAC_Addr = paserwords(0,tmpstring);
		offset = offset+size;
		
		size = 3;		
		System.arraycopy(t_string, offset, tmpstring, 0, size);
		obj.connect_user = paserwords(0,tmpstring);
		offset = offset+size;
		
		size = 66;		
		System.arraycopy(t_string, offset, tmpstring, 0, size);
		obj.Hardware_ID = paserwords(0,tmpstring);
		offset = offset+size;
		
		if(obj.hw_vesion.equalsIgnoreCase("")) {
			obj.hw_vesion = "0";
		}		 
	}
	
	public static void mphAPI_Parser_FWUpdateStatus(Module_SDC_Object.FWupdateStatus_class obj) {
		String[] tmpstring = new String[256];		
		String[] t_string = readstr.split("");
		int size = 0;
		int offset = 0;
		
		size = 3;	
		System.arraycopy(t_string, offset, tmpstring, 0, size);			
		obj.status = paserwords(0,tmpstring);
		offset = offset+size+1;
		
		size = 5;	
		System.arraycopy(t_string, offset, tmpstring, 0, size);			
		obj.updateprocess = paserwords(0,tmpstring);
		offset = offset+size;
		
		size = 20;	
		System.arraycopy(t_string, offset, tmpstring, 0, size);			
		obj.fw_vresion = paserwords(0,tmpstring);
		offset = offset+size;
		
		size = 10;	
		System.arraycopy(t_string, offset, tmpstring, 0, size);			
		obj.fw_data_len = paserwords(0,tmpstring);
		offset = offset+size;
	}
	
	public void mphAPI_Get_SimpleAPsetting() {
		if(true){
			int maxBufferSize = 1*1024*1024;
			int bytesAvailableTx = Txcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x4);
		    int bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
			byte[] bufferTx = new byte[bufferSizeTx];	
			byte[] bufferRx;		
			int destinationOffset = 0;		
			int bufferSizeRx = Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x4); 
			if(bufferSizeRx>8) bufferRx = new byte[Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x4)];		
			
			destinationOffset = 0;	
			Data_Packetager(bufferTx, Module_Socket_Client_Cmd.CMDGET_0x4, 0, bufferSizeTx);
			
			setupCommand(Module_Socket_Client_Cmd.CMDGET_0x4, 0, bufferTx, bufferSizeTx, cCMDGET_0x4);
		}
	}
	
	public static void mphAPI_Parser_SimpleAPsetting(Module_SDC_Object.SimpAPsetting_class obj) {
		String[] tmpstring = new String[256];		
		String regex = "\\d+";
		
		int size = 0;
		int offset = 0;
			
		String[] t_string = readstr.split("");		
		if(t_string[0].isEmpty())
			offset = offset+1;
		
		size = 3;	
		System.arraycopy(t_string, offset, tmpstring, 0, size);			
		obj.communicationMode = paserwords(0,tmpstring);		
		offset = offset+size;	
		
		if(!t_string[0].isEmpty())
			offset = offset+1;
		
		size = 34;	
		System.arraycopy(t_string, offset, tmpstring, 0, size);			
		obj.ssid = paserwords(0,tmpstring);		
		offset = offset+size;			
		
		size = 3;	
		System.arraycopy(t_string, offset, tmpstring, 0, size);
		obj.securityMode = paserwords(0,tmpstring);
		offset = offset+size;	
		
		size = 4;	
		System.arraycopy(t_string, offset, tmpstring, 0, size);			
		obj.channelNum = paserwords(0,tmpstring);
		offset = offset+size;	
		
		size = 3;	
		System.arraycopy(t_string, offset, tmpstring, 0, size);			
		obj.wirelessLanSatus = paserwords(0,tmpstring);
		offset = offset+size;		
		
		if(obj.securityMode.equals("0")) {
			obj.securityMode = "None";
		}
		else if (obj.securityMode.equals("2")) {
			obj.securityMode = "WPA2";
		}
			
		if(obj.wirelessLanSatus.matches(regex)) {
			int wlan_mode = Integer.valueOf(obj.wirelessLanSatus);
			if(wlan_mode < 0 || wlan_mode > 3)
				obj.wirelessLanSatus = "0";
		} else {
			Log.i(TAG, " set obj.wirelessLanSatus = {default}"); 
			obj.wirelessLanSatus = "0";
		}
	}
	
	public void mphAPI_Set_SimpleAPsetting(Module_SDC_Object.SimpAPsetting_class obj) {				
		int maxBufferSize = 1*1024*1024, bytesAvailableTx = Txcmd_DataLen(CMDSET_0x4), bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
		byte[] bufferTx = new byte[bufferSizeTx];

		int bufferSizeRx = 10; // Returned value
		byte[] bufferRx	= new byte[bufferSizeRx]; // Buffer of returned value		
		
		int mapping_len = 0;				
		String crlf = "\r\n";
		int destinationOffset = 0;
		
		System.arraycopy(CMDSET_0x4, 0, bufferTx, destinationOffset, CMDSET_0x4.length);		
		destinationOffset += CMDSET_0x4.length;

		if(obj.communicationMode == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 3;
		} else {	
			mapping_len = 3;
			byte[] valueBytes = obj.communicationMode.getBytes();	
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.communicationMode.length());
			destinationOffset += obj.communicationMode.length();
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());				
			destinationOffset += 2;	//not 3 , don't change this value
			int obj_len = obj.communicationMode.length() + crlf.length();
			if(mapping_len - obj_len > 0)
			{
				destinationOffset += mapping_len - obj_len;
			}
		}
		
		if(obj.ssid == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 34;
		} else {
			mapping_len = 34;
			byte[] valueBytes = obj.ssid.getBytes();	
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, valueBytes.length);
			destinationOffset += valueBytes.length;	
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());	
			destinationOffset += 2; //not 3, don't change this value
			int obj_len = valueBytes.length + crlf.length();
			if(mapping_len - obj_len > 0)
			{
				destinationOffset += mapping_len - obj_len;
			}			
		}
				
		if(obj.securityMode == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 3;
		} else {
			mapping_len = 3;
			byte[] valueBytes = obj.securityMode.getBytes();			
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.securityMode.length());
			destinationOffset += obj.securityMode.length();
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());		
			destinationOffset += 2; //not 3, don't change this value
			int obj_len = obj.securityMode.length() + crlf.length();
			if(mapping_len - obj_len > 0)
			{
				destinationOffset += mapping_len - obj_len;
			}			
		}
		
		if(obj.channelNum == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 4;
		} else {
			mapping_len = 4;
			byte[] valueBytes = obj.channelNum.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.channelNum.length());
			destinationOffset += obj.channelNum.length();
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 2; //not 3, don't change this value
			int obj_len = obj.channelNum.length() + crlf.length();
			if(mapping_len - obj_len > 0)
			{
				destinationOffset += mapping_len - obj_len;
			}
		}
				
		if(obj.wirelessLanSatus == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 3;
		} else { 
			byte[] valueBytes = obj.wirelessLanSatus.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.wirelessLanSatus.length());
			destinationOffset += obj.wirelessLanSatus.length();
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 2; //not 3, don't change this value
			int obj_len = obj.wirelessLanSatus.length() + crlf.length();
			if(mapping_len - obj_len > 0)
			{
				destinationOffset += mapping_len - obj_len;
			}
		}
		
		setupCommand(Module_Socket_Client_Cmd.CMDSET_0x4, 0, bufferTx, bufferSizeTx, cCMDSET_0x4);
	}
	
	public void mphAPI_Get_Security_SimpleAPsetting() {
		if(true){
			int maxBufferSize = 1*1024*1024;
			int bytesAvailableTx = Txcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x5);
		    int bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
			byte[] bufferTx = new byte[bufferSizeTx];	
			byte[] bufferRx;		
			int destinationOffset = 0;		
			int bufferSizeRx = Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x5); 
			if(bufferSizeRx > 8) bufferRx = new byte[Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x5)];		
				
			destinationOffset = 0;
			Data_Packetager(bufferTx, Module_Socket_Client_Cmd.CMDGET_0x5, 0, bufferSizeTx);
			
			setupCommand(Module_Socket_Client_Cmd.CMDGET_0x5, 0, bufferTx, bufferSizeTx, cCMDGET_0x5);
		}
	}
	
	public void mphAPI_Set_Security_SimpleAPsetting(Module_SDC_Object.SimpAP_Secu_setting_class obj) {			
		int maxBufferSize = 1*1024*1024;
		int bytesAvailableTx = Txcmd_DataLen(Module_Socket_Client_Cmd.CMDSET_0x5);
	    int bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
		byte[] bufferTx = new byte[bufferSizeTx];	
		
		int bufferSizeRx = 10; // Returned value
		byte[] bufferRx	= new byte[bufferSizeRx]; // Buffer of returned value		
		
		int mapping_len = 0;
		String crlf = "\r\n";
		int destinationOffset = 0;	
		
		System.arraycopy(CMDSET_0x5, 0, bufferTx, destinationOffset, CMDSET_0x5.length);
		destinationOffset += CMDSET_0x5.length;
		
		if(obj.key_type == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 3;
		} else {	
			mapping_len = 3;
			byte[] valueBytes = obj.key_type.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.key_type.length());
			destinationOffset += obj.key_type.length();
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 2; //not 3, don't change this value
			int obj_len = obj.key_type.length() + crlf.length();
			if(mapping_len - obj_len > 0)
			{
				destinationOffset += mapping_len - obj_len;
			}
		}
		
		if(obj.pwd == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 130;
		} else {	
			mapping_len = 130;
			byte[] valueBytes = obj.pwd.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, valueBytes.length);
			destinationOffset += valueBytes.length;
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 2; //not 3, don't change this value
			int obj_len = valueBytes.length + crlf.length();
			if(mapping_len - obj_len > 0)
			{
				destinationOffset += mapping_len - obj_len;
			}
		}			
		
		setupCommand(Module_Socket_Client_Cmd.CMDSET_0x5, 0, bufferTx, bufferSizeTx, cCMDSET_0x5);
	}
	
	public static void mphAPI_Parser_Get_Security_SimpleAPsetting(Module_SDC_Object.SimpAP_Secu_setting_class obj) {
		String[] token_base = readstr.split("\r\n");
		obj.key_type = token_base[0];
		obj.pwd = token_base[1];
	}
	
	public void mphAPI_Get_PrinterList(Module_SDC_Object.PList_setting_class obj) {
		
		int maxBufferSize = 1*1024*1024, bytesAvailableTx = Txcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x6), bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
		byte[] bufferTx = new byte[bufferSizeTx];	
		byte[] bufferRx;		
		
		int bufferSizeRx = Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x6);
		if(bufferSizeRx > 8) bufferRx = new byte[Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x6)];		
					
		Data_Packetager(bufferTx, Module_Socket_Client_Cmd.CMDGET_0x6, 0, bufferSizeTx);
		
		setupCommand(Module_Socket_Client_Cmd.CMDGET_0x6, 0, bufferTx, bufferSizeTx, cCMDGET_0x6);		
	}
	
	public static void mphAPI_Parser_Get_PrinterList(Module_SDC_Object.PList_setting_class obj) {
		String[] tmpstring = new String[256];		
		String[] t_string = readstr.split("");		
		int size = 0;
		int offset = 0;
		
		size = 20;	
		System.arraycopy(t_string, offset, tmpstring, 0, size);			
		obj.PList_data_len = paserwords(0,tmpstring);
		offset = offset+size+1;
		
		size = 10;	
		System.arraycopy(t_string, offset, tmpstring, 0, size);			
		obj.PList_vresion = paserwords(0,tmpstring);
		offset = offset+size;
	}
		
	public void mphAPI_Set_PrinterList(Module_SDC_Object.PList_setting_class obj) {
		
		int maxBufferSize = 1*1024*1024, bytesAvailableTx = Txcmd_DataLen(CMDSET_0x6), bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
		byte[] bufferTx = new byte[bufferSizeTx];

		int bufferSizeRx = 10; // Returned value
		byte[] bufferRx	= new byte[bufferSizeRx]; // Buffer of returned value		
		
		String crlf = "\r\n";
		int destinationOffset = 0;
		
		System.arraycopy(CMDSET_0x6, 0, bufferTx, destinationOffset, CMDSET_0x6.length);		
		destinationOffset += CMDSET_0x6.length;

		if(obj.PList_vresion.isEmpty()) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 3;
		} else {	
			
			byte[] valueBytes = obj.PList_vresion.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.PList_vresion.length());
			destinationOffset += obj.PList_vresion.length();
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 2;
		}
		
		if(obj.PList_data_len.isEmpty()) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 130;
		} else {
			byte[] valueBytes = obj.PList_data_len.getBytes();	
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.PList_data_len.length());
			destinationOffset += obj.PList_data_len.length();	
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 2;
		}
		
		setupCommand(Module_Socket_Client_Cmd.CMDSET_0x6, 0, bufferTx, bufferSizeTx, cCMDSET_0x6);
	}
	
	public void mphAPI_Set_InfrastructureSetting(Module_SDC_Object.InfrastructureMode_setting_class obj) {		
		int maxBufferSize = 1*1024*1024;
		int bytesAvailableTx = Txcmd_DataLen(CMDSET_0x7);
		int bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
		byte[] bufferTx = new byte[bufferSizeTx];

		int bufferSizeRx = 10; // Returned value
		byte[] bufferRx	= new byte[bufferSizeRx]; // Buffer of returned value
		
		int mapping_len = 0;
		String crlf = "\r\n";
		int destinationOffset = 0;
		int[] cmd_element_LengthArray;
		int obj_len = 0;
		
		System.arraycopy(CMDSET_0x7, 0, bufferTx, destinationOffset, CMDSET_0x7.length);
		destinationOffset += CMDSET_0x7.length;
		
		cmd_element_LengthArray = CMD0x7_element_LengthArray;
		
		mapping_len = cmd_element_LengthArray[0];
		if(obj.communicationMode == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += mapping_len;
		} else {	
			
			byte[] valueBytes = obj.communicationMode.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.communicationMode.length());
			destinationOffset += obj.communicationMode.length();
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += crlf.length();
			obj_len = obj.communicationMode.length() + crlf.length();
			if(mapping_len - obj_len > 0) {
				destinationOffset += mapping_len - obj_len;
			}
		}
		
		mapping_len = cmd_element_LengthArray[1];	
		if(obj.ssid == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += mapping_len;
		} else {
			
			byte[] valueBytes = obj.ssid.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, valueBytes.length);
			destinationOffset += valueBytes.length;	
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += crlf.length();
			obj_len = valueBytes.length + crlf.length();
			if(mapping_len - obj_len > 0)
			{
				destinationOffset += mapping_len - obj_len;
			}			
		}
				
		mapping_len = cmd_element_LengthArray[2];	
		if(obj.securityMode == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += mapping_len;
		} else {
			
			byte[] valueBytes = obj.securityMode.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.securityMode.length());
			destinationOffset += obj.securityMode.length();
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += crlf.length();
			obj_len = obj.securityMode.length() + crlf.length();
			if(mapping_len - obj_len > 0)
			{
				destinationOffset += mapping_len - obj_len;
			}			
		}
		
		mapping_len = cmd_element_LengthArray[3];
		if(obj.WifiStatus == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += mapping_len;
		} else {
			
			byte[] valueBytes = obj.WifiStatus.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.WifiStatus.length());
			destinationOffset += obj.WifiStatus.length();
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += crlf.length();
			obj_len = obj.WifiStatus.length() + crlf.length();
			if(mapping_len - obj_len > 0)
			{
				destinationOffset += mapping_len - obj_len;
			}
		}	
		
		mapping_len = cmd_element_LengthArray[4];
		if(obj.PasswordLen == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += mapping_len;
		} else {
			
			byte[] valueBytes = obj.PasswordLen.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.PasswordLen.length());
			destinationOffset += obj.PasswordLen.length();
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += crlf.length();
			obj_len = obj.PasswordLen.length() + crlf.length();
			if(mapping_len - obj_len > 0)
			{
				destinationOffset += mapping_len - obj_len;
			}
		}
		
		mapping_len = cmd_element_LengthArray[5];
		if(obj.Password == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += mapping_len;
		} else {
			
			byte[] valueBytes = obj.Password.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, valueBytes.length);
			destinationOffset += valueBytes.length;
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += crlf.length();
			obj_len = valueBytes.length + crlf.length();
			if(mapping_len - obj_len > 0)
			{
				destinationOffset += mapping_len - obj_len;
			}
		}
		
		mapping_len = cmd_element_LengthArray[6];	
		if(obj.Infrastructure_status == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += mapping_len;
		} else {
			
			byte[] valueBytes = obj.Infrastructure_status.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.Infrastructure_status.length());
			destinationOffset += obj.Infrastructure_status.length();
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += crlf.length();
			obj_len = obj.Infrastructure_status.length() + crlf.length();
			if(mapping_len - obj_len > 0)
			{
				destinationOffset += mapping_len - obj_len;
			}
		}
		
		mapping_len = cmd_element_LengthArray[7];
		if(obj.IP_Addr == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += mapping_len;
		} else {
			
			byte[] valueBytes = obj.IP_Addr.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.IP_Addr.length());
			destinationOffset += obj.IP_Addr.length();
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += crlf.length();
			obj_len = obj.IP_Addr.length() + crlf.length();
			if(mapping_len - obj_len > 0)
			{
				destinationOffset += mapping_len - obj_len;
			}
		}		
		setupCommand(Module_Socket_Client_Cmd.CMDSET_0x7, 0, bufferTx, bufferSizeTx, cCMDSET_0x7);
	}
	
	public void mphAPI_Get_InfrastructureSetting() {
		if(true){
			int maxBufferSize = 1*1024*1024;
			int bytesAvailableTx = Txcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x7);
		    int bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
			byte[] bufferTx = new byte[bufferSizeTx];	
			byte[] bufferRx;		
			int destinationOffset = 0;		
			int bufferSizeRx = Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x7); 
			if(bufferSizeRx>8) bufferRx = new byte[Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x7)];		
						
			destinationOffset = 0;	
			Data_Packetager(bufferTx, Module_Socket_Client_Cmd.CMDGET_0x7, 0, bufferSizeTx);
			
			setupCommand(Module_Socket_Client_Cmd.CMDGET_0x7, 0, bufferTx, bufferSizeTx, cCMDGET_0x7);
		}		
	}
	
	public static void mphAPI_Parser_InfrastructureSetting(Module_SDC_Object.InfrastructureMode_setting_class obj)
	{
		ArrayList<String> value_array = new ArrayList<String>();
		value_array = paser_cmd_to_ArrayList(cCMDGET_0x7);
		
		obj.communicationMode = value_array.get(0);
		obj.ssid = value_array.get(1);		
		
		if(value_array.get(2).equalsIgnoreCase("0")) {
			obj.securityMode = "None";
      	} else if(value_array.get(2).equalsIgnoreCase("1")) {
      		obj.securityMode = "WPA";
      	} else if(value_array.get(2).equalsIgnoreCase("2")) {
      		obj.securityMode = "WPA2";
      	} else if(value_array.get(2).equalsIgnoreCase("3")) {
      		obj.securityMode = "WEP";
      	} else if(value_array.get(2).equalsIgnoreCase("4")) {
      		obj.securityMode = "WEP";
      	} else if(value_array.get(2).equalsIgnoreCase("5")) {
      		obj.securityMode = "Mixed mode";
      	} else {
      		obj.securityMode = "";
      	}
		
		if(value_array.get(3).equalsIgnoreCase("0")) {
			obj.WifiStatus = "Disconnect";
      	} else if(value_array.get(3).equalsIgnoreCase("1")) {
      		obj.WifiStatus = "Connected";
      	} else if(value_array.get(3).equalsIgnoreCase("2")) {
      		obj.WifiStatus = "Connecting";
      	} else if(value_array.get(3).equalsIgnoreCase("3")) {
      		obj.WifiStatus = "Busy";
      	} else {
      		obj.WifiStatus = "";
      	}	
		
		obj.PasswordLen = value_array.get(4);
		obj.Password = value_array.get(5);
		
		if(value_array.get(6).equalsIgnoreCase("0")) {
			obj.Infrastructure_status = "Disconnect";
      	} else if(value_array.get(6).equalsIgnoreCase("1")) {
      		obj.Infrastructure_status = "Connected";
      	} else if(value_array.get(6).equalsIgnoreCase("2")) {
      		obj.Infrastructure_status = "Connecting";
      	} else if(value_array.get(6).equalsIgnoreCase("3")) {
      		obj.Infrastructure_status = "Busy";
      	} else {
      		obj.Infrastructure_status = "";
      	}	
		
		obj.IP_Addr = value_array.get(7);
	}
	
	public void mphAPI_Get_Security_InfrastructureSetting(Module_SDC_Object.InfrastructureMode_Secu_setting_class obj) {
		if(true){
			int maxBufferSize = 1*1024*1024;
			int bytesAvailableTx = Txcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x8);
		    int bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
			byte[] bufferTx = new byte[bufferSizeTx];	
			byte[] bufferRx;		
			int destinationOffset = 0;		
			int bufferSizeRx = Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x8); 
			if(bufferSizeRx>8) bufferRx = new byte[Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x8)];		
			
			destinationOffset = 0;		
			Data_Packetager(bufferTx, Module_Socket_Client_Cmd.CMDGET_0x8, 0, bufferSizeTx);
			
			setupCommand(Module_Socket_Client_Cmd.CMDGET_0x8, 0, bufferTx, bufferSizeTx, cCMDGET_0x8);
		}
	}
	
	public static void mphAPI_Parser_Security_InfrastructureSetting(Module_SDC_Object.InfrastructureMode_Secu_setting_class obj) {
		String[] tmpstring = new String[256];		
		String[] t_string = readstr.split("");
		
		int size = 0;
		int offset = 0;
		
		size = 3;	
		System.arraycopy(t_string, offset, tmpstring, 0, size);			
		obj.key_len = paserwords(0,tmpstring);
		offset = offset+size+1;
		
		size = 130;		
		System.arraycopy(t_string, offset, tmpstring, 0, size);			
		obj.pwd = paserwords(0,tmpstring);
		offset = offset+size;
	}
		
	public static void mphAPI_Parser_APP_Timeout(Module_SDC_Object.AppTimeout_setting_class obj) {
		String[] t_string = readstr.split("\r\n");
		
		 obj.timeout_value = t_string[0];	
		 int num = Integer.valueOf(obj.timeout_value);
		 obj.timeout_value = String.valueOf(num);
	}
	
	public void mphAPI_Set_MPH_ADMIN_PWD(Module_SDC_Object.amdmin_pwd_setting_class obj){
		int maxBufferSize = 1*1024*1024, bytesAvailableTx = Txcmd_DataLen(CMDSET_0xa), bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
		byte[] bufferTx = new byte[bufferSizeTx];

		int bufferSizeRx = 10; // Returned value
		byte[] bufferRx	= new byte[bufferSizeRx]; // Buffer of returned value	

		String crlf = "\r\n";
		int destinationOffset = 0;
		
		System.arraycopy(CMDSET_0xa, 0, bufferTx, destinationOffset, CMDSET_0xa.length);		
		destinationOffset += CMDSET_0xa.length;

		if(obj.admin_pwd == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 3;
		} else {
			byte[] valueBytes = obj.admin_pwd.getBytes();			
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, valueBytes.length);
			destinationOffset += valueBytes.length;
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 2;
		}
		
		setupCommand(CMDSET_0xa, 0, bufferTx, bufferSizeTx, cCMDSET_0xa);
	}
	
	public void mphAPI_Get_MPH_ADMIN_PWD() { 
		int maxBufferSize = 1*1024*1024, bytesAvailableTx = Txcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0xa), bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
		byte[] bufferTx = new byte[bufferSizeTx];			
		byte[] bufferRx;				
		int destinationOffset = 0;		
		int bufferSizeRx = Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0xa);

		if(bufferSizeRx > 8) { bufferRx = new byte[Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0xa)];}	
		
		destinationOffset = 0;
		
		Data_Packetager(bufferTx, Module_Socket_Client_Cmd.CMDGET_0xa, 0, bufferSizeTx);		
		
		setupCommand(Module_Socket_Client_Cmd.CMDGET_0xa, 0, bufferTx, bufferSizeTx, cCMDGET_0xa);			
	}
	
	public static void mphAPI_Parser_ADMIN_PWD(Module_SDC_Object.amdmin_pwd_setting_class obj) {
		String[] t_string = readstr.split("\r\n");
		
		obj.admin_pwd = t_string[0];
	}

	public void mphAPI_Set_ScanningAP(){
		int maxBufferSize = 1*1024*1024, bytesAvailableTx = Txcmd_DataLen(CMDSET_0xb), bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
		byte[] bufferTx = new byte[bufferSizeTx];

		int bufferSizeRx = 10; // Returned value
		byte[] bufferRx	= new byte[bufferSizeRx]; // Buffer of returned value	
		
		int destinationOffset = 0;
		
		System.arraycopy(CMDSET_0xb, 0, bufferTx, destinationOffset, CMDSET_0xb.length);		
		destinationOffset += CMDSET_0xb.length;
		
		setupCommand(CMDSET_0xb, 0, bufferTx, bufferSizeTx, cCMDSET_0xb);
	}
	
	public void mphAPI_Get_ScanningAP_Result(){		
		if(true){
			int maxBufferSize = 1*1024*1024;
			int bytesAvailableTx = Txcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0xb);
		    int bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
			byte[] bufferTx = new byte[bufferSizeTx];	
			byte[] bufferRx;		
			int destinationOffset = 0;		
			int bufferSizeRx = Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0xb); 
			if(bufferSizeRx>8) bufferRx = new byte[Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0xb)];		
			
			destinationOffset = 0;
			Data_Packetager(bufferTx, Module_Socket_Client_Cmd.CMDGET_0xb, 0, bufferSizeTx);		
			
			setupCommand(Module_Socket_Client_Cmd.CMDGET_0xb, 0, bufferTx, bufferSizeTx, cCMDGET_0xb);			
		}
	}
	
	public static void mphAPI_Parser_Get_ScanningAP_Result(Module_SDC_Object.InfrastructureMode_search_class obj) {
		
		ArrayList<String> value_array = new ArrayList<String>();
		
		value_array = paser_cmd_to_ArrayList(cCMDGET_0xb);
		
		if(value_array.get(0).equalsIgnoreCase("0")) {
			obj.result = "0";
		} else if(value_array.get(0).equalsIgnoreCase("1")) {
			obj.result = "1";
		} else if(value_array.get(0).equalsIgnoreCase("2")) {
			obj.result = "2";
		} else {
			obj.result = "0";
		}
  		
		if(Integer.valueOf(obj.result) == 1) {
			obj.result_length = value_array.get(1);	
		}
	}
	
	public void mphAPI_Set_Printing_value(Module_SDC_Object.Printing_value_setting_class obj) {
		int maxBufferSize = 1*1024*1024, bytesAvailableTx = Txcmd_DataLen(CMDSET_0xc), bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
		byte[] bufferTx = new byte[bufferSizeTx];

		int bufferSizeRx = 10; // Returned value
		byte[] bufferRx	= new byte[bufferSizeRx]; // Buffer of returned value	

		String semicolon = ";";		
		char tmp_end = 0x1a; // 0x1a
		String end = Character.toString(tmp_end);
		int destinationOffset = 0;
		
		System.arraycopy(CMDSET_0xc, 0, bufferTx, destinationOffset, CMDSET_0xc.length);		
		destinationOffset += CMDSET_0xc.length;

		if(obj.CmdLang == null) { 
			obj.CmdLang = "PCL6";
		}
		
		byte[] valueBytes = obj.CmdLang.getBytes();	
		System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.CmdLang.length());			
		destinationOffset += obj.CmdLang.length();
		
		System.arraycopy(semicolon.getBytes(), 0, bufferTx, destinationOffset, semicolon.length());			
		destinationOffset += semicolon.length(); //Move 1 more bytes
		
		if(obj.PaperSize == null) {		
			obj.PaperSize = "A4";
		}
		
		valueBytes = obj.PaperSize.getBytes();	
		System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.PaperSize.length());			
		destinationOffset += obj.PaperSize.length();

		System.arraycopy(semicolon.getBytes(), 0, bufferTx, destinationOffset, semicolon.length());			
		destinationOffset += semicolon.length(); //Move 1 more bytes
		
		if(obj.ColorMode == null) { 			
			obj.ColorMode = "RGB";
		}
		
		valueBytes = obj.ColorMode.getBytes();	
		System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.ColorMode.length());
		destinationOffset += obj.ColorMode.length();			

		System.arraycopy(end.getBytes(), 0, bufferTx, destinationOffset, end.length());		
		destinationOffset += end.length();
		
		setupCommand(CMDSET_0xc, 0, bufferTx, bufferSizeTx, cCMDSET_0xc);
	}
	
    public void mphAPI_Get_Printing_value(){
    	
    	if(true){
			int maxBufferSize = 1*1024*1024;
			int bytesAvailableTx = Txcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0xc);
		    int bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
			byte[] bufferTx = new byte[bufferSizeTx];	
			byte[] bufferRx;		
			int destinationOffset = 0;		
			int bufferSizeRx = Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0xc); 
			if(bufferSizeRx>8) bufferRx = new byte[Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0xc)];		
			
			destinationOffset = 0;		
			Data_Packetager(bufferTx, Module_Socket_Client_Cmd.CMDGET_0xc, 0, bufferSizeTx);
			
			setupCommand(Module_Socket_Client_Cmd.CMDGET_0xc, 0, bufferTx, bufferSizeTx, cCMDGET_0xc);
		}		
	}
    
    public static void mphAPI_Parser_Get_Printing_value(Module_SDC_Object.Printing_value_setting_class obj) {
		String[] token_base = readstr.split(";");
		
		int char_end = readstr.indexOf(26); // 0x1a
		
		String[] token_base1 = readstr.substring(0,char_end).split(";");
		
		if( token_base[0].equals("PCL6") || 
				token_base[0].equals("PCL5") || 
				token_base[0].equals("PCL3g")) {
			obj.CmdLang = token_base1[0];
			obj.PaperSize = token_base1[1];
			obj.ColorMode = token_base1[2];
		} else {
			obj.CmdLang = "auto";
			obj.PaperSize = token_base1[1];
			obj.ColorMode = "auto";			
		}
	}

	public void mphAPI_Set_Printing_test_page(Module_SDC_Object.TestPage_setting_class obj) {
		int maxBufferSize = 1*1024*1024, bytesAvailableTx = Txcmd_DataLen(CMDSET_0xd), bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
		byte[] bufferTx = new byte[bufferSizeTx];

		int bufferSizeRx = 10; // Returned value
		byte[] bufferRx	= new byte[bufferSizeRx]; // Buffer of returned value		

		String crlf = "\r\n";		
		char tmp_end = 0x1a; // 0x1a
		String end = Character.toString(tmp_end);
		int destinationOffset = 0;		
		
		System.arraycopy(CMDSET_0xd, 0, bufferTx, destinationOffset, CMDSET_0xd.length);		
		destinationOffset += CMDSET_0xd.length;

		if(obj.driver_str == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 3;
		} else {
			byte[] valueBytes = obj.driver_str.getBytes();			
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.driver_str.length());
			destinationOffset += obj.driver_str.length();
			System.arraycopy(end.getBytes(), 0, bufferTx, destinationOffset, end.length());		
			destinationOffset += end.length();			
		}
		
		setupCommand(CMDSET_0xd, 0, bufferTx, bufferSizeTx, cCMDSET_0xd);
	}
    
    public static void mphAPI_Parser_Get_Printing_test_page(Module_SDC_Object.TestPage_setting_class obj) {
		String[] token_base = readstr.split("\r\n");
		obj.driver_str = token_base[0];	          		
	}
	
	public void mphAPI_Get_GCP_Info(){
		int maxBufferSize = 1*1024*1024, bytesAvailableTx = Txcmd_DataLen(CMDGET_0xf), bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
		byte[] bufferTx = new byte[bufferSizeTx];			
		byte[] bufferRx;				
		int destinationOffset = 0;		
		int bufferSizeRx = Rxcmd_DataLen(CMDGET_0xf);

		if(bufferSizeRx>8) bufferRx = new byte[Rxcmd_DataLen(CMDGET_0xf)];	

		Data_Packetager(bufferTx, CMDGET_0xf, 0, bufferSizeTx);		
		
		setupCommand(CMDGET_0xf, 0, bufferTx, bufferSizeTx, cCMDGET_0xf); 
	}
	
	public void mphAPI_Parser_Get_GCP_Info(Module_SDC_Object.GCP_info_class obj){
		ArrayList<String> value_array = new ArrayList<String>();
		String regex = "\\d+";
		
		value_array = paser_cmd_to_ArrayList(cCMDGET_0xf);
		
		if(value_array.get(0).matches(regex)) { 
			obj.Register_status = value_array.get(0);
        }else {
        	Log.i(TAG, " set obj.Register_status = {default}"); 
        	obj.Register_status = "0";             	
        }
		
		obj.gcp_account = value_array.get(1);
		obj.gcp_printerProxy = value_array.get(2);
		
		if(value_array.get(3).matches(regex)) { 
			obj.connectionStatus = value_array.get(3);
        }else {
        	Log.i(TAG, " set obj.connectionStatus = {default}"); 
        	obj.connectionStatus = "0";             	
        }		
	}	
	
	public void mphAPI_Get_GCP_connect_status(){
		int maxBufferSize = 1*1024*1024, bytesAvailableTx = Txcmd_DataLen(CMDGET_0x10), bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
		byte[] bufferTx = new byte[bufferSizeTx];			
		byte[] bufferRx;				
		int destinationOffset = 0;		
		int bufferSizeRx = Rxcmd_DataLen(CMDGET_0x10);

		if(bufferSizeRx>8) bufferRx = new byte[Rxcmd_DataLen(CMDGET_0x10)];	

		Data_Packetager(bufferTx, CMDGET_0x10, 0, bufferSizeTx);
		
		setupCommand(CMDGET_0x10, 0, bufferTx, bufferSizeTx, cCMDGET_0x10);
	}
	
	public void mphAPI_Parser_Get_GCP_connect_status(Module_SDC_Object.GCP_connect_status_class obj){
		ArrayList<String> value_array = new ArrayList<String>();
		value_array = paser_cmd_to_ArrayList(cCMDGET_0x10);
		obj.status = value_array.get(0);
	}
	
	public void mphAPI_Get_GCP_error_status(){
		int maxBufferSize = 1*1024*1024, bytesAvailableTx = Txcmd_DataLen(CMDGET_0x11), bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
		byte[] bufferTx = new byte[bufferSizeTx];			
		byte[] bufferRx;				
		int destinationOffset = 0;		
		int bufferSizeRx = Rxcmd_DataLen(CMDGET_0x11);

		if(bufferSizeRx>8) bufferRx = new byte[Rxcmd_DataLen(CMDGET_0x11)];	

		Data_Packetager(bufferTx, CMDGET_0x11, 0, bufferSizeTx);
		
		setupCommand(CMDGET_0x11, 0, bufferTx, bufferSizeTx, cCMDGET_0x11);
	}
	
	public void mphAPI_Parser_Get_GCP_error_status(Module_SDC_Object.GCP_connect_error_status obj){
		ArrayList<String> value_array = new ArrayList<String>();
		String regex = "\\d+";
		
		value_array = paser_cmd_to_ArrayList(cCMDGET_0x11);
		
		if(value_array.get(0).matches(regex)) { 
			obj.error = value_array.get(0);
        }else {
        	Log.i(TAG, " set obj.error = {default}"); 
        	obj.error = "0";             	
        }
		
		if(value_array.get(1).matches(regex)) { 
			obj.timeout_status = value_array.get(1);
        }else {
        	Log.i(TAG, " set obj.timeout_status = {default}"); 
        	obj.timeout_status = "0";             	
        }	
	}
	
	public void mphAPI_Set_Register_GCP(Module_SDC_Object.GCP_Register_GCP obj){
		int maxBufferSize = 1*1024*1024, bytesAvailableTx = Txcmd_DataLen(CMDSET_0x12), bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
		byte[] bufferTx = new byte[bufferSizeTx];

		int bufferSizeRx = 10; // Returned value
		byte[] bufferRx	= new byte[bufferSizeRx]; // Buffer of returned value	

		int mapping_len = 0;
		String crlf = "\r\n";
		int destinationOffset = 0;
		int obj_len;

		System.arraycopy(CMDSET_0x12, 0, bufferTx, destinationOffset, CMDSET_0x12.length);		
		destinationOffset += CMDSET_0x12.length;
			
		mapping_len = 258;
		if(obj.account == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += mapping_len;
		} else {	
			
			byte[] valueBytes = obj.account.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, valueBytes.length);
			destinationOffset += valueBytes.length;
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 2; //not 3 , don't change this value
			obj_len = valueBytes.length + crlf.length();
			if(mapping_len - obj_len > 0) {
				destinationOffset += mapping_len - obj_len;
			}
		}

		mapping_len = 258;
		if(obj.password == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += mapping_len;
		} else {	
			
			byte[] valueBytes = obj.password.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, valueBytes.length);
			destinationOffset += valueBytes.length;
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 2; //not 3 , don't change this value
			obj_len = valueBytes.length + crlf.length();
			if(mapping_len - obj_len > 0) {
				destinationOffset += mapping_len - obj_len;
			}
		}

		mapping_len = 130;
		if(obj.ntp_server == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += mapping_len;
		} else {	
			
			byte[] valueBytes = obj.ntp_server.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, valueBytes.length);
			destinationOffset += valueBytes.length;
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 2; //not 3 , don't change this value
			obj_len = valueBytes.length + crlf.length();
			if(mapping_len - obj_len > 0) {
				destinationOffset += mapping_len - obj_len;
			}
		}
		
		setupCommand(CMDSET_0x12, 0, bufferTx, bufferSizeTx, cCMDSET_0x12);
	}

	public void mphAPI_Set_UnregisterGCP(){
		int maxBufferSize = 1*1024*1024, bytesAvailableTx = Txcmd_DataLen(CMDSET_0x13), bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
		byte[] bufferTx = new byte[bufferSizeTx];

		int bufferSizeRx = 10; // Returned value
		byte[] bufferRx	= new byte[bufferSizeRx]; // Buffer of returned value	
		
		int destinationOffset = 0;
		
		System.arraycopy(CMDSET_0x13, 0, bufferTx, destinationOffset, CMDSET_0x13.length);		
		destinationOffset += CMDSET_0x13.length;
				
		setupCommand(CMDSET_0x13, 0, bufferTx, bufferSizeTx, cCMDSET_0x13);
	}
	
	public void mphAPI_Get_ScanAP_List(){		
		if(true){
			int maxBufferSize = 1*1024*1024;
			int bytesAvailableTx = Txcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x14);
		    int bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
			byte[] bufferTx = new byte[bufferSizeTx];	
			byte[] bufferRx;		
			int destinationOffset = 0;		
			int bufferSizeRx = Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x14); 
			if(bufferSizeRx>8) bufferRx = new byte[Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x14)];		
			
			destinationOffset = 0;
			Data_Packetager(bufferTx, Module_Socket_Client_Cmd.CMDGET_0x14, 0, bufferSizeTx);		
			
			setupCommand(Module_Socket_Client_Cmd.CMDGET_0x14, 0, bufferTx, bufferSizeTx, cCMDGET_0x14);
		}
	}
	
	public boolean mphAPI_Parser_Get_ScanAP_List(){
		
		return true;
	}

	public void mphAPI_Get_IP_Setting() {
		if(true){
			int maxBufferSize = 1*1024*1024;
			int bytesAvailableTx = Txcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x15);
		    int bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
			byte[] bufferTx = new byte[bufferSizeTx];	
			byte[] bufferRx;		
			int destinationOffset = 0;		
			int bufferSizeRx = Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x15); 
			if(bufferSizeRx>8) bufferRx = new byte[Rxcmd_DataLen(Module_Socket_Client_Cmd.CMDGET_0x15)];		
						
			destinationOffset = 0;	
			Data_Packetager(bufferTx, Module_Socket_Client_Cmd.CMDGET_0x15, 0, bufferSizeTx);
			
			setupCommand(Module_Socket_Client_Cmd.CMDGET_0x15, 0, bufferTx, bufferSizeTx, cCMDGET_0x15);
		}		
	}
	
	public static void mphAPI_Parser_Get_IP_Setting(Module_SDC_Object.InfrastructureMode_ip_setting_class obj) {
		
		ArrayList<String> value_array = new ArrayList<String>();
		String regex = "\\d+";
		
		value_array = paser_cmd_to_ArrayList(cCMDGET_0x15);
		
		if(value_array.get(0).matches(regex)) { 
			obj.method = value_array.get(0);
        }else {
        	Log.i(TAG, " set obj.method = {default}"); 
        	obj.method = "0";             	
        }
				
		obj.ip = value_array.get(1);
		obj.mask = value_array.get(2);
		obj.gateway = value_array.get(3);
		
	}

	public void mphAPI_Set_IP_Setting(Module_SDC_Object.InfrastructureMode_ip_setting_class obj) {
		int maxBufferSize = 1*1024*1024, bytesAvailableTx = Txcmd_DataLen(CMDSET_0x15), bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
		byte[] bufferTx = new byte[bufferSizeTx];

		int bufferSizeRx = 10; // Returned value
		byte[] bufferRx	= new byte[bufferSizeRx]; // Buffer of returned value	
		
		int mapping_len = 0;
		String crlf = "\r\n";
		int destinationOffset = 0;
		int obj_len;
				
		System.arraycopy(CMDSET_0x15, 0, bufferTx, destinationOffset, CMDSET_0x15.length);		
		destinationOffset += CMDSET_0x15.length;

		mapping_len = 3;
		if(obj.method == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += mapping_len;
		} else {	
			
			byte[] valueBytes = obj.method.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.method.length());
			destinationOffset += obj.method.length();
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 2;			
			obj_len = obj.method.length() + crlf.length();
			if(mapping_len - obj_len > 0) {
				destinationOffset += mapping_len - obj_len;
			}
		}	
		
		mapping_len = 17;
		if(obj.ip == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += mapping_len;
		} else {
			
			byte[] valueBytes = obj.ip.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.ip.length());
			destinationOffset += obj.ip.length();
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());				
			destinationOffset += 2; //not 3 , don't change this value
			obj_len = obj.ip.length() + crlf.length();
			if(mapping_len - obj_len > 0)
			{
				destinationOffset += mapping_len - obj_len;
			}
		}
		
		mapping_len = 17;			
		if(obj.mask == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += mapping_len;
		} else {
			
			byte[] valueBytes = obj.mask.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.mask.length());
			destinationOffset += obj.mask.length();
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 2; // not 3 , don't change this value		
			obj_len = obj.mask.length() + crlf.length();
			if(mapping_len - obj_len > 0)
			{
				destinationOffset += mapping_len - obj_len;
			}			
		}
		
		mapping_len = 17;			
		if(obj.gateway == null) {
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += mapping_len;
		} else {
			
			byte[] valueBytes = obj.gateway.getBytes();
			System.arraycopy(valueBytes, 0, bufferTx, destinationOffset, obj.gateway.length());
			destinationOffset += obj.gateway.length();
			System.arraycopy(crlf.getBytes(), 0, bufferTx, destinationOffset, crlf.length());
			destinationOffset += 2; // not 3 , don't change this value	
			obj_len = obj.gateway.length() + crlf.length();
			if(mapping_len - obj_len > 0)
			{
				destinationOffset += mapping_len - obj_len;
			}					
		}				
		
		setupCommand(CMDSET_0x15, 0, bufferTx, bufferSizeTx, cCMDSET_0x15);
	}
	
	public void mphAPI_Set_Unlink_GCP(){
		int maxBufferSize = 1*1024*1024, bytesAvailableTx = Txcmd_DataLen(CMDSET_0x16), bufferSizeTx = Math.min(bytesAvailableTx, maxBufferSize);
		byte[] bufferTx = new byte[bufferSizeTx];

		int bufferSizeRx = 10; // Returned value
		byte[] bufferRx	= new byte[bufferSizeRx]; // Buffer of returned value	
		
		int destinationOffset = 0;
		
		System.arraycopy(CMDSET_0x16, 0, bufferTx, destinationOffset, CMDSET_0x16.length);		
		destinationOffset += CMDSET_0x16.length;
				
		setupCommand(CMDSET_0x16, 0, bufferTx, bufferSizeTx, cCMDSET_0x16);
	}
	
	public static String getLocal_Ipv4Address()
	{
		try 
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) 
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) 
					{
						String ipAddress=inetAddress.getHostAddress().toString();
						if (!(inetAddress instanceof Inet4Address)) 
						{
							continue;
						}
						Log.e("IP address",""+ipAddress);
						return ipAddress;
					}
				}
			}
		} 
		catch (SocketException ex) 
		{
			Log.e("Socket exception in GetIP Address of Utilities", ex.toString());
		}
		return null;
	}
	
	private static int Data_Packetager(byte[] destbuf, byte []cmdbuf, int offset, int len) {
		int destinationOffset = 0;
		int data_left = 0;
		
		char bmRequestType;
		char bRequest;
		bmRequestType =  (char) (cmdbuf[0] & 0xFF);
		bRequest =  (char) (cmdbuf[1] & 0xFF);
	  
		if (bmRequestType == 0xC1)
		{
			System.arraycopy(cmdbuf, 0, destbuf, destinationOffset, cmdbuf.length);
			destinationOffset += cmdbuf.length;	
			data_left = -1;				
		}
		else if (bmRequestType ==  0x40)
		{
			String communication_mode = "3\r\n";
			String ssid = "MPD_BACK\r\n";
			String security_mode = "2\r\n";
			String channel_num = "10\r\n";
			String wirelessLanStatus = "0\r\n";
			String WPA2_KeyLen = "0\r\n";
			String WPA_PWD = "1111111111111111111\r\n";
			switch(bRequest)
			{
				case (0x01):
				{
					System.arraycopy(cmdbuf, 0, destbuf, destinationOffset, cmdbuf.length);
					destinationOffset += cmdbuf.length;	
					data_left = -1;	
				}
				break;
				case (0x04):
				{
					System.arraycopy(cmdbuf, 0, destbuf, destinationOffset, cmdbuf.length);
					destinationOffset += cmdbuf.length;
					
					byte[] valueBytes = communication_mode.getBytes();
					System.arraycopy(valueBytes, 0, destbuf, destinationOffset, communication_mode.length());
					destinationOffset += communication_mode.length();
					valueBytes = ssid.getBytes();
					System.arraycopy(valueBytes, 0, destbuf, destinationOffset, ssid.length());
					destinationOffset += ssid.length();
					valueBytes = security_mode.getBytes();
					System.arraycopy(valueBytes, 0, destbuf, destinationOffset, security_mode.length());
					destinationOffset += security_mode.length();
					valueBytes = channel_num.getBytes();
					System.arraycopy(valueBytes, 0, destbuf, destinationOffset, channel_num.length());
					destinationOffset += channel_num.length();
					valueBytes = wirelessLanStatus.getBytes();
					System.arraycopy(valueBytes, 0, destbuf, destinationOffset, wirelessLanStatus.length());
					destinationOffset += wirelessLanStatus.length();
					data_left = -1;	
				}
				break;
				case (0x05):
				{
					System.arraycopy(cmdbuf, 0, destbuf, destinationOffset, cmdbuf.length);
					destinationOffset += cmdbuf.length;
					
					byte[] valueBytes = WPA2_KeyLen.getBytes();
					System.arraycopy(valueBytes, 0, destbuf, destinationOffset, WPA2_KeyLen.length());
					destinationOffset += WPA2_KeyLen.length();
					valueBytes = WPA_PWD.getBytes();
					System.arraycopy(valueBytes, 0, destbuf, destinationOffset, WPA_PWD.length());
					destinationOffset += WPA_PWD.length();
					data_left = -1;	
				}
				break;
				default:
				break;			
			}
		}
		if(data_left <=0 ) data_left = -1;
		
		return data_left;
	} 
	 
	private static int Txcmd_DataLen(byte []cmdbuf) {
		int len = cmdbuf.length;
		int data_len = 0;
		
		char bmRequestType;
		char bRequest;
		bmRequestType =  (char) (cmdbuf[0] & 0xFF);
		bRequest =  (char) (cmdbuf[1] & 0xFF);
	  	
		if (bmRequestType == 0xC1)
		{
			data_len = 0;			
		}
		else if (bmRequestType ==  0x40)
		{			
			
			switch(bRequest)
			{
				case (0x01):data_len = 512; break;
				case (0x02):data_len = 8; break;
				case (0x03):data_len = 1024; break;
				case (0x04):data_len = 128; break;					
				case (0x05):data_len = 256; break;
				case (0x06):data_len = 256; break;			
				case (0x07):data_len = 256; break;
				case (0x0b):data_len = 0; break;
				case (0x12):data_len = 768; break;
				case (0x13):data_len = 64; break;
				case (0x15):data_len = 128; break;
				case (0x16):data_len = 64; break;

				default:data_len = 512; break;
			}							
		}
		return (len+data_len);
	}
	
	// Size of the reply payload expected for a command
	private static int Rxcmd_DataLen(byte []cmdbuf) {
		int len = cmdbuf.length;
		int data_len = 8;
		char bmRequestType;
		char bRequest;
		bmRequestType =  (char) (cmdbuf[0] & 0xFF);
		bRequest =  (char) (cmdbuf[1] & 0xFF);
		if (bmRequestType == (char)0xC1){
			switch(bRequest){
				case (0x01): data_len = 512; break;
				case (0x02): data_len = 8; break;
				case (0x03): data_len = 1024; break;
				case (0x04): data_len = 128; break;					
				case (0x05): data_len = 256; break;
				case (0x06): data_len = 256; break;			
				case (0x07): data_len = 256; break;
				case (0x0b): data_len = 64; break;
				case (0x0f): data_len = 576; break;
				case (0x10): data_len = 64; break;	
				case (0x11): data_len = 64; break;	
				case (0x14): data_len = 16384; break;	
				case (0x15): data_len = 128; break;
				default: data_len = 512; break;
			}
		} else if(bmRequestType == (char)0x40){
			data_len = 10;
		}
		return data_len;
	}
	
	public static byte[] hexStringToByteArray(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
}
