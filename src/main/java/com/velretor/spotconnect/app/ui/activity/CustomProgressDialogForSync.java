/*
 * Shows a dialog with no title bar that tracks three sync jobs: messages, groups and contacts.
 * Each job has a progress bar and a status image. A loading call shows the bar and hides the
 * image. A done or failed call hides the bar and shows the image, and a failed call also swaps the
 * image background for the failure icon. Each loading call also records a process code, which
 * getCurrentProcess returns.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;

public class CustomProgressDialogForSync extends Dialog {

	/**
	 * Holds the code set by the most recent loading call: 101 for messages, 103 for groups and 105
	 * for contacts. Done and failed calls leave it unchanged, and it reads 0 until a loading call
	 * runs.
	 */
	private int CurrentProcess;
	
	TextView tvTitle;
	ProgressBar pbMessages,pbContacts,pbGroups;
	ImageView ivMessages,ivContacts,ivGroups;
	
	public CustomProgressDialogForSync(Context context) {
		super(context);
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sync_dialog_layout);
		tvTitle = (TextView) findViewById(R.id.SyncTitle_TextView);
		
		pbMessages = (ProgressBar) findViewById(R.id.sync_messages_progress);
		pbContacts =  (ProgressBar) findViewById(R.id.sync_contacts_progress);
		pbGroups =  (ProgressBar) findViewById(R.id.sync_groups_progress);
		
		ivContacts = (ImageView) findViewById(R.id.sync_contacts_tick_iv);
		ivGroups = (ImageView) findViewById(R.id.sync_groups_tick_iv);
		ivMessages = (ImageView) findViewById(R.id.sync_messages_tick_iv);
		
	}
	
	public void setMessagesLoading(){
		CurrentProcess = 101;
		pbMessages.setVisibility(View.VISIBLE);
		ivMessages.setVisibility(View.GONE);
	}
	
	public void setMessagesSyncDone(){
		pbMessages.setVisibility(View.GONE);
		ivMessages.setVisibility(View.VISIBLE);
	}
	
	public void setMessagesSyncFailed(){
		pbMessages.setVisibility(View.GONE);
		ivMessages.setVisibility(View.VISIBLE);
		// The failure icon is set as the background, and the done methods never reset it. A row
		// marked failed keeps that background for the life of this dialog instance.
		ivMessages.setBackgroundResource(R.drawable.failed_icon);
	}
	
	public void setGroupsLoading(){
		CurrentProcess = 103;
		pbGroups.setVisibility(View.VISIBLE);
		ivGroups.setVisibility(View.GONE);
	}
	
	public void setGroupsSyncDone(){
		pbGroups.setVisibility(View.GONE);
		ivGroups.setVisibility(View.VISIBLE);
	}
	
	public void setGroupSyncFailed(){
		pbGroups.setVisibility(View.GONE);
		ivGroups.setVisibility(View.VISIBLE);
		ivGroups.setBackgroundResource(R.drawable.failed_icon);
	}
	
	public void setContactsLoading(){
		CurrentProcess = 105;
		pbContacts.setVisibility(View.VISIBLE);
		ivContacts.setVisibility(View.GONE);
	}
	
	public void setContactsSyncDone(){
		pbContacts.setVisibility(View.GONE);
		ivContacts.setVisibility(View.VISIBLE);
	}
	
	public void setContactSyncFailed(){
		pbContacts.setVisibility(View.GONE);
		ivContacts.setVisibility(View.VISIBLE);
		ivContacts.setBackgroundResource(R.drawable.failed_icon);
	}
	
	public int getCurrentProcess(){
		return CurrentProcess;
	}
	
	@SuppressWarnings("unused")
	public void setMessage(String message)
	{
		// Despite its name, this method replaces the dialog's title text.
		tvTitle.setText(message);
	}
	
}
