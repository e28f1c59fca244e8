package com.velretor.spotconnect.app.util;

import android.content.Context;
import android.util.Patterns;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;

/**
 * Validates contact phone numbers and email addresses. A phone number that passes is kept, so its
 * national number and region can be read afterwards.
 */
public class Validator {

	private PhoneNumber mPhoneNumber;

	/**
	 * A number without a country code is read as a US number.
	 */
	public void validateAndParesePhoneNumber(String phoneNumber) throws SpotException {
		validateAndParesePhoneNumber(phoneNumber, "US");
	}

	/**
	 * @param countryCode
	 *            region code such as "GB", used when the number has no country code.
	 */
	public void validateAndParesePhoneNumber(String phoneNumber, String countryCode) throws SpotException {
		PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
		try {
			PhoneNumber parsed = phoneNumberUtil.parse(phoneNumber, countryCode);
			if (!phoneNumberUtil.isValidNumber(parsed)) {
				throw new SpotException(1024, null, "Invalid phone number", null);
			}
			mPhoneNumber = parsed;
		} catch (NumberParseException e) {
			throw new SpotException(1024, null, "Invalid phone number", null);
		}
	}

	public long getNationalNumber() {
		return mPhoneNumber.getNationalNumber();
	}

	/**
	 * @return the region code of the last valid number, such as "US", or null before one.
	 */
	public String getRegionCode() {
		return mPhoneNumber == null ? null : PhoneNumberUtil.getInstance().getRegionCodeForNumber(mPhoneNumber);
	}

	public void validateEmailAddress(String emailAddress, Context context) throws SpotException {
		if (emailAddress == null || !Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
			throw new SpotException(1024, null, "Invalid email address", null);
		}
	}
}
