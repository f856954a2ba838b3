// Stand-in for OpenIntents' distribution library (org.openintents.distribution), which no
// registry serves: the agree/disagree screen (layout eula) that NewVersionActivity fills in.
// Agree goes on to the intent it was started for.
package org.openintents.distribution;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class EulaActivity extends Activity {
	String mAppName;
	TextView mText1;
	TextView mText2;
	TextView mText;
	Button mAgree;
	Button mDisagree;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.eula);
		mAppName = getApplicationInfo().loadLabel(getPackageManager()).toString();
		mText1 = (TextView) findViewById(R.id.text1);
		mText2 = (TextView) findViewById(R.id.text2);
		mText = (TextView) findViewById(R.id.text);
		mAgree = (Button) findViewById(R.id.button_agree);
		mDisagree = (Button) findViewById(R.id.button_disagree);
		// Only Agree gets a listener here; in the library Disagree closes the screen, and
		// accepting also stores that the licence was accepted.
		mAgree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				accept();
			}
		});
	}

	void accept() {
		startOriginalActivity();
	}

	/**
	 * Starts the intent that EulaOrNewVersion intercepted, and closes this screen.
	 */
	void startOriginalActivity() {
		Intent original = getIntent().getParcelableExtra(EulaOrNewVersion.EXTRA_LAUNCH_ACTIVITY_INTENT);
		if (original != null) {
			original.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(original);
		}
		finish();
	}

	String readTextFromRawResource(int resId, boolean preserveLineBreaks) {
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(resId), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					if (text.length() > 0) {
						text.append(preserveLineBreaks ? '\n' : ' ');
					}
					text.append(line);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
		return text.toString();
	}
}
