package com.selvania.mph;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import standins.ConversionServer;
import standins.DeviceStandIn;
import standins.FtpStandIn;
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
	/** The update server (ftp.updates.example:21): serves target/ftp, printer logs land in target/ftp/logs. */
	public static FtpStandIn ftp;
	public static final File FTP_ROOT = new File("target/ftp");

	/** Starts what is not running yet and sets the app's addresses to this machine. */
	public static void start() throws Exception {
		Module_Socket_Client_Cmd.SERVER_IP = IP;
		if (device == null) {
			java.util.logging.Logger.getLogger("org.apache.pdfbox").setLevel(java.util.logging.Level.SEVERE);
			device = new DeviceStandIn(Module_Socket_Client_Cmd.SERVERPORT);
			device.start();
			printer = new PrinterSink(9100, new File("target/print-jobs"));
			printer.start();
			conversion = new ConversionServer(0);
			writeNewerPrinterList();
			ftp = new FtpStandIn(FTP_ROOT);
		}
		FileManagerActivity.mServerAddress = "http://" + IP + ":" + conversion.getPort() + "/";
	}

	/** The script lines that act on the stand-ins (ftp stop, ftp start: the update server); false when the line is not one of them. */
	public static boolean command(Host host, String word, String rest) throws Exception {
		if (word.equals("ftp") && rest.equals("stop")) {
			ftp.stop();
		} else if (word.equals("ftp") && rest.equals("start")) {
			ftp = new FtpStandIn(FTP_ROOT);
		} else {
			return false;
		}
		return true;
	}

	/** The server's newer list, V116: the bundled list with one more printer (Lexmark MS312dn). */
	private static void writeNewerPrinterList() throws Exception {
		String list = new String(Files.readAllBytes(Paths.get("src/main/res/xml/printertypelist.xml")), "UTF-8")
				.replace("\t<key>TIS_MPH_LIST_MATCHWORD</key>",
						"\t<key>MDL:Lexmark MS312dn;</key>\n\t<string>LaserJet PCL6</string>\n\t<key>TIS_MPH_LIST_MATCHWORD</key>")
				.replace("\t<key>TIS_MPH_LIST_END</key>",
						"\t<key>lexmark ms312</key>\n\t<string>LaserJet PCL6</string>\n\t<key>TIS_MPH_LIST_END</key>");
		FTP_ROOT.mkdirs();
		Files.write(new File(FTP_ROOT, "printertypelist_APP_V116.plist").toPath(), list.getBytes("UTF-8"));
	}
}
