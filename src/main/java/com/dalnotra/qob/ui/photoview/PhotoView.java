/*
 * ImageView subclass with only a code constructor, so it is created in code rather than inflated
 * from XML.
 */
package com.dalnotra.qob.ui.photoview;

import android.content.Context;
import android.widget.ImageView;

/**
 * A full-page picture of the photo pager (an ImageView: shown whole and centred).
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }
}
