// Stand-in for the Android-PullToRefresh library's PullToRefreshGridView: a PullToRefreshBase whose
// refreshable view is a real GridView (taking the layout's numColumns etc.), inflated from XML.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // Plain GridView; the library returns its own subclass, id R.id.gridview.
        return new GridView(context, attrs);
    }
}
