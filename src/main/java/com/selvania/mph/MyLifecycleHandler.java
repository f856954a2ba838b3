/*
 * Counts activity lifecycle calls to tell when the app leaves the foreground and goes to the
 * background. Resume and pause counts only drive logging and the appPause flag in
 * Model_GlobatVariable. Once every started activity has also stopped, the handler sets
 * enterBackground and appPause there. Unless isTransmitData is true, it also closes
 * socket_PrintData, removes the saved Wi-Fi network for the stored dongle SSID, and asks
 * Model_NFCQRcodeDetect to reconnect Wi-Fi.
 */
package com.selvania.mph;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

//===========================================================
// 檢查APP是否在前景或背景的管理Class
//===========================================================


public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    // Separate counters for resumed/paused and started/stopped.
    private int resumed ;
    private int paused;
    private int started ;
    private int stopped ;

    private boolean enterBackground;
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
        // Any resume clears appPause, undoing the flag that onActivityStopped sets when the app
        // went to the background.
        Model_GlobatVariable.g().appPause = false;
        Log.w("test", "application is in foreground: " + (resumed > paused));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
        Log.w("test", "application is in foreground: " + (resumed > paused));
        
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }

    @SuppressLint("NewApi") @Override
    public void onActivityStopped(final Activity activity) {
        ++stopped;
        Log.w("test", "application is visible: " + (started > stopped));
        // Counts only grow, so equality means nothing is visible. For example, with A and B
        // started (2) and A stopped (1), the app is still visible; when B stops (2), it is in the
        // background.
        if (started <= stopped) {
        	Model_GlobatVariable.g().enterBackground = true;
        	Model_GlobatVariable.g().appPause = true;
    
        	// While isTransmitData is true, the socket and Wi-Fi are left as they are.
        	if (Model_GlobatVariable.g().isTransmitData == false) {
        		
        		if (Model_GlobatVariable.g().socket_PrintData != null) {
        			try {
						Model_GlobatVariable.g().socket_PrintData.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
        			// Cleared even when close throws, because the IOException is only printed.
        			Model_GlobatVariable.g().socket_PrintData = null;
        		}
        		
        		
            	String currentSSID = TIS_SharedPreferences.getString(TIS_SharedPreferences.DB_key_list.Key_Default_dongle_SSID.toString(), null, activity);
				Log.w("MPH", "Current SSID: " + currentSSID);
            	// A null SSID means none was ever saved, so network removal is skipped, but the
            	// reconnect below still runs.
            	if (currentSSID != null) {
	            	WifiManager mainWifiObj = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
	            	WifiConfiguration wifi_config = Module_WiFi_Connect.getWifiAp(mainWifiObj, currentSSID);
	            	if (wifi_config != null) {
	            		mainWifiObj.removeNetwork(wifi_config.networkId);
	            		// saveConfiguration persists the removal made by networkId just above.
	            		mainWifiObj.saveConfiguration();
	            	}
            	}
            
            	
                Model_NFCQRcodeDetect   nfcQrcodeManager = Model_NFCQRcodeDetect.getNFCQRCodeModule(activity);
                nfcQrcodeManager.reConnectToWiFi(activity);	
        	}
        }
       
    }
}
