/*
 * Feeds ContactTabScreen's list with either groups or contacts, chosen by the screen's
 * CURRENT_LAYOUT, and in delete mode tracks which rows are checked. Group data arrive through
 * setGroupListData, while contact rows are read straight from the screen's
 * filteredContactEntitiesVector. Checking a box runs one shared listener that adds or removes the
 * row's group id or position in the selection vectors. Both getView and that listener then call
 * makeDeleteButtonEnableDisable, which sets isSelectAll, the select-all button image and the done
 * button. selectAll and selectAllContacts fill or empty the selections according to isSelectAll
 * and redraw the list, and callers read the results through the getters.
 */
package com.velretor.spotconnect.app.ui.databinder;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.ContactTabScreen;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.utils.entities.AddressBookContactEntity;

import java.util.Vector;

/**
 * This data binder will be used to display contact lists in the listview.
 * 
 * Filename : ContactTabScreenbinder.java
 * 
 * Layout 3 lists groups, layout 4 lists contacts.
 * Group type 2 is a device group, group type 1 a user group.
 */
public class ContactTabScreenbinder extends BaseAdapter
{
    /**
     * Screen whose public fields (CURRENT_LAYOUT, isLayoutForDelete, the contact vectors and the
     * buttons) drive almost every method here; setDataForFilteredContactlist replaces it.
     */
    private ContactTabScreen         mContactScreen;
    /**
     * Group names, ids and types are parallel vectors indexed by row position, held by reference
     * from setGroupListData.
     */
    private Vector<String>       mGroupName;
    private Vector<String>       mGroupId;
    /**
     * Checked group ids, split by group type; they are created empty by setGroupListData, so group
     * selection code expects that call to have happened first.
     */
    private Vector<String>       mSelectedUserGroupId;
    private Vector<String>       mSelectedDeviceGroupId;
    /**
     * Checked contacts stored as row positions in filteredContactEntitiesVector, not as contact
     * ids.
     */
    private Vector<Integer>      mSelectedContactEntityId;
    private Vector<Integer>      mGroupType;
    /**
     * Written by makeDeleteButtonEnableDisable: true means the next select-all press should select
     * everything, false means it should clear the selection.
     */
    public boolean isSelectAll = false;

    /**
     * Only the contact selection is created here; the group vectors stay null until
     * setGroupListData is called.
     */
    public ContactTabScreenbinder(ContactTabScreen contactScreen)
    {
        mContactScreen = contactScreen;
        mSelectedContactEntityId = new Vector<>();
    }

    /**
     * Installing new group data also drops any earlier group selection, because fresh empty
     * selection vectors replace the old ones.
     */
    public void setGroupListData(Vector<String> groupNameVector, Vector<String> groupIdVector, Vector<Integer> groupTypeVector)
    {
        mGroupName = groupNameVector;
        mGroupId = groupIdVector;
        mGroupType = groupTypeVector;
        mSelectedUserGroupId = new Vector<>();
        mSelectedDeviceGroupId = new Vector<>();
    }

    /**
     * Clears the group selections in place, so vectors already handed out by the getters are
     * emptied too; null vectors are skipped.
     */
    public void resetSelectedEntityForGroup()
    {
        if (mSelectedUserGroupId != null && mSelectedUserGroupId.size() > 0)
        {
            
            mSelectedUserGroupId.clear();
        }
        if (mSelectedDeviceGroupId != null && mSelectedDeviceGroupId.size() > 0)
        {
            
            mSelectedDeviceGroupId.clear();
            
        }
    }

    /**
     * Empties the contact selection in place without redrawing the list; the caller must refresh
     * the view for the checkboxes to change.
     */
    public void resetSelectedEntityForContact()
    {
        if (mSelectedContactEntityId != null && mSelectedContactEntityId.size() > 0)
        {
            
            mSelectedContactEntityId.clear();
            
        }
        
    }

    public void setContactListData(Vector<AddressBookContactEntity> contactNameVector)
    {
        
    }

