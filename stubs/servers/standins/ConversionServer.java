/*
 * Stand-in for the office-to-PDF conversion server that FileManagerActivity posts documents to
 * (<mServerAddress>upload_file.php?pf=<model>). An HTTP server on 127.0.0.1 that takes the
 * multipart part "file" and answers with a PDF made with PDFBox: a .txt file's text laid out in
 * Helvetica on as many A4 pages as it needs, any other file one page naming it. It converts no
 * office format. A request without a "file" part gets 400 and an empty body.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ConversionServer
{
	private static final PDFont FONT = PDType1Font.HELVETICA;
	private static final float FONT_SIZE = 11;
	private static final float LEADING = 14;
	private static final float MARGIN = 50;

	private final HttpServer server;

	/** port 0 picks a free port; see getPort. */
	public ConversionServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(System.getProperty("stand.ip", "127.0.0.1"), port), 0);
		server.createContext("/upload_file.php", this::handle);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		byte[] pdf = null;
		try
		{
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(exchange.getRequestBody());
			if ("POST".equals(exchange.getRequestMethod()) && type != null && type.contains("boundary="))
			{
				String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
				String[] part = filePart(new String(body, StandardCharsets.ISO_8859_1), boundary);
				if (part != null)
				{
					byte[] content = part[1].getBytes(StandardCharsets.ISO_8859_1);
					System.out.println("ConversionServer: " + exchange.getRequestURI() + " file " + part[0] + ", "
							+ content.length + " bytes");
					pdf = toPdf(part[0], content);
				}
			}
		}
		finally
		{
			if (pdf == null)
			{
				exchange.sendResponseHeaders(400, -1);
			}
			else
			{
				exchange.getResponseHeaders().set("Content-Type", "application/pdf");
				exchange.sendResponseHeaders(200, pdf.length);
				OutputStream out = exchange.getResponseBody();
				out.write(pdf);
				out.close();
			}
			exchange.close();
		}
	}

	/** Returns {filename, content} of the part named "file", or null. */
	private static String[] filePart(String body, String boundary)
	{
		String delimiter = "--" + boundary;
		int start = body.indexOf(delimiter);
		while (start >= 0)
		{
			int headersStart = start + delimiter.length() + 2;
			int headersEnd = body.indexOf("\r\n\r\n", headersStart);
			int next = body.indexOf("\r\n" + delimiter, headersStart);
			if (headersEnd < 0 || next < 0 || headersEnd > next)
				return null;
			String headers = body.substring(headersStart, headersEnd);
			if (headers.contains("name=\"file\""))
			{
				String filename = "file";
				int f = headers.indexOf("filename=\"");
				if (f >= 0)
					filename = headers.substring(f + 10, headers.indexOf('"', f + 10));
				return new String[] { filename, body.substring(headersEnd + 4, next) };
			}
			start = next + 2;
		}
		return null;
	}

	static byte[] toPdf(String filename, byte[] content) throws IOException
	{
		List<String> lines = new ArrayList<String>();
		if (filename.toLowerCase().endsWith(".txt"))
		{
			float width = PDRectangle.A4.getWidth() - 2 * MARGIN;
			for (String line : new String(content, StandardCharsets.UTF_8).split("\r\n|\r|\n", -1))
				wrap(encodable(line), width, lines);
		}
		else
		{
			lines.add(encodable(filename));
			lines.add(content.length + " bytes");
		}

		PDDocument doc = new PDDocument();
		try
		{
			int perPage = (int) ((PDRectangle.A4.getHeight() - 2 * MARGIN) / LEADING);
			int i = 0;
			do
			{
				PDPage page = new PDPage(PDRectangle.A4);
				doc.addPage(page);
				PDPageContentStream stream = new PDPageContentStream(doc, page);
				stream.beginText();
				stream.setFont(FONT, FONT_SIZE);
				stream.setLeading(LEADING);
				stream.newLineAtOffset(MARGIN, PDRectangle.A4.getHeight() - MARGIN - FONT_SIZE);
				for (int n = 0; n < perPage && i < lines.size(); n++, i++)
				{
					stream.showText(lines.get(i));
					stream.newLine();
				}
				stream.endText();
				stream.close();
			}
			while (i < lines.size());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
		finally
		{
			doc.close();
		}
	}

	/** Tabs become spaces; characters Helvetica cannot show become '?', control characters go. */
	private static String encodable(String text)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : text.replace('\t', ' ').toCharArray())
		{
			if (Character.isISOControl(c))
				continue;
			try
			{
				FONT.encode(String.valueOf(c));
				sb.append(c);
			}
			catch (IllegalArgumentException | IOException e)
			{
				sb.append('?');
			}
		}
		return sb.toString();
	}

	/** Breaks line at its last space (or inside a word longer than a line) so each piece fits width. */
	private static void wrap(String line, float width, List<String> out) throws IOException
	{
		int start = 0;
		int space = -1;
		float w = 0;
		for (int i = 0; i < line.length(); i++)
		{
			if (line.charAt(i) == ' ')
				space = i;
			w += textWidth(line.substring(i, i + 1));
			if (w > width && i > start)
			{
				out.add(line.substring(start, space > start ? space : i));
				start = space > start ? space + 1 : i;
				i = start - 1;
				space = -1;
				w = 0;
			}
		}
		out.add(line.substring(start));
	}

	private static float textWidth(String text) throws IOException
	{
		return FONT.getStringWidth(text) / 1000 * FONT_SIZE;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) > 0)
			out.write(buffer, 0, len);
		return out.toByteArray();
	}
}
