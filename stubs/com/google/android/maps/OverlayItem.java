// Stand-in for the Google Maps add-on's OverlayItem (not served by Maven Central): a titled map item with a snippet.
package com.google.android.maps;

public class OverlayItem {

	private final String title;
	private final String snippet;

	public OverlayItem(String title, String snippet) {
		this.title = title;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