    /**
     * Passes the screen's full contactEntitiesVector, the pattern and the handler to a new
     * Utility. Apart from replacing the screen reference it changes no adapter state, and
     * synchronized makes overlapping calls on this adapter run one after another.
     */
    public synchronized void setDataForFilteredContactlist(ContactTabScreen contactScreen, String patternMatch, Handler mHandler)
    {
        mContactScreen = contactScreen;
        Utility utility = new Utility(mContactScreen);
        
        utility.getFilteredSearchedData(mContactScreen.contactEntitiesVector, patternMatch, mHandler);
        
    }

    @Override
    public int getCount()
    {
        // Row count follows the layout: group names in layout 3, filtered contacts in layout 4,
        // and zero when the matching data is null or the layout is neither.
        if (mContactScreen.CURRENT_LAYOUT == 3 && mGroupName != null)
        {
            return mGroupName.size();
        }
        else if (mContactScreen.CURRENT_LAYOUT == 4 && mContactScreen.filteredContactEntitiesVector != null)
        {
            return mContactScreen.filteredContactEntitiesVector.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns a group name String in layout 3, an AddressBookContactEntity in layout 4, and
        // null for any other layout.
        if (mContactScreen.CURRENT_LAYOUT == 3)
        {
            return mGroupName.get(position);
        }
        else if (mContactScreen.CURRENT_LAYOUT == 4)
        {
            return mContactScreen.filteredContactEntitiesVector.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the row id.
        return position;
    }

    /**
     * Layout 3 inflates a new row on each call, so its checkboxes start unchecked and only ever
     * need setChecked(true). Layout 4 reuses rows tagged Item, so it must reset both the checkbox
     * and the missing-info image explicitly.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        
        View viewResult = null;
        TextView entry = null;
        CheckBox cbLinked = null;
        if (mContactScreen.CURRENT_LAYOUT == 3)
        {
            if (mGroupId != null && position < mGroupId.size())
            {
                // A group id of -100 marks a heading row: it uses list_title, has no checkbox and
                // so can never enter a selection.
                if (mGroupId.get(position).equals(String.valueOf(-100)))
                {
                    viewResult = View.inflate(mContactScreen, R.layout.list_title, null);
                    entry = (TextView) viewResult.findViewById(R.id.listLabel);
                }
                else
                {
                    viewResult = View.inflate(mContactScreen, R.layout.contact_list_entry, null);
                    entry = (TextView) viewResult.findViewById(R.id.name_entry);
                    cbLinked = (CheckBox) viewResult.findViewById(R.id.ContactCheckBox);
                    if (mContactScreen.isLayoutForDelete)
                    {
                        cbLinked.setVisibility(View.VISIBLE);
                        // The listener is attached before setChecked runs, so the setChecked call
                        // below also fires it; the listener's contains checks keep that from
                        // adding duplicates.
                        cbLinked.setOnCheckedChangeListener(mCheckChangeListener);
                        // The tag carries the row position, which the listener parses back into an
                        // index into the parallel vectors.
                        cbLinked.setTag(position);
                        if ((mSelectedUserGroupId.contains(mGroupId.get(position)) || mSelectedDeviceGroupId.contains(mGroupId.get(position))))
                        {
                            cbLinked.setChecked(true);
                        }
                    }
                    else
                    {
                        cbLinked.setVisibility(View.GONE);
                    }
                }
                if (mGroupName != null)
                {
                    entry.setText(mGroupName.get(position));
                }
            }
            // Refreshing the buttons each time a row is drawn keeps the select-all image and the
            // done button in step with the selection.
            makeDeleteButtonEnableDisable();
        }
        else if (mContactScreen.CURRENT_LAYOUT == 4)
        {
           
            ImageView missingInfoImage = null;
            String entryName = "";
            AddressBookContactEntity entity = null;
            if (position < mContactScreen.filteredContactEntitiesVector.size())
            {
                entity = mContactScreen.filteredContactEntitiesVector.get(position);
            }
            // A contact whose id equals the screen's iListTitleId is drawn as a heading tagged
            // Title, with only a label and no checkbox.
            if (entity != null && entity.getContactId().equals(String.valueOf(mContactScreen.iListTitleId)))
            {
                viewResult = View.inflate(mContactScreen, R.layout.list_title, null);
                viewResult.setTag("Title");
                TextView tvTitle = (TextView) viewResult.findViewById(R.id.listLabel);
                entry = tvTitle;
            }
            else
            {
                if (entity != null)
                {
                    // Only views tagged "Item" are recycled, so a title view is never turned
                    // into a contact row.
                    if (convertView != null && "Item".equals(convertView.getTag()))
                    {
                        viewResult = convertView;
                        if (convertView.getTag() != null && convertView.getTag().equals("Title"))
                        {
                            TextView tvTitle = (TextView) viewResult.findViewById(R.id.listLabel);
                            entry = tvTitle;
                        }
                        else if (convertView.getTag() != null && convertView.getTag().equals("Item"))
                        {
                            entry = (TextView) viewResult.findViewById(R.id.name_entry);
                            
                            missingInfoImage = (ImageView) viewResult.findViewById(R.id.missingInfo_image_entry);
                            cbLinked = (CheckBox) viewResult.findViewById(R.id.ContactCheckBox);
                            if (mContactScreen.isLayoutForDelete)
                            {
                                missingInfoImage.setVisibility(View.GONE);
                                cbLinked.setVisibility(View.VISIBLE);
                                cbLinked.setOnCheckedChangeListener(mCheckChangeListener);
                                cbLinked.setTag(position);

                                // Set or cleared explicitly because a recycled row keeps the
                                // checked state of the row it showed before; the listener is
                                // already attached, so this also syncs the selection.
                                if (mSelectedContactEntityId.contains(position))
                                {
                                    cbLinked.setChecked(true);
                                }
                                else
                                {
                                    cbLinked.setChecked(false);
                                }

                            }
                            else
                            {
                                cbLinked.setVisibility(View.GONE);
                                // Outside delete mode the checkbox is hidden, and the missing-info
                                // image shows only when getMissingContactInfo returns 1.
                                if (entity.getMissingContactInfo() == 1)
                                {
                                    missingInfoImage.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    missingInfoImage.setVisibility(View.GONE);
                                    
                                }
                            }
                        }
                    }
                    else
                    {
                        viewResult = View.inflate(mContactScreen, R.layout.contact_list_entry, null);
                        // Tagging a new row Item is what lets later calls recycle it through
                        // convertView.
                        viewResult.setTag("Item");
                        entry = (TextView) viewResult.findViewById(R.id.name_entry);
                        cbLinked = (CheckBox) viewResult.findViewById(R.id.ContactCheckBox);
                        missingInfoImage = (ImageView) viewResult.findViewById(R.id.missingInfo_image_entry);
                        if (mContactScreen.isLayoutForDelete)
                        {
                            missingInfoImage.setVisibility(View.GONE);
                            cbLinked.setVisibility(View.VISIBLE);
                            cbLinked.setOnCheckedChangeListener(mCheckChangeListener);
                            cbLinked.setTag(position);

                            if (mSelectedContactEntityId.contains(position))
                            {
                                cbLinked.setChecked(true);
                            }
                            else
                            {
                                cbLinked.setChecked(false);
                            }

                        }
                        else
                        {
                            cbLinked.setVisibility(View.GONE);
                            if (entity.getMissingContactInfo() == 1)
                            {
                                missingInfoImage.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                missingInfoImage.setVisibility(View.GONE);
                                
                            }

                        }

                    }
                    
                }

            }

            if (entry != null && entity != null)
            {
                // Headings and contact rows alike show the first and last name joined by one
                // space; e.g. first name A and last name B give "A B".
                entryName = entity.getFirstName() + " " + entity.getLastName();
                entry.setText(entryName);
            }

            makeDeleteButtonEnableDisable();
            
        }
        return viewResult;
    }

    /**
     * The getters return the live vectors, so later clicks, resets or selectAll calls change what
     * the caller already holds.
     */
    public Vector<String> getSelectedUserGroupIds()
    {
        return mSelectedUserGroupId;
    }

    public Vector<String> getSelectedDeviceGroupIds()
    {
        return mSelectedDeviceGroupId;
    }

    public Vector<Integer> getSelectedContactEntity()
    {
        return mSelectedContactEntityId;
    }

    /**
     * One listener is shared by every checkbox. It parses the row position back from the tag set
     * in getView and uses the current layout to decide which selection to update.
     */
    private CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener()
                                                                      {
                                                                          @Override
                                                                          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                                                                          {
                                                                              int position = Integer.parseInt(buttonView.getTag().toString());
                                                                              if (mContactScreen.CURRENT_LAYOUT == 3)
                                                                              {
                                                                                  if (isChecked)
                                                                                  {
                                                                                      // A type 2 group goes to the device selection and
                                                                                      // any other type goes to the user selection;
                                                                                      // unchecking uses the same split to decide which
                                                                                      // vector the id leaves.
                                                                                      if (mGroupType.get(position) == 2)
                                                                                      {
                                                                                          if (!mSelectedDeviceGroupId.contains(mGroupId.get(position)))
                                                                                          {
                                                                                              mSelectedDeviceGroupId.add(mGroupId.get(position));
                                                                                          }
                                                                                      }
                                                                                      else
                                                                                      {
                                                                                          if (!mSelectedUserGroupId.contains(mGroupId.get(position)))
                                                                                          {
                                                                                              mSelectedUserGroupId.add(mGroupId.get(position));
                                                                                          }
                                                                                      }
                                                                                  }
                                                                                  else
                                                                                  {
                                                                                      if (mGroupType.get(position) == 2)
                                                                                      {
                                                                                          if (mSelectedDeviceGroupId.contains(mGroupId.get(position)))
                                                                                          {
                                                                                              // The argument is a String, so removeElement removes
                                                                                              // the first matching id value.
                                                                                              mSelectedDeviceGroupId.removeElement(mGroupId.get(position));
                                                                                          }
                                                                                      }
                                                                                      else
                                                                                      {
                                                                                          if (mSelectedUserGroupId.contains(mGroupId.get(position)))
                                                                                          {
                                                                                              mSelectedUserGroupId.removeElement(mGroupId.get(position));
                                                                                          }
                                                                                      }
                                                                                  }
                                                                                  makeDeleteButtonEnableDisable();
                                                                              }
                                                                              else if (mContactScreen.CURRENT_LAYOUT == 4)
                                                                              {
                                                                                  // Contact selections record the row position,
                                                                                  // matching the contains(position) checks in getView.
                                                                                  if (isChecked)
                                                                                  {
                                                                                      if (!mSelectedContactEntityId.contains(position))
                                                                                      {
                                                                                          mSelectedContactEntityId.add(position);
                                                                                      }
                                                                                  }
                                                                                  else
                                                                                  {
                                                                                      if (mSelectedContactEntityId.contains(position))
                                                                                      {
                                                                                          // Here position is boxed to an Integer, so
                                                                                          // removeElement removes the stored value rather than
                                                                                          // the element at that index; e.g. unchecking row 5
                                                                                          // removes the entry 5 wherever it sits in the
                                                                                          // vector.
                                                                                          mSelectedContactEntityId.removeElement(position);
                                                                                      }
                                                                                      
                                                                                  }
                                                                                  makeDeleteButtonEnableDisable();
                                                                              }
                                                                          }
                                                                      };

    /**
     * When isSelectAll is true, it rebuilds both group selections from every row whose id parses
     * to zero or more, which skips -100 headings. Type 2 ids go to the device selection, type 1
     * ids to the user selection, and other types to neither. Otherwise it empties both.
     * notifyDataSetChanged then redraws the rows, and getView recomputes isSelectAll.
     */
    public void selectAll()
    {
        if (isSelectAll)
        {
            mSelectedDeviceGroupId.removeAllElements();
            mSelectedUserGroupId.removeAllElements();
            for (int i = 0; i < mGroupType.size(); i++)
            {
                // Each id must parse as an integer; Integer.parseInt throws NumberFormatException
                // on any other string.
                if (!(Integer.parseInt(mGroupId.get(i)) < 0 ))
                {
                if (mGroupType.get(i) == 2)
                {
                    mSelectedDeviceGroupId.add(mGroupId.get(i));
                }
                else if (mGroupType.get(i) == 1)
                {
                    mSelectedUserGroupId.add(mGroupId.get(i));
                }
                }
            }
        }
        else
        {
            mSelectedDeviceGroupId.removeAllElements();
            mSelectedUserGroupId.removeAllElements();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Selecting adds positions 1 to size-1 of the filtered contacts and leaves position 0 out;
     * e.g. 6 entries give positions 1 to 5, which matches the size-1 threshold in
     * makeDeleteButtonEnableDisable.
     */
    public void selectAllContacts()
    {
        if (isSelectAll)
        {
            mSelectedContactEntityId.removeAllElements();
            for (int i = 1; i < mContactScreen.filteredContactEntitiesVector.size(); i++)
            {
                mSelectedContactEntityId.add(i);
            }
        }
        else
        {
            mSelectedContactEntityId.removeAllElements();
            
        }
        this.notifyDataSetChanged();
        
    }

    /**
     * Updates the screen's controls from the current selection. In delete mode it sets isSelectAll
     * and the select-all button image, and it enables done only when at least one item is
     * selected. Outside delete mode it calls the screen's disableEditButtonWhenNOGroupsFounds, and
     * no selection state is read.
     */
    private void makeDeleteButtonEnableDisable()
    {
        if (mContactScreen.CURRENT_LAYOUT == 3)
        {
            if (mContactScreen.isLayoutForDelete)
            {
                // One is added for each group type present, type 2 and type 1, and the list counts
                // as fully selected when the selections plus that count equal all ids; e.g. 7 ids
                // with both types present show deselect-all once 5 groups are selected.
                int groupCount = 0;
                if (mGroupType.contains(2))
                {
                    groupCount++;
                }
                if (mGroupType.contains(1))
                {
                    groupCount++;
                }
                if (mSelectedUserGroupId.size() + mSelectedDeviceGroupId.size() + groupCount == mGroupId.size())
                {
                    // Once everything is selected, the next selectAll call clears instead of
                    // selecting.
                    isSelectAll = false;
                    mContactScreen.btnSearch.setBackgroundResource(R.drawable.selector_deselectall_btn);
                }
                else
                {
                    isSelectAll = true;
                    mContactScreen.btnSearch.setBackgroundResource(R.drawable.selector_selectall_btn);
                }
                if (mSelectedDeviceGroupId.size() > 0 || mSelectedUserGroupId.size() > 0)
                {
                    
                    mContactScreen.btnDoneAdd.setEnabled(true);
                }
                else
                {
                    mContactScreen.btnDoneAdd.setEnabled(false);
                }
            }
            else
            {
                mContactScreen.disableEditButtonWhenNOGroupsFounds();
            }

        }
        else if (mContactScreen.CURRENT_LAYOUT == 4)
        {
            if (mContactScreen.isLayoutForDelete)
            {
                
                // Layout 4 counts all but one filtered entry as a full selection; e.g. 10 entries
                // show deselect-all once 9 positions are selected, and an empty selection never
                // counts as full.
                if (mSelectedContactEntityId.size() > 0 && mSelectedContactEntityId.size() >= mContactScreen.filteredContactEntitiesVector.size() - 1)
                {
                    isSelectAll = false;
                    mContactScreen.btnSearch.setBackgroundResource(R.drawable.selector_deselectall_btn);
                }
                else
                {
                    isSelectAll = true;
                    mContactScreen.btnSearch.setBackgroundResource(R.drawable.selector_selectall_btn);
                }
                
                if (mSelectedContactEntityId.size() > 0)
                {
                    
                    mContactScreen.btnDoneAdd.setEnabled(true);
                }
                else
                {
                    mContactScreen.btnDoneAdd.setEnabled(false);
                    
                }
                
            }
            else
            {
                mContactScreen.disableEditButtonWhenNOGroupsFounds();
                
            }
            
        }
    }
}
