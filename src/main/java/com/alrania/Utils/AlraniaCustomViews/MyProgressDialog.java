package com.alrania.Utils.AlraniaCustomViews;

import android.app.ProgressDialog;
import android.content.Context;

import com.alrania.R;

/**
 * The spinner dialog shown while a request runs.
 */
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.loading));
        setCanceledOnTouchOutside(false);
    }
}
