package com.velretor.spotconnect.sdk.utils.entities.response;

/**
 * One feed.
 */
public class GetFeedEntity {
}
