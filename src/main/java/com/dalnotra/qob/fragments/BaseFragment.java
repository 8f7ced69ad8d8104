/*
 * Forwards loading-dialog calls to the host activity; nothing happens when the fragment is
 * detached or its activity is not a BaseActivity.
 */
package com.dalnotra.qob.fragments;

import android.support.v4.app.Fragment;

import com.dalnotra.qob.activities.BaseActivity;

/**
 * Base of the tab fragments: the progress dialog of the hosting BaseActivity.
 */
public class BaseFragment extends Fragment {

    public void showProgressDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressDialog();
        }
    }

    public void dismissDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissDialog();
        }
    }
}
