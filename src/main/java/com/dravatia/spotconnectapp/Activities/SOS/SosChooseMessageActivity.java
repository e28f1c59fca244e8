/*
 * Lists the predefined messages for the user's device with the current selection marked, plus a
 * button that opens the free-form composer. Tapping a row stores it as the shared selection, sends
 * it at once if the countdown has ended and the device is in mode 3, and closes. A RESULT_OK from
 * the composer closes this list too, so the user goes straight back to the SOS screen.
 */
package com.dravatia.spotconnectapp.Activities.SOS;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dravatia.spotconnectapp.ListAdapters.MessageListAdapter;
import com.dravatia.spotconnectapp.Models.PredefinedMessage;
import com.velretor.spotconnect.app.R;

import java.util.ArrayList;

public class SosChooseMessageActivity extends SosBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
    public static final int TYPE_AND_SEND_REQUEST_CODE = 1;

    MessageListAdapter _adapter;
    TextView           _noMessagesView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_choose_message);

        _initCommonUiElements();

        _noMessagesView = (TextView)findViewById(R.id.no_resources);

        _adapter = new MessageListAdapter(this);
        ListView lv = (ListView)findViewById(R.id.groups);
        lv.setAdapter(_adapter);
        lv.setOnItemClickListener(this);

        Button button = (Button)findViewById(R.id.fft_button);
        button.setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloading on each resume makes the highlight follow changes made elsewhere. For example,
        // the composer resets the pk to -1.
        _reloadMessages();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ((requestCode == TYPE_AND_SEND_REQUEST_CODE) && (resultCode == RESULT_OK))
        {
            finish();
        }
    }

    private void _reloadMessages()
    {
        ArrayList<PredefinedMessage> messageList = PredefinedMessage.messagesForDevice(_userDevice());
        _adapter.setMessages(messageList);
        _adapter.notifyDataSetChanged();

        // The selected pk is taken from the shared static selection in SosBaseActivity.
        _adapter.setSelectedMessagePk(_pdmPk());

        int visibility;
        // The empty-state text shows only when the device has no predefined messages.
        if (messageList.size() > 0)
        {
            visibility = View.GONE;
        }
        else
        {
            visibility = View.VISIBLE;
        }
        _noMessagesView.setVisibility(visibility);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        PredefinedMessage message = _adapter.getItem(position);
        // Storing the pk clears any free-form text.
        setPredefinedMessagePk(message.pk());
        _conditionallySendSosMessage();
        finish();
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(this, SosTypeAndSendActivity.class);
        // The request code lets onActivityResult recognise the composer's RESULT_OK and close this
        // list as well.
        startActivityForResult(intent, TYPE_AND_SEND_REQUEST_CODE);
    }

}
