/*
 * Reuses the EulaActivity screen to show a new-version notice. The title shows the app name and
 * version, and the message is followed by recent changes read from a raw resource. The disagree
 * button and spacer are hidden, so continuing is the only choice. On continue, the current version
 * code is stored and then the original activity is started.
 */
package org.openintents.distribution;

import android.os.Bundle;
import android.view.View;

import org.openintents.util.VersionUtils;

public class NewVersionActivity extends EulaActivity {

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		String version = VersionUtils.getVersionNumber(this);

		String title = getString(R.string.oi_distribution_name_and_version,
				mAppName, version);
		String message = getString(R.string.oi_distribution_newversion_message,
				mAppName);
		message = message
				+ "\n\n"
				+ getString(R.string.oi_distribution_newversion_recent_changes);

		mText1.setText(title);
		mText2.setText(message);
		mText.setText(readTextFromRawResource(R.raw.recent_changes, true));
		mAgree.setText(R.string.oi_distribution_newversion_continue);
		mDisagree.setVisibility(View.GONE);
		findViewById(R.id.space).setVisibility(View.GONE);

	}

	/**
	 * User has accepted. Update variables and start original intent.
	 */
	@Override
	void accept() {
		// Stored before the original activity starts.
		EulaOrNewVersion.storeCurrentVersionCode(this);

		startOriginalActivity();
	}
}
