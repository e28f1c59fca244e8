package com.velretor.spotconnect.sdk.utils.entities.response;

/**
 * Location information of a device message.
 */
public class GetLocationEntity {
}
