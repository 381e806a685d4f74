/*
 * Builds a modal wait dialog from the dialog_wait layout and exposes show, dismiss and lookups of
 * its progress and text views. createProgressDialog must run first, because the other methods use
 * the dialog it creates.
 */
package com.dalnonia.team.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.dalnonia.team.R;

public class ProgressBuilder {
    private Dialog dialog;
    private Context context;

    public ProgressBuilder(Context context) {
        this.context = context;
    }

    public void createProgressDialog() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_progress_background));
        dialog.setContentView(R.layout.dialog_wait);
        dialog.getWindow().setDimAmount(0.4f);
        // The back key and touches outside don't close it; only dismissProgressDialog does.
        dialog.setCancelable(false);
    }

    public void showProgressDialog() {
        dialog.show();
    }

    public ProgressView getProgressView() {
        return dialog.findViewById(R.id.progress);
    }

    public TextView getTextView() {
        return dialog.findViewById(R.id.txt_info);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void dismissProgressDialog() {
        dialog.dismiss();
    }
}
