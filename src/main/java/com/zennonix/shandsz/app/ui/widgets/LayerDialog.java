/*
 * Wraps a translucent dialog built once from a layout resource, then sized and placed at a fixed
 * position each time show is called. show sets outside-touch cancelling, an optional cancel
 * listener and the window geometry, lets an optional MaskLayerDialog prepare the content, and then
 * displays the dialog if it is not already showing.
 */
package com.zennonix.shandsz.app.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.utils.MaskLayerDialog;

public class LayerDialog {
    private Context context;

    private int width;
    private int height;
    private int layoutId;
    private int x;
    private int y;
    private Dialog dialog;

    public LayerDialog(Context context, int layoutId, int width, int height, int x, int y) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.layoutId = layoutId;
        this.x = x;
        this.y = y;
        dialog = new Dialog(context, R.style.dialog_translucent);
        dialog.setContentView(layoutId);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show(MaskLayerDialog process , DialogInterface.OnCancelListener listener, boolean isCanceledTouchOutside) {
        dialog.setCanceledOnTouchOutside(isCanceledTouchOutside);//点击窗口外是否取消Dialog
        // A null listener leaves any listener set by an earlier call in place.
        if (listener != null) {
            dialog.setOnCancelListener(listener);
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = x;
        wl.y = y;
        wl.width = width;
        wl.height = height;
        // Passes the edited attributes back so the window takes on the new position and size.
        dialog.onWindowAttributesChanged(wl);
        if (process != null) {
            process.inintLayout(dialog);
        }
        // Skips show when the dialog is already visible, so repeated calls only update its
        // settings.
        if (dialog!=null&&!dialog.isShowing()){
            dialog.show();
        }
    }

    public void dismiss(){
        dialog.dismiss();
    }

}
