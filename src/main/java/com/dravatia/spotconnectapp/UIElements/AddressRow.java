package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;
import android.util.AttributeSet;

import com.velretor.spotconnect.app.R;

/**
 * Text row inflated from the address_row layout by the parent constructor.
 */
public class AddressRow extends TextRow {

    public AddressRow(Context context) {
        super(context);
    }

    public AddressRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public int layoutResource() {
        return R.layout.address_row;
    }
}
