/*
 * Supplies BasePanel with a photo-source sheet of four rows, each inflated from its own layout.
 * The first row is a title that cannot be clicked. It is followed by camera, gallery and cancel
 * rows, which report positions 1, 2 and 3. PhotoHelper's listener matches those positions.
 */
package com.dalnotra.qob.photo;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.dalnotra.qob.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoDialog extends BasePanel {
    public PhotoDialog(Activity context) {
        super(context);
    }

    @Override
    protected LinearLayout getContentView() {
        return (LinearLayout) View.inflate(mContext, R.layout.es_photo_dialog_layout, null);
    }

    @Override
    protected List<DialogItem> getDialogList() {
        List<DialogItem> items = new ArrayList<>();
        // The title sits at position 0 and is made non-clickable, so tapping it reports nothing.
        DialogItem item = new DialogItem(R.string.c_profile_photo_dialog_title, R.layout.es_photo_dialog_top_item);
        item.setClickable(false);
        items.add(item);
        items.add(new DialogItem(R.string.c_profile_photo_camera, R.layout.es_photo_dialog_middle_item));
        items.add(new DialogItem(R.string.c_profile_photo_gallery, R.layout.es_photo_dialog_bottom_item));
        // The cancel row is clickable at position 3; PhotoHelper's listener only dismisses the
        // dialog for it.
        items.add(new DialogItem(R.string.cancel, R.layout.es_photo_dialog_single_item));
        return items;
    }
}
