/*
 * Shows a loading dialog with an optional message that the user cannot dismiss. setMessage may be
 * called before or after the dialog is created: the text is kept in message and applied in
 * onCreate when the view does not exist yet.
 */
package com.mirito.shinkong.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.mirito.shinkong.R;

public class LoadingDialog extends Dialog {

    String message       = null;
    TextView   messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.AppDialog);
        this.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        messageView = (TextView) findViewById(R.id.dialog_message);

        if (message != null) {
            messageView.setText(message);
        }
    }

    public void setMessage(int resid) {
        message = getContext().getString(resid);
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
