/*
 * Turns the address detail screen into a screen that removes one address from a contact group.
 * onCreate reads the group and address keys from the extras and looks up the address type before
 * the parent's setup runs, so every text can use phone (SMS) or email wording. After confirmation,
 * unlinkAddress shows a progress dialog, sends the removal request and stores its connection id.
 * The matching reply deletes the local group link when the status is 204 and then closes the
 * screen; any other outcome shows an error dialog.
 */
package com.dravatia.spotconnectapp.Activities.ContactsTab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.brisalor.Web.BrisaLor;
import com.brisalor.Web.BrisaLorListener;
import com.brisalor.Web.BrisaLorResponse;
import com.dravatia.spotconnectapp.Models.Address;
import com.dravatia.spotconnectapp.Models.GroupContact;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.dravatia.spotconnectapp.Utils.ProgressDialogManager;
import com.velretor.spotconnect.app.R;

import java.net.HttpURLConnection;

public class UnlinkAddressActivity extends AddressDetailActivity implements BrisaLorListener {
    public static final String GROUP_NAME = "com.dravatia.spotconnectapp.Activities.ContactsTab.GROUP_NAME";
    public static final String GROUP_ID = "com.dravatia.spotconnectapp.Activities.ContactsTab.GROUP_ID";
    public static final String ADDRESS_PK = "com.dravatia.spotconnectapp.Activities.ContactsTab.ADDRESS_PK";
    private Address.AddressType _addressType;
    private String _groupName;
    private int _groupPk;
    /**
     * Id of the latest removal request, 0 until one is sent. apiDidReceiveResponse matches replies
     * against it.
     */
    private int _currentApiId;
    private int _addressPk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Get the group name and ID
        Bundle extras = this.getIntent().getExtras();
        _groupPk = extras.getInt(GROUP_ID);
        _groupName = extras.getString(GROUP_NAME);
        _addressPk = extras.getInt(ADDRESS_PK);

        // The address type is read once here and used for every text choice below.
        Address addr = Address.findByPk(_addressPk);
        _addressType = addr.type();

        // Called only after _addressType is set, so any call to textForActionButton during the
        // parent's setup sees the right type.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String textForActionButton() {
        // Any type other than SMS gets the email wording.
        return _addressType == Address.AddressType.SMS ? getString(R.string.confirm_unlink_contact_phone)
                : getString(R.string.confirm_unlink_contact_email);
    }

    @Override
    protected void performActionForButton() {
        // Display an alert to ask the user to confirm the removal
        Resources res = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message;
        if(_addressType == Address.AddressType.SMS) {
            message = res.getString(R.string.confirm_unlink_contact_phone_body, _groupName);
        } else {
            message = res.getString(R.string.confirm_unlink_contact_email_body, _groupName);
        }
        // Reuses the button label as the dialog title.
        builder.setTitle(textForActionButton());
        builder.setMessage(message);
        builder.setNegativeButton(getString(R.string.cancel_button), null);
        builder.setPositiveButton(getString(R.string.remove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unlinkAddress();
            }
        });

        // Show the alert dialog
        builder.create().show();
    }

    private void unlinkAddress() {
        String progress;
        if(_addressType == Address.AddressType.SMS) {
            progress = getString(R.string.unlink_contact_phone);
        } else {
            progress = getString(R.string.unlink_contact_email);
        }
        ProgressDialogManager.show(this, progress);

        BrisaLor spot = _spotApi();
        // The request needs both the address key and the group key. The activity is the listener,
        // so the reply comes back through apiDidReceiveResponse.
        _currentApiId = spot.removeAddressFromContactGroup(_addressPk, _groupPk, this);
    }

    @Override
    public void apiDidReceiveResponse(BrisaLorResponse response, int connectionId) {
        // Checked before the id match, so an incomplete reply to any request dismisses the
        // progress dialog and shows the generic error.
        if(!response.didComplete()) {
            // Something went wrong
            ProgressDialogManager.dismiss();
            AlertDialogManager.displayIncompleteRequestError(this);

        } else if(connectionId == _currentApiId) {
            // Response for the remove address from group
            _handleRemoveResponse(response);

        } else {
            super.apiDidReceiveResponse(response, connectionId);
        }
    }

    private void _handleRemoveResponse(BrisaLorResponse response) {
        boolean responseHandled = false;
        // Looked up before the status check so the local group link can be deleted in the same
        // condition.
        GroupContact groupContact = GroupContact.findByGroupAndAddress(_groupPk, _addressPk);

        // Success needs a 204 No Content status and a true result from the local delete. Because
        // of short-circuit evaluation, the local link is deleted only when the status is 204.
        if(response.statusCode() == HttpURLConnection.HTTP_NO_CONTENT && groupContact.delete()) {
            // Inform the user that the removal was successful
            String str;
            if(_addressType == Address.AddressType.SMS) {
                str = getString(R.string.unlink_contact_phone_success_toast);
            } else {
                str = getString(R.string.unlink_contact_email_success_toast);
            }
            Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
            toast.show();

            ProgressDialogManager.dismiss();
            // The progress dialog is dismissed before finish closes the screen.
            finish();
            responseHandled = true;
        }

        // Removal was not handled correctly
        if(responseHandled == false) {
            ProgressDialogManager.dismiss();
            // Error while trying to remove the address
            Resources res = this.getResources();
            String title = res.getString(R.string.unlink_contact_error_title);
            String msg = res.getString(R.string.unlink_contact_error_body);
            String button = res.getString(R.string.error_button);
            _handleBrisaLorError(response, title, msg, button);
        }
    }
}
