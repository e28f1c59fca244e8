/*
 * Holds one server error as HttpResponseHandler.error fills it; each field stays null when its key
 * is missing, and response() passes them to SpotException as code, message and text.
 */
package com.velretor.spotconnect.sdk.utils.entities.error;

/**
 * One server error: errors.error.{code, text, description}.
 */
public class ErrorEntity {
	private String code = null;
	private String errorText = null;
	private String errorDesc = null;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public String getErrorDesc() {
		return errorDesc;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}
}
