/*
 * Text row built from the dark_header_row layout; ContactComponentDialog uses it for its section
 * header rows.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;
import android.util.AttributeSet;

import com.velretor.spotconnect.app.R;

public class DarkHeaderRow extends TextRow {

    public DarkHeaderRow(Context context) {
        super(context);
    }

    public DarkHeaderRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int layoutResource() {
        return R.layout.dark_header_row;
    }
}
