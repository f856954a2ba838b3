/*
 * Stand-in for the ZXing demo's camera QR scanner (com.zijunlin.Zxing.Demo.CaptureActivity).
 * The camera is a device, so this screen takes the scanned text typed into an EditText
 * (id android.R.id.edit, hint "QR text") and its button (id android.R.id.button1, text "Scan")
 * returns RESULT_OK with the text in the extra "KEY_COUNT_SET", as the scanner did.
 */
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		final EditText text = new EditText(this);
		text.setId(android.R.id.edit);
		text.setHint("QR text");
		text.setContentDescription("QR text");
		layout.addView(text);

		Button scan = new Button(this);
		scan.setId(android.R.id.button1);
		scan.setText("Scan");
		scan.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent result = new Intent();
				result.putExtra("KEY_COUNT_SET", text.getText().toString());
				setResult(RESULT_OK, result);
				finish();
			}
		});
		layout.addView(scan);

		setContentView(layout);
	}
}
