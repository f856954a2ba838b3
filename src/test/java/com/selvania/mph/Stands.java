package com.selvania.mph;

import java.io.File;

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
	private static boolean deviceOff;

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
		}
		if (deviceOff) command(null, "device", "on");
		FileManagerActivity.mServerAddress = "http://" + IP + ":" + conversion.getPort() + "/";
	}

	/**
	 * The script lines that act on the stand-ins: device off|on (the device stops or starts
	 * answering), conversion off (the app's conversion address answers no more); false when the
	 * line is not one of them.
	 */
	public static boolean command(Host host, String word, String rest) throws Exception {
		if (word.equals("device") && (rest.equals("off") || rest.equals("on"))) {
			if (rest.equals("off") != deviceOff) {
				if (deviceOff) device.start();
				else device.stop();
				deviceOff = !deviceOff;
			}
		} else if (word.equals("conversion") && rest.equals("off")) {
			FileManagerActivity.mServerAddress = "http://" + IP + ":1/";
		} else {
			return false;
		}
		return true;
	}
}
