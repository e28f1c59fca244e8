/*
 * A list row that acts as either a section header or a normal item. It switches between sorting
 * mode, which shows a drag handle, and delete mode, which shows a delete button. Flags record each
 * mode so the setters only touch views when a value changes, and leaving sorting mode brings back
 * the arrow choice made through showClickArrow. A delete tap reports the stored position to the
 * OnRowDeleteListener.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravatia.spotconnectapp.ListAdapters.OnRowDeleteListener;
import com.velretor.spotconnect.app.R;

public class SortableRow extends LinearLayout implements View.OnClickListener
{
    private TextView _textView;
    private TextView _headerText;
    private Button _deleteButton;
    private LinearLayout _mainContent;
    private ImageView _dragHandle;
    private ImageView _arrowImage;
    private OnRowDeleteListener _listener;

    private int _position;

    /**
     * These are the current mode flags. _showArrow keeps the requested arrow state so it can be
     * restored after sorting hides the arrow.
     */
    private boolean _isSorting = false;
    private boolean _isDeleting = false;
    private boolean _isHeader = false;
    private boolean _showArrow = false;

    public SortableRow(Context context)
    {
        super(context);
        _setup();
    }

    private void _setup()
    {
        LayoutInflater inflater =
            (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.standard_row, this);

        _headerText = (TextView)findViewById(R.id.headertext);
        _mainContent = (LinearLayout)findViewById(R.id.maincontent);
        _textView = (TextView)findViewById(R.id.text);
        _deleteButton = (Button)findViewById(R.id.delete_row);
        _dragHandle = (ImageView)findViewById(R.id.sort_list_grabber);
        _arrowImage = (ImageView)findViewById(R.id.arrow);

        _deleteButton.setVisibility(View.GONE);
        _enableDragHandle(false);
        _deleteButton.setOnClickListener(this);
    }

    public void setOnDeleteListener(OnRowDeleteListener listener)
    {
        _listener = listener;
    }

    public void setPosition(int position)
    {
        _position = position;
    }

    /**
     * The text goes to the header view when the row is a header, so setIsHeader must be called
     * before setText for the text to appear in the visible view.
     */
    public void setText(String text)
    {
        TextView tv = _isHeader ? _headerText : _textView;
        tv.setText(text);
    }

    public void enableSorting(boolean editing)
    {
        if(_isSorting != editing)
        {
            _isSorting = editing;

            // Sorting hides the arrow. Turning sorting off shows the arrow again only if
            // showClickArrow last asked for it.
            if(_isSorting)
            {
                _enableDragHandle(true);
                _arrowImage.setVisibility(View.GONE);
            }
            else
            {
                _enableDragHandle(false);
                showClickArrow(_showArrow);
            }
        }
    }

    public void enableDeleteing(boolean enable)
    {
        if(_isDeleting != enable)
        {
            _isDeleting = enable;

            int visibility = _isDeleting ? View.VISIBLE : View.GONE;
            _deleteButton.setVisibility(visibility);
        }
    }

    public void showClickArrow(boolean show)
    {
        _showArrow = show;
        int visibility = _showArrow ? View.VISIBLE : View.GONE;
        _arrowImage.setVisibility(visibility);
    }

    /**
     * A header hides the main content and detaches the handle. Turning back into an item
     * re-attaches the handle only while sorting is on.
     */
    public void setIsHeader(boolean header)
    {
        if(_isHeader != header)
        {
            if(header)
            {
                _mainContent.setVisibility(View.GONE);
                _headerText.setVisibility(View.VISIBLE);
                _enableDragHandle(false);
            }
            else
            {
                _mainContent.setVisibility(View.VISIBLE);
                _headerText.setVisibility(View.GONE);
                _enableDragHandle(_isSorting);
            }

            _isHeader = header;
        }
    }

    public void onClick(View v)
    {
        if(_listener != null)
            _listener.onDeleteRowClick(_position);
    }

    /**
     * The handle is added only when it has no parent, because a view that already has a parent
     * can't be added again. It is removed only when _mainContent holds it, and addView places it
     * after the existing children.
     */
    private void _enableDragHandle(boolean enable)
    {
        if(enable)
        {
            _dragHandle.setVisibility(View.VISIBLE);

            if(_dragHandle.getParent() == null)
                _mainContent.addView(_dragHandle);
        }
        else
        {
            _dragHandle.setVisibility(View.GONE);

            if(_dragHandle.getParent() == _mainContent)
                _mainContent.removeView(_dragHandle);
        }
    }
}
