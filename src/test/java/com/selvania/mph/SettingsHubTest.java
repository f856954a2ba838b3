/*
 * Robolectric tests cover the settings hub, the admin password change and the device information
 * screen, starting from the Stands device with password "000000". openHub opens the hub and waits
 * out its connection dialog, and openDeviceInfo continues from there into the device information
 * screen. Results are read back from the device's fields (adminPassword, lastTestPage), from
 * toasts, and from shared preferences through pref.
 */
package com.selvania.mph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3-5: the settings hub, the admin password change and the device information screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

	/**
	 * The device object outlives each test, so the password changed to "246810" by one test must
	 * be put back here.
	 */
	@Before
	public void stands() throws Exception {
		Stands.start();
		Stands.device.adminPassword = "000000";
		Stands.device.productName = "HP LaserJet 400 M401dn";
		Stands.device.lastTestPage = null;
	}

	/**
	 * Waits 1500 ms, then polls every 100 ms up to 100 times (about 10 s more) until no dialog is
	 * shown; after that it returns even if a dialog remains.
	 */
	private Host openHub() {
		Host host = Host.launch();
		host.click("Status and settings");
		host.waitMs(1500);
		for (int i = 0; i < 100 && host.dialog() != null; i++) host.waitMs(100); // the check-connect's dialog
		return host;
	}

	/**
	 * Returns null when the key is absent from the preference file.
	 */
	private String pref(String file, String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	@Test
	public void hubChecksConnectionAndListsThreeRows() {
		Host host = openHub();
		assertEquals("Activity_SettingStatusListMenu", host.top().getClass().getSimpleName());
		assertTrue(Module_Socket_Client_Cmd.getInstance().checkConnectStatus());
		assertNull(host.dialog()); // the connecting dialog closed, no connect-by-NFC/QR prompt
		String screen = host.screen();
		assertTrue(screen, screen.contains("3 rows") && screen.contains("0: Device information")
				&& screen.contains("1: Wi-Fi setting") && screen.contains("2: Change password"));
	}

	@Test
	public void changePasswordSetsItOnTheDevice() {
		Host host = openHub();
		host.pick(null, "Change password");
		assertTrue(host.waitFor("Change the admin password", 5000));
		host.type("editTextCurPW", "000000");
		host.type("editTextNewPW", "246810");
		host.type("editTextRePW", "246810");
		host.click("OK");
		host.waitMs(1000);
		assertEquals("246810", Stands.device.adminPassword);
		// The new password is also kept on the phone, in the "MPD" preference file under
		// SET_ADMIN_PWD.
		assertEquals("246810", pref("MPD", "SET_ADMIN_PWD"));
	}

	@Test
	public void differentRepeatedPasswordIsRefusedAndNothingSent() {
		Host host = openHub();
		host.pick(null, "Change password");
		assertTrue(host.waitFor("Change the admin password", 5000));
		host.type("editTextCurPW", "000000");
		host.type("editTextNewPW", "246810");
		host.type("editTextRePW", "246811");
		host.click("OK");
		// The mismatch message appears before anything is sent; the 500 ms wait gives any send
		// time to land, so the unchanged password shows nothing reached the device.
		assertTrue(host.screen().contains("The password does not match."));
		host.waitMs(500);
		assertEquals("000000", Stands.device.adminPassword);
		host.click("OK");
		// After dismissing the message, the new-password field is emptied.
		assertEquals("", ((TextView) host.find("editTextNewPW")).getText().toString());
	}

	private Host openDeviceInfo() {
		Host host = openHub();
		host.pick(null, "Device information");
		host.waitMs(500);
		return host;
	}

	@Test
	public void deviceInfoShowsGeneralInfoAndTestPageFollowsChosenLanguage() {
		Host host = openDeviceInfo();
		assertEquals("HP LaserJet 400 M401dn", ((TextView) host.find("textViewPrinterName")).getText().toString());
		// Compared with whatever version the device reports, not a fixed string.
		assertEquals(Stands.device.fwVersion, ((TextView) host.find("textViewFWver")).getText().toString());
		host.click("button_PCLVer");
		assertTrue(host.screen().contains("10 rows"));
		host.pick(null, "PCL6 color");
		host.click("buttonTestPage");
		assertTrue(host.waitFor("Was the test page printed correctly?", 5000));
		// The paper size may be A4 or Letter, so the pattern accepts either.
		assertTrue(Stands.device.lastTestPage, Stands.device.lastTestPage.matches("PCL6_COLOR\\.urf (A4|Letter) PCL6c"));
		host.click("Correct");
		// Answering Correct for "PCL6 color" saves the printer type "Color LaserJet PCL6" in the
		// TIS_MPH preferences.
		assertEquals("Color LaserJet PCL6", pref("TIS_MPH", "Key_Printestpage_type"));
	}

	@Test
	public void deviceLostOnAScreenLeavesForTheOneMain() throws Exception {
		Model_GlobatVariable.g().enterBackground = false; // an earlier test's app went to the background
		Host host = openDeviceInfo();
		// Through Stands.command and deviceAnswers(false) the device stops, so nothing answers the
		// screen's next request.
		Stands.command(host, "device", "off");
		host.click("buttonTestPage");
		assertTrue(host.waitFor("Could not connect to the device.", 10000));
		host.click("Cancel");
		// Cancelling the connection error leaves only Main, with no screen from the hub path still
		// open.
		assertEquals(1, host.activities().size());
		assertEquals("Main", host.top().getClass().getSimpleName());
	}

	@Test
	public void gdiPrinterGetsNoTestPage() {
		Host host = openDeviceInfo();
		host.click("button_PCLVer");
		host.pick(null, "GDI");
		host.click("buttonTestPage");
		assertEquals("GDI printers cannot print the test page.", ShadowToast.getTextOfLatestToast());
		host.waitMs(300);
		// The 300 ms wait lets a wrongly sent page arrive, so null shows the GDI choice sent
		// nothing.
		assertNull(Stands.device.lastTestPage);
	}

	@Test
	public void noPrinterNameMeansNotConnectedAndNoTestPage() {
		Stands.device.productName = "";
		// Starts the information screen directly, without the hub's connection check, with an
		// empty product name.
		Host host = Host.start(new Intent(RuntimeEnvironment.getApplication(), Activity_SettingStatus_DeviceInfo.class));
		host.waitMs(500);
		host.click("buttonTestPage");
		assertEquals("No printer is connected to the device.", ShadowToast.getTextOfLatestToast());
		host.waitMs(300);
		assertNull(Stands.device.lastTestPage);
	}

	@Test
	public void sixIncorrectPagesEndNotSupportedAndRestoreTheDriver() {
		Host host = openDeviceInfo();
		assertEquals("PCL6 monochrome", ((Button) host.find("button_PCLVer")).getText().toString());
		host.click("buttonTestPage");
		// The order in which the screen tries languages after each Incorrect answer, starting from
		// the default PCL6 monochrome.
		String[] tried = { "PCL6_MONOCHROME", "PCL6_COLOR", "PCL5_MONOCHROME", "PCL5_COLOR", "PCL3GUI_MONO", "PCL3GUI_COLOR" };
		for (int i = 0; i < tried.length; i++) {
			assertTrue(host.waitFor("Was the test page printed correctly?", 5000));
			assertTrue(Stands.device.lastTestPage, Stands.device.lastTestPage.startsWith(tried[i] + ".urf"));
			host.click("Incorrect");
			// Every Incorrect but the last is followed by an OK prompt; after the sixth, the
			// not-supported message comes instead.
			if (i < tried.length - 1) host.click("OK");
		}
		assertTrue(host.screen().contains("This printer is not supported."));
		host.click("Confirm");
		assertEquals("PCL6 monochrome", ((Button) host.find("button_PCLVer")).getText().toString());
		// Confirming puts back the starting language on the button and "LaserJet PCL6" in the
		// preferences, undoing the five languages tried.
		assertEquals("LaserJet PCL6", pref("TIS_MPH", "Key_Printestpage_type"));
	}
}
