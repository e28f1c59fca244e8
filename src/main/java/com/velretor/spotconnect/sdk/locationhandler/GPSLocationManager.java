/*
 * Wraps Android's LocationManager as a singleton that requests fixes, reports them to a caller's
 * Handler, and converts coordinates to and from 24-bit counts. getInstance stores the Activity
 * used for the system service lookup, the GPS dialog and the settings intent, so it must be called
 * before startGpsLocationListener. Starting registers SPOTLocationListener and an optional timeout
 * Timer. Whichever comes first cancels the timer and posts LOCATION_UPDATE_RECEVIED or
 * LOCATION_NOT_AVAILABLE. Each fix passes through set24bitLatLongFromDouble to fill the location,
 * count and altitude fields, and setLatLongFrom24bit turns counts back into degrees.
 */
package com.velretor.spotconnect.sdk.locationhandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.velretor.spotconnect.sdk.logger.SpotSDKLogger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

public class GPSLocationManager {
	private LocationManager mLocationManager = null;
	SPOTLocationListener mLocationListener = null;
	private Location mLocation = null;
	private Timer mTimer = null;
	private String mGPRMCLocation;
	private long mLatitude24bits,mLongitude24bits;
	private int locationReceviedForMode = 0;
	private double mGPRMCAltitude;
	private static GPSLocationManager sGPSLocationManagerObject = null;
	private static Activity mContext = null;
	private static Handler mCallerHandler = null;
	public static int LOCATION_UPDATE_RECEVIED = 1536; 
	public static int LOCATION_NOT_AVAILABLE = 1537;
	/**
	 * Stops repeated start calls from stacking dialogs while GPS is off; only the two dialog
	 * buttons clear it.
	 */
	private boolean bIsAlertShow = false;
	
	private GPSLocationManager() { }
		
	public static GPSLocationManager getInstance(Activity context) {
		if(sGPSLocationManagerObject == null) {
			sGPSLocationManagerObject = new GPSLocationManager();
		}
		// Runs on every call, so the static context always becomes the most recently passed
		// Activity, even when the instance already exists.
		mContext = context;
		return sGPSLocationManagerObject;
	}

