// Stand-in for OpenIntents' distribution library (org.openintents.distribution), which no
// registry serves: holds the first menu and dialog ids that the activity leaves to the library.
package org.openintents.distribution;

public class DistributionLibrary {
	int mMenuFirst;
	int mDialogFirst;

	public void setFirst(int menuFirst, int dialogFirst) {
		mMenuFirst = menuFirst;
		mDialogFirst = dialogFirst;
	}
}
