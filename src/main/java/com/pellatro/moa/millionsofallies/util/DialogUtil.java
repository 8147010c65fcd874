/*
 * Wraps a title-less dialog that holds only a spinner; building one already shows it, so show is
 * needed only to display it again after dismiss.
 */
package com.pellatro.moa.millionsofallies.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中对话框，创建时即显示
 */
public class DialogUtil {
    private Dialog dialog;

    public DialogUtil(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        // Neither the back key nor an outside tap can close it; whoever created it must call
        // dismiss.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void show() {
        dialog.show();
    }

    public boolean isShow() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
