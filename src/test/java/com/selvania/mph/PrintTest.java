/*
 * Covers viewing an image on its paper, saving print settings, printing an image or a range of PDF
 * pages, and converting a text file to PDF, each reached from the launcher through the file
 * browser with Host. The tests count and read the files in Stands.printer.jobs, switch the device
 * or the conversion service with Stands.command, and set the device's product name and hardware
 * id, which tearDown restores after each test and setUp again before it. Jobs are read as raw
 * bytes in ISO-8859-1, and pageWidths pulls page widths from PCL escape sequences. Settings are
 * checked in the app's "MPD" preferences.
 */
package com.selvania.mph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 21-23, 25, 26: view an image, print settings, print an image or PDF pages, convert an office file. */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {
	/**
	 * The device's default product name; the log check expects it in the printer_log line.
	 */
	private static final String PRINTER = "HP LaserJet 400 M401dn";

	@Before
	public void setUp() throws Exception {
		Stands.start();
		// Restores the device fields before each test as well, after Stands.start.
		tearDown();
	}

	@After
	public void tearDown() {
		Stands.device.productName = PRINTER; // as the other classes find it
		// The model in the hardware id repeats PRINTER; the test that changes the printer replaces
		// both together.
		Stands.device.hardwareId = "MFG:HP;MDL:HP LaserJet 400 M401dn;CMD:PJL,PCL,PCLXL;";
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MPD", 0);
	}

	/** Main → File explorer → the folder → the file, as a user opens it. */
	private static Host open(String dir, String name) {
		Host host = Host.launch();
		host.click("File explorer");
		// Each wait allows 10 s for the listing; pick with a null list uses the first visible list
		// and takes the first row whose text contains the name.
		assertTrue(host.waitFor(dir, 10000));
		host.pick(null, dir);
		assertTrue(host.waitFor(name, 10000));
		host.pick(null, name);
		return host;
	}

	private static String text(Host host, String id) {
		// find throws with the screen dump when the id is absent; the cast fails when the view is
		// not a TextView.
		return ((TextView) host.find(id)).getText().toString();
	}

	private static Bitmap preview(Host host) {
		// The preview bitmap's size is the paper in dots at 100 ppi, which the tests compare with
		// paper sizes.
		return ((BitmapDrawable) ((ImageView) host.find("imageViewViewImage")).getDrawable()).getBitmap();
	}

	/** With the device out of reach Print offers NFC/QR/Search; the device's QR code joins it and the job goes out. */
	private static void printThroughQrCode(Host host, String printButton) throws Exception {
		host.click(printButton);
		assertTrue(host.waitFor("Scan the QR code", 10000));
		// The device is turned on only after the offer appears, so the first attempt cannot reach
		// it and the QR route is what joins it; the job then gets up to 30 s.
		Stands.command(host, "device", "on");
		host.click("Scan the QR code");
		host.type("QR text", "MPH:TIS_MPH_1234:12345678");
		host.click("Scan");
		assertTrue(host.waitFor("Sent to the printer.", 30000));
	}

	/** The widths of the pages in a job, in dots at 100 ppi (from PCL's ESC&f<decipoints>I), in order. */
	private static List<Integer> pageWidths(byte[] job) {
		List<Integer> widths = new ArrayList<Integer>();
		// ISO-8859-1 maps each byte to one char, so raster data cannot break the match; integer
		// division truncates, e.g. 8640 decipoints give 8640 * 100 / 720 = 1200 dots.
		Matcher m = Pattern.compile("\033&f(\\d+)I").matcher(new String(job, StandardCharsets.ISO_8859_1));
		while (m.find()) widths.add(Integer.parseInt(m.group(1)) * 100 / 720);
		return widths;
	}

	@Test
	public void viewImageShowsItOnThePaperTurnedForAWideImage() throws Exception {
		// The image is 1200x800, wider than tall, which is why the viewer turns the paper.
		TestFiles.make("DCIM/wide.png", "1200x800");
		Host host = open("DCIM", "wide.png");
		assertEquals("ViewImageActivity", host.top().getClass().getSimpleName());
		Bitmap paper = preview(host);
		// no saved paper: the locale's (en-US) Letter, 850x1100 at 100 ppi
		assertEquals(850, paper.getWidth());
		assertEquals(1100, paper.getHeight());
		assertEquals(2, prefs().getInt("SetOrientation", 0)); // landscape
	}

	@Test
	public void printSettingsApplySavesThemAndTheViewerShowsTheNewPaper() throws Exception {
		TestFiles.make("DCIM/wide.png", "1200x800");
		Host host = open("DCIM", "wide.png");
		host.click("imagePrintSettingImageButton");
		// Spinner rows are matched by text; dragging the copies bar from 0 to a quarter of its
		// width gives 3 copies, as the next check confirms.
		host.pick("spinnerPaperSize", "B5");
		host.pick("spinnerColorMode", "Black and white");
		host.drag("seekBarCopies", 0f, 0.25f);
		assertEquals("3", text(host, "textViewCopyNumber"));
		host.click("buttonApply");
		// Apply is followed by OK; the checks below show the settings saved only after it.
		host.click("OK");

		assertEquals("ViewImageActivity", host.top().getClass().getSimpleName());
		// B5 is saved as index 2, the copies as 3 and black and white as colour space 1.
		assertEquals(2, prefs().getInt("SavedPaperSize", -1));
		assertEquals(3, prefs().getInt("SetCopies", -1));
		assertEquals(1, prefs().getInt("SetColorSpace", -1));
		Bitmap paper = preview(host);
		// About B5 (176x250 mm) at 100 ppi: 176 / 25.4 * 100 is near 693 and 250 / 25.4 * 100 near
		// 984.
		assertEquals(693, paper.getWidth());
		assertEquals(984, paper.getHeight());
		int drawn = 0;
		// Samples every 20th pixel each way, 35 x 50 = 1750 samples; each must be grey, red and
		// green within 16 of blue, and over 500 darker than red 200 shows the photo was drawn.
		for (int x = 0; x < paper.getWidth(); x += 20) {
			for (int y = 0; y < paper.getHeight(); y += 20) {
				int c = paper.getPixel(x, y);
				assertTrue(Math.abs(Color.red(c) - Color.blue(c)) < 16 && Math.abs(Color.green(c) - Color.blue(c)) < 16);
				if (Color.red(c) < 200) drawn++;
			}
		}
		assertTrue(drawn > 500); // the photo is there, in grey
	}

	@Test
	public void printImageInBlackAndWhiteReachesThePrinterAndTheLog() throws Exception {
		TestFiles.make("DCIM/wide.png", "1200x800");
		// Counting from the size before printing makes the check independent of jobs already in
		// the list.
		int before = Stands.printer.jobs.size();
		// With the device off before opening, Print cannot reach it and offers the QR route used
		// below.
		Stands.command(null, "device", "off");
		Host host = open("DCIM", "wide.png");
		host.click("imagePrintSettingImageButton");
		host.pick("spinnerColorMode", "Black and white");
		// A drag to 0.15 of the width gives 2 copies, matching the two pages found in the job.
		host.drag("seekBarCopies", 0f, 0.15f);
		host.click("buttonApply");
		host.click("OK");
		printThroughQrCode(host, "imagePrintButton");
		assertEquals("FileManagerActivity", host.top().getClass().getSimpleName());
		// The printer type chosen for this device is saved under selectedPrinterType1.
		assertEquals("LaserJet PCL6", prefs().getString("selectedPrinterType1", ""));
		assertEquals(before + 1, Stands.printer.jobs.size());
		byte[] job = Files.readAllBytes(Stands.printer.jobs.get(before).toPath());
		String text = new String(job, StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith("\033%-12345X@PJL JOB"));
		assertEquals("[1200, 1200]", pageWidths(job).toString()); // two copies of the 1200x800 photo
		assertFalse(text.contains("\033*v6W")); // no colour configuration: monochrome
		List<String> log = Files.readAllLines(new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer_log").toPath());
		String line = log.get(log.size() - 1);
		// The last log line must hold the printer name, the type, ByPrinterList, Image and the
		// copy count 2, comma-separated.
		assertTrue(line, line.contains("," + PRINTER + ",LaserJet PCL6,ByPrinterList,Image,2"));
	}

	@Test
	public void printWithTheDeviceAnsweringFromTheStartNeedsNoConnectDialog() throws Exception {
		TestFiles.make("DCIM/wide.png", "1200x800");
		TestFiles.make("DCIM/three.pdf", "3");
		int before = Stands.printer.jobs.size();
		Host host = open("DCIM", "wide.png");
		host.click("imagePrintButton");
		assertTrue(host.waitFor("Sent to the printer.", 30000));
		// After the image job the browser is on top again in DCIM; the 3.5 s wait lets threads and
		// the looper run before the PDF is picked from it.
		host.waitMs(3500);
		host.pick(null, "three.pdf");
		// screen() lists the settings button by its id name, so waiting for that name waits for
		// the PDF viewer.
		assertTrue(host.waitFor("printSettingButtonPdf", 20000));
		host.click("printButton");
		assertTrue(host.waitFor("Sent to the printer.", 30000));
		assertEquals(before + 2, Stands.printer.jobs.size());
	}

	@Test
	public void printerTypeThatNoPpdNamesPrintsWithTheDefaultTypesPpd() throws Exception {
		// a downloaded printer list gives the printer a type that no PPD branch names
		String list = new String(Files.readAllBytes(new File("src/main/res/xml/printertypelist.xml").toPath()), "UTF-8")
				.replace("\t<key>TIS_MPH_LIST_MATCHWORD</key>", "\t<key>MDL:Acme Jet 9;</key>\n\t<string>Acme PCL</string>\n\t<key>TIS_MPH_LIST_MATCHWORD</key>");
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer_list").toPath(), list.getBytes("UTF-8"));
		Stands.device.productName = "Acme Jet 9";
		Stands.device.hardwareId = "MFG:Acme;MDL:Acme Jet 9;CMD:PCLXL;";
		TestFiles.make("DCIM/wide.png", "1200x800");
		int before = Stands.printer.jobs.size();
		Host host = open("DCIM", "wide.png");
		host.click("imagePrintButton");
		assertTrue(host.waitFor("Sent to the printer.", 30000));
		// The type comes from the inserted entry, and a job still goes out.
		assertEquals("Acme PCL", prefs().getString("selectedPrinterType1", ""));
		assertEquals(before + 1, Stands.printer.jobs.size());
	}

	@Test
	public void printWithoutAPrinterNameSaysNoPrinterWasFound() throws Exception {
		TestFiles.make("DCIM/wide.png", "1200x800");
		// With an empty product name no printer is found, no job is sent and comfirm2print stays
		// false.
		Stands.device.productName = "";
		Host host = open("DCIM", "wide.png");
		host.waitMs(500);
		host.click("imagePrintButton");
		assertTrue(host.waitFor("No printer was found.", 10000));
		assertEquals("ViewImageActivity", host.top().getClass().getSimpleName());
		assertFalse(prefs().getBoolean("comfirm2print", false));
	}

	@Test
	public void pdfViewerStartedWithAPrintingPageResetsCopiesAndPagesAndReturnsOk() {
		// Saves non-default copies and range first so that the reset is visible.
		prefs().edit().putInt("SetCopies", 3).putInt("BeginPageNumber", 2).putInt("EndPageNumber", 3).commit();
		// Started with requestCode -1, so a non-cancelled result lands in resultToCaller.
		Host host = Host.start(new Intent(RuntimeEnvironment.getApplication(), ViewPdfActivity.class)
				.putExtra("Bundle_PrintingPage", 1));
		assertNotNull(host.resultToCaller); // RESULT_OK
		assertEquals(1, prefs().getInt("SetCopies", -1));
		assertEquals(1, prefs().getInt("BeginPageNumber", -1));
		assertEquals(1, prefs().getInt("EndPageNumber", -1));
	}

	@Test
	public void printPdfPagesTwoToThreeGoOutOnOneConnection() throws Exception {
		TestFiles.make("Documents/three.pdf", "3");
		int before = Stands.printer.jobs.size();
		Stands.command(null, "device", "off");
		Host host = open("Documents", "three.pdf");
		assertTrue(host.waitFor("printSettingButtonPdf", 20000));
		host.click("printSettingButtonPdf");
		// The range bar's upper end shows the page count, 3; dragging from 2% to half its width
		// moves the lower end to page 2.
		assertEquals("3", text(host, "textViewPageMax"));
		host.drag("layoutPrintRange", 0.02f, 0.5f);
		assertEquals("2", text(host, "textViewPageMin"));
		host.click("buttonApply");
		host.click("OK");
		printThroughQrCode(host, "printButton");
		assertEquals(before + 1, Stands.printer.jobs.size());
		// pages are 800, 1200 and 1600 dots wide: pages 2 and 3, in order, on one connection
		assertEquals("[1200, 1600]", pageWidths(Files.readAllBytes(Stands.printer.jobs.get(before).toPath())).toString());
		// the page loop's settings load puts the range back to its default
		assertEquals(1, prefs().getInt("BeginPageNumber", 0));
		assertEquals(1, prefs().getInt("EndPageNumber", 0));
	}

	@Test
	public void textFileComesBackAsAPdfAndOpens() throws Exception {
		TestFiles.make("Documents/notes.txt", "Hello from the text file");
		Host host = open("Documents", "notes.txt");
		assertTrue(host.waitFor("printSettingButtonPdf", 20000));
		assertEquals("ViewPdfActivity", host.top().getClass().getSimpleName());
		// The converted PDF goes to MPD, named after the source with ".pdf" appended, and must
		// begin with the %PDF header.
		File pdf = new File(Environment.getExternalStorageDirectory(), "MPD/notes.txt.pdf");
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		// The page count saved for the viewer is 1 for this short text.
		assertEquals(1, prefs().getInt("pdfPageCountForViewPdfActivity", 0));
	}

	@Test
	public void conversionServerDownSaysConversionFailedEvenAfterAnEarlierConversion() throws Exception {
		TestFiles.make("Documents/notes.txt", "Hello");
		Host host = open("Documents", "notes.txt");
		assertTrue(host.waitFor("printSettingButtonPdf", 20000));
		host.back();
		// With conversion switched off, picking the same file again must fail with the message and
		// leave the browser on top, even though a PDF was made earlier.
		Stands.command(host, "conversion", "off");
		host.pick(null, "notes.txt");
		assertTrue(host.waitFor("The file could not be converted to PDF.", 20000));
		assertEquals("FileManagerActivity", host.top().getClass().getSimpleName());
	}
}
