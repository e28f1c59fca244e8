/*
 * A LinearLayout that fills itself on demand, either as a row showing a device's name or as a
 * section header with a title. It does so by inflating the matching layout into itself and setting
 * the text view found there.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravatia.spot.device.SPOTDevice;
import com.velretor.spotconnect.app.R;

public class DeviceRow extends LinearLayout {
    SPOTDevice _spotDevice;
    /**
     * Context kept from the constructor to look up the layout inflater.
     */
    Context _context;
    public DeviceRow(Context context) {
        super(context);
        _context = context;
    }
    public DeviceRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    /**
     * A null device shows an empty name. The layout is inflated as children of this row before its
     * text view is looked up.
     */
    public void setDeviceRow(SPOTDevice device) {

        LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.device_row, this);

        String title = "";

        if (device!=null) {
            title = device.getName();
        }

        TextView tv = (TextView) findViewById(R.id.device_name);
        tv.setText(title);

    }

    public void setSectionHeader(String title, boolean displaySpinner) {

        LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.device_selection_header_row, this);
        TextView tv = (TextView) findViewById(R.id.header_title);
        tv.setText(title);

    }
}
