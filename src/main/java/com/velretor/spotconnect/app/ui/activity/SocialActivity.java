/*
 * Shows whether the Facebook and Twitter links are active as tick images, and hands row clicks to
 * SocialDestinationActivityController. Each onResume posts getDeviceInfoRunnable. That runnable
 * normally reads the ticks from the device social-network table, and a missing or empty table
 * starts a server fetch. After onActivityResult has set stat, it fetches from the server instead,
 * but only when internet is connected. The server fetch runs on a background thread that writes
 * the selections to UserSharedPreference and posts tick changes and the progress dialog's
 * dismissal back to the UI thread. The rows are enabled only when SharedData.socialConnectionUrl
 * is set.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.controller.SocialDestinationActivityController;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseConstants;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceInfoSocialNetworkEntity;

import java.util.Vector;

/**
 * 
 * This class provides functionality for displaying social link.
 *
 */
public class SocialActivity extends BaseActivity implements DatabaseConstants.DeviceSocialNwFields
{
	private final String TAG = SocialActivity.class.getSimpleName();
	Context context;
	ImageView facebook_btnTickImage = null,twitter_btnTickImage = null;
	TableRow facebook_TR ,twitter_TR;
	SocialDestinationActivityController mSocialController = null;
	private CustomProgressDialog progressDialog;
	
	/** To display screen title*/
	TextView tvTitle;
	
