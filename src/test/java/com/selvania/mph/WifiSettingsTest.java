/*
 * Runs the Wi-Fi setting screens against Stands.device, whose fields the app reads and writes in
 * place of a real printer's settings. setUp gives it a known Simple AP, infrastructure and IP
 * state, and each test reaches the screen through openWifiSetting. Where a button needs it, a test
 * passes the admin-password prompt with enter. Each test then checks both the text on screen and
 * the device fields afterwards. The cases are a mode change with cancel and a wrong password,
 * Simple AP input checks, infrastructure by scan list and by hand, IP validation, leaving while an
 * IP change waits, and QR code pages sent to Stands.printer.
 */
package com.selvania.mph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standins.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class WifiSettingsTest {

	/**
	 * Set fresh in setUp; tests change its fields mid-run to make the screen read new values.
	 */
	private DeviceStandIn device;

	@Before
	public void setUp() throws Exception {
		// Must run before Stands.device is read, so this test works on the device that start()
		// provides.
		Stands.start();
		device = Stands.device;
		device.destination = "0";
		device.simpleApMode = "3";
		device.simpleApSsid = "Lab_MPH";
		device.simpleApSecurity = "2";
		device.simpleApPassword = "labpass12";
		device.simpleApChannel = "6";
		device.simpleApWlan = "3";
		// The password that enter types; any other value makes the prompt answer with a mismatch.
		device.adminPassword = "246810";
		device.infraMode = "1";
		device.infraSsid = "";
		device.infraSecurity = "0";
		device.infraPassword = "";
		// Shown as "Status: Disconnect"; with infraSsid empty the screen holds the "SSID:
		// \nSecurity" text that one test searches for.
		device.infraStatus = "0";
		device.ipMethod = "0";
		device.ipAddr = "10.0.0.7";
		// Both reconnect flags start false in every test, so a reconnect left by an earlier test
		// does not carry over.
		Model_GlobatVariable.g().reconnectToMPHFlg = false;
		Model_GlobatVariable.g().reconnectToMPHFlgViaP2P = false;
	}

	/** Main → "Status and settings" → "Wi-Fi setting", after its chain of gets. */
	private Host openWifiSetting() {
		Host host = Host.launch();
		host.click("Status and settings");
		// Up to 10 s (100 × 100 ms) for that dialog to close; a dialog still open then is left for
		// the pick to meet.
		host.waitMs(1500);
		for (int i = 0; i < 100 && host.dialog() != null; i++) host.waitMs(100); // the check-connect's dialog
		host.pick(null, "Wi-Fi setting");
		// The IP address is the value the test looks for to know the screen has finished reading
		// the device.
		assertTrue(host.waitFor("10.0.0.7", 10000));
		host.waitMs(300);
		return host;
	}

	/** A button behind the admin-password prompt. */
	private void enter(Host host, String button) {
		// Each caller's button opens the same prompt; after OK the caller waits for whatever that
		// button leads to.
		host.click(button);
		assertTrue(host.waitFor("Enter the admin password", 5000));
		host.type("editTextCurPW", "246810");
		host.click("OK");
	}

	@Test
	public void wifiStatusShowsDeviceAndModeChangeNeedsAdminPassword() {
		Host host = openWifiSetting();
		String screen = host.screen();
		// Security "2" reads as WPA2, and the connected count comes from the device, not from
		// setUp.
		assertTrue(screen, screen.contains("SSID: Lab_MPH\nSecurity: WPA2\nConnected: 0 user"));
		assertTrue(screen, screen.contains("Status: Disconnect\nIP method: Auto (DHCP)\nIP address: 10.0.0.7"));

		host.pick("spinnerWifiMode", "Wi-Fi Direct");
		assertTrue(host.waitFor("Enter the admin password", 5000));
		host.click("Cancel");
		// Cancel must put the spinner back on Simple AP rather than leave the picked mode shown.
		assertTrue(host.screen().contains("spinnerWifiMode = Simple AP"));
		// From the empty infrastructure SSID onwards, the screen must read exactly as before the
		// cancelled change.
		assertTrue(host.screen().contains(screen.substring(screen.indexOf("SSID: \nSecurity"))));

		host.pick("spinnerWifiMode", "Wi-Fi Direct");
		assertTrue(host.waitFor("Enter the admin password", 5000));
		host.type("editTextCurPW", "000000");
		host.click("OK");
		assertTrue(host.screen().contains("The password does not match."));
		// A mismatch must leave the device untouched.
		assertEquals("3", device.simpleApMode);
		host.click("OK");

		// The prompt is still open after the mismatch message, so the right password is typed
		// without picking again.
		host.type("editTextCurPW", "246810");
		host.click("OK");
		assertTrue(host.waitFor("Connecting", 3000));
		// Only the mode changes; the security, SSID and WLAN fields below keep their Simple AP
		// values.
		assertEquals("4", device.simpleApMode);
		assertEquals("2", device.simpleApSecurity);
		assertEquals("Lab_MPH", device.simpleApSsid);
		assertEquals("3", device.simpleApWlan);
		// reconnected over Wi-Fi Direct, the screen reads the device again
		device.simpleApSsid = "Lab_MPH_2";
		assertTrue(host.waitFor("SSID: Lab_MPH_2", 10000));
		assertTrue(host.screen().contains("spinnerWifiMode = Wi-Fi Direct"));
	}

	@Test
	public void simpleApSettingsCheckInputAndApply() {
		// Set before the screen opens, since openWifiSetting reads the device once on the way in.
		device.destination = "2";
		Host host = openWifiSetting();
		enter(host, "buttonSimpleAPSetting");
		// The stored password appearing shows the settings screen has loaded the device's values.
		assertTrue(host.waitFor("labpass12", 5000));
		assertEquals("Activity_SettingStatus_SimpleAPSetting", host.top().getClass().getSimpleName());

		host.type("editTextSSID", "");
		host.click("buttonApply");
		// An empty SSID fails the 1 to 20 character rule.
		assertEquals("Please input 1~20 characters in SSID Setting", ShadowToast.getTextOfLatestToast());
		host.type("editTextSSID", "Shop_MPH");
		host.type("editTextPW", "short");
		host.click("buttonApply");
		// Five characters fail the 8 to 30 rule for the password.
		assertEquals("Please input 8~30 characters in Password Setting", ShadowToast.getTextOfLatestToast());
		// Neither refused apply reached the device.
		assertEquals("Lab_MPH", device.simpleApSsid);

		host.type("editTextPW", "shoppass99");
		host.click("buttonChannelNum");
		// Fourteen channels are offered.
		assertEquals(14, ((ListView) host.find("dialogItemListView")).getCount());
		host.pick(null, "12"); // channel 13
		host.pick("spinnerMode", "802.11n20");
		host.click("buttonApply");
		assertTrue(host.waitFor("SSID: Shop_MPH", 15000));
		assertEquals("Shop_MPH", device.simpleApSsid);
		assertEquals("2", device.simpleApSecurity);
		assertEquals("13", device.simpleApChannel);
		// Picking 802.11n20 stores "2" in place of setUp's "3".
		assertEquals("2", device.simpleApWlan);
		assertEquals("shoppass99", device.simpleApPassword);
	}

	@Test
	public void infrastructurePickFromScanListWithPassword() {
		Host host = openWifiSetting();
		enter(host, "buttonWiFiConnect");
		// The scan list shows each network with its security.
		assertTrue(host.waitFor("Office | WPA", 15000));
		host.pick(null, "Enter the access point manually");
		host.newIntent(new Intent()); // the screen pauses and resumes: a new scan, the list again
		assertTrue(host.waitFor("Office | WPA", 15000));
		host.pick(null, "HomeAP");
		host.type("editTextPW", "homepass1");
		host.click("Connect");
		assertTrue(host.waitFor("The device is connected to the access point.", 20000));
		// A network picked from the scan list stores mode "0"; manual entry below stores "1".
		assertEquals("0", device.infraMode);
		assertEquals("HomeAP", device.infraSsid);
		// WPA2 is stored as "2", the same code setUp uses for the Simple AP.
		assertEquals("2", device.infraSecurity);
		assertEquals("homepass1", device.infraPassword);
		host.click("OK");
		// After OK the Wi-Fi status screen reads the new connection back from the device.
		assertTrue(host.waitFor("SSID: HomeAP\nSecurity: WPA2\nStatus: Connected", 10000));
	}

	@Test
	public void infrastructureManualEntryChecksPassword() {
		Host host = openWifiSetting();
		enter(host, "buttonWiFiConnect");
		assertTrue(host.waitFor("Office | WPA", 15000));
		host.pick(null, "Enter the access point manually");
		host.type("editTextSSID", "Guest");
		host.pick("spinnerSecurity", "WPA2");
		host.type("editTextPW", "abc");
		host.click("buttonApply");
		// Three characters are refused for WPA2 before anything is sent.
		assertEquals("Invalid password length", ShadowToast.getTextOfLatestToast());
		host.type("editTextPW", "guestpass1");
		host.click("buttonApply");
		assertTrue(host.waitFor("The device is connected to the access point.", 20000));
		assertEquals("1", device.infraMode);
		assertEquals("Guest", device.infraSsid);
		assertEquals("guestpass1", device.infraPassword);
	}

	@Test
	public void ipSettingRefusesInvalidAddressThenSetsManual() {
		Host host = openWifiSetting();
		enter(host, "buttonIPSetting");
		assertTrue(host.waitFor("spinnerMethod = Auto (DHCP)", 5000));
		host.waitMs(300);
		host.pick("spinnerMethod", "Manual");
		// Switching to Manual fills the IP field with the device's current address.
		assertTrue(host.screen().contains("IPSetting_IP \"10.0.0.7\""));
		host.type("IPSetting_IP", "10.0.0.256");
		host.type("IPSetting_Gateway", "10.0.0");
		host.click("buttonApply");
		assertTrue(host.screen().contains("Please check these addresses:\nIP address\nGateway"));
		host.click("OK");
		// Still Auto (DHCP): the refused apply sent nothing.
		assertEquals("0", device.ipMethod);

		host.type("IPSetting_IP", "10.0.0.50");
		host.type("IPSetting_Gateway", "10.0.0.1");
		host.click("buttonApply");
		// A changed IP method means the phone must reconnect, hence this prompt.
		assertTrue(host.waitFor("Please reconnect", 10000));
		assertEquals("1", device.ipMethod);
		assertEquals("10.0.0.50", device.ipAddr);
		assertEquals("10.0.0.1", device.ipGateway);
		host.click("OK");
		// OK on the prompt clears the stack down to Main alone.
		assertEquals(1, host.activities().size());
		assertEquals("Main", host.top().getClass().getSimpleName());
	}

	@Test
	public void ipSettingLeftWhileWaitingGivesNoReconnectPrompt() {
		Host host = openWifiSetting();
		enter(host, "buttonIPSetting");
		assertTrue(host.waitFor("spinnerMethod = Auto (DHCP)", 5000));
		host.waitMs(300);
		// Applies the unchanged Auto (DHCP) setting, which opens the waiting dialog that the pause
		// below closes.
		host.click("buttonApply");
		host.waitMs(300);
		host.newIntent(new Intent()); // the screen pauses and resumes: its waiting dialog closes
		// Up to 5 s for the dialog to go before leaving the screen with back.
		for (int i = 0; i < 50 && host.dialog() != null; i++) host.waitMs(100);
		host.back();
		// Leaves the pending apply time to finish, so a prompt shown after leaving would be
		// caught.
		host.waitMs(3500);
		assertFalse(host.screen().contains("Please reconnect"));
	}

	@Test
	public void qrCodePageArrivesAtPrinter() throws Exception {
		// the printer's type as Device information stores it when the user picks Samsung SPL
		Model_PrinterParameters.pp(RuntimeEnvironment.getApplication()).set_db_PrinterPnP(device.productName,
				RuntimeEnvironment.getApplication());
		Model_PrinterParameters.pp(RuntimeEnvironment.getApplication()).set_db_PrinterType("Samsung SPL",
				RuntimeEnvironment.getApplication());
		Host host = openWifiSetting();
		// Counting jobs first keeps jobs from earlier tests out of the check.
		int before = Stands.printer.jobs.size();
		host.click("buttonPrintQRCode");
		assertTrue(host.waitFor("Was the QR code page printed correctly?", 20000));
		host.waitMs(500);
		// Exactly one new job per print.
		assertEquals(before + 1, Stands.printer.jobs.size());
		byte[] job = Files.readAllBytes(Stands.printer.jobs.get(before).toPath());
		// PJL's universal exit language escape followed by a JOB command opens the job.
		assertTrue(new String(job, "ISO-8859-1").startsWith("\033%-12345X@PJL JOB"));
		// More than 1000 bytes rules out a job with a header and little page data.
		assertTrue(job.length > 1000);
		File storage = Environment.getExternalStorageDirectory();
		assertFalse(new File(storage, "printer.prn").exists());
		// Neither the print file nor the QR bitmap remains in external storage after printing.
		assertFalse(new File(storage, "MPD/MPH_QRCode.bmp").exists());
		host.click("Incorrect");
		// Answering Incorrect gives the page-not-correct reply.
		assertTrue(host.screen().contains("Page not correct"));
	}

	@Test
	public void qrCodePageOfATypeWithNoPpdOfItsOwnTakesTheDefaultPpd() {
		Model_PrinterParameters.pp(RuntimeEnvironment.getApplication()).set_db_PrinterPnP(device.productName,
				RuntimeEnvironment.getApplication());
		Model_PrinterParameters.pp(RuntimeEnvironment.getApplication()).set_db_PrinterType("PostScript",
				RuntimeEnvironment.getApplication()); // a type a newer printer list may name
		Host host = openWifiSetting();
		host.click("buttonPrintQRCode");
		// Reaching the question shows the print path ran to its end for a type with no PPD of its
		// own.
		assertTrue(host.waitFor("Was the QR code page printed correctly?", 20000));
	}
}
