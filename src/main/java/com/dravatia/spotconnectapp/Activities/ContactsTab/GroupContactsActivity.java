/*
 * Lists the addresses in one contact group, with a search field that narrows the list by label.
 * The group key and name arrive as intent extras. Each onResume reloads the group's addresses and
 * reapplies whatever search text is present. Typing posts a filter pass that rebuilds the
 * adapter's list from the loaded addresses. Tapping an address opens the unlink screen for it, and
 * the add button opens the contact list for this group. The add button is enabled only while the
 * device is not transmitting, and this is checked again on device connection and message events.
 */
package com.dravatia.spotconnectapp.Activities.ContactsTab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.ListAdapters.AddressesListAdapter;
import com.dravatia.spotconnectapp.Models.Address;
import com.dravatia.spotconnectapp.UIElements.TitleBar;
import com.velretor.spotconnect.app.R;

import java.util.ArrayList;
import java.util.Locale;

public class GroupContactsActivity extends GSBaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Callers must supply this key and GROUP_NAME_EXTRA. onCreate reads them as an int and a
     * String.
     */
    public static final String GROUP_ID_EXTRA = "com.dravatia.spotconnectapp.Activities.ContactsTab.GroupContactsActivity.GROUP_ID_EXTRA";
    public static final String GROUP_NAME_EXTRA = "com.dravatia.spotconnectapp.Activities.ContactsTab.GroupContactsActivity.GROUP_NAME_EXTRA";

    private AddressesListAdapter _adapter;
    private ListView _listView;
    private EditText _searchField;
    private TextView _noContactsTextView;
    private Button _addButton;

    /**
     * The unfiltered list from the last load. Filtering reads it and builds new lists, so it is
     * replaced only by _loadContacts.
     */
    ArrayList<Address> _addresses;
    /**
     * Created with no looper argument, so it posts to the thread that builds the activity, which
     * is the main thread.
     */
    Handler handler = new Handler();

    private String _groupName;
    private int _groupPk;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_view_contacts);

        // Get the group ID being viewed
        Bundle extras = this.getIntent().getExtras();
        // getInt yields 0 when the key is absent.
        _groupPk = extras.getInt(GROUP_ID_EXTRA);
        _groupName = extras.getString(GROUP_NAME_EXTRA);

        // Set the title bar to the name of the group
        TitleBar titlebar = (TitleBar)findViewById(R.id.titlebar);
        titlebar.setTitle(_groupName);

        // Setup the list view for displaying the contact list
        _adapter = new AddressesListAdapter(this);
        _listView = (ListView)findViewById(R.id.contacts);
        _listView.setAdapter(_adapter);
        _listView.setOnItemClickListener(this);

        // Setup the search field
        _searchField = (EditText)findViewById(R.id.searchText);
        _searchField.addTextChangedListener(this);

        // No contacts view
        _noContactsTextView = (TextView)findViewById(R.id.no_resources);

        // Add button
        _addButton = (Button)findViewById(R.id.add_button);
        _addButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // _checkDevice on the next lines sets the opposite value, so the button ends up enabled
        // only when the device is not transmitting.
        _addButton.setEnabled(_deviceIsTransmitting());

        // Disable adding while the device is transmitting
        _checkDevice();

        // Load the contacts
        _loadContacts();

        // Filter the list
        _filterAddressList();
    }

    private void _loadContacts() {
        // Get the list of contacts
        _addresses = Address.addressesForGroup(_groupPk);

        // A null list and an empty list are treated the same way.
        if(_addresses == null || _addresses.size() == 0) {
            // No contacts - disable the search elements and display none
            // resources
            _noContactsTextView.setVisibility(View.VISIBLE);
            _searchField.setEnabled(false);
        } else {
            // Hide the none resources view
            _noContactsTextView.setVisibility(View.GONE);
            _searchField.setEnabled(true);
        }
    }

    /**
     * Case-insensitive substring match on each label using the default locale, keeping the
     * original order in a new list. For example, text "ANN" becomes "ann" and matches the label
     * "Joanne".
     */
    private ArrayList<Address> _filterContacts(String text)
    {
        Locale locale = Locale.getDefault();
        String s = text.toLowerCase(locale);

        ArrayList<Address> temp = new ArrayList<Address>();
        for(Address addr : _addresses)
        {
            String comp = addr.label().toLowerCase(locale);
            if (comp.contains(s))
            {
                temp.add(addr);
            }
        }
        return temp;
    }

    private void _filterAddressList() {
        // Get the filter text
        String text = _searchField.getEditableText().toString();

        ArrayList<Address> filters;
        // Empty text hands the loaded list itself to the adapter rather than a filtered copy.
        if(text.length() > 0) {
            // Filter the contacts
            filters = _filterContacts(text);
        } else {
            // No filters
            filters = _addresses;
        }

        // Update the adapter's address list
        _adapter.setAddresses(filters);
        // Needed so the ListView redraws with the new list.
        _adapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        // Filter this list
        handler.post(new Runnable() {
            @Override
            public void run() {
                _filterAddressList();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        	/* Does nothing */
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        	/* Does nothing */
    }

    private void _addContactAction() {
        // Go to the contact list activity
        Intent intent = new Intent(this, com.dravatia.spotconnectapp.Activities.ContactsTab.ContactListActivity.class);
        // Sends both the group key and name, so the contact list knows which group to add to and
        // what to show.
        intent.putExtra(ContactListActivity.GROUP_ID_EXTRA, _groupPk);
        intent.putExtra(ContactListActivity.GROUP_NAME_EXTRA, _groupName);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch(id) {
            case R.id.add_button:
                _addContactAction();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Get the address list item that was selected
        Address addr = _adapter.getItem(position);
        int contactPk = addr.contactPk();

        // Go to the unlink address activity
        Intent intent = new Intent(this, UnlinkAddressActivity.class);
        // The contact key is for the detail view itself; the group and address keys are what
        // UnlinkAddressActivity needs for the removal request.
        intent.putExtra(UnlinkAddressActivity.CONTACT_PRIMARY_KEY_EXTRA, contactPk);
        intent.putExtra(UnlinkAddressActivity.GROUP_NAME, _groupName);
        intent.putExtra(UnlinkAddressActivity.GROUP_ID, _groupPk);
        intent.putExtra(UnlinkAddressActivity.ADDRESS_PK, addr.pk());
        startActivity(intent);
    }

    private void _checkDevice() {
        // Ensure the device is not active
        _addButton.setEnabled(!_deviceIsTransmitting());
    }

    @Override
    public void deviceConnectionStateChanged(SPOTDevice device, int connectionState) {
        super.deviceConnectionStateChanged(device, connectionState);
        // The base class handles the event first; the transmitting state may have changed, so the
        // add button is checked again.
        _checkDevice();
    }

    @Override
    public void deviceReceivedMessage(SPOTDevice device, int message, int messageId) {
        super.deviceReceivedMessage(device, message, messageId);
        _checkDevice();
    }
}