	/**
	 * Chooses the refresh source in getDeviceInfoRunnable: true means server, false means local
	 * database. onActivityResult sets it, and it is cleared only once a server fetch has actually
	 * started, so without internet it stays true for the next resume.
	 */
	private boolean stat = false;
	/**
	 * Created while the activity is constructed, so the runnables posted to it run on the main
	 * thread and may touch views directly.
	 */
	Handler getDeviceInfoHandler =new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_screen);
		
		context = this;
		// SharedData.activity is reassigned in onCreate, onResume and onActivityResult, so it
		// points at this screen whenever it is in front.
		SharedData.activity = this; 
		init();
	}
	
	/**
	 * This method initializes data.
	 */
	public void init()
	{
		mSocialController = new SocialDestinationActivityController(this);
		facebook_btnTickImage = (ImageView) findViewById(R.id.socialscreen_facebook_btnTickImage);
		twitter_btnTickImage = (ImageView) findViewById(R.id.socialscreen_twitter_btnTickImage);
		tvTitle	=	(TextView)findViewById(R.id.social_scrn_TitleTextView);
		
		/** Registering facebook social link*/
		facebook_TR = (TableRow) findViewById(R.id.socialscreen_facebook_TR);
		facebook_TR.setOnClickListener(mSocialController);
		
		/** Registering twitter social link*/
		twitter_TR = (TableRow) findViewById(R.id.socialscreen_twitter_TR);
		twitter_TR.setOnClickListener(mSocialController);
		
		// The rows stay disabled without a connection URL, because the web view screen builds the
		// page address from that value.
		if (SharedData.socialConnectionUrl == null)
		{
			facebook_TR.setEnabled(false);
			twitter_TR.setEnabled(false);
		}
		else
		{
			facebook_TR.setEnabled(true);
			twitter_TR.setEnabled(true);
		}
	}
	
	/**
	 * This method extracts social network info from the database,
	 * fetching it from the server when none is stored.
	 * @return cursor over the stored social network info, or null
	 */
	private Cursor getUserInfoDataFromDatabase()
	{
		Cursor cur = null;
		try
		{
			cur = DatabaseManager.getInstance(this).m_DeviceInfoTable.retrieveDeviceSocialNtwkInfo(CommunicatorInfo.getInstance().getCommunicatorID());
			// A missing, closed or empty cursor starts a server fetch, but that stale cursor
			// (possibly null) is still returned. The server thread updates the ticks itself, and
			// the caller only populates when rows exist.
			if(cur == null || cur.isClosed() || cur.getCount()<=0)
			{
				getSocialInfoFromServer();
			}
		}
		catch (SpotException e)
		{
			// On SpotException, cur keeps whatever was assigned before the throw, which may be
			// null, and no server fetch is started.
			e.printStackTrace();
		}
		return cur;
	}
	
	/** To prepare data for populating on screen*/
	void populateDataToSharedPreferences(Cursor cur)
    {
    	// Each row sets both the preference and the tick for its site, matched case-insensitively,
    	// and sites other than FACEBOOK and TWITTER are ignored. For example, rows (FACEBOOK,
    	// ACTIVE) then (TWITTER, inactive) show the Facebook tick and hide the Twitter one. If a
    	// site appears twice, the later row wins.
    	if(cur.moveToFirst())
    	{
    		// Column positions are looked up once by name before the loop and reused for every
    		// row.
    		final int socialsiteIndex = cur.getColumnIndex("socialSite");
    		final int statuseIndex = cur.getColumnIndex("status");
    		do 
    		{
    			final String socialSiteData = cur.getString(socialsiteIndex);
    			final String socialStatus = cur.getString(statuseIndex);
    			if(socialSiteData.equalsIgnoreCase("FACEBOOK"))
    			{
    				if(socialStatus.equalsIgnoreCase("ACTIVE"))
    				{
    					UserSharedPreference.getInstance(this).setFacebookSelected(true);
    					facebook_btnTickImage.setVisibility(View.VISIBLE);
					}
    				else
    				{
    					UserSharedPreference.getInstance(this).setFacebookSelected(false);
    					facebook_btnTickImage.setVisibility(View.GONE);
					}
				}
    			if(socialSiteData.equalsIgnoreCase("TWITTER"))
    			{
    				if(socialStatus.equalsIgnoreCase("ACTIVE"))
    				{
    					UserSharedPreference.getInstance(this).setTwitterSelected(true);
    					twitter_btnTickImage.setVisibility(View.VISIBLE);
    				}
    				else
    				{
    					UserSharedPreference.getInstance(this).setTwitterSelected(false);
    					twitter_btnTickImage.setVisibility(View.GONE);
    				}
    			}
			}while (cur.moveToNext());
    	}
    }
	@Override
	protected void onResume() 
	{
		super.onResume();
		SharedData.activity = this;
		tvTitle.setText(context.getResources().getString(R.string.social_screen_title));
		// A zero delay still defers the broadcast until after onResume returns. It carries the
		// screen title in the "Title" extra under the action_set_title action.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run()
			{
				context.sendBroadcast(new Intent(context.getResources().getString(R.string.action_set_title)).putExtra("Title", context.getResources().getString(R.string.social_screen_title)));
			}
		}, 0);
		/** Refresh the social site status once the screen is resumed.*/
   		getDeviceInfoHandler.post(getDeviceInfoRunnable);
	}
	
	 /** 
		 * Refreshes the social site status, from the server after returning from
		 * another screen, otherwise from the local DB.
		 */
     Runnable getDeviceInfoRunnable =new Runnable() 
		{
			
			@Override
			public void run() 
			{
				// Only the first resume after onActivityResult goes to the server. Without a
				// connection nothing is refreshed, and the server path is retried on the next
				// resume.
				if(stat==true)
				{
					/** Check internet is connected or not*/
					if(new Utility(SocialActivity.this).isInternetConnected())
					{
							/** Fetch social site informations from server when internet is connected*/
							getSocialInfoFromServer();
							stat=false;
					}
				}
				else
				{
					/** Fetch social site informations from local DB*/
					 Cursor cur = getUserInfoDataFromDatabase();
					 // The cursor is closed after the ticks are filled, whether or not it held rows.
					 if(cur != null && cur.getCount() > 0)
				   	 {
				    	 populateDataToSharedPreferences(cur);
				     }
					 if(cur != null)
					 {
						 // The cursor is closed here in every non-null case, including the empty
						 // case where populateDataToSharedPreferences was skipped.
						 cur.close();
					 }
				}
			}
		};
		
     private void getSocialInfoFromServer()
     {
    	 // Showing the dialog through runOnUiThread keeps it on the UI thread whichever thread
    	 // calls this method.
    	 runOnUiThread(new Runnable() 
  		{
  			
  			@Override
  			public void run() 
  			{
  				 startProgressDialog();
  			}
  		});
    	 // The network call runs off the UI thread. Preference writes happen on this worker
    	 // thread, while every view change is posted back through runOnUiThread.
    	 new Thread(new Runnable() 
    	 {
   			@Override
   			public void run() 
   			{
   				try {
   					/** Fetch all device information from server*/
   					DeviceEntity entities = CommunicationManager.getInstance(SocialActivity.this, null).getDeviceInfomation();
   					
   					/** Getting social site vector list and store to vector*/
	       			Vector<DeviceInfoSocialNetworkEntity> socialInfo  = entities.getEnableSocialNetworks();
       			
       			// A null or empty list leaves the existing ticks and preferences untouched, and
       			// only the dialog is dismissed.
       			if(socialInfo != null && socialInfo.size() > 0)
	   			{
	   				for(int i = 0; i < socialInfo.size(); i++)
	   				{
	   					DeviceInfoSocialNetworkEntity socialEntity = socialInfo.elementAt(i);
	   					// Uses the same case-insensitive site and status matching as
	   					// populateDataToSharedPreferences, so the database and server paths
	   					// produce the same tick state.
	   					if(socialEntity.getSocialSite().equalsIgnoreCase("FACEBOOK"))
						{
							if(socialEntity.getStatus().equalsIgnoreCase("ACTIVE"))
							{
								UserSharedPreference.getInstance(SocialActivity.this).setFacebookSelected(true);
								runOnUiThread(new Runnable() 
						  		{
						  			
						  			@Override
						  			public void run() 
						  			{
						  				updateSocialStatusOnScreen(facebook_btnTickImage, View.VISIBLE);
						  			}
						  		});
							}
		    				else
		    				{
		    					UserSharedPreference.getInstance(SocialActivity.this).setFacebookSelected(false);
		    					runOnUiThread(new Runnable() 
						  		{
						  			
						  			@Override
						  			public void run() 
						  			{
						  				updateSocialStatusOnScreen(facebook_btnTickImage, View.GONE);
						  			}
						  		});
		    				}
						}
						if(socialEntity.getSocialSite().equalsIgnoreCase("TWITTER"))
						{
							if(socialEntity.getStatus().equalsIgnoreCase("ACTIVE"))
							{
								UserSharedPreference.getInstance(SocialActivity.this).setTwitterSelected(true);
								runOnUiThread(new Runnable() 
						  		{
						  			
						  			@Override
						  			public void run() 
						  			{
						  				updateSocialStatusOnScreen(twitter_btnTickImage, View.VISIBLE);
						  			}
						  		});
							}
		    				else
		    				{
		    					UserSharedPreference.getInstance(SocialActivity.this).setTwitterSelected(false);
		    					runOnUiThread(new Runnable() 
						  		{
						  			
						  			@Override
						  			public void run() 
						  			{
						  				updateSocialStatusOnScreen(twitter_btnTickImage, View.GONE);
						  			}
						  		});
		    				}
						}
					}
				}
   					// The dialog is dismissed here after a completed fetch and in the
   					// SpotException handler below.
   					runOnUiThread(new Runnable() 
			  		{
			  			
			  			@Override
			  			public void run() 
			  			{
			  				if (progressDialog != null)
			  				{
			  					if (progressDialog.isShowing()) 
			  					{
			  						progressDialog.dismiss();
			  					}
			  				}
			  			}
			  		});
				} 
   				catch (SpotException e)
   				{
   					runOnUiThread(new Runnable() 
			  		{
			  			
			  			@Override
			  			public void run() 
			  			{
			  				if (progressDialog != null)
			  				{
			  					if (progressDialog.isShowing())
			  				{
			  						progressDialog.dismiss();
			  				}
			  				}
			  			}
			  		});
	   				e.printStackTrace();
   				}
   				
   			}
   		}).start();
     }
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		SharedData.activity = this;
		// onActivityResult runs before onResume, so the getDeviceInfoRunnable posted in the
		// following onResume sees stat as true.
		stat= true;
	}
	
	private void startProgressDialog()
  	{
		// Each call creates a new dialog, and the field keeps only the latest one, which the fetch
		// thread dismisses.
		progressDialog = null;
  		progressDialog = new CustomProgressDialog(this);
  		progressDialog.setMessage(getString(R.string.social_status_refresh));
  		progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
  		progressDialog.show();
  	}
     
    /**
     * Runs on the UI thread through the runOnUiThread wrappers in getSocialInfoFromServer.
     */
    private void updateSocialStatusOnScreen(ImageView image, int status)
    {
    	image.setVisibility(status);
    }
}
