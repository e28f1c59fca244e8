/*
 * Handles taps and checkbox changes for a screen that creates or edits a single contact, checks
 * the name, phone and email fields, and then creates, updates, deletes or unlinks that contact
 * through CommunicationManager. The controller holds no widgets of its own: it reads and drives
 * the fields, flags and dialogs of the ContactsAddManually activity it is built with. validateData
 * must run before createContact, updateContacts or setDataForNativeAddressScreen, because it
 * stores the parsed national phone number they read, and createContact or updateContacts fill
 * mContactEntities, which addContactToGroup and unlinkContacts read later. Each server call runs
 * on a new thread and reports back by sending a Message to the activity's handler, with arg1 set
 * to 1 on success or 0 on failure and a KEY_FROM code in its bundle (1 create, 3 group add, 5
 * update, 6 new group, 7 delete or unlink).
 */
package com.velretor.spotconnect.app.ui.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.ContactsAddManually;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.app.util.Validator;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.entities.AddressBookContactEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.ContactEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.ContactResponseEntity;

import java.util.Vector;

/**
 * Controller class of <code>ContactsAddManually.java</code> 
 * Provides implementation of all the events described for Contact View in MVC pattern
 * 
 **/
public class ContactAddManuallyController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	
	/**
	 * The activity whose widgets, flags, progress dialog and handler every method here reads or
	 * drives.
	 */
	private ContactsAddManually mContactAddManually;

	/**
	 * National number from the last successful phone validation in validateData, read later when
	 * the contact is sent or returned.
	 */
	private long mPhoneNumber;
	
	/**
	 * Group ids whose checkboxes are ticked, kept by onCheckedChanged and used both by the Done
	 * check and by addContactToGroup.
	 */
	private Vector<Integer> mSelectedGroups = null;
	/**
	 * Contacts returned by the last create or update call; addContactToGroup takes address ids
	 * from its first element.
	 */
	private Vector<ContactEntity> mContactEntities;
	
	/**
	 * Address ids to remove, built on the UI thread in unlinkContacts and read by its worker
	 * thread.
	 */
	String[] addressIds = null;
	/**
	 * Values returned by getItemsForDelete; only their count is used, to choose how unlinkContacts
	 * is called.
	 */
	String[] deleteItems = null;
	
	/**
	 * Set by each validateData call when both phone and email are blank, so onClick can offer to
	 * save without them.
	 */
	private boolean isBothInfoMissing = false;
	
	/**
	 * Constructor of ContactAddManuallyController class
	 *  
	 * @param -
	 * @return -
	 * 
	 * */
	public ContactAddManuallyController(ContactsAddManually contactsScreen)
	{
		// The vector is created here, so onCheckedChanged can add to it without a null check.
		mContactAddManually = contactsScreen;
		mSelectedGroups = new Vector<Integer>();
	}

	/**
	 * Overridden method of View.OnClickListener interface.
	 * Its called on click of any element whose listener is set to current activity.
	 * Depending on the view passed, defined operation is performed.
	 * @param v - View whose click event was listened.
	 * @return - NA
	 * */
	@Override
	public void onClick(View v) {
		
		// Used below only for the connectivity check.
		Utility util = new Utility(mContactAddManually);
		
		if ( v == mContactAddManually.btnAddNewGroup )
		{
			this.addNewGroup();
		}
		else if ( v== mContactAddManually.btnDone )
		{
			// When an existing contact is shown and the activity's isEditButton flag is set, Done
			// toggles the network or country-code row and only switches the screen mode if the
			// device is online and in track or standby mode; otherwise the matching warning dialog
			// is shown.
			if ( ( mContactAddManually.mContactEntity != null ) && ( mContactAddManually.isEditButton ) )
			{
				mContactAddManually.toggleBetweenWirelessCarrierOrCountryCode();
				
				if( util.isInternetConnected() && SharedData.isDeviceInTrackOrStandbyMode) {
					mContactAddManually.updateUIForViewingorEditable(false);
				}else if(SharedData.isDeviceInTrackOrStandbyMode){
					mContactAddManually.showNoInternetConnectionDialog();
				}else{
					mContactAddManually.showNoOperationAllowedDialog();
				}
				
			}else{
				// Both names are required in every save path; a blank first or last name only
				// shows an alert and nothing is sent.
				if(mContactAddManually.etFirstName.getText().toString().trim().length() == 0 || mContactAddManually.etLastName.getText().toString().trim().length() == 0) 
				{
					showAlertForPhoneEmail(mContactAddManually.getResources().getString(R.string.alert_missing_info), 
				    mContactAddManually.getResources().getString(R.string.alert_missing_info_msg_for_name));
				}
				else if ( mContactAddManually.iContactId > 0 ) {
					// showNoInterntConnectionDialog is treated as returning true when it had to
					// show its dialog, so the save proceeds only when it returns false.
					if(!mContactAddManually.showNoInterntConnectionDialog()) {
						if ( mContactAddManually.addressBookContactEntity != null ) {
							if ( validateData() ) {
								setDataForNativeAddressScreen();
							}else{ 
								// A failed validation for a reason other than both fields being
								// blank has already shown its own toast, so nothing more is done
								// here.
								if ( isBothInfoMissing ) {
									showDialogForMissingInfo(3);
								}
							}
						}else {
							if ( validateData() ) {
								updateContacts();
							}else{ 
								if ( isBothInfoMissing ) {
									showDialogForMissingInfo(2);
								}
							}
						}
					}
				}
				else {
					if( !mContactAddManually.showNoInterntConnectionDialog() ) {
						// If group is selected and both email and phone no. are missing
						if((mSelectedGroups!=null && mSelectedGroups.size() > 0)&&(mContactAddManually.etEmail.getText().toString().trim().length() == 0 && mContactAddManually.etPhone.getText().toString().trim().length() == 0)) {
							showAlertForPhoneEmail(mContactAddManually.getResources().getString(R.string.alert_missing_info), 
								mContactAddManually.getResources().getString(R.string.contact_add_manually_alert_message_phone_email)); 
						}else{
							// When no group is ticked and both fields are blank, validateData
							// fails with isBothInfoMissing set, and the dialog lets the user
							// create a name-only contact, sent with state id 1 instead of 0.
							if(validateData()){
						   		if( !mContactAddManually.showNoInterntConnectionDialog() ) {
						   			createContact(0);
						   		}
							}else {
								if ( isBothInfoMissing ) {
									showDialogForMissingInfo(1);
								}
							}
						}
					}
				}
			}
		}
		else if ( v== mContactAddManually.tvNetwork )
		{
			// The network dialog may not have been built yet, in which case the tap does nothing.
			if ( mContactAddManually.mDialogSelectNetwork != null )
				mContactAddManually.mDialogSelectNetwork.show();
		}
		else if ( v == mContactAddManually.btnUnlink )
		{
			if ( mContactAddManually.mContactEntity != null )
			{
				if( util.isInternetConnected() && SharedData.isDeviceInTrackOrStandbyMode ){
					// isDeleteEnabled removes the whole contact; otherwise only its linked email
					// and phone addresses are removed from the current group.
					if ( mContactAddManually.isDeleteEnabled ) {
						deleteContact(mContactAddManually.iContactId, mContactAddManually.mAddressIds);
					}else {
					
						deleteItems = getItemsForDelete();
						
						if ( deleteItems != null )
						{
							
							// Two items mean both email and phone are linked, so both are
							// unlinked; for one item a one-element array is passed, so
							// unlinkContacts picks the address from eMailAndPhoneLinked.
							if ( deleteItems.length == 2 )
							{
								unlinkContacts(new boolean[] {true, true});
							}
							else if ( deleteItems.length == 1)
							{
								unlinkContacts(new boolean[1]);			
							}}
						}
					}else {
						// Offline while in track or standby mode gives the no-internet message;
						// any other mode gives the not-allowed dialog.
						if (SharedData.isDeviceInTrackOrStandbyMode) {
							showAlertForPhoneEmail(null, mContactAddManually.getResources()
									.getString(R.string.contact_add_manually_no_internet_msg));
						}
						else {
							mContactAddManually.showNoOperationAllowedDialog();
						}
					}
			}
		}
		else if ( v == mContactAddManually.phoneTR )
		{
			// Tapping the whole table row focuses its field and opens the keyboard, so the user
			// need not hit the small edit text itself.
			mContactAddManually.etPhone.requestFocus();
			
			Utility utility = new Utility(mContactAddManually);
			utility.showAndroidKeyboard();
		}
		else if ( v == mContactAddManually.emailTR )
		{
			mContactAddManually.etEmail.requestFocus();
			
			Utility utility = new Utility(mContactAddManually);
			utility.showAndroidKeyboard();
		}
		else if ( v == mContactAddManually.networkTR )
		{
			if ( mContactAddManually.mDialogSelectNetwork != null )
				mContactAddManually.mDialogSelectNetwork.show();
		}
	}
	
	/**
	 * Shows a alert pop up for confirmation
	 *  
	 * @param - type - Integer representing operation performed
	 * 				   1 - createContact
	 * 				   2 - updateContacts
	 * 				   3 - setDataForNativeAddressScreen
	 * @return -
	 * 
	 * */
	private void showDialogForMissingInfo(final int type) {
		// Offers to save without phone and email; type chooses what runs on Yes: 1 creates the
		// contact with state id 1, 2 updates it, 3 returns it to the calling screen.
		ShowAlertDialog showalerdialog = new ShowAlertDialog(mContactAddManually);
		showalerdialog.showDialog(mContactAddManually.getResources().getString(R.string.alert_missing_info),
				mContactAddManually.getResources().getString(R.string.contact_add_manually_alert_message_phone_missing),
		        "No", "Yes", new ShowAlertDialog.AlertResult() {
			// msg.what 1 is handled as the Yes button; any other value does nothing and the form
			// stays open.
			@Override
			public void calledOnAlertDialogResponse(Message msg) {

			 	// Callback message
				if(msg.what == 1) {
					// Yes button clicked
				 	if(!mContactAddManually.showNoInterntConnectionDialog()) {
						switch (type) {
						case 1:
							createContact(1);
							break;
						case 2:
							updateContacts();
							break;
						case 3:
							setDataForNativeAddressScreen();
							break;
						}
						// The toast about the missing information is shown after the chosen
						// operation has been started, whichever of the three it was.
						Utility utility = new Utility(mContactAddManually);
						utility.showToast(
								mContactAddManually.getString(R.string.contact_add_manually_missing_info_title), 
								mContactAddManually.getString(R.string.contact_add_manually_missing_info_message),
								Toast.LENGTH_SHORT);
					 }
				}
		   }
		});
	}
	
	/**
	 * Sets phone number to local variable
	 *  
	 * @param phoneNumber - <h>long</h> parameter containing phone number entered
	 * @return -
	 * 
	 * */
	private void setPhoneNumber(long phoneNumber) {
		// Written only by validateData after the validator has parsed the number.
		mPhoneNumber = phoneNumber;
	}
	
	/**
	 * Returns phone number stored in local variable
	 *  
	 * @param -
	 * @return long 
	 * 
	 * */
	private long getPhoneNumber() {
		// Returns zero until a phone number has passed validation.
		return mPhoneNumber;
	}
	
	/**
	 * Validates data entered by user into edit fields for creation & update of contact
	 * @param -
	 * @return boolean - representing if data to be sent to server is a proper format or not
	 * 
	 * */
	private boolean validateData() {
		// Returns false on the first failing check, after a toast that names the problem; the only
		// toast-free false is when both fields are blank, which the caller detects through
		// isBothInfoMissing.
		boolean isValidate = false;
		String sCountryCode = null;
		
		String emailId = mContactAddManually.etEmail.getText().toString().trim();
		String phoneNumber = mContactAddManually.etPhone.getText().toString().trim();
		// If both phone no. and email are empty, flag it
		if( phoneNumber.length() <= 0 && emailId.length() <= 0) {
			isBothInfoMissing = true;
		}
		// If phone or email is entered than validate
		else {
			isBothInfoMissing = false;
			int networkId;
			
			// The network row's tag holds a numeric id once a carrier or country has been picked;
			// an empty label means nothing is picked, shown as -1.
			if( mContactAddManually.tvNetwork.getText().toString().length() >0 ) {
				networkId = Integer.parseInt(mContactAddManually.tvNetwork.getTag().toString());
			}else {
				networkId = -1;
			}
		
			if ( phoneNumber.length() > 0 ) // This is code for Phone Number Validation... 
			{
				// A phone number cannot be parsed without a carrier (USA region) or country code
				// (other regions), so validation stops with a region-specific toast.
				if ( networkId < 0 ) // This code added to showing alert in case of wireless carrier or country code is not seted...!!!
				{
					if( UserSharedPreference.getInstance(mContactAddManually).getUserBusinessRegion().equals("REG_USA")) {
						Utility utility = new Utility(mContactAddManually);
						utility.showToast(mContactAddManually.getString(R.string.contact_screen_select_network_carrier), 
					 			   		  Gravity.CENTER);
					}
					else {
						Utility utility = new Utility(mContactAddManually);
						utility.showToast(mContactAddManually.getString(R.string.contact_screen_select_country_code), 
					 			  		  Gravity.CENTER);
					} 
				 return isValidate;
				}
				else 
				{
	 				// Outside the USA region the country code is kept under its own tag key and is
	 				// passed to the validator so the number is parsed for that country.
	 				if( !UserSharedPreference.getInstance(mContactAddManually).getUserBusinessRegion().equals("REG_USA")){
	 					sCountryCode = mContactAddManually.tvNetwork.getTag(R.string.COUNTRY_CODE_TAG_ID).toString();
	 				}
	 				else{
	 					// In the USA region the placeholder "not listed" carrier counts as no
	 					// carrier picked.
	 					if ( networkId == GlobalConstants.WIRELESS_CARRIER_ID_NOT_LISTED ) {
	 						Utility utility = new Utility(mContactAddManually);
	 						utility.showToast(mContactAddManually.getString(R.string.contact_screen_select_network_carrier), 
	 										  Gravity.CENTER);
	 						return isValidate;
	 					}
	 				} 
				}
			}		
		
			Validator validator = new Validator();
			
			if ( phoneNumber.length() > 0 )
			{
				try{
	 				// Without a country code, in the USA region, the single-argument validator
	 				// call is used.
	 				if ( sCountryCode != null ) {
	 					validator.validateAndParesePhoneNumber(phoneNumber, sCountryCode);
	 				}
	 				else { 
	 					validator.validateAndParesePhoneNumber(phoneNumber);
	 				}
	  				// Only the national part is kept, as a long; the country code is added back
	  				// later from the network row's tag.
	  				this.setPhoneNumber(validator.getNationalNumber());
				}catch(SpotException e){
					e.printStackTrace();
					Utility utility = new Utility(mContactAddManually);
					// The toast prefixes the rejected number to the validator's message so the
					// user sees which input failed.
					utility.showToast(phoneNumber + " " + e.getMessage(), Gravity.CENTER);
					return isValidate;
				}
			}
			
			if ( emailId.length() > 0 )
			{
				try {
					validator.validateEmailAddress(emailId, mContactAddManually);
				} catch(SpotException e) {
					// Only exception type 1024 rejects the email; any other SpotException from the
					// email check is swallowed and validation still returns true.
					if( e.getExecptionType() == 1024) {
						Utility utility = new Utility(mContactAddManually);
						utility.showToast(e.getMessage(), Gravity.CENTER);
						return isValidate;
					}
				}
			}
			isValidate = true;
		}
		return isValidate;
	}
	
	/**
	 * Returns addressBookContactEntity to the calling screen.
	 * It creates bundle and stores addressBookContactEntity in it.
	 * And sets it in intent and set ok for result and finishes the screen
	 * @param -
	 * @return -
	 * 
	 * */
	private void setDataForNativeAddressScreen()
	{
		// Stays 0 in the USA region when no carrier is picked, and becomes the number prefix
		// elsewhere.
		int wCarrierId = 0;
			
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Returns the contact to the calling screen instead of saving it on the server; the caller
		// reads it from the "AddressBookBundle" extra under the "AddressEntity" key.
		AddressBookContactEntity addressEntity = new AddressBookContactEntity();
		addressEntity.setFirstName(mContactAddManually.etFirstName.getText().toString());
		addressEntity.setLastName(mContactAddManually.etLastName.getText().toString());
		addressEntity.setContactId(String.valueOf(mContactAddManually.iContactId));
		
		Vector<String> emailIds = new Vector<String>();
		Vector<String> phoneNum = new Vector<String>();
		
		// Email and phone go in as at most one-element lists, with the single value also marked as
		// selected.
		if ( mContactAddManually.etEmail.getText().toString().trim().length() > 0 ) 
			emailIds.add(mContactAddManually.etEmail.getText().toString().trim());
		
		addressEntity.setEmailAddresses(emailIds);
		
		if ( emailIds.size() > 0 )
			addressEntity.setSelectedEmailAddress(emailIds.get(0));
	
		if ( mContactAddManually.etPhone.getText().toString().trim().length() > 0 )
			phoneNum.add(getPhoneNumber()+"");  
		
		addressEntity.setPhoneNumber(phoneNum);
		
		if ( phoneNum.size() > 0 )
			addressEntity.setSelectedPhoneNumber(phoneNum.get(0));
		
		// for set the home country settings in USA...
		if( UserSharedPreference.getInstance(mContactAddManually).getUserBusinessRegion().equals("REG_USA")) {
			
			if ( mContactAddManually.tvNetwork.getText().toString().length() > 0 ) {
				wCarrierId = Integer.parseInt(mContactAddManually.tvNetwork.getTag().toString());
			}
			addressEntity.setWirelessCarrierId(wCarrierId);
		}
		else {
			// for set the home country settings in Other country....
			if ( phoneNum.size() > 0 ) {
				wCarrierId = 0;
				if ( mContactAddManually.tvNetwork.getText().toString().length() > 0 ) {
					wCarrierId = Integer.parseInt(mContactAddManually.tvNetwork.getTag().toString());
				}
				// Outside the USA region the selected number is rebuilt with the picked code as
				// prefix: code 44 and national number 2079460000 give "+44-2079460000"; the plain
				// number stays in the phone list.
				addressEntity.setSelectedPhoneNumber("+"+wCarrierId+"-"+phoneNum.get(0));
			}
		}
		
		bundle.putSerializable("AddressEntity", addressEntity);
		
		intent.putExtra("AddressBookBundle", bundle);
		
		// Closes the screen once the result is set, so this is the last step of the edit flow.
		mContactAddManually.setResult(Activity.RESULT_OK, intent);
		mContactAddManually.finish();
		

	}
	
	/**
	 * Returns email & phone number array that needs to deleted on clicking unlink button.
	 * Returns array based on eMailAndPhoneLinked variable set in ContactAddManually Activity
	 *  
	 * @param -
	 * @return String[] 
	 * */
	private String[] getItemsForDelete()
	{
		String[] items=(String[])null;
		
		// eMailAndPhoneLinked 1 selects the email, 2 the phone and 3 both, all taken from the
		// first contact entity; any other value returns null, and the unlink tap then does
		// nothing.
		switch ( mContactAddManually.eMailAndPhoneLinked )
		{
			case 1:
				items = new String[]{mContactAddManually.mContactEntity.get(0).getEmail()};
				break;
				
			case 2:
				items = new String[]{mContactAddManually.mContactEntity.get(0).getPhoneNum()};
				break;
				
			case 3:
				items = new String[]{mContactAddManually.mContactEntity.get(0).getEmail(), mContactAddManually.mContactEntity.get(0).getPhoneNum()};
				break;
		}
		
		return items;
	}
	
	/**
	 * Shows alert dialog 
	 *  
	 * @param title - String representing title of alert dialog
	 * @param message - String representing message of alert dialog
	 * @return -
	 * */
	public void showAlertForPhoneEmail(String title,String message)
	{  
		// Shows the dialog through ShowAlertDialog with only a title and message; a null title is
		// passed for the no-internet unlink case.
		ShowAlertDialog showalerdialog = new ShowAlertDialog(mContactAddManually);
		showalerdialog.showDialog(title, message);
	}
	
	/**
	 * Delete contact using communication manager based on contact id.
	 * Displays progress dialog while operation is being performed. 
	 * 
	 * @param contactId - Integer value of contact id
	 * @param addressIds - array if integer coantaing address ids of the contact
	 * @return -
	 * 
	 * */
	private void deleteContact(final int contactId, final int[] addressIds)
	{
		// The progress dialog is shown on the UI thread before the worker starts; the handler
		// message is expected to dismiss it in both outcomes.
		mContactAddManually.mCustomProgressDialog.setMessage(mContactAddManually.getResources().
				getString(R.string.contact_screen_progress_text_deleting_contact));
		mContactAddManually.mCustomProgressDialog.show();
		
		new Thread(new Runnable() {
			
			public void run() {
				
				try
				{
					final Message msg = new Message();
					// Runs off the UI thread because CommunicationManager makes a blocking server
					// call; only the handler message carries the result back.
					CommunicationManager.getInstance(mContactAddManually, null).removeContact(contactId, addressIds);
					msg.arg1 = 1;
					
					Bundle bundle = new Bundle();
					// Code 7 tells the handler a delete or unlink finished; the same code is used
					// by unlinkContacts.
					bundle.putInt(mContactAddManually.KEY_FROM, 7);
					msg.setData(bundle);
					
					mContactAddManually.mContactsAddManuallyHandler.sendMessage(msg);
				}
				catch(SpotException e)
				{
					final Message msg = new Message();
					msg.arg1 = 0;
					// On failure arg1 is 0 and obj holds the text made from the exception, with no
					// KEY_FROM bundle.
					msg.obj = new Utility(mContactAddManually).getMessageFromException(e);
					mContactAddManually.mContactsAddManuallyHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	/**
	 * Unlink contacts using communication manager based on backend id.
	 * Displays progress dialog while operation is being performed. 
	 * 
	 * @param selection - array of boolean values represting which contacts to be unlinked
	 * @return -
	 * 
	 * */
	private void unlinkContacts(final boolean[] selection)
	{
		
		mContactAddManually.mCustomProgressDialog.setMessage(mContactAddManually.getResources().
				getString(R.string.contact_screen_progress_text_deleting_contact));
		
		mContactAddManually.mCustomProgressDialog.show();

		// A two-element selection chooses email, phone or both by its flags; any other length
		// falls back to eMailAndPhoneLinked to pick one address.
		if ( selection.length == 2 )
		{
			if ( selection[0] && selection[1] ) 
			{
				addressIds = new String[2];
				// Address ids are sent as strings, unlike deleteContact, which takes an int array.
				addressIds[0] = Integer.toString(mContactAddManually.mContactEntity.get(0).getFromEmailAddressId());
				addressIds[1] = Integer.toString(mContactAddManually.mContactEntity.get(0).getFromPhoneAddressId());
			}
			else if ( selection[0] && !selection[1])
			{
				addressIds = new String[1];
				addressIds[0] = Integer.toString(mContactAddManually.mContactEntity.get(0).getFromEmailAddressId());
			}
			else if( !selection[0] && selection[1]) 
			{
				addressIds = new String[1];
				addressIds[0] = Integer.toString(mContactAddManually.mContactEntity.get(0).getFromPhoneAddressId());
			}
		}
		else // To delete one address 
		{
			if ( mContactAddManually.eMailAndPhoneLinked == 1 )
			{
				addressIds = new String[1];
				addressIds[0] = Integer.toString(mContactAddManually.mContactEntity.get(0).getFromEmailAddressId());
			}
			else if ( mContactAddManually.eMailAndPhoneLinked == 2 ) 
			{
				addressIds = new String[1];
				addressIds[0] = Integer.toString(mContactAddManually.mContactEntity.get(0).getFromPhoneAddressId());
			}
		}
		
		new Thread(new Runnable() {
			
			public void run() {
				try
				{
					final Message msg = new Message();
					// Removes the chosen addresses from the activity's current group iGroupId, not
					// from the contact itself.
					CommunicationManager.getInstance(mContactAddManually, null).removeAddressfromContactGroup(
							mContactAddManually.iGroupId, addressIds);
					
					msg.arg1 = 1;
					// The handler receives whatever contact list the last create or update left in
					// mContactEntities.
					msg.obj = mContactEntities;
					
					Bundle bundle = new Bundle();
					bundle.putInt(mContactAddManually.KEY_FROM, 7);
					msg.setData(bundle);
					
					mContactAddManually.mContactsAddManuallyHandler.sendMessage(msg);
				}
				catch(SpotException e)
				{
					final Message msg = new Message();
					msg.arg1 = 0;
					msg.obj = new Utility(mContactAddManually).getMessageFromException(e);
					mContactAddManually.mContactsAddManuallyHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Update contact using communication manager based on backend id.
	 * Displays progress dialog while operation is being performed. 
	 * @param -
	 * @return -
	 * 
	 * */
	private void updateContacts() {
		mContactAddManually.mCustomProgressDialog.setMessage(mContactAddManually.getResources().
				getString(R.string.contact_add_manually_progress_updating_contact));
		mContactAddManually.mCustomProgressDialog.show();
		
		new Thread(new Runnable() {

			public void run() 
			{
				
				// Unlike createContact, all form values here are read inside the worker thread,
				// after the progress dialog is shown.
				int carrierId = 0;
				String firstName = mContactAddManually.etFirstName.getText().toString().trim();
				String lastName = mContactAddManually.etLastName.getText().toString().trim();
				String phone = "";
				
				if ( mContactAddManually.etPhone.getText().toString().trim().length() > 0 )
					phone = getPhoneNumber()+"";
				
				String emailId = mContactAddManually.etEmail.getText().toString().trim();
				
				// USA region sends the carrier id picked in the network row, or 0 when none is
				// picked.
				if( UserSharedPreference.getInstance(mContactAddManually).getUserBusinessRegion().equals("REG_USA")) {
					carrierId = 0;
					if ( mContactAddManually.tvNetwork.getText().toString().length() > 0 ) {
						carrierId = Integer.parseInt(mContactAddManually.tvNetwork.getTag().toString());
					}
				}
				else {
					// for set the home country settings in Other country....
					carrierId = -1;
					if ( phone != null &&  !phone.equals("")) {
						phone = "+"+mContactAddManually.tvNetwork.getTag()+"-"+phone;
					}
				}
				try 
				{
					Message msg = new Message();
				    // The returned list replaces mContactEntities and is also sent to the handler
				    // as msg.obj.
				    mContactEntities = CommunicationManager.getInstance(mContactAddManually, mContactAddManually.mContactsAddManuallyHandler).
					 		  updateContact(firstName, lastName, emailId, phone, carrierId, mContactAddManually.iContactId);
				    
				    
				    msg.arg1 = 1;
				    msg.obj = mContactEntities;
				    
					Bundle bundle = new Bundle();
					// Code 5 marks the reply as coming from an update.
					bundle.putInt(mContactAddManually.KEY_FROM, 5);
					msg.setData(bundle);
					mContactAddManually.mContactsAddManuallyHandler.sendMessage(msg);
				}
				catch( SpotException exception)
				{
					Message msg = new Message();
					msg.arg1 = 0;
					msg.obj = new Utility(mContactAddManually).getMessageFromException(exception);
					mContactAddManually.mContactsAddManuallyHandler.sendMessage(msg);
					exception.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Shows alert Dialog containing edit text, used to add new group and adds it 
	 * @param -
	 * @return -
	 * 
	 * */
	private void addNewGroup() {
		// The edit text is built in code and used as the dialog's only view, so no layout file is
		// needed.
		final EditText etGroupName = new EditText(mContactAddManually);
		etGroupName.setHint(mContactAddManually.getResources().getString(R.string.contact_screen_group_name));
		etGroupName.setSingleLine(true);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		etGroupName.setLayoutParams(params);
		
		AlertDialog.Builder builder1 = new AlertDialog.Builder(mContactAddManually);
		builder1.setTitle(mContactAddManually.getResources().getString(R.string.contact_screen_group_name));
		builder1.setView(etGroupName);
		builder1.setCancelable(true);
		builder1.setPositiveButton(mContactAddManually.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Names that are blank after trimming are ignored and the dialog just closes; a
				// name that is kept is passed on untrimmed.
				if(etGroupName.getText().toString().trim().length() > 0) {
					createGroup(etGroupName.getText().toString());
				}
				dialog.dismiss();
			}
		});
		builder1.setNegativeButton(mContactAddManually.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		
		AlertDialog alert = builder1.create();
		// Forces the soft keyboard open as soon as the dialog appears, so the name can be typed
		// straight away.
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		alert.show();
	}
	
	/**
	 * Creates a group on server and adds it to Groups List
	 * 
	 * @param groupName - String containing name of group to be saved
	 * @return
	 * 
	 * */
	public void createGroup(final String groupName) {
		
		// Shows progress on the UI thread and then does the blocking server call on a worker
		// thread.
		mContactAddManually.mCustomProgressDialog.setMessage(mContactAddManually.getResources().
				getString(R.string.contact_add_manually_progress_creating_group));
		mContactAddManually.mCustomProgressDialog.show();
		
		new Thread(new Runnable() {
			
			public void run() {
				try
				{
					// The handler message code 6 then tells the activity that a group was added,
					// so its group list can be refreshed.
					CommunicationManager.getInstance(mContactAddManually, null).addNewContactGroupToDevice(-1, groupName);
					
					Message msg = new Message();
					msg.arg1 = 1;
					
					Bundle bundle = new Bundle();
					bundle.putInt(mContactAddManually.KEY_FROM, 6);
					msg.setData(bundle);
					
					mContactAddManually.mContactsAddManuallyHandler.sendMessage(msg);
				}
				catch(SpotException e)
				{
					Message msg = new Message();
					msg.arg1 = 0;
					msg.obj = new Utility(mContactAddManually).getMessageFromException(e);
					mContactAddManually.mContactsAddManuallyHandler.sendMessage(msg);
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	/**
	 * Creates a contact on server and adds it to contact screen.
	 * 
	 * @param statId - Integer represent stats of contact
	 * @return -
	 * */
	private void createContact(final int statId) {
		// All form values are read here on the UI thread and captured in final locals, so the
		// worker thread never touches the widgets.
		final String firstName = mContactAddManually.etFirstName.getText().toString().trim();
		final String lastName = mContactAddManually.etLastName.getText().toString().trim();
		final String emailId = mContactAddManually.etEmail.getText().toString().trim();
		int carrierId;
		String phone = "";
		if ( mContactAddManually.etPhone.getText().toString().trim().length() > 0 )
			phone = getPhoneNumber()+"";
		
		// The network row's tag gives a carrier id in the USA region or a country code elsewhere;
		// -1 stands for nothing picked.
		if( mContactAddManually.tvNetwork.getText().toString().length() >0 ) {
			carrierId = Integer.parseInt(mContactAddManually.tvNetwork.getTag().toString());
		}
		else {
			carrierId = -1;
		}
		mContactAddManually.mCustomProgressDialog.setMessage(mContactAddManually.getResources().
				getString(R.string.contact_add_manually_progress_creating_contact));
		mContactAddManually.mCustomProgressDialog.show();
		
		final int wCarrierId = carrierId;
		final String phoneNumber = phone;
		
		new Thread(new Runnable() {
			
			public void run() 
			{
				// Wraps the single contact in a one-element vector, the form that createContact on
				// CommunicationManager takes.
				Vector<AddressBookContactEntity> entity = new Vector<AddressBookContactEntity>();
				AddressBookContactEntity addressBookContact = new AddressBookContactEntity();
				addressBookContact.setFirstName(firstName);
				addressBookContact.setLastName(lastName);
				// Blank email or phone is sent as null instead of an empty string.
				if(emailId.length() > 0) {
					addressBookContact.setSelectedEmailAddress(emailId);
				}
				else {
					addressBookContact.setSelectedEmailAddress(null);
				}
				
				if( UserSharedPreference.getInstance(mContactAddManually).getUserBusinessRegion().equals("REG_USA")) {
					if ( phoneNumber.length() > 0 )
						addressBookContact.setSelectedPhoneNumber(phoneNumber);
					else 
						addressBookContact.setSelectedPhoneNumber(null);
					addressBookContact.setWirelessCarrierId(wCarrierId);
				}
				else {
					if(phoneNumber.length() > 0) {
						// Outside the USA region the picked code goes in front of the number,
						// giving "+33-612345678" for code 33, and the carrier is sent as -1.
						addressBookContact.setSelectedPhoneNumber("+"+wCarrierId+"-"+phoneNumber);
					}
					else 
						addressBookContact.setSelectedPhoneNumber(null);
					addressBookContact.setWirelessCarrierId(-1);
				}
				entity.add(addressBookContact);							
												
				try 
				{
					Message msg = new Message();
					ContactResponseEntity addressesEntityObject =  CommunicationManager.getInstance(mContactAddManually, mContactAddManually.mContactsAddManuallyHandler).
						 		  createContact(entity);
					// mContactEntities is replaced only when the request did not fail; the success
					// message is sent either way, carrying the current list.
					if (addressesEntityObject.isRequestFailed() != true) {
						mContactEntities =  addressesEntityObject.getContactResponseVec();
					}
					
					msg.arg1 = 1;
					// arg2 passes the state id through to the handler: 0 for a normal create and 1
					// after the user confirmed saving without phone or email.
					msg.arg2 = statId;
					msg.obj = mContactEntities;
					
					Bundle bundle = new Bundle();
					bundle.putInt(mContactAddManually.KEY_FROM, 1);
					msg.setData(bundle);
					
					mContactAddManually.mContactsAddManuallyHandler.sendMessage(msg);
				} 
				catch ( SpotException exception) 
				{
					Message msg = new Message();
					msg.arg1 = 0;
					msg.obj = new Utility(mContactAddManually).getMessageFromException(exception);
					mContactAddManually.mContactsAddManuallyHandler.sendMessage(msg);
					exception.printStackTrace();
				}
				finally
				{
					// The request vector is cleared once the call ends, whether it succeeded or
					// threw.
					if ( entity != null ) entity.clear();
				}
			}
		}).start();
	}
	
	/**
	 * Adds Contact & group created on server to backend when create button is clicked.
	 * 
	 * @param -
	 * @return -
	 * */
	public void addContactToGroup() 
	{
		// Reads mContactEntities, so it must run after a create that stored the new contact's
		// address ids.
		new Thread(new Runnable() {
			
			public void run() {
				
				int[] addressIds;
				
				if ( mSelectedGroups != null && mSelectedGroups.size() > 0 )
				{
					try
					{
						for ( int i=0; i<mSelectedGroups.size(); i++)
						{					
							// An address id of 0 means that address is absent, so only the ids
							// that are set are sent: email 12 and phone 0 give the array {12}.
							int emailId = mContactEntities.get(0).getFromEmailAddressId();
							int phoneId = mContactEntities.get(0).getFromPhoneAddressId();
							
							// set the addressIds here...
							if ( emailId != 0 && phoneId != 0 )
								addressIds = new int[]{emailId, phoneId};
							else
							{
								addressIds = new int[1];
								
								if ( emailId != 0 ) addressIds[0] = emailId;
								else if ( phoneId != 0 ) addressIds[0] = phoneId;
							}
						
							// Each ticked group gets its own server call and its own KEY_FROM 3
							// message, so the handler can receive several success messages.
							CommunicationManager.getInstance(mContactAddManually, mContactAddManually.mContactsAddManuallyHandler).
								addAddressToContactGroup(mSelectedGroups.get(i), addressIds);
						
							Message msg = new Message();
							msg.arg1 = 1;
						
							Bundle bundle = new Bundle();
							bundle.putInt(mContactAddManually.KEY_FROM, 3);
							msg.setData(bundle);
						
							mContactAddManually.mContactsAddManuallyHandler.sendMessage(msg);
						}
					}
					catch(SpotException e)
					{
						Message msg = new Message();
						msg.arg1 = 0;
						msg.obj = new Utility(mContactAddManually).getMessageFromException(e);
						mContactAddManually.mContactsAddManuallyHandler.sendMessage(msg);
						e.printStackTrace();
					}
				}
				// No group selected
				else
				{
					// With no group ticked, one success message with code 3 is still sent, so the
					// handler takes the same path as after group adds.
					Message msg = new Message();
					msg.arg1 = 1;
					
					Bundle bundle = new Bundle();
					bundle.putInt(mContactAddManually.KEY_FROM, 3);
					msg.setData(bundle);
					
					mContactAddManually.mContactsAddManuallyHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Overridden listener of OnCheckedChangeListener interface
	 * Depending isChecked value, adds or removes tag of buttonView to mSelectedGroup 
	 * @param -
	 * @return -
	 * 
	 * */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Each checkbox's tag holds its group id as text, parsed into an Integer here.
		if ( isChecked )
		{
			// The contains check keeps each group id only once even if the same checked event
			// arrives twice.
			if ( !mSelectedGroups.contains(new Integer(buttonView.getTag().toString())) )
				mSelectedGroups.add(new Integer(buttonView.getTag().toString()));
		}
		else
		{
			// Passing an Integer object makes Vector remove the matching value, not the element at
			// that index.
			if ( mSelectedGroups.contains(new Integer(buttonView.getTag().toString())) )
				mSelectedGroups.remove(new Integer(buttonView.getTag().toString()));
		}
	}
	
    /**
     * Alert callback that takes no action for either button.
     */
    public ShowAlertDialog.AlertResult alertResult = new ShowAlertDialog.AlertResult()
    {
		@Override
		public void calledOnAlertDialogResponse(Message msg) {
		 	// Callback message
			if(msg.what == 1) {
				// Yes button clicked
			}
			else {
				// No button clicked
			}
		}
    };
	
}
