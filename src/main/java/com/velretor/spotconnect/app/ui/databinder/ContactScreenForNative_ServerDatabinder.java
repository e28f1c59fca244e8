/*
 * Backs a contact picker list that shows either device address-book contacts (CURRENT_LAYOUT 0) or
 * locally stored server contacts (CURRENT_LAYOUT 1). Each constructor builds a full list,
 * inserting a title row before each new initial, copies it into a filtered list, and posts a
 * delayed message to the caller's handler. getView reads only the filtered list and tags every
 * checkbox with its position, entity and contact id. The check listener reads those tags to keep
 * selectedContactEntities (keyed by contact id) current, opens dialogs to pick addresses or fix
 * missing details, and then refreshes the Done button.
 */
package com.velretor.spotconnect.app.ui.databinder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.ContactScreenForNative_Server;
import com.velretor.spotconnect.app.ui.activity.ContactsAddManually;
import com.velretor.spotconnect.app.ui.activity.DialogSelectPhoneEmail;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.app.util.Validator;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.entities.AddressBookContactEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.ContactEntity;

import java.util.Hashtable;
import java.util.Vector;

public class ContactScreenForNative_ServerDatabinder extends BaseAdapter 
{
	/**
	 * Owning screen; the adapter reads its CURRENT_LAYOUT, stopThread, bResetList, id, btnDoneAdd
	 * and carrier/country lists, so both must agree on which layout is active.
	 */
	private ContactScreenForNative_Server mContactActivity;
	/**
	 * Rows actually displayed; checkbox position tags index into this vector, not into
	 * contactEntitiesForNative.
	 */
	public Vector<AddressBookContactEntity> filteredContactEntitiesForNative;
	/**
	 * Complete native list including title rows; fliterList hands this to Utility for searching.
	 */
	public Vector<AddressBookContactEntity> contactEntitiesForNative;
	public Vector<AddressBookContactEntity> filteredContactEntitiesForServer;
	public Vector<AddressBookContactEntity> contactEntitiesForServer;
	/**
	 * Title rows carry the contact id String.valueOf(-1), i.e. "-1", which getView compares
	 * against to choose the header layout.
	 */
	public int iListTitleId = -1;
	/**
	 * Indices into the filtered vectors, resolved by getSelectedContacts and
	 * getSelectedServerContacts; within this class it is only created empty or replaced through
	 * setSelectedPositions.
	 */
	public Vector<Integer> selectedPosition;
	/**
	 * Current selection keyed by contact id string; a non-empty table enables the Done button.
	 */
	public Hashtable<String,AddressBookContactEntity> selectedContactEntities;
	public AddressBookContactEntity currentContactEntity;
	/**
	 * Holds contact-id strings of native contacts flagged as lacking name or address details; only
	 * maintained while CURRENT_LAYOUT is 0.
	 */
	public Vector<String> selectedMissingInfoPosition;
	public DialogSelectPhoneEmail mDialogSelectEmailPhone;
	/**
	 * Chooses the server branch or the native branch in mCheckChangeListener.
	 */
	private boolean isServerContact = false;
	/**
	 * Set around programmatic setChecked(true) in getView so that restoring a row's state does not
	 * rerun selection logic or open dialogs.
	 */
	private boolean isAlreadyChecked = false;

	/**
	 * Clicking anywhere on a row flips its checkbox, which in turn fires mCheckChangeListener.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			CheckBox cb = (CheckBox) v.findViewById(R.id.ContactCheckBox);
			if (cb!=null)
			{
				if (cb.isChecked())
					cb.setChecked(false);
				else
					cb.setChecked(true);
			}
		}
	};

	/**
	 * Options and prompt for the link-address dialog; kept as fields because the dialog callback
	 * reads items.length after the listener returns.
	 */
	String [] items=null;
	String msgForAlert=null;
	AddressBookContactEntity contactEntity=null;
	/**
	 * Position tag of the most recently checked box, exposed by getCurrentCheckedposition.
	 */
	int currentCheckedPosition;
	boolean isInformationMissing;
	boolean isOkpressed;


