/*
 * Runs the Google Cloud Print screens from Main against the device in Stands. It covers reading
 * the status, registering from a sign-in code, removing, registering with an e-mail and password,
 * and the sign-in page's failure paths. setUp resets the device to unregistered, with no account,
 * error "0", connection "2" and no busy polls, and empties the shared auth code, so each test
 * starts the same. Assertions wait on screen text with timeouts.
 */
package com.selvania.mph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standins.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class CloudPrintTest {
	private DeviceStandIn device;

	@Before
	public void setUp() throws Exception {
		Stands.start();
		device = Stands.device;
		// With gcpConnection "2" a registered device reads as "Status: Connected" in the first
		// test.
		device.gcpRegistered = false;
		device.gcpAccount = "";
		device.gcpError = "0";
		device.gcpConnection = "2";
		device.busyPolls = 0;
		Model_GlobatVariable.g().GCP_auth_code = "";
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static Host signInScreen() {
		return Host.start(new Intent(RuntimeEnvironment.getApplication(), Activity_SettingStatus_GCP_Auth.class));
	}

	@Test
	public void infoRegistersTheSignInCodeThenRemoves() throws Exception {
		device.busyPolls = 1;
		Host host = Host.launch();
		host.click("buttonGCPInfo");
		assertTrue(host.waitFor("Account: Unregister", 10000));
		host.click("Register");
		// The text after "code=" in the sign-in page's title is what the device must receive as
		// its password.
		Stands.signIn(host, "Success code=4/standin");
		assertTrue(host.waitFor(text(R.string.GCPRegister_Err_Succeeded), 20000));
		assertTrue(device.gcpRegistered);
		assertEquals("4/standin", device.gcpPassword);
		// The auth code is cleared once it has been used.
		assertEquals("", Model_GlobatVariable.g().GCP_auth_code);
		host.click("OK");
		assertTrue(host.waitFor("Status: Connected", 10000));
		assertTrue(host.screen().contains("Printer: " + device.productName));

		device.gcpConnection = "0"; // registered, but the cloud reports it disconnected
		// Removal has to work even while the device reports no cloud connection.
		host.click("Remove");
		assertTrue(host.waitFor(text(R.string.GCPRegister_Err_Removed), 10000));
		assertFalse(device.gcpRegistered);
	}

	@Test
	public void infoWithoutTheDeviceShowsNoConnection() throws Exception {
		// The device is stopped so nothing answers; finally restarts it for the tests that follow.
		device.stop();
		try {
			Host host = Host.launch();
			host.click("buttonGCPInfo");
			assertTrue(host.waitFor(text(R.string.GCPInfo_title_NoConnection), 15000));
			assertTrue(host.screen().contains("Status: -"));
		} finally {
			device.start();
		}
	}

	@Test
	public void signInStoresTheCodeOfASuccessTitleOnly() throws Exception {
		Host host = signInScreen();
		WebView web = (WebView) host.top().findViewById(R.id.webView_gcp_auth);
		// The page-finished hook is called by hand with the approval address.
		shadowOf(web).getWebViewClient().onPageFinished(web, Stands.APPROVAL_URL);
		host.settle();
		assertTrue(host.top() != null && !host.top().isFinishing()); // the screen waits for the page's title
		// A title without "Success code=" closes the screen and stores no code.
		Stands.signIn(host, "Denied error=access_denied");
		assertNull(host.top());
		assertEquals("", Model_GlobatVariable.g().GCP_auth_code);
	}

	@Test
	public void signInPageThatFailsShowsWebFailAndCloses() throws Exception {
		Host host = signInScreen();
		// A page load failure shows the web-fail message, and Cancel then closes the screen.
		Stands.webError(host);
		assertTrue(host.screen().contains(text(R.string.GCPRegister_Err_WebFail)));
		host.click(text(R.string.GeneralUI_Cancel));
		assertNull(host.top());
	}

	@Test
	public void registerChecksTheMailThenRegistersTheAccount() throws Exception {
		device.busyPolls = 1;
		Host host = Host.launch();
		host.click("buttonGCPRegister");
		host.type("GCP_Email", "someone@example.com");
		host.type("GCP_PW", "sécret");
		host.pick("spinnerNTP", "time.windows.com");
		// Apply stays disabled until the terms box is ticked.
		assertFalse(host.find("buttonApply").isEnabled());
		host.click("checkBox_term");
		host.click("buttonApply");
		// An example.com address is refused by the app's own mail check before anything goes to
		// the device.
		assertEquals("The E-Mail format is incorrect", ShadowToast.getTextOfLatestToast());

		host.type("GCP_Email", "someone@gmail.com");
		host.click("buttonApply");
		assertTrue(host.waitFor(text(R.string.GCPRegister_Err_Succeeded), 20000));
		assertTrue(device.gcpRegistered);
		assertEquals("someone@gmail.com", device.gcpAccount);
		// the password goes out as its UTF-8 bytes, none cut off (the stand-in keeps bytes as Latin-1 chars)
		assertEquals("sécret", new String(device.gcpPassword.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		assertEquals("time.windows.com", device.gcpNtp);
		host.click("OK");
		assertEquals("Main", host.top().getClass().getSimpleName());
	}

	@Test
	public void registerRejectedByTheDeviceShowsAccountError() throws Exception {
		Host host = Host.launch();
		host.click("buttonGCPRegister");
		host.type("GCP_Email", "someone@gmail.com");
		// The device rejects this password, and OK then leaves the user on the register screen to
		// try again.
		host.type("GCP_PW", DeviceStandIn.WRONG_PASSWORD);
		host.click("checkBox_term");
		host.click("buttonApply");
		assertTrue(host.waitFor(text(R.string.GCPRegister_Err_Account), 10000));
		assertFalse(device.gcpRegistered);
		host.click("OK");
		assertEquals("Activity_SettingStatus_GCP_Register", host.top().getClass().getSimpleName());
	}
}