	private void createGpsDisabledAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("Your GPS is disabled! Please enable it first and then try again!\n\nWould you like to enable it?")
		  .setCancelable(false)
		  .setPositiveButton("Enable GPS", new DialogInterface.OnClickListener() {
		  	public void onClick(DialogInterface dialog, int id) {
		    	showGpsOptions();
		    	bIsAlertShow =false;
		  	}
		  });
		builder.setNegativeButton("Do nothing", new DialogInterface.OnClickListener() {
		  	public void onClick(DialogInterface dialog, int id) {
		    	dialog.cancel();
		    	bIsAlertShow =false;
		  	}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showGpsOptions() {
		Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		mContext.startActivity(gpsOptionsIntent);
	}

	public void startGpsLocationListener(final long time,final Handler handler) {
		// Removes any listener and timer left from a previous start; false leaves the GPRMC string
		// untouched.
		stopGPSLocationListener(false);
		mCallerHandler = handler;
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(true);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// With GPS off, no listener or timer is registered, so the handler receives no message at
		// all.
		if(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			if(!bIsAlertShow) {
				createGpsDisabledAlert();
				bIsAlertShow = true;
			}
		} else {
			// If no enabled provider matches, provider is null, nothing is registered and no
			// message is ever sent.
			String provider = mLocationManager.getBestProvider(criteria, true);
			if (provider != null){
				mLocationListener = new SPOTLocationListener();
				mLocationManager.requestLocationUpdates(provider, 30000L, 5.0F, mLocationListener);
				// A time of 0 sets no timeout, and updates continue until stopGPSLocationListener
				// is called.
				if(time != 0){
					mTimer = new Timer();
					mTimer.schedule(new TimerTask() {
		                @Override
		                public void run() {
		                	// Runs on the Timer thread and reads mCallerHandler when it fires, so
		                	// a later start with another handler redirects this message.
		                	mCallerHandler.sendEmptyMessage(LOCATION_NOT_AVAILABLE);
		                	stopGPSLocationListener(true);
		                	cancel();
		                }
		            }, time);
				}
			}
		}
	}

	public void stopGPSLocationListener(boolean bTimeExpire) {
		if (mLocationManager != null) {
			if (mLocationListener != null) {
				mLocationManager.removeUpdates(mLocationListener);
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
		// Runs even when no start has happened yet, so a timeout-style stop always clears the
		// GPRMC string to null.
		if(bTimeExpire){
			setGPRMCLocation(null);
		}
	}
	
	private class SPOTLocationListener implements LocationListener {
		public void onLocationChanged(Location loc) {
			if (loc != null) {
				SpotSDKLogger.getInstance().logToFile(Level.INFO, "LocationListener - location changed : " + loc.toString());
				// The multiplication by 1,000,000 is undone by the division inside
				// set24bitLatLongFromDouble. setLocation then replaces the Location built there
				// with the full platform fix.
				set24bitLatLongFromDouble(loc.getLatitude() * 1000000, loc.getLongitude() * 1000000, loc.getAltitude());
				setLocation(loc);
				// Cancelling here keeps a pending timeout from posting LOCATION_NOT_AVAILABLE
				// after a fix arrived.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				if (mCallerHandler != null) {
					mCallerHandler.sendEmptyMessage(LOCATION_UPDATE_RECEVIED);
				}
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	//Factors for the conversion between 24-bit counts and latitude/longitude degrees
	double TO_FRAQ_DEGREES = 1.6666666666666667e-06;
	/**
	 * 2^24 counts over 360 degrees gives about 46603.38 counts per degree.
	 */
	double COUNTS_PER_DEGREE_LONG = (256 * 65536) / 360.000000;
	/**
	 * 2^23 counts over 90 degrees gives about 93206.76 counts per degree, twice the longitude
	 * resolution.
	 */
	double COUNTS_PER_DEGREE_LAT =  (128 * 65536) / 90.000000;
	
	public void setLatLongFrom24bit(){
		
		// 8388607 is the clamped value written for +90 or +180 degrees. It is restored to 8388608
		// so it decodes to exactly 90 or 180.
		if(mLatitude24bits == 8388607L) {
			mLatitude24bits = 8388608;
		}
		if(mLongitude24bits == 8388607L)
		{
			mLongitude24bits = 8388608;
		}
		double mLat =  mLatitude24bits  / COUNTS_PER_DEGREE_LAT;

		double mLong =  mLongitude24bits / COUNTS_PER_DEGREE_LONG ;


		if(mLat > 90){
			mLat = mLat - 180;
		}

		// Counts past 180 degrees wrap negative; for example, 12582912 longitude counts give 270,
		// stored as -90.
		if(mLong > 180){
			mLong = mLong - 360;
		}

		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(mLat);
		loc.setLongitude(mLong);
		loc.setAltitude(0.0D);
		setLocation(loc);

		
	}
	
	/**
	 * Takes latitude and longitude in millionths of a degree. For example, 45,000,000 gives d = 45
	 * and 45 × 93206.76 = 4194304 latitude counts.
	 */
	public void set24bitLatLongFromDouble(double latitude, double longitude, double altitude) {

		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(latitude/1000000);
		loc.setLongitude(longitude/1000000);
		loc.setAltitude(altitude);
		mLocation = loc;
		
		
		
		 double d = latitude / 1000000;
		 double d1 = longitude / 1000000;
		 
		float tempLatFloat = (float) ( COUNTS_PER_DEGREE_LAT * d );
		// Truncates toward zero, so negative degrees become negative counts: -45 gives -4194304.
		mLatitude24bits = (long)tempLatFloat;
		
		// A latitude of exactly 90, or a longitude of 180 below, yields 8388608, which is clamped
		// to 8388607.
		if ( mLatitude24bits == 8388608 && d > 0 ){
			mLatitude24bits = 8388607;
		}
		     
		float tempLongfloat = (float)( COUNTS_PER_DEGREE_LONG * d1 );
		mLongitude24bits = (long)tempLongfloat;
		     
		if ( mLongitude24bits == 8388608 && d1 > 0 ){
			mLongitude24bits = 8388607;
		}
		
		mGPRMCAltitude = altitude;
		
		// A fix sets the string to empty, and a timeout sets it to null, so callers can tell the
		// two apart.
		setGPRMCLocation("");
	}


	public Location getLocation() {
		return mLocation;
	}

	public void setLocation(Location location) {
		mLocation = location;
	}

	public String getGPRMCLocation() {
		return mGPRMCLocation;
	}

	public void setGPRMCLocation(String sGPRMCLocation) {
		this.mGPRMCLocation = sGPRMCLocation;
	}

	public long getLongitudeIn24bits() {
		return mLongitude24bits;
	}

	public void setLongitudeIn24bits(long longitude) {
		// Masking with -1L keeps all 64 bits, so the value is stored unchanged.
		mLongitude24bits = longitude & -1L;
	}

	public long getLatitudeIn24bits() {
		return mLatitude24bits;
	}

	public void setLatitudeIn24bits(long latitude) {
		mLatitude24bits = latitude & -1L;
	}

	public double getGPRMCAltitude() {
		return mGPRMCAltitude;
	}

	public void setGPRMCAltitude(String altitude) {
		// Double.valueOf throws NumberFormatException for text that is not numeric and
		// NullPointerException for null.
		mGPRMCAltitude = Double.valueOf(altitude);
	}
	
	public int getLocationReceviedForMode() {
		return locationReceviedForMode;
	}

	public void setLocationReceviedForMode(int locationReceviedForMode) {
		this.locationReceviedForMode = locationReceviedForMode;
	}
}
