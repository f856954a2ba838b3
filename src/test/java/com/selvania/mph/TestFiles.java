package com.selvania.mph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Makes files in the app's external storage as a user's would be there: NAME.png/.jpg WxH (a
 * picture, 320x240 when not given), NAME.pdf N [PASSWORD] (N pages, each saying its number,
 * encrypted with the user password PASSWORD if given), NAME.docx TEXT (a zip with the text), any
 * other NAME TEXT (the text, or a line naming the file). Page i of a PDF is 144 pt (2 inches) wider than page i-1, so that
 * a printout tells the pages apart. Script line: file NAME SPEC.
 */
public class TestFiles {

	public static File make(String name, String spec) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		// NAME may include subfolders.
		f.getParentFile().mkdirs();
		String lower = name.toLowerCase();
		// The defaults: one page for a PDF, 320x240 for a picture, otherwise a line naming the
		// file.
		if (spec.isEmpty()) spec = lower.endsWith(".pdf") ? "1" : lower.endsWith(".png") || lower.endsWith(".jpg") ? "320x240" : "The file " + name;
		FileOutputStream out = new FileOutputStream(f);
		if (lower.endsWith(".png") || lower.endsWith(".jpg")) {
			// SPEC is WxH, for example 640x480.
			String[] wh = spec.split("x");
			Bitmap b = Bitmap.createBitmap(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			c.drawColor(Color.rgb(40, 120, 200));
			Paint p = new Paint();
			p.setColor(Color.rgb(200, 60, 40));
			c.drawCircle(b.getWidth() / 2f, b.getHeight() / 2f, Math.min(b.getWidth(), b.getHeight()) / 3f, p);
			b.compress(lower.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		} else if (lower.endsWith(".pdf")) {
			PDDocument doc = new PDDocument();
			String[] pages = spec.trim().split(" ");
			for (int i = 1; i <= Integer.parseInt(pages[0]); i++) {
				// Width 144 * (i + 1) pt: page 1 is 288, page 2 is 432. The height, 842 pt, is
				// that of A4.
				PDPage page = new PDPage(new PDRectangle(144 * (i + 1), 842));
				doc.addPage(page);
				PDPageContentStream s = new PDPageContentStream(doc, page);
				s.beginText();
				s.setFont(PDType1Font.HELVETICA, 48);
				s.newLineAtOffset(100, 600);
				s.showText("Page " + i);
				s.endText();
				s.close();
			}
			if (pages.length > 1) {
				// The owner password is the user password plus "-owner", with default permissions.
				doc.protect(new StandardProtectionPolicy(pages[1] + "-owner", pages[1], new AccessPermission()));
			}
			doc.save(out);
			doc.close();
		} else if (lower.endsWith(".docx")) {
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("word/document.xml"));
			// TEXT is inserted as given, without escaping.
			zip.write(("<w:document><w:body><w:p><w:r><w:t>" + spec + "</w:t></w:r></w:p></w:body></w:document>")
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.finish();
		} else {
			out.write(spec.getBytes(StandardCharsets.UTF_8));
		}
		out.close();
		return f;
	}
}
