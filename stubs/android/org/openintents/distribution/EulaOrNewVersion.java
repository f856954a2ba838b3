// Stand-in for OpenIntents' distribution library (org.openintents.distribution), which no
// registry serves: keeps the app's version code in the preferences "org.openintents.distribution"
// (key "version_code") and shows NewVersionActivity once after the version changed.
package org.openintents.distribution;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class EulaOrNewVersion {
	static final String PREFS = "org.openintents.distribution";
	static final String KEY_VERSION_CODE = "version_code";
	static final String EXTRA_LAUNCH_ACTIVITY_INTENT = "org.openintents.distribution.LAUNCH_ACTIVITY_INTENT";

	/**
	 * With a stored version code that differs from the app's, starts NewVersionActivity with the
	 * activity's intent and finishes the activity. With none stored, stores the current one.
	 */
	static void showNewVersion(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!prefs.contains(KEY_VERSION_CODE)) {
			storeCurrentVersionCode(activity);
		} else if (prefs.getInt(KEY_VERSION_CODE, 0) != getVersionCode(activity)) {
			Intent intent = new Intent(activity, NewVersionActivity.class);
			intent.putExtra(EXTRA_LAUNCH_ACTIVITY_INTENT, activity.getIntent());
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	public static void storeCurrentVersionCode(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putInt(KEY_VERSION_CODE, getVersionCode(context)).commit();
	}

	@SuppressWarnings("deprecation")
	private static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
