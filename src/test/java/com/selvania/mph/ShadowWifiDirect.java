package com.selvania.mph;

import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * The host's Wi-Fi Direct (registered in robolectric.properties): Robolectric's WifiP2pManager
 * shadow plus the two calls it leaves to the platform, which has no Wi-Fi Direct service here.
 * Both succeed, as on a phone whose radio takes the request; no peers are reported.
 */
@Implements(WifiP2pManager.class)
public class ShadowWifiDirect extends ShadowWifiP2pManager {

	@Implementation
	protected void cancelConnect(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
		succeed(listener);
	}

	@Implementation
	protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
		succeed(listener);
	}

	private static void succeed(final WifiP2pManager.ActionListener listener) {
		// A null listener is allowed and nothing is reported.
		if (listener != null) {
			// Posted to the main looper, so onSuccess runs after the call returns, as on a device.
			// It only runs once the test lets the looper turn.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onSuccess();
				}
			});
		}
	}
}
