// Stand-in for Google Cloud Print's print dialog (an outside, discontinued service that only a
// dead path of FileManagerActivity starts): closes at once.
package com.selvania.mph;

import android.app.Activity;
import android.os.Bundle;

public class CloudPrintDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
