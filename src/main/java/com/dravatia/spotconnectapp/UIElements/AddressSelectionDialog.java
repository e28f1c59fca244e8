/*
 * Shows a dialog offering a phone address, an email address, or both, and reports the choice to a
 * listener. The constructor stores the addresses and listener, and onCreate labels and hides
 * buttons to match which addresses exist. onClick maps each button to one listener call, passing
 * null for the side that was not chosen.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dravatia.spotconnectapp.Models.Address;
import com.velretor.spotconnect.app.R;

public class AddressSelectionDialog extends AlertDialog implements View.OnClickListener {

    private Address _phoneAddress = null;
    private Address _emailAddress = null;
    private AddressSelectionDialogListener _listener;

    public AddressSelectionDialog(Context context, Address phoneAddress, Address emailAddress,
                                  AddressSelectionDialogListener listener) {
        super(context);

        _phoneAddress = phoneAddress;
        _emailAddress = emailAddress;
        _listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_address_selection);

        Button button = (Button)findViewById(R.id.phone_button);
        button.setOnClickListener(this);
        _setupAddressButton(button, _phoneAddress);

        button = (Button)findViewById(R.id.email_button);
        button.setOnClickListener(this);
        _setupAddressButton(button, _emailAddress);

        button = (Button)findViewById(R.id.link_both_button);
        button.setOnClickListener(this);

        // Linking both is offered only when both addresses exist.
        if (_phoneAddress != null && _emailAddress != null) {
            button.setVisibility(View.VISIBLE);
        }
        else {
            button.setVisibility(View.GONE);
        }

        button = (Button)findViewById(R.id.cancel_button);
        button.setOnClickListener(this);
    }

    /**
     * A null address hides its button. The label is the phone number for an SMS address and the
     * email for any other type.
     */
    private void _setupAddressButton(Button button, Address address) {

        if (address != null) {
            button.setVisibility(View.VISIBLE);
            String txt;

            if (address.type() == Address.AddressType.SMS) {
                txt = address.phoneNumber();
            }
            else {
                txt = address.email();
            }

            button.setText(txt);
        }
        else {
            button.setVisibility(View.GONE);
        }
    }
    /**
     * Clicks are ignored when no listener is set, and this method does not dismiss the dialog
     * itself.
     */
    @Override
    public void onClick(View v) {

        if (_listener != null) {

            switch (v.getId()) {

                case R.id.phone_button:
                    _listener.selectionDialogSelectedAddresses(this, _phoneAddress, null);
                    break;

                case R.id.email_button:
                    _listener.selectionDialogSelectedAddresses(this, null, _emailAddress);
                    break;

                case R.id.link_both_button:
                    _listener.selectionDialogSelectedAddresses(this, _phoneAddress, _emailAddress);
                    break;

                case R.id.cancel_button:
                    _listener.selectionDialogWasCanceled(this);
                    break;
            }
        }
    }

    /**
     * Receives the chosen addresses, where one of the two may be null, or the cancel event, with
     * the dialog itself as the first argument in both calls.
     */
    public interface AddressSelectionDialogListener {
        public void selectionDialogSelectedAddresses(AddressSelectionDialog dialog, Address phoneAddress, Address emailAddress);
        public void selectionDialogWasCanceled(AddressSelectionDialog dialog);
    }
}
