/*
 * Builds a non-cancelable dialog from the dialog_style_twobtn layout with a title, a message, a
 * waiting spinner and up to two buttons. The builder collects texts and listeners. create()
 * inflates the layout, hides each part whose text was never set, and routes button clicks to the
 * stored listeners with the dialog as the DialogInterface argument. Once the dialog exists,
 * setDisplayMessage and setDisplayWaitingIcon change its message and spinner in place. They work
 * only after create() has set the content view.
 */
package com.selvania.mph;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Activity_CustomDialog_TwoBtn extends Dialog{

    public Activity_CustomDialog_TwoBtn(Context context, int theme) {
        super(context, theme);
    }

    public Activity_CustomDialog_TwoBtn(Context context) {
        super(context);
    }

    /**
     * Only valid after the content view is set, as create() does; before that the lookup returns
     * null and setText throws.
     */
    public void setDisplayMessage(String text){
        TextView newText = (TextView)this.findViewById(R.id.textViewMessage);
        newText.setText(text);
    }

    /**
     * Same precondition as setDisplayMessage. Lets the caller hide or show the spinner while the
     * dialog is open.
     */
    public void setDisplayWaitingIcon(boolean sw){

        ProgressBar bar = (ProgressBar)this.findViewById(R.id.progressBarWaitingIcon);

        if (sw){
            bar.setVisibility(View.VISIBLE);
        }
        else{
            // GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
            bar.setVisibility(View.GONE);
        }
    }

    public static class CustomDialog_TwoBtn_Builder {

        private Context context;
        private String title;
        private String message;
        /**
         * False by default, so the spinner is shown unless setHideWaitingIcon is called. The
         * builder has no setter to clear it again.
         */
        private boolean hideWaitingIcon;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;

        DialogInterface.OnClickListener positiveButtonClickListener;
        DialogInterface.OnClickListener negativeButtonClickListener;

        public CustomDialog_TwoBtn_Builder(Context context) {
            this.context = context;
        }

        public CustomDialog_TwoBtn_Builder setHideWaitingIcon() {
            this.hideWaitingIcon = true;
            return this;
        }

        public CustomDialog_TwoBtn_Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CustomDialog_TwoBtn_Builder setMessage(int message) {
            // Same cast as the other int setters: it works only for plain, unstyled string
            // resources.
            this.message = (String) context.getText(message);
            return this;
        }

        public CustomDialog_TwoBtn_Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public CustomDialog_TwoBtn_Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CustomDialog_TwoBtn_Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public CustomDialog_TwoBtn_Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public CustomDialog_TwoBtn_Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public CustomDialog_TwoBtn_Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialog_TwoBtn_Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog from a freshly inflated layout. Cancelling is turned off,
         * so the dialog closes only when a listener or the caller dismisses it.
         */
        public Activity_CustomDialog_TwoBtn create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Activity_CustomDialog_TwoBtn dialog = new Activity_CustomDialog_TwoBtn(context, R.style.CustomDialogWaiting);
            dialog.setCancelable(false);
            View layout = inflater.inflate(R.layout.dialog_style_twobtn, null);
            // A null title removes the title view rather than showing it empty.
            if (title != null) {
                ((TextView) layout.findViewById(R.id.textViewTitle)).setText(title);
            } else {
                layout.findViewById(R.id.textViewTitle).setVisibility(View.GONE);
            }
            // With no message set, the message view keeps whatever text the layout defines.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.textViewMessage)).setText(message);
            }

            // A button with no text is removed. A button with text but no listener is shown, but
            // create() gives it no click handler. For example, only setPositiveButton("OK", l)
            // gives Btn1 reading OK and calling l with BUTTON_POSITIVE, while Btn2 is gone.
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.buttonDialogStyle1Btn1)).setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.buttonDialogStyle1Btn1)).
                            setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v){
                                            // The click goes to a plain View listener, so the
                                            // dialog does not dismiss itself; the listener must
                                            // call dismiss on the dialog it receives.
                                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                        }
                                    });
                }
            } else {
                layout.findViewById(R.id.buttonDialogStyle1Btn1).setVisibility(View.GONE);
            }

            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.buttonDialogStyle1Btn2)).setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.buttonDialogStyle1Btn2)).
                            setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v){
                                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                        }
                                    });
                }
            } else {
                layout.findViewById(R.id.buttonDialogStyle1Btn2).setVisibility(View.GONE);
            }

            // Hiding happens on the inflated layout before it is attached. Afterwards,
            // setDisplayWaitingIcon(true) can still show the spinner again.
            if (hideWaitingIcon){
                ProgressBar bar = (ProgressBar)layout.findViewById(R.id.progressBarWaitingIcon);
                bar.setVisibility(View.GONE);
            }

            // Setting the content view is what makes findViewById in setDisplayMessage and
            // setDisplayWaitingIcon work on the returned dialog.
            dialog.setContentView(layout);
            return dialog;
        }


    }
}
