package com.velretor.spotconnect.app.util;

/**
 * One saved map tile (a row of table mapTileInfo): map type, zoom, tile x/y and the offline maps
 * it was saved in.
 */
public class MapTileModel {

	private int mapType;
	private int zoom;
	private int x;
	private int y;
	private String savedIn;

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public String getSavedIn() {
		return savedIn;
	}

	public void setSavedIn(String savedIn) {
		this.savedIn = savedIn;
	}
}
