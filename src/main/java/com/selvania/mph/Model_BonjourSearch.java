/*
 * Finds printers on the current Wi-Fi network over multicast DNS and keeps those whose service
 * name contains "TIS_MPH". bonjour_init must run first to set the Context, create the three result
 * lists and reset the state. autodiscovery then reads the Wi-Fi BSSID, sets the state to running
 * and starts a background thread that holds a multicast lock, runs a JmDNS browse for IPP services
 * and posts a result message to handler1. The JmDNS listener appends to the model, IP and BSSID
 * lists at matching indexes. handler1 sets the state to END on either message, so callers can poll
 * Get_Bonjour_State and then read the lists.
 */
package com.selvania.mph;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class Model_BonjourSearch {

    private static final String TAG = "Model_BonjourSearch";
    private Context mContext;
    private ServiceInfo serviceInfo;
    /**
     * Service type the listener browses for; the same string is needed to remove that listener
     * again at the end of each pass.
     */
    private String type = "_ipp._tcp.local.";
    private String Err_Msg = "";
    private static final int BONJOUR_STATE_NONE = 0;
    private static final int BONJOUR_STATE_RUNNING = 1;
    private static final int BONJOUR_STATE_END = 2;
    /**
     * Goes from NONE (0) to RUNNING (1) in autodiscovery and to END (2) in handler1; bonjour_init
     * sets it back to NONE.
     */
    private int Bonjour_State = BONJOUR_STATE_NONE;
    private WifiManager.MulticastLock mMultiCastLock;
    private String mWiFi_BSSID = null;
    /**
     * These three lists run in parallel: entry i of each describes the same printer, because
     * storeList appends to all three together and ClearList empties all three together.
     */
    private ArrayList<String> mArrayList_Model;
    private ArrayList<String> mArrayList_IP;
    private ArrayList<String> mArrayList_BSSID;
	public int mPrinterCount;
	public int mUnsupportPrinterCount;
    private static final int AUTO_DISCOVERY_IS_DONE = 0;
    /**
     * With a limit of 1 the search loop in autodiscovery stops after its first pass.
     */
    private static final int BONJOUR_SEARCH_TIMES_LIMIT = 1;
    /**
     * handler1 tells the two results apart by msg.what, so this value must stay different from
     * AUTO_DISCOVERY_IS_DONE.
     */
    private static final int AUTO_DISCOVERY_ERROR = 1;


    private void Set_ErrMsg(String msg)
    {
    	Err_Msg = msg;
    	Log.i(TAG,msg);
    }

    public String Get_ErrMsg()
    {
    	return Err_Msg;
    }

    private void Set_Bonjour_State (int state)
    {
    	Bonjour_State = state;
    }

    public int Get_Bonjour_State()
    {
		Log.i(TAG,"Bonjour_State = " + String.valueOf(Bonjour_State));
    	return Bonjour_State; 
    }

    private void storeList(String model, String ip, String BSSID)
    {
		Log.i(TAG,"Find: " + model + ", " + ip + ", " + BSSID);
		// Only names containing "TIS_MPH" are kept; for example "TIS_MPH_01" is added at the next
		// index of all three lists, while "Unknown" is only logged. This runs from JmDNS
		// callbacks, so bonjour_init must have created the lists before a search starts.
		if(model.contains("TIS_MPH"))
		{
			Log.i(TAG,"Save: " + model);
			mArrayList_Model.add(model);
			mArrayList_IP.add(ip);
			mArrayList_BSSID.add(BSSID);
		}
    }

    // if TISMPH model exist in the list , return true
    // else, return false
    private boolean CheckMPHExistInList()
    {
    	boolean Found_TISMPH = false;

	    // storeList saves only names containing "TIS_MPH", so in practice any non-empty list makes
	    // this true.
	    for (int idx=0 ; idx < mArrayList_Model.size() ; idx++)
	    {
	    	if (mArrayList_Model.get(idx).contains("TIS_MPH"))
	    	{
	    		Found_TISMPH = true;
	    		break;
	    	}
	    }

    	return Found_TISMPH;
    }
    
    private void ClearList()
    {
		mArrayList_Model.clear();
		mArrayList_IP.clear();
		mArrayList_BSSID.clear();
    }
    
    /**
     * Returns the list object itself, not a copy, so later appends from a search show up in it.
     */
    public ArrayList<String> Get_Model_List()
    {
    	return mArrayList_Model;
    }
    
    public ArrayList<String> Get_IP_List()
    {
    	return mArrayList_IP;
    }    
    
    public ArrayList<String> Get_BSSID_List()
    {
    	return mArrayList_BSSID;
    }

    /**
     * The IP list's size equals that of the other two lists, because all three are appended
     * together.
     */
    public int Get_List_length()
    {
    	return mArrayList_IP.size();
    }
    
    private void cannotGetWiFiBSSID() 
    {
    	Set_ErrMsg("Cannot Get WiFi BSSID !");

    }

    /**
     * Returns true only when Wi-Fi is enabled and the connection reports a non-null BSSID. In
     * every other case, an exception included, mWiFi_BSSID ends as "NA" and false is returned. The
     * stored value is attached to each printer the next search saves.
     */
    private boolean getWiFiBSSID()
    {
    	boolean getWiFIBSSID_OK = false;
	    	//// Get Wi-Fi BSSID ////
		    try
		    {
		    	WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		    	if (wifiManager.isWifiEnabled()) 
		    	{ 
		    		WifiInfo wifi_info = wifiManager.getConnectionInfo();
		    		if (wifi_info == null) 
		    		{

		    			Log.i(TAG,"cannot get WiFi BSSID: WifiInfo is null");
		    			mWiFi_BSSID = "NA";
		    		}
		    		else
		    		{
                        mWiFi_BSSID = wifi_info.getBSSID();
				        if (mWiFi_BSSID != null)
				        {
				           // OK got BSSID
				    	   Log.i(TAG,"BSSID:" + mWiFi_BSSID);
				    	   getWiFIBSSID_OK = true;
				        }
					else
			           {
		                       mWiFi_BSSID = "NA";
			                  Log.i(TAG,"BSSID: {NA}");
			           }
		    		}
		    	}
		    	else
		    	{
		    		mWiFi_BSSID = "NA";
		    	}
		    	
			} 
		    catch (Exception e) 
			{
		    	Log.i(TAG,"getBSSID error: wifi_BSSID=" + mWiFi_BSSID);
				mWiFi_BSSID = "NA";
			}
		
		return getWiFIBSSID_OK;
	
    }
    
    /**
     * Returns false without starting a search when no BSSID is available. A true result means only
     * that the thread was started; results arrive later, once the state reaches END. The lists are
     * not cleared here, so entries from an earlier run remain until bonjour_init is called.
     */
    public boolean autodiscovery()
    {
       boolean bRet = true ;			
       Log.i(TAG,"bonjour autodiscovery is running");

    	//// Get Wi-Fi BSSID FIRST////
       if (getWiFiBSSID() == false)
       {

           cannotGetWiFiBSSID();
           bRet = false ;
       }
       else
       {
    	   Set_Bonjour_State(BONJOUR_STATE_RUNNING);

    	   new Thread()
    	   {
    		   public void run() 
    		   {
    			   int search_times = 0 ;
    			   boolean keep_search = true;

    	    	// hold a multicast lock so that mDNS packets are received
    	    	WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    			// The lock is acquired once per search and released after the loop if it is still
    			// held; Android filters incoming multicast packets, mDNS replies among them, while
    			// no such lock is held.
    			mMultiCastLock = wifiManager.createMulticastLock("mylockthereturn");
    			mMultiCastLock.setReferenceCounted(true);
    			mMultiCastLock.acquire();

    			   try 
    			   {
    					WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE); 
    					WifiInfo wifiinfo = wifi.getConnectionInfo(); 
    					int intaddr = wifiinfo.getIpAddress();
    					// the IP address int is stored lowest octet first
    					byte[] byteaddr = { (byte) (intaddr & 0xff), (byte) (intaddr >> 8 & 0xff),
    							(byte) (intaddr >> 16 & 0xff), (byte) (intaddr >> 24 & 0xff) };

    					InetAddress addr = InetAddress.getByAddress(byteaddr);
    					// A reverse lookup of the device's own address gives JmDNS a host name to
    					// use for itself.
    					String hostname = InetAddress.getByName(addr.getHostName()).toString();

    					Log.i(TAG,"addr:" + InetAddress.getByAddress(byteaddr));
    					while(keep_search)
    					{
        					// Each pass creates a fresh JmDNS bound to the Wi-Fi address; the
        					// teardown below closes it and sets the field back to null.
        					jmdns = JmDNS.create(addr, hostname);
        					jmdns.addServiceListener(type, listener = new ServiceListener() 
        					{
        						public void serviceResolved(ServiceEvent ev) 
        						{
        							// The first IPv4 address of the resolved service becomes this
        							// printer's IP entry.
        							String addr = ev.getInfo().getInet4Addresses()[0].getHostAddress();
        							String modelname = ev.getInfo().getName();
        							// An empty name is replaced by "Unknown", which storeList then
        							// drops because it lacks "TIS_MPH".
        							if (modelname.equalsIgnoreCase(""))
        			                {
        			                   modelname = "Unknown";
        			                }
        			                storeList(modelname,addr,mWiFi_BSSID);
        							Log.i(TAG,"Service Resolved: " + modelname);
        						}
        						public void serviceRemoved(ServiceEvent ev) 
        						{
        							Log.i(TAG,"Service Removed: " + ev.getName());
        						}
        						public void serviceAdded(ServiceEvent event) 
        						{
        							Log.i(TAG,"serviceAdded() : " + event.getInfo().getName());
        							// Asks JmDNS to resolve the new service; the resolved details
        							// arrive through serviceResolved, which is the only callback
        							// that stores entries.
        							jmdns.requestServiceInfo(event.getType(), event.getName(), 1);
        							ServiceInfo info = jmdns.getServiceInfo(event.getType(), event.getName());
        							if (info == null) 
        			                {
        								Log.i(TAG,"this service info is NULL !!!!!!!!!!!!!!!!!! : " + event.getInfo().getName());
        							}
        						}
        					}); 
        					String service_type = "_ros-master._tcp.local.";
        					String service_name = "RosMaster";
        					int service_port = 0;
        					String service_key = "description";
        					String service_text = "plain test service from android";
        					HashMap<String, byte[]> properties = new HashMap<String, byte[]>();
        					properties.put(service_key, service_text.getBytes());
        					search_times ++ ;									
        					Log.i(TAG,"ServiceInfo created");
        					// A service with port 0 and one text property is registered while the
        					// browse runs; unregisterAllServices removes it during teardown.
        					serviceInfo = ServiceInfo.create(service_type, service_name, service_port, 0, 0, true, properties);
        					Log.i(TAG,"Register Service");
        					jmdns.registerService(serviceInfo);
        					// Wait a bit
        					sleep(1);
        					Log.i(TAG,"onStop is running");
        					// The listener is removed first so that no further callbacks arrive;
        					// the service is then unregistered and the instance closed.
        					if (jmdns != null) 
        			        {
        			            if (listener != null) 
        			            {
        			                jmdns.removeServiceListener(type, listener);
        			                listener = null;
        			            }
        			            jmdns.unregisterAllServices();
        			           try 
        			           {
        			              jmdns.close();
        			           } 
        			           catch (IOException e) 
        			           {
        			              e.printStackTrace();
        			              // After a close failure the thread still carries on and later
        			              // posts AUTO_DISCOVERY_IS_DONE as well; both messages set the
        			              // state to END.
        			              handler1.sendEmptyMessage(AUTO_DISCOVERY_ERROR);
        			           }
        			            jmdns = null;
        			        }

							// After the first pass search_times is 1, so with a limit of 1 the
							// loop breaks here. The check below runs only with a higher limit, and
							// it stops the retries once a TIS_MPH entry is in the list.
							if(search_times >= BONJOUR_SEARCH_TIMES_LIMIT)
							{
								Log.i(TAG,"search_times over limit , search finish !");
								break;
							}
							
							Log.i(TAG,"search_times = " + String.valueOf(search_times));
        					if (CheckMPHExistInList())
        					{
        						keep_search = false;
        					}
        					else
        					{
        						keep_search = true;
        					}

        					if (keep_search)
        					{
        						Log.i(TAG,"No MPH Find, keep search !");
        					}
    					}
    		         } 
    		         catch (IOException e) 
    		         {
    		              e.printStackTrace();
    		              // If building the address or creating JmDNS fails, the thread ends here;
    		              // only the error message is posted, not AUTO_DISCOVERY_IS_DONE.
    		              handler1.sendEmptyMessage(AUTO_DISCOVERY_ERROR);
    			          return;
    			      }
    				  catch (InterruptedException e) 
    		          {
    					  Log.i(TAG,"sleep() error");
    					  e.printStackTrace();
    				  }

    		          // The lock is released only while it is held, so release is not called on a
    		          // lock that is no longer held.
    		          if (mMultiCastLock.isHeld())
    		  			{
    		  	    		mMultiCastLock.release();
    		  			}
    		          handler1.sendEmptyMessage(AUTO_DISCOVERY_IS_DONE);
    	       }// --run()
    	   }.start();
       }
       return bRet;
    }

    /**
     * Shared between the search thread and the listener callbacks; serviceAdded calls methods on
     * this field.
     */
    private JmDNS jmdns = null;
    private ServiceListener listener = null;

    /**
     * Handles the result messages sent by the Bonjour search thread
     */
    private Handler handler1 = new Handler() 
    {
        // handler1 comes from the no-argument Handler constructor, so it is bound to the Looper of
        // the thread that creates this object. Messages from the search thread are handled there,
        // and the state changes on that thread. This object must therefore be created on a thread
        // that has a Looper.
        public void handleMessage(Message msg) 
        {
     	  Log.i(TAG, "handleMessage(" + String.valueOf(msg.what) +")");
           switch (msg.what) 
           {
              case AUTO_DISCOVERY_IS_DONE:
                 Set_Bonjour_State(BONJOUR_STATE_END);
            	 Log.i(TAG,"AUTO_DISCOVERY_IS_DONE, GET (" + String.valueOf(Get_List_length()) + ") entry");
                 break;
            	  
              case AUTO_DISCOVERY_ERROR:
            	 Log.i(TAG,"bonjour search error !");
            	 Set_Bonjour_State(BONJOUR_STATE_END);
                 break;
           }
        }
     };

    

	/**
	 * Must be called before autodiscovery. Calling it again replaces the lists, so lists obtained
	 * earlier from the getters stop receiving new entries.
	 */
	public void bonjour_init(Context cx)
    {
	        mContext = cx;
	        mArrayList_Model = new ArrayList<String>();
	    	mArrayList_IP = new ArrayList<String>();
	    	mArrayList_BSSID = new ArrayList<String>();
	    	ClearList();
	    	Set_Bonjour_State(BONJOUR_STATE_NONE);
    	 	Log.i(TAG,"bonjour_init");
	 }

};
