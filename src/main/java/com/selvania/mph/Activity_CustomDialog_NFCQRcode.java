/*
 * Builds a dialog that cannot be cancelled, from a fixed layout with four buttons. Its builder's
 * create() wires three choice buttons, Btn1, Btn2 and Btn4, to report 1, 2 and 3 to an optional
 * NFCQrcodeButtonHandle delegate and then dismiss the dialog. The fourth button, Btn3, dismisses
 * the dialog and finishes the activity given to setExitClass. hideNFCButton can then remove Btn1
 * from a dialog that is already built.
 */
package com.selvania.mph;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class Activity_CustomDialog_NFCQRcode extends Dialog {


	public Activity_CustomDialog_NFCQRcode(Context context, int theme) {
		super(context, theme);
	}

	public Activity_CustomDialog_NFCQRcode(Context context) {
		super(context);
	}

	/**
	 * This looks up the button in the dialog's content, so call it only on a dialog returned by
	 * create(); before that, the lookup finds no view.
	 */
	public void hideNFCButton() {
		((Button) findViewById(R.id.buttonDialogStyle1Btn1))
				.setVisibility(View.GONE);
	}

	public static class CustomDialog_NFCQRcode_Builder {
		private Context context;
		private String message;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private String threeButtonText;
		private View contentView;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private DialogInterface.OnClickListener threeButtonClickListener;
		private Class exitClass;
		/**
		 * Btn3's handler calls finish() on this without a null check, so setExitClass must be
		 * called before that button can be clicked.
		 */
		Activity parentActivity;
		/**
		 * Optional; every choice handler skips the callback when this is null and still dismisses.
		 */
		NFCQrcodeButtonHandle delegate;

		public CustomDialog_NFCQRcode_Builder(Context context) {
			this.context = context;

		}

		/**
		 * Set this before the user clicks, because each handler reads the field at click time.
		 */
		public CustomDialog_NFCQRcode_Builder setDelegate(
				NFCQrcodeButtonHandle delegate) {
			this.delegate = delegate;

			return this;

		}

		public CustomDialog_NFCQRcode_Builder setExitClass(
				Activity parentactivity, Class exitclass) {
			exitClass = exitclass;
			parentActivity = parentactivity;
			return this;
		}

		public CustomDialog_NFCQRcode_Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public CustomDialog_NFCQRcode_Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public CustomDialog_NFCQRcode_Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public CustomDialog_NFCQRcode_Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public CustomDialog_NFCQRcode_Builder setContentView(View v) {
			contentView = v;
			return this;
		}

		public CustomDialog_NFCQRcode_Builder setPositiveButton(
				int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public CustomDialog_NFCQRcode_Builder setPositiveButton(
				String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public CustomDialog_NFCQRcode_Builder setNegativeButton(
				int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog_NFCQRcode_Builder setNegativeButton(
				String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Unlike its setters, create() reads only the delegate and parentActivity; the labels come
		 * from the layout.
		 */
		public Activity_CustomDialog_NFCQRcode create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Activity_CustomDialog_NFCQRcode dialog = new Activity_CustomDialog_NFCQRcode(
					context, R.style.CustomDialogWaiting);
			// The back key cannot close the dialog, so one of the four buttons must close it.
			dialog.setCancelable(false);

			View layout = inflater
					.inflate(R.layout.dialog_style_threebtn, null);

			((Button) layout.findViewById(R.id.buttonDialogStyle1Btn1))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The delegate runs before dismiss(), so the dialog is still showing
							// during the callback.
							if (delegate != null) {
								delegate.returnFromNFCQRcodeDialog(1);
							}
							dialog.dismiss();
						}
					});

			((Button) layout.findViewById(R.id.buttonDialogStyle1Btn2))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (delegate != null) {
								delegate.returnFromNFCQRcodeDialog(2);
							}
							dialog.dismiss();
						}
					});

			((Button) layout.findViewById(R.id.buttonDialogStyle1Btn4))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (delegate != null) {
								delegate.returnFromNFCQRcodeDialog(3);
							}
							dialog.dismiss();
						}
					});

			// Closes the dialog together with the calling activity
			((Button) layout.findViewById(R.id.buttonDialogStyle1Btn3))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// finish() comes after dismiss(), so the dialog is closed before its
							// activity.
							parentActivity.finish();
						}
					});

			// Content is set last, after all handlers are attached; hideNFCButton depends on this
			// content being present.
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * 1, 2 and 3 stand for Btn1, Btn2 and Btn4; Btn3 never reports to the delegate.
		 */
		interface NFCQrcodeButtonHandle {
			public void returnFromNFCQRcodeDialog(int button);
		}
	}

}
