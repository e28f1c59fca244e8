/*
 * Binds a list of PredefinedMessage objects to reused GroupRow views. Each row shows its message's
 * text and is marked selected when its position equals the selected index or its pk equals the
 * selected message key.
 */
package com.dravatia.spotconnectapp.ListAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dravatia.spotconnectapp.Models.PredefinedMessage;
import com.dravatia.spotconnectapp.UIElements.GroupRow;

import java.util.ArrayList;

public class MessageListAdapter extends ArrayAdapter<PredefinedMessage> 
{

	ArrayList<PredefinedMessage> _messages;
	/**
	 * Both default to -1, so until a setter is called no row position matches the index. The two
	 * tests are ORed, so one index and one key can highlight two different rows.
	 */
	int _index = -1;
	int _selectedMessagePk = -1;
	
	public MessageListAdapter(Context context) {
		super(context, 0);
	}
	
	public void setMessages(ArrayList<PredefinedMessage> groups) {
		_messages = groups;
	}
	
	public void setSelectedIndex(int index) {
		_index = index;
	}
	
	public void setSelectedMessagePk(int pk) {
		_selectedMessagePk = pk;
	}
	
	@Override
	public int getCount() {
		return _messages != null ? _messages.size() : 0;
	}
	
	@Override
    public PredefinedMessage getItem(int position) {
		return _messages != null && position < this.getCount() 
				? _messages.get(position) : null;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		GroupRow row = null;
		
	    if(convertView == null) {
	        row = new GroupRow(this.getContext());
	    } else {
	        row = (GroupRow)convertView;
	    }
	    
	    PredefinedMessage msg = this.getItem(position);
	    row.setText(msg.text());
	    row.setSelected(position == _index 
	    		|| _selectedMessagePk == msg.pk());
	   
	    return row;
	}
}
