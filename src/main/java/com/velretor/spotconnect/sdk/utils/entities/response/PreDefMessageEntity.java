/*
 * Holds the fields of one predefined message together with an error flag and its ErrorEntity. It
 * is a plain mutable bean with getters and setters and no validation. String, Vector and
 * ErrorEntity fields stay null, and int fields stay 0, until they are set, so readers must allow
 * for null.
 */
package com.velretor.spotconnect.sdk.utils.entities.response;

import java.util.Vector;

import com.velretor.spotconnect.sdk.utils.entities.error.ErrorEntity;

/**
 * Predefined Message Getter and Setters
 */
public class PreDefMessageEntity {
    private String text = null;
    private int index;
    private String devices = null;
    private String alertKey;
    private String content = null;
    private String PredefID = null;
    private int msgId;
    /**
     * This field has package access, so classes in the same package can read or replace it without
     * the setter. The getter hands back this same Vector, so changes made through it affect this
     * entity.
     */
    Vector<String> devicePreDefIDs = null;
    private boolean isHavingError = false;
    private ErrorEntity errorEntity = null;

    public String getDevices() {
        return devices;
    }

    public void setDevices(String devices) {
        this.devices = devices;
    }

    public String getAlertKey() {
        return alertKey;
    }

    public void setAlertKey(String alertKey) {
        this.alertKey = alertKey;
    }

    public ErrorEntity getErrorEntity() {
        return errorEntity;
    }

    public boolean isHavingError() {
        return isHavingError;
    }

    /**
     * The flag and the entity are set only together here. Passing false with null clears both.
     */
    public void setHavingError(boolean isHavingError, ErrorEntity errorEntity) {
        this.isHavingError = isHavingError;
        this.errorEntity = errorEntity;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPredefID() {
        return PredefID;
    }

    public void setPredefID(String predefID) {
        PredefID = predefID;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Vector<String> getDevicePreDefIDs() {
        return devicePreDefIDs;
    }

    public void setDevicePreDefIDs(Vector<String> devicePreDefIDs) {
        this.devicePreDefIDs = devicePreDefIDs;
    }

}
