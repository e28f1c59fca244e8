/*
 * Holds a latitude and longitude in decimal degrees, set once by the constructor and never changed
 * afterwards.
 */
package com.velretor.spotconnect.app.util;

/**
 * A latitude/longitude pair in degrees.
 */
public class Coordinates {

	private double latitude;
	private double longitude;

	public Coordinates(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
