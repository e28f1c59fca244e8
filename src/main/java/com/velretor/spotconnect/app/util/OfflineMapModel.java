/*
 * Carries one saved offline map's fields: the zoom range, a bounding box given as minimum and
 * maximum latitude and longitude, a title, a description, the save time and the map type. Every
 * field has a getter and a setter, and each holds zero or null until it is set.
 */
package com.velretor.spotconnect.app.util;

/**
 * One saved offline map (a row of table mapCacheInfo): zoom range, bounds, title, description,
 * the time it was saved and its map type.
 */
public class OfflineMapModel {

	private int minZoom;
	private int maxZoom;
	/**
	 * Bounding box corners in degrees: the min fields hold the southern and western edges, the max
	 * fields the northern and eastern ones.
	 */
	private double minLat;
	private double minLon;
	private double maxLat;
	private double maxLon;
	private String title;
	private String desc;
	private long time;
	private int mapType;

	public int getMinZoom() {
		return minZoom;
	}

	public void setMinZoom(int minZoom) {
		this.minZoom = minZoom;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
	}

	public double getMinLat() {
		return minLat;
	}

	public void setMinLat(double minLat) {
		this.minLat = minLat;
	}

	public double getMinLon() {
		return minLon;
	}

	public void setMinLon(double minLon) {
		this.minLon = minLon;
	}

	public double getMaxLat() {
		return maxLat;
	}

	public void setMaxLat(double maxLat) {
		this.maxLat = maxLat;
	}

	public double getMaxLon() {
		return maxLon;
	}

	public void setMaxLon(double maxLon) {
		this.maxLon = maxLon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}
}
