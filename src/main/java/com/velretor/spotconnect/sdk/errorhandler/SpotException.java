package com.velretor.spotconnect.sdk.errorhandler;

/**
 * Error raised by the SDK. The type tells its kind: 1024 validation or missing id, 1025
 * transport or HTTP status, 1026 error code sent by the server, 1027 no Bluetooth, 1028 JSON or
 * response, 1029 database. getMessage() returns the message given to the constructor.
 */
public class SpotException extends Exception {

	private int execptionType;
	private String errorCode = null;
	private String errorText = null;

	public SpotException() {
	}

	public SpotException(SpotException e) {
		this(e.getExecptionType(), e.getErrorCode(), e.getMessage(), e.getErrorText());
	}

	public SpotException(int type, String errorCode, String message, String errorText) {
		super(message);
		this.execptionType = type;
		this.errorCode = errorCode;
		this.errorText = errorText;
	}

	public int getExecptionType() {
		return execptionType;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorText() {
		return errorText;
	}
}
