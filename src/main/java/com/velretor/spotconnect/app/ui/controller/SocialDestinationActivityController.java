package com.velretor.spotconnect.app.ui.controller;

import android.content.Intent;
import android.view.View;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.SocialActivity;
import com.velretor.spotconnect.app.ui.activity.SocialDestinationWebViewScreen;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

/**
 * The class SocialDestinationActivityController is the controller class for SocialDestinationActivity view. It
 * responds to all events related to the social destination web pages like facebook and tweeter
 * 
 * 
 */
public class SocialDestinationActivityController implements View.OnClickListener {

	/** The social activity. */
	SocialActivity socialActivity = null;

	/**
	 * Instantiates a new social destination activity controller.
	 * 
	 * @param socialdestinationActivity
	 *            refers to SocialDestinationActivity view
	 */
	public SocialDestinationActivityController(SocialActivity socialdestinationActivity) {
		socialActivity = socialdestinationActivity;
	}

	/**
	 * Callback function for button click events
	 * 
	 * @param view
	 *            refers to clicked View
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {

		// Views with other ids are ignored.
		switch (view.getId()) {
		// Falls through: Facebook and Twitter rows get the same handling.
		case R.id.socialscreen_facebook_TR:

		case R.id.socialscreen_twitter_TR:
			// Check for internet connectivity before loading any social
			// destination webpage
			Utility utility = new Utility(socialActivity);
			boolean isConnected = utility.isInternetConnected();
			// Without a connection, an alert is shown and no page is opened.
			if (isConnected) {
				// Start social destination webpage in separate activity
				SDKSharedData sdkSharedData = SDKSharedData.getInstance();

				// Check if userid & password & communicator is available
				if (null == sdkSharedData.getUserId()
						|| sdkSharedData.getUserId().trim().length() <= 0
						|| null == sdkSharedData.getUserPassword()
						|| sdkSharedData.getUserPassword().trim().length() <= 0
						|| null == CommunicatorInfo.getInstance().getCommunicatorID()
						|| CommunicatorInfo.getInstance().getCommunicatorID().trim().length() <= 0) {
					// Reached when the user id, password or communicator id is null or blank. The
					// toast asks for a restart, and the break skips opening the page.
					Utility utility1 = new Utility(socialActivity);
					utility1.showToast(socialActivity.getResources().getString(R.string.restart_app),
							80);

					break;
				}

				Intent intent = new Intent(socialActivity, SocialDestinationWebViewScreen.class);
				// Started for a result with request code 2, so the result returns to
				// SocialActivity.
				socialActivity.startActivityForResult(intent, 2);

			} else {
				ShowAlertDialog alert = new ShowAlertDialog(socialActivity);
				alert.showDialog(socialActivity.getString(R.string.social_screen_cannot_open_page_title)
						, socialActivity.getString(R.string.social_screen_cannot_load_page_description));
				break;
			}
		}
	}
}
