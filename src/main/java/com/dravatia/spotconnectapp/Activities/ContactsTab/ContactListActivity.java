/*
 * Lets the user choose contacts, and for each one a phone and/or email address, to add to the
 * group named by GROUP_ID_EXTRA and GROUP_NAME_EXTRA. Each resume reloads the current user's
 * contacts and filters them by a case-insensitive substring typed in the search field. Tapping an
 * unselected contact opens an address dialog, or an edit prompt if the contact has no addresses;
 * tapping a selected contact drops it. Choices live in _selectedAddresses keyed by contact pk,
 * which drives both the adapter's checked state and the Done button. Done sends all chosen address
 * pks in one request, and the response is parsed and saved on a worker thread before the UI update
 * is posted back. While the device is transmitting, a non-cancelable alert closes the screen.
 */
package com.dravatia.spotconnectapp.Activities.ContactsTab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisalor.Web.BrisaLor;
import com.brisalor.Web.BrisaLorListener;
import com.brisalor.Web.BrisaLorResponse;
import com.brisalor.model.ContactGroup;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spotconnectapp.ListAdapters.MultiSelectContactAdapter;
import com.dravatia.spotconnectapp.Models.Address;
import com.dravatia.spotconnectapp.Models.Contact;
import com.dravatia.spotconnectapp.Models.Group;
import com.dravatia.spotconnectapp.UIElements.AddressSelectionDialog;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.dravatia.spotconnectapp.Utils.ProgressDialogManager;
import com.velretor.spotconnect.app.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ContactListActivity extends CreateContactLaunchActivity implements AdapterView.OnItemClickListener,
                                                                                TextWatcher,
                                                                                MultiSelectContactAdapter.SelectionManager,
                                                                                AddressSelectionDialog.AddressSelectionDialogListener,
                                                                                View.OnClickListener,
                                                                                BrisaLorListener
{
  //____________________________________________________________________________________
    public static final String GROUP_ID_EXTRA   = "com.dravatia.spotconnectapp.Activities.ContactsTab.ContactListActivity.GROUP_ID_EXTRA";
    public static final String GROUP_NAME_EXTRA = "com.dravatia.spotconnectapp.Activities.ContactsTab.ContactListActivity.GROUP_NAME_EXTRA";


  //____________________________________________________________________________________
    private static Handler             _apiHandler                 = new Handler();

  //____________________________________________________________________________________
    private EditText                    _searchField;
    private ArrayList<Contact>          _allContacts;
    /**
     * Maps a contact pk to the one or two addresses chosen for that contact. A key being present
     * is what marks a contact as selected, and the map's size gates the Done button.
     */
    private SparseArray<ArrayList<Address>>    _selectedAddresses          = new SparseArray<ArrayList<Address>>();
    private MultiSelectContactAdapter   _adapter;
    /**
     * Connection id of the pending add-to-group request, or -1 when none is pending.
     * apiDidReceiveResponse compares against it to recognise that request's response.
     */
    private int                         _addAddressesApiId          = -1;
    private String                      _groupName;
    private int                         _groupPk;
    private TextView                    _noContactsTextView;
    private Button                      _doneButton;
    /**
     * Kept so _checkDevice can dismiss an open address dialog when transmitting starts. It is
     * cleared when the dialog is canceled or completed.
     */
    private AddressSelectionDialog      _dialog;
    /**
     * Kept so repeated _checkDevice calls do not stack a second transmitting alert while one is
     * showing.
     */
    private AlertDialog                 _transmitAlert;

 /**
  * Handler used by afterTextChanged to defer filtering to a later message.
  */
 Handler handler=new Handler();
  //____________________________________________________________________________________
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_add_contacts);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras. The group pk is sent to the API and the name
        // appears in messages.
        _groupPk = extras.getInt(GROUP_ID_EXTRA);
        _groupName = extras.getString(GROUP_NAME_EXTRA);

        _searchField = (EditText)findViewById(R.id.searchText);
        _searchField.addTextChangedListener(this);

        _noContactsTextView = (TextView)findViewById(R.id.no_resources);

        _adapter = new MultiSelectContactAdapter(this);
        _adapter.setSelectionManager(this);

        ListView listView = (ListView)findViewById(R.id.contacts);
        listView.setAdapter(_adapter);
        listView.setOnItemClickListener(this);

        _doneButton = (Button)findViewById(R.id.done_button);
        _doneButton.setOnClickListener(this);
        // Starts disabled because nothing is selected yet; _refreshDoneButtonState re-enables it
        // after the first selection.
        _doneButton.setEnabled(false);

        Button button = (Button)findViewById(R.id.add_button);
        button.setOnClickListener(this);
    }

  //____________________________________________________________________________________
    @Override
    public void onResume()
    {
        super.onResume();
        // Order matters. _filterContactsList reads _allContacts, so the reload comes first, and
        // the device check runs last over the refreshed list.
        _reloadContacts();
        _filterContactsList();
        _checkDevice();
    }

  //____________________________________________________________________________________
    private void _reloadContacts()
    {
        // A null or empty result shows the no-contacts label and disables the search field. The
        // same check runs on every resume, so contacts added elsewhere appear when the user
        // returns.
        _allContacts = Contact.contactsForUser(_user());
        if ((_allContacts == null) || (_allContacts.size() == 0))
        {
            _noContactsTextView.setVisibility(View.VISIBLE);
            _searchField.setEnabled(false);
        }
        else
        {
            _noContactsTextView.setVisibility(View.GONE);
            _searchField.setEnabled(true);
        }
    }

  //____________________________________________________________________________________
    private ArrayList<Contact> _filterContacts(String text)
    {
        Locale defaultLocale = Locale.getDefault();

        // Both sides are lowercased with the same default locale. For example, "AN" becomes "an",
        // which matches "Joanne Smith" because "joanne smith" contains "an".
        String searchText = text.toLowerCase(defaultLocale);
        ArrayList<Contact> temp = new ArrayList<Contact>();

        for (Contact contact : _allContacts)
        {
            String comp = contact.fullName().toLowerCase(defaultLocale);
            if (comp.contains(searchText))
                temp.add(contact);
        }
        return temp;
    }

  //____________________________________________________________________________________
    private void _filterContactsList()
    {
        String text = _searchField.getEditableText().toString();
        ArrayList<Contact> temp;

        // With empty search text the adapter gets the full list itself, without filtering or
        // copying.
        if (text.length() > 0)
            temp = _filterContacts(text);
        else
            temp = _allContacts;


        _adapter.setContacts(temp);
        _adapter.notifyDataSetChanged();
    }

  //____________________________________________________________________________________
    private void _refreshDoneButtonState()
    {
        // Enabled exactly when at least one contact has addresses recorded.
        _doneButton.setEnabled(_selectedAddresses.size() > 0);
    }

   @Override
    public void afterTextChanged(Editable s)
    {
       //___filter on a later pass of the message loop rather than inside the text change callback
       handler.post(new Runnable()
       {
           @Override
           public void run()
           {
               _filterContactsList();
           }
       });
    }

  //____________________________________________________________________________________
    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
    {

    }

  //____________________________________________________________________________________
    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
    {

    }

  //____________________________________________________________________________________
    private void _requestAddressSelection(Contact contact)
    {
        // Each email replaces the previous one and every non-email address is treated as the
        // phone. With two phone numbers, the later one in the list is the one offered.
        ArrayList<Address> addresses = Address.addressesForContact(contact);
        if (addresses.size() != 0)
        {
            Address phone = null;
            Address email = null;

            for (Address addr : addresses)
            {
                if (addr.type() == Address.AddressType.EMAIL)
                    email = addr;
                else
                    phone = addr;
            }

            _displayAddressSelectionAlert(phone, email);
        }
        else
        {
            // A contact with no addresses cannot be selected, so the user is offered editing
            // instead.
            _displayEditContactAlert(contact);
        }
    }

    //____________________________________________________________________________________
    private void _displayEditContactAlert(final Contact contact)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.no_address_alert_title);

        // The message format takes the contact's full name and the group name, in that order.
        String message = getString(R.string.no_address_alert_message, contact.fullName(), _groupName);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel_button, null);

        builder.setPositiveButton(R.string.edit_address_now, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(ContactListActivity.this, DeleteAddressActivity.class);
                // The extra keys are literal strings, so they must match exactly what the started
                // activity reads.
                intent.putExtra("com.dravatia.spotconnectapp.Activities.ContactsTab.AddressDetailActivity.CONTACT_PRIMARY_KEY_EXTRA", contact.pk());
                intent.putExtra("com.dravatia.spotconnectapp.Activities.ContactsTab.AddressDetailActivity.START_IN_EDIT_MODE", true);
                startActivity(intent);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


  //____________________________________________________________________________________
    private void _displayAddressSelectionAlert(Address phoneAddress, Address emailAddress)
    {
        // Either address may be null. The dialog reports back through the selectionDialog
        // callbacks because this activity is passed as its listener.
        _dialog = new AddressSelectionDialog(this, phoneAddress, emailAddress, this);
        _dialog.show();
    }

  //____________________________________________________________________________________
    private void _doneAction()
    {
        // Flattens the map to one id array. For example, contact 7 → [phone 21, email 22] and
        // contact 9 → [phone 30] give {21, 22, 30}, since valueAt walks the keys in ascending
        // order.
        int size = _selectedAddresses.size();
        int[] ids;

       //___flatten the structure ...
        ArrayList<Integer> tempIds = new ArrayList<Integer>();
        for (int i = 0; i < size; i++)
        {
            ArrayList<Address> addrList = _selectedAddresses.valueAt(i);
            for (Address addr : addrList)
                tempIds.add(addr.pk());
        }

        // The API takes an int array, so the boxed ids are copied across one by one.
        int i = 0;
        ids = new int[tempIds.size()];

        for (Integer id : tempIds)
        {
            ids[i] = id;
            i++;
        }

        Resources res = getResources();
        String str = res.getString(R.string.adding_contacts_to_group_progress, _groupName);
        ProgressDialogManager.show(this, str);

        BrisaLor api = _spotApi();
        // The returned connection id is stored so the response can be matched later. The progress
        // dialog stays up until _updateUiForAddAddressResponse or the incomplete-request branch
        // dismisses it.
        _addAddressesApiId = api.addAddressToContactGroup(_groupPk, ids, this);
    }

  //____________________________________________________________________________________
    @Override
    public void onClick(View view)
    {
        final int vid = view.getId();
        switch(vid)
        {
            case R.id.add_button:
                _addContact();
                break;

            case R.id.done_button:
                _doneAction();
                break;
        }
    }

  //_______________________MultiSelectContactAdapter.SelectionManager interface___________________________________________

    @Override
    public boolean contactIsSelected(Contact contact, int position)
    {
        // Selection depends only on the contact pk; position is unused. Filtering therefore never
        // loses a selection.
        return _selectedAddresses.get(contact.pk()) != null;
    }

  //_________________________AdapterView.OnItemClickListener interface___________________
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        Contact contact = _adapter.getItem(position);
        // Tapping toggles the contact. Deselecting happens at once, while selecting waits for the
        // dialog callback to fill _selectedAddresses.
        boolean selected = contactIsSelected(contact, position);
        if (selected)
        {
            _selectedAddresses.remove(contact.pk());
            _refreshDoneButtonState();
        }
        else
        {
            _requestAddressSelection(contact);
        }

        // This redraws the checkmarks right away; a later dialog selection triggers its own
        // refresh.
        _adapter.notifyDataSetChanged();
    }

  //________________________AddressSelectionDialog.AddressSelectionDialogListener Interface____________________
    @Override
    public void selectionDialogWasCanceled(AddressSelectionDialog dialog)
    {
        dialog.dismiss();
        _dialog = null;
    }

  //____________________________________________________________________________________
    @Override
    public void selectionDialogSelectedAddresses(AddressSelectionDialog dialog, Address phone, Address email)
    {
        // Both addresses belong to the same contact, so either supplies the key. If both are
        // present, the email's value overwrites the phone's.
        int contactPk = -1;

        //____we use an array list here temporarily to make processing more generic ...
        ArrayList<Address> addr = new ArrayList<Address>();
        if (phone != null)
        {
            addr.add(phone);
            contactPk = phone.contactPk();
        }

        if (email != null)
        {
            addr.add(email);
            contactPk = email.contactPk();
        }

        // put replaces any earlier entry for the same contact rather than adding a duplicate.
        _selectedAddresses.put(contactPk, addr);
        _adapter.notifyDataSetChanged();
        _refreshDoneButtonState();

        dialog.dismiss();
        _dialog = null;
    }

    @Override
    public void apiDidReceiveResponse(BrisaLorResponse response, int connectionId)
    {
        // An incomplete response takes this branch whatever its connection id, dismissing progress
        // and showing a generic error.
        if (!response.didComplete())
        {
            ProgressDialogManager.dismiss();
            AlertDialogManager.displayIncompleteRequestError(this);
        }
        else if (connectionId == _addAddressesApiId)
        {
            // Cleared first so that later responses carrying this id no longer match.
            _addAddressesApiId = -1;
            _handleAddAddressesResponse(response);
        }
    }

  //____________________________________________________________________________________
    private void _handleAddAddressesResponse(final BrisaLorResponse response)
    {
        // Parsing and the database save run on a new thread. The UI update is posted afterwards as
        // a separate Runnable.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                final boolean handled = _parseAddAddressResponse(response);
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        _updateUiForAddAddressResponse(handled, response);
                    }
                };
                // Prepares a looper on the fresh worker thread. The post itself goes to
                // _apiHandler's looper, so the UI update runs on that thread, not on the worker.
                Looper.prepare();
                _apiHandler.post(run);
            }
        };

        Thread thread = new Thread(run);
        thread.start();
    }


  //____________________________________________________________________________________
    //___this guy handles the info the api returned when we tried to
    //___add addresses to a contact group ...
    private boolean _parseAddAddressResponse(BrisaLorResponse response)
    {
        boolean result = false;

        // Only a response that is both successful and error-free is parsed; any other response
        // returns false and leads to the error path.
        if (response.wasSuccessful() && !response.hasErrors())
        {
            JSONObject json = response.toJson();
            ContactGroup group = ContactGroup.groupFromContactGroupDetail(json);
            Group dbGroup = new Group();
            dbGroup.setUserPk(_user().pk());
            dbGroup.hydrateFromBrisaLorContactGroup(group);
            // The result is whatever save reports, so a failed local save also leads to the error
            // path even when the server accepted the request.
            result = dbGroup.save();
        }
        return result;
    }

  //____________________________________________________________________________________
    //___updates the UI on the main thread
    private void _updateUiForAddAddressResponse(boolean handled, BrisaLorResponse
            response)
    {
        // The progress dialog is dismissed in both the success and the error branch.
        ProgressDialogManager.dismiss();

        Resources res = getResources();
        if (handled)
        {
            String str = res.getString(R.string.add_contacts_to_group_success_toast);
            Toast toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
            toast.show();
            // On success the toast uses the application context because finish() closes this
            // activity right after.
            finish();
        }
        else
        {
            String title = res.getString(R.string.add_contacts_error_title);
            String msg = res.getString(R.string.add_contacts_error_title);
            String button = res.getString(R.string.error_button);

            this._handleBrisaLorError(response, title, msg, button);
        }
    }
    /**
     * Runs on every resume and every device callback. It does nothing when the device is not
     * transmitting or the alert is already showing; otherwise it dismisses any open address dialog
     * and shows a non-cancelable alert whose only button finishes the activity.
     */
    private void _checkDevice()
    {
        if (this._deviceIsTransmitting())
        {
            if ((_transmitAlert != null) && _transmitAlert.isShowing())
                return;

            if ((_dialog != null) && _dialog.isShowing())
            {
                _dialog.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.device_transmitting_error_title);
            builder.setMessage(R.string.device_transmitting_lock_link_contact);
            builder.setCancelable(false);

            builder.setNegativeButton(R.string.error_button, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
            _transmitAlert = dialog;
        }
    }

  //____________________________________________________________________________________
    @Override
    public void deviceConnectionStateChanged(SPOTDevice device, int connectionState)
    {
        // The base class handles the state change first, then the transmitting check reacts to the
        // new state.
        super.deviceConnectionStateChanged(device, connectionState);
        _checkDevice();
    }


  //____________________________________________________________________________________
    @Override
    public void deviceReceivedMessage(SPOTDevice device, int state, int bitMask)
    {
        // Incoming device messages can also change the transmitting state, so they trigger the
        // same check.
        super.deviceReceivedMessage(device, state, bitMask);
        _checkDevice();
    }
}
