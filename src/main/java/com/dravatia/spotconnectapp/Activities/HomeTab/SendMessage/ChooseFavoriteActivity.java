/*
 * Lets the user pick a saved favorite and returns its text to the calling screen as an activity
 * result. onCreate calls the parent first because the list view and _adapter it then configures
 * come from there. A tap returns the text with the predefined flag false and no pk, then finishes;
 * a row's edit action instead opens ReviseFavoriteMessageActivity for that favorite by its pk.
 */
package com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravatia.spotconnectapp.Activities.SettingsTab.FavoriteMessagesList;
import com.dravatia.spotconnectapp.Models.FavoriteMessage;
import com.dravatia.spotconnectapp.UIElements.FavoriteMessageRow;
import com.velretor.spotconnect.app.R;

public class ChooseFavoriteActivity extends FavoriteMessagesList implements AdapterView.OnItemClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView listview = (ListView) findViewById(R.id.favorites);
        listview.setOnItemClickListener(this);
        _adapter.enableRowSelection(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Rows are FavoriteMessageRow views, so the message is read from the clicked view rather
        // than looked up by position.
        FavoriteMessageRow row = (FavoriteMessageRow) view;
        FavoriteMessage message = row.message();
        String text = message.text();
        Intent intent = new Intent();
        intent.putExtra(ChoosePredefinedMessageActivity.CHOSEN_PDM_TEXT, text);
        intent.putExtra(ChoosePredefinedMessageActivity.CHOSEN_PDM_IS_PDM, false);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected boolean _shouldFinishOnDeviceDisconnect() {
        return true;
    }

    @Override
    public void rowReceivedEditAction(FavoriteMessageRow row) {
        FavoriteMessage message = row.message();
        Intent intent = new Intent(this, ReviseFavoriteMessageActivity.class);
        intent.putExtra("com.dravatia.spotconnectapp.Activities.SettingsTab.EditFavoriteMessageActivity.FAVORITE_MESSAGE_PK",
                message.pk());
        startActivity(intent);
    }
}
