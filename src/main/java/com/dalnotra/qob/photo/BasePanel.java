/*
 * Builds a dialog anchored at the bottom of the screen from a list of item rows, and reports taps
 * on those rows to one listener. Subclasses supply the container layout through getContentView and
 * the rows through getDialogList. The first call to show() runs initDialog, which inflates each
 * row from its own layout, fills its text, wires clicks for clickable rows and appends the row to
 * the container. The dialog is built once and reused by later show() calls. isShow and dismiss do
 * nothing harmful when the dialog was never built.
 */
package com.dalnotra.qob.photo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnotra.qob.R;

import java.util.List;

/**
 * 各种custom panel dialog的基类
 */
public abstract class BasePanel {
    /**
     * Used by the three shorter constructors. Only the four-argument constructor takes another
     * style.
     */
    private static final int DEFAULT_DIALOG_STYLE = R.style.PayDialogStyle;
    protected Context mContext;
    private LinearLayout mContentView;
    private int mDialogStyle;
    /**
     * Stays null until the first show(). That null is how show() knows it must still build the
     * dialog.
     */
    private CustomDialog mDialog;
    /**
     * Whatever a constructor or setItems stores here is replaced by getDialogList() when
     * initDialog runs.
     */
    private List<DialogItem> mItems;
    private OnSelectedItemListener mItemListener;
    /**
     * Can only be set through a constructor, and it is attached once, when the dialog is built.
     */
    private DialogInterface.OnDismissListener mDismissListener;

    /**
     * Called once per build; every row view is added to the returned layout, which then becomes
     * the dialog content.
     */
    protected abstract LinearLayout getContentView();
    /**
     * The list order sets the position each row reports; a null list produces a dialog with no
     * rows.
     */
    protected abstract List<DialogItem> getDialogList();

    public BasePanel(Context context) {
        this(context, null);
    }

    public BasePanel(Context context, List<DialogItem> items) {
        this(context, items, null);
    }

    public BasePanel(Context context, List<DialogItem> items,
                     DialogInterface.OnDismissListener dismissListener) {
        this(context, DEFAULT_DIALOG_STYLE, items, dismissListener);
    }

    public BasePanel(Context context, int dialogStyle, List<DialogItem> items,
                     DialogInterface.OnDismissListener dismissListener) {
        this.mContext = context;
        this.mDialogStyle = dialogStyle;
        this.mItems = items;
        this.mDismissListener = dismissListener;
    }

    public void setOnSelectedItemListener(OnSelectedItemListener listener) {
        this.mItemListener = listener;
    }

    /**
     * This value is overwritten by getDialogList() when the dialog is first built, so it has no
     * effect on the rows.
     */
    public void setItems(List<DialogItem> dialogItems) {
        this.mItems = dialogItems;
    }

    /**
     * Runs only from show(), and only while mDialog is still null, so rows are never added twice.
     */
    private void initDialog() {
        this.mDialog = new CustomDialog(this.mContext, this.mDialogStyle);
        this.mContentView = this.getContentView();
        this.mItems = this.getDialogList();
        int i;
        if (this.mItems != null) {

            for (i = 0; i < this.mItems.size(); i++) {
                final DialogItem dialogItem = this.mItems.get(i);
                // Each row layout must contain a TextView with id dialog_item_text; otherwise
                // findViewById returns null and setText throws.
                LinearLayout itemView = (LinearLayout) LayoutInflater.from(this.mContext).inflate(dialogItem.getViewId(), null);
                TextView textView = (TextView) itemView.findViewById(R.id.dialog_item_text);

                // The literal text wins; the string resource id is used when the text is null or
                // empty.
                if (TextUtils.isEmpty(dialogItem.getText())) {
                    textView.setText(dialogItem.getTextId());
                } else {
                    textView.setText(dialogItem.getText());
                }

                // The index counts every row, clickable or not; for example, the third row always
                // reports position 2.
                final int position = i;
                // Rows that are not clickable get no click handler, so they never reach the
                // listener.
                if (dialogItem.isClickable()) {
                    itemView.setOnClickListener(new OnItemClick(dialogItem, mDialog) {
                        @Override
                        public void onClick(View view) {
                            // The listener is read at click time, so one set after show() still
                            // receives taps.
                            if (BasePanel.this.mItemListener != null) {
                                BasePanel.this.mItemListener.onSelectedItem(view, position, dialogItem);
                            }
                            // The subclass listener runs before OnItemClick's own onClick
                            // handling.
                            super.onClick(view);
                        }
                    });
                }
                this.mContentView.addView(itemView);
            }
        }

        // Anchor the dialog at the bottom of the screen, spanning its full width
        WindowManager.LayoutParams layoutParams = this.mDialog.getWindow().getAttributes();
        layoutParams.x = 0;
        layoutParams.y = (-DisplayUtil.getScreenHeight());
        layoutParams.gravity = Gravity.BOTTOM;
        // Keeps the rows from shrinking to their content width.
        this.mContentView.setMinimumWidth(DisplayUtil.getScreenWidth());
        this.mDialog.onWindowAttributesChanged(layoutParams);
        // With both disabled, neither the back key nor a touch outside closes the dialog; only
        // dismiss() or code reached from a row click does.
        this.mDialog.setCanceledOnTouchOutside(false);
        this.mDialog.setCancelable(false);
        this.mDialog.setContentView(this.mContentView);
        if (this.mDismissListener != null) {
            this.mDialog.setOnDismissListener(this.mDismissListener);
        }
    }

    /**
     * Returns false before the first show(), because no dialog exists yet.
     */
    public boolean isShow() {
        boolean bool;
        if (this.mDialog == null) {
            bool = false;
        } else {
            bool = this.mDialog.isShowing();
        }
        return bool;
    }

    /**
     * The first call builds the dialog; calls made while it is visible change nothing.
     */
    public void show() {
        if (this.mDialog == null) {
            this.initDialog();
        }
        if (!this.mDialog.isShowing()) {
            this.mDialog.show();
        }
    }

    public void dismiss() {
        if ((this.mDialog != null) && (this.mDialog.isShowing())) {
            this.mDialog.dismiss();
        }
    }

    /**
     * The position is the row's index in getDialogList() order, including rows that cannot be
     * clicked.
     */
    public static abstract interface OnSelectedItemListener {
        public abstract void onSelectedItem(View view, int position, DialogItem item);
    }

    /**
     * A non-static inner class, so each instance holds a reference to its BasePanel.
     */
    class CustomDialog extends Dialog {
        protected CustomDialog(Context context){
            // A theme of 0 makes Dialog fall back to its default theme.
            this(context, 0);
        }
        protected CustomDialog(Context context, int theme){
            super(context, theme);
        }
        protected CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener){
            super(context, cancelable, cancelListener);
        }

        @SuppressWarnings("all")
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps the soft keyboard hidden when the dialog opens and resizes the window if the
            // keyboard appears.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
