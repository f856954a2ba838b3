package com.selvania.mph;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import java.io.File;
import java.net.InetAddress;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowWifiInfo;

import standins.ConversionServer;
import standins.DeviceStandIn;
import standins.PrinterSink;

/**
 * Starts the stand-ins of stubs/servers on this machine (the address in -Dstand.ip, 127.0.0.1 by
 * default) and points the app's settings at them, for the start command (AppRunner) and the tests.
 */
public class Stands {
	public static final String IP = System.getProperty("stand.ip", "127.0.0.1");
	public static DeviceStandIn device;
	public static PrinterSink printer;
	public static ConversionServer conversion;

	/** Starts what is not running yet and sets the app's addresses to this machine. */
	public static void start() throws Exception {
		Module_Socket_Client_Cmd.SERVER_IP = IP;
		if (device == null) {
			java.util.logging.Logger.getLogger("org.apache.pdfbox").setLevel(java.util.logging.Level.SEVERE);
			device = new DeviceStandIn(Module_Socket_Client_Cmd.SERVERPORT);
			device.start();
			printer = new PrinterSink(9100, new File("target/print-jobs"));
			printer.start();
			conversion = new ConversionServer(0);
		}
		deviceAnswers(true);
		FileManagerActivity.mServerAddress = "http://" + IP + ":" + conversion.getPort() + "/";
	}

	/** Stops (answering false: nothing listens, as when the dongle is out of reach) or restarts the device stand-in. */
	public static void deviceAnswers(boolean answering) throws Exception {
		if (answering != deviceUp) {
			if (answering) device.start();
			else device.stop();
			deviceUp = answering;
		}
	}

	private static boolean deviceUp = true;

	/**
	 * The phone's Wi-Fi as the system reports it (Robolectric's WifiManager): off when ssid is null,
	 * else on and joined to ssid (saved if it is not yet) with the address ip (when not null).
	 */
	public static void wifi(String ssid, String ip) throws Exception {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(ssid != null);
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid != null) {
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setBSSID("02:00:00:00:00:01");
			shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
			WifiConfiguration saved = Module_WiFi_Connect.getWifiAp(wm, ssid);
			if (saved == null) { // a network the phone joins is one it has saved
				saved = new WifiConfiguration();
				saved.SSID = "\"" + ssid + "\"";
				saved.networkId = wm.addNetwork(saved);
			}
			shadowOf(info).setNetworkId(saved.networkId);
			if (ip != null) shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		}
		shadowOf(wm).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ssid == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The phone has NFC, on or off (screens read it when they start). */
	public static void nfc(boolean on) {
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(on);
	}

	/** An NFC tag read by the phone: an NDEF_DISCOVERED intent whose first record is the text. */
	public static Intent nfcTag(String text) {
		Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
		intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
				new Parcelable[] { new NdefMessage(NdefRecord.createTextRecord("en", text)) });
		return intent;
	}

	/** The phone's Wi-Fi state and saved networks, as a line. */
	public static String wifiState() {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		StringBuilder sb = new StringBuilder("Wi-Fi " + (wm.isWifiEnabled() ? "on" : "off") + ", connected to "
				+ wm.getConnectionInfo().getSSID() + ", saved:");
		for (WifiConfiguration c : wm.getConfiguredNetworks()) {
			sb.append(' ').append(c.SSID).append(shadowOf(wm).isNetworkEnabled(c.networkId) ? " (enabled)" : "");
		}
		return sb.toString();
	}

	/**
	 * The script lines that act on the stand-ins; false when the line is not one of them:
	 * device off|on|advertise|FIELD VALUE (a public field of DeviceStandIn), wifi [off|SSID [IP]]
	 * (no argument: prints the phone's Wi-Fi), nfc on|off|TEXT (the phone's NFC, or a tag read by the top screen).
	 */
	public static boolean command(Host host, String word, String rest) throws Exception {
		String[] a = rest.split(" ", 2);
		switch (word) {
		case "device":
			if (a[0].equals("off") || a[0].equals("on")) deviceAnswers(a[0].equals("on"));
			else if (a[0].equals("advertise")) device.advertise();
			else DeviceStandIn.class.getField(a[0]).set(device, a[1]);
			return true;
		case "wifi":
			if (!rest.isEmpty()) wifi(a[0].equals("off") ? null : a[0], a.length > 1 ? a[1] : null);
			System.out.println(wifiState());
			return true;
		case "nfc":
			if (rest.equals("on") || rest.equals("off")) nfc(rest.equals("on"));
			else host.newIntent(nfcTag(rest));
			return true;
		default:
			return false;
		}
	}
}
