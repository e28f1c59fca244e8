/*
 * Callback that reports the list position of a row whose delete was clicked.
 */
package com.dravatia.spotconnectapp.ListAdapters;

public interface OnRowDeleteListener 
{
	public void onDeleteRowClick(int position);
}
