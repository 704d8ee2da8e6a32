/*
 * Base Dialog that only forwards its three constructors to Dialog and, in onCreate, sets
 * FLAG_FULLSCREEN on the window. Subclasses such as LeaderBoardDialog call super.onCreate first,
 * so the flag is in place before their own window setup.
 */
package com.garnevan.adelica.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;

public class MasterDialog  extends Dialog {
    public MasterDialog(Context context) {
        super(context);
    }

    public MasterDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public MasterDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
