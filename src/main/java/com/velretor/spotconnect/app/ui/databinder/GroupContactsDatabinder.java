/*
 * Prepares and shows a contact list grouped by initial. The constructor stores the given vector on
 * the screen and gives each unlabeled entry a label built from its primary address. It then sorts
 * the entries by the first uppercase character and interleaves header entries marked with address
 * id "-100". getView draws those headers with a title layout and draws every other entry as a
 * contact row with its checkbox hidden.
 */
package com.velretor.spotconnect.app.ui.databinder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.GroupContactScreen;
import com.velretor.spotconnect.sdk.utils.entities.request.AddressEntity;

import java.util.Vector;

public class GroupContactsDatabinder extends BaseAdapter {

	private GroupContactScreen mGroupContactScreen;

	public GroupContactsDatabinder(GroupContactScreen groupContacts,
			Vector<AddressEntity> addresses) {
		mGroupContactScreen = groupContacts;
		mGroupContactScreen.mAddressEntitiesShowInList = addresses;

		for (AddressEntity _address : addresses) {
			if (_address.getLabel() == null) {
				// These labels begin with a space, so insertAlphabetCharacters later groups them
				// under the "#" header.
				_address.setLabel(" (" + _address.getPrimaryAddress() + ")");
			}
		}
		
		if(mGroupContactScreen.mAddressEntitiesShowInList.size() > 1)
		bubble_srt();


		insertAlphabetCharacters();

	}

	/**
	 * Bubble sort on only the first uppercase character, so entries with the same initial keep no
	 * particular order. Each swap inserts element j at j-1 and removes the shifted duplicate at
	 * j+1; for example [B, A] becomes [A, B, A] and then [A, B].
	 */
	public void bubble_srt() {
		for (int i = 0; i < mGroupContactScreen.mAddressEntitiesShowInList
				.size(); i++) {
			for (int j = 1; j < mGroupContactScreen.mAddressEntitiesShowInList
					.size() - i; j++) {
				// Any exception while comparing a pair, such as an empty label, skips that pair
				// and leaves it in place.
				try {
					if (mGroupContactScreen.mAddressEntitiesShowInList.get(j - 1)
							.getLabel().toUpperCase().charAt(0) > mGroupContactScreen.mAddressEntitiesShowInList
							.get(j).getLabel().toUpperCase().charAt(0)) {
						mGroupContactScreen.mAddressEntitiesShowInList.insertElementAt(
								mGroupContactScreen.mAddressEntitiesShowInList.get(j),
								j - 1);
						mGroupContactScreen.mAddressEntitiesShowInList.remove(j + 1);
					}
				} catch (Exception e) {
					
				}

			}
		}
	}

	/**
	 * Walks the sorted list and adds a header whenever the initial changes; for example Ann, Bob,
	 * Bea becomes A, Ann, B, Bob, Bea. The result replaces the screen's display vector, and the
	 * filtered vector receives a separate copy.
	 */
	public void insertAlphabetCharacters() {

		char lastChar = '\0';
		int i = 0;
		Vector<AddressEntity> tempAddressEntities = new Vector<AddressEntity>();

		for (AddressEntity addressEntity : mGroupContactScreen.mAddressEntitiesShowInList) {

			String str = addressEntity.getLabel();
			if (lastChar != str.toUpperCase().charAt(0)) {

				lastChar = str.toUpperCase().charAt(0);

				AddressEntity address = new AddressEntity();
				if (lastChar != ' ')
					address.setLabel(String.valueOf(lastChar));
				else
					address.setLabel(String.valueOf("#"));
				address.setAddressId("-100");
				tempAddressEntities.add(address);
			}
			tempAddressEntities.add(addressEntity);
			i++;
		}

		mGroupContactScreen.mAddressEntitiesShowInList = tempAddressEntities;
		mGroupContactScreen.mfilteredGroupContactEntities = new Vector<AddressEntity>(
				tempAddressEntities);

	}

	@Override
	public int getCount() {
		return mGroupContactScreen.mAddressEntitiesShowInList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroupContactScreen.mAddressEntitiesShowInList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvTitle;
		View view;

		AddressEntity address = ((AddressEntity) mGroupContactScreen.
				mAddressEntitiesShowInList	.get(position));

		// Header entries are recognised only by the "-100" address id that
		// insertAlphabetCharacters gives them.
		if (address.getAddressId().equals(String.valueOf(-100))) {
			view = View.inflate(mGroupContactScreen,
					R.layout.list_title, null);
			tvTitle = (TextView) view.findViewById(R.id.listLabel);
		} else {
			view = View.inflate(mGroupContactScreen,
					R.layout.contact_list_entry, null);
			tvTitle = (TextView) view
					.findViewById(R.id.name_entry);
			tvTitle.setTextSize(16);
			CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.ContactCheckBox);
			checkBox.setVisibility(CheckBox.GONE);
		}
		tvTitle.setText(address.getLabel());

		// Rows are tagged with the contact id, not the list position.
		view.setTag(address.getContactId());
		return view;
	}

}
