/*
 * Holds one status response as a flat set of int fields, each paired with a plain getter and
 * setter and no other logic. Values arrive only through the setters. Nothing here parses bytes,
 * checks ranges or relates one field to another, so whatever code fills the object decides what
 * each number means. Every field starts at -1, and a getter returns -1 until its setter has been
 * called. Calls may come in any order, and each instance keeps only its own state.
 */
package com.velretor.spotconnect.sdk.utils.entities.response;

public class QueryStatusEntity {

	/**
	 * The setters accept any int. A field read back as -1 may therefore be either never set or
	 * explicitly set to -1, and this class gives a reader no other way to tell the two apart.
	 */
	private int mResponseLength = -1;
	private int mCommandCode = -1;
	/**
	 * Major and minor version are kept as two independent ints; nothing in this class combines or
	 * compares them.
	 */
	private int mFirmwareVersionMajorNumber = -1;
	private int mFirmwareVersionMinorNumber = -1;
	private int mNumberOfMessagesInBuffer = -1;
	private int mNumOfSecSinceLastTransmission = -1;
	private int mNumOfSecUntilNextTransmission = -1;
	private int mCurrentModeOfOperation = -1;
	private int mPriorityLevelOfCurrentModeOfOperation = -1;
	private int mLastOrCurrentPreDefinedMessageID = -1;
	private int mLastOrCurrentGroupDestinationID = -1;
	private int mLastOrCurrentSocialDestinationID = -1;
	private int mPacketsOfLastOrCurrentMessage = -1;
	private int mCurrentlyWaitingOnOrSendingBurstNumber = -1;
	private int mTotalNumberOfBurstsForTheCurrentMessage = -1;
	/**
	 * Countdowns exist only for burst numbers 2 and 3. There is no field for any later burst, even
	 * if the total-bursts field holds a larger count.
	 */
	private int mNumberOfSecondsUntilBurstTransmissionNumber2 = -1;
	private int mNumberOfSecondsUntilBurstTransmissionNumber3 = -1;

	/**
	 * Kept apart from the per-message fields above, but like them it is a plain int with no link
	 * to any other counter.
	 */
	private int mTotalMessagesTransmittedInCurrentMode = -1;

	/**
	 * GPS values. The class derives nothing from them; for instance, no fix rate is computed from
	 * the fail and fix totals below.
	 */
	private int mCurrentGPSLevel = -1;
	private int mNumberOfSecondsSinceLastGPSFix = -1;
	/**
	 * Stored as an int, not a boolean. Besides -1 for unset, it can hold any value the filling
	 * code passes.
	 */
	private int mLastTransmissionHadAGPSFix = -1;
	private int mSpaceVehiclesInTrack = -1;
	private int mTotalGPSFailsSinceHardPowerON = -1;
	private int mTotalGPSFixesSinceHardPowerON = -1;
	private int mMeanGPSFixTime = -1;

	private int mTotalPacketTransmissionCountSinceHardPowerOn = -1;
	private int mPenaltyBoxTimeRemaining = -1;

	/**
	 * These flag-like fields are ints rather than booleans, which lets -1 mark them unset. They
	 * drop the m prefix used above, so their setters' parameters share the field names.
	 */
	private int isGPSSubsystemActive = -1;
	private int isSPOTConnectInStandByMode = -1;
	private int isAutonomousMode = -1;
	private int isGPSSubsystemHavefix = -1;
	private int isGPSSubsystemOK = -1;
	private int isTransmitterOK = -1;
	private int batteryStatus = -1;
	private int isSupplyGPSRequest = -1;

	public int getTotalMessagesTransmittedInCurrentMode() {
		return mTotalMessagesTransmittedInCurrentMode;
	}

	public void setTotalMessagesTransmittedInCurrentMode(
			int mTotalMessagesTransmittedInCurrentMode) {
		// The this. prefix is required because the parameter has the same name as the field.
		// Without it, the line would assign the parameter to itself and leave the field at -1.
		this.mTotalMessagesTransmittedInCurrentMode = mTotalMessagesTransmittedInCurrentMode;
	}

	public int getPenaltyBoxTimeRemaining() {
		return mPenaltyBoxTimeRemaining;
	}

	public void setPenaltyBoxTimeRemaining(int mPenaltyBoxTimeRemaining) {
		// The same shadowing applies here, and this. is what makes the store reach the field.
		this.mPenaltyBoxTimeRemaining = mPenaltyBoxTimeRemaining;
	}

	public int getResponseLength() {
		return mResponseLength;
	}

	/**
	 * The length is stored as given; it is not checked against any buffer or against the command
	 * code.
	 */
	public void setResponseLength(int length) {
		mResponseLength = length;
	}

	public int getCommandCode() {
		return mCommandCode;
	}

	public void setCommandCode(int code) {
		mCommandCode = code;
	}

	public int getFirmwareVersionMajorNumber() {
		return mFirmwareVersionMajorNumber;
	}

