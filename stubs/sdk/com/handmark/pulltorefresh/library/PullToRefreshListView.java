// Stand-in for the Android-PullToRefresh library's PullToRefreshListView: a PullToRefreshBase whose
// refreshable view is a real ListView, inflated from XML.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Plain ListView; the library returns its own subclass, id android.R.id.list.
        return new ListView(context, attrs);
    }
}
