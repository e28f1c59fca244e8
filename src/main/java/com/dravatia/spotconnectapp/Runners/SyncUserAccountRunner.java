/*
 * Downloads a user's account data from the BrisaLor web API and stores it in the app's local
 * models, as a fixed chain of asynchronous requests. `sync` starts the chain at COUNTRIES.
 * `_runCurrentQuery` issues the request for the current stage and records the returned connection
 * id. `apiDidReceiveResponse` sends each reply, by that id, to a handler that persists it, then
 * advances with `_nextQuery` and issues the next request. Group-detail and per-device stages
 * repeat once per group or device, driven by `_contactGroups` and `_deviceIndex`. Listener
 * callbacks report each finished stage, the first failure (which ends the chain) or completion.
 */
package com.dravatia.spotconnectapp.Runners;

import com.brisalor.Web.BrisaLor;
import com.brisalor.Web.BrisaLorListener;
import com.brisalor.Web.BrisaLorResponse;
import com.brisalor.model.Address;
import com.brisalor.model.Contact;
import com.brisalor.model.ContactGroup;
import com.brisalor.model.Country;
import com.brisalor.model.PredefinedMessage;
import com.brisalor.model.WirelessCarrier;
import com.dravatia.spotconnectapp.Models.Device;
import com.dravatia.spotconnectapp.Models.DeviceGroup;
import com.dravatia.spotconnectapp.Models.DeviceMessage;
import com.dravatia.spotconnectapp.Models.Group;
import com.dravatia.spotconnectapp.Models.User;

import java.util.ArrayList;

import org.json.JSONObject;

public class SyncUserAccountRunner implements BrisaLorListener {
	protected User _user;
	protected BrisaLor _spotApi;
	private SyncUserAccountListener _listener;
	/**
	 * Static, so one flag covers every runner instance. It is set true by `sync` and cleared only
	 * when the chain fails or reaches DONE.
	 */
	private static boolean _syncInProgress = false;

	/**
	 * Each holds the connection id returned for its pending request, or -1 when none is pending.
	 * `_handleResponse` matches an incoming id against these fields to choose a handler.
	 */
	int _countriesQuery = -1;
	int _carriersQuery = -1;
	int _profileQuery = -1;
	int _devicesQuery = -1;
	int _contactsQuery = -1;
    int _addressesQuery = -1;
	int _groupsQuery = -1;
	int _pdmQuery = -1;
    int _groupDetailsQuery = -1;

    /**
     * Filled by the GROUPS stage. GROUP_DETAILS then drains it, removing one group per request, so
     * it is empty once that stage ends.
     */
    ArrayList<Group> _contactGroups = null;

    /**
     * Position in `_devices` for the three per-device stages. Response handlers increment it and
     * `_runCurrentQuery` resets it to 0 when a stage runs out of devices.
     */
    int _deviceIndex = 0;
    int _deviceInfoQuery = -1;
    int _deviceContactQuery = -1;
    int _devicePDMQuery = -1;

    /**
     * Set by the DEVICES stage. Because any failed stage stops the chain, the per-device stages
     * only run after this has been set to a non-null list.
     */
    protected ArrayList<Device> _devices = null;

	/**
	 * Declaration order matches the order `_nextQuery` walks through, except that the last four
	 * stages repeat themselves while work remains.
	 */
	public enum SyncQuery {
		COUNTRIES, CARRIERS, PROFILE, DEVICES, CONTACTS, ADDRESSES, GROUPS, USER_PREDEFINED_MESSAGES, GROUP_DETAILS, DEVICE_INFORMATION, DEVICE_CONTACT_GROUPS, DEVICE_PREDEFINED_MESSAGES, DONE
	}
	/**
	 * Overwritten with COUNTRIES by `sync` before any request is made.
	 */
	protected SyncUserAccountRunner.SyncQuery _currentQuery = SyncQuery.CONTACTS;

	public SyncUserAccountRunner(User user, SyncUserAccountListener listener) {
		_user = user;
		_listener = listener;
		// One API client per runner, built from the user's stored credentials. All requests pass
		// `this` so that replies come back to `apiDidReceiveResponse`.
		_spotApi = new BrisaLor(_user.userName(), _user.password());
	}

    public static boolean syncInProgress() {
        return _syncInProgress;
    }

	/**
	 * Only starts the first request. Every later stage is triggered from the response callback, so
	 * this returns before the sync finishes.
	 */
	public void sync() {
        _syncInProgress = true;
		_currentQuery = SyncQuery.COUNTRIES;
		_runCurrentQuery();
	}