	public void setFirmwareVersionMajorNumber(int firmwareVersionMajorNumber) {
		mFirmwareVersionMajorNumber = firmwareVersionMajorNumber;
	}

	public int getFirmwareVersionMinorNumber() {
		return mFirmwareVersionMinorNumber;
	}

	public void setFirmwareVersionMinorNumber(int firmwareVersionMinorNumber) {
		mFirmwareVersionMinorNumber = firmwareVersionMinorNumber;
	}

	public int getNumberOfMessagesInBuffer() {
		return mNumberOfMessagesInBuffer;
	}

	public void setNumberOfMessagesInBuffer(int numberOfMessagesInBuffer) {
		// Stored as given, so negative counts other than the -1 unset value are accepted too.
		mNumberOfMessagesInBuffer = numberOfMessagesInBuffer;
	}

	public int getNumOfSecSinceLastTransmission() {
		return mNumOfSecSinceLastTransmission;
	}

	public void setNumOfSecSinceLastTransmission(
			int numOfSecSinceLastTransmission) {
		mNumOfSecSinceLastTransmission = numOfSecSinceLastTransmission;
	}

	public int getNumOfSecUntilNextTransmission() {
		return mNumOfSecUntilNextTransmission;
	}

	public void setNumOfSecUntilNextTransmission(
			int numOfSecUntilNextTransmission) {
		mNumOfSecUntilNextTransmission = numOfSecUntilNextTransmission;
	}

	public int getCurrentModeOfOperation() {
		return mCurrentModeOfOperation;
	}

	public void setCurrentModeOfOperation(int currentModeOfOperation) {
		mCurrentModeOfOperation = currentModeOfOperation;
	}

	public int getPriorityLevelOfCurrentModeOfOperation() {
		return mPriorityLevelOfCurrentModeOfOperation;
	}

	public void setPriorityLevelOfCurrentModeOfOperation(
			int priorityLevelOfCurrentModeOfOperation) {
		mPriorityLevelOfCurrentModeOfOperation = priorityLevelOfCurrentModeOfOperation;
	}

	public int getLastOrCurrentPreDefinedMessageID() {
		return mLastOrCurrentPreDefinedMessageID;
	}

	public void setLastOrCurrentPreDefinedMessageID(
			int lastOrCurrentPreDefinedMessageID) {
		mLastOrCurrentPreDefinedMessageID = lastOrCurrentPreDefinedMessageID;
	}

	public int getLastOrCurrentGroupDestinationID() {
		return mLastOrCurrentGroupDestinationID;
	}

	public void setLastOrCurrentGroupDestinationID(
			int lastOrCurrentGroupDestinationID) {
		mLastOrCurrentGroupDestinationID = lastOrCurrentGroupDestinationID;
	}

	public int getLastOrCurrentSocialDestinationID() {
		return mLastOrCurrentSocialDestinationID;
	}

	public void setLastOrCurrentSocialDestinationID(
			int lastOrCurrentSocialDestinationID) {
		mLastOrCurrentSocialDestinationID = lastOrCurrentSocialDestinationID;
	}

	public int getPacketsOfLastOrCurrentMessage() {
		return mPacketsOfLastOrCurrentMessage;
	}

	public void setPacketsOfLastOrCurrentMessage(
			int lastOrCurrentPacketsOfMessage) {
		mPacketsOfLastOrCurrentMessage = lastOrCurrentPacketsOfMessage;
	}

	public int getCurrentlyWaitingOnOrSendingBurstNumber() {
		return mCurrentlyWaitingOnOrSendingBurstNumber;
	}

	/**
	 * Stored without comparing it to the total-bursts field, so a burst number above the total is
	 * kept as is.
	 */
	public void setCurrentlyWaitingOnOrSendingBurstNumber(int burstNumber) {
		mCurrentlyWaitingOnOrSendingBurstNumber = burstNumber;
	}

	public int getTotalNumberOfBurstsForTheCurrentMessage() {
		return mTotalNumberOfBurstsForTheCurrentMessage;
	}

	public void setTotalNumberOfBurstsForTheCurrentMessage(
			int totalNumberOfBurstsForTheCurrentMessage) {
		mTotalNumberOfBurstsForTheCurrentMessage = totalNumberOfBurstsForTheCurrentMessage;
	}

	public int getNumberOfSecondsUntilBurstTransmissionNumber2() {
		return mNumberOfSecondsUntilBurstTransmissionNumber2;
	}

	public void setNumberOfSecondsUntilBurstTransmissionNumber2(
			int numberOfSecondsUntilBurstTransmissionNumber2) {
		mNumberOfSecondsUntilBurstTransmissionNumber2 = numberOfSecondsUntilBurstTransmissionNumber2;
	}

	public int getNumberOfSecondsUntilBurstTransmissionNumber3() {
		return mNumberOfSecondsUntilBurstTransmissionNumber3;
	}

