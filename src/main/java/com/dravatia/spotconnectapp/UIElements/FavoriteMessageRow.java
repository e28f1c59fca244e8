/*
 * A list row that shows a favorite message's text through TextRow's inflated layout and adds edit
 * and delete buttons. TextRow's constructor calls _setup, which here also wires both buttons to
 * this row's onClick. onClick passes the row itself to the listener, so the listener calls
 * message() to learn which FavoriteMessage was acted on. setMessage and setListener only store
 * references and can be called in either order after construction.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.dravatia.spotconnectapp.Models.FavoriteMessage;
import com.velretor.spotconnect.app.R;

public class FavoriteMessageRow extends TextRow implements View.OnClickListener
{
    public interface FavoriteMessageRowListener
    {
        public void rowReceivedEditAction(FavoriteMessageRow row);
        public void rowReceivedDeleteAction(FavoriteMessageRow row);
    }

    FavoriteMessage _message;
    FavoriteMessageRowListener _listener;

    Button _editButton;
    Button _deleteButton;

    public FavoriteMessageRow(Context context)
    {
        super(context);
    }

    public FavoriteMessageRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Runs from TextRow's constructor after the layout is inflated, so both lookups find their
     * buttons. The buttons are made non-focusable so that the row keeps focus instead of its
     * buttons.
     */
    public void _setup(Context context)
    {
        super._setup(context);

        _editButton = (Button)findViewById(R.id.edit_button);
        _editButton.setOnClickListener(this);
        _editButton.setFocusable(false);

        _deleteButton = (Button)findViewById(R.id.delete_button);
        _deleteButton.setOnClickListener(this);
        _deleteButton.setFocusable(false);
    }

    public int layoutResource()
    {
        return R.layout.favorite_message_row;
    }

    /**
     * An enabled row gets the state-list grey background and a disabled row gets the plain grey
     * one.
     */
    public void setEnabled(boolean enable)
    {
        super.setEnabled(enable);

        int resource;

        if(enable)
            resource = R.drawable.button_grey_states;
        else
            resource = R.drawable.button_grey;

        setBackgroundResource(resource);
    }

    public void setMessage(FavoriteMessage message)
    {
        _message = message;
    }

    public FavoriteMessage message()
    {
        return _message;
    }

    public void setListener(FavoriteMessageRowListener listener)
    {
        _listener = listener;
    }

    private void setButtonVisible(Button button, boolean visible)
    {
        int visibility = visible ? View.VISIBLE : View.GONE;
        button.setVisibility(visibility);
    }

    public void setDeleteButtonVisibile(boolean visible)
    {
        setButtonVisible(_deleteButton, visible);
    }

    public void setEditButtonVisible(boolean visible)
    {
        setButtonVisible(_editButton, visible);
    }

    /**
     * Clicks are dropped until a listener is set, and the clicked view's id selects which callback
     * fires.
     */
    public void onClick(View view)
    {
        if(_listener == null)
            return;

        int id = view.getId();

        if(id == R.id.edit_button)
        {
            _listener.rowReceivedEditAction(this);
        }
        else if(id == R.id.delete_button)
        {
            _listener.rowReceivedDeleteAction(this);
        }
    }
}
