/*
 * A dialog showing the dialog_progress layout whose text can be changed through setMessage;
 * because the constructor is private, instances come only from createDialog.
 */
package com.galtania.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.galtania.anemometer816a.R;

/**
 * 带提示文字的进度框
 */
public class CustomProgressDialog extends Dialog {

    private CustomProgressDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_progress);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    /**
     * Looks up the text view on every call; this works because the constructor has already set the
     * content view.
     */
    public void setMessage(String message) {
        ((TextView) findViewById(R.id.progress_msg)).setText(message);
    }
}
