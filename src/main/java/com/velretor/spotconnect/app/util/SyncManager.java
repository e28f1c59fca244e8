/*
 * Runs data syncs on background threads: predefined messages, contact groups and contacts. Each
 * public method starts one new thread that calls CommunicationManager and DatabaseManager in a
 * fixed order. It reports progress and results as Message.what codes sent to the Handler given at
 * construction. In the predefined-message, group and contact steps, certain error codes are
 * treated as a finished step: the matching local table is cleared and the sync goes on. Other
 * SpotExceptions end the step with what=99. Every method returns at once, so callers learn the
 * outcome only through the handler.
 */
package com.velretor.spotconnect.app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.velretor.spotconnect.app.ui.activity.LauncherPairingActivity;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceGroupEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.GroupEntity;

import java.util.Vector;

public class SyncManager {
    String TAG = SyncManager.class.getSimpleName();
    /**
     * Activity passed to every CommunicationManager, DatabaseManager and Utility call; it is
     * shared by all worker threads.
     */
    Activity mContext;
    /**
     * Receives every status message. Messages are sent from worker threads, so the handler's own
     * thread processes them.
     */
    Handler mSyncMgrHandler;

    public SyncManager(Activity context,
            Handler handler) {
        mContext = context;
        mSyncMgrHandler = handler;
    }

