/*
 * Builds a non-cancelable password dialog from the dialog_style_password layout and picks one of
 * two screen variants by comparing the builder's title with the APP_Setting_InputPW and
 * APP_Setting_ChangePW strings. Callers chain the builder setters, then call create(). create()
 * inflates the layout, wires the two buttons to the stored DialogInterface listeners and returns
 * the dialog; the caller shows it. A title must be set before create(), because create() calls
 * equals on it. In the change-password variant, create() stores the OK button in the public
 * okButton field, so the caller can reach it afterwards.
 */
package com.selvania.mph;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Activity_CustomDialog_Password extends Dialog{

    private static final String TAG = Activity_SettingStatusListMenu.class.getSimpleName();

    /**
     * The theme id goes straight to Dialog; create() always passes R.style.CustomDialogWaiting
     * here.
     */
    public Activity_CustomDialog_Password(Context context, int theme) {
        super(context, theme);
    }

    public Activity_CustomDialog_Password(Context context) {
        super(context);
    }

    /**
     * Settings are only collected here, and nothing is inflated until create() runs. Every setter
     * returns this so calls can be chained.
     */
    public static class CustomDialog_Password_Builder {

        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        /**
         * Package-private listeners that are called with the built dialog as their DialogInterface
         * argument.
         */
        DialogInterface.OnClickListener positiveButtonClickListener;
        DialogInterface.OnClickListener negativeButtonClickListener;

        //keep parent activity
        private Class exitClass;
        private Activity parentActivity;

        /**
         * Stays null unless create() has run the change-password branch, where it holds the
         * disabled OK button.
         */
        public Button okButton;



        public CustomDialog_Password_Builder(Context context) {
            this.context = context;
        }

        public CustomDialog_Password_Builder setExitClass(Activity parentactivity, Class exitclass) {

            exitClass = exitclass;
            parentActivity = parentactivity;

            return this;
        }

        public CustomDialog_Password_Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CustomDialog_Password_Builder setMessage(int message) {
            // getText returns a CharSequence, so this cast works only for a plain string resource.
            // A styled resource comes back as a non-String CharSequence and throws
            // ClassCastException.
            this.message = (String) context.getText(message);
            return this;
        }

        public CustomDialog_Password_Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public CustomDialog_Password_Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CustomDialog_Password_Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public CustomDialog_Password_Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public CustomDialog_Password_Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public CustomDialog_Password_Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog_Password_Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }



        /**
         * Each call inflates a fresh layout and returns a new dialog, so repeated calls never
         * share views.
         */
        public Activity_CustomDialog_Password create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Activity_CustomDialog_Password dialog = new Activity_CustomDialog_Password(context, R.style.CustomDialogWaiting);
            // The back key and outside taps cannot close it, so only a button handler or the
            // caller can dismiss it.
            dialog.setCancelable(false);
            View layout = inflater.inflate(R.layout.dialog_style_password, null);
            ((TextView) layout.findViewById(R.id.textViewTitle)).setText(title);
            ((Button) layout.findViewById(R.id.buttonDialogStyle1Btn1)).setText(R.string.GeneralUI_Cancel);
            ((Button) layout.findViewById(R.id.buttonDialogStyle1Btn2)).setText(R.string.GeneralUI_OK);

            // These are read from the same resources that setTitle(int) uses, so
            // setTitle(R.string.APP_Setting_InputPW) produces a title equal to inputPWString and
            // selects the first branch.
            String inputPWString, changePWString;
            inputPWString = context.getResources().getString(R.string.APP_Setting_InputPW);
            changePWString = context.getResources().getString(R.string.APP_Setting_ChangePW);

            // Throws NullPointerException if no title was set. The match is exact, so a title with
            // different text falls through to the error branch.
            if(title.equals(inputPWString)){
                ((Button) layout.findViewById(R.id.buttonDialogStyle1Btn1)).
                        setOnClickListener(
                                new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v){
                                        // In this variant the first button, labelled Cancel,
                                        // reports BUTTON_POSITIVE through the positive listener.
                                        // The second button, labelled OK, reports BUTTON_NEGATIVE
                                        // through the negative listener.
                                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                    }
                                });

                ((Button) layout.findViewById(R.id.buttonDialogStyle1Btn2)).
                        setOnClickListener(
                                new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v){
                                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                    }
                                });

                // Shows textView5dp and removes all three message views and both the new-password
                // and re-entered password fields. GONE also frees the layout space they would
                // take.
                layout.findViewById(R.id.textView5dp).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.textViewMessage1).setVisibility(View.GONE);
                layout.findViewById(R.id.textViewMessage2).setVisibility(View.GONE);
                layout.findViewById(R.id.textViewMessage3).setVisibility(View.GONE);
                layout.findViewById(R.id.editTextNewPW).setVisibility(View.GONE);
                layout.findViewById(R.id.editTextRePW).setVisibility(View.GONE);
            }
            else if (title.equals(changePWString)) {
                // OK starts disabled and drawn in gray. It stays that way until code holding
                // okButton re-enables it.
                okButton = (Button)layout.findViewById(R.id.buttonDialogStyle1Btn2);
                okButton.setEnabled(false);
                okButton.setTextColor(context.getResources().getColor(R.color.mph_color_gray100));

                ((Button) layout.findViewById(R.id.buttonDialogStyle1Btn1)).
                        setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel only dismisses the dialog and calls no listener.
                                        dialog.dismiss();
                                    }
                                });

                ((Button) layout.findViewById(R.id.buttonDialogStyle1Btn2)).
                        setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // OK reports BUTTON_NEGATIVE through the negative listener
                                        // here too, so one handler can serve both variants.
                                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                    }
                                });
            }
            else{
                // The dialog is still returned, but create() sets no click listeners on either
                // button.
                Log.e(TAG, "Invalid title");
            }
            dialog.setContentView(layout);
            return dialog;
        }

        private Object getString(int appSettingInputpw) {
            return null;
        }
    }
}
