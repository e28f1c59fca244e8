/*
 * Shows a two-choice dialog for adding a contact: create one by hand, or pick one from the system
 * address book. Both choices open DeleteAddressActivity. The manual choice sends -1 as the contact
 * key right away. The picker choice goes through startActivityForResult and comes back in
 * onActivityResult, which sends the picked system contact id instead. Subclasses call _addContact
 * to start the flow.
 */
package com.dravatia.spotconnectapp.Activities.ContactsTab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.velretor.spotconnect.app.R;

public abstract class CreateContactLaunchActivity extends GSBaseActivity {

    /**
     * Equals 40960. onActivityResult uses it to tell the picker's result apart from any other
     * result this activity receives.
     */
    private static final int CONTACT_PICKER_REQUEST_CODE = 40*1024;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result code other than RESULT_OK, so nothing is opened.
        if(requestCode == CONTACT_PICKER_REQUEST_CODE && resultCode == RESULT_OK)
        {
            Uri result = data.getData();
            // A contact URI from the picker ends in the contact's row id, so for a URI ending in
            // /contacts/123 this yields the string "123".
            String contactId = result.getLastPathSegment();

            Intent intent = new Intent(this, DeleteAddressActivity.class);
            intent.putExtra(AddressDetailActivity.SYSTEM_CONTACT_ID_EXTRA, contactId);
            startActivity(intent);
        }

    }

    private void _createContactManually()
    {
        Intent intent = new Intent(this, DeleteAddressActivity.class);
        // Sends -1 under CONTACT_PRIMARY_KEY_EXTRA and no system contact id, unlike the picker
        // path.
        intent.putExtra(AddressDetailActivity.CONTACT_PRIMARY_KEY_EXTRA, -1);
        startActivity(intent);
    }

    private void _linkContactFromAddressBook(){
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, CONTACT_PICKER_REQUEST_CODE);
    }

    protected void _addContact()
    {
        String[] opts = new String[] {getString(R.string.create_manually), getString(R.string.address_book_link)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.create_contact_title));
        builder.setItems(opts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // Position 0 is the first entry of opts, so the order of that array must match
                // these branches; any other position opens the picker.
                if (position == 0) { // Create manually
                    _createContactManually();
                } else { // Add from address book
                    _linkContactFromAddressBook();
                }
            }
        });
        builder.create().show();
    }


}