    /**
     * This Method will Sync the PREDEFINED Message
     */
    public void getPredefinedMessage() {
    	// Runs on a fresh thread each call. Calling twice starts two independent syncs that both
    	// report to the same handler.
    	Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {

					CommunicationManager.getInstance(mContext,
							mSyncMgrHandler).getPredefinedMessagesExcludingDevice();
				} catch (SpotException e) {
					// For "I-0309", the local predefined-message table's
					// deletePredefinedMessage(-1) is called. Any other code is swallowed here
					// without a message, and the device stage still runs.
					if (e != null && e.getErrorCode() != null) {
						if (e.getErrorCode().equals("I-0309")) {
							e.printStackTrace();
							try {
								DatabaseManager
										.getInstance(mContext).m_PredefinedMessageInfoTable
										.deletePredefinedMessage(-1);
							} catch (SpotException e1) {
							}
						}
					}
				}

				try {
					// The device-level fetch is skipped while the static validation flag on
					// LauncherPairingActivity is set. The method then goes straight to what=100.
					if (LauncherPairingActivity.isDeviceValidationFailed == false) {

						CommunicationManager.getInstance(mContext,
								mSyncMgrHandler).getDevicePredefinedMessages();
					}
					Message message = new Message();
					message.what = 100;
					mSyncMgrHandler.sendMessage(message);
				} catch (SpotException e) {
					// The same "I-0309" code on the device stage is handled like success: the
					// device table is cleared with -1 and 100 is sent. Any other code sends 99
					// with no obj.
					if (e != null && e.getErrorCode() != null
							&& e.getErrorCode().equals("I-0309")) {
						try {
							DatabaseManager
									.getInstance(mContext).m_PredefinedMessageAddedInDeviceTable
									.deletePredefinedMsgFromDevice(-1);
						} catch (SpotException e1) {
						}
						Message message = new Message();
						message.what = 100;
						mSyncMgrHandler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = 99;
						mSyncMgrHandler.sendMessage(message);
					}
				}
			}
		});
    	t.start();
    }

    /**
     * loadGroupContacts decides whether each listed group's contacts are also fetched by id. When
     * it is false, only the two group lists are requested.
     */
    public void syncGroupAndContacts(final boolean loadGroupContacts) {

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
				try {

					// This list call passes null instead of mSyncMgrHandler to getInstance, unlike
					// the per-group getContactGroup calls below.
					Vector<GroupEntity> groupEntity = CommunicationManager
							.getInstance(mContext, null)
							.getContactGroupExcludingDevice();

					if (loadGroupContacts) {

						for (GroupEntity _groupEntity : groupEntity) {

							CommunicationManager.getInstance(mContext,
                                    mSyncMgrHandler).getContactGroup(
									_groupEntity.getGroupId());
						}
					}
				} catch (SpotException e) {
					e.printStackTrace();
					// "I-0310" and "E-0304" continue to the device stage after the local group
					// table's deleteGroup(-1). A failure of that delete is only printed.
					if (e.getErrorCode() != null
							&& (e.getErrorCode().equals("I-0310") || e
									.getErrorCode().equals("E-0304"))) {
						try {
							DatabaseManager
									.getInstance(mContext).m_GroupInfoTable
									.deleteGroup(-1);
						} catch (SpotException e1) {
							e1.printStackTrace();
						}
					} else {
						// Any other error sends 99 with the text from
						// Utility.getMessageFromException as obj. The return then skips the
						// device-group stage entirely.
						Message message = new Message();
						message.what = 99;
						message.obj = new Utility(mContext).getMessageFromException(e);
						mSyncMgrHandler.sendMessage(message);
						return;
					}
				}

				try {
					// The device-group stage runs only while device validation has not failed.
					// Otherwise the method goes straight to what=100 with no obj.
					if (LauncherPairingActivity.isDeviceValidationFailed == false) {

						Vector<DeviceGroupEntity> deviceGroupEntity = CommunicationManager
								.getInstance(mContext, null)
								.getDeviceContactGroups();

						if (loadGroupContacts) {

							for (DeviceGroupEntity onedeviceGroupEntity : deviceGroupEntity) {

								CommunicationManager.getInstance(mContext,
                                        mSyncMgrHandler).getContactGroup(
										onedeviceGroupEntity.getGroupId());
							}
						}
					}
					Message message = new Message();
					message.what = 100;
					mSyncMgrHandler.sendMessage(message);
				} catch (SpotException e) {
					if (e != null) {
						e.printStackTrace();
						// "I-0308" or "E-0308" clear the device-group table and send 100, but with
						// the exception text as obj. Receivers of 100 must allow obj to be null or
						// a message.
						if (e.getErrorCode() != null
								&& (e.getErrorCode().equals("I-0308") || e
										.getErrorCode().equals("E-0308"))) {
							try {
								DatabaseManager
										.getInstance(mContext).m_GroupAddedInDeviceTable
										.deleteGroupFromDevice(-1);
								Message message = new Message();
								message.what = 100;
                                String errorCode = new Utility(mContext)
                                .getMessageFromException(e);
								message.obj = errorCode;

								mSyncMgrHandler.sendMessage(message);
								// The return keeps the 99 message below from also being sent. It
								// is reached only when deleteGroupFromDevice succeeds; if that
								// delete throws, execution falls through to 99.
								return;
							} catch (SpotException e1) {
								e1.printStackTrace();
							}
						}
					}
					Message message = new Message();
					message.what = 99;
                    String errorCode = new Utility(mContext)
                    .getMessageFromException(e);
					message.obj = errorCode;

					mSyncMgrHandler.sendMessage(message);
				}
            }
        });
        t.start();
    }

    /**
     * This Method will Sync the All initial Data like PREDEFINED Message, Group and
     * Contact.
     */
    public void syncAll() {

        // syncAll reports each phase with paired codes: 101/102 for predefined messages, 103/104
        // for groups, 105/106 for contacts. It ends with 100, which is sent in every path.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
					// Set by any failure of the first fetch except "I-0309". The device fetch
					// still runs, but 99 is then sent in place of 102.
					boolean predefinedFailed = false;
					try {
						Message message = new Message();
						message.what = 101;
						mSyncMgrHandler.sendMessage(message);
						CommunicationManager.getInstance(mContext,
                                mSyncMgrHandler).getPredefinedMessagesExcludingDevice();
						
					} catch (SpotException e) {
						e.printStackTrace();
						predefinedFailed = true;
						if (e != null && e.getErrorCode() != null) {
							if (e.getErrorCode().equals("I-0309")) {
								predefinedFailed = false;
								try {
									DatabaseManager
											.getInstance(mContext).m_PredefinedMessageInfoTable
											.deletePredefinedMessage(-1);
								} catch (SpotException e1) {
								}
							}
						}
					}

					// Unlike getPredefinedMessage, this device fetch has no device-validation
					// check.
					try {

						CommunicationManager.getInstance(mContext,
								mSyncMgrHandler).getDevicePredefinedMessages();
						Message message = new Message();
						message.what = predefinedFailed ? 99 : 102;
						mSyncMgrHandler.sendMessage(message);

					} catch (SpotException e) {
						e.printStackTrace();
						if (e != null && e.getErrorCode() != null
								&& e.getErrorCode().equals("I-0309")) {
							try {
								DatabaseManager
										.getInstance(mContext).m_PredefinedMessageAddedInDeviceTable
										.deletePredefinedMsgFromDevice(-1);
							} catch (SpotException e1) {
							}
							Message message = new Message();
							// Example: if the first fetch failed with another code,
							// predefinedFailed is true, so this sends 99 even though the device
							// stage was handled.
							message.what = predefinedFailed ? 99 : 102;
							mSyncMgrHandler.sendMessage(message);
						} else {
							Message message = new Message();
							// The 99 from this branch does not stop the later phases.
							message.what = 99;
							mSyncMgrHandler.sendMessage(message);
						}
					}
                // Unlike syncGroupAndContacts, contacts for every listed group are fetched, and
                // the device-group stage does not check device validation.
                try {
                    	Message message = new Message();
						message.what = 103;
						mSyncMgrHandler.sendMessage(message);
                    try {

                        Vector<GroupEntity> groupEntity = CommunicationManager
                                .getInstance(mContext, mSyncMgrHandler)
                                .getContactGroupExcludingDevice();

                        for (GroupEntity _groupEntity : groupEntity) {

                            CommunicationManager.getInstance(mContext,
                                    mSyncMgrHandler).getContactGroup(
                                    _groupEntity.getGroupId());
                        }
                    } catch (SpotException e) {
                        e.printStackTrace();
                        if (e.getErrorCode() != null
                                && (e.getErrorCode().equals("I-0310") || e
                                        .getErrorCode().equals("E-0304"))) {
                            try {
                                DatabaseManager
                                        .getInstance(mContext).m_GroupInfoTable
                                        .deleteGroup(-1);
                            } catch (SpotException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            // Other codes are wrapped and rethrown to the outer catch. That sends
                            // 99, skips the device-group stage and 104, and moves on to contacts.
                            throw new SpotException(e);
                        }
                    }

                    try {

                        Vector<DeviceGroupEntity> deviceGroupEntity = CommunicationManager
                                .getInstance(mContext, mSyncMgrHandler)
                                .getDeviceContactGroups();

                        for (DeviceGroupEntity onedeviceGroupEntity : deviceGroupEntity) {

                            CommunicationManager.getInstance(mContext,
                                    mSyncMgrHandler).getContactGroup(
                                    onedeviceGroupEntity.getGroupId());
                        }
                    } catch (SpotException e) {
                        e.printStackTrace();
                        if (e.getErrorCode() != null
                                && (e.getErrorCode().equals("E-0308") || e
                                        .getErrorCode().equals("I-0308"))) {
                            try {
                                DatabaseManager
                                        .getInstance(mContext).m_GroupAddedInDeviceTable
                                        .deleteGroupFromDevice(-1);
                            } catch (SpotException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            // Same rethrow path: 104 is not sent, and 99 is sent in its place.
                            throw new SpotException(e);
                        }
                    }

					Message messageEnd = new Message();
					messageEnd.what = 104;
                    mSyncMgrHandler.sendMessage(messageEnd);
                } catch (SpotException e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = 99;
					mSyncMgrHandler.sendMessage(message);
				}
				// The contact phase always runs, whatever the predefined and group phases
				// produced.
				try {
					Message message = new Message();
					message.what = 105;
					mSyncMgrHandler.sendMessage(message);
					CommunicationManager.getInstance(mContext,
							mSyncMgrHandler).getContact(-1);
					Message messageEnd = new Message();
					messageEnd.what = 106;
					mSyncMgrHandler.sendMessage(messageEnd);
					
				} catch (SpotException e) {
					e.printStackTrace();
					// These three codes call deleteAllUserContact on the local contact table and
					// still report 106. Any other code sends 99 without 106.
					if (e.getErrorCode() != null && (e.getErrorCode().equals("I-0302") || e.getErrorCode().equals("I-0310")|| e.getErrorCode().equals("E-0302"))) {
						try {
							DatabaseManager.getInstance(mContext).m_UserContactTable.deleteAllUserContact();
						} catch (SpotException sq) {
							sq.printStackTrace();
						}
						Message messageEnd = new Message();
						messageEnd.what = 106;
						mSyncMgrHandler.sendMessage(messageEnd);
					} else {
						Message message = new Message();
						message.what = 99;
						mSyncMgrHandler.sendMessage(message);
					}
				}

                // Sent after every path, so a receiver sees 100 even when one or more 99 messages
                // came earlier in the same run.
                Message message = new Message();
                message.what = 100;
                mSyncMgrHandler.sendMessage(message);
            }
        });
        t.start();
    }

    /**
     * Runs only the contact step. It reports a single 100 or 99 instead of the 105/106 pair used
     * by syncAll.
     */
    public void syncAllSPOTContact() {

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                // getContact(-1) is the same call syncAll makes in its contact phase.
                try {
                    CommunicationManager.getInstance(mContext, mSyncMgrHandler)
                            .getContact(-1);
                    Message message = new Message();
                    message.what = 100;
                    mSyncMgrHandler.sendMessage(message);

                } catch (SpotException e) {
                    e.printStackTrace();
                    // The same three codes call deleteAllUserContact and are reported as 100. A
                    // failure of that delete is only printed, and 100 is still sent.
                    if (e.getErrorCode() != null && (e.getErrorCode().equals("I-0302") || e.getErrorCode().equals("I-0310")|| e.getErrorCode().equals("E-0302"))) {
                    	
                    	try {
						DatabaseManager.getInstance(mContext).m_UserContactTable.deleteAllUserContact();
                    	} catch (SpotException sq) {
                    		sq.printStackTrace();
						}
                        Message messageEnd = new Message();
                        messageEnd.what = 100;
                        mSyncMgrHandler.sendMessage(messageEnd);
                    } else {

                        Message message = new Message();
                        message.what = 99;
                        mSyncMgrHandler.sendMessage(message);
                    }
                }
            }
        });
        t.start();
    }
}
