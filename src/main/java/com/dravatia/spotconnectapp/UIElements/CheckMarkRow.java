/*
 * Text row from the checkmark_row layout with a checkmark image that marks the row as chosen;
 * _setup finds the image and starts it hidden.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.velretor.spotconnect.app.R;

public class CheckMarkRow extends TextRow {
    ImageView _checkMark;

    public CheckMarkRow(Context context) {
        super(context);
    }

    public CheckMarkRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void _setup(Context context) {
        super._setup(context);

        _checkMark = (ImageView)findViewById(R.id.checkmark);
        setSelected(false);
    }

    public int layoutResource() {
        return R.layout.checkmark_row;
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden checkmark takes no layout space.
     */
    public void setSelected(boolean selected) {
        int visibility = (selected ? View.VISIBLE: View.GONE);
        _checkMark.setVisibility(visibility);
    }
}
