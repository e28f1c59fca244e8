/*
 * Lists a contact's phone numbers and email addresses in one list under section headers and lets
 * the user check at most one of each. The inner adapter flattens both arrays into rows, each
 * element remembering its index in its array, while the dialog keeps the checked list positions.
 * Pressing Done turns those positions back into array indices, reports them to the listener with
 * -1 for none, and closes the dialog.
 */
package com.dravatia.spotconnectapp.UIElements;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.dravatia.spotconnectapp.ListAdapters.ListViewRow;
import com.velretor.spotconnect.app.R;

import java.util.ArrayList;
import java.util.List;

public class ContactComponentDialog extends AlertDialog implements View.OnClickListener {

    public interface ContactComponentDialogListener {
        /**
         * Receives indices into the phone and email arrays passed to the constructor, or -1 where
         * nothing was chosen.
         */
        public void dialogDidSelectComponents(int phoneNumberIndex, int emailIndex);
    }

    private ContactComponentDialogListener _listener;

    String[] _phoneNumbers;
    /**
     * Adapter position of the checked phone row, -1 when none; _selectedEmailRow works the same
     * way for email rows.
     */
    int _selectedPhoneRow = -1;
    String[] _emailAddresses;
    int _selectedEmailRow = -1;

    ComponentAdapter _adapter = new ComponentAdapter(getContext());

    public ContactComponentDialog(Context context, String[] phoneNumbers, String[] emailAddresses) {
        super(context);

        _phoneNumbers = phoneNumbers;
        _emailAddresses = emailAddresses;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_contact_component);
        // Rebuilt here because the field initializer ran before the constructor stored the arrays,
        // so that first adapter has no rows.
        _adapter = new ComponentAdapter(getContext());
        ListView lv = (ListView) findViewById(R.id.listview);
        lv.setAdapter(_adapter);
        lv.setOnItemClickListener(_adapter);
        Button button = (Button) findViewById(R.id.done_button);
        button.setOnClickListener(this);
    }

    public void setContactComponentDialogListener(ContactComponentDialogListener listener) {

        _listener = listener;
    }

    /**
     * Example: phones {a, b} and emails {c} give rows header, a, b, header, c, so a checked b at
     * position 2 reports phone index 1. A position of -1 gets a null row from getItem and so
     * reports -1. The dialog closes whether or not a listener is set.
     */
    @Override
    public void onClick(View v) {

        if (_listener != null) {
            ListViewRow<String> row;

            int phoneIndex = -1;
            row = _adapter.getItem(_selectedPhoneRow);

            if (row != null) {
                phoneIndex = row.sectionIndex;
            }

            int emailIndex = -1;
            row = _adapter.getItem(_selectedEmailRow);
            if (row != null) {
                emailIndex = row.sectionIndex;
            }

            _listener.dialogDidSelectComponents(phoneIndex, emailIndex);
        }
        dismiss();
    }

    private class ComponentAdapter extends ArrayAdapter<ListViewRow<String>> implements AdapterView.OnItemClickListener {

        private static final int HEADER_TYPE = 0;
        private static final int PHONE_TYPE = 1;
        private static final int EMAIL_TYPE = 2;
        private List<ListViewRow<String>> _rows;

        public ComponentAdapter(Context context) {
            super(context,0);

            _origanizeRows();
        }

        private void _origanizeRows() {
            ArrayList<ListViewRow<String>> tempRows = new ArrayList<ListViewRow<String>>();
            Resources res = getContext().getResources();
            String phoneHeader = res.getString(R.string.phonenumber_header);
            String emailHeader = res.getString(R.string.email_header);

            _addStringSection(tempRows, phoneHeader, PHONE_TYPE, _phoneNumbers);
            _addStringSection(tempRows, emailHeader, EMAIL_TYPE, _emailAddresses);

            _rows = tempRows;
        }

        /**
         * Adds nothing for a null or empty array, so no header appears for a missing section.
         * Otherwise it adds a header row and then one row per element, with section set to the row
         * type and sectionIndex to the element's array index.
         */
        private void _addStringSection(ArrayList<ListViewRow<String>> list, String sectionHeader, int sectionType, String[] elements) {

            if (elements != null && elements.length != 0) {

                ListViewRow<String> row = new ListViewRow<String>();
                row.rowType = HEADER_TYPE;
                row.object = sectionHeader;
                list.add(row);

                for (int i = 0; i < elements.length; i++) {

                    ListViewRow<String> elementRow = new ListViewRow<String>();
                    elementRow.rowType = sectionType;
                    elementRow.object = elements[i];
                    elementRow.section = sectionType;
                    elementRow.sectionIndex = i;

                    list.add(elementRow);
                }
            }
        }
        @Override
        public int getCount() {
            return (_rows == null ? 0 : _rows.size());
        }

        @Override
        public ListViewRow<String> getItem(int position) {

            // Positions outside the list, such as the -1 used for no selection, give null instead
            // of throwing.
            return (position >= 0 && position < _rows.size()? _rows.get(position) : null);
        }

        @Override
        public int getItemViewType(int position) {
            ListViewRow<String> row = _rows.get(position);
            return row.rowType;
        }

        @Override
        public int getViewTypeCount() {
            // One view type each for headers, phones and emails, matching the rowType values 0 to
            // 2.
            return 3;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ListViewRow<String> row = _rows.get(position);
            // ListView only hands back a recycled view of the same view type, so a header view is
            // reused only for headers and element rows always get a CheckMarkRow, which the cast
            // below needs.
            if (view == null) {

                if (row.rowType == HEADER_TYPE) {
                    view = new DarkHeaderRow(getContext());
                }
                else {
                    view = new CheckMarkRow(getContext());
                }
            }

            TextRow rowView = (TextRow)view;
            rowView.setText(row.object);

            if (row.rowType != HEADER_TYPE) {

                int selectedRow;
                if (row.rowType == PHONE_TYPE) {
                    selectedRow = _selectedPhoneRow;
                }
                else {
                    selectedRow = _selectedEmailRow;
                }
                boolean selected = selectedRow == position;
                ((CheckMarkRow) view).setSelected(selected);
            }

            return rowView;
        }

        /**
         * Header taps are ignored; a tap on an element toggles the one checked row of its section,
         * and notifyDataSetChanged redraws the checkmarks.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            ListViewRow<String> row = _rows.get(position);

            if (row.rowType != HEADER_TYPE) {
                // tapping the selected row again clears the selection
                if (row.rowType == PHONE_TYPE) {
                    if (_selectedPhoneRow == position) {
                        _selectedPhoneRow = -1;
                    }
                    else {
                        _selectedPhoneRow = position;
                    }
                }
                else {
                    if (_selectedEmailRow == position) {
                        _selectedEmailRow = -1;
                    }
                    else {
                        _selectedEmailRow = position;
                    }
                }

                notifyDataSetChanged();
            }
        }
    }
}
