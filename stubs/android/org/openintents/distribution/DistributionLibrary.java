// Stand-in for OpenIntents' distribution library (org.openintents.distribution), which no
// registry serves: takes the first menu and dialog ids that the activity leaves to the library,
// whose own menus and dialogs are not part of this stand-in.
package org.openintents.distribution;

public class DistributionLibrary {
	public void setFirst(int menuFirst, int dialogFirst) {
	}
}
