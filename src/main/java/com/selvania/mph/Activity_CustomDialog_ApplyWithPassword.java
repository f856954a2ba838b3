/*
 * Builds a password-entry dialog that cannot be cancelled, from a fixed layout. Callers chain
 * setters on the nested builder, then call create(). create() inflates the layout, fills in the
 * title, message and button labels, and sends each button click to the matching stored
 * DialogInterface listener. The positive button is kept in a public field and starts disabled and
 * gray. A clickable row flips the builder's mCheck flag and calls showPWCheck. That method
 * switches the password field between plain and masked input and swaps the row's label and icon.
 * Each create() starts in the plain-text state.
 */
package com.selvania.mph;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The dialog class holds no state of its own; the nested builder inflates the layout and wires all
 * views.
 */
public class Activity_CustomDialog_ApplyWithPassword extends Dialog {


	private static final String TAG = Activity_CustomDialog_ApplyWithPassword.class
			.getSimpleName();

	public Activity_CustomDialog_ApplyWithPassword(Context context) {
		super(context);
	}

	/**
	 * Used by create() to apply the CustomDialogWaiting style.
	 */
	public Activity_CustomDialog_ApplyWithPassword(Context context,
			int theme) {
		super(context, theme);
	}

	/**
	 * A builder keeps view references from its latest create(), so positiveButton and showPWCheck
	 * act on the dialog it built most recently.
	 */
	public static class CustomDialog_ApplyWithPassword_Builder {
		private Context context;
		private String message;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		/**
		 * Both listeners are called without a null check, so each must be set before its button
		 * can be clicked.
		 */
		DialogInterface.OnClickListener positiveButtonClickListener;
		DialogInterface.OnClickListener negativeButtonClickListener;
		private Class exitClass;
		private Activity parentActivity;
		/**
		 * Holds null until create() runs; after that, callers can enable this button, which
		 * create() leaves disabled.
		 */
		public Button positiveButton;
		private TextView mShowPWCheck_text;
		private ImageView mShowPWCheck_img;
		/**
		 * True means the password shows as plain text; create() resets it to true.
		 */
		boolean mCheck;
		private LinearLayout mShowPWCheck;
		private EditText mEditTextPW;

		public CustomDialog_ApplyWithPassword_Builder(Context context) {
			this.context = context;

		}

		public CustomDialog_ApplyWithPassword_Builder setExitClass(
				Activity parentactivity, Class exitclass) {
			exitClass = exitclass;
			parentActivity = parentactivity;
			return this;
		}

		public CustomDialog_ApplyWithPassword_Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The int overloads cast context.getText to String, so the resource must be a plain
		 * string; styled text would throw ClassCastException.
		 */
		public CustomDialog_ApplyWithPassword_Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public CustomDialog_ApplyWithPassword_Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public CustomDialog_ApplyWithPassword_Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public CustomDialog_ApplyWithPassword_Builder setContentView(View v) {
			contentView = v;
			return this;
		}

		public CustomDialog_ApplyWithPassword_Builder setPositiveButton(
				int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public CustomDialog_ApplyWithPassword_Builder setPositiveButton(
				String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public CustomDialog_ApplyWithPassword_Builder setNegativeButton(
				int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog_ApplyWithPassword_Builder setNegativeButton(
				String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Flips mCheck and redraws the row; for example, the first click after create() turns true
		 * into false, so the field is masked and shows the hide label.
		 */
		private View.OnClickListener checkbox_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCheck == true) {
					mCheck = false;
				} else {
					mCheck = true;
				}
				showPWCheck(mCheck);
			}
		};

		public Activity_CustomDialog_ApplyWithPassword create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Activity_CustomDialog_ApplyWithPassword dialog = new Activity_CustomDialog_ApplyWithPassword(
					context, R.style.CustomDialogWaiting);
			// The back key cannot close the dialog, and neither button handler dismisses it, so
			// the supplied listeners decide when it closes.
			dialog.setCancelable(false);

			View layout = inflater.inflate(R.layout.dialog_style_apply_with_password, null);
			((TextView) layout.findViewById(R.id.textViewTitle)).setText(title);

			((Button) layout.findViewById(R.id.buttonDialogStyle1Btn1))
					.setText(negativeButtonText);

			((Button) layout.findViewById(R.id.buttonDialogStyle1Btn2))
					.setText(positiveButtonText);

			((TextView) layout.findViewById(R.id.wificonnect_Security))
					.setText(message);

			((Button) layout.findViewById(R.id.buttonDialogStyle1Btn1))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Passes the dialog itself and BUTTON_NEGATIVE, as a standard
							// AlertDialog would.
							negativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});

			((Button) layout.findViewById(R.id.buttonDialogStyle1Btn2))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							positiveButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
			positiveButton = (Button) layout
					.findViewById(R.id.buttonDialogStyle1Btn2);
			// While disabled, the positive click handler above cannot fire.
			positiveButton.setEnabled(false);
			positiveButton.setTextColor(context.getResources().getColor(
					R.color.mph_color_gray100));

			// These fields must be filled before showPWCheck runs, because it uses all three
			// widgets.
			mEditTextPW = (EditText) layout.findViewById(R.id.editTextPW);
			mShowPWCheck_img = (ImageView) layout
					.findViewById(R.id.wificonnect_Check_img);
			mShowPWCheck_text = (TextView) layout
					.findViewById(R.id.wificonnect_Check_text);
			mShowPWCheck = (LinearLayout) layout
					.findViewById(R.id.wificonnect_Check);
			mShowPWCheck.setOnClickListener(checkbox_listener);

			mCheck = true;
			// Applies the plain-text input type, the show label and the checked icon before the
			// dialog is first displayed.
			showPWCheck(mCheck);

			dialog.setContentView(layout);

			return dialog;
		}

		private Object getString(int appSettingInputpw) {
			return null;
		}

		// Toggles the password field between plain and masked text
		final void showPWCheck(boolean set) {
			// Both drawables are loaded on every call, even though only one is used.
			final Drawable iconShowPW = context.getResources().getDrawable(
					R.drawable.btn_checkbox_check);
			final Drawable iconHiddePW = context.getResources().getDrawable(
					R.drawable.btn_checkbox_empty);
			if (set == true) {
				// VISIBLE_PASSWORD keeps the text readable while still treating it as a
				// password-style field.
				mEditTextPW
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				mShowPWCheck_text
						.setText(R.string.WiFi_Status_SimpleAPSetting_Security_Password_Show);
				mShowPWCheck_img.setImageDrawable(iconShowPW);
			} else {
				// The PASSWORD variation masks each character.
				mEditTextPW
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mShowPWCheck_text
						.setText(R.string.WiFi_Status_SimpleAPSetting_Security_Password_Hide);
				mShowPWCheck_img.setImageDrawable(iconHiddePW);
			}
		}
	}
}
