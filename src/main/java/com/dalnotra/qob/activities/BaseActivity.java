/*
 * Screen behaviour shared by every activity: one loading dialog fragment added and removed through
 * fragment transactions, a builder for untitled dialogs made from a layout, and access to the
 * content root. showProgressDialog always dismisses first, so at most one loading fragment is
 * tracked at a time.
 */
package com.dalnotra.qob.activities;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dalnotra.qob.fragments.LoadingDialogFragment;

/**
 * Base of every screen: the progress dialog, custom dialogs and the root of the content view.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * The loading fragment currently added, or null; dismissDialog clears it.
     */
    private LoadingDialogFragment loadingDialog;

    public void showProgressDialog() {
        showProgressDialog(null);
    }

    /**
     * Shows the non-cancelable progress dialog with the message (or the layout's default text).
     * A dialog already showing is replaced.
     */
    public void showProgressDialog(String message) {
        dismissDialog();
        loadingDialog = new LoadingDialogFragment();
        loadingDialog.setMessage(message);
        // commitAllowingStateLoss lets this run after onSaveInstanceState without throwing, but
        // the change may be lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction().add(loadingDialog, "loading").commitAllowingStateLoss();
    }

    /**
     * Closes the progress dialog; does nothing when none is showing.
     */
    public void dismissDialog() {
        if (loadingDialog != null) {
            getSupportFragmentManager().beginTransaction().remove(loadingDialog).commitAllowingStateLoss();
            loadingDialog = null;
        }
    }

    /**
     * A dialog whose content is the given layout, ready for findViewById; the caller shows it.
     */
    public static Dialog getCustomDialog(Context context, int layoutRes) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        return dialog;
    }

    /**
     * The root view of the layout given to setContentView.
     */
    public View getRootView() {
        // android.R.id.content is the frame that the setContentView layout is placed into, so its
        // first child is that layout; the result is null if no content was set.
        return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }
}
