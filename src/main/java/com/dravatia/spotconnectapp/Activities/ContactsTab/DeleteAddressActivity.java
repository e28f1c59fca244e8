/*
 * Turns the address detail screen into a delete screen for the contact it shows. The action button
 * asks for confirmation; on confirm it shows a progress dialog, sends a delete request through the
 * BrisaLor API and stores the returned connection id. apiDidReceiveResponse routes each reply. An
 * incomplete request shows a generic error, a reply matching the stored id is handled here, and
 * any other reply goes to the parent. On success the contact is also deleted locally and the
 * screen closes; on failure an error dialog is shown through _handleBrisaLorError.
 */
package com.dravatia.spotconnectapp.Activities.ContactsTab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.brisalor.Web.BrisaLor;
import com.brisalor.Web.BrisaLorResponse;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.dravatia.spotconnectapp.Utils.ProgressDialogManager;
import com.velretor.spotconnect.app.R;

public class DeleteAddressActivity extends AddressDetailActivity {
    /**
     * Stays -1 until a delete request is sent. apiDidReceiveResponse compares it with each reply's
     * connectionId to find the delete reply.
     */
    int _deleteApiConnectionId = -1;

    @Override
    protected String textForActionButton() {
        return getString(R.string.delete_contact_button);
    }

    @Override
    protected void performActionForButton() {
        // Declared final so the anonymous click listener can use it. The name goes into the
        // progress text, while the confirmation message uses a wording without the name.
        final String fullname = _contact.fullName();

        // Display alert dialog to ask the user if he's sure
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.confirm_contact_delete_title));
        builder.setMessage(getString(R.string.confirm_contact_delete_message_no_name));
        // A null listener makes Cancel just close the dialog, so no request is sent.
        builder.setNegativeButton(getString(R.string.cancel_button), null);
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Show the deleting progress dialog
                String progress = getString(R.string.deleting_entity_progress_dialog, fullname);
                ProgressDialogManager.show(DeleteAddressActivity.this, progress);

                BrisaLor spot = _spotApi();
                // The activity is passed as the listener, so the reply arrives in
                // apiDidReceiveResponse. The returned id is stored so that reply can be
                // recognised.
                _deleteApiConnectionId = spot.deleteContact(_contact.pk(),
                        DeleteAddressActivity.this);
            }
        });

        // Show the alert dialog
        builder.create().show();


    }

    private void _handleDeleteContactResponse(BrisaLorResponse response) {
        // Dismiss any progress dialogs that might be present
        ProgressDialogManager.dismiss();

        // A reply counts as a failure if it was not successful or if it carries errors, even when
        // the other check passes.
        if(!(response.wasSuccessful()) || response.hasErrors()) {
            // Error while trying to delete the address book contact
            Resources res = this.getResources();
            String title = res.getString(R.string.delete_contact_error_title);
            String msg = res.getString(R.string.delete_contact_error_message);
            String button = res.getString(R.string.error_button);
            _handleBrisaLorError(response, title, msg, button);
        } else {
            // Delete the contact from memory
            _contact.delete();
            finish();
        }
    }

    @Override
    public void apiDidReceiveResponse(BrisaLorResponse response, int connectionId) {
        // This check runs before the id match, so an incomplete reply to any request, including
        // the delete, dismisses the progress dialog and shows the generic error.
        if(!response.didComplete()) {
            // Something went wrong
            ProgressDialogManager.dismiss();
            AlertDialogManager.displayIncompleteRequestError(this);

        } else if(connectionId == _deleteApiConnectionId) {
            // Response for deleting the address book entry
            _handleDeleteContactResponse(response);

        } else {
            super.apiDidReceiveResponse(response, connectionId);
        }
    }
}