	private void _notifyListenerOfSuccessfulQuery() {
		if (_listener != null) {
			// The next stage is computed after the handler has run. For the looping stages it
			// therefore reflects the updated `_deviceIndex` or the shrunken `_contactGroups`.
			_listener.taskFinishedApiQuery(_currentQuery, _nextQuery());
		}
	}

	private void _notifyListenerOfFailedQuery(BrisaLorResponse response) {
		if (_listener != null) {
			_listener.taskFailedOnApiQuery(_currentQuery, response);
		}
        _syncInProgress = false;
	}

	private void _notifyListenerDone() {
		if (_listener != null) {
			_listener.taskFinishedAllQueries();
		}
        _syncInProgress = false;
	}

	private void _updateToNextQuery() {
		_currentQuery = _nextQuery();
	}

	/**
	 * Pure lookup of the stage that follows `_currentQuery`; it changes no state. The looping
	 * stages return themselves until their list is exhausted. For example, with two devices, after
	 * the first DEVICE_INFORMATION reply `_deviceIndex` is 1, so 2 != 1 gives DEVICE_INFORMATION
	 * again. After the second reply 2 == 2 gives DEVICE_CONTACT_GROUPS.
	 */
	protected SyncUserAccountRunner.SyncQuery _nextQuery() {
		SyncQuery nextQuery = SyncQuery.DONE;
		switch (_currentQuery) {
			case COUNTRIES:
				nextQuery = SyncQuery.CARRIERS;
				break;
			case CARRIERS:
				nextQuery = SyncQuery.PROFILE;
				break;
			case PROFILE:
				nextQuery = SyncQuery.DEVICES;
				break;
			case DEVICES:
				nextQuery = SyncQuery.CONTACTS;
				break;
			case CONTACTS:
				nextQuery = SyncQuery.ADDRESSES;
				break;
            case ADDRESSES:
                nextQuery = SyncQuery.GROUPS;
                break;
			case GROUPS:
				nextQuery = SyncQuery.USER_PREDEFINED_MESSAGES;
				break;
			case USER_PREDEFINED_MESSAGES:
				nextQuery = SyncQuery.GROUP_DETAILS;
				break;
            case GROUP_DETAILS:
                // Emptiness is checked after the reply for the group removed last, so the final
                // group's details are still fetched before moving on.
                if (_contactGroups == null || _contactGroups.size() == 0) {
                    nextQuery = SyncQuery.DEVICE_INFORMATION;
                } else {
                    nextQuery = SyncQuery.GROUP_DETAILS;
                }
                break;
            case DEVICE_INFORMATION:
                // At this point `_deviceIndex` still equals the size left by the previous device
                // stage. That is why `_runCurrentQuery` resets the index and re-enters the same
                // stage; see the DEVICE_INFORMATION case there.
                if (_devices.size() == _deviceIndex) {
                    nextQuery = SyncQuery.DEVICE_CONTACT_GROUPS;
                } else {
                    nextQuery = SyncQuery.DEVICE_INFORMATION;
                }
                break;
            case DEVICE_CONTACT_GROUPS:
                if (_devices.size() == _deviceIndex) {
                    nextQuery = SyncQuery.DEVICE_PREDEFINED_MESSAGES;
                } else {
                    nextQuery = SyncQuery.DEVICE_CONTACT_GROUPS;
                }
                break;
            case DEVICE_PREDEFINED_MESSAGES:
                if (_devices.size() == _deviceIndex) {
                    nextQuery = SyncQuery.DONE;
                } else {
                    nextQuery = SyncQuery.DEVICE_PREDEFINED_MESSAGES;
                }
                break;
			default:
				nextQuery = SyncQuery.DONE;
		}
		return nextQuery;
	}

