/*
 * Builds the payment choice panel for BasePanel: a layout to host the rows and an ordered list of
 * four rows. The list order fixes the positions that PayHelper's selection listener switches on.
 * Position 0 is the title, 1 and 2 start the two payment flows, and 3 is cancel.
 */
package com.dalnotra.qob.utils.pay;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.dalnotra.qob.R;
import com.dalnotra.qob.photo.BasePanel;
import com.dalnotra.qob.photo.DialogItem;

import java.util.ArrayList;
import java.util.List;

public class PayDialog extends BasePanel {

	public PayDialog(Activity context) {
		super(context);
	}

	@Override
	protected LinearLayout getContentView() {
		return (LinearLayout) View.inflate(mContext, R.layout.es_pay_dialog_layout, null);
	}

	@Override
	protected List<DialogItem> getDialogList() {
		List<DialogItem> items = new ArrayList<DialogItem>();
		
		DialogItem item = new DialogItem(R.string.c_profile_pay_dialog_title, R.layout.es_pay_dialog_top_item);
		// The title row can't be picked, so only positions 1 to 3 produce selections.
		item.setClickable(false);
		
		items.add(item);
		items.add(new DialogItem(R.string.c_profile_pay_camera, R.layout.es_pay_dialog_middle_item));
		items.add(new DialogItem(R.string.c_profile_pay_gallery, R.layout.es_pay_dialog_bottom_item));
		items.add(new DialogItem(R.string.cancel, R.layout.es_pay_dialog_single_item));
		
		return items;
	}


}
