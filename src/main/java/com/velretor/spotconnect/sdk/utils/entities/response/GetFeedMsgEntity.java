package com.velretor.spotconnect.sdk.utils.entities.response;

/**
 * One message of a feed.
 */
public class GetFeedMsgEntity {
}
