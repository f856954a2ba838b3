/*
 * Checks the hub's connect dialog, reached by QR text, NFC tag or search, and what leaving the app
 * undoes. setUp puts the phone on HomeNet with the device silent, so opening the hub finds nothing
 * and shows the dialog. deviceAnswers then lets the device reply and checks the socket and the hub
 * screen. Joining is checked through WifiManager: the dongle's saved network, its key or open key
 * management, and the last enabled network.
 */
package com.selvania.mph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 17 (connect through the NFC/QR/Search dialog of the hub) and job 2 (leaving the app). */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	private Host host;

	private WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	@Before
	public void setUp() throws Exception {
		Stands.start();
		Stands.device.connectUser = "1";
		// The device is kept from answering until a test calls deviceAnswers or answers it itself.
		Stands.deviceAnswers(false);
		// HomeNet is then the one saved network, which qrTextInNeitherFormatFails counts on.
		Stands.wifi("HomeNet", Stands.IP);
		Model_GlobatVariable.g().isTransmitData = false;
		host = Host.launch();
	}

	@After
	public void tearDown() throws Exception {
		Stands.deviceAnswers(true);
		Stands.device.connectUser = "0";
		// the recorded Wi-Fi state belongs to this test's phone, not to the next test's
		Model_GlobatVariable.g().originalWiFiState = 99;
		Model_GlobatVariable.g().currWiFiSSID = null;
	}

	/** The hub finds no device and offers the dialog. */
	private void openHubWithoutDevice() {
		host.click("Status and settings");
		assertTrue(host.waitFor("Scan the QR code", 15000));
	}

	private void scanQr(String text) {
		host.click("Scan the QR code");
		host.type("QR text", text);
		host.click("Scan");
	}

	/** The device answers: the connecting dialog goes and the hub is back. */
	private void deviceAnswers() throws Exception {
		Stands.deviceAnswers(true);
		// Allows up to 50 waits of 100 ms, about 5 s, for the connecting dialog to close; if it
		// stays, the screen becomes the failure message.
		for (int i = 0; i < 50 && host.dialog() != null; i++) host.waitMs(100);
		assertNull(host.screen(), host.dialog());
		assertTrue(Module_Socket_Client_Cmd.getInstance().checkConnectStatus());
		assertEquals("Activity_SettingStatusListMenu", host.top().getClass().getSimpleName());
	}

	@Test
	public void qrCodeJoinsTheDongleNetworkAndConnects() throws Exception {
		openHubWithoutDevice();
		// The network name and key expected below, TIS_MPH_1234 and "12345678", come from this
		// text.
		scanQr("MPH:TIS_MPH_1234:12345678");
		host.waitMs(300);
		WifiConfiguration dongle = Module_WiFi_Connect.getWifiAp(wifi(), "TIS_MPH_1234");
		assertEquals("\"12345678\"", dongle.preSharedKey);
		// The first element of the pair is the network id passed to enableNetwork.
		assertEquals(dongle.networkId, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
		assertEquals(2, Model_GlobatVariable.g().originalWiFiState); // on another network before
		deviceAnswers();
	}

	@Test
	public void nfcTagTakesTheSamePath() throws Exception {
		Stands.nfc(true); // the phone's NFC is on: the dialog offers it
		openHubWithoutDevice();
		host.click("Tap the NFC tag");
		assertTrue(host.screen().contains("Hold the phone to the device's NFC tag."));
		// The tag reaches the top activity as a new intent; its text has no password, so an open
		// network is saved.
		host.newIntent(Stands.nfcTag("MPH:TIS_MPH_OPEN"));
		host.waitMs(300);
		WifiConfiguration dongle = Module_WiFi_Connect.getWifiAp(wifi(), "TIS_MPH_OPEN");
		assertTrue(dongle.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertTrue(shadowOf(wifi()).isNetworkEnabled(dongle.networkId));
		deviceAnswers();
	}

	@Test
	public void searchFindsTheAdvertisedDeviceAndConnectsToIt() throws Exception {
		openHubWithoutDevice();
		Stands.deviceAnswers(true);
		// Here the device answers from the start and advertises itself, so the search lists it by
		// name.
		Stands.device.advertise();
		host.click("Search for the device");
		assertTrue(host.waitFor("Select a device", 20000));
		host.pick(null, "TIS_MPH_" + Stands.device.sn);
		// Picking the entry stores its IP under currentPrinterIP1 in the MPD preferences.
		assertEquals(Stands.IP, RuntimeEnvironment.getApplication().getSharedPreferences("MPD", 0)
				.getString("currentPrinterIP1", null));
		deviceAnswers();
	}

	@Test
	public void leavingTheAppClosesSocketRemovesDongleNetworkRestoresWifi() throws Exception {
		// HomeNet's id is taken first, to check later that leaving enables it again.
		int home = Module_WiFi_Connect.getWifiAp(wifi(), "HomeNet").networkId;
		openHubWithoutDevice();
		scanQr("MPH:TIS_MPH_1234:12345678");
		Stands.wifi("TIS_MPH_1234", Stands.IP); // the phone has joined the dongle's network
		deviceAnswers();
		assertEquals("TIS_MPH_1234", TIS_SharedPreferences.getString(
				TIS_SharedPreferences.DB_key_list.Key_Default_dongle_SSID.toString(), null, host.top()));
		// An open print socket on port 9100 lets the test check that leaving closes and clears it.
		Socket print = new Socket(Stands.IP, 9100);
		Model_GlobatVariable.g().socket_PrintData = print;

		// The first back leaves the hub for Main; only the second leaves the app.
		host.back();
		assertFalse(Model_GlobatVariable.g().appPause); // Main is still there
		host.back();
		assertNull(host.top());
		assertTrue(Model_GlobatVariable.g().appPause);
		assertTrue(print.isClosed());
		assertNull(Model_GlobatVariable.g().socket_PrintData);
		assertNull(Module_WiFi_Connect.getWifiAp(wifi(), "TIS_MPH_1234"));
		assertEquals(home, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
	}

	@Test
	public void leavingAfterTheHomeNetworkWasForgottenStillEndsCleanly() throws Exception {
		openHubWithoutDevice();
		scanQr("MPH:TIS_MPH_1234:12345678");
		Stands.wifi("TIS_MPH_1234", Stands.IP);
		deviceAnswers();
		// With HomeNet gone there is no network to go back to, yet leaving must still remove the
		// dongle's.
		wifi().removeNetwork(Module_WiFi_Connect.getWifiAp(wifi(), "HomeNet").networkId);
		host.back();
		host.back();
		assertNull(host.top());
		assertNull(Module_WiFi_Connect.getWifiAp(wifi(), "TIS_MPH_1234"));
	}

	@Test
	public void qrTextInNeitherFormatFails() {
		openHubWithoutDevice();
		// A web address matches no accepted format, so no network is saved and the connection
		// fails.
		scanQr("http://example.com/MPH");
		assertTrue(host.waitFor("Could not connect to the device.", 3000));
		assertTrue(Model_GlobatVariable.g().connectFailFlag);
		assertEquals(1, wifi().getConfiguredNetworks().size()); // HomeNet only
		host.click("Cancel");
		assertEquals("Main", host.top().getClass().getSimpleName());
	}

	@Test
	public void searchWithoutAnyDeviceFindsNone() {
		openHubWithoutDevice();
		host.click("Search for the device");
		// With the device silent the search ends with no device found, and OK returns to Main.
		assertTrue(host.waitFor("No device was found.", 20000));
		host.click("OK");
		assertEquals("Main", host.top().getClass().getSimpleName());
	}
}
