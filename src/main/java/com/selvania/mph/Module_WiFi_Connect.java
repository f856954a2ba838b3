package com.selvania.mph;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

/**
 * Joins the dongle's Wi-Fi network and reads the current one through WifiManager. The constructor
 * keeps the activity's WifiManager for closeWifi and openWifi.
 */
public class Module_WiFi_Connect
{
	private static final String TAG = Module_WiFi_Connect.class.getSimpleName();

	/**
	 * This is static and shared: each construction replaces it, and closeWifi and openWifi use the
	 * last one stored. An instance must therefore be made first.
	 */
	private static WifiManager wifiManager;

	public Module_WiFi_Connect(Activity activity)
	{
		wifiManager = getSystemService(activity);
	}

	public static WifiManager getSystemService(Activity activity)
	{
		return (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Returns the SSID as WifiInfo reports it (usually in quotes), or null when not connected, and
	 * keeps the connection info in Model_GlobatVariable.currWiFiInfo.
	 */
	public static String getCurrentSsid(Context context)
	{
		WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		// Stored even when null, so the global never keeps an older connection.
		Model_GlobatVariable.g().currWiFiInfo = info;
		if (info == null)
			return null;
		String ssid = info.getSSID();
		// The unknown-SSID placeholder and an empty name both count as not connected.
		if (ssid == null || ssid.length() == 0 || ssid.equals(WifiManager.UNKNOWN_SSID))
			return null;
		return ssid;
	}

	public static void closeWifi()
	{
		if (wifiManager.isWifiEnabled())
			wifiManager.setWifiEnabled(false);
	}

	public static void openWifi()
	{
		if (!wifiManager.isWifiEnabled())
			wifiManager.setWifiEnabled(true);
		// Scans and network changes follow at once, so wait (at most 10 s) until Wi-Fi is on
		for (int i = 0; i < 100 && !wifiManager.isWifiEnabled(); i++)
		{
			// 100 tries of 100 ms make the 10 s. An interrupt ends the wait early, and Wi-Fi may
			// still be off then.
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
	}

	/** Returns the saved network whose SSID is ssid (with or without quotes), or null. */
	public static WifiConfiguration getWifiAp(WifiManager wm, String ssid)
	{
		List<WifiConfiguration> configs = wm.getConfiguredNetworks();
		if (configs == null)
			return null;
		for (WifiConfiguration config : configs)
		{
			// Saved configurations normally keep the SSID in quotes, so both forms are compared.
			if (ssid.equals(config.SSID) || ("\"" + ssid + "\"").equals(config.SSID))
				return config;
		}
		return null;
	}

	/** Saves an open network (empty password) or a WPA2-PSK one and connects to it. */
	public static boolean addNewNetwork(WifiManager wm, String ssid, String password)
	{
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration takes a text SSID and passphrase in quotes; without them the value is
		// read as hex.
		config.SSID = "\"" + ssid + "\"";
		if (password.length() == 0)
		{
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		else
		{
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		}

		int netId = wm.addNetwork(config);
		Log.i(TAG, "addNetwork " + ssid + " = " + netId);
		// addNetwork reports failure as -1, and then nothing is enabled or saved.
		if (netId == -1)
			return false;
		// Passing true also disables the other saved networks, so the phone moves to this one.
		boolean result = wm.enableNetwork(netId, true);
		wm.saveConfiguration();
		return result;
	}
}
