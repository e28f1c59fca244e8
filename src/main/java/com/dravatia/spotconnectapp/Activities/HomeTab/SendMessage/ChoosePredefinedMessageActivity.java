/*
 * Lists the device's predefined messages for a mode the caller names and returns the chosen one,
 * or hands off to free typing. Extras give the preselected pk, a seed text and the mode word for
 * the title. Tapping a row returns its text and pk with the predefined flag true; the button
 * starts TypeAndSendActivity for a result, and an OK answer from it is passed straight back to
 * this screen's caller.
 */
package com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.ListAdapters.MessageListAdapter;
import com.dravatia.spotconnectapp.Models.PredefinedMessage;
import com.dravatia.spotconnectapp.UIElements.TitleBar;
import com.velretor.spotconnect.app.R;

import java.util.ArrayList;

public class ChoosePredefinedMessageActivity extends GSBaseActivity implements
        AdapterView.OnItemClickListener,
        View.OnClickListener {

    public static final String CHOSEN_PDM_PK = "com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.CHOSEN_PDM_PK";
    public static final String CHOSEN_PDM_TEXT = "com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.CHOSEN_PDM_TEXT";
    public static final String CHOSEN_PDM_IS_PDM = "com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.CHOSEN_PDM_IS_PDM";
    public static final String MODE_TITLE = "com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.MODE_TITLE";

    /**
     * Request code for TypeAndSendActivity; onActivityResult acts only on this code.
     */
    public static final int TYPE_AND_SEND_REQUEST_CODE = 1;

    /**
     * Preselected message pk; a negative value means none, and a missing extra reads as 0 through
     * Bundle.getInt.
     */
    int _prechosenPk = -1;
    /**
     * Text passed in by the caller, used to seed typing only when no message is preselected.
     */
    String _seedText;

    TextView _noMessagesView;
    MessageListAdapter _adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_message);

        Bundle extras = getIntent().getExtras();
        _prechosenPk = extras.getInt(CHOSEN_PDM_PK);
        _seedText = extras.getString(CHOSEN_PDM_TEXT);
        String mode = extras.getString(MODE_TITLE);
        // The mode word fills the format argument of the title string.
        String title = getString(R.string.activity_choose_message, mode);
        TitleBar bar = (TitleBar) findViewById(R.id.titlebar);
        bar.setTitle(title);

        _noMessagesView = (TextView) findViewById(R.id.no_resources);
        _adapter = new MessageListAdapter(this);
        _adapter.setSelectedMessagePk(_prechosenPk);
        ListView list = (ListView) findViewById(R.id.groups);
        list.setAdapter(_adapter);
        list.setOnItemClickListener(this);

        Button button = (Button) findViewById(R.id.fft_button);
        button.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        _reloadMessages();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            switch(requestCode) {
                case TYPE_AND_SEND_REQUEST_CODE:
                    // The typing screen's intent is forwarded unchanged, so the caller sees
                    // whatever extras TypeAndSendActivity set; a cancelled typing screen leaves
                    // this list open, and onResume reloads it.
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected boolean _shouldFinishOnDeviceDisconnect() {
        return true;
    }

    private void _reloadMessages() {
        ArrayList<PredefinedMessage> messages = PredefinedMessage.messagesForDevice(_userDevice());
        _adapter.setMessages(messages);
        _adapter.notifyDataSetChanged();
        int visibility = messages.size() > 0 ? View.GONE : View.VISIBLE;
        _noMessagesView.setVisibility(visibility);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        PredefinedMessage msg = _adapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra(CHOSEN_PDM_TEXT, msg.text());
        intent.putExtra(CHOSEN_PDM_PK, msg.pk());
        // True marks a predefined message; ChooseFavoriteActivity sends false under the same key
        // so the caller can tell the two apart.
        intent.putExtra(CHOSEN_PDM_IS_PDM, true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, TypeAndSendActivity.class);
        String text = null;
        // A preselected pk seeds typing with that message's text, found by linear search of the
        // adapter's current list: pk 7 with loaded pks 3 and 7 yields message 7's text, while a pk
        // missing from the list sends null.
        if(_prechosenPk >= 0) {
            PredefinedMessage message = null;
            int count = _adapter.getCount();
            for(int i = 0; i < count; ++ i) {
                PredefinedMessage temp = _adapter.getItem(i);
                if(temp.pk() == _prechosenPk) {
                    message = temp;
                    break;
                }
            }
            if(message != null) {
                text = message.text();
            }
        }
        else {
            // Without a preselection the caller's seed text is passed on, null if the caller gave
            // none.
            text = _seedText;
        }
        intent.putExtra("com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.SEED_TEXT_EXTRA", text);
        startActivityForResult(intent, TYPE_AND_SEND_REQUEST_CODE);
    }
}
