package com.selvania.mph;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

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
		// The device's external storage, under "storage" as on a phone: the file browser tells
		// paths on the device from others by that word.
		File storage = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("storage").toFile(),
				"emulated/0");
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		if (device == null) {
			java.util.logging.Logger.getLogger("org.apache.pdfbox").setLevel(java.util.logging.Level.SEVERE);
			device = new DeviceStandIn(Module_Socket_Client_Cmd.SERVERPORT);
			device.start();
			printer = new PrinterSink(9100, new File("target/print-jobs"));
			printer.start();
			conversion = new ConversionServer(0);
		}
		FileManagerActivity.mServerAddress = "http://" + IP + ":" + conversion.getPort() + "/";
	}

	/** The script lines that act on the stand-ins; false when the line is not one of them. */
	public static boolean command(Host host, String word, String rest) throws Exception {
		if (word.equals("file")) {
			String[] a = rest.split(" ");
			file(a[0], a.length > 1 ? Integer.parseInt(a[1]) : 1, a.length > 2 ? a[2] : null);
			return true;
		}
		return false;
	}

	/**
	 * Puts a file on the external storage (script line "file PATH [PAGES [PASSWORD]]"): a PDF of
	 * PAGES numbered pages (encrypted with the user password PASSWORD if given), a 320x240 picture
	 * for .jpg/.png, else a line of text.
	 */
	public static File file(String path, int pages, String password) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		String name = path.toLowerCase();
		if (name.endsWith(".pdf")) {
			PDDocument doc = new PDDocument();
			for (int i = 1; i <= pages; i++) {
				PDPage page = new PDPage();
				doc.addPage(page);
				PDPageContentStream text = new PDPageContentStream(doc, page);
				text.beginText();
				text.setFont(PDType1Font.HELVETICA, 48);
				text.newLineAtOffset(100, 600);
				text.showText("Page " + i);
				text.endText();
				text.close();
			}
			if (password != null) {
				doc.protect(new StandardProtectionPolicy(password + "-owner", password, new AccessPermission()));
			}
			doc.save(f);
			doc.close();
		} else if (name.endsWith(".jpg") || name.endsWith(".png")) {
			Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.rgb(200, 60, 40));
			OutputStream out = new FileOutputStream(f);
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} else {
			OutputStream out = new FileOutputStream(f);
			out.write(("The file " + path + "\n").getBytes("UTF-8"));
			out.close();
		}
		return f;
	}
}
