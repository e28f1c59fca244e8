/*
 * Shows either groups or contacts in one list, switched by showGroups and showContacts. In group
 * mode, position 0 heads the device groups, which start at position 1. The position after them
 * heads the account groups, which fill the rest. In contact mode, position 0 is the header and the
 * contacts follow. groupAtIndex and contactAtIndex turn a position into a model object and return
 * null for headers, and enabling, row text, removal and reordering all build on that mapping.
 */
package com.dravatia.spotconnectapp.ListAdapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dravatia.spotconnectapp.Models.Contact;
import com.dravatia.spotconnectapp.Models.Group;
import com.dravatia.spotconnectapp.Models.SpotModel;
import com.dravatia.spotconnectapp.UIElements.SortableRow;
import com.velretor.spotconnect.app.R;

import java.util.List;

public class ContactsListAdapter extends ArrayAdapter<String> {
    private List<Group> _deviceGroups;
    private List<Group> _otherGroups;

    private List<Contact> _contacts;

    private OnRowDeleteListener _listener = null;

    private boolean _sortEnabled = false;
    /**
     * Package-visible flag. Its initial value of true starts the adapter in group mode.
     */
    boolean showGroups = true;
    boolean _clickEnabled = true;

    String deviceGroupsHeader;
    String otherGroupsHeader;
    String contactsHeader;

    public ContactsListAdapter(Context context) {
        super(context, 0);

        Resources res = context.getResources();
        deviceGroupsHeader = res.getString(R.string.device_groups_section);
        otherGroupsHeader = res.getString(R.string.other_groups_section);
        contactsHeader = res.getString(R.string.contacts_section);
    }

    public void setDeviceGroups(List<Group> groups) {
        _deviceGroups = groups;
    }

    public void setAccountGroups(List<Group> groups) {
        _otherGroups = groups;
    }

    public void setContacts(List<Contact> contacts) {
        _contacts = contacts;
    }

    public void setClickEnabled(boolean clickEnabled) {
        _clickEnabled = clickEnabled;
    }

    public void enableSort(boolean enabled) {
        _sortEnabled = enabled;
    }

    public boolean sortEnabled() {
        return _sortEnabled;
    }

    public void setOnDeleteLIstener(OnRowDeleteListener listener) {
        _listener = listener;
    }

    public void showGroups() {
        showGroups = true;
        notifyDataSetChanged();
    }

    public void showContacts() {
        showGroups = false;
        notifyDataSetChanged();
    }

    /**
     * Trace with 2 device groups: position 2 removes device group index 1, position 3 is the
     * account header and is ignored, and position 4 removes account group index 0. In contact
     * mode, position p removes contact p - 1.
     */
    public void removeItem(int position) {
        if (showGroups) {
            int size = 0;
            if (_deviceGroups != null) {
                size = _deviceGroups.size();
            }
            if (position == size + 1) {
                return;
            }

            if (position <= size) {//it was a device group
                _deviceGroups.remove(position - 1);
            } else { //it was an account group
                _otherGroups.remove(position - (size + 2));
            }
        } else {
            _contacts.remove(position - 1);
        }
        notifyDataSetChanged();
    }

    /**
     * Example with 2 device groups: index 1 gives device group 0, index 3 is the account header,
     * and index 5 gives account group 1. Returning null for both headers marks them as rows
     * without a model.
     */
    public Group groupAtIndex(int index) {
        if (index == 0) {
            return null;
        }

        int size = 0;
        if (_deviceGroups != null) {
            size = _deviceGroups.size();
        }
        if (index == size + 1) {
            return null;
        }

        // With no device groups, size is 0, so position 1 is the account header and the account
        // groups start at position 2.
        return (index <= size) ? _deviceGroups.get(index - 1) : _otherGroups.get(index - (size + 2));
    }

    /**
     * Both positions are read against the device group count taken before the removal. Example
     * with 3 device groups: moving 2 to 1 removes device index 1 and reinserts it at index 0.
     * Moving 5 to 2 removes account index 0 and inserts it at device index 1.
     */
    public void swapGroupIndex(int initialPosition, int finalPosition) {
        int size = 0;
        if (_deviceGroups != null) {
            size = _deviceGroups.size();
        }

        if (initialPosition <= size + 1) {//it was a device group
            Group moveGroup = _deviceGroups.remove(initialPosition - 1);
            if (finalPosition < size + 1) {
                _deviceGroups.add(finalPosition - 1, moveGroup);
            } else {
                int index = finalPosition - size - 1;
                _otherGroups.add(index, moveGroup);
            }
        } else { //it was an account group
            Group moveGroup = _otherGroups.remove(initialPosition - 2 - size);
            if (finalPosition <= size + 1) {
                _deviceGroups.add(finalPosition - 1, moveGroup);
            } else {
                _otherGroups.add(finalPosition - 2 - size, moveGroup);
            }

        }
        this.notifyDataSetChanged();
    }

    public Contact contactAtIndex(int index) {
        return (index == 0) ? null : _contacts.get(index - 1);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        SpotModel model;
        if (showGroups) {
            model = this.groupAtIndex(position);
        } else {
            model = this.contactAtIndex(position);
        }
        // Headers map to null, so only real groups or contacts can be tapped.
        return (model != null);
    }

    /**
     * True only when there is at least one row beyond the headers, which means two headers in
     * group mode and one in contact mode.
     */
    public boolean isDisplayingResources() {
        int min;
        if (showGroups) {
            min = 2;
        } else {
            min = 1;
        }
        return getCount() > min;
    }

    @Override
    public int getCount() {
        int count = 0;

        if (showGroups) {
            if (_deviceGroups != null) {
                count += _deviceGroups.size();
            }
            if (_otherGroups != null) {
                count += _otherGroups.size();
            }
            // Both headers are counted even when a group list is null or empty.
            count += 2; //account for headers
        } else {
            if (_contacts != null) {
                count += _contacts.size();
            }
            count += 1; //account for header
        }

        return count;
    }

    private void _setRowToContact(SortableRow row, int position) {
        Contact contact = contactAtIndex(position);

        if (contact == null) {
            row.setIsHeader(true);
            row.setText(contactsHeader);
        } else {
            row.setIsHeader(false);
            row.setText(contact.fullName());
        }
    }

    private void _setRowToGroup(SortableRow row, int position) {
        Group group = groupAtIndex(position);

        if (group == null) {
            row.setIsHeader(true);
            // groupAtIndex returns null only at position 0 and at the account header, so any other
            // null here is the account header.
            if (position == 0) {
                row.setText(deviceGroupsHeader);
            } else {
                row.setText(otherGroupsHeader);
            }
        } else {
            row.setIsHeader(false);
            row.setText(group.name());
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SortableRow row;

        if (view == null) {
            row = new SortableRow(getContext());
        } else {
            row = (SortableRow) view;
        }

        if (showGroups) {
            _setRowToGroup(row, position);
        } else {
            _setRowToContact(row, position);
        }

        row.setPosition(position);
        row.setOnDeleteListener(_listener);
        row.enableDeleteing(_sortEnabled);
        // Drag sorting is offered only in group mode with device groups set. Deleting follows the
        // sort switch alone, and the click arrow shows only when sorting is off and clicks are on.
        row.enableSorting(_sortEnabled && showGroups && _deviceGroups != null);
        row.showClickArrow(!_sortEnabled && _clickEnabled);
        return row;
    }
}
