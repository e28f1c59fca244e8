package com.dravatia.spotconnectapp.ListAdapters;

/**
 * A data structure used to store data needed to represent
 * a single row in a list view.
 *
 */
public class ListViewRow<T>
{
	public T object;		// - the data associated with this row
	public int section;		// - The index of the section this object belongs to
	public int sectionIndex;// - The index this object has within its section
	/**
	 * The meaning of this value is set by whichever code fills these rows.
	 */
	public int rowType;
}
