/*
 * Binds a list of Group objects to reused GroupRow views. Each row shows its group's name and is
 * marked selected either by its position or by its group key.
 */
package com.dravatia.spotconnectapp.ListAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dravatia.spotconnectapp.Models.Group;
import com.dravatia.spotconnectapp.UIElements.GroupRow;

import java.util.ArrayList;

public class GroupListAdapter extends ArrayAdapter<Group> 
{

	ArrayList<Group> _groups;
	/**
	 * Both markers default to -1, which matches no position. Either one can mark a row, so with
	 * _index 2 and _chosenGroupPk 7, row 2 and any group with pk 7 both appear selected.
	 */
	int _index = -1;
	int _chosenGroupPk = -1;
	
	public GroupListAdapter(Context context) {
		super(context, 0);
	}
	
	public void setGroups(ArrayList<Group> groups) {
		_groups = groups;
	}
	
	public void setSelectedIndex(int index) {
		_index = index;
	}
	
	public void setSelectedGroupPk(int pk) {
		_chosenGroupPk = pk;
	}
	
	@Override
	public int getCount() {
		return _groups != null ? _groups.size() : 0;
	}
	
	@Override
    public Group getItem(int position) {
		// Returns null when no list is set or the position is past the end of the list.
		return _groups != null && position < this.getCount() 
				? _groups.get(position) : null;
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
	    
	    Group group = this.getItem(position);
	    row.setText(group.name());
	    row.setSelected(position == _index 
	    		|| group.pk() == _chosenGroupPk);
	   
	    return row;
	}
}
