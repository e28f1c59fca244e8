/*
 * Lists SPOT devices under two headers: first the paired devices from the list passed in, then the
 * devices found by Bluetooth discovery, which addUnpairedDevice collects in a separate list.
 * Position 0 is the first header and the paired devices start at 1. The second header comes right
 * after them, and the discovered devices fill the rest. getItem returns null for both headers,
 * which is also what isEnabled tests. The discovery flag shows a spinner in the second header, and
 * setting it drops discovered entries that have no name.
 */
package com.dravatia.spotconnectapp.ListAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravatia.spot.device.SPOTDevice;
import com.velretor.spotconnect.app.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends ArrayAdapter<SPOTDevice> {
    Context _context;
    List<SPOTDevice> _devices;
    /**
     * Created on the first addUnpairedDevice call, so it stays null until discovery reports a
     * device.
     */
    ArrayList<SPOTDevice> _btDevices;

    boolean _btIsInDiscovery = false;

    public DeviceListAdapter(Context context, int textViewResourceId, List<SPOTDevice> objects) {
        super(context, textViewResourceId, objects);
        this._context = context;
        this._devices = objects;
    }

    public void bluetoothIsInDiscoveryMode(boolean discoveryMode) {
        _btIsInDiscovery = discoveryMode;
        // Entries with a null name are collected first and removed afterwards, because removing
        // them while iterating the list would throw.
        if (discoveryMode && _btDevices != null) {
            ArrayList<SPOTDevice> purgedDevices = new ArrayList<SPOTDevice>();
            for (SPOTDevice d : _btDevices) {
                if (d.getName() == null) {
                    purgedDevices.add(d);
                }
            }
            _btDevices.removeAll(purgedDevices);
        }

        this.notifyDataSetChanged();
    }

    /**
     * Devices with a null name are ignored. A device whose Bluetooth identifier matches an
     * existing entry, ignoring case, returns early and changes nothing.
     */
    public void addUnpairedDevice(SPOTDevice device) {

        if (_btDevices == null) {
            _btDevices = new ArrayList<SPOTDevice>();
        }

        String deviceId = device.getBluetoothIdentifier();
        String deviceName = device.getName();

        if (deviceName != null) {
            ArrayList<SPOTDevice> purgeDevices = new ArrayList<SPOTDevice>();
            int position = 0;
            for (SPOTDevice d : _btDevices) {

                String bId = d.getBluetoothIdentifier();
                if (bId.equalsIgnoreCase(deviceId)) {
                    return;
                } else {
                    String name = d.getName();
                    if (name != null) {
                        //insert after every device whose name sorts before this one
                        int comp = deviceName.compareTo(name);
                        if (comp > 0) {
                            position += 1;
                        }
                    } else {
                        purgeDevices.add(d);
                    }
                }
            }

            _btDevices.add(position, device);
            // Unnamed entries found during the scan are dropped only after the insert.
            _btDevices.removeAll(purgeDevices);
        }


    }

    @Override
    public int getCount() {
        // Both headers are always counted, so an empty adapter still has two rows.
        int size = 2; //account for the header views

        if (_devices != null) {
            int dSize = _devices.size();
            if (dSize > 0) {
                size += dSize;
            }
        }

        if (_btDevices != null) {
            int dSize = _btDevices.size();
            if (dSize > 0) {
                size += dSize;
            }

        }

        return size;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position) != null;
    }

    @Override
    public SPOTDevice getItem(int position) {
        SPOTDevice device;

        int size = _devices.size();
        // Example with 3 paired devices: positions 0 and 4 are headers, positions 1 to 3 are
        // paired devices 0 to 2, and position 5 maps to discovered device 0 by subtracting size +
        // 2. This method and getView need _devices to be non-null.
        if (position == 0 || position == size + 1) {
            device = null;
        } else if (position > size) {
            int offset = size + 2;
            device = _btDevices.get(position - offset);
        } else {
            device = _devices.get(position - 1);
        }

        return device;
    }

    public void setDevices(List<SPOTDevice> devices) {
        _devices = devices;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The passed view is not reused; header and device rows are inflated fresh for each
        // position.
        int size = _devices.size();

        View row;
        if (position == 0) {
            row = _getHeaderRow(0);
        } else if (position == size + 1) {
            row = _getHeaderRow(1);
        } else {
            SPOTDevice device = getItem(position);
            row = _getDeviceRow(device);
        }

        return row;
    }


    private View _getHeaderRow(int section) {

        LayoutInflater vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.device_selection_header_row, null);

        ProgressBar spinner = (ProgressBar) v.findViewById(R.id.spinner);

        String title;

        if (section == 0) {
            title = _context.getString(R.string.paired_devices_list);
            spinner.setVisibility(View.GONE);
        } else {
            title = _context.getString(R.string.get_more_list);

            // Spinner visibility follows the flag set by bluetoothIsInDiscoveryMode, which calls
            // notifyDataSetChanged so the header is rebuilt.
            if (_btIsInDiscovery) {
                spinner.setVisibility(View.VISIBLE);
            } else {
                spinner.setVisibility(View.GONE);
            }

        }
        TextView tv = (TextView) v.findViewById(R.id.header_title);
        tv.setText(title);

        return v;
    }

    private View _getDeviceRow(SPOTDevice device) {
        LayoutInflater vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.device_row, null);

        String title;
        // getView never passes a header here, but a null device still yields an empty title.
        if (device != null) {
            title = device.getName();
        } else {
            title = "";
        }

        TextView tv = (TextView) v.findViewById(R.id.device_name);
        tv.setText(title);

        return v;
    }
}
