/*
 * Base class for single-text rows. Each subclass names a layout, and the constructor inflates that
 * layout into the row and then finds its text view.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;

public abstract class TextRow extends LinearLayout
{
    private TextView _textView;

    public TextRow(Context context)
    {
        super(context);
        _setup(context);
    }

    public TextRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _setup(context);
    }

    /**
     * This runs inside the constructor, so layoutResource and any subclass override of _setup run
     * before the subclass's field initializers and constructor body.
     */
    protected void _setup(Context context)
    {
        LayoutInflater inflater =
            (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int resource = layoutResource();
        inflater.inflate(resource, this);

        _textView = (TextView)findViewById(R.id.text);
    }

    public void setText(String text)
    {
        _textView.setText(text);
    }

    public abstract int layoutResource();
}
