/*
 * Shows a list of help subjects and opens the chosen one's text. A subclass supplies subjects()
 * and titleResource(). onCreate sets the title bar and binds the ListView to SubjectAdapter. The
 * adapter takes its array from subjects() when it is built and shows each subject's title. A tap
 * passes that subject's title and text resource ids to TextResourceActivity.
 */
package com.dravatia.spotconnectapp.Activities.InfoTab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravatia.spotconnectapp.Activities.About.TextResourceActivity;
import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.UIElements.SubjectRow;
import com.dravatia.spotconnectapp.UIElements.TitleBar;
import com.velretor.spotconnect.app.R;

public abstract class SelectSubjectActivity extends GSBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Created in onCreate and read by onItemClick, so a click depends on onCreate having run.
     */
    SubjectAdapter  _adapter;

    public abstract Subject[] subjects();
    public abstract int titleResource();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_subject);

        TitleBar bar = (TitleBar)findViewById(R.id.titlebar);
        bar.setTitle(this.getString(titleResource()));

        _adapter = new SubjectAdapter(this);
        ListView list = (ListView)findViewById(R.id.subjects);
        list.setAdapter(_adapter);

        list.setOnItemClickListener(this);
    }

    //region OnItemClickListener
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The list position indexes the same array the adapter displays.
        Subject sub = (Subject)_adapter.getItem(position);

        Intent intent = new Intent(this, TextResourceActivity.class);
        // Both extras are resource ids (ints), not resolved strings, so the receiving screen must
        // resolve them.
        intent.putExtra("title_extra", sub.title);
        intent.putExtra("string_resource_extra", sub.text);
        this.startActivity(intent);
    }
    //endregion


    protected class Subject {
        /**
         * String resource ids, not text.
         */
        public int title;
        public int text;

        public Subject(final int title, final int text) {
            this.title = title;
            this.text = text;
        }
    }

    private class SubjectAdapter extends ArrayAdapter<Subject> {

        /**
         * This initializer calls the outer activity's subjects() once, while the adapter is
         * constructed. The adapter never sees later changes to what subjects() returns.
         */
        Subject[]    _subjects = subjects();

        //region ctor
        public SubjectAdapter(final Context context) {
            // The superclass gets no resource and no list, so its own storage stays empty.
            // getCount and getItem are overridden to read _subjects instead.
            super(context, 0);
        }
        //endregion

        @Override
        public int getCount() {
            return _subjects.length;
        }

        @Override
        public Subject getItem(final int position) {
            return _subjects[position];
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            SubjectRow row;

            if (view == null) {
                row = new SubjectRow(SelectSubjectActivity.this);
            }else {
                // The cast holds because this adapter only ever creates SubjectRow views, so any
                // recycled view is one.
                row = (SubjectRow) view;
            }

            Subject sub = getItem(position);

            // Only the title is resolved for the row. The text id is used only when the row is
            // tapped.
            String str = SelectSubjectActivity.this.getResources().getString(sub.title);
            row.setText(str);

            return row;
        }
    }
}
