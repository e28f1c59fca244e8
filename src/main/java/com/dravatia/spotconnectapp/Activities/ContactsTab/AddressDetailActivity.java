/*
 * Shows and edits one contact's name, phone number and email. It loads the contact from the local
 * store by primary key, or for a new contact fills the fields from a system address-book entry.
 * The edit button switches between read-only and edit mode, checks the fields when leaving edit
 * mode, and sends a create or update request through the BrisaLor API. apiDidReceiveResponse
 * routes each reply by its stored connection id to a handler that writes the result into the local
 * store and reloads the screen. _checkDevice runs on resume, after API replies and on device
 * events, and locks editing while the device is transmitting. In the USA a wireless-carrier picker
 * goes with the phone number; elsewhere a country picker supplies the trunk prefix.
 */
package com.dravatia.spotconnectapp.Activities.ContactsTab;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brisalor.Web.BrisaLor;
import com.brisalor.Web.BrisaLorListener;
import com.brisalor.Web.BrisaLorResponse;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.Models.Address;
import com.dravatia.spotconnectapp.Models.Contact;
import com.dravatia.spotconnectapp.Models.Country;
import com.dravatia.spotconnectapp.Models.WirelessCarrier;
import com.dravatia.spotconnectapp.Runners.SyncUserAccountRunner;
import com.dravatia.spotconnectapp.UIElements.ContactComponentDialog;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.dravatia.spotconnectapp.Utils.ProgressDialogManager;
import com.velretor.spotconnect.app.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Abstract base for the contact detail screen: subclasses supply the action button's label and
 * what it does, while this class handles viewing, editing and saving. It is both the click
 * listener for its own views and the listener for its API requests.
 */
public abstract class AddressDetailActivity extends GSBaseActivity implements View.OnClickListener, BrisaLorListener {

    //Extra keys
    public static final String CONTACT_PRIMARY_KEY_EXTRA = "com.dravatia.spotconnectapp.Activities.ContactsTab.AddressDetailActivity.CONTACT_PRIMARY_KEY_EXTRA";
    public static final String SYSTEM_CONTACT_ID_EXTRA = "com.dravatia.spotconnectapp.Activities.ContactsTab.AddressDetailActivity.SYSTEM_CONTACT_ID_EXTRA";
    public static final String START_IN_EDIT_MODE = "com.dravatia.spotconnectapp.Activities.ContactsTab.AddressDetailActivity.START_IN_EDIT_MODE";

    public static final int CREATE_NEW_CONTACT = -1;
    public static final String EMAIL_REGEX = "^(['_a-z0-9-]+)(\\.['_a-z0-9-]+)*@([a-z0-9-]+)(\\.[a-z0-9-]+)*(\\.[a-z]{2,5})$";
    public static final String PHONE_REGEX = "^[2-9]{1}(\\d{9})$";

    /**
     * Read from the START_IN_EDIT_MODE extra; when true, _editButtonClicked saves even if no field
     * has changed.
     */
    private boolean _startedInEditMode;
    /**
     * Local primary key of the contact shown; replaced with the new row's key after a successful
     * create.
     */
    protected int _contactPk;
    /**
     * System address-book contact id; while it is non-null, _refreshContactDetailsUI leaves the
     * phone and email fields alone so values copied from the address book stay. It is cleared
     * after a successful create.
     */
    protected String _contactId;

    protected Button _editButton;
    protected Button _actionButton;
    LinearLayout _editNameContainer;
    EditText _firstName, _lastName;
    EditText _networkField, _countryField;
    EditText _phoneField;
    EditText _emailField;
    TextView _fullNameLabel;
    /**
     * Id returned by updateContact, or -1 when no update is pending; apiDidReceiveResponse
     * compares it to route replies, and _checkDevice only locks the form while both request ids
     * are -1.
     */
    private int _editContactConnectionId = -1;
    /**
     * Set by the carrier picker; null until the user picks one, and then it wins over the stored
     * address's carrier in change checks and validation.
     */
    protected WirelessCarrier _selectedCarrier;
    /**
     * Set by the country picker; its trunk prefix is used in place of the stored address's prefix
     * when saving.
     */
    protected Country _selectedCountry;
    /**
     * Stored SMS address of the contact, or null; set by _reloadContactInformation.
     */
    protected Address _phoneAddress;
    protected Address _emailAddress;
    protected Contact _contact;
    /**
     * Filled on a background thread by _loadSelectorResources and read on the UI thread, hence
     * volatile; only one of the two lists is loaded, depending on whether the user is in the USA.
     */
    protected volatile ArrayList<WirelessCarrier> _carriers;
    protected volatile ArrayList<Country> _countries;
    /**
     * The picker dialog currently open, kept so _checkDevice can dismiss it when transmission
     * starts; cleared when an item is picked.
     */
    AlertDialog _selectionDialog;
    /**
     * Last transmitting alert shown, kept so a second one is not stacked while it is still
     * visible.
     */
    private AlertDialog _transmitAlert;

