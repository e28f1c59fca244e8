/*
 * Shows exactly two choices, the decimal and the seconds GPS formats, each as an inflated row with
 * a name, an example and a radio button. getView maps position 0 to DECIMAL and any other position
 * to SECONDS. A row checks its radio button when its format equals the preference given to the
 * constructor. A click on either the row or its radio button reports that row's format to the
 * GpsFormatListener, which must be set with setListener before any click happens.
 */
package com.dravatia.spotconnectapp.ListAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravatia.spotconnectapp.Models.User;
import com.velretor.spotconnect.app.R;

/**
 * A formatting adapter meant to display GPS format options to the
 * user.
 *
 */
public class GpsFormatAdapter extends ArrayAdapter<String>
{
	/**
	 * A listener interface that allows the Gps Format adapter
	 * to pass changes in format selection to its containing
	 * view controller.
	 *
	 */
	public interface GpsFormatListener
	{
		void userSelectedFormat(User.GpsFormatPreference pref);
	}
	
	/**
	 * GpsRow is an inner class, so it reads the adapter's _selectedPreference and _listener
	 * directly.
	 */
	private class GpsRow extends LinearLayout
							implements View.OnClickListener {
		
		User.GpsFormatPreference preference;
		TextView nameView;
		TextView exampleView;
		RadioButton button;
		
		public GpsRow(Context context) {
			super(context);
			_setup(context);
		}
		
		private void _setup(Context context) {
			LayoutInflater inflater = 
					(LayoutInflater)context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.gps_row, this);
			
			nameView = (TextView)findViewById(R.id.name);
			exampleView = (TextView)findViewById(R.id.example);
			button = (RadioButton)findViewById(R.id.radioButton1);
			
			button.setOnClickListener(this);
			// The radio button and the whole row both forward clicks here, so tapping anywhere on
			// the row reports its format.
			this.setOnClickListener(this);
		}
		
		public void setFormat(User.GpsFormatPreference pref)
		{
			int nameId;
			int exampleId;
			
			// Any value other than DECIMAL, including null, gets the seconds name and example
			// text.
			if (pref == User.GpsFormatPreference.DECIMAL) {
				nameId = R.string.settings_gps_format_decimal;
				exampleId = R.string.decimal_format_example;
			} else {
				nameId = R.string.settings_gps_format_seconds;
				exampleId = R.string.seconds_format_example;
			}
			
			preference = pref;
			nameView.setText(nameId);
			exampleView.setText(exampleId);
			
			button.setChecked(pref == _selectedPreference);
		}

		@Override
		public void onClick(View v) {
			_listener.userSelectedFormat(preference);
		}
	}
	
	/**
	 * This is only assigned in the constructor, so the checked row stays on the starting
	 * preference until a new adapter is built.
	 */
	User.GpsFormatPreference _selectedPreference;
	private GpsFormatListener _listener;
	
	/**
	 * Initializes the adapter
	 * @param context
	 * @param selectedPreference	- the preference currently in use
	 */
	public GpsFormatAdapter(Context context, 
			User.GpsFormatPreference selectedPreference) {
		super(context, 0);
		_selectedPreference = selectedPreference;
	}
	
	/**
	 * Sets the listener which will receive delegate events
	 * @param listener
	 */
	public void setListener(GpsFormatListener listener) {
		_listener = listener;
	}
	
	@Override
	public int getCount() {
		return 2;		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		GpsRow row = null;
		
	    if(convertView == null) {
	        row = new GpsRow(this.getContext());
	    } else {
	        row = (GpsRow)convertView;
	    }
	    
	    User.GpsFormatPreference pref;
	    if (position == 0) {
	    	pref = User.GpsFormatPreference.DECIMAL;
	    } else {
	    	pref = User.GpsFormatPreference.SECONDS;
	    }
	    
	    row.setFormat(pref);
	   
	    return row;
	}
}
