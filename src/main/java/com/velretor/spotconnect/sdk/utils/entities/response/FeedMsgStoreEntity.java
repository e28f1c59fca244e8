/*
 * Pairs a GetFeedEntity with the Vector of GetFeedMsgEntity messages that goes with it. Both are
 * stored and returned by reference and are null until set.
 */
package com.velretor.spotconnect.sdk.utils.entities.response;

import java.util.Vector;

public class FeedMsgStoreEntity {

	private GetFeedEntity gFeedEntity=null;
	private Vector<GetFeedMsgEntity> messagesListVec=null;
	
	public GetFeedEntity getgFeedEntity() {
		return gFeedEntity;
	}
	public void setgFeedEntity(GetFeedEntity gFeedEntity) {
		this.gFeedEntity = gFeedEntity;
	}
	public Vector<GetFeedMsgEntity> getMessagesListVec() {
		return messagesListVec;
	}
	public void setMessagesListVec(Vector<GetFeedMsgEntity> messagesListVec) {
		this.messagesListVec = messagesListVec;
	}
}
