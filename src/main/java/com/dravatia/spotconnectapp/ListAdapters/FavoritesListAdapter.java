/*
 * Supplies FavoriteMessageRow views for a list of FavoriteMessage objects, reusing recycled rows
 * and pushing two shared flags into each row as it is bound. The editing flag decides whether a
 * row shows its delete button or its edit button, and the row-selection flag sets whether each row
 * is enabled. All rows share one listener. toggleEditing and enableRowSelection refresh the list
 * themselves, while setMessages and setEditing only store their value, so the caller must call
 * notifyDataSetChanged for visible rows to change.
 */
package com.dravatia.spotconnectapp.ListAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dravatia.spotconnectapp.Models.FavoriteMessage;
import com.dravatia.spotconnectapp.UIElements.FavoriteMessageRow;

import java.util.ArrayList;

public class FavoritesListAdapter extends ArrayAdapter<FavoriteMessage> 
{

	ArrayList<FavoriteMessage> _messages;
	FavoriteMessageRow.FavoriteMessageRowListener _listener;
	
	boolean _editing = false;
	boolean _rowsEnabled = false;
	
	public FavoritesListAdapter(Context context) {
		super(context, 0);
	}
	
	public void setFavoriteRowListener(FavoriteMessageRow.FavoriteMessageRowListener listener) {
		_listener = listener;
	}
	
	public void setMessages(ArrayList<FavoriteMessage> messages) {
		_messages = messages;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn before setMessages is called.
		return _messages != null ? _messages.size() : 0;
	}
	
	public void toggleEditing() {
		_editing = !_editing;
		this.notifyDataSetChanged();
	}
	
	public void setEditing(boolean editing) {
		_editing = editing;
	}
	
	public boolean editing() {
		return _editing;
	}
	
	public void enableRowSelection(boolean enable) {
		_rowsEnabled = enable;
		this.notifyDataSetChanged();
	}
	
	public boolean rowSelectionEnabled() {
		return _rowsEnabled;
	}
	
	@Override
    public FavoriteMessage getItem(int position) {
		// Returns null when no list is set or the position is at or past the end of the list.
		return _messages != null && position < this.getCount() 
				? _messages.get(position) : null;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		FavoriteMessageRow row = null;
		
	    if(convertView == null) {
	        row = new FavoriteMessageRow(this.getContext());
	    } else {
	        row = (FavoriteMessageRow)convertView;
	    }
	    
	    FavoriteMessage message = this.getItem(position);
	    row.setText(message.text());
	    row.setMessage(message);
	    row.setListener(_listener);
	    row.setDeleteButtonVisibile(_editing);
	    row.setEditButtonVisible(!_editing);
	    row.setEnabled(_rowsEnabled);
	   
	    return row;
	}

}
