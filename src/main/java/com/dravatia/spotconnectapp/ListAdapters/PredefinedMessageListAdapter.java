package com.dravatia.spotconnectapp.ListAdapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dravatia.spotconnectapp.Models.PredefinedMessage;
import com.dravatia.spotconnectapp.UIElements.SortableRow;
import com.velretor.spotconnect.app.R;

import java.util.List;

/**
 * Two sections, each led by a header row. Position 0 is the first header, then the device
 * messages, then the second header, then the other messages. With 3 device and 2 other messages,
 * the headers sit at 0 and 4, device messages at 1–3, other messages at 5–6, and the count is 7.
 */
public class PredefinedMessageListAdapter extends ArrayAdapter<PredefinedMessage> 
{

	private List<PredefinedMessage> _deviceMessages;
	private List<PredefinedMessage> _otherMessages;
	private boolean _sortEnabled;
	private OnRowDeleteListener _listener;
	private boolean _clickEnabled;
	private Context _context;
	String headerOne;
	String headerTwo;
	
	public PredefinedMessageListAdapter(Context context) {
		super(context, -1 );
		this._context = context;
		Resources res = this._context.getResources();
		// Header strings are read once, here, so later resource changes need a new adapter.
		headerOne = res.getString(R.string.pdm_list_section_one_header);
		headerTwo = res.getString(R.string.pdm_list_section_two_header);
	}
	
	public void setOnDeleteRowListener(OnRowDeleteListener listener) {
		_listener = listener;
	}
	
	/**
	 * Sets whether predefined messages can be deleted and reordered.
	 */
	public void setSortEnabled(boolean enable) {		
		_sortEnabled = enable;
	}
	
	/**
	 * Returns whether rows can be reordered or deleted
	 */
	public boolean sortEnabled() {
		return _sortEnabled;
	}
	
	/**
	 * Sets whether predefined items in the list can be clicked.
	 */
	public void setClickEnabled(boolean enable) {
		_clickEnabled = enable;
	}
	
	/**
	 * Returns whether all predefined items can be clicked
	 */
	public boolean clickEnabled() {
		return _clickEnabled;
	}
	
	
	public void setDeviceMessages(List<PredefinedMessage> messages) {
		_deviceMessages = messages;
	}
	
	public void setOtherMessages(List<PredefinedMessage> messages) {
		_otherMessages = messages;
	}
	
	/**
	 * Returns true if and only if the list is displaying any
	 * messages besides the two section headers
	 */
	public boolean isDisplayingResources() {
		return this.getCount() > 2;
	}
	
	@Override
	public int getCount() 
	{
		int num = 0;
		if (_deviceMessages != null)
			num += _deviceMessages.size();
		if (_otherMessages != null)
			num += _otherMessages.size();
		
		// Both headers are always counted, so an empty list still reports 2.
		return num+2;
	}
	
	@Override
    public PredefinedMessage getItem(int position) 
    {
		int deviceResourcesSize = 0;
		if (this._deviceMessages != null)
			deviceResourcesSize = this._deviceMessages.size();
		// Headers map to null, and getView and isEnabled use that null to spot them. Other
		// messages start two past the device count: with 3 device messages, position 5 is index
		// 5-1-3-1 = 0.
		if (position == 0) // section 1
			return null;
		else if (position == deviceResourcesSize + 1) // section 2
			return null;
		else if (position <= deviceResourcesSize)
			return this._deviceMessages.get(position-1);
		else 
			return this._otherMessages.get(position-1-deviceResourcesSize-1);
    }
	
	public void removeItem(int position)
	{
		int deviceResourcesSize = 0;
		if (this._deviceMessages != null)
			deviceResourcesSize = this._deviceMessages.size();
		// Header positions are ignored. Removal edits the backing lists in place, so callers must
		// refresh the list afterwards.
		if (position == 0) // section 1
			return;
		else if (position == deviceResourcesSize + 1) // section 2
			return;
		else if (position <= deviceResourcesSize)
			this._deviceMessages.remove(position-1);
		else 
			this._otherMessages.remove(position-1-deviceResourcesSize-1);
	}
	
	/**
	 * start and end are list positions that include both headers.
	 */
	public void swapMessageIndex(int start, int end)
	{
		PredefinedMessage msg;
		int deviceResourcesSize = 0;
		if (this._deviceMessages != null)
			deviceResourcesSize = this._deviceMessages.size();
		
		// moving from first section 
		if (start <= deviceResourcesSize+1)
		{
			// now take out that message and move everything back
            msg = this._deviceMessages.remove(start-1);
            
            // staying in 1st section (device defined)
            if (end < deviceResourcesSize + 1)
            	this._deviceMessages.add(end-1, msg);
            else // move to 2nd section (ready to use starter kit)
            	this._otherMessages.add(end-1-deviceResourcesSize, msg);
		}
		// moving from ready to use
		else
		{
			// now take out that message and move everything back
	        msg = this._otherMessages.remove(start-2-deviceResourcesSize);
	        
	        // Dropping onto the second header's position (device count + 1) appends to the device
	        // messages. A later end lands in the other list at end-2-count: with 3 device
	        // messages, end 5 gives index 0.
	        if (end <= deviceResourcesSize + 1)
	        	this._deviceMessages.add(end-1, msg);
	        else
	        	this._otherMessages.add(end-2-deviceResourcesSize, msg);
		}
	}
	
	@Override
    public boolean areAllItemsEnabled ()
	{
        return false;
    }
	
    @Override
    public boolean isEnabled(int position) 
    {
        // Headers are never enabled. Message rows are enabled only while clicks are on.
        return _clickEnabled && getItem(position) != null;
    }
   
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		SortableRow row = null;
		
	    if(convertView == null) {
	        row = new SortableRow(this.getContext());
	    } else {
	        row = (SortableRow)convertView;
	    }
	    
	    PredefinedMessage msg = this.getItem(position);
	    if (msg == null)
	    {
	    	// Header text is picked by position: 0 gets the first header and any other null
	    	// position gets the second.
	    	row.setIsHeader(true);
	    	if (position ==0)
	    		row.setText(headerOne);
	    	else
	    		row.setText(headerTwo);
	    }
	    else
	    {
		    row.setIsHeader(false);
		    row.setText(msg.text());
		    row.setPosition(position);
		    row.setOnDeleteListener(_listener);
		    row.enableDeleteing(_sortEnabled);
		    row.enableSorting(_sortEnabled);
		    // Click arrows are hidden while sorting, because rows then show delete and sort
		    // controls.
		    boolean arrows = _clickEnabled && !_sortEnabled;
		    row.showClickArrow(arrows);
	    }
	   
	    return row;
	}

}
