package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;

import com.velretor.spotconnect.app.R;

/**
 * Text row for the letter headers of AddressesListAdapter's sections.
 */
public class HeaderRow extends TextRow {

    public HeaderRow(Context context) {
        super(context);
    }

    @Override
    public int layoutResource() {
        return R.layout.dark_header_row;
    }
}
