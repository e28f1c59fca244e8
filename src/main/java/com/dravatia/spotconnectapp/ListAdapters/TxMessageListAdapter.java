/*
 * Binds a list of TxMessage objects to reused TxMessageRow views, handing each row its message,
 * its position and one shared delete listener. The editing flag turns on deleting and, while it is
 * on, turns off clicking. Outside editing, rows are clickable only once setRowsClickable(true) is
 * called. The setters and toggleEditing only store flags, so visible rows change only when the
 * list is redrawn, such as after notifyDataSetChanged.
 */
package com.dravatia.spotconnectapp.ListAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dravatia.spotconnectapp.Models.txmessage.TxMessage;
import com.dravatia.spotconnectapp.UIElements.TxMessageRow;

import java.util.ArrayList;

public class TxMessageListAdapter extends ArrayAdapter<TxMessage> 
{

	ArrayList<TxMessage> _messages;
	private boolean _editing = false;
	OnRowDeleteListener _deleteListener;
	private boolean _rowsClickable = false;
	
	public TxMessageListAdapter(Context context) {
		super(context, 0);
	}
	
	public void toggleEditing() {
		_editing = !_editing;
	}
	
	public boolean editing() {
		return _editing;
	}
	
	public void setEditing(boolean editing) {
		_editing = editing;
	}
	
	public void setOnDeleteListener(OnRowDeleteListener listener) {
		_deleteListener = listener;
	}
	
	/**
	 * Sets whether the rows of the list will be clickable or not.
	 * Default is -false-.
	 */
	public void setRowsClickable(boolean clickable) {
		_rowsClickable = clickable;
	}
	
	public void setMessages(ArrayList<TxMessage> messages) {
		_messages = messages;
	}
	
	@Override
	public int getCount() {
		return _messages != null ? _messages.size() : 0;
	}
	
	@Override
    public TxMessage getItem(int position) {
		// Returns null when no list is set or the position is at or past the end of the list.
		return _messages != null && position < this.getCount()
				? _messages.get(position) : null;
		
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		TxMessageRow row = null;
		
	    if(convertView == null) {
	        row = new TxMessageRow(this.getContext());
	    } else {
	        row = (TxMessageRow)convertView;
	    }
	    
	    TxMessage message = this.getItem(position);
	    row.setMessage(message);
	    row.setDeletable(_editing);
	    row.setOnDeleteListener(_deleteListener);
	    row.setPosition(position);
	    row.setClickable(_rowsClickable && !_editing);
	   
	    return row;
	}
}
