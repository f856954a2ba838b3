// Stand-in for the Facebook Android SDK's sign-in client (com.facebook.android.Facebook), a
// sign-in service that is not rebuilt: the app only constructs it.
package com.facebook.android;

public class Facebook {

	public Facebook(String appId) {
	}
}
