/*
 * Base listener for panel rows. Subclasses get the item and dialog as protected fields and call
 * super.onClick to close the dialog; a null or already closed dialog is left alone.
 */
package com.dalnotra.qob.photo;

import android.app.Dialog;
import android.view.View;

/**
 * Click on a panel row. The base handling closes the panel's dialog.
 */
public class OnItemClick implements View.OnClickListener {

    protected DialogItem item;
    protected Dialog dialog;

    public OnItemClick(DialogItem item, Dialog dialog) {
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
