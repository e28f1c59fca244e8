/*
 * Shows the groups for the current user device and returns the tapped group's pk and name as an
 * activity result. The caller passes a pk under CHOSEN_GROUP_PK to mark the current choice, and
 * the same key carries the answer back. The list is rebuilt on every onResume, and the empty-state
 * view appears only when there are no groups.
 */
package com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.ListAdapters.GroupListAdapter;
import com.dravatia.spotconnectapp.Models.Group;
import com.velretor.spotconnect.app.R;

import java.util.ArrayList;

public class ChooseGroupActivity extends GSBaseActivity implements AdapterView.OnItemClickListener {
    public static final String CHOSEN_GROUP_PK = "com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.CHOSEN_GROUP_PK";
    public static final String CHOSEN_GROUP_NAME = "com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.CHOSEN_GROUP_NAME";

    /**
     * Preselected group pk; it is -1 only until onCreate, where a missing extra reads as 0 through
     * Bundle.getInt.
     */
    int _prechosenGroupPk = -1;

    TextView _noGroupsView;
    GroupListAdapter _adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_group);

        Bundle extras = getIntent().getExtras();
        _prechosenGroupPk = extras.getInt(CHOSEN_GROUP_PK);

        _noGroupsView = (TextView) findViewById(R.id.no_resources);

        _adapter = new GroupListAdapter(this);
        _adapter.setSelectedGroupPk(_prechosenGroupPk);

        ListView list = (ListView) findViewById(R.id.groups);
        list.setAdapter(_adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume follows onCreate on first start and runs again after each return to this
        // screen, so this single call both fills and refreshes the list.
        _reloadGroups();
    }

    private void _reloadGroups() {
        ArrayList<Group> groups = Group.groupsForDevice(_userDevice());
        _adapter.setGroups(groups);
        _adapter.notifyDataSetChanged();
        // With zero groups the no_resources view becomes visible; with one or more it is set to
        // GONE.
        int visibility = groups.size() > 0 ? View.GONE : View.VISIBLE;
        _noGroupsView.setVisibility(visibility);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        Group group = _adapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra(CHOSEN_GROUP_PK, group.pk());
        intent.putExtra(CHOSEN_GROUP_NAME, group.name());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected boolean _shouldFinishOnDeviceDisconnect() {
        return true;
    }
}
