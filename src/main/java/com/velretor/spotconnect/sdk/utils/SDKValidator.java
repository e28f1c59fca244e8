/*
 * Offers two argument checks: a null guard over any number of objects, and a region-aware test of
 * whether a user's contact details are incomplete or malformed.
 */
package com.velretor.spotconnect.sdk.utils;

public class SDKValidator {
	/**
	 * Throws a NullPointerException with no message at the first null argument; with no arguments
	 * it returns normally.
	 */
	public void notNull (Object... objects){
		for(Object object:objects){
			if(object==null)
				throw new NullPointerException();	
		}
	}
	
	/**
	 * Returns true unless the first and last names are nonblank and there is an email or a mobile
	 * number. An email needs "@" and ".". A mobile number under REG_USA needs a carrierId other
	 * than 0 or 2304; in other regions it must start with "+" and contain "-". Example: outside
	 * REG_USA, "+44-7700" passes but "447700" returns true.
	 */
	public boolean isContactInfoMissing( String firstName , String lastName ,String email, String mobileNumber, int carrierId ) {
		boolean isUserInfoMissing = false;
		if ( firstName == null || firstName.trim().length() == 0 ) {
			isUserInfoMissing = true;
		} else if ( lastName == null || lastName.trim().length() == 0 ) {
			isUserInfoMissing = true;
		} else {
			if ( ( email == null || email.trim().length() == 0 )
					&& ( mobileNumber == null || mobileNumber.trim().length() == 0 ) ) {
				isUserInfoMissing = true;
			} else if ( ( email != null && email.trim().length() > 0 )
					&& ( mobileNumber != null && mobileNumber.trim().length() > 0 ) ) {
				if ( email.contains( "@" ) && email.contains( "." ) ) {
					if ( SDKSharedData.getInstance().getUserBussinessRegion().equals("REG_USA" ) &&
							( carrierId == 0 || carrierId == GlobalConstants.WIRELESS_CARRIER_ID_NOT_LISTED ) ) {
						isUserInfoMissing = true;
					} else if ( !SDKSharedData.getInstance().getUserBussinessRegion().equals("REG_USA" ) &&
							!( mobileNumber.startsWith( "+" ) && mobileNumber.contains( "-" ) ) ) {
						// The prefix test uses the untrimmed number, so " +44-7700" with a leading
						// space also lands here.
						isUserInfoMissing = true;
					}
				}else {
					isUserInfoMissing = true;
				}
			} else if ( mobileNumber != null && mobileNumber.trim().length() > 0 ) {
				if ( SDKSharedData.getInstance().getUserBussinessRegion().equals("REG_USA" ) && ( carrierId == 0 || 
						carrierId == GlobalConstants.WIRELESS_CARRIER_ID_NOT_LISTED) ) {
					isUserInfoMissing = true;
				} else if ( !SDKSharedData.getInstance().getUserBussinessRegion().equals("REG_USA")&&
						!( mobileNumber.startsWith( "+" ) && mobileNumber.contains( "-" ) ) ) {
					isUserInfoMissing = true;
				}
			} else if ( ( email != null && email.trim().length() > 0 ) ) {
				if ( !( email.contains( "@" ) && email.contains( "." ) ) ) {
					isUserInfoMissing = true;
				}
			} 
		}
		return isUserInfoMissing;
	}
}
