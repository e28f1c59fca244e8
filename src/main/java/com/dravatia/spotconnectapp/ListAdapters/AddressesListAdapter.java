/*
 * Builds a list of addresses grouped under first-letter headers for a list view. setAddresses
 * stores the list and flattens it into header rows and address rows, and the view methods read
 * those rows. getItem maps a row position back into the stored address list by counting address
 * rows. Header rows cannot be clicked.
 */
package com.dravatia.spotconnectapp.ListAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dravatia.spotconnectapp.Models.Address;
import com.dravatia.spotconnectapp.UIElements.AddressRow;
import com.dravatia.spotconnectapp.UIElements.HeaderRow;
import com.dravatia.spotconnectapp.UIElements.TextRow;

import java.util.ArrayList;
import java.util.List;

public class AddressesListAdapter extends ArrayAdapter<Address> {
    private static final int HEADER_TYPE = 0;
    private static final int ADDRESS_TYPE = 1;

    private List<ListViewRow<String>> _rows;
    private List<Address> _addresses;

    public AddressesListAdapter(Context context) {
        super(context, 0);
    }

    public void setAddresses(List<Address> addresses) {
        _addresses = addresses;

        _organizeAddresses();
    }

    /**
     * A header is added only where the uppercased first letter changes between neighbouring
     * addresses, so grouping follows the order given. For example, the labels "apple", "Avenue"
     * and "bank" give the rows A, apple, Avenue, B, bank. Every label must be non-empty, because
     * charAt(0) is read.
     */
    private void _organizeAddresses() {
        Address lastAddress = null;
        // Sized to the address count, which covers the address rows; any headers grow the list
        // beyond that.
        ArrayList<ListViewRow<String>> tempRows = new ArrayList<ListViewRow<String>>(_addresses.size());

        for (Address addr : _addresses) {
            ListViewRow<String> row;
            char c = addr.label().charAt(0);
            c = Character.toUpperCase(c); //organized case insensitive

            //if the address is the first one or its first
            //character is different from the last address,
            //then add a letter header before it
            boolean needHeader = lastAddress == null;
            if (!needHeader) {
                char lastC = Character.toUpperCase(lastAddress.label().charAt(0));
                needHeader = lastC != c;
            }

            if (needHeader) {
                row = new ListViewRow<String>();
                row.rowType = HEADER_TYPE;
                row.object = "" + c;

                tempRows.add(row);
            }

            row = new ListViewRow<String>();
            row.rowType = ADDRESS_TYPE;
            row.object = addr.label();
            tempRows.add(row);

            lastAddress = addr;
        }

        _rows = tempRows;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return _rows.get(position).rowType == ADDRESS_TYPE;
    }

    @Override
    public int getCount() {
        // Zero until setAddresses has run.
        return _rows == null ? 0 : _rows.size();
    }

    /**
     * Counts the address rows before the position. With the rows A, apple, Avenue, B, bank,
     * position 4 has two address rows before it and returns bank at index 2. A header position
     * returns the address that follows it.
     */
    @Override
    public Address getItem(int position) {

        int addrPosition = 0;
        for (int i = 0; i < position; i++) {
            ListViewRow<String> row = _rows.get(i);
            if (row.rowType == ADDRESS_TYPE) {
                addrPosition++;
            }
        }

        return _addresses.get(addrPosition);
    }

    @Override
    public int getItemViewType(int position) {
        ListViewRow<String> row = _rows.get(position);
        return row.rowType;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two row types, 0 and 1, because view types have to lie below this count.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewRow<String> row = _rows.get(position);

        TextRow rowView;

        if (convertView == null) {
            if (row.rowType == HEADER_TYPE) {
                rowView = new HeaderRow(getContext());
            } else {
                rowView = new AddressRow(getContext());
            }
        } else {
            // The list view hands back only views of the same type, so a recycled view already has
            // the right class for this row.
            rowView = (TextRow) convertView;
        }

        rowView.setText(row.object);
        return rowView;
    }
}
