/*
 * Binds a list of TrackSession objects to reused TrackSessionRow views, passing each row its
 * session, its position and one shared delete listener. The editing flag makes rows deletable and,
 * while it is on, makes them unclickable. Otherwise, rows are clickable only after
 * setRowsClickable(true). None of the setters refresh the list, so the caller must call
 * notifyDataSetChanged for visible rows to reflect a change.
 */
package com.dravatia.spotconnectapp.ListAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dravatia.spotconnectapp.Models.txmessage.TrackSession;
import com.dravatia.spotconnectapp.UIElements.TrackSessionRow;

import java.util.ArrayList;

public class TrackSessionListAdapter extends ArrayAdapter<TrackSession> 
{

	ArrayList<TrackSession> _sessions;
	OnRowDeleteListener _deleteListener;
	private boolean _editing = false;
	private boolean _rowsClickable = false;
	
	public TrackSessionListAdapter(Context context) {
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
	public void setRowsClickable(boolean click) {
		_rowsClickable = click;
	}
	
	public void setSessions(ArrayList<TrackSession> sessions) {
		_sessions = sessions;
	}
	
	@Override
    public TrackSession getItem(int position) {
		// With no sessions set, getCount is 0, so any non-negative position returns null without
		// touching the list.
		return position < this.getCount()
				? _sessions.get(position) : null;		
    }
	
	@Override
	public int getCount() {
		return _sessions != null ? _sessions.size() : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		TrackSessionRow row = null;
		
	    if(convertView == null) {
	        row = new TrackSessionRow(this.getContext());
	    } else {
	        row = (TrackSessionRow)convertView;
	    }
	    
	    TrackSession session = this.getItem(position);
	    row.setTrackSession(session);
	    row.setDeletable(_editing);
	    row.setOnDeleteListener(_deleteListener);
	    row.setPosition(position);
	    // For example, clickable true and editing true gives false, so rows in edit mode ignore
	    // taps.
	    row.setClickable(_rowsClickable && !_editing);
	   
	    return row;
	}
}
