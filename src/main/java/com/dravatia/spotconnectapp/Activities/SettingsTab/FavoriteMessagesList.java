/*
 * Lists the current user's favorite messages through a FavoritesListAdapter and lets the user add,
 * edit or delete them. The Add button and a row's edit action both open
 * EditFavoriteMessageActivity: Add passes no extra, so the editor creates a new message, and a row
 * edit passes that message's pk. The Edit button toggles the adapter's editing mode. The list is
 * reloaded on every resume, which picks up saves made in the editor, and again right after a row
 * is deleted.
 */
package com.dravatia.spotconnectapp.Activities.SettingsTab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.ListAdapters.FavoritesListAdapter;
import com.dravatia.spotconnectapp.Models.FavoriteMessage;
import com.dravatia.spotconnectapp.UIElements.FavoriteMessageRow;
import com.dravatia.spotconnectapp.UIElements.FavoriteMessageRow.FavoriteMessageRowListener;
import com.velretor.spotconnect.app.R;

import java.util.ArrayList;

public class FavoriteMessagesList extends GSBaseActivity implements FavoriteMessageRowListener, OnClickListener {

	protected FavoritesListAdapter _adapter;

	Button _addButton;
	Button _editButton;
	TextView _noMessagesTextView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_list);

		// data source
		this._adapter = new FavoritesListAdapter(this);
		this._adapter.enableRowSelection(false);
		// Row edit and delete actions come back to this activity through rowReceivedEditAction and
		// rowReceivedDeleteAction.
		this._adapter.setFavoriteRowListener(this);

		// attach the adapter to the list
		ListView view = (ListView) this.findViewById(R.id.favorites);
		view.setAdapter(this._adapter);

		this._noMessagesTextView = (TextView) this.findViewById(R.id.no_resources);

		this._addButton = (Button) this.findViewById(R.id.add_button);
		this._addButton.setOnClickListener(this);

		this._editButton = (Button) this.findViewById(R.id.edit_button);
		this._editButton.setOnClickListener(this);
	}

	public void onResume() {
		super.onResume();
		this._reloadFavoriteMessages();
	}

	/*
	 * Private Methods
	 */

	private void _reloadFavoriteMessages() {
		int visibility = View.VISIBLE;
		ArrayList<FavoriteMessage> messages = FavoriteMessage.messagesForUser(this._user().pk());

		// With no messages left, editing is forced off and the label reset, so deleting the last
		// row while editing does not leave a disabled button reading Done.
		if (messages.size() == 0) {
			this._editButton.setEnabled(false);
			this._adapter.setEditing(false);
			this._updateEditButton();
		} else {
			this._editButton.setEnabled(true);
		}

		this._adapter.setMessages(messages);
		this._adapter.notifyDataSetChanged();
		// The empty-list text shows only for zero messages, e.g. 0 gives VISIBLE, 3 gives GONE.
		if (messages.size() > 0)
			visibility = View.GONE;
		this._noMessagesTextView.setVisibility(visibility);
	}

	private void _addAction() {
		Intent intent = new Intent(this, EditFavoriteMessageActivity.class);
		startActivity(intent);
	}

	private void _editAction() {
		this._adapter.toggleEditing();
		this._updateEditButton();
	}

	private void _updateEditButton() {
		int titleRes = R.string.done_button;
		// Label reads Done while the adapter is editing and Edit otherwise.
		if (!this._adapter.editing())
			titleRes = R.string.edit_button;
		this._editButton.setText(titleRes);
	}

	/*
	 * OnClickListener Methods
	 */

	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.edit_button:
			this._editAction();
			break;
		case R.id.add_button:
			this._addAction();
			break;
		}
	}

	/*
	 * FavoriteMessageRowListener Methods
	 */

	@Override
	public void rowReceivedEditAction(FavoriteMessageRow row) {
		FavoriteMessage message = row.message();
		Intent intent = new Intent(this, EditFavoriteMessageActivity.class);
		intent.putExtra(EditFavoriteMessageActivity.FAVORITE_MESSAGE_PK, message.pk());
		startActivity(intent);
	}

	@Override
	public void rowReceivedDeleteAction(FavoriteMessageRow row) {
		FavoriteMessage message = row.message();
		message.delete();
		// Reloading after the delete updates both the list and the empty-list text.
		this._reloadFavoriteMessages();
	}

}
