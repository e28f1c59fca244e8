/*
 * Lets the user pick one phone number and/or one email address from lists, plus a wireless carrier
 * or a country code from a shared spinner. Callers fill it with setPhoneNumbers, setEmailIds, and
 * either setWirelessCarrier or setCountryCode. The phone checkbox can only stay checked while the
 * spinner has a real selection and isValidPhoneno is true, and tapping a list row validates that
 * entry. On OK, a Message goes to the caller's handler: arg1 is the phone row, arg2 the email row
 * and what the spinner index, with -1 marking a missing choice. The offset applied to what in
 * onClick assumes the carrier spinner for region REG_USA and the country spinner for any other
 * region.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.app.util.Validator;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.entities.response.CountryISDCodeEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.WirelessCarrierEntity;

import java.util.ArrayList;
import java.util.Vector;

public class DialogSelectPhoneEmail extends Dialog implements View.OnClickListener {

	/**
	 * Holds a copy of the numbers passed to setPhoneNumbers, or null if none were passed.
	 */
	Vector<String> phoneNoVector = null;
	/**
	 * Set by setCountryCode and read by setCorrectCountryAsPerRegion to turn a region code into a
	 * spinner position.
	 */
	Vector<CountryISDCodeEntity> mcountryCodeEntities = null;
	
	Context mContext;
	Handler mHandler;

	/**
	 * Gates the phone checkbox. The caller sets it first, then each tap on a phone row replaces it
	 * with that row's validation result.
	 */
	boolean isValidPhoneno;
	RelativeLayout rlEmail,rlPhone;
	CheckBox cbEmail,cbPhone;
	ListView lvEmail,lvPhone;
	Button btnOk;
	Spinner wirelessCarrierOrCCSpinner;

	String selectedEmail;
	String selectedPhone;

	public DialogSelectPhoneEmail(Context _context, Handler handler) {
		super(_context);
		setContentView(R.layout.select_phone_email);
		mContext = _context;
		mHandler = handler;
		isValidPhoneno = false;
		
		rlEmail = (RelativeLayout)findViewById(R.id.select_phone_email_rl_email);
		rlPhone = (RelativeLayout)findViewById(R.id.select_phone_email_rl_phone);
		
		cbEmail = (CheckBox)findViewById(R.id.select_phone_email_cb_email);
		// Both boxes stay disabled until a valid row is tapped in their list.
		cbEmail.setEnabled(false);
		cbPhone = (CheckBox)findViewById(R.id.select_phone_email_cb_phone);
		cbPhone.setEnabled(false);
		lvEmail = (ListView)findViewById(R.id.select_phone_email_lv_select_email);
		lvPhone = (ListView)findViewById(R.id.select_phone_email_lv_select_phone);
		btnOk = (Button)findViewById(R.id.select_phone_email_btn_ok);
		wirelessCarrierOrCCSpinner = (Spinner)findViewById(R.id.select_phone_email_spinner);
		// All sections start hidden; setPhoneNumbers and setEmailIds reveal them only when given a
		// non-empty list.
		rlEmail.setVisibility(View.GONE);
		rlPhone.setVisibility(View.GONE);
		lvEmail.setVisibility(View.GONE);
		lvPhone.setVisibility(View.GONE);

		btnOk.setOnClickListener(this);
	}

	public void setWirelessCarrier(Vector<WirelessCarrierEntity> _wirelessCarrierEntities){
		
		ArrayList<String> carrierNames = new ArrayList<String>();
		ArrayList<Integer> carrierId = new ArrayList<Integer>();
		ArrayAdapter<String> spinnerArrayAdapter;
		
		if(_wirelessCarrierEntities != null){
			for (WirelessCarrierEntity wirelessCarrierEntity : _wirelessCarrierEntities) {
				String name = wirelessCarrierEntity.getCarrierName();
				carrierNames.add(name);

				int id =  wirelessCarrierEntity.getCarrierId();
				carrierId.add(id);
			
			}
		}
		// Carriers fill the spinner with no placeholder, so each spinner position equals the
		// carrier's index in the vector. A null vector leaves the spinner empty.
		spinnerArrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,carrierNames);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wirelessCarrierOrCCSpinner.setAdapter(spinnerArrayAdapter);
		wirelessCarrierOrCCSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// No selected carrier unchecks the phone box and any carrier checks it. Checking
				// goes through the checked-change listener below, which can undo it.
				if(position==AdapterView.INVALID_POSITION){
					cbPhone.setChecked(false);
				}
				else{
					cbPhone.setChecked(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		cbPhone.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				
				// Calling setChecked(false) re-enters this listener with isChecked false, which
				// passes both tests and stops there. Both tests use the original isChecked, so a
				// missing carrier together with an invalid number shows both toasts.
				if(wirelessCarrierOrCCSpinner.getSelectedItemPosition()==AdapterView.INVALID_POSITION && isChecked){
					cbPhone.setChecked(false);
					Utility utility = new Utility(mContext);
					utility.showToast(mContext.getResources().getString(R.string.pls_choose_wireless_carrier), Gravity.CENTER);
				}
				if(isChecked && (!isValidPhoneno)){
					cbPhone.setChecked(false);
					Utility utility = new Utility(mContext);
					utility.showToast(mContext.getString(R.string.pls_choose_valid_phone), Gravity.CENTER);
				}
			}
			
		});
		
	}
	
	/**
	 * The counter j is 1-based because position 0 of the country spinner is the placeholder. When
	 * several entries match, the last one wins. For example, if the third entity's short code
	 * matches res, the spinner moves to position 3. With no match or no list, the spinner moves to
	 * position 0, and a null res leaves the spinner untouched.
	 */
	void setCorrectCountryAsPerRegion(String res)
	{
		int j = 0;
		int countryCodePos = 0;
		
		if(res!=null)
		{
			if(mcountryCodeEntities != null)
			{
				for(CountryISDCodeEntity _country:mcountryCodeEntities)
				{
					j++;
					final String region = _country.getCountryCodeShort();
					if(region.equalsIgnoreCase(res))
					{
						countryCodePos = j;
					}
				}
			}
			wirelessCarrierOrCCSpinner.setSelection(countryCodePos);
		}
	}

	public void setCountryCode(Vector<CountryISDCodeEntity> _countryCodeEntities, String res){
		
		ArrayList<String> countryNameList = new ArrayList<String>();
		ArrayList<Integer> countryTrunkCodeList = new ArrayList<Integer>();
		ArrayAdapter<String> spinnerArrayAdapter;
		
		// Stored so a region parsed later from a tapped number can be mapped back to a spinner
		// row.
		mcountryCodeEntities = _countryCodeEntities;
		// The placeholder takes index 0, with trunk code -1, so every country shifts down by one.
		countryNameList.add(mContext.getResources().getString(R.string.pls_choose_country_code));
		countryTrunkCodeList.add(-1);
		int j = 0, countryCodePos = 0;
		
		if(_countryCodeEntities != null){
			for (CountryISDCodeEntity countryCodeEntity : _countryCodeEntities) {
				String name = countryCodeEntity.getCountryName();
				countryNameList.add(name + " ("+countryCodeEntity.getTrunkCode()+ ")");
				countryTrunkCodeList.add(countryCodeEntity.getTrunkCode());
				j++;
				
				final String region = countryCodeEntity.getCountryCodeShort();
				// A null res never matches, because equalsIgnoreCase(null) is false, and the
				// spinner then stays on the placeholder.
				if(region.equalsIgnoreCase(res))
				{
					countryCodePos=j;
				}
			
			}
		}
		spinnerArrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,countryNameList);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		wirelessCarrierOrCCSpinner.setAdapter(spinnerArrayAdapter);
		wirelessCarrierOrCCSpinner.setSelection(countryCodePos);
		wirelessCarrierOrCCSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// Position 0 is the placeholder, so choosing it counts as no country.
				if(position==0){
					cbPhone.setChecked(false);
				}
				else{
					cbPhone.setChecked(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		cbPhone.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				
				// Same gating as the carrier listener, but position 0 (the placeholder) takes the
				// place of an invalid position as meaning no choice.
				if(wirelessCarrierOrCCSpinner.getSelectedItemPosition()==0 && isChecked){
					cbPhone.setChecked(false);
					Utility utility = new Utility(mContext);
					utility.showToast(mContext.getResources().getString(R.string.pls_choose_country_code), Gravity.CENTER);
				}
				if(isChecked && (!isValidPhoneno)){
					cbPhone.setChecked(false);
					Utility utility = new Utility(mContext);
					utility.showToast("Please choose valid phone no", Gravity.CENTER);
				}
			}
			
		});
	}

	public void setPhoneNumbers(Vector<String> _phoneNumbers, boolean _isValidPhoneno){
		isValidPhoneno = _isValidPhoneno;
		// The Vector copy constructor stores a separate copy of the numbers.
		phoneNoVector = _phoneNumbers != null ? new Vector<String>(_phoneNumbers) : null;
		if(_phoneNumbers != null && _phoneNumbers.size() > 0){
			rlPhone.setVisibility(View.VISIBLE);
			lvPhone.setVisibility(View.VISIBLE);
			final Vector<String> numbers = _phoneNumbers;
			
			lvPhone.setAdapter(new ArrayAdapter(mContext,android.R.layout.simple_spinner_dropdown_item, _phoneNumbers));
			// Single choice mode lets onClick read the tapped row back through
			// getCheckedItemPosition.
			lvPhone.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			wirelessCarrierOrCCSpinner.setVisibility(View.VISIBLE);
			lvPhone.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Validator validator = new Validator();
					
					try {
						validator.validateAndParesePhoneNumber(numbers.get(position));
					    isValidPhoneno = true;
					    cbPhone.setEnabled(true);
					    // Checking goes through the checked-change listener, which unchecks the
					    // box again if the spinner has no real selection.
					    cbPhone.setChecked(true);
					    // Outside REG_USA the spinner holds country codes, so the region parsed
					    // from the number selects the matching country.
					    if(!UserSharedPreference.getInstance((Activity)mContext).getUserBusinessRegion().equals("REG_USA"))
					    {
					    	setCorrectCountryAsPerRegion(validator.getRegionCode());
					    }
					}
					catch (SpotException e) {
						e.printStackTrace();
						// Clearing the flag makes the listener refuse any later attempt to check
						// the phone box.
						isValidPhoneno = false;
						cbPhone.setChecked(false);
						Utility utility = new Utility(mContext);
						utility.showToast(e.getMessage(), Gravity.CENTER);
					}
				}
			});
		}
		else{
			rlPhone.setVisibility(View.GONE);
			lvPhone.setVisibility(View.GONE);
			// With no numbers, the carrier or country spinner is hidden as well.
			wirelessCarrierOrCCSpinner.setVisibility(View.GONE);
		}
	}
	public void setEmailIds(Vector<String> _emailIds){
		if(_emailIds != null && _emailIds.size() > 0){
			rlEmail.setVisibility(View.VISIBLE);
			lvEmail.setVisibility(View.VISIBLE);
			
			final Vector<String> emailIds = _emailIds;
			
			lvEmail.setAdapter(new ArrayAdapter(mContext,android.R.layout.simple_spinner_dropdown_item, _emailIds));
			lvEmail.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lvEmail.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Validator validator = new Validator();
					
					try {
						validator.validateEmailAddress(emailIds.get(position),getContext());
						cbEmail.setEnabled(true);
						cbEmail.setChecked(true);
					} catch (SpotException e) {
						e.printStackTrace();
						cbEmail.setChecked(false);
						// The box is disabled again so an invalid address cannot stay selected.
						cbEmail.setEnabled(false);
						Utility utility = new Utility(mContext);
						utility.showToast(e.getMessage(), Gravity.CENTER);
					}
					
				}
			});
		}
		else{
			rlEmail.setVisibility(View.GONE);
			lvEmail.setVisibility(View.GONE);
		}
	}

	public String getSelectedEmail(){
		return selectedEmail;
	}
	public String getSelectedPhone(){
		return selectedPhone;
	}
	
	/**
	 * Each list row index defaults to -1 when its list has no rows or its box is unchecked.
	 * getCheckedItemPosition can also return -1 if no row is checked. When the phone is not
	 * chosen, what keeps the default 0 of a new Message.
	 */
	public void onClick(View v) {
		if(v == btnOk){
			Message msg = new Message();
			
			if(lvEmail.getChildCount() > 0 && cbEmail.isChecked()){
				msg.arg2 = lvEmail.getCheckedItemPosition();
			}
			else{
				msg.arg2 = -1;
			}
			
			if(lvPhone.getChildCount() > 0 && cbPhone.isChecked()){
				msg.arg1 = lvPhone.getCheckedItemPosition();
				// Outside the USA the spinner starts with a placeholder entry
				if(UserSharedPreference.getInstance((Activity)mContext).getUserBusinessRegion().equals("REG_USA"))
				{
					msg.what = wirelessCarrierOrCCSpinner.getSelectedItemPosition();
				}
				else
				{
					// For example, a country spinner at position 3 gives what = 2, the country's
					// index in the entity vector, because the placeholder sits at position 0.
					msg.what = wirelessCarrierOrCCSpinner.getSelectedItemPosition() - 1;
				}
				
			}
			else{
				msg.arg1 = -1;
			}
			
			// The handler receives the choices before the dialog closes, and nothing else in the
			// shown code sets selectedEmail or selectedPhone.
			mHandler.sendMessage(msg);
			this.dismiss();
		}
		
	}
}
