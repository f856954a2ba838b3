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
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import standins.ConversionServer;
import standins.DeviceStandIn;
import standins.FtpStandIn;
import standins.PrinterSink;

/**
 * Starts the stand-ins of stubs/servers on this machine (the address in -Dstand.ip, 127.0.0.1 by
 * default) and points the app's settings at them, for the start command (AppRunner) and the tests.
 * The sign-in service is not rebuilt: the lines "signin TITLE" and "weberror" play its page in the
 * sign-in screen's WebView.
 */
public class Stands {
	public static final String IP = System.getProperty("stand.ip", "127.0.0.1");
	public static DeviceStandIn device;
	public static PrinterSink printer;
	public static ConversionServer conversion;
	/** The update server (ftp.updates.example:21): serves target/ftp, printer logs land in target/ftp/logs. */
	public static FtpStandIn ftp;
	public static final File FTP_ROOT = new File("target/ftp");

	/** Starts what is not running yet and sets the app's addresses to this machine. */
	public static void start() throws Exception {
		// Set before any socket is opened, on every start.
		Module_Socket_Client_Cmd.SERVER_IP = IP;
		// The device's external storage, under "storage" as on a phone: the file browser tells
		// paths on the device from others by that word.
		File storage = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("storage").toFile(),
				"emulated/0");
		// Set again on each start, as Robolectric resets shadow state between tests.
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		// The servers are static and start once per JVM; later calls only re-point addresses and
		// revive the device.
		if (device == null) {
			java.util.logging.Logger.getLogger("org.apache.pdfbox").setLevel(java.util.logging.Level.SEVERE);
			device = new DeviceStandIn(Module_Socket_Client_Cmd.SERVERPORT);
			device.start();
			printer = new PrinterSink(9100, new File("target/print-jobs"));
			printer.start();
			// Port 0 takes any free port; the actual one is read back through getPort() below.
			conversion = new ConversionServer(0);
			writeNewerPrinterList();
			ftp = new FtpStandIn(FTP_ROOT);
		}
		// A previous test may have left the device switched off.
		deviceAnswers(true);
		FileManagerActivity.mServerAddress = "http://" + IP + ":" + conversion.getPort() + "/";
	}

	/** The script lines that act on the stand-ins (ftp stop, ftp start: the update server; signin TITLE, weberror: the sign-in page; conversion off: the conversion server answers no more); false when the line is not one of them. */
	public static boolean command(Host host, String word, String rest) throws Exception {
		if (word.equals("ftp") && rest.equals("stop")) {
			ftp.stop();
		} else if (word.equals("ftp") && rest.equals("start")) {
			// A new instance, because a stopped one is not restarted.
			ftp = new FtpStandIn(FTP_ROOT);
		} else if (word.equals("signin")) {
			signIn(host, rest);
		} else if (word.equals("weberror")) {
			webError(host);
		} else if (word.equals("conversion") && rest.equals("off")) {
			// Port 1, where nothing is expected to listen, so conversion requests fail.
			FileManagerActivity.mServerAddress = "http://" + IP + ":1/";
		} else {
			return phoneCommand(host, word, rest);
		}
		return true;
	}

	/** The server's newer list, V116: the bundled list with one more printer (Lexmark MS312dn). */
	private static void writeNewerPrinterList() throws Exception {
		// Each entry goes in just before its marker line. If a marker is absent, replace() leaves
		// the list as it was.
		String list = new String(Files.readAllBytes(Paths.get("src/main/res/xml/printertypelist.xml")), "UTF-8")
				.replace("\t<key>TIS_MPH_LIST_MATCHWORD</key>",
						"\t<key>MDL:Lexmark MS312dn;</key>\n\t<string>LaserJet PCL6</string>\n\t<key>TIS_MPH_LIST_MATCHWORD</key>")
				.replace("\t<key>TIS_MPH_LIST_END</key>",
						"\t<key>lexmark ms312</key>\n\t<string>LaserJet PCL6</string>\n\t<key>TIS_MPH_LIST_END</key>");
		FTP_ROOT.mkdirs();
		// The version in the name, 116, is the one the update tests expect as newest.
		Files.write(new File(FTP_ROOT, "printertypelist_APP_V116.plist").toPath(), list.getBytes("UTF-8"));
	}

	/** The page that the sign-in screen waits for (the sign-in service is not rebuilt). */
	public static final String APPROVAL_URL = "https://accounts.google.com/o/oauth2/approval?stand-in";

	/**
	 * Plays the sign-in page in the top screen's WebView: the approval page finishes loading, and
	 * the script that the screen then loads into it calls the screen's JavaScript interface with
	 * TITLE as the page's title ("Success code=..." or one with access_denied).
	 */
	public static void signIn(Host host, String title) throws Exception {
		WebView web = webView(host.top().getWindow().getDecorView());
		ShadowWebView page = shadowOf(web);
		web.loadUrl(APPROVAL_URL);
		// The shadow WebView loads nothing, so page-finished is fired by hand. The screen then
		// loads a javascript: URL naming its interface and method.
		page.getWebViewClient().onPageFinished(web, APPROVAL_URL);
		Matcher js = Pattern.compile("^javascript:window\\.(\\w+)\\.(\\w+)\\(").matcher(page.getLastLoadedUrl());
		// Nothing is called when the last URL is not such a script.
		if (js.find()) {
			Object bridge = page.getJavascriptInterface(js.group(1));
			Method m = bridge.getClass().getMethod(js.group(2), String.class);
			// Needed when the interface class is not public.
			m.setAccessible(true);
			m.invoke(bridge, title);
		}
		host.settle();
	}

	/** The sign-in page fails to load (no network). */
	public static void webError(Host host) {
		WebView web = webView(host.top().getWindow().getDecorView());
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP,
				"net::ERR_NAME_NOT_RESOLVED", shadowOf(web).getLastLoadedUrl());
		host.settle();
	}

	/**
	 * Depth-first, and returns the first WebView found; null if the tree has none.
	 */
	private static WebView webView(View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = webView(((ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		}
		return null;
	}

	/** Stops (answering false: nothing listens, as when the dongle is out of reach) or restarts the device stand-in. */
	public static void deviceAnswers(boolean answering) throws Exception {
		if (answering != deviceUp) {
			if (answering) device.start();
			else device.stop();
			deviceUp = answering;
		}
	}

	/**
	 * True from the start, since start() runs the device on first use.
	 */
	private static boolean deviceUp = true;

	/**
	 * The phone's Wi-Fi as the system reports it (Robolectric's WifiManager): off when ssid is null,
	 * else on and joined to ssid (saved if it is not yet) with the address ip (when not null).
	 */
	public static void wifi(String ssid, String ip) throws Exception {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is enabled exactly when an ssid is given.
		wm.setWifiEnabled(ssid != null);
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid != null) {
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setBSSID("02:00:00:00:00:01");
			shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
			WifiConfiguration saved = Module_WiFi_Connect.getWifiAp(wm, ssid);
			if (saved == null) { // a network the phone joins is one it has saved
				saved = new WifiConfiguration();
				// Quoted, as WifiConfiguration holds plain network names.
				saved.SSID = "\"" + ssid + "\"";
				saved.networkId = wm.addNetwork(saved);
			}
			shadowOf(info).setNetworkId(saved.networkId);
			if (ip != null) shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		}
		shadowOf(wm).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network while Wi-Fi is off.
		shadowOf(cm).setActiveNetworkInfo(ssid == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The phone has NFC, on or off (screens read it when they start). */
	public static void nfc(boolean on) {
		// Hardware and feature are both declared, so screens see a phone with NFC.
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
	 * The script lines that act on the device stand-in and the phone; false when the line is not one of them:
	 * device off|on|advertise|FIELD VALUE (a public field of DeviceStandIn), wifi [off|SSID [IP]]
	 * (no argument: prints the phone's Wi-Fi), nfc on|off|TEXT (the phone's NFC, or a tag read by the top screen).
	 */
	private static boolean phoneCommand(Host host, String word, String rest) throws Exception {
		// Splits into the first word and everything after it. With no space, a has one element.
		String[] a = rest.split(" ", 2);
		switch (word) {
		case "device":
			if (a[0].equals("off") || a[0].equals("on")) deviceAnswers(a[0].equals("on"));
			else if (a[0].equals("advertise")) device.advertise();
			else DeviceStandIn.class.getField(a[0]).set(device, a[1]);
			return true;
		case "wifi":
			// With no argument, the state is only printed.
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
