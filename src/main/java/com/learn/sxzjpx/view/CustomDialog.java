/*
 * Builds a dialog from a fixed layout with a title, a message and confirm and cancel buttons. The
 * Builder collects texts, listeners and colours, and create() reads them all at once: it inflates
 * the layout, fills each view and wires the buttons. Values set after create() do not reach that
 * dialog. Any text left null hides its view, so leaving the cancel text unset gives a one-button
 * dialog.
 */
package com.learn.sxzjpx.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.learn.sxzjpx.R;

/**
 * A title, a message and up to two buttons (R.layout.dialog_custom).
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title, message, okText, cancelText;
        private DialogInterface.OnClickListener okListener, cancelListener;
        /**
         * Zero, the default, keeps the layout's own text colour.
         */
        private int cancelColor, confirmColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener l) {
            okText = text;
            okListener = l;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener l) {
            cancelText = text;
            cancelListener = l;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setConfirmColor(int color) {
            confirmColor = color;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            // Must run before setContentView, because Android rejects a window feature request
            // once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            dialog.setContentView(v);
            text((TextView) v.findViewById(R.id.tv_dialog_title), title);
            text((TextView) v.findViewById(R.id.tv_dialog_message), message);
            button(dialog, (TextView) v.findViewById(R.id.tv_dialog_ok), okText, okListener, confirmColor, DialogInterface.BUTTON_POSITIVE);
            button(dialog, (TextView) v.findViewById(R.id.tv_dialog_cancel), cancelText, cancelListener, cancelColor, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * null hides the view as GONE, taking no space; an empty string still shows an empty view.
         */
        private static void text(TextView tv, String s) {
            tv.setText(s);
            tv.setVisibility(s == null ? View.GONE : View.VISIBLE);
        }

        /**
         * With no listener, a click only dismisses the dialog. With a listener, the dialog stays
         * open unless the listener dismisses it, and the listener gets BUTTON_POSITIVE or
         * BUTTON_NEGATIVE as which.
         */
        private static void button(final CustomDialog d, TextView tv, String s, final DialogInterface.OnClickListener l, int color, final int which) {
            text(tv, s);
            if (color != 0) tv.setTextColor(color);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (l != null) l.onClick(d, which);
                    else d.dismiss();
                }
            });
        }
    }
}
