// Stand-in for OpenIntents' distribution library (org.openintents.distribution), which no
// registry serves: the ListActivity base of the file browser. Its onCreate runs the new-version
// check; the library's own menu items and dialogs are not part of this stand-in.
package org.openintents.distribution;

import android.app.ListActivity;
import android.os.Bundle;

public class DistributionLibraryListActivity extends ListActivity {

	protected DistributionLibrary mDistribution;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDistribution = new DistributionLibrary();
		EulaOrNewVersion.showNewVersion(this);
	}
}
