package com.selvania.mph;

/**
 * Starts the stand-ins of stubs/servers on this machine and points the app's settings at them, for
 * the start command (AppRunner) and the tests.
 */
public class Stands {

	/** Starts what is not running yet and sets the app's addresses to this machine. */
	public static void start() throws Exception {
	}

	/** The script lines that act on the stand-ins; false when the line is not one of them. */
	public static boolean command(Host host, String word, String rest) throws Exception {
		return false;
	}
}
