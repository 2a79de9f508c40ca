package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Rows of a list dialog, one text each, in the array's order.
 */
public class CommonDialogAdapter extends ArrayAdapter<String> {

    public CommonDialogAdapter(Context context, String[] listItems) {
        super(context, android.R.layout.simple_list_item_1, listItems);
    }
}
