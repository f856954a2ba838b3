/*
 * Drives the app's file browser end to end on Robolectric through Host, which keeps the activity
 * stack and reads the screen as text, so tests assert on strings such as "0: Pictures" that
 * Host.screen writes for list rows (index, colon, row text). Every test runs after Stands.start
 * and creates its files with TestFiles.make. It then either launches the app and clicks "File
 * explorer", or delivers an intent as another app would. Checks read row text, the top activity's
 * class name, the data handed back in resultToCaller and values in the app's "MPD" shared
 * preferences.
 */
package com.selvania.mph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openintents.distribution.NewVersionActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

	@Before
	public void setUp() throws Exception {
		Stands.start();
	}

	/**
	 * Resolves a path against the external storage root; the PDF test reads the rendered page
	 * images at "MPD/pdf_pageN.jpg" through it.
	 */
	private static File storage(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/**
	 * Mode 0 is MODE_PRIVATE; the result is null when "pickedFile" was never written, so the
	 * viewer tests then fail on assertEquals rather than throw.
	 */
	private static String pickedFile() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MPD", 0).getString("pickedFile", null);
	}

	/**
	 * Host.click ends with settle, so the activity the click started is already on the stack when
	 * this returns.
	 */
	private static Host browser() {
		Host host = Host.launch();
		host.click("File explorer");
		return host;
	}

	@Test
	public void browseIntoFoldersBackPathAndSdCardButtonsWithThumbnails() throws Exception {
		TestFiles.make("Pictures/photo.jpg", "");
		TestFiles.make("Pictures/Holiday/beach.png", "");
		Host host = browser();
		// waitFor polls screen() every 100 ms for up to 5000 ms, letting background threads and
		// the main looper run between polls.
		assertTrue(host.waitFor("0: Pictures", 5000));

		// A null list name makes pick use the first visible AdapterView, and rows match by text
		// containment, so the first row containing "Pictures" is the one clicked.
		host.pick(null, "Pictures");
		assertTrue(host.waitFor("1: photo.jpg", 5000));
		// The subfolder is row 0 and the image row 1, so folders are listed ahead of files here.
		assertTrue(host.screen().contains("0: Holiday"));
		// the image's icon becomes its thumbnail
		IconifiedText photo = (IconifiedText) ((ListActivity) host.top()).getListView().getAdapter().getItem(1);
		// Polls up to 50 times at 100 ms, about 5 s; isPhotoThumbnail calls getIcon on the same
		// item each round, so a later icon change is seen without fetching the row again.
		for (int i = 0; i < 50 && !isPhotoThumbnail(photo); i++) host.waitMs(100);
		assertTrue(isPhotoThumbnail(photo));

		host.pick(null, "Holiday");
		assertTrue(host.waitFor("0: beach.png", 5000));
		host.back();
		assertTrue(host.waitFor("1: photo.jpg", 5000));

		host.pick(null, "Holiday");
		assertTrue(host.waitFor("0: beach.png", 5000));
		// The leading space matters: find compares the whole text exactly, and the path button for
		// Pictures shows its name after a space.
		host.click(" Pictures");
		assertTrue(host.waitFor("1: photo.jpg", 5000));

		// the SD-card button: the one after "storage" and "emulated"
		host.click("directory_buttons/3");
		assertTrue(host.waitFor("0: Pictures", 5000));
		host.back();
		// Back from the root listing closes the browser and leaves the launcher activity, Main, on
		// top.
		assertEquals("Main", host.top().getClass().getSimpleName());
	}

	/** The icon shows the photo's colour (TestFiles), not the placeholder's. */
	private static boolean isPhotoThumbnail(IconifiedText item) {
		// The icon must be a BitmapDrawable; any other drawable throws ClassCastException, which
		// fails the test instead of returning false.
		Bitmap icon = ((BitmapDrawable) item.getIcon()).getBitmap();
		int pixel = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
		// Sums the absolute channel differences of the centre pixel from (200, 60, 40) and accepts
		// a total below 20, e.g. (205, 55, 45) gives 5 + 5 + 5 = 15 and passes.
		return Math.abs(Color.red(pixel) - 200) + Math.abs(Color.green(pixel) - 60) + Math.abs(Color.blue(pixel) - 40) < 20;
	}

	@Test
	public void pickFileAndPickDirectoryReturnTheirUris() throws Exception {
		File photo = TestFiles.make("Pictures/photo.jpg", "");
		Host host = Host.launch();
		// Delivered with requestCode -1, as from another app, so a non-cancelled result from the
		// picker is stored in resultToCaller.
		host.deliver(new Intent("org.openintents.action.PICK_FILE"));
		assertTrue(host.waitFor("0: Pictures", 5000));
		host.pick(null, "Pictures");
		assertTrue(host.waitFor("0: photo.jpg", 5000));
		host.pick(null, "photo.jpg");
		host.click("button_pick");
		// The picked file comes back as a file Uri of its absolute path.
		assertEquals(Uri.fromFile(photo), host.resultToCaller.getData());

		// A second picker starts on top of Main; resultToCaller is replaced only when this one
		// finishes with a non-cancelled result.
		host.deliver(new Intent("org.openintents.action.PICK_DIRECTORY"));
		assertTrue(host.waitFor("0: Pictures", 5000));
		host.pick(null, "Pictures");
		// only folders are listed when a folder is picked
		assertTrue(host.waitFor("No files", 5000));
		host.click("button_pick");
		// Picking a directory returns the folder being shown, the photo's parent, and the picker
		// finishes, leaving Main on top.
		assertEquals(Uri.fromFile(photo.getParentFile()), host.resultToCaller.getData());
		assertEquals("Main", host.top().getClass().getSimpleName());
	}

	@Test
	public void viewOrSendOfAnImageOpensTheImageViewer() throws Exception {
		File photo = TestFiles.make("DCIM/photo.jpg", "");
		Host host = Host.launch();
		// An image VIEW intent opens ViewImageActivity directly and saves the file's absolute path
		// under "pickedFile".
		host.deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/jpeg"));
		assertEquals("ViewImageActivity", host.top().getClass().getSimpleName());
		assertEquals(photo.getAbsolutePath(), pickedFile());
		host.back();
		// Two back presses are needed before Main is on top again.
		host.back();
		assertEquals("Main", host.top().getClass().getSimpleName());

		File other = TestFiles.make("DCIM/other.png", "");
		// SEND carries the file in EXTRA_STREAM rather than as the intent's data, and reaches the
		// same viewer.
		host.deliver(new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(other)));
		assertEquals("ViewImageActivity", host.top().getClass().getSimpleName());
		assertEquals(other.getAbsolutePath(), pickedFile());
	}

	@Test
	public void viewOfAnUnknownTypeShowsTheError() throws Exception {
		File notes = TestFiles.make("notes.xyz", "");
		Host host = Host.launch();
		// The octet-stream type is not one the app views, so the browser stays on top showing the
		// wrong-type message.
		host.deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(notes), "application/octet-stream"));
		assertEquals("FileManagerActivity", host.top().getClass().getSimpleName());
		assertTrue(host.screen().contains(
				RuntimeEnvironment.getApplication().getString(R.string.error_file_type_wrong)));
	}

	@Test
	public void viewOfAFileThatNoProviderServesShowsItDoesNotExist() throws Exception {
		Host host = Host.launch();
		host.deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(
				Uri.parse("content://com.example.mail/attachment/7"), "image/jpeg"));
		assertEquals("FileManagerActivity", host.top().getClass().getSimpleName());
		// screen() reports a toast only the first time it sees the shown-toast count grow, so this
		// must be the first screen() call after the delivery.
		assertTrue(host.screen().contains("== toast: "
				+ RuntimeEnvironment.getApplication().getString(R.string.error_file_does_not_exists)));
	}

	@Test
	public void sendOfTextAloneOrOfAContentUriThatNoProviderServesShowsItDoesNotExist() throws Exception {
		String error = "== toast: " + RuntimeEnvironment.getApplication().getString(R.string.error_file_does_not_exists);
		Host host = Host.launch();
		// Text alone gives the app no stream to open, so it shows the same toast as for an
		// unserved content Uri.
		host.deliver(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_TEXT, "a photo"));
		assertEquals("FileManagerActivity", host.top().getClass().getSimpleName());
		assertTrue(host.screen().contains(error));
		host.deliver(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.gallery/storage/7")));
		assertEquals("FileManagerActivity", host.top().getClass().getSimpleName());
		// This second toast is reported because the count has grown by one since the previous
		// screen() call.
		assertTrue(host.screen().contains(error));
	}

	@Test
	public void pdfPagesRenderAndTheViewerPagesThroughThem() throws Exception {
		TestFiles.make("report.pdf", "3");
		Host host = browser();
		assertTrue(host.waitFor("0: report.pdf", 5000));
		host.pick(null, "report.pdf");
		// "== ViewPdfActivity" is the header line screen() writes for the top activity; rendering
		// gets up to 20 s.
		assertTrue(host.waitFor("== ViewPdfActivity", 20000));
		for (int i = 1; i <= 3; i++) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// inJustDecodeBounds reads only the JPEG's size without allocating pixels; each page
			// must be taller than wide, as a portrait page is.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(storage("MPD/pdf_page" + i + ".jpg").getPath(), o);
			assertTrue("page " + i, o.outWidth > 0 && o.outHeight > o.outWidth);
		}
		// find resolves "pdfPageImageView" as a resource id before trying any text match.
		ViewPager pager = (ViewPager) host.find("pdfPageImageView");
		assertEquals(3, pager.getAdapter().getCount());
		assertPagesShown(pager);
		host.click("nextPageButton");
		// Each nextPageButton click advances the pager by one item, 0 to 1 to 2;
		// previousPageButton steps back one.
		assertEquals(1, pager.getCurrentItem());
		host.click("nextPageButton");
		assertEquals(2, pager.getCurrentItem());
		assertPagesShown(pager);
		host.click("previousPageButton");
		assertEquals(1, pager.getCurrentItem());
	}

	private static void assertPagesShown(ViewGroup pager) {
		// Checks only the pages the pager has attached as children, at least one, and each must be
		// an ImageView with a drawable set.
		assertTrue(pager.getChildCount() > 0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			assertNotNull(((ImageView) pager.getChildAt(i)).getDrawable());
		}
	}

	@Test
	public void encryptedPdfAsksForThePasswordAgainWhenWrong() throws Exception {
		TestFiles.make("secret.pdf", "2 pw1");
		Host host = browser();
		assertTrue(host.waitFor("0: secret.pdf", 5000));
		host.pick(null, "secret.pdf");
		host.type("Password_input", "wrong");
		host.click("OK");
		// A wrong password keeps the prompt up and shows the error view.
		assertTrue(host.screen().contains("Password_error"));
		host.type("Password_input", "pw1");
		host.click("OK");
		assertTrue(host.waitFor("== ViewPdfActivity", 20000));
		assertEquals(2, ((ViewPager) host.find("pdfPageImageView")).getAdapter().getCount());
		// After the right password the viewer shows two pages and the second page's image has been
		// written to storage.
		assertTrue(storage("MPD/pdf_page2.jpg").length() > 0);
	}

	@Test
	public void newVersionNoticeShowsOnceThenTheBrowser() throws Exception {
		// commit writes synchronously, so version_code 0 is stored before the app starts and the
		// new-version notice appears.
		RuntimeEnvironment.getApplication().getSharedPreferences("org.openintents.distribution", 0).edit()
				.putInt("version_code", 0).commit();
		Host host = browser();
		assertTrue(host.top() instanceof NewVersionActivity);
		assertTrue(host.screen().contains("A new version of MPH is installed."));
		assertTrue(host.screen().contains("Version 1.0"));
		host.click("Continue");
		assertEquals("FileManagerActivity", host.top().getClass().getSimpleName());
		// Continue stores the current version code, 1, so the notice is not shown on the next
		// visit.
		assertEquals(1, RuntimeEnvironment.getApplication()
				.getSharedPreferences("org.openintents.distribution", 0).getInt("version_code", 0));
		host.back();
		host.click("File explorer");
		// The second visit goes straight to the browser.
		assertEquals("FileManagerActivity", host.top().getClass().getSimpleName());
	}
}
