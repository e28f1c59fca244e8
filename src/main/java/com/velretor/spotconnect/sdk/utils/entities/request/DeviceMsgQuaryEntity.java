package com.velretor.spotconnect.sdk.utils.entities.request;

/**
 * Base of the device message query parameters.
 */
public class DeviceMsgQuaryEntity {
}
