/*
 * Backs an expandable list with two parallel lists: one title per group and, at the same index,
 * that group's list of child strings. addGroup adds to both lists at once so their indices stay
 * aligned, and addChildren appends to a group that already exists. Each change tells the list to
 * redraw. Group and child rows are one-line text layouts, reused whenever the list hands back a
 * view.
 */
package com.velretor.spotconnect.app.ui.databinder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Device list of the pairing screen: group 0 holds the paired devices, group 1 the newly found
 * ones. Each child is "name\nMAC".
 */
public class BlueToothDeviceDataBinder extends BaseExpandableListAdapter {

	Activity mActivity;
	/**
	 * Index i here matches index i in children.
	 */
	ArrayList<String> groups = new ArrayList<String>();
	ArrayList<ArrayList<String>> children = new ArrayList<ArrayList<String>>();

	public BlueToothDeviceDataBinder(Activity activity) {
		mActivity = activity;
	}

	public void addGroup(String group) {
		groups.add(group);
		children.add(new ArrayList<String>());
		notifyDataSetChanged();
	}

	public void addChildren(int groupPosition, String child) {
		// The group must have been added first; groupPosition indexes children directly.
		children.get(groupPosition).add(child);
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group index beyond the added groups reports no children instead of failing.
		return groupPosition < children.size() ? children.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only positions, unique within one group; hasStableIds declares that they may
		// change as entries are added.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return getTextView(android.R.layout.simple_expandable_list_item_1, (String) getGroup(groupPosition),
				convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return getTextView(android.R.layout.simple_list_item_1, (String) getChild(groupPosition, childPosition),
				convertView, parent);
	}

	private View getTextView(int layout, String text, View convertView, ViewGroup parent) {
		// A recycled view is kept as is; only its text1 label is rewritten.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
