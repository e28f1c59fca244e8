/*
 * A CheckMarkRow that inflates contact_select_row instead, keeping the parent's checkmark lookup
 * and setSelected behaviour.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velretor.spotconnect.app.R;

public class ContactSelectRow extends CheckMarkRow {

    ImageView _checkMark;

    public ContactSelectRow(Context context) {
        super(context);
    }

    public ContactSelectRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int layoutResource() {
        return R.layout.contact_select_row;
    }

}
