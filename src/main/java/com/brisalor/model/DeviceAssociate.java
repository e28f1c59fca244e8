/*
 * Base for models that keep an integer index per device, stored in a SparseIntArray keyed by
 * device id.
 */
package com.brisalor.model;

import android.util.Log;
import android.util.SparseIntArray;

public abstract class DeviceAssociate extends BaseModel {

    public final static int NO_DEVICE_INDEX = -1;

	private static final String TAG = "DEVICE_ASSOCIATE";
	
	SparseIntArray _indices;
	
	public DeviceAssociate(){
		_indices = new SparseIntArray();
	}
	
	public void addDevice(int deviceId, int index){
		// append acts like put and replaces the index of an id already present. It is only faster
		// when ids arrive in increasing order.
		_indices.append(deviceId, index);
	}
	public int indexForDevice(int deviceId){
		// Returns NO_DEVICE_INDEX (-1) for an id that was never added or was removed.
		return _indices.get(deviceId, -1);
	}
	
	public void removeDevice(int deviceId){
		_indices.delete(deviceId);
        // TODO we may need to remove the device id and resort the remaining
        // indices?
	}

	/**
	 * Ids come out in ascending order because SparseIntArray keeps its keys sorted.
	 */
	public int[] deviceIds(){
		final int count = _indices.size();
		final int[] ret = new int[count];
		for(int i = 0; i < count; i++){
            int k = _indices.keyAt(i);
			ret[i] = k;
        }
		return ret;
	}
	
	public int deviceCount(){
		return _indices.size();
	}
	
	void logIndices(){
		int size = _indices.size();
		for(int i = 0; i < size; i++){
		int k = _indices.keyAt(i);
			Log.e(TAG, "Device: " + k + " Index: " + _indices.get(k));
		}
	}

}
