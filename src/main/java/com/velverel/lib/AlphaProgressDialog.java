/*
 * Shows a progress dialog in a full-screen theme with its own progress layout, which neither the
 * back key nor an outside touch can dismiss.
 */
package com.velverel.lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.moyu.android.theastorialand_global.R;

public class AlphaProgressDialog extends ProgressDialog {
    public AlphaProgressDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Set after super.onCreate, so this layout replaces the default progress view.
        setContentView(R.layout.progress);
    }
}
