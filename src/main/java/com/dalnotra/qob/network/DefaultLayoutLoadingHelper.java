/*
 * Keeps exactly one of three sibling views visible: show() sets the chosen one VISIBLE and the
 * other two GONE. The no-data TextView is reused both for the error text, whose tap runs the
 * stored Command, and for caller-supplied empty text with its own listener. Each call replaces the
 * listener set by the previous one.
 */
package com.dalnotra.qob.network;

import android.view.View;
import android.widget.TextView;

/**
 * Switches a screen between its main layout, its no-data layout (a TextView used for the empty
 * and the error message) and its loading layout (a ProgressBar), found by id under root.
 */
public class DefaultLayoutLoadingHelper {

    public interface Command {
        void exe();
    }

    private View mainLayout;
    private TextView noDataLayout;
    private View loadingLayout;
    private Command command;

    /**
     * Only looks the three views up; what shows stays as the layout has it.
     */
    public DefaultLayoutLoadingHelper(View root, int mainId, int noDataId, int loadingId) {
        mainLayout = root.findViewById(mainId);
        // The view under noDataId must be a TextView, or this cast throws ClassCastException.
        noDataLayout = (TextView) root.findViewById(noDataId);
        loadingLayout = root.findViewById(loadingId);
    }

    /**
     * The command a tap on the error message runs (a reload).
     */
    public void setLoadCommand(Command command) {
        this.command = command;
    }

    public void showContent() {
        show(mainLayout);
    }

    public void showLoading() {
        show(loadingLayout);
    }

    public void showError() {
        noDataLayout.setText("加载失败，点击重试");
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The command is read at tap time, so one set after showError still runs; with
                // none set, the tap does nothing.
                if (command != null) {
                    command.exe();
                }
            }
        });
        show(noDataLayout);
    }

    public void showEmpty(String text, View.OnClickListener listener) {
        noDataLayout.setText(text);
        noDataLayout.setOnClickListener(listener);
        show(noDataLayout);
    }

    private void show(View view) {
        // Compares by reference, so the three fields must be three distinct views.
        mainLayout.setVisibility(view == mainLayout ? View.VISIBLE : View.GONE);
        noDataLayout.setVisibility(view == noDataLayout ? View.VISIBLE : View.GONE);
        loadingLayout.setVisibility(view == loadingLayout ? View.VISIBLE : View.GONE);
    }
}
