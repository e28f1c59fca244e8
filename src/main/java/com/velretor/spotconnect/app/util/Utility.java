package com.velretor.spotconnect.app.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.broadcastreceivers.AlarmReceiver;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;
import com.velretor.spotconnect.sdk.utils.entities.AddressBookContactEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.CountryISDCodeEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.WirelessCarrierEntity;

import java.net.HttpURLConnection;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

public class Utility {
	Activity activity;
	Context context;
	Toast toast = null;
	View toastView = null;
	TextView toastTv = null;
	Notification notification = null;
	NotificationManager notifier = null;

	/**
	 * constructor for utility class
	 * 
	 * @param activity
	 */
	public Utility(Activity activity) {
		super();
		this.activity = activity;
	}

	public Utility(Context context)
	{
		super();
		// The context must be an Activity instance, since every method here calls Activity-only
		// members; any other Context fails this cast with a ClassCastException.
		activity = (Activity)context;
	}

	/**
	 * method to check whether internet is connected
	 * 
	 * @return boolean value to check wether the internet is connected
	 */
	public boolean isInternetConnected() {
		boolean connected = true;
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		// Only Wi-Fi or mobile networks count; any other connected type, or an empty list, yields
		// false.
		for (NetworkInfo networkInfo : netInfo) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				if (networkInfo.isConnected()) {
					return connected;
				}
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				if (networkInfo.isConnected()) {
					return connected;
				}
			}
		}
		connected = false;
		return connected;
	}

	/**
	 * method to truncate a string
	 * 
	 * @param text
	 *            of type String which user want's to truncate
	 * @param endIndexValue
	 *            of type int which lets the method know how much to return back
	 * @return the truncate value
	 */
	public String getTruncateString(String text, int endIndexValue) {
		String txtValue = text;
		// Null or whitespace-only text returns null. Otherwise text longer than the limit keeps
		// that many characters plus "...": "Hello world" with 5 gives "Hello...". A negative limit
		// throws from substring.
		if (txtValue == null || txtValue.trim().equals("")) {
			txtValue = null;
		} else {
			if (txtValue.length() > endIndexValue) {
				txtValue = txtValue.substring(0, endIndexValue);
				txtValue += "...";
			}
		}

		return txtValue;
	}

	/**
	 * convert string value to double in decimal format
	 * @param s
	 * @return formatted double value
	 */
	public double convertStringToDoubleInDecimalFormat(String s) {
		// This rounds to at most four decimals, so "3.14159265" gives 3.1416. A null or
		// non-numeric s throws.
		DecimalFormat twoDForm = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US));
		return Double.valueOf(twoDForm.format(Double.parseDouble(s)));
	}
	
	/**
	 * Shows the current mode of operation in the title bar.
	 * 
	 * @param titlebarTextView
	 */
	public void updateTitlebar(TextView titlebarTextView) {

		if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null
				&& SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getCurrentModeOfOperation() != -1) {
			// The view is only made visible here; an unlisted mode keeps whatever text it already
			// had.
			titlebarTextView.setVisibility(View.VISIBLE);

			switch (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getCurrentModeOfOperation()) {
			case 0:
				titlebarTextView.setText(R.string.mode_standby);
				break;

			case 1:
				titlebarTextView.setText(R.string.mode_check_in);
				break;

			case 3:
				titlebarTextView.setText(R.string.mode_sos);
				break;

			case 4:
				// Group destination 12 or 13, or SharedData.isAssist, selects the assist wording.
				// Modes 4 and 6 apply the same test.
				if(SharedData.QUERY_STATUS_ENTITY_RESPONSE.getLastOrCurrentGroupDestinationID()==12||SharedData.QUERY_STATUS_ENTITY_RESPONSE.getLastOrCurrentGroupDestinationID()==13||SharedData.isAssist)
				{
					titlebarTextView.setText(R.string.mode_assist);
				}else
				{

					titlebarTextView.setText(R.string.mode_help);
				}
				break;

			case 5:
				titlebarTextView.setText(R.string.mode_sos_cancel);
				break;

			case 6:
				if(SharedData.QUERY_STATUS_ENTITY_RESPONSE.getLastOrCurrentGroupDestinationID()==12||SharedData.QUERY_STATUS_ENTITY_RESPONSE.getLastOrCurrentGroupDestinationID()==13||SharedData.isAssist)
				{
					titlebarTextView.setText(R.string.mode_cancel_assist);
				}else
				{

					titlebarTextView.setText(R.string.mode_cancel_help);
				}
				break;

			case 11:
				titlebarTextView.setText(R.string.mode_reference_point);
				break;

			case 13:
				titlebarTextView.setText(R.string.mode_track_prgress);
				break;

			case 27:
				titlebarTextView.setText(R.string.mode_combined_poi_track);
				break;

			case 29:
				titlebarTextView.setText(R.string.mode_combined_checkin_track);
				break;

			default:
				break;
			}

		}
	}

	/**
	 * method checks whether the cache is to be updated or not
	 * 
	 * @return a boolean value which decides the update has to be perform of
	 *         cache or not
	 */
	public boolean isCacheUpdateAvailable(String userName) {
		long currentTimeInMillis = System.currentTimeMillis();
		long lastCacheTime = UserSharedPreference.getInstance(activity)
				.getLastCacheTime(userName);
		long timeLeftForCaching = currentTimeInMillis - lastCacheTime;
		// refresh when the clock went back or more than two days have passed
		if (timeLeftForCaching < 0
				|| timeLeftForCaching > 172800000L) {

			return true;
		} else
			return false;
	}

	/**
	 * method sets the message for progress dialog
	 * 
	 * @param progressView
	 *            reference of progress view
	 * @param message
	 *            which has to shown on progress dialog
	 */
	public void setProgressMessage(View progressView, String message) {
		progressView.setVisibility(View.VISIBLE);
		TextView tvMessage = (TextView) progressView
				.findViewById(R.id.progress_message);
		tvMessage.setText(message);

	}

	public void stopAlarmManager() {
		removeNotification();
		Intent intent = new Intent(activity, AlarmReceiver.class);
		// The request code and intent must match setAlarmManager exactly, or cancel will not find
		// the scheduled alarm.
		PendingIntent sender = PendingIntent.getBroadcast(activity, 192837,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);
		// cancel the alarm
		alarmManager.cancel(sender);
	}

	public void removeNotification() {
		// clear the previously posted notification
		NotificationManager notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 is the same id setStatusIcon posts under, so this also clears the battery and GPS
		// status notification.
		notificationManager.cancel(1);
	}

	public void setAlarmManager() {
		removeNotification();
		// Date here only carries the stored millisecond value; getTime returns it unchanged.
		Date lastCacheDate = new Date(UserSharedPreference.getInstance(activity)
				.getLastCacheTime(
						UserSharedPreference.getInstance(activity)
								.getUserName()));
		Intent intent = new Intent(activity, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(activity, 192837,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);
		// cancel the alarm before adding it
		alarmManager.cancel(sender);
		// The first trigger is 48 hours (172800000 ms) after the last cache time, and a time
		// already past fires at once. setInexactRepeating lets the system batch repeats, so the
		// 48-hour interval is not kept precisely.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				lastCacheDate.getTime()
						+ 172800000L, 172800000L,
				sender);
	}

	/**
	 * decode a string with HTML Tags to a HTML compatible text
	 * 
	 * @param in
	 *            string to decode
	 * @return decoded HTML text
	 */
	public static CharSequence decodeHtmlTags(String in) {

		return Html.fromHtml(in);
	}

	/**
	 * checks if mode of operation allows user to check in or not
	 * 
	 * @return whether check is allowed or not
	 */
	public boolean isOperationAllowed() {
		if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null
				&& SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getCurrentModeOfOperation() != -1) {
			// Only modes 0 and 13 allow the operation, and -1 or a missing status blocks it.
			if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getCurrentModeOfOperation() == 13
					|| SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getCurrentModeOfOperation() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * check if panelty time remaining is greater than 0
	 * 
	 * @return true if greater than 0
	 */
	public boolean isPenaltyTimeRemaining() {

		if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null
				&& SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getPenaltyBoxTimeRemaining() != -1) {

			// -1 marks an unknown value; only a positive remaining time counts.
			if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getPenaltyBoxTimeRemaining() > 0) {
				return true;
			}
		}
		return false;
	}

	public void showAndroidKeyboard() {
		// The Handler binds to the calling thread's looper, so this must be called on a thread
		// that has one. A 0 delay still defers the toggle until after the current message is
		// handled.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				// This toggles the keyboard, so it hides it again if it is already shown.
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_NOT_ALWAYS);

			}
		};
		handler.postDelayed(runnable, 0);
	}

	/**
	 * This method will take the exception object and based on the error type,
	 * return the appropriate string message.
	 * 
	 * @param e
	 *            The exception object.
	 * @return The string message appropriate for the exception.
	 */
	public String getMessageFromException(SpotException e) {

		String msg = null;

		// A null result is possible: type 1026 with a null code, or with a code starting with
		// "I-", returns null, so callers must handle it.
		if (e.getExecptionType() == 1025) {
			if (e.getErrorCode() != null) {
				msg = getMessageAsPerErrorCode(e.getErrorCode());
			} else {
				msg = activity
						.getResources()
						.getString(R.string.http_500_exception_user_shown_msg);
			}
		} else if (e.getExecptionType() == 1026) {
			if (e.getErrorCode() != null) {
				if (!e.getErrorCode().startsWith("I-")) {
					// The match is case-insensitive, so "e-0317" also maps to the outdated-data
					// text.
					if(e.getErrorCode().equalsIgnoreCase("E-0317")){

						msg = activity.getResources().getString(R.string.data_outdated);

					}else
					{
						String errorText=e.getErrorText();
						if(errorText!=null&&errorText.length()>0)
							msg=errorText;
						else
							msg=e.getMessage();
						
					}
				}
			}
		} else if (e.getExecptionType() == 1024) {
			msg = activity.getResources().getString(
					R.string.http_validation_exception);
		} else {
			msg = e.getMessage();
		}
		return msg;
	}

	/**
	 * This method will take the http error code and return string message
	 * appropriate for the error code.
	 * 
	 * @param errorCode
	 *            The http error code.
	 * @return The string message appropriate for the error code.
	 */
	private String getMessageAsPerErrorCode(String errorCode) {
		String errorMsg;
		// The error code must be a decimal integer, or parseInt throws NumberFormatException.
		// Codes not listed below fall back to the 500 message.
		switch (Integer.parseInt(errorCode)) {

		case /* 400 */HttpURLConnection.HTTP_BAD_REQUEST:
			errorMsg = activity.getResources().getString(
					R.string.http_400_exception);
			break;
		case /* Http Unauthorised */HttpURLConnection.HTTP_UNAUTHORIZED:
			errorMsg = activity.getResources().getString(
					R.string.http_401_exception);
			break;
		case /* Http Forbidden */HttpURLConnection.HTTP_FORBIDDEN:
			errorMsg = activity.getResources().getString(
					R.string.http_403_exception);
			break;
		case /* Http Not Found */HttpURLConnection.HTTP_NOT_FOUND:
			errorMsg = activity.getResources().getString(
					R.string.http_404_exception);
			break;
		case /* Http Request Timeout */408:
			errorMsg = activity.getResources().getString(
					R.string.http_408_exception);
			break;
		case /* Http Request Entity Too Large */413:
			errorMsg = activity.getResources().getString(
					R.string.http_413_exception);
			break;
		case /* Internal Server Error */500:
			errorMsg = activity.getResources().getString(
					R.string.http_500_exception_user_shown_msg);
			break;
		case /* Gateway Timeout */504:
			errorMsg = activity.getResources().getString(
					R.string.http_504_exception);
			break;

		default:
			errorMsg = activity.getResources().getString(
					R.string.http_500_exception_user_shown_msg);
			break;
		}
		return errorMsg;
	}

	/**
	 * This method will display a toast with the given message, reusing the
	 * same toast on later calls.
	 * 
	 * @param msg
	 *            The message that is to be displayed in toast.
	 * @param duration
	 *            The duration of toast display. Toast.LENGTH_LONG gives a
	 *            LONG duration, any other value a SHORT duration.
	 * @return the toast being shown
	 */
	public Toast showToast(String msg, int duration) {
		// One toast per Utility instance is reused, so a second call while it is showing replaces
		// the text instead of queueing another toast.
		if (toast == null) {
			toast = new Toast(activity);
			// inflate the layout for toast
			toastView = activity.getLayoutInflater().inflate(
					R.layout.toast_layout, null);
			toastTv = (TextView) toastView.findViewById(R.id.toast_msg);
			toastTv.setText(msg);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toastTv.setText(msg);
		}

		// Check to see, what length of duration is required.
		if (duration == Toast.LENGTH_LONG) {
			toast.setDuration(Toast.LENGTH_LONG);
		} else {
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();

		return toast;
	}

	/**
	 * This method will display a toast with a title and a message.
	 * 
	 * @param msg
	 *            The message that is to be displayed in toast.
	 * @param duration
	 *            The duration of toast display. Toast.LENGTH_LONG gives a
	 *            LONG duration, any other value a SHORT duration.
	 * @param title
	 *            Title of the toast
	 */
	public void showToast(String title, String msg, int duration) {

		// A new toast is built on every call, so repeated calls queue one after another.
		Toast toast = new Toast(activity);

		// inflate the layout for toast
		View toastView = activity.getLayoutInflater().inflate(
				R.layout.toast_layout2, null);
		TextView toastTitleTv = (TextView) toastView
				.findViewById(R.id.toast_title);
		TextView toastTv = (TextView) toastView
				.findViewById(R.id.toast_message);
		toastTitleTv.setText(title);
		toastTv.setText(msg);
		toast.setView(toastView);
		toast.setGravity(Gravity.CENTER, 0, 0);

		// Check to see, what length of duration is required.
		if (duration == Toast.LENGTH_LONG) {
			toast.setDuration(Toast.LENGTH_LONG);
		} else {
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	/**
	 * This method will download and return the list of all the Countries
	 * through a new thread. And after fetching the list, send it to the thread
	 * handler.
	 * 
	 * @param handler
	 *            The handler that needs to be called after the download
	 *            process.
	 */
	public void getCountryCodes(final Handler handler) {

		// This runs on a new thread, so the handler receives all messages on its own looper, not
		// on the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {

					// Only a null result triggers a download; an empty vector is passed straight
					// to the handler. After downloading, the table is read again, so the list sent
					// can still be null.
					Vector<CountryISDCodeEntity> countryCodeEntities = DatabaseManager.getInstance(activity).m_CountriesISDCodeTable.retrieveAllCountriesISDCode();

					// In case, we were not able to retrieve countries, this
					// indicates that the database has not "cached" the
					// countries, and hence we need to download the list using
					// the SDK.
					if (countryCodeEntities == null) {

						// If Internet connectivity is not present, do not
						// attempt to fetch the countries, immediately throw an
						// exception from here.
						if (!isInternetConnected()) {
							throw new SpotException();
						}

						Bundle bundle = new Bundle();
						bundle.putString("Key",
								"CountryCode");
						Message msgForCarrier = new Message();
						// Handler protocol: arg1 4 means a download has started, 2 carries the
						// list in obj, and 3 carries an error message in obj. "Key" tells which
						// list the message is for, but the error message has no bundle.
						msgForCarrier.arg1 = 4;
						msgForCarrier.setData(bundle);
						handler.sendMessage(msgForCarrier);

						CommunicationManager
								.getInstance(activity, null)
								.getCountries();

						countryCodeEntities = DatabaseManager.getInstance(activity).m_CountriesISDCodeTable.retrieveAllCountriesISDCode();
					}
					Bundle bundle = new Bundle();
					bundle.putString("Key", "CountryCode");
					Message msgForCarrier = new Message();
					msgForCarrier.arg1 = 2;
					msgForCarrier.obj = countryCodeEntities;
					msgForCarrier.setData(bundle);
					handler.sendMessage(msgForCarrier);

				} catch (SpotException e) {
					Message msg = new Message();
					msg.arg1 = 3;
					msg.obj = new Utility(
							activity).getMessageFromException(e);
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * This method will download and return the list of all the wireless
	 * carriers through a new thread. And after fetching the list, send it to
	 * the thread handler.
	 * 
	 * @param handler
	 *            The handler that needs to be called after the download
	 *            process.
	 */
	public void getWirelessCarriers(final Handler handler) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					Vector<WirelessCarrierEntity> wirelessCarrierEntities = DatabaseManager.getInstance(activity).m_WirelessCarrierTable.retrieveAllWirelessCarriers();
					// In case, we were not able to retrieve carriers, this
					// indicates that the database does not "cache" the
					// carriers, and hence we need to download the list using
					// the SDK.
					if (wirelessCarrierEntities == null) {

						// If Internet connectivity is not present, do not
						// attempt to fetch the carriers, immediately throw an
						// exception from here.
						if (!isInternetConnected()) {
							throw new SpotException();
						}

						Bundle bundle = new Bundle();
						bundle.putString("Key",
								"WirelessCarrier");
						Message msgForCarrier = new Message();
						msgForCarrier.arg1 = 4;
						msgForCarrier.setData(bundle);
						handler.sendMessage(msgForCarrier);

						// Unlike the country download, the handler is passed through to
						// CommunicationManager here.
						CommunicationManager.getInstance(activity, handler)
								.getWirelessCarrierResponse();
						wirelessCarrierEntities = DatabaseManager.getInstance(activity).m_WirelessCarrierTable.retrieveAllWirelessCarriers();
					}
					Bundle bundle = new Bundle();
					bundle.putString("Key",
							"WirelessCarrier");
					Message msgForCarrier = new Message();
					msgForCarrier.arg1 = 2;
					msgForCarrier.obj = wirelessCarrierEntities;
					msgForCarrier.setData(bundle);
					handler.sendMessage(msgForCarrier);

				} catch (SpotException e) {
					Message msg = new Message();
					msg.arg1 = 3;
					msg.obj = getMessageFromException(e);
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Method to validate string has only numbers
	 * 
	 * @param String
	 *            str to be checked
	 * @return boolean for success or fail
	 */
	public boolean containsOnlyNumbers(String str) {
		boolean result = false;

		// It can't contain only numbers if it's null or empty...
		if (str == null || str.length() == 0)
			return result;

		for (int i = 0; i < str.length(); i++) {

			// If we find a non-digit character we return false.
			if (!Character.isDigit(str.charAt(i)))
				return result;
		}

		return true;
	}
	
	/**
	 * Method to set data value to sdk
	 */
	public void setSDKContent(){
		SDKSharedData.getInstance().setUserBussinessRegion(UserSharedPreference.getInstance(activity).getUserBusinessRegion());
	}
	
	/**
	 * Method to get filtered data based on searched text.
	 * 
	 * @param originalDataVector
	 *            original data on which filtering to be done
	 * @param patternMatch
	 *            pattern to be search
	 * @param handler
	 *            receives the filtered contacts
	 */
	public void  getFilteredSearchedData(Vector<AddressBookContactEntity> originalDataVector,
			String patternMatch,Handler handler) {
		// This runs synchronously on the calling thread and reports with what = 1003, not arg1.
		// handler and patternMatch must not be null, and a null first or last name throws.
		final Handler thread_handler=handler;
		Vector<AddressBookContactEntity> tempContactVector = new Vector<AddressBookContactEntity>();
		// A null input vector still sends a message, carrying an empty vector.
		if (originalDataVector != null) {
			// An empty pattern returns every contact, including those with id "-1". A non-empty
			// pattern excludes them and matches either name as a case-insensitive substring.
			if (patternMatch.length() == 0) {
				tempContactVector.addAll(originalDataVector);
			} else {

				for (AddressBookContactEntity originalDataElement : originalDataVector) {

					String firstName = originalDataElement.getFirstName();
					String lastName = originalDataElement.getLastName();
					// Match the pattern with contact's first-name and
					// last-name and
					// check whether any of them contains the pattern to be
					// searched
					// or not.
					if (patternMatch.length() > 0
							&& !(originalDataElement.getContactId()
									.equals("-1"))
							&& (firstName.toLowerCase().contains(patternMatch
									.toLowerCase()) || lastName.toLowerCase()
									.contains(patternMatch.toLowerCase()))) {
						tempContactVector.add(originalDataElement);
					}
				}
			}
		}
		Message msg=new Message();
		msg.what=1003;
		msg.obj=tempContactVector;
		thread_handler.sendMessage(msg);
	}
	
	/**
	 * This method will check and return the free space in the SD Card.
	 * 
	 * @param tileSize
	 *            The size of the space required in Bytes (not used).
	 * @return The available free SD Card space size in Bytes.
	 */
	public long checkSDCardSpaceAvailability(long tileSize) {

		// SDCard stats object.
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());

		// Get the available size.
		long availableSDCardSpace = (long) statFs.getAvailableBlocks()
				* (long) statFs.getBlockSize();

		// The block count and block size are cast to long before multiplying, because 2,000,000
		// blocks of 4096 bytes is 8,192,000,000, which exceeds the int range. tileSize is never
		// read.
		return availableSDCardSpace;
	}

	public String convertDecimalStringToDegreeCoordinate(String c) {
		// FORMAT_SECONDS yields "deg:min:sec": 12.5 becomes "12:30:0", shown as 12° 30' 0". A
		// value outside -180..180 throws IllegalArgumentException.
		String[] decDegArr = android.location.Location.convert(
				Double.parseDouble(c), android.location.Location.FORMAT_SECONDS)
				.split(":");
		return decDegArr[0] + "\u00B0" + " " + decDegArr[1] + "'" + " "
				+ decDegArr[2] + "\"";
	}

	public double ConvertDegreeAngleToDouble(double degrees, double minutes,
			double seconds)
    {
        // All three parts must share a sign: 12, 30, 36 gives 12.51, but -12, 30, 0 gives -11.5.
        return degrees+(minutes/60d)+(seconds/3600d);
    }

	public String getDurationFromTime(long startTime, long endTime) {
		long durationInMin = 0;
		// an end time of 0 means the event is still running
		if (endTime == 0) {
			endTime = System.currentTimeMillis();
		}

		// Integer division drops partial minutes: 90 min 59 s gives " 1 h 30 min", and a start
		// after the end gives negative values.
		durationInMin = (endTime - startTime) / (1000 * 60);
		long hour = durationInMin / 60;
		long remainingMin = durationInMin - (hour * 60);

		return " " + hour + " h " + remainingMin + " min";
	}

	public String convertMiliSecToTime(final Long songDuration) {
		int hour = (int) (songDuration / (60 * 60 * 1000));
		// Hours are not wrapped at 24: 90061000 ms gives "25:01:01". A null argument throws on
		// unboxing.
		int min = (int) (songDuration % (60 * 60 * 1000) / (60 * 1000));
		int seconds = (int) (songDuration % (60 * 60 * 1000) % (60 * 1000) / 1000);

		String h = (hour < 10 ? "0" : "") + hour;
		String m = (min < 10 ? "0" : "") + min;
		String s = (seconds < 10 ? "0" : "") + seconds;

		return h + ":" + m + ":" + s;
	}

	public boolean isSDCardPresent() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public boolean checkAppVersion() {
		// Check app version
		String version = null;
		try {
			PackageInfo pinfo;
			pinfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// This is true only for the exact version name "1.3.0"; a lookup failure leaves version
		// null and returns false.
		if (version != null && version.equals("1.3.0")) {
			return true;
		} else {
			return false;
		}
	}

	public void startBatteryGpsIcon() {
		notification = new Notification(R.drawable.ok_0,
				activity.getString(R.string.battery_gps_status),
				System.currentTimeMillis());
		// These flags make the notification ongoing and stop the user from clearing it.
		notification.flags |= Notification.FLAG_NO_CLEAR
				| Notification.FLAG_ONGOING_EVENT;
		notifier = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public int getBatteryAndGPSStatus() {
		int status;
		// 0-3: battery low, 4-7: battery ok, plus the GPS level
		if (CommunicatorInfo.getInstance().isBatteryLow()) {
			status = 0;
		} else
			status = 4;

		status += CommunicatorInfo.getInstance().getCurrentGPSLevel();
		return status;
	}

	public void setStatusIcon() {
		// This needs startBatteryGpsIcon first, since it creates notification and notifier.
		StringBuffer buffer = new StringBuffer();

		// A status outside 0..7 keeps the previous icon and leaves the text after "SPOT Battery :
		// " empty.
		switch (getBatteryAndGPSStatus()) {
		case 0:
			notification.icon = R.drawable.low_0;
			buffer.append("low");
			break;
		case 1:
			notification.icon = R.drawable.low_1;
			buffer.append("low");
			break;
		case 2:
			notification.icon = R.drawable.low_2;
			buffer.append("low");
			break;
		case 3:
			notification.icon = R.drawable.low_3;
			buffer.append("low");
			break;
		case 4:
			notification.icon = R.drawable.ok_0;
			buffer.append("ok");
			break;
		case 5:
			notification.icon = R.drawable.ok_1;
			buffer.append("ok");
			break;
		case 6:
			notification.icon = R.drawable.ok_2;
			buffer.append("ok");
			break;
		case 7:
			notification.icon = R.drawable.ok_3;
			buffer.append("ok");
			break;
		default:
			break;
		}
		Intent intent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(activity, 0,
				intent, 0);
		notification.setLatestEventInfo(activity,
				activity.getString(R.string.battery_gps_status),
				"SPOT Battery : " + buffer.toString(), contentIntent);
		// Posting again under id 1 replaces the earlier status rather than adding a new one.
		notifier.notify(1, notification);
	}

	public void removeStatusIcon() {
		// notifier stays null until startBatteryGpsIcon runs.
		if (notifier != null) {
			notifier.cancel(1);
		}
	}

}