	/**
	 * Runs whenever a row checkbox changes state, either from a user tap, a row click, or a dialog
	 * calling setChecked.
	 */
	private CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener() 
	{
		@Override
		public void onCheckedChanged(final CompoundButton buttonView,
				final boolean isChecked) 
		{
			// Reset on each call so a missing-info result from an earlier check does not suppress
			// the link dialog for this one.
			isInformationMissing=false;
			if(!isAlreadyChecked)
			{
				// Unchecking drops the contact from the selection and, in the native layout, from
				// the missing-info list.
				if(isChecked==false)
				{
					// Remove contact from Selected
					if(selectedContactEntities.containsKey(buttonView.getTag(R.string.CONTACT_ID_KEY).toString()))
						selectedContactEntities.remove(buttonView.getTag(R.string.CONTACT_ID_KEY).toString());

					// Remove contactID from MissingInfo
					if(mContactActivity.CURRENT_LAYOUT == 0
							&& selectedMissingInfoPosition.contains(buttonView.getTag(R.string.CONTACT_ID_KEY).toString()))
						selectedMissingInfoPosition.remove(buttonView.getTag(R.string.CONTACT_ID_KEY).toString());
				}
				else
				{
					// The plain tag is the row position set in getView, so parseInt recovers the
					// index into the filtered vector.
					setCurrentCheckedPosition(Integer.parseInt(buttonView.getTag().toString()));
					currentContactEntity = (AddressBookContactEntity)buttonView.getTag(R.string.CONTACT_TAG_ID);

					// The contact is selected first; later dialogs remove it again if the user
					// declines.
					if(!selectedContactEntities.containsKey(buttonView.getTag(R.string.CONTACT_ID_KEY).toString()))
						selectedContactEntities.put(buttonView.getTag(R.string.CONTACT_ID_KEY).toString(), (AddressBookContactEntity)buttonView.getTag(R.string.CONTACT_TAG_ID));

					if(isServerContact)
					{
						contactEntity = filteredContactEntitiesForServer.get(Integer.parseInt(buttonView.getTag().toString()));

						// In the USA region a phone counts only with a carrier other than
						// WIRELESS_CARRIER_ID_NOT_LISTED; e.g. an email plus a phone with an
						// unlisted carrier offers only the email.
						if(UserSharedPreference.getInstance(mContactActivity).getUserBusinessRegion().equals("REG_USA"))
						{
							// Loading address options
							if(contactEntity.getSelectedEmailAddress() != null 
									&& contactEntity.getSelectedEmailAddress().trim().length() > 0 
									&& contactEntity.getSelectedPhoneNumber() != null 
									&& contactEntity.getSelectedPhoneNumber().trim().length() > 0 
									&& contactEntity.getWirelessCarrierId() != GlobalConstants.WIRELESS_CARRIER_ID_NOT_LISTED)
							{
								items = new String[] {contactEntity.getSelectedEmailAddress(),contactEntity.getSelectedPhoneNumber()};
								msgForAlert = mContactActivity.getResources().getString(R.string.which_address_do_u_want_to_link_both);
							}
							else if(contactEntity.getSelectedPhoneNumber() != null 
									&& contactEntity.getSelectedPhoneNumber().trim().length() > 0 
									&& contactEntity.getWirelessCarrierId() != GlobalConstants.WIRELESS_CARRIER_ID_NOT_LISTED)
							{
								items=new String[]{contactEntity.getSelectedPhoneNumber()};
								msgForAlert = mContactActivity.getResources().getString(R.string.which_address_do_u_want_to_link_phone_no);
							}
							else if(contactEntity.getSelectedEmailAddress() != null 
									&& contactEntity.getSelectedEmailAddress().trim().length() > 0)
							{
								items=new String[]{contactEntity.getSelectedEmailAddress()};
								msgForAlert = mContactActivity.getResources().getString(R.string.which_address_do_u_want_to_link_email);
							}
							else
							{
								createAlertDialogForInformationMissingForServer(contactEntity, buttonView, selectedPosition);
								isInformationMissing=true;
							}
						}
						else
						{
							// Outside the USA a phone counts only in the "+<trunk code>-<number>"
							// shape that createDialogForPhoneAndEmails produces, so a bare local
							// number falls through to the email or missing-info case.
							String phoneNo = contactEntity.getSelectedPhoneNumber();
							if(contactEntity.getSelectedEmailAddress() != null 
									&& contactEntity.getSelectedEmailAddress().trim().length() > 0
									&& phoneNo != null && phoneNo.trim().length() > 0 && phoneNo.startsWith("+") && phoneNo.contains("-"))
							{
								items = new String[] {contactEntity.getSelectedEmailAddress(),contactEntity.getSelectedPhoneNumber()};
								msgForAlert = mContactActivity.getResources().getString(R.string.which_address_do_u_want_to_link_both);
							}
							else if(phoneNo != null && phoneNo.trim().length() > 0 && phoneNo.startsWith("+") && phoneNo.contains("-"))
							{
								items=new String[]{contactEntity.getSelectedPhoneNumber()};
								msgForAlert = mContactActivity.getResources().getString(R.string.which_address_do_u_want_to_link_phone_no);
							}
							else if(contactEntity.getSelectedEmailAddress() != null 
									&& contactEntity.getSelectedEmailAddress().trim().length() > 0)
							{
								items=new String[]{contactEntity.getSelectedEmailAddress()};
								msgForAlert = mContactActivity.getResources().getString(R.string.which_address_do_u_want_to_link_email);
							}
							else
							{
								createAlertDialogForInformationMissingForServer(contactEntity, buttonView, selectedPosition);
								isInformationMissing=true;
							}
						}

						// The link dialog appears only when at least one usable address was found
						// above.
						if(!isInformationMissing)
						{
							new ShowAlertDialog(mContactActivity).showDialogForLinkingorUnlinkingAddress(
									mContactActivity.getResources().getString(R.string.add_contact), 
									msgForAlert, 
									items,
									mContactActivity.getResources().getString(R.string.cancel),
									mContactActivity.getResources().getString(R.string.group_contacts_btn_add), new ShowAlertDialog.AlertResult() {

										@Override
										public void calledOnAlertDialogResponse(Message msg) {

											Bundle data1 = msg.getData();
											// arg1 of 2 is taken as the add button; for two
											// options the flags follow items order, so an unticked
											// email zeroes the email address id, otherwise an
											// unticked phone zeroes the phone address id.
											if(msg.arg1 == 2)
											{
												if(items.length == 2)
												{
													boolean[] checkedItem = data1.getBooleanArray("SelectedCheckedItem");
													if(!checkedItem[0])
														filteredContactEntitiesForServer.get(Integer.parseInt(buttonView.getTag().toString())).setFromEmailAddressId(0);
													else if(!checkedItem[1])
														filteredContactEntitiesForServer.get(Integer.parseInt(buttonView.getTag().toString())).setFromPhoneAddressId(0);
												}
											}
											else
											{
												// Any other response unchecks the box; the tag is
												// already the id string, so the key matches without
												// toString.
												buttonView.setChecked(false);
												selectedContactEntities.remove(buttonView.getTag(R.string.CONTACT_ID_KEY));
											}

										}
									});	
						}
					}
					else
					{
						// Native contacts are looked up by the same position tag in the filtered
						// native vector.
						AddressBookContactEntity nativeContact = filteredContactEntitiesForNative.get(Integer.parseInt(buttonView.getTag().toString()));

						// Passes only when first and last names are non-empty and the contact has
						// at least one email or phone; two empty address lists fall to the
						// missing-info branch.
						if((nativeContact.getFirstName() != null && nativeContact.getFirstName().length() != 0)
								&& (nativeContact.getLastName() != null && nativeContact.getLastName().length() != 0)
								&& (nativeContact.getEmailAddresses() == null || nativeContact.getEmailAddresses().size() != 0
										|| nativeContact.getPhoneNumber() == null || nativeContact.getPhoneNumber().size() != 0))
						{
							if((nativeContact.getEmailAddresses().size() > 0) || (nativeContact.getPhoneNumber().size() > 0))
							{
								// Exactly one email and no phone is chosen automatically; any
								// other mix opens the picker using the first name cut to 16
								// characters.
								if(nativeContact.getEmailAddresses().size() == 1 && nativeContact.getPhoneNumber().size() == 0)
									nativeContact.setSelectedEmailAddress(nativeContact.getEmailAddresses().get(0));
								else
								{
									Utility ut = new Utility(mContactActivity);

									createDialogForPhoneAndEmails(ut.getTruncateString(nativeContact.getFirstName(),16), nativeContact.getPhoneNumber(), nativeContact.getEmailAddresses(), buttonView);
								}
							}
						}
						else
						{
							// Missing details record the contact id and remove it from the
							// selection before the alert opens, so it cannot enable Done by
							// itself.
							if(!selectedMissingInfoPosition.contains(buttonView.getTag(R.string.CONTACT_ID_KEY).toString()))
								selectedMissingInfoPosition.add(buttonView.getTag(R.string.CONTACT_ID_KEY).toString());
							
							selectedContactEntities.remove(buttonView.getTag(R.string.CONTACT_ID_KEY).toString());
							createAlertDialogForInformationMissingForNative(nativeContact, buttonView, selectedPosition);
						}
					}
				}
				// Runs after every user-driven change, including ones that a dialog may later
				// undo.
				disableDoneButton();
			}
		}
	};