	/**
	 * Either issues exactly one API request and returns, or, when a looping stage has nothing left
	 * to send, moves on and recurses until a request is sent or DONE is reached. Synchronized on
	 * the instance, like `_handleResponse`.
	 */
	protected synchronized void _runCurrentQuery() {
		switch (_currentQuery) {
			case COUNTRIES:
				this._countriesQuery = _spotApi.getCountries(this);
				break;
			case CARRIERS:
				this._carriersQuery = _spotApi.getWirelessCarriers(this);
				break;
			case PROFILE:
				this._profileQuery = _spotApi.validateCredentials(this);
				break;
			case DEVICES:
				this._devicesQuery = _spotApi.getUserDevices(this);
				break;
			case CONTACTS:
                this._contactsQuery = _spotApi.getContacts(this);
				break;
            case ADDRESSES:
                this._addressesQuery = _spotApi.getAddresses(this);
                break;
			case GROUPS:
                this._groupsQuery = _spotApi.getContactGroups(this);
				break;
			case USER_PREDEFINED_MESSAGES:
				this._pdmQuery = _spotApi.getPredefinedMessages(this);
				break;
            case GROUP_DETAILS:
                // With no groups left, the chain skips straight to the next stage without a
                // request. The early return stops the DONE check below from running a second time
                // after the recursive call.
                if (!this._loadDetailsForNextContactGroup()) {
                    this._updateToNextQuery();
                    this._runCurrentQuery();
                    return;
                }
                break;
            case DEVICE_INFORMATION:
                // For example, entering DEVICE_CONTACT_GROUPS with two devices, `_deviceIndex` is
                // 2, so the loader returns false. The index is reset to 0, and `_nextQuery` then
                // sees 2 != 0 and returns the same stage, so the recursive call sends the request
                // for device 0. With zero devices, 0 == 0 moves on instead, and the three device
                // stages fall through to DONE without any request.
                if (!this._loadInfoForNextDevice()) {
                    this._deviceIndex = 0;
                    this._updateToNextQuery();
                    this._runCurrentQuery();
                    return;
                }
                break;
            case DEVICE_CONTACT_GROUPS:
                if (!this._loadContactGroupsForNextDevice()) {
                    this._deviceIndex = 0;
                    this._updateToNextQuery();
                    this._runCurrentQuery();
                    return;
                }
                break;
            case DEVICE_PREDEFINED_MESSAGES:
                if (!this._loadPDMsForNextDevice()) {
                    this._deviceIndex = 0;
                    this._updateToNextQuery();
                    this._runCurrentQuery();
                    return;
                }
                break;
			default:
				// Reached only for DONE, which sends no request. It is followed by the completion
				// notification below.
				_currentQuery = SyncQuery.DONE;
		}
		
		if (_currentQuery == SyncQuery.DONE) {
			_notifyListenerDone();
		}
	}