    private int _createContactConnectionId = -1;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_detail);

        Bundle extras = getIntent().getExtras();
        // getInt yields 0 when the extra is absent; a key with no stored contact leads
        // _reloadContactInformation to build a new unsaved contact.
        _contactPk = extras.getInt(CONTACT_PRIMARY_KEY_EXTRA);
        _contactId = extras.getString(SYSTEM_CONTACT_ID_EXTRA);
        _startedInEditMode = extras.getBoolean(START_IN_EDIT_MODE);

        _networkField = (EditText)findViewById(R.id.networkField);
        _networkField.setFocusable(false);
        _networkField.setOnClickListener(this);

        _countryField = (EditText)findViewById(R.id.countryField);
        _countryField.setFocusable(false);
        _countryField.setOnClickListener(this);

        LinearLayout fieldWrapper;
        // Only one picker is shown: the country row is hidden for USA users and the network row
        // for everyone else.
        if (_user().inUSA()) {
            fieldWrapper = (LinearLayout)findViewById(R.id.country_field_wrapper);
        } else {
            fieldWrapper = (LinearLayout)findViewById(R.id.network_field_wrapper);
        }
        fieldWrapper.setVisibility(View.GONE);

        // Started early so the picker lists are usually ready by the time a field is tapped; the
        // pickers simply do nothing until their list has loaded.
        _loadSelectorResources();

        _phoneField = (EditText)findViewById(R.id.phoneField);
        // The picker fields show "required" once the phone field has text and "optional" when it
        // is empty, matching the rule in _networkIsValid and _countryFieldIsValid.
        _phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                //Update hint.
                int resource;
                if (s.toString().length() > 0) {
                    resource = R.string.required;
                } else {
                    resource = R.string.optional;
                }
                _networkField.setHint(resource);
                _countryField.setHint(resource);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


        _emailField = (EditText)findViewById(R.id.emailField);
        _firstName = (EditText)findViewById(R.id.first_name_edit_field);
        _lastName = (EditText)findViewById(R.id.last_name_edit_field);
        _fullNameLabel = (TextView)findViewById(R.id.full_name_label);
        _editNameContainer = (LinearLayout)findViewById(R.id.edit_name_container);
        _editButton = (Button)findViewById(R.id.edit_button);
        _editButton.setOnClickListener(this);

        //Set up information.
        _reloadContactInformation();
        _refreshContactDetailsUI();
        // An unsaved contact opens in edit mode; a stored one opens read-only.
        _enableContactEditing(!_contact.isPersisted());

        //Set action button
        _actionButton = (Button)findViewById(R.id.action_button);
        _actionButton.setText(textForActionButton());



        _actionButton.setOnClickListener(this);

        // Hidden for a new contact; apiDidReceiveResponse shows it again once the contact is
        // stored.
        if (_activityIsCreatingNewContact()) {
            _actionButton.setVisibility(View.GONE);
        }

        // _editButtonClicked acts on the current mode: for a stored contact, which starts
        // read-only, this opens edit mode.
        if (_startedInEditMode) {
            _editButtonClicked();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks transmit state each time the screen returns to the foreground, since device
        // events while paused may have changed it.
        _checkDevice();
    }

    /**
     * The thread is not joined; callers see the result only through the volatile list fields,
     * which stay null until it finishes.
     */
    private void _loadSelectorResources () {
        final Thread thread = new Thread(new Runnable() {
            public void run()
            {
                if (_user().inUSA()) {
                    _carriers = WirelessCarrier.all();
                } else {
                    _countries = Country.all();
                }
            }
        });

        thread.start();
    }

    /**
     * Copies _contact and its stored addresses into the views; the names always come from
     * _contact, but phone and email are only written when no system contact id is set.
     */
    private void _refreshContactDetailsUI () {
        _fullNameLabel.setText(_contact.firstname() + " " + _contact.lastname());
        _firstName.setText(_contact.firstname());
        _lastName.setText(_contact.lastname());

        if (_phoneAddress != null && _contactId == null) {

            final String phoneNumber = _phoneAddress.phoneNumber();
            _phoneField.setText(phoneNumber);
            if (_user().inUSA()) {
                final String networkName = _phoneAddress.wirelessCarrier();
                _networkField.setText(networkName);
            } else {
                // Outside the USA the country is recovered from the trunk prefix: exactly one
                // matching country shows its prefixed name, while no match or several matches show
                // just the code, e.g. trunk prefix 7 gives "(+7)".
                int trunkCode = _phoneAddress.trunkPrefix();
                ArrayList<Country> countries = Country.countriesFromTrunkCode(trunkCode);
                String countryName;
                if (countries.size() == 1) {
                    Country selectedCountry = countries.get(0);
                    countryName = selectedCountry.namePrefixed();
                    _countryField.setText(countryName);
                } else {
                    countryName = "(+" + trunkCode + ")";
                }
                _countryField.setText(countryName);
            }

        } else if (_contactId == null) {
            _phoneField.setText(null);
            _networkField.setText(null);
            _countryField.setText(null);

        }

        if (_emailAddress != null && _contactId == null) {
            final String emailAddress = _emailAddress.email();
            _emailField.setText(emailAddress);
        } else if (_contactId == null) {
            _emailField.setText(null);
        }
    }

    /**
     * Addresses are reset first so a contact without them does not keep ones from a previous load.
     * A failed lookup yields a fresh unsaved Contact, seeded from the address book when a system
     * id is present; otherwise each stored address goes to the phone slot if it is SMS and the
     * email slot if not, the last one of each kind winning.
     */
    private void _reloadContactInformation() {
        _phoneAddress = null;
        _emailAddress = null;
        _contact = Contact.findByPk(_contactPk);

        if(_contact == null) {
            _contact = new Contact();
            if (_contactId != null) {
                _setupContactFromSystemContact(_contactId);
            }
        } else {
            final ArrayList<Address> addresses = Address.addressesForContact(_contact);

            for(Address addr : addresses) {
                if(addr.type() == Address.AddressType.SMS)
                    _phoneAddress = addr;
                else
                    _emailAddress = addr;
            }
        }
    }

    /**
     * Fills the new contact's names from the first StructuredName row sorted by given name, then
     * loads all emails and phone numbers. A single value goes straight into its field; if either
     * kind has more than one, a dialog lists both arrays so the user can pick.
     */
    private void _setupContactFromSystemContact (String contactId) {

        ContentResolver cr = getContentResolver();

        String where = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?";
        String[] params = new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contactId};
        Cursor names = cr.query(ContactsContract.Data.CONTENT_URI, null, where, params, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

        if(names.moveToFirst()) {
            String col = ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME;
            int index = names.getColumnIndex(col);
            String name = names.getString(index);
            _contact.setFirstname(name);

            col = ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME;
            index = names.getColumnIndex(col);
            name = names.getString(index);
            _contact.setLastname(name);
        }

        names.close();

        boolean displaySelector = false;
        final String[] emails = _getEmailForContact(contactId, cr);

        if(emails.length == 1) {
            _emailField.setText(emails[0]);
        } else if(emails.length > 1) {
            displaySelector = true;
        }

        final String[] phoneNumbers = _getPhoneNumbersForContact(contactId, cr);
        if(phoneNumbers.length == 1) {
            _phoneField.setText(phoneNumbers[0]);
        } else if(phoneNumbers.length > 1) {
            displaySelector = true;
        }

        if(displaySelector) {
            final ContactComponentDialog contactComponentDialog = new ContactComponentDialog(this, phoneNumbers, emails);
            contactComponentDialog.setContactComponentDialogListener(new ContactComponentDialog.ContactComponentDialogListener() {
                @Override
                public void dialogDidSelectComponents(int selectedPhoneIndex, int selectedEmailIndex) {

                    // A negative index means nothing was picked for that kind, so the field keeps
                    // what it had.
                    if(selectedPhoneIndex >= 0){
                        final String phoneNumber = phoneNumbers[selectedPhoneIndex];
                        _phoneField.setText(phoneNumber);
                    }

                    if(selectedEmailIndex >= 0){
                        final String singleEmail = emails[selectedEmailIndex];
                        _emailField.setText(singleEmail);
                    }
                }
            });

            contactComponentDialog.show();
        }
    }

    /**
     * Keeps digits only, so "(555) 123-4567" becomes "5551234567"; a leading "+" is dropped too.
     */
    private String _numberString (String numberStr) {
        return numberStr.replaceAll("[^0-9]", "");
    }

    /**
     * The array is sized from the cursor count and filled in cursor order; an entry can be null if
     * the row has no address.
     */
    private String[] _getEmailForContact(String contactId, ContentResolver cr){
        String where = ContactsContract.CommonDataKinds.Email.CONTACT_ID+"=?"; // Select record
        String[] params = new String[] {contactId};

        Cursor mCursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, where, params, null);
        String[] emails = new String[mCursor.getCount()];
        int i = 0;
        boolean foundResult = mCursor.moveToFirst();
        while (foundResult) {
            final String columnId = ContactsContract.CommonDataKinds.Email.ADDRESS;
            int index = mCursor.getColumnIndex(columnId);
            final String singleEmail = mCursor.getString(index);
            emails[i] = singleEmail;

            foundResult = mCursor.moveToNext();
            i++;
        }

        mCursor.close();
        return emails;
    }

    /**
     * Same pattern as the email query; the numbers are returned as stored, formatting included,
     * and only reduced to digits when saving.
     */
    private String[] _getPhoneNumbersForContact(String contactId, ContentResolver cr) {
        String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?"; // Select record
        String[] params = new String[]{contactId};

        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, where, params, null);
        String[] phoneNumbers = new String[cursor.getCount()];

        int i = 0;
        boolean foundResult = cursor.moveToFirst();

        while (foundResult) {

            final String columnId = ContactsContract.CommonDataKinds.Phone.NUMBER;
            int index = cursor.getColumnIndex(columnId);
            final String phoneNumber = cursor.getString(index);
            phoneNumbers[i] = phoneNumber;

            foundResult = cursor.moveToNext();
            i++;
        }

        cursor.close();
        return phoneNumbers;
    }

    /**
     * With no original value, any text counts as a change; otherwise the comparison is exact, so
     * original "Ann" and field text "Ann " count as changed.
     */
    private boolean _fieldDidChange (EditText field, String originalString) {
        if (originalString == null) {
            return _fieldHasText(field);
        }

        String str = field.getText().toString();
        return !str.contentEquals(originalString);
    }

    /**
     * Whitespace counts as text, so a field holding a single space passes.
     */
    private boolean _fieldHasText (EditText field) {
        String str = field.getText().toString();
        return (str != null) && (str.length() != 0);
    }

    /**
     * Returns true at the first difference, checking first name, last name, phone text, picked
     * carrier id, picked country prefix, then email. Picker choices only count when the user made
     * one; with no stored phone, typed phone text or a picked carrier counts as a change.
     */
    private boolean _hasContactInformationChanged() {

        //Check name.
        boolean didChange = _fieldDidChange(_firstName, _contact.firstname());
        if(didChange)
            return true;

        didChange = _fieldDidChange(_lastName, _contact.lastname());
        if (didChange)
            return true;

        if (_phoneAddress != null) {
            didChange = _fieldDidChange(_phoneField, _phoneAddress.phoneNumber());
            if (didChange)
                return true;

            if (_selectedCarrier != null) {
                if (_selectedCarrier.pk() != _phoneAddress.wirelessCarrierId()) {
                    return true;
                }
            }

            if (_selectedCountry != null) {
                if (_selectedCountry.trunkPrefix() != _phoneAddress.trunkPrefix()) {
                    return true;
                }
            }

        } else {
            didChange = _fieldHasText(_phoneField);
            if (didChange)
                return true;

            //Selected carrier was added by the user.
            if (_selectedCarrier != null) {
                return true;
            }
        }

        if (_emailAddress != null) {
            didChange = _fieldDidChange(_emailField, _emailAddress.email());
            return didChange;
        } else {
            didChange = _fieldHasText(_emailField);
            return didChange;
        }

    }

    /**
     * The visibility of _editNameContainer doubles as the mode flag that _editButtonClicked and
     * _checkDevice read, so it must stay in step with the field states. Disabling sets the input
     * type to none so no keyboard appears, and the edit button's label flips between edit and
     * done.
     */
    private void _enableContactEditing (boolean enable) {
        if (enable) {
            _firstName.setFocusable(true);
            _firstName.setFocusableInTouchMode(true);
            _firstName.setEnabled(true);
            _firstName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            _firstName.requestFocus();

            _lastName.setEnabled(true);
            _lastName.setFocusable(true);
            _lastName.setFocusableInTouchMode(true);
            _lastName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

            _phoneField.setFocusable(true);
            _phoneField.setFocusableInTouchMode(true);
            _phoneField.setEnabled(true);
            _phoneField.setInputType(InputType.TYPE_CLASS_PHONE);

            _emailField.setFocusable(true);
            _emailField.setFocusableInTouchMode(true);
            _emailField.setEnabled(true);
            _emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            _networkField.setClickable(true);
            _networkField.setEnabled(true);
            _countryField.setClickable(true);
            _countryField.setEnabled(true);

            _editNameContainer.setVisibility(View.VISIBLE);
            _fullNameLabel.setVisibility(View.GONE);

            _editButton.setText(getString(R.string.done_button));
        } else {
            _lastName.setEnabled(false);
            _lastName.setFocusable(false);
            _lastName.setInputType(0);
            _lastName.clearFocus();

            _firstName.setFocusable(false);
            _firstName.setEnabled(false);
            _firstName.setInputType(0);
            _firstName.clearFocus();

            _phoneField.setFocusable(false);
            _phoneField.setEnabled(false);
            _phoneField.setInputType(InputType.TYPE_NULL);
            _phoneField.clearFocus();

            _emailField.setFocusable(false);
            _emailField.setEnabled(false);
            _emailField.setInputType(InputType.TYPE_NULL);
            _emailField.clearFocus();

            _networkField.setClickable(false);
            _networkField.setEnabled(false);
            _countryField.setClickable(false);
            _countryField.setEnabled(false);

            _editNameContainer.setVisibility(View.GONE);
            _fullNameLabel.setVisibility(View.VISIBLE);

            _editButton.setText(getString(R.string.edit_button));
        }
    }

    /**
     * Phone text is reduced to digits; outside the USA it is sent as "+<prefix>-<digits>", e.g.
     * prefix 44 and "07700 900123" give "+44-07700900123". A picked country wins over the stored
     * prefix, and with neither the number is sent bare. Carrier key 0 means none was picked. The
     * returned id routes the reply, and the handlers close the progress dialog.
     */
    private void _saveContactInformation() {
        _ensureKeyboardHidden();
        String firstName = _firstName.getText().toString();
        String lastName = _lastName.getText().toString();
        String email = _emailField.getText().toString();
        String phone = _phoneField.getText().toString();
        phone = _numberString(phone);

        int carrierPk = 0;
        if(_selectedCarrier != null)
            carrierPk = _selectedCarrier.pk();

        if (!_user().inUSA()) {
            if (_selectedCountry != null) {
                phone = "+" + _selectedCountry.trunkPrefix() + "-" + phone;
            } else if (_phoneAddress != null) {
                phone = "+" + _phoneAddress.trunkPrefix() + "-" + phone;
            }
        }

        Resources res = getResources();
        String message = res.getString(R.string.updating_entity, firstName + " " + lastName);
        ProgressDialogManager.show(this, message);
        BrisaLor api = _spotApi();

        if (!_activityIsCreatingNewContact()) {
            _editContactConnectionId = api.updateContact(_contact.pk(), firstName, lastName, email, phone, carrierPk, this);
        } else {
            _createContactConnectionId = api.createContact(firstName, lastName, email, phone, carrierPk, this);
        }
    }

    /**
     * Whether the contact is stored locally decides between create and update.
     */
    private boolean _activityIsCreatingNewContact () {
        return !_contact.isPersisted();
    }

    private boolean _nameFieldsAreValid () {

        return _fieldHasText(_firstName) && _fieldHasText(_lastName);
    }

    /**
     * USA only: a non-empty phone field needs either a stored phone address or a picked carrier;
     * other users always pass.
     */
    private boolean _networkIsValid () {
        boolean isValid = true;
        if (_user().inUSA()) {
            String phoneText = _phoneField.getText().toString();
            if (phoneText.length() > 0) {
                if (_phoneAddress == null && _selectedCarrier == null) {
                    isValid = false;
                }
            }
        }
        return isValid;
    }

    /**
     * Same rule as _networkIsValid for non-USA users, with a country in place of the carrier.
     */
    private boolean _countryFieldIsValid () {
        boolean isValid = true;
        if (!_user().inUSA()) {
            String phoneText = _phoneField.getText().toString();
            if (phoneText.length() > 0) {
                if (_phoneAddress == null && _selectedCountry == null) {
                    isValid = false;
                }
            }
        }
        return isValid;
    }

    private boolean _phoneFieldIsValid () {
        //An empty field is valid; a filled field must be numeric.

        String phone = _phoneField.getText().toString();
        // Non-digits are removed before the check, so "555-0100" is tested as "5550100".
        phone = _numberString(phone);
        if (phone.length() > 0) {
            return isNumeric(phone.replace("-", ""));
        }
        return true;

    }

    /**
     * Accepts an optional minus sign, digits and an optional fraction: "12.5" and "-3" match, "1."
     * and "" do not.
     */
    public static boolean isNumeric(String _text) {

            return _text.matches("-?\\d+(\\.\\d+)?");

    }

    private boolean _emailFieldIsValid () {
        //An empty field is valid; a filled field must match the regular expression.

        String email = _emailField.getText().toString();
        if (email.length() > 0) {
            return email.matches(EMAIL_REGEX);
        } else {
            return true;
        }
    }

    /**
     * Builds one message listing every failed rule on its own line, then wraps it in the
     * error-message format. The network flag is reported as a carrier error in the USA and a
     * country error elsewhere.
     */
    private void _formFieldsInvalid (boolean namesValid, boolean phoneValid, boolean networkValid, boolean emailValid, boolean requiredField) {
        Resources res = getResources();
        String title = res.getString(R.string.invalid_requirement_error_title);

        String errorMessage = "";
        if (!namesValid) {
            if (!_fieldHasText(_firstName)) {
                errorMessage += getString(R.string.first_name_invalid) + "\n";
            }
            if (!_fieldHasText(_lastName)) {
                errorMessage += getString(R.string.last_name_invalid) + "\n";
            }
        }
        if (!phoneValid) {
            errorMessage += getString(R.string.phone_invalid) + "\n";
        }
        if (!networkValid) {
            if (_user().inUSA()) {
                errorMessage += getString(R.string.network_invalid);
            } else {
                errorMessage += getString(R.string.country_invalid);
            }

            errorMessage += "\n";
        }
        if (!emailValid) {
            errorMessage += getString(R.string.email_invalid) + "\n";
        }
        if (!requiredField) {
            errorMessage += getString(R.string.no_contact_info) + "\n";
        }

        String message = res.getString(R.string.invalid_requirement_error_message, errorMessage);
        String button = res.getString(R.string.error_button);
        AlertDialogManager.displayErrorAlert(this, title, message, button);
    }

    /**
     * In edit mode, validates every field and requires at least a phone or an email. A stored
     * contact with no changes that did not start in edit mode just returns to read-only; any other
     * case updates the name label and saves, staying in edit mode until the reply handler switches
     * it off. In read-only mode it only opens editing.
     */
    private void _editButtonClicked () {
        int visibility = _editNameContainer.getVisibility();
        if (visibility == View.VISIBLE) {
            boolean namesValid = _nameFieldsAreValid();
            boolean phoneValid = _phoneFieldIsValid();
            boolean networkValid;
            if (_user().inUSA()) {
                networkValid = _networkIsValid();
            } else {
                networkValid = _countryFieldIsValid();
            }

            boolean emailValid = _emailFieldIsValid();
            boolean requiredField = _fieldHasText(_emailField) || _fieldHasText(_phoneField);

            if (namesValid && phoneValid && networkValid && emailValid && requiredField) {

                //Edit the contact if an existing contact was modified.
                if (!_activityIsCreatingNewContact() && !_hasContactInformationChanged() && !_startedInEditMode) {
                    _enableContactEditing(false);
                } else {
                    String fName = _firstName.getText().toString();
                    String lName = _lastName.getText().toString();

                    _fullNameLabel.setText(fName + " " + lName);

                    _saveContactInformation();
                }
            } else {
                _formFieldsInvalid(namesValid, phoneValid, networkValid, emailValid, requiredField);
            }
        } else {
            _enableContactEditing(true);
        }
    }

    /**
     * Each field's window token is passed in turn so the keyboard closes whichever field had
     * focus.
     */
    private void _ensureKeyboardHidden () {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_firstName.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(_lastName.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(_phoneField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(_emailField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(_countryField.getWindowToken(), 0);
    }

    /**
     * Returns without a dialog until the background load has filled _carriers. The names keep list
     * order so the picked position indexes _carriers directly.
     */
    private void _showWirelessCarriersSelector() {
        if (_carriers == null) {
            return;
        }
        String networkNames[] = new String[_carriers.size()];
        int i = 0;

        for(WirelessCarrier carrier : _carriers) {
            networkNames[i] = carrier.name();
            i++;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.carrier_picker_title));
        builder.setItems(networkNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                _selectedCarrier = _carriers.get(which);
                _networkField.setText(_selectedCarrier.name());
                _selectionDialog = null;
            }
        });

        _selectionDialog = builder.create();
        _selectionDialog.show();
    }

    /**
     * Same as the carrier picker, for _countries; the field shows the country's prefixed name.
     */
    private void _showCountrySelector () {
        if (_countries == null) {
            return;
        }
        String countryNames[] = new String[_countries.size()];
        int i = 0;

        for(Country country : _countries) {
            countryNames[i] = country.name();
            i++;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.country_picker_title));
        builder.setItems(countryNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                _selectedCountry = _countries.get(which);
                String displayedText = _selectedCountry.namePrefixed();
                _countryField.setText(displayedText);
                _selectionDialog = null;
            }
        });

        _selectionDialog = builder.create();
        _selectionDialog.show();
    }

    /**
     * One listener serves all four clickable views, dispatching by view id.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.edit_button:
                _editButtonClicked();
                break;
            case R.id.networkField:
                _showWirelessCarriersSelector();
                break;
            case R.id.countryField:
                _showCountrySelector();
                break;
            case R.id.action_button:
                performActionForButton();
                break;
        }
    }

    /**
     * SyncUserAccountRunner applies the reply to the local store for the contact's user. On
     * success the screen leaves edit mode and reloads from the store, so it shows what was saved;
     * on failure the typed values and edit mode stay for another try.
     */
    private void _handleEditContactResponse(BrisaLorResponse response) {
        ProgressDialogManager.dismiss();
        boolean responseWasHandled = SyncUserAccountRunner.handleContactsResponse(response, _contact.userPk(), false);
        if (responseWasHandled) {
            _enableContactEditing(false);
            _reloadContactInformation();
            _refreshContactDetailsUI();

            final String message = getString(R.string.contact_updated_toast);
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
            toast.show();
        } else {
            Resources res = getResources();
            String title = res.getString(R.string.edit_contact_error_title);
            String message = res.getString(R.string.edit_contact_error_message);
            String button = res.getString(R.string.error_button);
            _handleBrisaLorError(response, title, message, button);
        }
    }

    /**
     * Success needs a completed reply without errors, at least one parsed contact stored locally,
     * and a key other than -1 for the first one. _contactId is cleared before reloading so the
     * screen now loads by the new key and fills phone and email from the stored addresses, not the
     * address book.
     */
    private void _handleCreateContactResponse (BrisaLorResponse response) {
        ProgressDialogManager.dismiss();

        //Persist the contact.
        boolean responseWasHandled = false;

        if (response.wasSuccessful() && !response.hasErrors()) {

            JSONObject jsonResponse = response.toJson();
            ArrayList<com.brisalor.model.Contact> contacts = com.brisalor.model.Contact.contactsFromContactResponse(jsonResponse);

            if (contacts != null) {
                ArrayList<Contact> persistedContacts = Contact.insertContacts(contacts, _user());
                if (persistedContacts.size() > 0) {
                    _contactPk = persistedContacts.get(0).pk();
                    responseWasHandled = (_contactPk != -1);
                }
            }
        }

        if (responseWasHandled) {
            _contactId = null;
            _reloadContactInformation();
            _refreshContactDetailsUI();

            _enableContactEditing(false);

            final String message = getString(R.string.contact_created_toast);
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
            toast.show();
        } else {
            Resources res = getResources();
            String title = res.getString(R.string.create_contact_error_title);
            String message = res.getString(R.string.create_contact_error_message);
            String button = res.getString(R.string.error_button);
            _handleBrisaLorError(response, title, message, button);
        }
    }

    /**
     * Replies that did not complete only close the progress dialog and show a generic error.
     * Completed replies go to the handler matching their id, and the id is reset afterwards so
     * _checkDevice no longer treats the request as pending.
     */
    @Override
    public void apiDidReceiveResponse(final BrisaLorResponse response, int connectionId) {
        //Handle incomplete messages.
        if (!response.didComplete()) {
            ProgressDialogManager.dismiss();
            AlertDialogManager.displayIncompleteRequestError(this);
        } else {
            if (connectionId == _editContactConnectionId) {
                _handleEditContactResponse(response);
                _editContactConnectionId = -1;
            } else if (connectionId == _createContactConnectionId) {
                _handleCreateContactResponse(response);
                _createContactConnectionId = -1;
            }
        }

        _checkDevice();

        // Shows the action button once the contact exists locally, e.g. after a create succeeds.
        if (!_activityIsCreatingNewContact()) {
            _actionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While the device transmits, both buttons are disabled. If no request is pending, unsaved
     * edits are dropped by reloading from the store, any open picker is closed, and an alert is
     * shown for a new contact or when edits were dropped. Dismissing that alert closes the screen
     * only when the contact is still unsaved.
     */
    private void _checkDevice () {
        boolean transmitting = _deviceIsTransmitting();
        _editButton.setEnabled(!transmitting);
        _actionButton.setEnabled(!transmitting);
        if (transmitting && _editContactConnectionId == -1 && _createContactConnectionId == -1) {
            boolean displayAlert = false;
            int visibility = _editNameContainer.getVisibility();
            if (visibility == View.VISIBLE) {
                _enableContactEditing(false);
                _reloadContactInformation();
                _refreshContactDetailsUI();
                displayAlert = true;
            }

            if (_selectionDialog != null && _selectionDialog.isShowing()) {
                _selectionDialog.dismiss();
            }

            // One alert at a time: each device message while transmitting checks again.
            if ((_activityIsCreatingNewContact() || displayAlert)
                    && !(_transmitAlert != null && _transmitAlert.isShowing())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.device_transmitting_error_title);
                builder.setMessage(R.string.device_transmitting_lock_address_edit);
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.error_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (_activityIsCreatingNewContact()) {
                            AddressDetailActivity.this.finish();
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                _transmitAlert = dialog;
            }
        }
    }

    /**
     * Connection changes can start or stop transmission, so the lock state is checked again.
     */
    @Override
    public void deviceConnectionStateChanged (SPOTDevice device, int newState) {
        super.deviceConnectionStateChanged(device, newState);
        _checkDevice();
    }

    /**
     * Each device message re-runs the transmit check as well.
     */
    @Override
    public void deviceReceivedMessage (SPOTDevice device, int messageType, int messagePK) {
        super.deviceReceivedMessage(device, messageType, messagePK);
        _checkDevice();
    }

    /**
     * Called when the action button is tapped, which is only possible once the contact is stored.
     */
    protected abstract void performActionForButton();
    /**
     * Read once in onCreate to label the action button.
     */
    protected abstract String textForActionButton ();
}