	public ContactScreenForNative_ServerDatabinder()
	{
	}

	/**Constructor for the native (device address book) contact list
	 * @param _ContactActivity
	 * @param _cursor
	 * @param patternMatch
	 * @param mHandelerForSearch
	 */
	public ContactScreenForNative_ServerDatabinder(ContactScreenForNative_Server _ContactActivity, Cursor _cursor, String patternMatch,Handler mHandelerForSearch)
	{
		isServerContact = false;
		mContactActivity=_ContactActivity;
		
		contactEntitiesForNative = new Vector<AddressBookContactEntity>();

		if(selectedPosition == null)
			selectedPosition = new Vector<Integer>();

		if(selectedContactEntities == null)
			selectedContactEntities = new Hashtable<String,AddressBookContactEntity>();
		
		selectedMissingInfoPosition = new Vector<String>();

		// The screen can set stopThread to skip building, leaving an empty list.
		if(!mContactActivity.stopThread)
		{
			if(_cursor!=null)
			{
				if(_cursor.getCount()>0)
				{
					if(!_cursor.isClosed())
					{
						// The loop continues only while bResetList stays true and stopThread stays
						// false, so the screen can abandon a build midway by changing either flag.
						mContactActivity.bResetList=true;
						AddressBookContactEntity mContactEntity= new AddressBookContactEntity();
						String []columnsToReturn ={ContactsContract.Data.DISPLAY_NAME,ContactsContract.Contacts._ID,ContactsContract.Data.STARRED};
						char lastChar=' ';
						_cursor.moveToFirst();
						do
						{
							mContactEntity = new AddressBookContactEntity();
							String displayName;
							// A null name becomes " Unnamed"; its leading space equals the initial
							// lastChar of ' ', so such a row gets no title row if it comes before
							// any named row.
							if(_cursor.getString(_cursor.getColumnIndex(columnsToReturn[0]))==null)
								displayName = " Unnamed";
							else						
								displayName = _cursor.getString(_cursor.getColumnIndex(columnsToReturn[0]));

							if(patternMatch.length() == 0
									|| (patternMatch.length() > 0 && displayName.toLowerCase().contains(patternMatch.toLowerCase())))
							{
								// Initials compare case-sensitively, so "adam" and "Adam" get
								// separate titles. On a new initial a title row is added and the
								// cursor steps back one row, so the next moveToNext revisits this
								// row, which then matches lastChar. For example, "Adam", "Amy",
								// "Bob" yields A, Adam, Amy, B, Bob.
								if(lastChar==displayName.charAt(0))
								{
									String id = _cursor.getString(_cursor.getColumnIndex(columnsToReturn[1]));
									// Looks up the structured-name data row for this contact id to
									// split the display name into given and family names.
									String selectionName = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?";
									String[] selectionArgsName = { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,id};
									Cursor cNames = mContactActivity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selectionName, selectionArgsName , ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME );
									String firstName = "";
									String lastName = "";
									if(cNames != null && cNames.getCount()>0)
									{
										cNames.moveToFirst();
										firstName = cNames.getString(cNames.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
										lastName = cNames.getString(cNames.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
									}
									cNames.close();
									if(firstName == null)
										firstName = "";
									if(lastName == null)
										lastName = "";
									// Falls back to the display name when no structured name row
									// was found or both parts were null or empty.
									if(firstName.equals("") && lastName.equals(""))
										firstName = displayName;

									mContactEntity.setFirstName(firstName);
									mContactEntity.setLastName(lastName);
									mContactEntity.setContactId(id);	
									// Both helpers read from _cursor, which must still sit on this
									// contact's row; getPhoneNumbers checks its HAS_PHONE_NUMBER
									// column.
									mContactEntity.setEmailAddresses(getEmailAddresses(mContactEntity.getContactId(), _cursor));
									mContactEntity.setPhoneNumber(getPhoneNumbers(mContactEntity.getContactId(), _cursor));
									// Carrier stays -1 until the phone/email picker sets one.
									mContactEntity.setWirelessCarrierId(-1);
								}
								else
								{
									// First entry of a new initial: add a section title and revisit this row
									lastChar = displayName.charAt(0);
									String id = String.valueOf(iListTitleId);
									mContactEntity.setFirstName(String.valueOf(lastChar));
									mContactEntity.setLastName("");
									mContactEntity.setContactId(id);	
									_cursor.moveToPrevious();
								}
								contactEntitiesForNative.add(mContactEntity);
							}
							// If another thread closed the cursor mid-build, the loop exits
							// instead of stepping a closed cursor.
							if(!_cursor.isClosed())
								_cursor.moveToNext();
							else
								break;
						}while((!_cursor.isAfterLast()) && mContactActivity.bResetList && !mContactActivity.stopThread);
					}
				}
			}
		}
		// Starts unfiltered; search results replace this vector, while contactEntitiesForNative
		// keeps the full set.
		filteredContactEntitiesForNative = new Vector<AddressBookContactEntity>(contactEntitiesForNative);
		// What 1 after one second signals the handler that the native list is ready.
		mHandelerForSearch.sendEmptyMessageDelayed(1,1000);
	}

	/**
	 * Builds the server list from a local cursor (columns firstName, lastName, contactId, email,
	 * phoneNumber and the id columns) or, when the cursor is unusable, from _ContactEntity.
	 */
	public ContactScreenForNative_ServerDatabinder(ContactScreenForNative_Server _ContactActivity, Cursor _cursor, Vector<ContactEntity>_ContactEntity, boolean isServerContact, String patternMatch, Handler mHandelerForSearch)
	{
		mContactActivity = _ContactActivity;
		this.isServerContact = isServerContact;
		
		contactEntitiesForServer = new Vector<AddressBookContactEntity>();

		if(selectedPosition == null)
			selectedPosition = new Vector<Integer>();

		if(selectedContactEntities == null)
			selectedContactEntities = new Hashtable<String,AddressBookContactEntity>();

		AddressBookContactEntity mContactEntity;
		char lastChar=' ';
		// The cursor path wins whenever it has rows; the vector is read only when the cursor is
		// null, empty or closed, or stopThread is set.
		if(!mContactActivity.stopThread && _cursor!=null && _cursor.getCount()>0 && !_cursor.isClosed())
		{
			mContactActivity.bResetList=true;
			_cursor.moveToFirst();
			do
			{
				mContactEntity = new AddressBookContactEntity();
				String	firstName = _cursor.getString(_cursor.getColumnIndex("firstName"));

				if(patternMatch.length() == 0
						|| (patternMatch.length() > 0 && firstName.toLowerCase().contains(patternMatch.toLowerCase())))
				{
					// Same title-and-step-back scheme as the native constructor, keyed on
					// firstName instead of the display name.
					if(lastChar==firstName.charAt(0))
					{
						String lastName = _cursor.getString(_cursor.getColumnIndex("lastName"));
						String id = _cursor.getString(_cursor.getColumnIndex("contactId"));
						String emailAddr = _cursor.getString(_cursor.getColumnIndex("email"));
						String phoneNumber = _cursor.getString(_cursor.getColumnIndex("phoneNumber"));
						int carrierId = _cursor.getInt(_cursor.getColumnIndex("phoneCarrierId"));
						int emailAddressId = _cursor.getInt(_cursor.getColumnIndex("emailaddressId"));
						int phoneAddressId = _cursor.getInt(_cursor.getColumnIndex("phoneaddressId"));

						mContactEntity.setFirstName(firstName);
						mContactEntity.setLastName(lastName);
						mContactEntity.setContactId(id);
						mContactEntity.setSelectedEmailAddress(emailAddr);
						mContactEntity.setSelectedPhoneNumber(phoneNumber);
						mContactEntity.setFromEmailAddressId(emailAddressId);
						mContactEntity.setFromPhoneAddressId(phoneAddressId);
						mContactEntity.setWirelessCarrierId(carrierId);
					}
					else
					{
						// First entry of a new initial: add a section title and revisit this row
						lastChar = firstName.charAt(0);
						String id = String.valueOf(iListTitleId);
						mContactEntity.setFirstName(String.valueOf(lastChar));
						mContactEntity.setLastName("");
						mContactEntity.setContactId(id);	
						_cursor.moveToPrevious();
					}
					contactEntitiesForServer.add(mContactEntity);
				}
				if(!_cursor.isClosed())
					_cursor.moveToNext();
				else
					break;
			}while((!_cursor.isAfterLast()) && mContactActivity.bResetList && !mContactActivity.stopThread);
		}
		else if(_ContactEntity!=null)
		{
			for(ContactEntity mCntEntity : _ContactEntity)
			{
				mContactEntity = new AddressBookContactEntity();
				mContactEntity.setContactId(mCntEntity.getContactId());
				mContactEntity.setFirstName(mCntEntity.getfName());
				mContactEntity.setLastName(mCntEntity.getlName());
				String email_wirelessAddress = mCntEntity.getEmail();
				if(email_wirelessAddress != null)
					mContactEntity.setSelectedEmailAddress(email_wirelessAddress);
				String wirelessPhoneNumber = mCntEntity.getPhoneNum();
				if(wirelessPhoneNumber != null)
					mContactEntity.setSelectedPhoneNumber(wirelessPhoneNumber);
				int emailaddressId = mCntEntity.getFromEmailAddressId();
				if(emailaddressId != 0)
					mContactEntity.setFromEmailAddressId(emailaddressId);
				int phoneaddressId = mCntEntity.getFromPhoneAddressId();
				if(phoneaddressId != 0)
					mContactEntity.setFromPhoneAddressId(phoneaddressId);
				// Every fallback contact gets WIRELESS_CARRIER_ID_NOT_LISTED, so in the USA region
				// its phone is never offered for linking and a present phone shows the
				// missing-info icon.
				mContactEntity.setWirelessCarrierId(GlobalConstants.WIRELESS_CARRIER_ID_NOT_LISTED);

				String firstName = mCntEntity.getfName();

				if(patternMatch.length() == 0)
				{
				}
				else if(patternMatch.length() > 0)
				{
					// Non-matching names are skipped before any title is made, so titles appear
					// only for initials with at least one match.
					if(!firstName.toLowerCase().contains(patternMatch.toLowerCase()))
						continue;
				}

				// Here the title row is appended directly ahead of the contact, so no cursor
				// step-back is needed.
				if(lastChar != firstName.charAt(0))
				{
					lastChar=firstName.charAt(0);
					AddressBookContactEntity mEntity = new AddressBookContactEntity();
					mEntity.setContactId(String.valueOf(iListTitleId));
					mEntity.setFirstName(""+lastChar);
					mEntity.setLastName("");
					contactEntitiesForServer.add(mEntity);
				}
				contactEntitiesForServer.add(mContactEntity);
			}
		}
		filteredContactEntitiesForServer = new Vector<AddressBookContactEntity>(contactEntitiesForServer);
		// What 2 after one second signals that the server list is ready.
		mHandelerForSearch.sendEmptyMessageDelayed(2, 1000);
	}	

	/**This method will be called on filter the List on search query submitted by User
	 * @param searchString
	 */
	public synchronized void fliterList(ContactScreenForNative_Server _ContactActivity,String searchString, Handler mHandelerForSearch)
	{
		mContactActivity = _ContactActivity;
		
		if(mContactActivity.CURRENT_LAYOUT == 1)
		{
			Utility ut = new Utility(mContactActivity);
			ut.getFilteredSearchedData(contactEntitiesForServer, searchString, mHandelerForSearch);
		}
		else if(mContactActivity.CURRENT_LAYOUT == 0)
		{	
			Utility ut = new Utility(mContactActivity);
			ut.getFilteredSearchedData(contactEntitiesForNative, searchString,  mHandelerForSearch);
		}
	}

	@Override
	public int getCount() 
	{	
		int size = 0 ;
		if(mContactActivity.CURRENT_LAYOUT == 0)
			size =  filteredContactEntitiesForNative.size();
		else if(mContactActivity.CURRENT_LAYOUT == 1)
			size =  filteredContactEntitiesForServer.size();
		return size;
	}

	@Override
	public Object getItem(int position)
	{	
		// Null for any layout other than 0 or 1.
		Object entity = null;
		if(mContactActivity.CURRENT_LAYOUT == 0)
			entity = filteredContactEntitiesForNative.get(position);
		else if(mContactActivity.CURRENT_LAYOUT == 1)
			entity = filteredContactEntitiesForServer.get(position);
		return entity;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View r=null;
		AddressBookContactEntity mContactEntity;

		if(mContactActivity.CURRENT_LAYOUT == 0)
		{
			if(position < filteredContactEntitiesForNative.size())
			{
				TextView tvTitle = null;

				mContactEntity = filteredContactEntitiesForNative.get(position);
				String nativeFirstName = mContactEntity.getFirstName() + " " ;

				// Title rows use the list_title layout, have no checkbox and no click handling.
				if(mContactEntity.getContactId().equals(String.valueOf(iListTitleId)))
				{
					r = View.inflate(mContactActivity, R.layout.list_title, null);
					tvTitle = (TextView) r.findViewById(R.id.listLabel);
				}
				else
				{
					r = View.inflate(mContactActivity, R.layout.contact_list_entry, null);
					tvTitle = (TextView) r.findViewById(R.id.name_entry);
					CheckBox cbLinked = (CheckBox) r.findViewById(R.id.ContactCheckBox);

					// The listener is attached before the state is restored, so the
					// isAlreadyChecked guard below keeps setChecked(true) from rerunning selection
					// logic.
					cbLinked.setOnCheckedChangeListener(mCheckChangeListener);
					// These three tags are what mCheckChangeListener and the dialogs read back:
					// position, entity and contact id.
					cbLinked.setTag(position);
					cbLinked.setTag(R.string.CONTACT_TAG_ID,mContactEntity);
					cbLinked.setTag(R.string.CONTACT_ID_KEY,mContactEntity.getContactId());

					if(selectedContactEntities.containsKey(mContactEntity.getContactId()))
					{
						isAlreadyChecked = true;
						cbLinked.setChecked(true);
						isAlreadyChecked = false;
					}
					r.setOnClickListener(mClickListener);
				}

				tvTitle.setText(nativeFirstName + mContactEntity.getLastName());
			}
		}
		else if(mContactActivity.CURRENT_LAYOUT == 1)
		{
			if(position < filteredContactEntitiesForServer.size())
			{
				TextView tvTitle = null;

				mContactEntity = filteredContactEntitiesForServer.get(position);
				String nativeFirstName = mContactEntity.getFirstName() + " " ;

				if(mContactEntity.getContactId().equals(String.valueOf(iListTitleId)))
				{
					r = View.inflate(mContactActivity, R.layout.list_title, null);
					tvTitle = (TextView) r.findViewById(R.id.listLabel);
				}
				else
				{
					r = View.inflate(mContactActivity, R.layout.contact_list_entry, null);
					tvTitle = (TextView) r.findViewById(R.id.name_entry);
					CheckBox cbLinked = (CheckBox) r.findViewById(R.id.ContactCheckBox);

					// When id is 2 the list is view-only: the checkbox is hidden, no listeners are
					// attached, and a missing-info icon is shown instead.
					if(mContactActivity.id == 2)
					{
						cbLinked.setVisibility(View.GONE);
						
						ImageView ivMissingInfo = (ImageView) r.findViewById(R.id.missingInfo_image_entry);
						// USA rule: info is missing with no email and no phone, or with a phone
						// whose carrier is not listed. Other regions flag only a contact with
						// neither address.
						if(UserSharedPreference.getInstance(mContactActivity).getUserBusinessRegion().equals("REG_USA"))
						{
							if((mContactEntity.getSelectedEmailAddress() == null && mContactEntity.getSelectedPhoneNumber() == null)
									|| (mContactEntity.getSelectedPhoneNumber() != null && mContactEntity.getWirelessCarrierId() == GlobalConstants.WIRELESS_CARRIER_ID_NOT_LISTED))
								ivMissingInfo.setVisibility(View.VISIBLE);
							else
								ivMissingInfo.setVisibility(View.GONE);
						}
						else
						{
							if(mContactEntity.getSelectedEmailAddress() == null && mContactEntity.getSelectedPhoneNumber() == null)
								ivMissingInfo.setVisibility(View.VISIBLE);
							else
								ivMissingInfo.setVisibility(View.GONE);
						}
					}
					else
					{
						cbLinked.setOnCheckedChangeListener(mCheckChangeListener);
						r.setOnClickListener(mClickListener);
					}

					cbLinked.setTag(position);
					cbLinked.setTag(R.string.CONTACT_TAG_ID,mContactEntity);
					cbLinked.setTag(R.string.CONTACT_ID_KEY,mContactEntity.getContactId());

					if(selectedContactEntities.containsKey(mContactEntity.getContactId()))
					{
						isAlreadyChecked = true;
						cbLinked.setChecked(true);
						isAlreadyChecked = false;					
					}
					else
					{
						// Explicit false only matters for view-only rows; rows with a listener are
						// freshly inflated and start unchecked.
						cbLinked.setChecked(false);					
					}
					
				}

				tvTitle.setText(nativeFirstName + mContactEntity.getLastName());

			}
		}

		return r;
	}

	/**
	 * Enables Done exactly when at least one contact is selected; the check is the same in both
	 * layouts, and other layouts leave the button untouched.
	 */
	public void disableDoneButton()
	{
		if(mContactActivity.CURRENT_LAYOUT == 0)
		{
			if(selectedContactEntities != null && selectedContactEntities.size() > 0)
				mContactActivity.btnDoneAdd.setEnabled(true);
			else
				mContactActivity.btnDoneAdd.setEnabled(false);
		}
		else if(mContactActivity.CURRENT_LAYOUT == 1)
		{
			if(selectedContactEntities != null && selectedContactEntities.size() > 0)
				mContactActivity.btnDoneAdd.setEnabled(true);
			else
				mContactActivity.btnDoneAdd.setEnabled(false);
		}
	}

	/**
	 * Resolves each stored index against the current filtered native vector, so indices must match
	 * the filtering in effect at that moment.
	 */
	public Vector<AddressBookContactEntity> getSelectedContacts()
	{
		Vector<AddressBookContactEntity> selectedNativeContacts = new Vector<AddressBookContactEntity>();

		for(Integer position : selectedPosition)
		{
			selectedNativeContacts.add(filteredContactEntitiesForNative.get(position));
		}

		return selectedNativeContacts;
	}

	public Vector<String> getSelectedMissingInfoContacts()
	{		
		// Returns the live vector the listener edits, not a copy.
		return selectedMissingInfoPosition;
	}

	public Vector<AddressBookContactEntity> getSelectedServerContacts()
	{
		Vector<AddressBookContactEntity> selectedServerContacts = new Vector<AddressBookContactEntity>();

		for(Integer position : selectedPosition)
		{
			selectedServerContacts.add(filteredContactEntitiesForServer.get(position));
		}

		return selectedServerContacts;
	}

	public void setSelectedPositions(Vector<Integer> selectedPosition)
	{
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Adopts the caller's table, so later check changes appear in the caller's table too; if
	 * contactId is already selected, its entry is reloaded from the database.
	 */
	public void setSelectedItems(Hashtable<String,AddressBookContactEntity> selectedContactEntities, int contactId)
	{
		this.selectedContactEntities = selectedContactEntities;
		if(selectedContactEntities.containsKey(""+contactId))
			updateRecentContactEntity(contactId);
	}

	/**
	 * Reloads one stored contact and either drops it from the selection (missingContactInfo 1) or
	 * replaces its entry with fresh values. Returns false when no open row is found or
	 * SpotException is thrown; the cursor is closed in every case.
	 */
	public boolean updateRecentContactEntity(int recentContactId)
	{
		Cursor c = null;
		try 
		{
			c = DatabaseManager.getInstance(mContactActivity).m_UserContactTable.retrieveUserContact(recentContactId);
			if(c != null && c.getCount()>0)
			{
				if(!c.isClosed())
				{
					c.moveToFirst();

					AddressBookContactEntity mEntity = new AddressBookContactEntity();
					String firstName = c.getString(c.getColumnIndex("firstName"));
					String lastName = c.getString(c.getColumnIndex("lastName"));
					int contactId = c.getInt(c.getColumnIndex("contactId"));
					String emailAddr = c.getString(c.getColumnIndex("email"));
					String phoneNumber = c.getString(c.getColumnIndex("phoneNumber"));
					int carrierId = c.getInt(c.getColumnIndex("phoneCarrierId"));
					int emailAddressId = c.getInt(c.getColumnIndex("emailaddressId"));
					int phoneAddressId = c.getInt(c.getColumnIndex("phoneaddressId"));
					int missingContactInfo = c.getInt(c.getColumnIndex("missingContactInfo"));

					mEntity.setFirstName(firstName);
					mEntity.setLastName(lastName);
					mEntity.setContactId(""+contactId);
					mEntity.setSelectedEmailAddress(emailAddr);
					mEntity.setSelectedPhoneNumber(phoneNumber);
					mEntity.setFromEmailAddressId(emailAddressId);
					mEntity.setFromPhoneAddressId(phoneAddressId);
					mEntity.setWirelessCarrierId(carrierId);

					if(missingContactInfo == 1)
						selectedContactEntities.remove(""+recentContactId);
					else
						selectedContactEntities.put(""+recentContactId,mEntity);
	
					// Posted to the UI thread so this method can be called from a background
					// thread while the button update still happens on the UI thread.
					mContactActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							disableDoneButton();						
						}
					});
				}
				else
					return false;
			}
			else
				return false;
		} 
		catch (SpotException e) 
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(c!=null)
				c.close();
		}
		return true;
	}

	public Vector<String> getPhoneNumbers(String contactId,Cursor contactCur)
	{
		Vector<String> phoneNumbers=new Vector<String>();

		if(!contactCur.isClosed())
		{
			// HAS_PHONE_NUMBER is read as the string "1" from the outer contacts cursor, which
			// must be on this contact's row; otherwise the phone query is skipped and an empty
			// vector returned.
			if(contactCur.getString(contactCur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equals("1")) 
			{
				Cursor pCur = mContactActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ " = ?", new String[]{contactId}, null);
				while (pCur.moveToNext()) 
				{		
					String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					phoneNumbers.add(phoneNo);
				}
				if(pCur!=null)
					pCur.close();
			}
		}
		return phoneNumbers;
	}

	public Vector<String> getEmailAddresses(String contactId,Cursor contactCur)
	{
		Vector<String> emailAddresses=new Vector<String>();
		if(!contactCur.isClosed())
		{
			// Queries emails for the contact id without a pre-check flag; a closed outer cursor
			// yields an empty vector.
			Cursor emailCur = mContactActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);

			while (emailCur.moveToNext()) 
			{
				String emailAddr = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				emailAddresses.add(emailAddr);
			}
			if(emailCur!=null)
				emailCur.close();
		}
		return emailAddresses;
	}

	/**
	 * Opens the phone/email picker for a native contact and applies its choice to the filtered
	 * entity at the checkbox's position tag.
	 */
	private void createDialogForPhoneAndEmails(String UserName,Vector<String> phones,Vector<String> emails, final CompoundButton view)
	{
		Handler mHandlerForSelectedPhoneEmail = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				AddressBookContactEntity enModal = filteredContactEntitiesForNative.get((Integer)view.getTag());
				// Message layout: arg1 is the phone index or negative for none, arg2 the email
				// index or negative, and what the index of the chosen carrier (USA) or country
				// code.
				if(msg.arg1 < 0)
					enModal.setSelectedPhoneNumber(null);
				else
				{
					if(UserSharedPreference.getInstance(mContactActivity).getUserBusinessRegion().equals("REG_USA"))
					{
						enModal.setSelectedPhoneNumber(enModal.getPhoneNumber().get(msg.arg1));
						enModal.setWirelessCarrierId(mContactActivity.wirelessCarrierEntities.get(msg.what).getCarrierId());
					}
					else
					{
						// Builds the "+<trunk code>-<number>" form; e.g. trunk code 44 and number
						// 7700900123 give "+44-7700900123", which passes the listener's "+" and
						// "-" test.
						enModal.setSelectedPhoneNumber("+" + mContactActivity.countryCodeEntities.get(msg.what).getTrunkCode() + "-" + enModal.getPhoneNumber().get(msg.arg1));
					}
				}
				if(msg.arg2 < 0)
					enModal.setSelectedEmailAddress(null);
				else
					enModal.setSelectedEmailAddress(enModal.getEmailAddresses().get(msg.arg2));

				// Choosing neither address cancels the picker, whose cancel listener then unchecks
				// the box.
				if(msg.arg1 < 0 && msg.arg2 < 0)
					mDialogSelectEmailPhone.cancel();
			}
		};

		mDialogSelectEmailPhone = new DialogSelectPhoneEmail(mContactActivity, mHandlerForSelectedPhoneEmail);

		boolean isValidNo = false;
		Validator validator = new Validator();

		try 
		{
			// Only the first phone is validated; its result goes to the dialog as isValidNo, and a
			// failure shows the exception message as a centred toast.
			if(phones.size() > 0)
			{
				validator.validateAndParesePhoneNumber(phones.get(0));
				isValidNo = true;
			}
		}
		catch (SpotException e) 
		{
			e.printStackTrace();
			isValidNo = false;
			Utility ut = new Utility(mContactActivity);
			ut.showToast(e.getMessage(), Gravity.CENTER);
		}

		// USA users pick a wireless carrier; others pick a country code, with the validator's
		// region code passed in.
		if(UserSharedPreference.getInstance(mContactActivity).getUserBusinessRegion().equals("REG_USA"))
			mDialogSelectEmailPhone.setWirelessCarrier(mContactActivity.wirelessCarrierEntities);
		else
			mDialogSelectEmailPhone.setCountryCode(mContactActivity.countryCodeEntities, validator.getRegionCode());

		mDialogSelectEmailPhone.setEmailIds(emails);
		mDialogSelectEmailPhone.setPhoneNumbers(phones,isValidNo);
		mDialogSelectEmailPhone.setTitle("For Contact " +UserName);
		mDialogSelectEmailPhone.setCancelable(true);
		mDialogSelectEmailPhone.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				// Unchecking runs the listener's unchecked path, which removes the contact from
				// the selection.
				view.setChecked(false);
			}
		});
		mDialogSelectEmailPhone.show();
	}

	/**
	 * Non-cancelable alert, so the user must answer. Yes opens ContactsAddManually for editing
	 * under request code 3 and leaves the contact selected; No unchecks it and removes it.
	 */
	private void createAlertDialogForInformationMissingForServer(final AddressBookContactEntity contactEntity,final CompoundButton checkBox,final Vector<Integer> selectedPosition)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContactActivity);
		builder.setTitle(mContactActivity.getResources().getString(R.string.alert_oops_missing_info));
		builder.setMessage(mContactActivity.getResources().getString(R.string.alert_oops_missing_info_new_msg))
		.setCancelable(false)
		.setPositiveButton(mContactActivity.getResources().getString(R.string.yes_string), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				Intent weInPreference = new Intent(mContactActivity,ContactsAddManually.class);
				weInPreference.putExtra("EditingContactScreen", true);
				// The contact id must be a decimal integer string, or parseInt throws.
				weInPreference.putExtra("ContactId", Integer.parseInt(contactEntity.getContactId()));
				mContactActivity.startActivityForResult(weInPreference,3);
				dialog.cancel();
			}
		})
		.setNegativeButton(mContactActivity.getResources().getString(R.string.no_string), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				checkBox.setChecked(false);
				selectedContactEntities.remove(checkBox.getTag(R.string.CONTACT_ID_KEY).toString());
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void setCurrentCheckedPosition(int position)
	{
		currentCheckedPosition=position;
	}

	public int getCurrentCheckedposition()
	{
		return currentCheckedPosition;
	}

	/**
	 * Cancelable alert for native contacts. Yes opens ContactsAddManually with the entity
	 * serialized in a bundle under request code 4.
	 */
	private void createAlertDialogForInformationMissingForNative(final AddressBookContactEntity contactEntity, final CompoundButton checkBox, final Vector<Integer> selectedPosition)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContactActivity);
		builder.setTitle(mContactActivity.getResources().getString(R.string.alert_oops_missing_info));
		builder.setMessage(mContactActivity.getResources().getString(R.string.alert_oops_missing_info_new_msg))
		.setCancelable(true)
		.setPositiveButton(mContactActivity.getResources().getString(R.string.yes_string), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				Intent weInPreference = new Intent(mContactActivity,ContactsAddManually.class);
				weInPreference.putExtra("EditingContactScreen", true);
				weInPreference.putExtra("ContactId", Integer.parseInt(contactEntity.getContactId()));
				Bundle addressBundle = new Bundle();
				addressBundle.putSerializable("AddressEntity", contactEntity);
				weInPreference.putExtra("AddressBookBundle", addressBundle);
				mContactActivity.startActivityForResult(weInPreference,4);
				dialog.cancel();
			}
		})
		.setNegativeButton(mContactActivity.getResources().getString(R.string.no_string), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				// With both names non-blank the box stays checked; calling setChecked(true) on an
				// already checked box fires no change callback. Otherwise unchecking runs the
				// listener's removal path before the explicit remove.
				if(contactEntity.getFirstName().trim().length() > 0 && contactEntity.getLastName().trim().length() > 0)
				{
					checkBox.setChecked(true);
				}
				else
				{
					checkBox.setChecked(false);
					selectedContactEntities.remove(checkBox.getTag(R.string.CONTACT_ID_KEY).toString());
				}
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