	@Override
	public void apiDidReceiveResponse(BrisaLorResponse response, final int connectionId) {
        final int conn = connectionId;
        final BrisaLorResponse resp = response;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = _handleResponse(resp, conn);
                if (success) {
                    _notifyListenerOfSuccessfulQuery();
                    // The stage is advanced only after a successful reply. After a failure
                    // `_currentQuery` keeps the failed stage and no further request is sent.
                    _updateToNextQuery();
                    _runCurrentQuery();
                } else {
                    _notifyListenerOfFailedQuery(resp);
                }
            }
        });
        thread.start();
	}

	/**
	 * Returns false for an unsuccessful transport response, and also when the connection id
	 * matches none of the pending fields. Either case is reported to the listener as a failed
	 * stage. Clearing the matched field to -1 keeps a later reply with the same id from reaching
	 * the same handler again.
	 */
	private synchronized boolean _handleResponse(BrisaLorResponse response, int connectionId) {
		boolean success = false;
		if (!response.wasSuccessful()) {
			return success;
		}
		
		if (connectionId == _countriesQuery) {
			success = _handleCountriesResponse(response);
            _countriesQuery = -1;
		} else if (connectionId == _carriersQuery) {
			success = _handleWirelessCarriersResponse(response);
            _carriersQuery = -1;
		} else if (connectionId == _profileQuery) {
			success = _handleProfileQuery(response);
            _profileQuery = -1;
		} else if (connectionId == _devicesQuery) {
			success = _handleDevicesQuery(response);
            _devicesQuery = -1;
		} else if (connectionId == _contactsQuery) {
			success = _handleContactsResponse(response);
            _contactsQuery = -1;
		} else if (connectionId == _addressesQuery) {
            success = _handleAddressesResponse(response);
            _addressesQuery = -1;
        } else if (connectionId == _groupsQuery) {
			success = _handleGroupsResponse(response);
            _groupsQuery = -1;
		}  else if (connectionId == _pdmQuery) {
			success = _handlePredefinedMessagesResponse(response);
            _pdmQuery = -1;
		} else if (connectionId == _groupDetailsQuery) {
            success = _handleContactGroupDetailsResponse(response);
            _groupDetailsQuery = -1;
        } else if (connectionId == _deviceInfoQuery) {
            success = _handleDeviceInfoResponse(response);
            _deviceInfoQuery = -1;
        } else if (connectionId == _deviceContactQuery) {
            success = _handleDeviceContactResponse(response);
            _deviceContactQuery = -1;
        } else if (connectionId == _devicePDMQuery) {
            success = _handleDevicePDMResponse(response);
            _devicePDMQuery = -1;
        }
		return success;
	}
	
	private boolean _handleCountriesResponse(BrisaLorResponse response) {
		boolean success = false;
		if (!response.hasErrors()) {
            // Fails when the body yields no country list. The stored countries are replaced by
            // inserting the received ones and then purging any that were not in the returned set.
            ArrayList<Country> countries = Country.countriesFromCountryResponse(response.toJson());
            if (countries != null) {
                ArrayList<com.dravatia.spotconnectapp.Models.Country> newCountries = com.dravatia.spotconnectapp.Models.Country.insertCountries(countries);
                com.dravatia.spotconnectapp.Models.Country.purgeStaleCountries(newCountries);
                success = true;
            }
		}
		return success;
	}

	private boolean _handleWirelessCarriersResponse(BrisaLorResponse response) {
		boolean success = false;
		if (!response.hasErrors()) {
            ArrayList<WirelessCarrier> carriers = WirelessCarrier.carriersFromWirelessCarrierResponse(response.toJson());
            if (carriers != null) {
                ArrayList<com.dravatia.spotconnectapp.Models.WirelessCarrier> newCarriers = com.dravatia.spotconnectapp.Models.WirelessCarrier.insertCarriers(carriers);
                com.dravatia.spotconnectapp.Models.WirelessCarrier.purgeStaleCarriers(newCarriers);
                success = true;
            }
		}
		return success;
	}

	private boolean _handleProfileQuery(BrisaLorResponse response) {
		boolean success = false;
		if (!response.hasErrors()) {
            // Validating credentials returns the profile. It is parsed into a library user, copied
            // onto the local user and saved, and success depends only on the parse result.
            com.brisalor.model.User spotUser = new com.brisalor.model.User();
            success = spotUser.hydrateFromJson(response.toJson());
            if (success) {
                _user.hydrateFromBrisaLorUser(spotUser);
                _user.save();
            }
		}
		return success;
	}

	private boolean _handleDevicesQuery(BrisaLorResponse response) {
		boolean success = false;
		if (!response.hasErrors()) {
            ArrayList<com.brisalor.model.Device> devices = com.brisalor.model.Device.devicesFromDeviceResponse(response.toJson());
            if (devices != null) {
                // Keeps the inserted local devices in `_devices` for the later per-device stages.
                // Stale devices are purged only when the insert returned a list.
                _devices = Device.insertDevices(devices, _user);
                success = (_devices != null);
                if (success) {
                    Device.purgeStaleDevices(_devices, _user);
                }
            }
		}
		return success;
	}

    /**
     * Also usable outside the chain. It checks `wasSuccessful` itself, and `purgeStaleContacts`
     * decides whether stored contacts that were missing from this response are deleted for that
     * user.
     */
    public static boolean handleContactsResponse(BrisaLorResponse response, int userPk, boolean purgeStaleContacts) {
        boolean success = false;
        if (response.wasSuccessful() && !response.hasErrors()) {
            JSONObject json = response.toJson();
            ArrayList<Contact> contacts = Contact.contactsFromContactResponse(json);
            if (contacts != null) {
                ArrayList<com.dravatia.spotconnectapp.Models.Contact> foundContacts = com.dravatia.spotconnectapp.Models.Contact.insertContacts(contacts, userPk);
                success = (foundContacts != null);
                if (success) {
                    if (purgeStaleContacts) {
                        com.dravatia.spotconnectapp.Models.Contact.purgeNotFoundContacts(foundContacts, userPk);
                    }
                }
            }
        }
        return success;
    }

	private boolean _handleContactsResponse(BrisaLorResponse response) {
        boolean success = false;
        if (response.hasErrors()) {
            // An error response counts as success only when its code equals E-0302, ignoring case.
            // Any other error code fails the sync at this stage.
            success = response.error().getCode().equalsIgnoreCase("E-0302");
        } else {
            success = handleContactsResponse(response, _user.pk(), true);
        }
        return success;
	}

    private boolean _handleAddressesResponse(BrisaLorResponse response) {
        boolean success = false;
        if (response.hasErrors()) {
            // The same error rule applies here, with code E-0326.
            success = response.error().getCode().equalsIgnoreCase("E-0326");
        } else {
            JSONObject json = response.toJson();
            ArrayList<Address> addresses = Address.addressesFromResponse(json);
            if (addresses != null) {
                ArrayList<com.dravatia.spotconnectapp.Models.Address> newAddresses = com.dravatia.spotconnectapp.Models.Address.insertFromFindMeSpoAddresses(addresses);
                success = (newAddresses != null);

                if (success) {
                    com.dravatia.spotconnectapp.Models.Address.purgeStaleAddresses(newAddresses, _user);
                }
            }
        }
        return success;
    }

    private boolean _handleGroupsResponse(BrisaLorResponse response) {
		boolean success = false;
		if (response.hasErrors()) {
            // The same error rule applies here, with code E-0304. On success the inserted groups
            // become the work list for GROUP_DETAILS.
            success = response.error().getCode().equalsIgnoreCase("E-0304");
		} else {
            JSONObject json = response.toJson();

            ArrayList<ContactGroup> contacts = ContactGroup.groupsFromContactGroupResponse(json);
            if (contacts != null) {
                _contactGroups = Group.insertContactGroups(contacts, _user);
                success = (_contactGroups != null);

                if (success) {
                    Group.purgeStaleGroups(_contactGroups, _user);
                }
            }
		}
		return success;
	}

    private boolean _handleContactGroupDetailsResponse(BrisaLorResponse response) {
        boolean success = false;
        if (!response.hasErrors()) {
            JSONObject json = response.toJson();
            ContactGroup group = ContactGroup.groupFromContactGroupDetail(json);
            if (group != null) {
                // Looks up an existing local group by the id in the detail reply. If none is found
                // it creates a new one owned by the current user, so that the save below either
                // updates or inserts.
                Group newGroup = Group.findByPk(group.getId());
                if (newGroup == null) {
                    newGroup = new Group();
                    newGroup.setUserPk(_user.pk());
                }
                newGroup.setAttributesFromBrisaLorContactGroup(group);
                success = newGroup.save();
            }
        }
        return success;
    }

    /**
     * Shared with other callers. It requires both a successful transport and no API errors, and
     * deletes stored messages missing from the reply only when `purgeStaleMessages` is true.
     */
    public static boolean handlePredefMessagesResponse(BrisaLorResponse response, User user, boolean purgeStaleMessages) {
        boolean success = false;
        if (response.wasSuccessful() && !response.hasErrors()) {
            JSONObject json = response.toJson();
            ArrayList<PredefinedMessage> messages = PredefinedMessage.messagesFromPredefinedMessageReponse(json);
            if (messages != null) {
                ArrayList<com.dravatia.spotconnectapp.Models.PredefinedMessage> newMessages = com.dravatia.spotconnectapp.Models.PredefinedMessage.insertMessages(messages, user);
                success = (newMessages != null);
                if (success) {
                    if (purgeStaleMessages) {
                        com.dravatia.spotconnectapp.Models.PredefinedMessage.purgeStaleMessages(newMessages, user);
                    }
                }
            }
        }
        return success;
    }

    private boolean _handlePredefinedMessagesResponse(BrisaLorResponse response) {
		boolean success = false;
		if (response.hasErrors()) {
            // The same error rule applies here, with code I-0309. DEVICE_PREDEFINED_MESSAGES uses
            // the same code.
            success = response.error().getCode().equalsIgnoreCase("I-0309");
		} else {
            success = handlePredefMessagesResponse(response, _user, true);
		}
		return success;
	}

    /**
     * Does not check for API errors itself; `_handleDeviceInfoResponse` does that before calling
     * it. It saves the device and assigns it to the given user.
     */
    public static boolean handleDeviceInfoResponse(BrisaLorResponse response, int userPk) {
        JSONObject json = response.toJson();
        com.brisalor.model.Device device = com.brisalor.model.Device.deviceFromDeviceResponse(json);
        boolean success = false;
        if (device != null) {
            Device newDevice = Device.deviceFromBrisaLorDevice(device);
            newDevice.setUserPk(userPk);
            success = newDevice.save();
        }
        return success;
    }

	private boolean _handleDeviceInfoResponse(BrisaLorResponse response) {
		boolean success = false;
		if (!response.hasErrors()) {
            // The index is incremented before persisting, and only when there are no API errors.
            // An error reply leaves it unchanged, but it also fails the stage, which stops the
            // chain.
            _deviceIndex++;
            success = handleDeviceInfoResponse(response, _user.pk());
        }
		return success;
	}

    public static boolean handleDeviceGroupsResponse(BrisaLorResponse response, Device device, User user) {
        JSONObject json = response.toJson();
        // The groups are inserted both as user contact groups and as links to this device. Stale
        // links are purged only for this device.
        ArrayList<ContactGroup> groups = ContactGroup.groupsFromDeviceGroupResponse(json, device.esn());
        if (groups != null) {
            Group.insertContactGroups(groups, user);
            ArrayList<DeviceGroup> newDevices = DeviceGroup.insertGroupsFromBrisaLorGroups(groups, device);
            if (newDevices != null) {
                DeviceGroup.purgeStaleGroups(newDevices, device);
                return true;
            }
        }
        return false;
    }

    private boolean _handleDeviceContactResponse(BrisaLorResponse response) {

        // Reads the device for the pending request and then advances the index, whether the reply
        // is an error or not. The error branch passes only for code E-0308.
        Device device = _devices.get(_deviceIndex);
        _deviceIndex++;

        return response.hasErrors() ? response.error().getCode().equalsIgnoreCase("E-0308") : handleDeviceGroupsResponse(response, device, _user);
    }

    public static boolean handleDevicePredefMessageResponse(BrisaLorResponse response, User user, int deviceEsn) {
        JSONObject json = response.toJson();
        ArrayList<PredefinedMessage> messages = PredefinedMessage.messagesFromDevicePredefinedMessageReponse(deviceEsn, json);
        if (messages != null) {
            // Success depends only on the messages being stored as user messages. The device links
            // are then inserted and stale ones purged for this device number, without checking the
            // link insert.
            ArrayList<com.dravatia.spotconnectapp.Models.PredefinedMessage> newMessages = com.dravatia.spotconnectapp.Models.PredefinedMessage.insertMessages(messages, user);
            if (newMessages != null) {
                ArrayList<DeviceMessage> dMessages = DeviceMessage.insertMessagesFromBrisaLorMessages(messages, deviceEsn);

                DeviceMessage.purgeStaleMessages(dMessages, deviceEsn);
                return true;
            }
        }
        return false;
    }

    private boolean _handleDevicePDMResponse(BrisaLorResponse response) {

        // Uses the same read-then-advance pattern as `_handleDeviceContactResponse`. An error
        // reply passes only for code I-0309.
        Device device = _devices.get(_deviceIndex);
        _deviceIndex++;

        return response.hasErrors() ? response.error().getCode().equalsIgnoreCase("I-0309") : handleDevicePredefMessageResponse(response, _user, device.esn());
    }

	private boolean _loadDetailsForNextContactGroup() {
        boolean success = false;
		if (_contactGroups != null && _contactGroups.size() > 0) {
            // Removes the group from the shared list as its request is sent, so `_nextQuery` can
            // detect the last group by the list becoming empty.
            Group group = _contactGroups.remove(0);
            int id = group.pk();
            _groupDetailsQuery = _spotApi.getContactGroupInformation(id, this);
            success = true;
        }
        return success;
	}

    private boolean _loadInfoForNextDevice() {
        int deviceCount = _devices.size();
        // Only sends a request; it does not advance `_deviceIndex`. The response handler advances
        // it, so the next call targets the following device.
        if (_deviceIndex < deviceCount) {
            Device device = _devices.get(_deviceIndex);

            int esn = device.esn();
            _deviceInfoQuery = _spotApi.getDeviceInformation("0-"+esn, this);
            return true;
        }
        return false;
    }

    private boolean _loadContactGroupsForNextDevice() {
        int deviceCount = _devices.size();
        if (_deviceIndex < deviceCount) {
            Device device = _devices.get(_deviceIndex);

            int esn = device.esn();
            _deviceContactQuery = _spotApi.getDeviceContactGroups("0-"+esn, this);
            return true;
        }
        return false;
    }

    private boolean _loadPDMsForNextDevice() {
        int deviceCount = _devices.size();
        if (_deviceIndex < deviceCount) {
            Device device = _devices.get(_deviceIndex);

            int esn = device.esn();
            _devicePDMQuery = _spotApi.getDevicePredefinedMessages("0-"+esn, this);
            return true;
        }
        return false;
    }
}
