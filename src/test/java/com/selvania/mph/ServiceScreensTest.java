/*
 * Robolectric tests drive the printer language test screen and the app setting screen through
 * Host. They check what the device in Stands recorded, the log file in external storage, and which
 * activity ends on top. Before each test the product name is set and lastTestPage is cleared, so a
 * page seen afterwards was sent by that test.
 */
package com.selvania.mph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 11 and 12: the printer language test and the app setting screen. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

	/**
	 * Stands.start builds the device only on the first call, so the device object carries over
	 * between tests and these fields must be reset each time.
	 */
	@Before
	public void stands() throws Exception {
		Stands.start();
		Stands.device.productName = "HP LaserJet 400 M401dn";
		Stands.device.lastTestPage = null;
	}

	/**
	 * Casts the view found under id to TextView, so an id naming some other widget throws
	 * ClassCastException.
	 */
	private String text(Host host, String id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	@Test
	public void languageTestSendsChosenLanguageAndAppendsLog() throws Exception {
		// Deletes the log first so the file holds exactly the two lines this test appends, which
		// is what the final assertion compares.
		File log = new File(Environment.getExternalStorageDirectory(), "MPH_Log.txt");
		log.delete();
		Host host = Host.launch();
		host.click("Printer language test");
		host.waitMs(500);
		assertEquals("HP LaserJet 400 M401dn", text(host, "textViewPrinterName"));
		// Choosing "PCL5 (Color Printer)" makes the device record "PCL5_COLOR.urf A4 PCL5c": the
		// test page file, the paper size and the language code.
		host.pick("spinnerPaperSize", "PCL5 (Color Printer)");
		host.click("buttonTestPage");
		host.waitMs(500);
		assertEquals("PCL5_COLOR.urf A4 PCL5c", Stands.device.lastTestPage);
		assertNull(host.dialog()); // the ACK closed the waiting dialog

		// The model typed here shows up in the <model> element of every saved log line.
		host.type("editText1", "M401dn");
		host.click("buttonSaveLog");
		assertTrue(host.screen().contains("The log was saved."));
		host.click("OK");
		// The second save after switching language appends a second CRLF-ended line rather than
		// replacing the first, so the file holds both choices in order.
		host.pick("spinnerPaperSize", "PCL3 GUI (Mono Printer)");
		host.click("buttonSaveLog");
		assertEquals("<key>HP LaserJet 400 M401dn</key> <model>M401dn</model> <string>PCL5 (Color Printer)</string>\r\n"
				+ "<key>HP LaserJet 400 M401dn</key> <model>M401dn</model> <string>PCL3 GUI (Mono Printer)</string>\r\n",
				new String(Files.readAllBytes(log.toPath()), "UTF-8"));
	}

	@Test
	public void appSettingPromptTimeoutChangePasswordAndApply() {
		Host host = Host.launch();
		host.click("buttonAPPSetting");
		// The admin password prompt is accepted with OK and nothing typed, and the setting screen
		// still opens.
		assertTrue(host.screen().contains("Enter the admin password"));
		host.click("OK");
		assertNull(host.dialog());
		assertEquals("Activity_SettingStatus_APPSetting", host.top().getClass().getSimpleName());

		// The seek bar shows its position plus one: position 14 reads "15 minutes", and position 0
		// reads "1 minute" with the singular word.
		host.slide("seekBarTimeOutValue", 14);
		assertEquals("15 minutes", text(host, "textViewTimeOutSetting") + " " + text(host, "textViewMinute"));
		host.slide("seekBarTimeOutValue", 0);
		assertEquals("1 minute", text(host, "textViewTimeOutSetting") + " " + text(host, "textViewMinute"));

		host.click("Change password");
		assertTrue(host.screen().contains("Change the admin password"));
		// The dialog's second button stays disabled while the password fields are empty.
		assertFalse(host.find("buttonDialogStyle1Btn2").isEnabled());
		host.click("Cancel");
		assertNull(host.dialog());

		host.click("Apply");
		assertEquals("Main", host.top().getClass().getSimpleName());
	}

	@Test
	public void appSettingCancelLeavesForMain() {
		Host host = Host.launch();
		host.click("buttonAPPSetting");
		host.click("Cancel");
		assertNull(host.dialog());
		assertEquals("Main", host.top().getClass().getSimpleName());
		// Cancel on the password prompt ends with a single activity, Main, rather than leaving the
		// setting screen underneath.
		assertEquals(1, host.activities().size());
	}
}
