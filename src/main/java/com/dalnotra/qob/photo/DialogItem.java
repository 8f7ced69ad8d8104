/*
 * Describes one panel row by a string resource id, a layout id and a clickable flag.
 */
package com.dalnotra.qob.photo;

/**
 * One row of a bottom panel: its text (a string resource) and the layout of the row.
 */
public class DialogItem {

    private int textId;
    private int viewId;
    /**
     * True unless setClickable(false) is called.
     */
    private boolean clickable = true;

    /**
     * Both arguments are resource ids and are stored without checks.
     */
    public DialogItem(int textId, int viewId) {
        this.textId = textId;
        this.viewId = viewId;
    }

    public int getTextId() {
        return textId;
    }

    public int getViewId() {
        return viewId;
    }

    /**
     * Rows carry no literal text, so the panel shows the string of getTextId().
     */
    public String getText() {
        return null;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
