/*
 * A text row for a group with a check mark that shows whether the row is selected; the mark is
 * hidden once setup finishes.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.velretor.spotconnect.app.R;

public class GroupRow extends TextRow
{
    ImageView _checkMark;

    public GroupRow(Context context)
    {
        super(context);
    }

    public GroupRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    protected void _setup(Context context)
    {
        super._setup(context);

        _checkMark = (ImageView)findViewById(R.id.checkmark);

        setSelected(false);
    }

    public int layoutResource()
    {
        return R.layout.group_row;
    }

    /**
     * Selection is shown only through the check mark, which is VISIBLE when selected and GONE
     * otherwise, so it takes no space.
     */
    public void setSelected(boolean selected)
    {
        int visibility = selected ? View.VISIBLE : View.GONE;
        _checkMark.setVisibility(visibility);
    }
}
