/*
 * A TextRow that differs only in its inflated layout, the subject row layout, which must contain a
 * TextView with id text.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;
import android.util.AttributeSet;

import com.velretor.spotconnect.app.R;

public class SubjectRow extends TextRow
{
    public SubjectRow(Context context)
    {
        super(context);
    }

    public SubjectRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public int layoutResource()
    {
        return R.layout.subject_row;
    }
}
