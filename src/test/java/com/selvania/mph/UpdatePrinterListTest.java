/*
 * Robolectric tests run the "Update printer list" screen against the FTP server started by Stands,
 * whose root holds a V116 list that adds the Lexmark MS312dn. Each test begins with the TIS_MPH
 * preferences cleared and no downloaded printer_list file, so the screen starts at V115. The first
 * test checks the log upload, the list download and the MapModel lookup that uses the new list,
 * then a failed newer update. The others cover an up-to-date version and a stopped server.
 */
package com.selvania.mph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdatePrinterListTest {
	/**
	 * The preference key holding the saved list version, as a string for getInt and putInt.
	 */
	private static final String VERSION = TIS_SharedPreferences.DB_key_list.Key_Printer_list_version.toString();
	private Application app;

	@Before
	public void setUp() throws Exception {
		Stands.start();
		app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the cleared version is in place before the screen reads
		// it.
		app.getSharedPreferences("TIS_MPH", 0).edit().clear().commit();
		new File(app.getFilesDir(), "printer_list").delete();
		Model_GlobatVariable.g().MPH_Version = 0;
	}

	private Host open() {
		Host host = Host.launch();
		host.click("Update printer list");
		return host;
	}

	/**
	 * Looks up a Lexmark MS312dn device ID; it gives "Unknow" with the bundled list and "LaserJet
	 * PCL6" once the V116 list is in printer_list.
	 */
	private String lexmarkType() {
		return new MapModel().query_model_region(app, "MFG:Lexmark;MDL:Lexmark MS312dn;CLS:PRINTER;", "Lexmark MS312dn");
	}

	@Test
	public void updateUploadsLogDownloadsNewerListAndMapModelUsesIt() throws Exception {
		File log = new File(app.getFilesDir(), "printer_log");
		// One CRLF-ended log record; the update must upload it byte for byte and then delete
		// printer_log.
		byte[] line = "2026-12-12 21:00:00,020000000000,35,robolectric,HP LaserJet P1102,LaserJet,2,Image,1\r\n".getBytes("UTF-8");
		Files.write(log.toPath(), line);
		// The names already in the logs folder, so the uploaded file can be told apart afterwards.
		List<String> logsBefore = Arrays.asList(new File(Stands.FTP_ROOT, "logs").list());
		assertEquals("Unknow", lexmarkType());

		Host host = open();
		assertTrue(host.screen().contains("\"V115\""));
		host.click("Update");
		assertTrue(host.waitFor("The printer list was updated.", 10000));
		assertTrue(host.screen().contains("\"V116\""));
		assertEquals(116, app.getSharedPreferences("TIS_MPH", 0).getInt(VERSION, 0));
		// The downloaded printer_list must equal the server's V116 file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(Stands.FTP_ROOT, "printertypelist_APP_V116.plist").toPath()),
				Files.readAllBytes(new File(app.getFilesDir(), "printer_list").toPath()));
		assertFalse(log.exists());
		File uploaded = null;
		for (File f : new File(Stands.FTP_ROOT, "logs").listFiles()) {
			if (!logsBefore.contains(f.getName())) uploaded = f;
		}
		assertTrue(uploaded.getName().endsWith(".txt"));
		assertArrayEquals(line, Files.readAllBytes(uploaded.toPath()));

		assertEquals("LaserJet PCL6", lexmarkType());

		// a newer version listed whose .plist the server cannot send: the list and its version stay
		File odd = new File(Stands.FTP_ROOT, "printertypelist_APP_V117.zip");
		// A V117 file that is not a .plist is listed; the update then fails with the connect
		// message and the version, list and lookup all stay at V116.
		Files.write(odd.toPath(), new byte[] {1});
		try {
			host.click("OK");
			host.click("Update");
			assertTrue(host.waitFor("Could not connect to the update server.", 10000));
		} finally {
			// Removed even if an assertion fails, so later tests see V116 as the newest list.
			odd.delete();
		}
		assertTrue(host.screen().contains("\"V116\""));
		assertEquals(116, app.getSharedPreferences("TIS_MPH", 0).getInt(VERSION, 0));
		assertEquals("LaserJet PCL6", lexmarkType());
	}

	@Test
	public void noNewerListOnTheServer() {
		// Saving version 116, the server's newest .plist, makes the update report up to date and
		// download nothing.
		TIS_SharedPreferences.putInt(VERSION, 116, app);
		Host host = open();
		host.click("Update");
		assertTrue(host.waitFor("The printer list is up to date.", 10000));
		assertTrue(host.screen().contains("\"V116\""));
		assertFalse(new File(app.getFilesDir(), "printer_list").exists());
	}

	@Test
	public void serverDownShowsConnectFail() throws Exception {
		Host host = open();
		// The server stops after the screen is open, so only the Update request meets it down.
		Stands.ftp.stop();
		try {
			host.click("Update");
			assertTrue(host.waitFor("Could not connect to the update server.", 10000));
		} finally {
			// Starts a fresh server in the finally block so later tests can reach it even when
			// this one fails.
			Stands.command(host, "ftp", "start");
		}
		assertTrue(host.screen().contains("\"V115\""));
		assertFalse(new File(app.getFilesDir(), "printer_list").exists());
	}
}
