package com.dravatia.spotconnectapp.ListAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dravatia.spotconnectapp.Models.Contact;
import com.dravatia.spotconnectapp.UIElements.ContactSelectRow;

import java.util.List;

/**
 * An adapter implementation designed to show a list of contacts
 * on a view, with the added ability to check or uncheck contacts.
 *
 */
public class MultiSelectContactAdapter extends ArrayAdapter<Contact>
{
	/**
	 * Contains information about what contacts should 
	 * be selected or unselected.
	 *
	 */
	public interface SelectionManager
	{
		/**
		 * Returns -yes- if the contact at the given position
		 * should be marked as checked.
		 * @param contact	- The contact being displayed.
		 * @param position	- The contact's position in the 
		 * 					array of displayed contacts.
		 * @return	-yes- if and only if the contact should 
		 * 			be checked
		 */
		public boolean contactIsSelected(Contact contact, int position);		
	}
	
	/**
	 * Checked state is kept outside the adapter. The manager is asked again on every getView, so
	 * call notifyDataSetChanged after a selection changes.
	 */
	private SelectionManager _manager;
	private List<Contact> _contacts;
	
	public MultiSelectContactAdapter(Context context) {
		super(context, 0);
	}
	
	/**
	 * Sets the list of contacts that the adapter is meant to 
	 * display
	 * @param contacts - A list of contacts.
	 */
	public void setContacts(List<Contact> contacts) {
		_contacts = contacts;
	}
	
	/**
	 * Sets the object that will direct the adapter as to
	 * what contacts should be checked off.
	 * @param manager	- A selection manager object
	 */
	public void setSelectionManager(SelectionManager manager) {
		_manager = manager;
	}
	
	@Override
    public boolean areAllItemsEnabled ()
	{
        // Returning false makes the list ask isEnabled for each row, and positions with no contact
        // are then disabled.
        return false;
    }
	
    @Override
    public boolean isEnabled(int position) 
    {
        return getItem(position) != null;
    }
    
	@Override
	public int getCount() 
	{
		return _contacts == null ? 0 : _contacts.size();
	}
	
	@Override
    public Contact getItem(int position) 
	{
		// No bounds check here: a position past the end of a non-null list throws
		// IndexOutOfBoundsException.
		return _contacts == null ? null : _contacts.get(position);
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ContactSelectRow row = null;
		
	    if(convertView == null) {
	        row = new ContactSelectRow(this.getContext());
	    } else {
	        row = (ContactSelectRow)convertView;
	    }
	    
	    Contact contact = this.getItem(position);
	    row.setText(contact.fullName());
	    // Without a selection manager every row shows unchecked. The position passed on is the
	    // index in the contact list.
	    row.setSelected(_manager != null &&
	    				_manager.contactIsSelected(contact, position));
	   
	    return row;
	}
	   
}
