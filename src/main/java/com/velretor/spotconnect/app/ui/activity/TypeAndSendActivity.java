/*
 * Lets the user type a short message, limited to ASCII and to a length cap, optionally save it as
 * a favorite, and hand it back to the screen that opened it. onResume reads the intent action and
 * the CALLING_CLASS extra to set the mode flags and WHICH_MODE_SELECTED, calls init once to bind
 * the views to a single TypeAndSendActivityController, and then sets the title and bar color.
 * userPressDone, which onActivityResult also calls, writes any favorite through DatabaseManager.
 * It then stores the text in UserSharedPreference for the matching mode, sets a result carrying it
 * under "Message" and finishes.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.ui.controller.TypeAndSendActivityController;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;

public class TypeAndSendActivity extends BaseActivity implements InterfaceFactory.UpdateApplicationUI {
	
	/**
	 * Set only in onResume and never reset; they pick the title there and the branch taken in
	 * userPressDone and backButtonCode.
	 */
	public boolean helpFlag = false,assistFlag = false,checkinFlag=false,sosFlag=false,mapTrackingFlag=false;
	boolean fromFavoriteScreen = false;
	
	public boolean fromModifyMessageScreen = false;
	public String messageText=null;
	
	public final String MODE_HELP = "Help",MODE_CHECK_IN = "CheckIn";
	/**
	 * Holds "Assist" or the CURRENTMODE extra; compared with "SOS" in onResume and init, and
	 * stored with a modified favorite.
	 */
	public String WHICH_MODE_SELECTED = "";
	public  EditText etMessage;
	public  TextView tvWatch,tvTitle;
	public  Button btnAddToFavorite,doneBtn,cancelBtn,favoritesBtn;
	public  CheckBox cbSaveToFavorite;
	TypeAndSendActivityController mTypeAndSendActivityController;
	public int messageID;
	Context context;
	LinearLayout llSaveToFavouriteLayout;
	/**
	 * Request code checked in onActivityResult for a message picked on another screen.
	 */
	public  final int REQUEST_CODE_SELECT_MESSAGE = 0;
	RelativeLayout cancelDone_RL;
	int TRACKRESULT = 5;
	int ASSISTRESULT = 6;
	public Button saveToFavoritesHelpBtn;
	private Utility mUtility;
	/**
	 * Keeps the most recent toast so onDestroy can cancel it.
	 */
	Toast toast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set again in onResume and onActivityResult so it refers to this screen whenever it comes
		// back to the front.
		SharedData.activity = this;
		
		setContentView(R.layout.type_and_send_screen);
		context = this;
		
		Bundle extras = getIntent().getExtras();
		// Both values are kept only when the text exists and the id is nonzero; with id 0
		// messageText stays null, which later selects the "create message" title for
		// PreDefMsgScreen callers.
		if (extras != null && extras.getString("message") != null && extras.getInt("message_id") != 0) {
			messageText = extras.getString("message");
			messageID = extras.getInt("message_id");
		}
		
		registerReceiverForBroadCast();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedData.activity=this;
		String callingActivityName=getIntent().getStringExtra("CALLING_CLASS");
		String intentAction=getIntent().getAction();

		// The first matching check wins; Assist is detected from CALLING_CLASS, the other modes
		// from the intent action.
		if ( callingActivityName != null && callingActivityName.equals(AssistScreen.class.getSimpleName()))
		{
		    WHICH_MODE_SELECTED = "Assist";
		}
		else if(intentAction != null && intentAction.equals(getResources().getString(R.string.action_modify_favorite_message))){
			// init reads this flag, so it must be set before the first init call below.
			fromModifyMessageScreen=true;
			WHICH_MODE_SELECTED = getIntent().getExtras().getString("CURRENTMODE");
		}
		else if( intentAction!= null && intentAction.equalsIgnoreCase(getResources().getString(R.string.action_type_and_send_screen_from_help_activity))){
			helpFlag= true;
			WHICH_MODE_SELECTED  = getIntent().getExtras().getString("CURRENTMODE");
		}

		else if(intentAction!=null && intentAction.equalsIgnoreCase("From Assist Window"))
		{
			
		}


		else if(intentAction!= null && intentAction.equalsIgnoreCase(getResources().getString(R.string.action_type_and_send_screen_from_sos_activity))){
			sosFlag = true;
			WHICH_MODE_SELECTED  = getIntent().getExtras().getString("CURRENTMODE");
		}
		else if(intentAction!=null && intentAction.equalsIgnoreCase(getResources().getString(R.string.action_type_and_send_screen_from_checkin_activity))){
			checkinFlag = true;
			WHICH_MODE_SELECTED  = getIntent().getExtras().getString("CURRENTMODE");
		}
		
		// Views, the controller, listeners and filters are built on the first resume only. The
		// flags set above are never cleared.
		boolean firstResume = etMessage == null;
		if(firstResume){
			init();
		}
		// Titles follow a fixed precedence: help, then modify, check-in, SOS, map tracking, Assist
		// and PreDefMsgScreen; only the map tracking and Assist branches set their flags here.
		if(helpFlag){
			tvTitle.setText(context.getResources().getString(R.string.screen_title_type_and_send_help));
			cancelDone_RL.setBackgroundResource(R.color.Black);
		}
		else if(fromModifyMessageScreen){
			tvTitle.setText(context.getResources().getString(R.string.screen_title_type_and_send_edit_message));
			cancelDone_RL.setBackgroundResource(R.color.Black);
		}
		else if(checkinFlag){
			tvTitle.setText(context.getResources().getString(R.string.screen_title_type_and_send_checkin));
			cancelDone_RL.setBackgroundResource(R.color.Black);
		}
		else if(WHICH_MODE_SELECTED.equals("SOS")){
			tvTitle.setText(context.getResources().getString(R.string.screen_title_sos));
			cancelDone_RL.setBackgroundResource(R.color.SosRed);
		}
		else if(getIntent().getStringExtra("CALLING_CLASS")!=null && getIntent().getStringExtra("CALLING_CLASS").equals(MapTrackingScreen.class.getSimpleName())){
			mapTrackingFlag = true;
			tvTitle.setText(context.getResources().getString(R.string.screen_title_type_and_send_checkin));
			cancelDone_RL.setBackgroundResource(R.color.Black);
		}
		else if(getIntent().getStringExtra("CALLING_CLASS")!=null && getIntent().getStringExtra("CALLING_CLASS").equals(AssistScreen.class.getSimpleName())){
			tvTitle.setText(context.getResources().getString(R.string.screen_title_assist));
			cancelDone_RL.setBackgroundResource(R.color.Black);
			assistFlag = true;
			
		}
        else if(getIntent().getStringExtra("CALLING_CLASS")!=null && getIntent().getStringExtra("CALLING_CLASS").equals(PreDefMsgScreen.class.getSimpleName())){
			
			// For PreDefMsgScreen callers the favorites row is hidden, the keyboard is shown and
			// the field becomes multi-line.
			llSaveToFavouriteLayout.setVisibility(View.GONE);
			Utility util= new Utility(this);
			util.showAndroidKeyboard();
			if(messageText==null)
			{
				tvTitle.setText(context.getResources().getString(R.string.create_message));
			}
			else
			{
				tvTitle.setText(context.getResources().getString(R.string.screen_title_type_and_send_edit_message));

			}
			cancelDone_RL.setBackgroundResource(R.color.Black);
			// Swaps the LengthFilter for a new one; for this caller setAsciiFilter already used
			// 110, so the cap stays 110 while the ASCII filter is kept.
			setMaxLengthForEditText(110);
			etMessage.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			// Prefills only on the first resume, so text typed before a pause is not overwritten
			// on return.
			if(firstResume){
				etMessage.setText(messageText);
			}

		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Saves a favorite first when the box is checked, then picks one caller branch. In modify mode
	 * the row with message_id is updated; in the map tracking, Assist, SOS, help and check-in
	 * branches id -1 and the text are stored for that mode. Outside these branches the screen
	 * stays open, as it does for the "From Assist Window" action.
	 */
	public void userPressDone(String message) {
		try {
			// Trimming means text such as "   " is never saved as a favorite.
			if(cbSaveToFavorite.isChecked() && etMessage.getText().toString().trim().length()>0){
				try {
					if(fromModifyMessageScreen){
						Bundle bundle =  getIntent().getExtras();
						if(bundle!=null)
						{
							DatabaseManager.getInstance(this).m_FavoriteMessageTable.updateFavoriteMessage(bundle.getInt("message_id"),message,WHICH_MODE_SELECTED);
						}
						
					}else{
						// Inserts the field's text rather than the argument; onActivityResult puts
						// the same text into the field before calling this method.
						DatabaseManager.getInstance(this).m_FavoriteMessageTable.insertFovoriteMessage(etMessage.getText().toString());
					}
					
				} catch (SpotException e) {
				e.printStackTrace();
				}
			}

			// The order matters: the modify, map tracking and Assist checks come before the flag
			// checks, so a flag set on an earlier resume cannot override them.
			if(fromModifyMessageScreen){
				Bundle bundle =  getIntent().getExtras();
				if(bundle!=null)
				{
					DatabaseManager.getInstance(this).m_FavoriteMessageTable.updateFavoriteMessage(bundle.getInt("message_id"),message,WHICH_MODE_SELECTED);
				}
				setResult(RESULT_OK);
				finish();
			}
			
			else if(getIntent().getStringExtra("CALLING_CLASS")!=null && getIntent().getStringExtra("CALLING_CLASS").equals(MapTrackingScreen.class.getSimpleName()))
			{
				// Id -1 is stored alongside the typed text; the Assist, SOS, help and check-in
				// branches do the same with their own keys.
				UserSharedPreference.getInstance(this).setMessageIdForTrack(-1);
				UserSharedPreference.getInstance(this).setPredefineMsgForTrack(message);
				Bundle mBundle = new Bundle();
				mBundle.putString("Message", message);
				Intent mIntent = new Intent();
				mIntent.putExtras(mBundle);
				// This branch returns TRACKRESULT (5) instead of RESULT_OK, so the opener must
				// check for that code.
				this.setResult(TRACKRESULT, mIntent);
				finish();
			}
			
			else if(getIntent().getStringExtra("CALLING_CLASS")!=null && getIntent().getStringExtra("CALLING_CLASS").equals(AssistScreen.class.getSimpleName()))
			{
				UserSharedPreference.getInstance(this).setMessageIdForAssist(-1);
				UserSharedPreference.getInstance(this).setPredefineMsgForAssist(message);
				Bundle mBundle = new Bundle();
				mBundle.putString("Message", message);
				Intent mIntent = new Intent();
				mIntent.putExtras(mBundle);
				this.setResult(RESULT_OK,mIntent);
				finish();
			}
			else if(sosFlag)
			{
				UserSharedPreference.getInstance(this).setSosMessageId(-1);
				UserSharedPreference.getInstance(this).setPredefineMsgForSos(message);
				Bundle mBundle = new Bundle();
				mBundle.putString("Message", message);
				Intent mIntent = new Intent();
				mIntent.putExtras(mBundle);
				this.setResult(RESULT_OK,mIntent);
				finish();
			}
		
			
			else if(helpFlag)
			{
				UserSharedPreference.getInstance(this).setMessageIdForHelp(-1);
				UserSharedPreference.getInstance(this).setPredefineMsgForHelp(message);
				Bundle mBundle = new Bundle();
				mBundle.putString("Message", message);
				Intent mIntent = new Intent();
				mIntent.putExtras(mBundle);
				this.setResult(RESULT_OK,mIntent);
				finish();
			}
			else if("From Assist Window".equalsIgnoreCase(getIntent().getAction()))
			{
				
			}
			else if(checkinFlag)
			{
				UserSharedPreference.getInstance(this).setMessageIdForCheckIn(-1);
				UserSharedPreference.getInstance(this).setPredefineMsgForCheckIn(message);
				Bundle mBundle = new Bundle();
				mBundle.putString("Message", message);
				Intent mIntent = new Intent();
				mIntent.putExtras(mBundle);
				this.setResult(RESULT_OK,mIntent);
				finish();
			}
		} catch (SpotException e) {
			// Reached when the modify-mode update or the preference calls fail; the user sees the
			// error message as a toast.
			e.printStackTrace();
			toast=mUtility.showToast(e.getMessage(), Toast.LENGTH_SHORT);
		}

	}
	/**
	 * Binds every view and routes text, editor-action, checkbox and click events to one controller
	 * instance. It needs setContentView to have run, and onResume calls it only while etMessage is
	 * still null.
	 */
	private void init() {
		context = this;
		mTypeAndSendActivityController = new TypeAndSendActivityController(this);
		 etMessage = (EditText)findViewById(R.id.type_and_send_message_et);
		 etMessage.addTextChangedListener(mTypeAndSendActivityController);
		 etMessage.setOnEditorActionListener(mTypeAndSendActivityController);
		 
		 cbSaveToFavorite =(CheckBox) findViewById(R.id.type_and_send_favourite_cb);
		 cbSaveToFavorite.setOnCheckedChangeListener(mTypeAndSendActivityController);
		 
		 btnAddToFavorite = (Button)findViewById(R.id.type_and_send_save_to_favourite_btn);
		 btnAddToFavorite.setOnClickListener(mTypeAndSendActivityController);
		
		 doneBtn= (Button)findViewById(R.id.type_and_send_done_btn);
		 doneBtn.setOnClickListener(mTypeAndSendActivityController);
		 
		 cancelBtn= (Button)findViewById(R.id.type_and_send_cancel_btn);
		 cancelBtn.setOnClickListener(mTypeAndSendActivityController);
			 
		 tvWatch = (TextView)findViewById(R.id.type_and_send_watch_tv);
		 tvTitle = (TextView)findViewById(R.id.typensend_TitleTextView);
		 cancelDone_RL = (RelativeLayout)findViewById(R.id.type_and_send_cancelDone_RL);
		 llSaveToFavouriteLayout =(LinearLayout)findViewById(R.id.type_and_send_screen_favourite_ll);
		 favoritesBtn =(Button)findViewById(R.id.favoritesHelpBtn);
		 favoritesBtn.setOnClickListener(mTypeAndSendActivityController);

		 saveToFavoritesHelpBtn =(Button)findViewById(R.id.saveToFavoritesHelpBtn);
		 saveToFavoritesHelpBtn.setOnClickListener(mTypeAndSendActivityController);

		 mUtility =new Utility(this);

		 // Must run after etMessage is bound, because it installs filters on that field.
		 setAsciiFilter();
		 // In modify mode both favorite controls are hidden and the field is filled from the
		 // "message" extra.
		 if(fromModifyMessageScreen){
			btnAddToFavorite.setVisibility(View.GONE);
			llSaveToFavouriteLayout.setVisibility(View.GONE);
			
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.getString("message") != null) {
				etMessage.setText(extras.getString("message"));
			}
			// messageID is taken from the extras even when no message text was passed.
			messageID = extras.getInt("message_id");
			
			
		}else if(WHICH_MODE_SELECTED.equals("SOS")){
			llSaveToFavouriteLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a filter that strips characters above code 127 and shows a toast for them, then caps
	 * the length at 110 for PreDefMsgScreen callers or 45 for everyone else.
	 */
	private void setAsciiFilter() {
		//This doesn't allow special characters beyond ASCII table
		
		InputFilter filter = new InputFilter() { 

			int asciiNo;
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) 
					{ 
				// An editable source is edited in place from the end backwards, so deleting one
				// character does not shift the indices still to be checked. A toast appears only
				// when the last character in range is removed: "aé" toasts, "éa" does not.
				if(source instanceof SpannableStringBuilder){ 
					SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source; 
					for (int i = end-1; i >= start; i--) { 
						char currentChar = source.charAt(i); 
						asciiNo = (int) currentChar;
						if (asciiNo > 127){
							sourceAsSpannableBuilder.delete(i, i+1); 
							if(end==(i+1)){
								toast=mUtility.showToast(getString(R.string.type_and_send_character_not_supported), Toast.LENGTH_SHORT);
							}
						}                      
					} 
					// Returning the shortened source makes that the text the field accepts.
					return source; 
				} else { 
					// On the first non-ASCII character the whole start..end range is cleaned and
					// returned as a plain String, so its spans are lost.
					if(source instanceof SpannableString){
						for (int i = start; i < end; i++) { 
							asciiNo = (int) source.charAt(i);
							if (asciiNo > 127){
								toast=mUtility.showToast(getString(R.string.type_and_send_character_not_supported), Toast.LENGTH_SHORT);
								// Removes every non-ASCII character within the start..end range.
								String str=source.subSequence(start, end).toString().replaceAll("[^\\x00-\\x7F]", ""); 
								return str;
							}      
						}
						// Null tells the framework to accept the input unchanged, because every
						// character was ASCII.
						return null;
					}
					else{
						// Any other source type is rebuilt one character at a time.
						StringBuilder filteredStringBuilder = new StringBuilder(); 
						// The result is built from source[start..end). For example, "aé b"
						// becomes "a b", with one toast.
						for (int i = start; i < end; i++) { 
							char currentChar = source.charAt(i); 
							asciiNo = (int) currentChar;
							if (asciiNo <= 127)  
								filteredStringBuilder.append(currentChar); 
							else{
								toast=mUtility.showToast(getString(R.string.type_and_send_character_not_supported), Toast.LENGTH_SHORT);
							}                       
						} 
						return filteredStringBuilder.toString(); 
					} 
				}
			}

				}; 

				InputFilter characterFilter=null;
			if( getIntent().getStringExtra("CALLING_CLASS")!=null && getIntent().getStringExtra("CALLING_CLASS").equals(PreDefMsgScreen.class.getSimpleName()))
			{
				characterFilter = new InputFilter.LengthFilter(110);

			}
			else{
				characterFilter= new InputFilter.LengthFilter(45);
			}

					// Filters run in array order, so the length cap counts characters left after
					// the ASCII filter, and a 45-character paste holding one "é" keeps 44.
					etMessage.setFilters(new InputFilter[]{filter, characterFilter});
					
	}

	/**
	 * Replaces each LengthFilter in the field's current array with one of the given length; if
	 * none is present, the filters are reapplied unchanged.
	 */
	private void setMaxLengthForEditText(int length) {
        InputFilter[] FilterArray = etMessage.getFilters();
        for (int i = 0; i < FilterArray.length; i++) {
            if (FilterArray[i] instanceof InputFilter.LengthFilter) {
                FilterArray[i] = new InputFilter.LengthFilter(length);
            }
        }
        // Replaces the length limit on the field and keeps the ASCII filter set in init().
        etMessage.setFilters(FilterArray);
        FilterArray = null;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes through backButtonCode; help and SOS callers get RESULT_CANCELED set
		// explicitly, others get no explicit result.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			backButtonCode();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	public void backButtonCode(){
		Intent i = new Intent();
		if(helpFlag)
			this.setResult(RESULT_CANCELED, i);
		else if(sosFlag)
			this.setResult(RESULT_CANCELED, i);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SharedData.activity=this;
		// Only a successful pick with data is handled; the chosen text is put in the field and
		// then sent through userPressDone as if it had been typed.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_MESSAGE && data!= null){
			Bundle bundle =data.getExtras();
			if(bundle.getString("message") != null){
				etMessage.setText(bundle.getString("message"));
				userPressDone(bundle.getString("message")) ;
				
			}
		}
	}

	@Override
	public void UpdateApplication(Message msg) {
		// Closes the screen when arg1 is 1542 or 1543; all other messages are ignored.
		if(msg.arg1 == 1542 || msg.arg1 == 1543 ){
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		
        super.onDestroy();
        mUtility = null;
        // A pending toast is cancelled so it does not outlive the screen.
        if(toast!=null)
		{
			toast.cancel();
			toast=null;
		}
    }
	
	/**
	 * Shows a text-only help dialog in general_help_dialog, with the body text placed in bodyTV.
	 */
	public void saveToFavortiesHelpDialog() {
		ShowAlertDialog alert = new ShowAlertDialog(this);
		alert.showTextOnlyDialog(getString(R.string.type_and_send_saveToFavoritesDialogTitle),getString(R.string.type_and_send_saveToFavoritesDialogText),R.layout.general_help_dialog,R.id.bodyTV);
	}
	
	/**
	 * Same dialog as saveToFavortiesHelpDialog, filled with the favorites help title and text.
	 */
	public void favortiesHelpDialog() {
		
		ShowAlertDialog alert = new ShowAlertDialog(this);
		alert.showTextOnlyDialog(getString(R.string.type_and_send_favoritesDialogTitle),getString(R.string.type_and_send_favoritesDialogText),R.layout.general_help_dialog,R.id.bodyTV);
		
	}
}
