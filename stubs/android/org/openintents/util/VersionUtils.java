// Stand-in for OpenIntents' util library (org.openintents.util), which no registry serves.
package org.openintents.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {

	/**
	 * The app's version name from its manifest, or "?" if it cannot be read.
	 */
	public static String getVersionNumber(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "?";
		}
	}
}