	public void setNumberOfSecondsUntilBurstTransmissionNumber3(
			int numberOfSecondsUntilBurstTransmissionNumber3) {
		mNumberOfSecondsUntilBurstTransmissionNumber3 = numberOfSecondsUntilBurstTransmissionNumber3;
	}

	public int getTotalPacketTransmissionCountSinceHardPowerOn() {
		return mTotalPacketTransmissionCountSinceHardPowerOn;
	}

	/**
	 * Only the last value passed is kept. The class does not accumulate counts itself.
	 */
	public void setTotalPacketTransmissionCountSinceHardPowerOn(
			int totalPacketTransmissionCountSinceHardPowerOn) {
		mTotalPacketTransmissionCountSinceHardPowerOn = totalPacketTransmissionCountSinceHardPowerOn;
	}

	public int getCurrentGPSLevel() {
		return mCurrentGPSLevel;
	}

	public void setCurrentGPSLevel(int currentGPSLevel) {
		mCurrentGPSLevel = currentGPSLevel;
	}

	public int getNumberOfSecondsSinceLastGPSFix() {
		return mNumberOfSecondsSinceLastGPSFix;
	}

	public void setNumberOfSecondsSinceLastGPSFix(
			int numberOfSecondsSinceLastGPSFix) {
		mNumberOfSecondsSinceLastGPSFix = numberOfSecondsSinceLastGPSFix;
	}

	public int getLastTransmissionHadAGPSFix() {
		return mLastTransmissionHadAGPSFix;
	}

	public void setLastTransmissionHadAGPSFix(int lastTransmissionHadAGPSFix) {
		mLastTransmissionHadAGPSFix = lastTransmissionHadAGPSFix;
	}

	public int getSpaceVehiclesInTrack() {
		return mSpaceVehiclesInTrack;
	}

	public void setSpaceVehiclesInTrack(int spaceVehiclesInTrack) {
		mSpaceVehiclesInTrack = spaceVehiclesInTrack;
	}

	public int getTotalGPSFailsSinceHardPowerON() {
		return mTotalGPSFailsSinceHardPowerON;
	}

	public void setTotalGPSFailsSinceHardPowerON(
			int totalGPSFailsSinceHardPowerON) {
		mTotalGPSFailsSinceHardPowerON = totalGPSFailsSinceHardPowerON;
	}

	public int getTotalGPSFixesSinceHardPowerON() {
		return mTotalGPSFixesSinceHardPowerON;
	}

	public void setTotalGPSFixesSinceHardPowerON(
			int totalGPSFixesSinceHardPowerON) {
		mTotalGPSFixesSinceHardPowerON = totalGPSFixesSinceHardPowerON;
	}

	public int getMeanGPSFixTime() {
		return mMeanGPSFixTime;
	}

	public void setMeanGPSFixTime(int meanGPSFixTime) {
		mMeanGPSFixTime = meanGPSFixTime;
	}

	public int getIsGPSSubsystemActive() {
		return isGPSSubsystemActive;
	}

	public void setIsGPSSubsystemActive(int isGPSSubsystemActive) {
		// Parameter and field share a name, so this. is needed here, as in every setter of the
		// flag group that follows.
		this.isGPSSubsystemActive = isGPSSubsystemActive;
	}

	public int getIsSPOTConnectInStandByMode() {
		return isSPOTConnectInStandByMode;
	}

	public void setIsSPOTConnectInStandByMode(int isSPOTConnectInStandByMode) {
		this.isSPOTConnectInStandByMode = isSPOTConnectInStandByMode;
	}

	public int getIsAutonomousMode() {
		return isAutonomousMode;
	}

	public void setIsAutonomousMode(int isAutonomousMode) {
		this.isAutonomousMode = isAutonomousMode;
	}

	public int getIsGPSSubsystemHavefix() {
		return isGPSSubsystemHavefix;
	}

	public void setIsGPSSubsystemHavefix(int isGPSSubsystemHavefix) {
		this.isGPSSubsystemHavefix = isGPSSubsystemHavefix;
	}

	public int getIsGPSSubsystemOK() {
		return isGPSSubsystemOK;
	}

	public void setIsGPSSubsystemOK(int isGPSSubsystemOK) {
		this.isGPSSubsystemOK = isGPSSubsystemOK;
	}

	public int getIsTransmitterOK() {
		return isTransmitterOK;
	}

	public void setIsTransmitterOK(int isTransmitterOK) {
		this.isTransmitterOK = isTransmitterOK;
	}

	public int getBatteryStatus() {
		return batteryStatus;
	}

	public void setBatteryStatus(int batteryStatus) {
		// Although it lacks the is prefix, it belongs to the same int group; any value, including
		// -1, is stored unchanged.
		this.batteryStatus = batteryStatus;
	}

	public int getIsSupplyGPSRequest() {
		return isSupplyGPSRequest;
	}

	public void setIsSupplyGPSRequest(int isSupplyGPSRequest) {
		// Same this. requirement as the other flag setters. Dropping it would silently leave the
		// field at -1.
		this.isSupplyGPSRequest = isSupplyGPSRequest;
	}

}
